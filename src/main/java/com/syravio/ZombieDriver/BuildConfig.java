package com.syravio.ZombieDriver;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
