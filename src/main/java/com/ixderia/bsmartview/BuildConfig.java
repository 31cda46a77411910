package com.ixderia.bsmartview;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
