package com.melmedor.config.settings;

import com.welneria.internal.classtree.ClasspathList;
import com.melmedor.config.ClasspathMode;
import com.melmedor.config.RootedConfig;

import java.util.List;

/**
 * Turns the class path or module path entries of a launcher into the class path that the main
 * class chooser searches.
 */
public interface EntryCollector {
    ClasspathList collectEntries(ClasspathMode mode, List<RootedConfig> configs);
}
