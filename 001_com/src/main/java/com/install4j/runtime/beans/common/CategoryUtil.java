package com.install4j.runtime.beans.common;

public class CategoryUtil {
}
