package com.install4j.api.context;

public class UserCanceledException extends Exception {
}
