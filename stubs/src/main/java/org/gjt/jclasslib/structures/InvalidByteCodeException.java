// Stands in for org.gjt.jclasslib.structures.InvalidByteCodeException of the jclasslib class-file reader
// (not used): thrown when bytes are no valid class file.
package org.gjt.jclasslib.structures;

public class InvalidByteCodeException extends Exception {
    public InvalidByteCodeException(String message, Throwable cause) {
        super(message, cause);
    }
}
