/*
 * Base for bean infos of Windows-only actions that change file-system rights for a trustee. The
 * constructor sets only the ELEVATE default and the Windows-only flag and registers no properties.
 * A subclass calls addRightsPropertyDescriptors to add the access mode, the trustee, a child
 * property for a custom SID or account name, and four rights flags in a "Rights" category. The
 * child property is shown only when the trustee is SID_OR_ACCOUNT_NAME, and validateBean requires
 * it to be non-empty in exactly that case.
 */
package com.install4j.runtime.beans.actions.files;

import com.install4j.api.beaninfo.ActionElevationType;
import com.install4j.api.beaninfo.BeanValidationException;
import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.install4j.api.beans.Bean;
import com.install4j.runtime.beans.actions.SystemActionBeanInfo;
import com.welneria.internal.annotations.Html;

public abstract class AbstractChangeWindowsRightsActionBeanInfo extends SystemActionBeanInfo {

    /**
     * Name of the trustee property. reparent uses it as the parent of the SID-or-account-name
     * property, and validateBean reads it.
     */
    private static final String PROPERTY_GROUP = "group";
    private static final String PROPERTY_SID_OR_ACCOUNT_NAME = "sidOrAccountName";

    /**
     * The category and action class come from the subclass; the remaining superclass arguments are
     * fixed here as true, false and null.
     */
    protected AbstractChangeWindowsRightsActionBeanInfo(String name, @Html String description, String category, Class<? extends AbstractChangeWindowsRightsAction> actionClass) {
        super(name, description, category, true, false, null, actionClass);
        setDefaultActionElevationType(ActionElevationType.ELEVATE);
        setWindowsOnly(true);
    }

    /**
     * Final so the property set stays the same for every subclass. The base constructor does not
     * call it, so a subclass that never calls it gets no rights properties.
     */
    protected final void addRightsPropertyDescriptors() {
        // Access mode is not passed through categoryRights, so unlike the trustee and the rights
        // flags it is not placed in the "Rights" category.
        addPropertyDescriptor(Install4JPropertyDescriptor.create("accessMode", getBeanClass(), "Access mode",
                "The access change mode.<ul>"
                        + "<li><b>Grant access: </b>Combines the specified rights with existing rights for the trustee.</li>"
                        + "<li><b>Set access: </b>Set only the specified rights for the trustee.</li>"
                        + "<li><b>Deny access: </b>Combine the specified rights with existing \"deny\" entries for the trustee.</li>"
                        + "<li><b>Revoke access: </b>Remove all existing rights for the trustee. Note that this mode only deletes "
                        + "existing non-inherited \"allow\" entries for the trustee. To prevent access, use the \"Deny access\" mode instead.</li>"
                        + "</ul>"));


        addPropertyDescriptor(categoryRights(Install4JPropertyDescriptor.create(PROPERTY_GROUP, getBeanClass(), "Trustee",
                "The trustee for which the access right should be changed.\n" +
                "<p>\n" +
                "Specifies the user or group to which the file system rights should apply. The available options are:\n" +
                "</p>\n" +
                "<ul>\n" +
                "  <li>\n" +
                "    <b>Authenticated users</b><br/>\n" +
                "    All users that have successfully logged on to the system. This excludes anonymous or guest sessions.\n" +
                "    This is equivalent to the Windows built-in group <tt>Authenticated Users</tt>.\n" +
                "  </li>\n" +
                "  <li>\n" +
                "    <b>World</b><br/>\n" +
                "    All users, including guests and anonymous users. This corresponds to the Windows <tt>Everyone</tt> group.\n" +
                "  </li>\n" +
                "  <li>\n" +
                "    <b>Administrators</b><br/>\n" +
                "    The built-in Windows group <tt>Administrators</tt>.\n" +
                "  </li>\n" +
                "  <li>\n" +
                "    <b>Users</b><br/>\n" +
                "    The built-in Windows group <tt>Users</tt>, which includes all standard non-privileged users.\n" +
                "  </li>\n" +
                "  <li>" +
                "    <b>Guests</b><br/>\n" +
                "    The built-in Windows group <tt>Guests</tt>, typically used for limited access accounts.\n" +
                "  </li>\n" +
                "  <li>\n" +
                "    <b>Original User</b><br/>\n" +
                "    The user who originally started the installer process. This is relevant if the installer includes a\n" +
                "    \"Request privileges\" action and the \"Action elevation type\" property of this action is set to\n" +
                "    \"Elevate to maximum available privileges\".\n" +
                "  </li>\n" +
                "  <li>" +
                "    <b>SID or Account Name</b><br/>\n" +
                "    Allows specifying a custom security identifier (<tt>SID</tt>) or account name manually in a separate\n" +
                "    child property. Use this for advanced use cases requiring access control for specific accounts or domain users.\n" +
                "  </li>\n" +
                "</ul>")));
        // reparent nests this property under the trustee property and makes it visible only for
        // the SID_OR_ACCOUNT_NAME choice.
        addPropertyDescriptor(reparent(Install4JPropertyDescriptor.create(PROPERTY_SID_OR_ACCOUNT_NAME, getBeanClass(), "SID or Account Name", "The SID in String form or the account name for which the access right should be changed.")));
        // The four rights flags that follow each get the "Rights" category through categoryRights.
        addPropertyDescriptor(categoryRights(Install4JPropertyDescriptor.create("read", getBeanClass(), "Read", "The right to read the object.")));
        addPropertyDescriptor(categoryRights(Install4JPropertyDescriptor.create("write", getBeanClass(), "Write", "The right to write to the object.")));
        addPropertyDescriptor(categoryRights(Install4JPropertyDescriptor.create("execute", getBeanClass(), "Execute", "The right to execute the object.")));
        addPropertyDescriptor(categoryRights(Install4JPropertyDescriptor.create("all", getBeanClass(), "All", "All available rights.")));
    }

    /**
     * Mutates the descriptor passed in and returns that same instance, so the call can sit
     * directly inside addPropertyDescriptor.
     */
    private Install4JPropertyDescriptor reparent(Install4JPropertyDescriptor descriptor) {
        descriptor.setParentProperty(PROPERTY_GROUP);
        // Casts the second argument to WindowsGroup and compares it by identity, which is valid
        // for enum constants. For example, World or Administrators hide the child property, and
        // SID_OR_ACCOUNT_NAME shows it.
        descriptor.setVisibilityDiscriminator((bean, o) -> (WindowsGroup) o == WindowsGroup.SID_OR_ACCOUNT_NAME);
        return descriptor;
    }

    /**
     * Static helper that sets the "Rights" category and returns the same descriptor for inline
     * use.
     */
    private static Install4JPropertyDescriptor categoryRights(Install4JPropertyDescriptor descriptor) {
        descriptor.setPropertyCategory("Rights");
        return descriptor;
    }

    public void validateBean(Bean bean) throws BeanValidationException {
        // The identity comparison is false for null or any other group, so the SID or account name
        // is required only when that choice is selected.
        if (getPropertyValue(PROPERTY_GROUP, bean) == WindowsGroup.SID_OR_ACCOUNT_NAME) {
            checkNotEmpty(PROPERTY_SID_OR_ACCOUNT_NAME, bean);
        }
    }
}
