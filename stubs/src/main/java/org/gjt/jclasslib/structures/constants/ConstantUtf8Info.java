// Stands in for org.gjt.jclasslib.structures.constants.ConstantUtf8Info of the jclasslib class-file reader (not used).
package org.gjt.jclasslib.structures.constants;

import org.gjt.jclasslib.structures.Constant;

public class ConstantUtf8Info extends Constant {
    private final String string;

    public ConstantUtf8Info(String string) {
        this.string = string;
    }

    public String getString() {
        return string;
    }
}
