package com.install4j.api.context;

public class DefaultUnattendedProgressInterface implements com.install4j.api.context.ProgressInterface {
}
