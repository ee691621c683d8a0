package com.install4j.codesign.apple;

/**
 * Exit code and output of an outside tool run.
 */
public record ExecResult(int exitCode, String stdout, String stderr) {
}
