package com.install4j.compiler;

import java.io.File;
import java.util.concurrent.Callable;

import org.jetbrains.annotations.NotNull;

/**
 * Common interface for tasks that return a file.
 */
public interface FileTask extends Callable<File> {
  /**
   * Implementations must return a file, never null.
   */
  @Override
  @NotNull
  File call() throws Exception;
}
