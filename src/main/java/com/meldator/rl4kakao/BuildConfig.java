package com.meldator.rl4kakao;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
