package com.install4j.jdk;

import com.install4j.api.context.ProgressInterface;

/**
 * Receives the progress of creating a JRE bundle (status, detail, percent, cancel request).
 */
public interface ProgressCallback extends ProgressInterface {
}
