package com.rendanex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.rendanex.channels.bridge.Bridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import server.GameServer;

/**
 * Plays the Unity scripts' part in one game session: Android (Robolectric) starts the app from its
 * manifest, then the game calls Bridge's public methods in a game's order. Every message that
 * reaches the Unity stand-in and every request the game-server stand-in receives is printed.
 * Run: mvn -q -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class GameSession {
    /**
     * Started first in play; step reads its request list after every call.
     */
    private GameServer server;
    /**
     * How many Unity-tag log items are already printed; step starts printing from this index and
     * leaves it at the list's size.
     */
    private int unitySeen;
    /**
     * The same cursor for the server's request list.
     */
    private int requestsSeen;

    @Test
    public void play() throws Exception {
        // Started before Bridge is launched, because launch and init may already contact the
        // server.
        server = GameServer.start(RuntimeEnvironment.getApplication());
        try {
            // A one-slot array is used because a lambda cannot assign a local variable; the
            // launched activity is passed out through it.
            final Bridge[] bridge = new Bridge[1];
            // setup() drives the activity through its creation lifecycle, so whatever Bridge does
            // at launch has already run before SdkInit is called.
            step("launch Bridge (init runs at launch)", () -> bridge[0] = Robolectric.buildActivity(Bridge.class).setup().get());
            Bridge game = bridge[0];
            step("SdkInit()", game::SdkInit);
            step("SdkLogin()", game::SdkLogin);
            step("checkEnter(\"1001\", \"Server 1\")", () -> game.checkEnter("1001", "Server 1"));
            step("SubmitPlayerInfoEx(... enter game ...)", () -> game.SubmitPlayerInfoEx("1", "role42", "Hero", "12", "3",
                    "0", "1001", "Server 1", "7", "Guild", 1700000000, 1700000100, 1700000200, 1, "15000", "880"));
            step("SdkOrderGoods(\"order-1\", 600, \"gem60\", 1, \"60 Gems\", \"\")",
                    () -> game.SdkOrderGoods("order-1", 600, "gem60", 1, "60 Gems", ""));
            step("callExtendMethod(\"openGMShop\", \"\")", () -> game.callExtendMethod("openGMShop", ""));
            // GetLocalID runs here, while the label is built and before step, so the action is
            // empty and step only drains the output that is waiting.
            step("GetLocalID() = " + game.GetLocalID(), () -> { });
            step("GetDeviceInfo() = " + game.GetDeviceInfo(), () -> { });
            step("SdkLogout()", game::SdkLogout);
            // Chooses Cancel on the exit dialog, so the activity should keep running.
            step("SdkExit(), answered with Cancel", () -> {
                game.SdkExit();
                // The looper is idled first so that a dialog shown through the main looper exists
                // before the latest dialog is fetched.
                shadowOf(Looper.getMainLooper()).idle();
                ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            });
            // isFinishing stays false only if Cancel did not finish the activity.
            System.out.println("still running after Cancel: " + !game.isFinishing());
        } finally {
            // Stopped in finally so a failed step does not leave the server listening.
            server.stop();
        }
    }

    /** Runs one call of the game, lets the answers arrive, and prints what reached Unity and the server. */
    private void step(String call, Runnable action) throws Exception {
        System.out.println("> " + call);
        action.run();
        // 30 rounds of idle plus a 50 ms sleep give answers from other threads about 1.5 s to post
        // back; each idle runs whatever has been posted to the main looper.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The log list holds everything since the run began; only entries from unitySeen onward
        // are new.
        List<ShadowLog.LogItem> unity = ShadowLog.getLogsForTag("Unity");
        for (; unitySeen < unity.size(); unitySeen++) {
            System.out.println("  Unity  <- " + unity.get(unitySeen).msg);
        }
        // The same scheme applies to server requests, with requestsSeen as the cursor.
        List<String> requests = server.requests();
        for (; requestsSeen < requests.size(); requestsSeen++) {
            System.out.println("  server <- " + requests.get(requestsSeen));
        }
    }
}
