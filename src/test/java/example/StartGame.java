package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import backend.Backend;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import newsdk.easyndk.AndroidNDKHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testsupport.GameDriver;

/**
 * The start: the backend stand-in, then the manifest's launcher (the agreement screen, which
 * starts the game), then the engine's and the Lua game's part read from the script named by
 * -Dscript, one line at a time:
 * call NAME {json} | tap TEXT | type TEXT | back | idle | shot FILE | start CLASS [{json extras}].
 * Every message that reaches the game is printed as it arrives, and so are a new top screen and a
 * new toast.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

    @Test
    public void run() throws Exception {
        Backend.startFromConfig();
        GameDriver.reset();
        GameDriver.launch();
        Activity screen = GameDriver.top();
        System.out.println("screen: " + screen.getClass().getName());
        // Relative paths are resolved against the working directory.
        String script = System.getProperty("script", "examples/start.txt");
        List<String> lines = Files.readAllLines(new File(script).toPath(), StandardCharsets.UTF_8);
        String toast = null;
        for (String line : lines) {
            line = line.trim();
            // Blank lines and # comments are skipped and not echoed.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // Only the first space splits, so the argument keeps its own spaces and JSON.
            String[] parts = line.split(" ", 2);
            String arg = parts.length > 1 ? parts[1].trim() : "";
            switch (parts[0]) {
                case "call": {
                    String[] call = arg.split(" ", 2);
                    // A call without JSON sends "{}".
                    String answer = AndroidNDKHelper.RecieveCppMessage(call[0], call.length > 1 ? call[1] : "{}");
                    GameDriver.idle();
                    // A null answer prints nothing.
                    if (answer != null) {
                        System.out.println("= " + answer);
                    }
                    break;
                }
                case "tap":
                    GameDriver.tap(arg);
                    break;
                case "type":
                    GameDriver.type(arg);
                    break;
                case "back":
                    GameDriver.back();
                    break;
                case "idle":
                    // A second of the app's time and of real time, for its animations and servers.
                    for (int i = 0; i < 10; i++) {
                        GameDriver.sleep(100);
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                        GameDriver.idle();
                    }
                    break;
                case "shot":
                    GameDriver.shot(new File(arg));
                    System.out.println("= " + arg);
                    break;
                case "start": {
                    String[] start = arg.split(" ", 2);
                    // The class must be an Activity; otherwise asSubclass throws
                    // ClassCastException, and an unknown name gives ClassNotFoundException.
                    Class<? extends Activity> type = Class.forName(start[0]).asSubclass(Activity.class);
                    GameDriver.start(type, GameDriver.intent(type, start.length > 1 ? start[1] : null));
                    break;
                }
                default:
                    // Any other command stops the run.
                    throw new IllegalArgumentException("unknown line: " + line);
            }
            // Compared by identity, so a screen is printed only when the top one changes; none
            // when no screen is left.
            if (GameDriver.top() != screen) {
                screen = GameDriver.top();
                System.out.println("screen: " + (screen == null ? "none" : screen.getClass().getName()));
            }
            String shown = ShadowToast.getTextOfLatestToast();
            // Only the latest toast is looked at, so the same text twice in a row prints once.
            if (shown != null && !shown.equals(toast)) {
                toast = shown;
                System.out.println("toast: " + toast);
            }
        }
        // Half a second more lets late messages arrive and print before the run ends.
        GameDriver.sleep(500);
        GameDriver.idle();
    }
}
