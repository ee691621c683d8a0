package com.install4j.api.unix;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.util.EnumSet;
import java.util.Set;

/**
 * File system operations of Unix-like systems: file modes, symbolic links, the shell and the
 * executables on the path.
 */
public class UnixFileSystem {
    private static final PosixFilePermission[] PERMISSIONS = {
            PosixFilePermission.OWNER_READ, PosixFilePermission.OWNER_WRITE, PosixFilePermission.OWNER_EXECUTE,
            PosixFilePermission.GROUP_READ, PosixFilePermission.GROUP_WRITE, PosixFilePermission.GROUP_EXECUTE,
            PosixFilePermission.OTHERS_READ, PosixFilePermission.OTHERS_WRITE, PosixFilePermission.OTHERS_EXECUTE
    };

    /**
     * Sets the mode of file as chmod does, either octal like "755" or symbolic like "u+x" or
     * "go-w,a+r". Returns false if the mode is malformed or the file system has no Unix modes.
     */
    public static boolean setMode(String mode, File file) {
        Path path = file.toPath();
        try {
            Set<PosixFilePermission> permissions = EnumSet.noneOf(PosixFilePermission.class);
            permissions.addAll(Files.getPosixFilePermissions(path));
            if (mode.matches("[0-7]{1,4}")) {
                int bits = Integer.parseInt(mode, 8);
                permissions.clear();
                for (int i = 0; i < PERMISSIONS.length; i++) {
                    if ((bits & (0400 >> i)) != 0) {
                        permissions.add(PERMISSIONS[i]);
                    }
                }
            } else if (!applySymbolicMode(mode, permissions)) {
                return false;
            }
            Files.setPosixFilePermissions(path, permissions);
            return true;
        } catch (IOException | UnsupportedOperationException e) {
            return false;
        }
    }

    private static boolean applySymbolicMode(String mode, Set<PosixFilePermission> permissions) {
        for (String clause : mode.split(",")) {
            int operatorIndex = indexOfOperator(clause);
            if (operatorIndex < 0) {
                return false;
            }
            String who = clause.substring(0, operatorIndex);
            char operator = clause.charAt(operatorIndex);
            String what = clause.substring(operatorIndex + 1);
            if (who.isEmpty()) {
                who = "a";
            }
            for (char w : who.toCharArray()) {
                int[] classes = switch (w) {
                    case 'u' -> new int[]{0};
                    case 'g' -> new int[]{1};
                    case 'o' -> new int[]{2};
                    case 'a' -> new int[]{0, 1, 2};
                    default -> null;
                };
                if (classes == null) {
                    return false;
                }
                for (int c : classes) {
                    if (operator == '=') {
                        for (int p = 0; p < 3; p++) {
                            permissions.remove(PERMISSIONS[c * 3 + p]);
                        }
                    }
                    for (char r : what.toCharArray()) {
                        int p = "rwx".indexOf(r);
                        if (p < 0) {
                            return false;
                        }
                        if (operator == '-') {
                            permissions.remove(PERMISSIONS[c * 3 + p]);
                        } else {
                            permissions.add(PERMISSIONS[c * 3 + p]);
                        }
                    }
                }
            }
        }
        return true;
    }

    private static int indexOfOperator(String clause) {
        for (int i = 0; i < clause.length(); i++) {
            if ("+-=".indexOf(clause.charAt(i)) >= 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The login shell from the SHELL environment variable, else /bin/sh.
     */
    public static String getShell() {
        String shell = System.getenv("SHELL");
        return shell != null && !shell.isEmpty() ? shell : "/bin/sh";
    }

    /**
     * The first executable file of that name in the directories of PATH, or null.
     */
    public static File findExecutableInPath(String name) {
        String path = System.getenv("PATH");
        if (path == null) {
            return null;
        }
        for (String directory : path.split(File.pathSeparator)) {
            File file = new File(directory, name);
            if (file.isFile() && file.canExecute()) {
                return file;
            }
        }
        return null;
    }

    /**
     * Whether file is a symbolic link and where it points, or null if the file does not exist.
     */
    public static FileInformation getFileInformation(File file) {
        Path path = file.toPath();
        if (!Files.exists(path, LinkOption.NOFOLLOW_LINKS)) {
            return null;
        }
        String linkTarget = null;
        if (Files.isSymbolicLink(path)) {
            try {
                linkTarget = Files.readSymbolicLink(path).toString();
            } catch (IOException e) {
                return null;
            }
        }
        return new FileInformation(linkTarget);
    }

    public static class FileInformation {
        private final String linkTarget;

        FileInformation(String linkTarget) {
            this.linkTarget = linkTarget;
        }

        public boolean isLink() {
            return linkTarget != null;
        }

        /** The target of the link as it is stored in it, or null if the file is no link. */
        public String getLinkTarget() {
            return linkTarget;
        }
    }
}
