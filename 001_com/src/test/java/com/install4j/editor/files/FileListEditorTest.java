package com.install4j.editor.files;

import com.install4j.AppConfig;
import com.welneria.internal.AppServices;
import org.junit.jupiter.api.Test;

import java.io.File;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.*;

class FileListEditorTest {

    /** A row added with the Add button and left empty goes when its edit ends: the files read back are the ones entered, with no File(""). */
    @Test
    void anAddedRowLeftEmptyIsNoFile() throws Exception {
        File[][] files = {null};
        // The services the list's actions read, as the IDE installs them; given back for the other tests of this VM.
        boolean installed = AppServices.getInstance() == null;
        if (installed) {
            AppServices.install(new AppConfig());
        }
        try {
            SwingUtilities.invokeAndWait(() -> {
                FileListEditor editor = new FileListEditor(null, null);
                editor.setFiles(new File[] {new File("a.json"), new File("b.json")});
                editor.addItem();
                files[0] = editor.getFiles();
            });
        } finally {
            if (installed) {
                AppServices.reset();
            }
        }
        assertArrayEquals(new File[] {new File("a.json"), new File("b.json")}, files[0]);
    }
}
