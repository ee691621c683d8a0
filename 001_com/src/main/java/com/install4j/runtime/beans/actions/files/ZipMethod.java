package com.install4j.runtime.beans.actions.files;

public class ZipMethod {
}
