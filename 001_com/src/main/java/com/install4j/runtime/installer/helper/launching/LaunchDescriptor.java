package com.install4j.runtime.installer.helper.launching;

public class LaunchDescriptor {
}
