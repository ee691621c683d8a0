package com.install4j.compiler.files;

import com.install4j.compiler.MediaSetCompiler;
import com.install4j.config.associations.LauncherConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The launchers of a macOS media file as they are when its launchers are about to be compiled,
 * with the compiler of the media file (the counterpart of the Unix packages' installables).
 */
public class ComponentSegmenter {
    private final MediaSetCompiler compiler;
    private final List<LauncherConfig> launchers;

    public ComponentSegmenter(MediaSetCompiler compiler, List<LauncherConfig> launchers) {
        this.compiler = compiler;
        this.launchers = new ArrayList<>(launchers);
    }
}
