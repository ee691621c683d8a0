package com.welneria.internal.io;

public class FileUtil {
}
