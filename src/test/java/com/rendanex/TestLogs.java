/*
 * Test helpers that read Robolectric's captured log messages and poll until a condition holds.
 * Polling idles the main looper on every round, so work that another thread posts back to it runs
 * before the condition is checked.
 */
package com.rendanex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Reads what reached a log tag, and waits for answers that come from other threads. */
public final class TestLogs {
    private TestLogs() {
    }

    /**
     * Builds a new list on each call, so callers may filter it, for example with removeIf, without
     * touching the captured log.
     */
    public static List<String> messages(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** The first message under the tag that starts with the prefix, waiting up to 10 s for it. */
    public static String await(final String tag, final String prefix) throws Exception {
        // A one-slot array lets the anonymous Callable pass out the message it found.
        final String[] found = new String[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (String message : messages(tag)) {
                    if (message.startsWith(prefix)) {
                        found[0] = message;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    public static void await(Callable<Boolean> condition) throws Exception {
        // 500 rounds with a 20 ms sleep give a little over 10 s before failing.
        for (int i = 0; i < 500; i++) {
            // Idling first runs any posted callbacks, so answers that have already arrived count
            // on the very first check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        // fail throws AssertionError, which ends the calling test.
        fail("timed out");
    }
}
