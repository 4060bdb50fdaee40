package com.talrelia.IPTV;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.talrelia.IPTV.util.Prefer;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stubs.StandIns;

/**
 * Shared test steps: the stand-ins, the stand-in portal in slot 1, and waiting for the app's
 * background requests to come back to the main looper.
 */
public final class TestSupport {
    public static final String PORTAL_URL = "http://localhost:8088/stalker_portal/c/";
    public static final String API_URL = "http://localhost:8088/stalker_portal/server/load.php?";

    private TestSupport() {
    }

    /** Starts the stand-ins and puts the stand-in portal in slot 1, active, with its account. */
    public static Application portalSet(boolean withAccount) {
        StandIns.start();
        Application app = RuntimeEnvironment.getApplication();
        Prefer.setPortalUrl(app, 1, PORTAL_URL);
        Prefer.setPortalname(app, 1, "Stand-in");
        Prefer.setActivePortalIdx(app, 1);
        if (withAccount) {
            Prefer.setPortalID(app, 1, StandIns.portal.accountLogin());
            Prefer.setPortalPassword(app, 1, StandIns.portal.accountPassword());
        }
        return app;
    }

    /** Runs the main looper until the condition holds, for at most 20 s. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting");
                }
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
