// Stands in for org.gjt.jclasslib.structures.AttributeInfo of the jclasslib class-file reader (not used):
// the base of the attributes a class file carries.
package org.gjt.jclasslib.structures;

public abstract class AttributeInfo {
}
