package com.install4j.api.beans;

public enum Anchor {
    NORTHWEST, NORTH, NORTHEAST, WEST, CENTER, EAST, SOUTHWEST, SOUTH, SOUTHEAST
}
