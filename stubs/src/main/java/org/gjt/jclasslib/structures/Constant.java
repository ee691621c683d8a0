// Stands in for org.gjt.jclasslib.structures.Constant of the jclasslib class-file reader (not used):
// an entry of the constant pool.
package org.gjt.jclasslib.structures;

public abstract class Constant {
}
