package com.selmero.reader;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.selmero.reader.data.SmallDataManager;
import com.selmero.reader.global.net.path.UrlManager;

import java.util.function.BooleanSupplier;

import server.BackendServer;

/** Test helper: the backend stand-in on loopback (one per JVM) and main-looper waiting. */
public final class TestBackend {
    private static BackendServer server;

    private TestBackend() {
    }

    /** Starts the stand-in once and points this app's hosts at it. */
    public static synchronized BackendServer use() {
        if (server == null) {
            try {
                server = BackendServer.start(0);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        SmallDataManager.getInstance().putString(UrlManager.BACKEND_HOST, server.getBaseUrl());
        return server;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
