package com.install4j.jdk;

import com.melmedor.core.NameCheckException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the command line tools in the bin folder of a JDK.
 */
public class JdkTool {
    private JdkTool() {
    }

    /**
     * The tool in the bin folder of jdkHome, with ".exe" where that file exists; the file may not
     * exist.
     */
    public static File findExecutable(String name, File jdkHome) {
        File binDir = new File(jdkHome, "bin");
        File windowsExecutable = new File(binDir, name + ".exe");
        return windowsExecutable.isFile() ? windowsExecutable : new File(binDir, name);
    }

    /**
     * Packs sourceJar into targetFile with pack200 (uncompressed pack format); a failure reports
     * the output of the tool.
     */
    public static void runPack200(File sourceJar, File targetFile, File pack200Executable, List<String> options) throws IOException, InterruptedException, NameCheckException {
        List<String> command = new ArrayList<>();
        command.add(pack200Executable.getPath());
        command.add("--no-gzip");
        command.addAll(options);
        command.add(targetFile.getPath());
        command.add(sourceJar.getPath());
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), Charset.defaultCharset());
        if (process.waitFor() != 0) {
            throw new NameCheckException("pack200 failed for " + sourceJar.getName() + ":\n" + output);
        }
    }
}
