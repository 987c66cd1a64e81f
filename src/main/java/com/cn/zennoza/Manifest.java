/*
 * Holds a single custom permission name string inside a nested permission class.
 */
package com.cn.zennoza;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.cn.zennoza.permission.JPUSH_MESSAGE";
    }
}
