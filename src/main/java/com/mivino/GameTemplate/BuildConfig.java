package com.mivino.GameTemplate;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
