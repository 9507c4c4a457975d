package com.quavanor.assistant;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
