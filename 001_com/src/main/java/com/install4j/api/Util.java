package com.install4j.api;

public class Util {
}
