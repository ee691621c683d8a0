package com.welneria.ssh.config;

public class TunnelEntry {
}
