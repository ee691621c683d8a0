package com.install4j.archive;

import com.install4j.compiler.CompilerTask;
import com.install4j.stream.EntrySink;
import com.install4j.stream.TarReader;
import com.melmedor.BuildLogger;
import com.melmedor.core.NameCheckException;
import com.welneria.internal.util.ProgressCalculator;
import com.welneria.internal.util.ProgressRange;

import java.io.File;
import java.io.IOException;

/**
 * Writes the files of a JRE bundle (a .tar.gz) into an archive below a path: entries are renamed
 * or dropped by the JRE filter, and entries the launcher filter matches are handed to it as well.
 * The files are extracted one by one into a temporary directory.
 */
public class JreArchiver {

    public static void writeJre(ArchiveWriter archive, File jreFile, String jrePath, File tmpDir, char pathSeparator, ProgressRange progress,
                                BuildLogger logger, EntrySink.Cancellation cancellation, TarReader.NameMapper jreFilter,
                                TarReader.TarEntryHandler launcherFilter, int fileAttributesOr) throws IOException, InterruptedException, NameCheckException {
        TarReader.extractTo(archive, jreFile, jrePath, tmpDir, pathSeparator, new ProgressCalculator(0, 1, progress),
                CompilerTask.toProgressListener(logger), cancellation, jreFilter, launcherFilter, fileAttributesOr);
    }
}
