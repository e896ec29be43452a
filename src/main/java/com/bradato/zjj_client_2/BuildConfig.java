package com.bradato.zjj_client_2;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
