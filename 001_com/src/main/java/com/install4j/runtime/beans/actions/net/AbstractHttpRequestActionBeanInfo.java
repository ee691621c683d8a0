/*
 * Declares the editable properties of actions that send an HTTP request and checks their URL
 * before the bean is accepted. The constructor registers, in this order: the network failure
 * script, the accept-all-certificates property, the connect and read timeouts, whatever
 * addTopProperties adds, the URL, and then whatever addRequestProperties adds. Subclasses must
 * supply the URL description. They may also override the URL display name, the category hook and
 * both property hooks. validateBean checks the URL: it must be non-empty, and
 * BeanInfoUtil.checkUrl must accept it.
 */
package com.install4j.runtime.beans.actions.net;

import com.install4j.api.beaninfo.BeanValidationException;
import com.install4j.api.beaninfo.BeanValidator;
import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.install4j.api.beaninfo.ScriptParameter;
import com.install4j.api.beaninfo.ScriptPropertyDescriptor;
import com.install4j.api.beans.Bean;
import com.install4j.api.beans.ErrorHandlingMode;
import com.install4j.runtime.beans.BeanInfo;
import com.install4j.runtime.beans.actions.ActionUtil;
import com.install4j.runtime.beans.actions.SystemActionBeanInfo;
import com.install4j.runtime.beans.common.BeanInfoUtil;
import com.install4j.runtime.beans.mappers.KeyValuePairsListPropertyConverter;
import com.install4j.runtime.beans.propertycustomizers.RequestHeadersCustomizer;
import com.welneria.internal.d.i;

/**
 * Bean info for actions that perform HTTP requests.
 */
@BeanInfo
public abstract class AbstractHttpRequestActionBeanInfo extends SystemActionBeanInfo implements BeanValidator {
    /**
     * The descriptor factories receive these names together with the bean class, and validateBean
     * looks up the URL by the same name.
     */
    private static final String PROPERTY_URL = "url";
    private static final String PROPERTY_REQUEST_HEADERS = "requestHeaders";
    private static final String PROPERTY_CONNECTION_FAILURE_SCRIPT = "connectionFailureScript";

    /**
     * Passed as the context argument of the request headers descriptor, and equal to that
     * property's name.
     */
    private static final String CONTEXT_REQUEST_HEADERS = PROPERTY_REQUEST_HEADERS;

    private final static String PROPERTY_CONNECT_TIMEOUT = "connectTimeout";
    private final static String PROPERTY_READ_TIMEOUT = "readTimeout";


    /**
     * The text starts with a space so that it can be appended directly after a finished sentence
     * in a description.
     */
    @i
    public final static String TEXT_URL_FORMAT = " The URL must start with <tt>http://</tt> or <tt>https://</tt>. If you add a query string, it must already be URL encoded.";

    /**
     * The overridable hooks are called while the object is still being constructed, so a subclass
     * override runs before that subclass's own field initializers. Overrides should rely only on
     * constants and getBeanClass().
     */
    protected AbstractHttpRequestActionBeanInfo(String displayName, @i String shortDescription, String category, boolean hidden, boolean dontSave, Integer alternativeVersion, Class<? extends AbstractHttpRequestAction> beanClass) {
        super(displayName, shortDescription, category, hidden, dontSave, alternativeVersion, beanClass);

        // The script gets the failure exception as parameter "e" and must return an
        // ErrorHandlingMode. The descriptor is placed in the error handling category.
        addPropertyDescriptor(BeanInfoUtil.categoryErrorHandling(ScriptPropertyDescriptor.create(PROPERTY_CONNECTION_FAILURE_SCRIPT, getBeanClass(),
                "Network failure script",
                "A script that is executed if the HTTP connection fails in such a way, that the proxy dialog would have to be shown. " +
                        "If you return <tt>ErrorHandlingMode.IGNORE</tt>, the regular proxy or failure handling will proceed, if you return <tt>ErrorHandlingMode.CANCEL</tt>, " +
                        "the action will fail immediately. If you can take corrective action in the script, you can return <tt>ErrorHandlingMode.RETRY</tt> to make the same HTTP " +
                        "request again. However, you have to take special care not to enter an infinite loop. Typically, there should be user input before you retry and the user " +
                        "should be given the option to cancel.<p>" +
                        "The script is only executed for actual network failures, and not if the server or the proxy connection requires authentication.</p>", ErrorHandlingMode.class, new ScriptParameter("e", Exception.class))));

        ActionUtil.addAcceptAllCertificatesProperty(this);

        // Both timeouts are in milliseconds, and zero means wait without limit; for example, 5000
        // gives up after five seconds.
        addPropertyDescriptor(BeanInfoUtil.categoryErrorHandling(Install4JPropertyDescriptor.create(PROPERTY_CONNECT_TIMEOUT, getBeanClass(),
                "Connect timeout in ms", "The timeout for establishing the socket connection in milliseconds. A timeout of zero is interpreted " +
                        "as an infinite timeout.")));

        addPropertyDescriptor(BeanInfoUtil.categoryErrorHandling(Install4JPropertyDescriptor.create(PROPERTY_READ_TIMEOUT, getBeanClass(),
                "Read timeout in ms", "The timeout for reading data from the socket connection in milliseconds. A timeout of zero is interpreted " +
                        "as an infinite timeout.")));

        // Properties a subclass adds here are registered after the timeouts and before the URL.
        addTopProperties();

        // The URL descriptor goes through categoryRequest, which by default returns it unchanged.
        addPropertyDescriptor(categoryRequest(Install4JPropertyDescriptor.create(PROPERTY_URL, getBeanClass(),
                getUrlDisplayName(), getUrlShortDescription())));

        addRequestProperties();
    }

    /**
     * Empty by default; it only sets the point in the registration order for subclass properties.
     */
    protected void addTopProperties() {
    }

    protected String getUrlDisplayName() {
        return "URL";
    }

    @i
    protected abstract String getUrlShortDescription();

    /**
     * Registers the header list along with a key-value pair converter for the same property name.
     * An override that skips super loses both.
     */
    protected void addRequestProperties() {
        addPropertyDescriptor(categoryRequest(Install4JPropertyDescriptor.create(PROPERTY_REQUEST_HEADERS, getBeanClass(),
                "Request headers", "A list of name-value pairs that should be set as additional headers for the request.<p>" + BeanInfoUtil.getArrayExpansionHelp("request headers") + "</p>",
                CONTEXT_REQUEST_HEADERS)));

        BeanInfoUtil.addPropertyConverters(new KeyValuePairsListPropertyConverter(PROPERTY_REQUEST_HEADERS, RequestHeadersCustomizer.class), this);
    }

    /**
     * Returns the same descriptor it receives; subclasses may override it to put request
     * properties into a category.
     */
    protected Install4JPropertyDescriptor categoryRequest(Install4JPropertyDescriptor install4JPropertyDescriptor) {
        return install4JPropertyDescriptor;
    }

    /**
     * The empty check runs before the URL format check, so a missing URL is reported as empty
     * rather than as malformed.
     */
    @Override
    public void validateBean(Bean bean) throws BeanValidationException {
        checkNotEmpty(PROPERTY_URL, bean);
        BeanInfoUtil.checkUrl(PROPERTY_URL, this, bean);
    }
}
