package com.welneria.internal.app;

public class RecentMenuUpdater {
}
