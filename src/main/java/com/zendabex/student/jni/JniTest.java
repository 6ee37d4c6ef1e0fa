/*
 * Loads the jnitest library at class initialization and exposes one native instance method
 * returning a String.
 */
package com.zendabex.student.jni;

/**
 * @title JNI示例类
 */
public class JniTest {
    static {
        System.loadLibrary("jnitest");
    }

    public native String  helloworld();

}
