package com.welneria.ssh.match;

public class ValidationMode {
}
