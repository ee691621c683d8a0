package com.install4j.api.actions;

public interface Action extends com.install4j.api.beans.Bean {
}
