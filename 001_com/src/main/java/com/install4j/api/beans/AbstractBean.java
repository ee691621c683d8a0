package com.install4j.api.beans;

public class AbstractBean implements com.install4j.api.beans.Bean {
}
