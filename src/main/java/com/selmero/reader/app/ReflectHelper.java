/*
 * Wraps a base context without overriding anything, so every call goes to the base.
 */
package com.selmero.reader.app;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * 应用的 Context 包装（MetaApplication.getAppContext 返回它）
 */
public class ReflectHelper extends ContextWrapper {

    public ReflectHelper(Context base) {
        super(base);
    }
}
