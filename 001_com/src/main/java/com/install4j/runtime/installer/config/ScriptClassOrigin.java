/*
 * Records the bean and property that a generated script class was built from, so messages about
 * that class can name the script instead. The identity fields are fixed at construction, while the
 * three line counts are filled in later by setLineCounts. InstallerUtil.insertBeanNames reads the
 * bean type, name, id and property to build such a name.
 */
package com.install4j.runtime.installer.config;

/**
 * Where a compiled script class comes from: the bean and property of the script. The line counts
 * map line numbers of the generated source back to the script text.
 */
public class ScriptClassOrigin {
    private final String className;
    private final String beanType;
    private final String parentScreen;
    private final String beanId;
    private final String beanName;
    private final String propertyName;
    private int importLineCount;
    private int headerLineCount;
    private int scriptLineCount;

    public ScriptClassOrigin(String className, String beanType, String parentScreen, String beanId, String beanName, String propertyName) {
        this.className = className;
        this.beanType = beanType;
        this.parentScreen = parentScreen;
        this.beanId = beanId;
        this.beanName = beanName;
        this.propertyName = propertyName;
    }

    public String getClassName() {
        return className;
    }

    public String getBeanType() {
        return beanType;
    }

    public String getParentScreen() {
        return parentScreen;
    }

    public String getBeanId() {
        return beanId;
    }

    public String getBeanName() {
        return beanName;
    }

    public String getPropertyName() {
        return propertyName;
    }

    /**
     * The three counts are set together; until this is called, every line count getter returns 0.
     */
    public void setLineCounts(int importLineCount, int headerLineCount, int scriptLineCount) {
        this.importLineCount = importLineCount;
        this.headerLineCount = headerLineCount;
        this.scriptLineCount = scriptLineCount;
    }

    public int getImportLineCount() {
        return importLineCount;
    }

    public int getHeaderLineCount() {
        return headerLineCount;
    }

    public int getScriptLineCount() {
        return scriptLineCount;
    }
}
