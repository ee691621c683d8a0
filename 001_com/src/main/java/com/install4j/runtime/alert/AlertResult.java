package com.install4j.runtime.alert;

public class AlertResult {
}
