/*
 * Keeps a bean of type T together with its persisted XML form, moving state between the live
 * instance and a stored `java` element that BeanSerializer writes and reads. readElement only
 * stores the serialized element. getOrInstantiateBean later rebuilds the bean from it, or creates
 * a fresh one through the project's custom code class loader, and also creates a second, temporary
 * instance that getByPath resolves against. writeElement, cloneElement, Java serialization and
 * releaseBeanInstance serialize the live bean back into that element, so a released bean is
 * rebuilt with the same state. Child configs held in ChildBeans take part in matching, root
 * changes, path relocation and release, and file paths anywhere in the bean's property graph can
 * be rewritten when the project root moves.
 */
package com.install4j.config.beans;

import com.google.common.collect.Maps;
import com.install4j.Install4JApplication;
import com.install4j.api.beaninfo.BeanInitializer;
import com.install4j.api.beaninfo.BeanValidationException;
import com.install4j.api.beans.ActionList;
import com.install4j.api.beans.Bean;
import com.install4j.api.beans.ExternalFile;
import com.install4j.api.beans.LocalizedExternalFile;
import com.install4j.api.beans.ScriptProperty;
import com.install4j.config.ComponentConfig;
import com.install4j.config.ConfigItem;
import com.install4j.config.ProjectConfig;
import com.install4j.formcomponents.FormComponentAccess;
import com.install4j.runtime.beans.SystemLoaded;
import com.install4j.runtime.installer.InstallerVariables;
import com.melmedor.config.PersistentConfig;
import com.melmedor.config.TransformableConfig;
import com.welneria.internal.persist.SharedContentElement;
import com.welneria.internal.util.ObjectCopier;
import com.welneria.internal.util.PropertyPaths;

import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.XMLDecoder;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.Stack;
import java.util.WeakHashMap;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@PersistentConfig
public abstract class BeanConfig<T extends Bean> extends ComponentConfig implements Cloneable {
    /**
     * Caches, per class, whether equals is overridden. Weak keys let an entry disappear once its
     * Class object is no longer strongly reachable.
     */
    private static WeakHashMap<Class<?>, Boolean> classCache = new WeakHashMap<>();

    /**
     * getMethod also returns inherited public methods, so an override in any superclass counts as
     * an own equals. A null argument gives false without touching the cache.
     */
    public static boolean hasOwnEquals(Object o) {
        if (o == null) {
            return false;
        }
        return classCache.computeIfAbsent(o.getClass(), aClass -> {
            try {
                return aClass.getMethod("equals", Object.class).getDeclaringClass() != Object.class;
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                return false;
            }
        });
    }

    public static final String INTERNAL_PREFIX = "__install4j$";
    /**
     * Serves as the segment separator in getByPath and as the id of a config that has not yet
     * received a real id (see assignId).
     */
    public static final String ID_PLACEHOLDER = "#";

    /**
     * Evaluated once, when the class is loaded. It is true only when the system property is set to
     * true and the application is not in GUI mode, and reportError then rethrows runtime
     * exceptions instead of printing them.
     */
    public static final boolean FAIL_ON_ERROR = Boolean.getBoolean("install4j.failOnDeserializationError") && !Install4JApplication.getInstance().isGuiMode();

    private static final String SERIALIZED_BEAN_TAG = "serializedBean";
    private static final String BEAN_CLASS_TAG = "beanClass";
    private static final String ENABLED_TAG = "enabled";
    private static final String JAVA_TAG = "java";
    private static final String OBJECT_TAG = "object";
    private static final String CLASS_ATTR = "class";
    private static final String COMMENT_SET_TAG = "commentSet";
    private static final String COMMENT_TAG = "comment";
    private static final String TEXT_OVERRIDES_TAG = "textOverrides";
    private static final String PROPERTY_TAG = "property";
    private static final String NAME_ATTR = "name";
    private static final String VALUE_ATTR = "value";
    private final static String EMPTY = "";

    private final static boolean DEFAULT_TRUE = true;

    private final static boolean DEFAULT_FALSE = false;

    private final static String DEFAULT_NAME = "";

    /**
     * Names the class that instantiateBean loads. setBean and replaceBeanIfChanged update it to
     * the class of the current bean.
     */
    private String beanClassName = DEFAULT_NAME;

    private boolean enabled = DEFAULT_TRUE;

    private boolean commentSet = DEFAULT_FALSE;

    private String comment = EMPTY;

    /**
     * The live instance. It is null until it is instantiated or set, and again after
     * releaseBeanInstance; in between, element holds the persisted state.
     */
    private transient T bean;

    /**
     * When set, serializeBean re-serializes even though an element already exists. serializeBean
     * clears it on every non-returning call.
     */
    private boolean dirty;

    /**
     * A second instance created by reflection, never from element, so it holds only constructor
     * defaults plus whatever the bean initializer sets. Only getByPath reads it.
     */
    private transient T tempBean;

    /**
     * Introspection result, cached lazily by getBeanInfo. It is cleared by invalidateBeanInfo and
     * by releaseBeanInstance.
     */
    private transient BeanInfo beanInfo;

    /**
     * Run in map order before each serialization of a live bean. The map is transient, so Java
     * serialization drops the hooks.
     */
    private transient Map<String, Runnable> saveHooks;

    /**
     * The `java` root element produced by the serializer or read in readElement. While bean is
     * null, it is the only copy of the bean's state.
     */
    private Element element;

    private ChildBeans children;

    private Map<String, String> textOverrides = new LinkedHashMap<>();

    /**
     * Set by readElement. While it is true, instantiateBean skips initializeBean, so no bean
     * initializer runs on instances created there.
     */
    private boolean loading;

    /**
     * Class loader id of the last instantiation attempt, so getOrInstantiateBean tries at most
     * once per loader id. For example, with loader id 3 a failed attempt stores 3 and later calls
     * return null, and only when the loader id changes to 4 is instantiation tried again.
     * releaseBeanInstance resets it to 0.
     */
    private transient int instantiationStamp;

    /**
     * Walks the list in order and returns the first match found in any entry's subtree, or null.
     * The matcher can skip an ApplicationConfig entry together with its whole subtree through
     * excludes.
     */
    public static BeanConfig findMatching(BeanMatcher matcher, List<? extends BeanConfig> beans) {
        for (BeanConfig beanConfig : beans) {
            if (!(beanConfig instanceof ApplicationConfig) || !matcher.excludes((ApplicationConfig) beanConfig)) {
                BeanConfig match = beanConfig.findMatch(matcher);
                if (match != null) {
                    return match;
                }
            }
        }

        return null;
    }

    private static boolean isPersistable(PropertyDescriptor propertyDescriptor) {
        return isPersistableType(propertyDescriptor.getPropertyType());
    }

    /**
     * Arrays recurse on their component type, so String[][] counts. Primitives and any other types
     * do not, and a null type (possible for indexed properties) gives false.
     */
    private static boolean isPersistableType(Class<?> propertyClass) {
        if (propertyClass != null) {
            if (propertyClass.isArray()) {
                return isPersistableType(propertyClass.getComponentType());
            } else if (propertyClass == String.class || propertyClass == ScriptProperty.class ||
                    List.class.isAssignableFrom(propertyClass) || Map.class.isAssignableFrom(propertyClass) || File.class.isAssignableFrom(propertyClass)) {
                return true;
            }

        }

        return false;
    }

    protected BeanConfig(TransformableConfig parent, T bean, String id) {
        super(parent, id);
        initialize(bean);
    }

    protected BeanConfig(TransformableConfig parent, T bean, String id, String title) {
        super(parent, id, title);
        initialize(bean);
    }

    protected BeanConfig(TransformableConfig parent, String id) {
        super(parent, id);
        initialize(null);
    }

    /**
     * children is created before afterInit runs so that subclass hooks can already use it. A bean
     * passed in is installed through setBean, which also builds the temporary instance.
     */
    protected void initialize(T bean) {
        children = new ChildBeans(getRoot());
        afterInit();

        if (bean != null)
            setBean(bean);
    }

    public void validate() throws BeanValidationException {

    }

    protected void afterInit() {

    }

    /**
     * Converts either a reflectively constructed object or a deserialized object into T.
     */
    protected abstract T toBean(Object o);

    public abstract ConfigType getDescriptor();

    public abstract ConfigType getDefaultDescriptor();

    /**
     * The kind shown for this config; groups give the kind of their members.
     */
    public ConfigType getConfigType() {
        return getDescriptor();
    }

    public String getBeanClassName() {
        return beanClassName;
    }

    /**
     * Holds the last instantiation or read failure, set by reportError only in GUI mode.
     */
    private transient Throwable error;

    public Throwable getError() {
        return error;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isCommentSet() {
        return commentSet;
    }

    public void setCommentSet(boolean commentSet) {
        // Clearing the flag also discards the comment text, so a later true flag starts from an
        // empty comment.
        this.commentSet = commentSet;
        if (!commentSet)
            comment = EMPTY;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public ChildBeans getChildBeans() {
        return children;
    }

    /**
     * Marks the configuration dirty to force a serialization from the bean
     */
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /**
     * Serializes on every call. Unlike serializeBean, it leaves the element field and the dirty
     * flag untouched.
     */
    public Element toElement() {
        return getSerializer(false).serialize(getOrInstantiateBean());
    }


    public Element cloneElement() {
        // serializeBean(false) only re-serializes when element is null, dirty is set or the root
        // requests full serialization, so an unchanged live bean reuses its cached element.
        if (element == null || bean != null)
            serializeBean(false);

        if (element == null)
            return null;

        // Produces a deep copy by printing the element to a string and parsing it back. The root
        // is detached so the caller receives an element free of the temporary document; null is
        // returned when neither a bean nor a read element exists.
        try {
            XMLOutputter outputter = new XMLOutputter(Format.getRawFormat());
            StringWriter stringWriter = new StringWriter();
            outputter.output(element, stringWriter);

            SAXBuilder builder = new SAXBuilder();
            Document document = builder.build(new StringReader(stringWriter.toString()));
            Element rootElement = document.getRootElement();
            rootElement.detach();
            return rootElement;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public BeanInfo getBeanInfo() {
        // Computed lazily and only once a bean exists. An IntrospectionException is printed and
        // leaves the cache null, so the next call tries again.
        if (beanInfo == null) {
            if (getOrInstantiateBean() != null) {
                try {
                    this.beanInfo = Introspector.getBeanInfo(bean.getClass());
                } catch (IntrospectionException e) {
                    e.printStackTrace();
                }
            }
        }
        return beanInfo;
    }

    public boolean canInstantiate() {
        return true;
    }

    public T getOrInstantiateBean() {
        // Order matters: first the stored element is deserialized, then a fresh reflective
        // instance is made if that yielded nothing, and only when a main bean exists is the
        // temporary instance created. A repeated call under the same loader id while the bean is
        // still null returns null without retrying.
        if (bean == null && canInstantiate()) {
            CustomCodeConfig.CustomCodeClassLoader classLoader = getClassLoader();
            if (instantiationStamp != classLoader.getId()) {
                instantiationStamp = classLoader.getId();
                if (element != null) {
                    bean = readBean(element);
                }
                if (bean == null) {
                    instantiateBean(false);
                }
                if (bean != null) {
                    instantiateBean(true);
                }
            } else {
                return null;
            }
        }
        return bean;
    }

    public Object getByPath(String path) {
        // Ensures tempBean exists. The path is resolved against tempBean, not against the live
        // bean.
        getOrInstantiateBean();
        if (path.contains(ID_PLACEHOLDER)) {
            // String.split drops trailing empty strings, and the last segment is then cut off. For
            // example "x#y#z" splits into [x, y, z] and is resolved with [x, y], while a path
            // without '#' returns tempBean itself.
            String[] split = path.split(ID_PLACEHOLDER);
            String[] strings = Arrays.copyOf(split, split.length - 1);
            return PropertyPaths.resolve(tempBean, strings);
        } else {
            return tempBean;
        }
    }

    /**
     * Loads and initializes the class through the custom code loader and calls its no-argument
     * constructor. Every Throwable goes to reportError, so on failure bean or tempBean keeps its
     * previous value.
     */
    private void instantiateBean(boolean temp) {
        try {
            Class<?> clazz = Class.forName(beanClassName, true, getClassLoader());
            T newInstance = toBean(clazz.getDeclaredConstructor().newInstance());
            if (temp)
                tempBean = newInstance;
            else
                bean = newInstance;
            if (!loading)
                initializeBean(temp);
        } catch (Throwable t) {
            reportError(t, "instantiating");
        }

    }

    protected T readBean(Element element) {
        try {
            // Uses a serializer created with force true. On any failure it reports the error and
            // returns null, which lets getOrInstantiateBean fall back to a fresh instance.
            return toBean(getSerializer(true).deserialize(element));
        } catch (Throwable t) {
            reportError(t, "reading");
        }
        return null;
    }

    private void reportError(Throwable t, String action) {
        // In GUI mode the throwable is only stored for getError. Otherwise a RuntimeException is
        // rethrown when FAIL_ON_ERROR is set, and everything else, including checked exceptions
        // and Errors, is printed together with the id, class and configured name.
        Install4JApplication install4JApplication = Install4JApplication.getInstance();
        if (install4JApplication.isGuiMode()) {
            error = t;
            return;
        }
        if (t instanceof RuntimeException && FAIL_ON_ERROR)
            throw (RuntimeException) t;
        String errorText = "Error " + action + " bean [ID: " + getDisplayedId() + ", class: " + beanClassName + ", name: " + getConfiguredName(false) + "]";
        System.err.println(errorText);
        t.printStackTrace();
    }

    private void initializeBean(boolean temp) {
        // For the live bean, replaceBeanIfChanged may swap the instance before the initializer
        // runs, so the initializer sees the new object. The temporary bean is never adapted, and
        // onBeanInfoLoaded runs only for the live bean. Failures are printed, not reported.
        if (temp ? tempBean != null : bean != null) {
            try {
                BeanInfo beanInfo = getBeanInfo();
                BeanDescriptor beanDescriptor = beanInfo.getBeanDescriptor();
                boolean invalidateBeanInfo = !temp && replaceBeanIfChanged(beanDescriptor);
                // The initializer comes from the bean descriptor attribute "beanInitializer" and
                // runs inside BeanConfigContext with this config.
                BeanInitializer beanInitializer = ObjectCopier.getAttribute(beanDescriptor, "beanInitializer", null, BeanInitializer.class);
                if (beanInitializer != null)
                    BeanConfigContext.withBeanConfig(beanInitializer, this, () -> beanInitializer.initializeBean(temp ? tempBean : bean));

                if (!temp)
                    onBeanInfoLoaded(beanInfo);
                // beanInfo was introspected on the old class. It is dropped only after
                // onBeanInfoLoaded has received it, and the next getBeanInfo introspects the
                // replacement.
                if (invalidateBeanInfo)
                    invalidateBeanInfo();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    protected void invalidateBeanInfo() {
        beanInfo = null;
    }

    protected boolean replaceBeanIfChanged(BeanDescriptor beanDescriptor) {
        // adaptBean returns its argument by default, so nothing is replaced. When a subclass
        // returns another instance, properties are copied from old to new and beanClassName
        // follows, so later reflective instantiation uses the new class.
        T newBean = adaptBean(bean, beanDescriptor);
        boolean replaced = newBean != bean;
        if (replaced) {
            ObjectCopier.copyProperties(bean, newBean);
            bean = newBean;
            beanClassName = bean.getClass().getName();
        }
        return replaced;
    }

    protected void onBeanInfoLoaded(BeanInfo beanInfo) {

    }


    protected T adaptBean(T bean, BeanDescriptor beanDescriptor) {
        return bean;
    }

    public void setBean(T bean) {
        // The bean must not be null, since its class is read. The cached display text is cleared,
        // the live bean is initialized, and then a fresh temporary instance is built from the new
        // class name.
        displayString = null;
        this.bean = bean;
        beanClassName = bean.getClass().getName();
        initializeBean(false);
        instantiateBean(true);
    }

    @Override
    public void setBeanId(String beanId) {
        displayString = null;
        super.setBeanId(beanId);
    }

    @NotNull
    public Map<String, String> getTextOverrides() {
        return textOverrides;
    }

    public String getOriginalId() {
        return originalId;
    }

    public boolean makeAllPathsRelative(File oldRoot, File newRoot) {
        // Returns false without touching children if no bean can be obtained.
        T bean = getOrInstantiateBean();
        if (bean == null)
            return false;

        // The non-short-circuit | makes sure children are relocated even when this bean already
        // reported a change.
        return relocatePaths(getBeanInfo(), bean, new Stack<>(), oldRoot, newRoot) | children.makeAllPathsRelative(oldRoot, newRoot);
    }

    private boolean relocatePaths(BeanInfo beanInfo, Object bean, Stack<Object> beansOnStack, File oldRoot, File newRoot) {
        // The stack holds only the objects on the current descent path, which guards against
        // cycles. Stack.contains compares with equals, not identity.
        if (beansOnStack.contains(bean)) {
            return false;
        }
        beansOnStack.push(bean);

        boolean result = false;
        for (PropertyDescriptor propertyDescriptor : beanInfo.getPropertyDescriptors()) {
            Class<?> propertyType = propertyDescriptor.getPropertyType();
            if (propertyType != null) {
                // An ExternalFile property is read through readProperty as a File, and the setter
                // is called only when relativizePath returns a different path.
                if (propertyType == ExternalFile.class) {
                    try {
                        File oldFile = readProperty(propertyDescriptor, bean, File.class);
                        if (oldFile != null) {
                            String path = oldFile.getPath();
                            String newPath;
                            newPath = ProjectConfig.relativizePath(path, oldRoot, newRoot);
                            if (!newPath.equals(path)) {
                                propertyDescriptor.getWriteMethod().invoke(bean, new ExternalFile(newPath));
                                result = true;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (List.class.isAssignableFrom(propertyType)) {
                    result |= relocateList(bean, beansOnStack, oldRoot, newRoot, propertyDescriptor);
                } else if (Collection.class.isAssignableFrom(propertyType)) {
                    Collection<?> collection = readProperty(propertyDescriptor, bean, Collection.class);
                    if (collection != null) {
                        for (Object object : collection) {
                            result |= relocateBean(object, beansOnStack, oldRoot, newRoot);
                        }
                    }
                } else if (Map.class.isAssignableFrom(propertyType)) {
                    try {
                        result |= relocateMap(bean, beansOnStack, oldRoot, newRoot, propertyDescriptor);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (Bean.class.isAssignableFrom(propertyType) || LocalizedExternalFile.class.isAssignableFrom(propertyType)) {
                    Object child = readProperty(propertyDescriptor, bean, Object.class);
                    if (child != null) {
                        result |= relocateBean(child, beansOnStack, oldRoot, newRoot);
                    }
                }
            }
        }

        // Popping lets an object that is reachable by two separate routes be visited on each
        // route.
        beansOnStack.pop();

        return result;
    }

    private boolean relocateList(Object bean, Stack<Object> beansOnStack, File oldRoot, File newRoot, PropertyDescriptor propertyDescriptor) {
        // Each element is first searched as a bean and then, if it is an ExternalFile with a
        // changed path, replaced through the iterator. An unmodifiable list rejects set; the
        // exception is swallowed and the change still counts in the result.
        boolean result = false;
        List list = readProperty(propertyDescriptor, bean, List.class);
        if (list != null) {
            ListIterator listIterator = list.listIterator();
            for (; listIterator.hasNext(); ) {
                Object object = listIterator.next();
                result |= relocateBean(object, beansOnStack, oldRoot, newRoot);
                if (object instanceof ExternalFile) {
                    ExternalFile externalFile = (ExternalFile) object;
                    String path = externalFile.getPath();
                    String newPath;
                    newPath = ProjectConfig.relativizePath(path, oldRoot, newRoot);
                    if (!newPath.equals(path)) {
                        try {
                            listIterator.set(new ExternalFile(newPath));
                        } catch (UnsupportedOperationException ignored) {
                        }
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    private boolean relocateMap(Object bean, Stack<Object> beansOnStack, File oldRoot, File newRoot, PropertyDescriptor propertyDescriptor) {
        // Replacements are gathered and written with putAll only after the loop, so the entry set
        // is not modified while it is being iterated. Keys are left unchanged.
        boolean result = false;
        Map<Object, Object> map = readProperty(propertyDescriptor, bean, Map.class);
        if (map != null) {
            Map<Object, ExternalFile> overrides = new HashMap<>();
            for (Map.Entry<Object, Object> entry : map.entrySet()) {
                Object value = entry.getValue();
                Object key = entry.getKey();
                result |= relocateBean(value, beansOnStack, oldRoot, newRoot);

                if (value instanceof ExternalFile) {
                    ExternalFile externalFile = (ExternalFile) value;
                    String path = externalFile.getPath();
                    String newPath;
                    newPath = ProjectConfig.relativizePath(path, oldRoot, newRoot);
                    if (!newPath.equals(path)) {
                        overrides.put(key, new ExternalFile(newPath));
                        result = true;
                    }
                }
            }
            map.putAll(overrides);
        }
        return result;
    }

    private boolean relocateBean(Object object, Stack<Object> beansOnStack, File oldRoot, File newRoot) {
        // Introspects the runtime class of any value, so plain values such as Strings are walked
        // too but have no matching property types.
        if (object == null)
            return false;

        try {
            return relocatePaths(Introspector.getBeanInfo(object.getClass()), object, beansOnStack, oldRoot, newRoot);
        } catch (IntrospectionException e) {
            e.printStackTrace();
            return false;
        }
    }

    private <P> P readProperty(PropertyDescriptor propertyDescriptor, Object bean, Class<P> aClass) {
        // A missing read method, a failing getter or a value of the wrong type are all printed and
        // turned into null.
        try {
            Object o = propertyDescriptor.getReadMethod().invoke(bean, (Object[]) null);
            return aClass.cast(o);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void writeElement(Element element) {
        super.writeElement(element);
        writeString(element, BEAN_CLASS_TAG, beanClassName, DEFAULT_NAME);
        writeBoolean(element, ENABLED_TAG, enabled, DEFAULT_TRUE);

        // Comment fields are only written for instantiable configs, matching the same check in
        // readElement.
        if (canInstantiate()) {
            writeBoolean(element, COMMENT_SET_TAG, commentSet, DEFAULT_FALSE);
            writeString(element, COMMENT_TAG, comment, DEFAULT_NAME);
        }

        // After refreshing element, only the content of its object child is written under
        // serializedBean, without the java wrapper. readElement rebuilds that wrapper when it
        // finds this shape.
        if (supportsSerialization()) {
            serializeBean(false);
            if (this.element != null) {
                Element objectElement = this.element.getChild(OBJECT_TAG);
                if (objectElement != null) {
                    Element serializedBeanElement = new SharedContentElement(SERIALIZED_BEAN_TAG, objectElement.getContent());
                    addChild(serializedBeanElement, element);
                }
            }
        }

        writeTextOverrides(element);

        // Children are written last, after this config's own fields.
        children.write(element);
    }

    protected boolean supportsSerialization() {
        return true;
    }

    private void serializeBean(boolean force) {
        // Without force, an existing element is kept unless dirty is set or the root requests full
        // serialization.
        if (!force) {
            if (element == null || dirty || getRoot().isFullSerialization()) {
                // ok
            } else {
                return;
            }
        }
        // dirty is cleared even when no bean is live, in which case element is left as it was.
        dirty = false;

        if (bean != null) {
            // The design time variable processor is switched off while the bean is serialized
            InstallerVariables.DesignTimeVariableProcessor old = InstallerVariables.getDesignTimeVariableProcessor();
            InstallerVariables.setDesignTimeVariableProcessor(null);
            try {
                if (saveHooks != null) {
                    for (Runnable runnable : saveHooks.values()) {
                        runnable.run();
                    }
                }
                element = getSerializer(true).serialize(bean);
            } finally {
                // When old was null the processor is already null, so nothing needs to be
                // restored.
                if (old != null)
                    InstallerVariables.setDesignTimeVariableProcessor(old);
            }
        }
    }

    private void writeTextOverrides(Element element) {
        // The textOverrides element is always added, even when empty, and entries keep insertion
        // order.
        Element textOverridesElement = new Element(TEXT_OVERRIDES_TAG);
        for (Map.Entry<String, String> stringStringEntry : textOverrides.entrySet()) {
            Element propertyElement = new Element(PROPERTY_TAG);
            writeValue(propertyElement, NAME_ATTR, stringStringEntry.getKey());
            writeValue(propertyElement, VALUE_ATTR, stringStringEntry.getValue());
            textOverridesElement.addContent(propertyElement);
        }
        addChild(textOverridesElement, element);
    }

    @NotNull
    private BeanSerializer getSerializer(boolean force) {
        return new BeanSerializer(this, force);
    }

    @Override
    protected void readElement(Element element) {
        super.readElement(element);
        // loading stops instantiateBean from running bean initializers on instances built after
        // this read.
        loading = true;
        beanClassName = readString(element, BEAN_CLASS_TAG, beanClassName);
        enabled = readBoolean(element, ENABLED_TAG, enabled);
        if (canInstantiate()) {
            commentSet = readBoolean(element, COMMENT_SET_TAG, commentSet);
            comment = readString(element, COMMENT_TAG, comment);
        }
        // Dropping the live bean makes the next getOrInstantiateBean rebuild it from the element
        // read below.
        bean = null;
        // Two stored shapes are accepted: a serializedBean wrapping a complete java element, or a
        // serializedBean holding only the object content. Text overrides and child beans are read
        // for both shapes.
        Element child = element.getChild(SERIALIZED_BEAN_TAG);
        if (child != null) {
            if (child instanceof SharedContentElement) {
                // A JDOM clone is deep, so the removeContent call below takes content from the
                // copy and leaves the element being read untouched.
                child = child.clone();
            }
            this.element = child.getChild(JAVA_TAG);
            // Rebuilds the XMLEncoder-style wrapper around bare content. For beanClassName
            // "a.b.Foo" this yields a java element with class java.beans.XMLDecoder containing an
            // object element with class "a.b.Foo" and id "Foo0".
            if (this.element == null) {
                this.element = new Element(JAVA_TAG);
                this.element.setAttribute(CLASS_ATTR, XMLDecoder.class.getName());
                Element objectElement = new Element(OBJECT_TAG);
                objectElement.setAttribute(CLASS_ATTR, beanClassName);
                objectElement.setAttribute("id", simpleName(beanClassName) + "0");
                objectElement.addContent(child.removeContent());
                this.element.addContent(objectElement);
            }
        } else {
            // Without a serializedBean, getOrInstantiateBean later creates a fresh instance from
            // the class name.
            this.element = null;
        }
        readTextOverrides(element);

        children.read(element);
    }

    private String simpleName(String beanClassName) {
        // "a.b.Foo" gives "Foo", and a name without a dot is returned unchanged.
        int i = beanClassName.lastIndexOf('.');
        if (i > -1) {
            return beanClassName.substring(i + 1);
        }
        return beanClassName;
    }

    private void readTextOverrides(Element element) {
        // Cleared first so overrides from an earlier read do not survive. Entries with an empty
        // name are skipped, and a missing value is read as the empty string.
        textOverrides.clear();
        Element textOverridesElement = element.getChild(TEXT_OVERRIDES_TAG);
        if (textOverridesElement != null) {
            for (Element propertyElement : textOverridesElement.getChildren(PROPERTY_TAG)) {
                String key = readString(propertyElement, NAME_ATTR, DEFAULT_NAME);
                String val = readString(propertyElement, VALUE_ATTR, DEFAULT_NAME);
                if (!key.isEmpty()) {
                    textOverrides.put(key, val);
                }
            }
        }
    }

    /**
     * Release this bean instance for garbage collection
     *
     * @param child if true, system loaded install4j beans are not released
     * @return true if the bean instance was released
     */
    public boolean releaseBeanInstance(boolean child) {
        // Children are released first, and their result is the starting value.
        boolean result = children.releaseBeanInstances(child);
        if (bean != null) {
            // With child true, a bean that is SystemLoaded and whose class name starts with
            // "com.install4j." is kept; any other bean is released.
            if (!child || !(bean instanceof SystemLoaded) || !bean.getClass().getName().startsWith("com.install4j.")) {
                // Always serialize the current state when releasing. Otherwise the bean instance would be lost
                serializeBean(true);
                // All transient caches are dropped and the stamp reset to 0, so the next
                // getOrInstantiateBean rebuilds from the element just written.
                bean = null;
                tempBean = null;
                beanInfo = null;
                instantiationStamp = 0;
                result = true;
            }
        }
        return result;
    }

    public BeanConfig<T> copy() {
        // Releasing the copy's bean with false serializes its state into its element and drops the
        // instance, so the copy rebuilds its own bean on first use.
        BeanConfig beanConfig = (BeanConfig) super.copyForConfig();
        beanConfig.releaseBeanInstance(false);
        return beanConfig;
    }

    public BeanConfig<T> copyWithIds() {
        BeanConfig<T> config = copy();
        // Id assignment is prepared on the root before the ids are copied over.
        getRoot().prepareIdAssignment();
        // The copy keeps the IDs of this configuration
        config.setId(getId());
        config.setCustomId(getCustomId());
        return config;
    }

    public CustomCodeConfig.CustomCodeClassLoader getClassLoader() {
        // Assumes the root is a ProjectConfig. The loader's id is what getOrInstantiateBean
        // compares against instantiationStamp.
        return ((ProjectConfig) getRoot()).getInstallerGuiConfig().getCustomResources().getCachedClassLoader();
    }

    /** Passes the config's own text properties to the collector: the comment here. */
    public void addProperties(PropertyCollector propertyCollector) {
        propertyCollector.add("comment", "Comment", getComment());
    }

    /** Passes the build fragments of this config to the collector; plain beans have none. */
    public void addFragments(FragmentCollector collector) {
    }

    /** Visits bean configs; accept passes a config and what belongs to it. */
    public interface Visitor {
        void visit(BeanConfig beanConfig);
    }

    public void accept(Visitor visitor) {
        // Only this config is visited here; children are not traversed.
        visitor.visit(this);
    }

    /**
     * Defaults exclude no application, accept every config and report false for both flags; a
     * subclass supplies only matches.
     */
    public static abstract class BeanMatcher {
        public abstract boolean matches(BeanConfig beanConfig);

        public boolean excludes(ApplicationConfig appConfig) {
            return false;
        }

        public boolean isExclusive() {
            return false;
        }

        /** True when a search reaching a link goes on in the link's target. */
        public boolean isFollowLinks() {
            return false;
        }

        public boolean accepts(BeanConfig beanConfig) {
            return true;
        }
    }

    public static class IdMatcher extends BeanMatcher {
        private String id;

        public IdMatcher(String id) {
            this.id = id;
        }

        @Override
        public boolean matches(BeanConfig beanConfig) {
            // The empty check keeps a config without a custom id from matching the id "". For
            // example, custom id "main" matches both getId() "main" and a lookup for "main", while
            // an empty custom id can only match through getId().
            return beanConfig.getId().equals(id) || (!beanConfig.getCustomId().isEmpty() && beanConfig.getCustomId().equals(id));
        }
    }

    public static class ClassMatcher extends BeanMatcher {
        private String className;

        public ClassMatcher(Class<? extends Bean> bean) {
            className = bean.getName();
        }

        @Override
        public boolean matches(BeanConfig beanConfig) {
            return beanConfig.getBeanClassName().equals(className);
        }
    }

    public boolean containsBean(BeanConfig bean) {
        // Uses identity, not equals, and finds this config itself as well as any descendant.
        return findMatch(new BeanMatcher() {
            @Override
            public boolean matches(BeanConfig beanConfig) {
                return beanConfig == bean;
            }
        }) != null;
    }

    public BeanConfig findMatch(BeanMatcher beanMatcher) {
        // Searches in pre-order: this config before its children. A config the matcher does not
        // accept is skipped together with its whole subtree.
        if (!beanMatcher.accepts(this)) {
            return null;
        } else if (beanMatcher.matches(this)) {
            return this;
        } else {
            return children.findMatch(beanMatcher);
        }
    }

    /**
     * With true (a pasted copy) this config and its children get new ids of newRoot.
     * Child ids from before and after the root change are paired by position, so both lists must
     * have the same order. ActionList properties of this bean that point to an old child id are
     * moved to the new one.
     */
    @Override
    public void setRoot(TransformableConfig newRoot, boolean onlyChildren) {
        super.setRoot(newRoot, onlyChildren);
        List<String> ids = null;
        if (onlyChildren) {
            // A pasted copy draws a fresh sequence number from the new root as its id, and the
            // child ids are recorded before the children are moved.
            setId(String.valueOf(newRoot.nextSequence()));
            ids = children.getIds();
        }
        children.setRoot(newRoot, onlyChildren);
        if (ids != null && getBeanInfo() != null) {
            List<String> copyIds = children.getIds();
            Map<String, String> idMap = new HashMap<>();
            // For example, old child ids [5, 7] and new ids [12, 13] map 5 to 12 and 7 to 13, so
            // an ActionList pointing to 7 is set to 13.
            for (int i = 0; i < ids.size(); i++) {
                idMap.put(ids.get(i), copyIds.get(i));
            }


            for (PropertyDescriptor propertyDescriptor : getBeanInfo().getPropertyDescriptors()) {
                // Only properties declared exactly as ActionList are remapped. An action list
                // whose id is not a child id keeps that id.
                if (propertyDescriptor.getPropertyType() == ActionList.class) {
                    try {
                        ActionList actionList = (ActionList) propertyDescriptor.getReadMethod().invoke(getOrInstantiateBean());
                        if (actionList != null) {
                            String newId = idMap.get(actionList.getId());
                            if (newId != null) {
                                actionList.setId(newId);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    /**
     * Caches toString. Only setBean and setBeanId clear it here.
     */
    private transient String displayString;

    @Override
    public String toString() {
        if (displayString == null) {
            // getBeanInfo may instantiate the bean. Without bean info the class name is shown.
            if (getBeanInfo() == null) {
                displayString = beanClassName;
            } else {
                String displayName = getTypeDisplayName();
                StringBuilder stringBuilder = new StringBuilder();
                String explicitText = getConfiguredName(false);
                // A configured name "Setup" with type name "Foo" gives "Setup [Foo]", and a blank
                // name gives just "Foo".
                if (!explicitText.trim().isEmpty()) {
                    stringBuilder.append(explicitText);
                    stringBuilder.append(" [");
                    stringBuilder.append(displayName);
                    stringBuilder.append("]");
                } else {
                    stringBuilder.append(displayName);
                }
                displayString = stringBuilder.toString();
            }
        }
        return displayString;
    }

    public String getTypeDisplayName() {
        // Before the bean exists this is the class name. Afterwards it is the descriptor's display
        // name, or the class name when that is null.
        if (bean == null) {
            return beanClassName;
        } else {
            BeanInfo beanInfo = getBeanInfo();
            return Objects.requireNonNullElseGet(beanInfo.getBeanDescriptor().getDisplayName(), () -> bean.getClass().getName());
        }
    }

    public String getTitle() {
        // The configured name is used unless it is blank, in which case the type display name is.
        String t = getConfiguredName(true);
        if (!t.isBlank())
            return t;
        return getTypeDisplayName();
    }

    public String getLabel() {
        // The title is quoted and followed by the descriptor text, e.g. "\"Setup\" " plus the
        // descriptor's toString.
        return "\"" + getTitle() + "\" " + getDescriptor().toString();
    }

    public String describe(boolean plural) {
        return getDescriptor().getName(plural);
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // bean is transient, so element is refreshed first to carry the bean's state through
        // default Java serialization.
        serializeBean(false);
        out.defaultWriteObject();
    }

    private transient String originalId;

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Records the id the object had when it was deserialized, before any later reassignment;
        // getOriginalId returns it.
        originalId = getId();
    }

    @Override
    protected void setAttributeValue(String name, Object oldValue, Object newValue) {
        super.setAttributeValue(name, oldValue, newValue);
    }

    @Override
    protected void setAttributeText(String name, String oldValue, String newValue) {
        super.setAttributeText(name, oldValue, newValue);
    }

    @Override
    protected void setAttributeFlag(String name, boolean oldValue, boolean newValue) {
        super.setAttributeFlag(name, oldValue, newValue);
    }

    @Override
    protected void setAttributeNumber(String name, int oldValue, int newValue) {
        super.setAttributeNumber(name, oldValue, newValue);
    }

    public void registerSaveHook(String key, Runnable r) {
        // Registering under an existing key replaces the earlier hook.
        if (saveHooks == null)
            saveHooks = Maps.newHashMap();
        saveHooks.put(key, r);
    }

    public void unregisterSaveHook(String key) {
        if (saveHooks != null) {
            saveHooks.remove(key);
        }
    }

    public void assignId(String id) {
        // An id can only be assigned while the current id is the "#" placeholder; otherwise an
        // IllegalStateException is thrown.
        if (getId().equals(ID_PLACEHOLDER)) {
            setId(id);
        } else {
            throw new IllegalStateException("ID is not a placeholder");
        }
    }

    public interface ResolverCallback {
        boolean resolve(String category, String name, String property);

        FormComponentAccess getSource();
    }

    /**
     * Does nothing at this level.
     */
    public void setResolver(ResolverCallback resolver) {

    }

    @Override
    public ComponentConfig copyForConfig() {
        return copy();
    }

    @Override
    public ConfigItem copyForSettings() {
        return copy();
    }

    /**
     * Does not call Object.clone. Like copyForConfig and copyForSettings, it returns copy(), whose
     * bean has been released.
     */
    @Override
    public Object clone() {
        return copy();
    }

    @Nullable
    public String getPropertyText(PropertyDescriptor propertyDescriptor) {
        // A text override takes precedence over the bean's actual value.
        String s = textOverrides.get(propertyDescriptor.getName());
        if (s != null) {
            return s;
        }
        // Only String, ScriptProperty, List, Map, File and arrays of these yield text. Other types
        // return null unless overridden.
        if (!isPersistable(propertyDescriptor)) {
            return null;
        }
        Method readMethod = propertyDescriptor.getReadMethod();
        try {
            Object o = readMethod.invoke(getOrInstantiateBean());
            if (o == null) {
                return null;
            }
            // The array check only sees arrays of persistable component types, all of which are
            // reference types, so the Object[] cast holds. For example, String[]{"a","b"} gives
            // "[a, b]".
            if (o.getClass().isArray()) {
                return Arrays.deepToString((Object[]) o);
            }
            return o.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }
}
