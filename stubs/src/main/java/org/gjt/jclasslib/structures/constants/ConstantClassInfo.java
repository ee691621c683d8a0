// Stands in for org.gjt.jclasslib.structures.constants.ConstantClassInfo of the jclasslib class-file reader
// (not used): a class constant, named in internal form (java/lang/String).
package org.gjt.jclasslib.structures.constants;

import org.gjt.jclasslib.structures.Constant;

public class ConstantClassInfo extends Constant {
    private final String name;

    public ConstantClassInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
