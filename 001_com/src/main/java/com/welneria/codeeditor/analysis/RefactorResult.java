package com.welneria.codeeditor.analysis;

import com.welneria.codeeditor.analysis.eclipse.SourceEdit;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The edits a formatting or refactoring produced, in the order they must be applied, or the
 * message saying why there are none.
 */
public class RefactorResult implements Serializable {
    private final List<SourceEdit> edits;
    private final String errorMessage;

    protected RefactorResult(List<SourceEdit> edits, String errorMessage) {
        this.edits = copyToThisLoader(edits);
        this.errorMessage = errorMessage;
    }

    /**
     * The edits are made on the Eclipse side of the code editor's class loader boundary; copied
     * through serialization here, they are of the classes that the editor's side sees.
     */
    @SuppressWarnings("unchecked")
    private static List<SourceEdit> copyToThisLoader(List<SourceEdit> edits) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(new ArrayList<>(edits));
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
                return (List<SourceEdit>)in.readObject();
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public List<SourceEdit> getEdits() {
        return edits;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public boolean isError() {
        return errorMessage != null;
    }
}
