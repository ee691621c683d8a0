package com.install4j.runtime.launcher;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import java.io.File;

/**
 * The launcher of macOS application bundles.
 */
public class MacLauncher {

    /**
     * The path of the executable inside a bundle, "/Contents/MacOS/" plus the CFBundleExecutable of
     * the Info.plist. Without a readable plist the executable is assumed to be "JavaApplicationStub".
     */
    public static String getMacBundleExecutablePath(File infoPlist) {
        String executable = "JavaApplicationStub";
        if (infoPlist != null) {
            try {
                NSObject root = PropertyListParser.parse(infoPlist);
                if (root instanceof NSDictionary && ((NSDictionary)root).containsKey("CFBundleExecutable")) {
                    executable = ((NSDictionary)root).objectForKey("CFBundleExecutable").toString();
                }
            } catch (Exception e) {
                // an unreadable plist keeps the default executable name
            }
        }
        return "/Contents/MacOS/" + executable;
    }
}
