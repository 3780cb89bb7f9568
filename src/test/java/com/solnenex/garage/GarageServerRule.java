package com.solnenex.garage;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import garagestub.GarageServer;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Runs the garage server stand-in, with fresh seed data, around each test. */
public class GarageServerRule extends ExternalResource {

    public GarageServer server;

    @Override
    protected void before() throws Exception {
        server = new GarageServer(Paths.get("stubs/seed.json"), GarageServer.PORT).start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Lets the main looper run what network threads hand it until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
