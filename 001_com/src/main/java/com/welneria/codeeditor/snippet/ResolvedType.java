package com.welneria.codeeditor.snippet;

import java.io.Serializable;

public class ResolvedType implements Serializable {
}
