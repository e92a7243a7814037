package com.kakao.api;

import android.util.Log;

/**
 * Stand-in for the Kakao SDK's Logger: lines go to Log, tag "Kakao".
 */
public class Logger {

    private static Logger _instance = new Logger();

    public static Logger getInstance() {
        return _instance;
    }

    public void i(String message) {
        Log.i("Kakao", message);
    }
}
