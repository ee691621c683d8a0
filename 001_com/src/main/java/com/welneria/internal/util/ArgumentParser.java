package com.welneria.internal.util;

/**
 * The command-line option parser under the name that com.melmedor.CommandLineParser uses.
 */
public class ArgumentParser extends Options {
}
