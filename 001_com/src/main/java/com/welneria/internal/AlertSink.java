package com.welneria.internal;

public interface AlertSink {
}
