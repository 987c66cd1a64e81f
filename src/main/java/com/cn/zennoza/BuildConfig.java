package com.cn.zennoza;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
