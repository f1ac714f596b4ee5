/*
 * Application subclass with only a default constructor, adding no startup work of its own.
 */
package com.selmero.reader.app;

import android.app.Application;

public class ReaderApplication extends Application {
    public ReaderApplication() {
        super();
    }

}
