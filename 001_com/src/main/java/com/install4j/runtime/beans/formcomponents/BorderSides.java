package com.install4j.runtime.beans.formcomponents;

public class BorderSides {
}
