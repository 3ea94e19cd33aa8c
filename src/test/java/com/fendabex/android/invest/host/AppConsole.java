package com.fendabex.android.invest.host;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fendabex.android.invest.ui.main.activity.LaunchActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import server.StubServer;

/**
 * The host's console: starts the server stand-in and the app (as Android starts it, under
 * Robolectric), then reads commands on standard input and prints what changed on screen.
 * <pre>
 * show                  the screen: the activity, dialogs, and each visible view (id, type, text)
 * tap ID|TEXT           taps the view with that id name or that text
 * type ID TEXT          types the text into the field with that id name
 * choose [ID] N         chooses item N (from 0) of the list with that id name, or of the first list
 * back                  presses back
 * wait                  waits until the app is idle (network done, main looper idle)
 * quit
 * </pre>
 */
@RunWith(RobolectricTestRunner.class)
public class AppConsole {

    public static void main(String[] args) throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty("invest.test.port", String.valueOf(port));
        System.setProperty("invest.server", "http://127.0.0.1:" + port);
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(AppConsole.class);
        if (!result.wasSuccessful()) {
            result.getFailures().get(0).getException().printStackTrace();
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private final AppDriver app = new AppDriver();

    @Test
    public void console() throws Exception {
        StubServer server = new StubServer(Integer.getInteger("invest.test.port")).start();
        System.out.println("server stand-in on " + System.getProperty("invest.server"));
        app.start(LaunchActivity.class);
        List<String> screen = screen();
        print(screen);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
            String[] words = line.trim().split("\\s+", 3);
            try {
                switch (words[0]) {
                    case "show":
                        print(screen());
                        continue;
                    case "tap":
                        app.tap(line.trim().substring(4).trim());
                        break;
                    case "type":
                        app.type(words[1], words.length > 2 ? words[2] : "");
                        break;
                    case "choose":
                        app.choose(words.length > 2 ? words[1] : null, Integer.parseInt(words[words.length - 1]));
                        break;
                    case "back":
                        app.back();
                        break;
                    case "wait":
                        app.idle();
                        break;
                    case "":
                        continue;
                    default:
                        System.out.println("? show | tap ID|TEXT | type ID TEXT | choose [ID] N | back | wait | quit");
                        continue;
                }
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
            List<String> now = screen();
            if (!now.get(0).equals(screen.get(0))) {
                print(now);
            } else {
                for (String removed : minus(screen, now)) {
                    System.out.println("- " + removed);
                }
                for (String added : minus(now, screen)) {
                    System.out.println("+ " + added);
                }
            }
            screen = now;
        }
        server.stop();
    }

    private List<String> screen() {
        List<String> lines = new ArrayList<>();
        Activity activity = app.current();
        lines.add("== " + (activity == null ? "(no activity)" : activity.getClass().getSimpleName())
                + (app.roots().size() > 1 ? " + dialog" : ""));
        for (View view : app.views()) {
            String id = AppDriver.idName(view);
            String text = view instanceof TextView ? ((TextView) view).getText().toString().replace('\n', ' ') : "";
            if (id.isEmpty() && text.isEmpty()) {
                continue;
            }
            String state = view instanceof CompoundButton && ((CompoundButton) view).isChecked() ? " [checked]" : "";
            lines.add((id.isEmpty() ? "-" : id) + " " + view.getClass().getSimpleName()
                    + (text.isEmpty() ? "" : " \"" + text + "\"") + state);
        }
        return lines;
    }

    private static List<String> minus(List<String> a, List<String> b) {
        List<String> rest = new ArrayList<>(a);
        for (String line : b) {
            rest.remove(line);
        }
        return rest;
    }

    private static void print(List<String> lines) {
        for (String line : lines) {
            System.out.println(line);
        }
    }
}
