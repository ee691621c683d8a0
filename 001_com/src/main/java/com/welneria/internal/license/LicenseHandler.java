package com.welneria.internal.license;

public class LicenseHandler {
}
