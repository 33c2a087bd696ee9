/*
 * Runs Bugly's wrapper through the real crash-report library under Robolectric. Before init, the
 * test points the library at a loopback address, plants the app id in the package's meta-data and
 * sets the shadow process id to the JVM's own. Afterwards it reads the app id and user id back
 * from CrashReport, then passes a caught exception and two debug lines through the wrapper. All
 * steps share one method because init must precede every other call.
 */
package com.rendanex.third;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.rendanex.third.bugly.Bugly;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;

/** A plain Application, so that this test's init is Bugly's first; outside Bugly's package, as the game calls it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BuglyTest {
    @Test
    public void reportsThroughTheLibrary() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        // Bugly must never reach its internet host.
        CrashReport.setServerUrl("http://127.0.0.1:9/");
        // Bugly.init reads the app id from this meta-data key; the assert after init checks that
        // "testapp" reached the library.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData.putString("BUGLY_APPID", "testapp");
        // This JVM's process is named "java…", not the package: it must not upload.
        ShadowProcess.setPid(Integer.parseInt(new File("/proc/self").getCanonicalFile().getName()));
        Bugly.init(context);
        assertEquals("testapp", CrashReport.getAppID());
        assertFalse(com.tencent.bugly.proguard.aa.b().f);
        Bugly.setUser("player1");
        assertEquals("player1", CrashReport.getUserId());
        Bugly.postCatchedException(new IllegalStateException("caught"));
        Bugly.hrgBuglydebug(Bugly.debug_type.w, "Game", "warned");
        // A null debug type must be dropped without throwing; the test passes only if this call
        // returns normally.
        Bugly.hrgBuglydebug(null, "Game", "dropped");
    }
}
