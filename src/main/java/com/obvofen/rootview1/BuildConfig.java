package com.obvofen.rootview1;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
