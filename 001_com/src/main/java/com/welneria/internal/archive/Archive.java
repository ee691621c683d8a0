package com.welneria.internal.archive;

public class Archive {
}
