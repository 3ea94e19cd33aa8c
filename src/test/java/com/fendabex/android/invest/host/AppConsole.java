package com.fendabex.android.invest.host;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import server.StubServer;

/**
 * The host's console: starts the server stand-in and the app (as Android starts it, under
 * Robolectric), then reads commands on standard input and prints what changed on screen.
 * <pre>
 * show                  the screen: the activity, dialogs, and each visible view (id, type, text)
 * tap ID|TEXT [N]       taps the view with that id name or that text (the Nth from 0, where several)
 * press ID|TEXT         presses the view long
 * touch ID|TEXT         touches the view at its start, for a view that acts on touch, not on click
 * type ID TEXT          types the text into the field with that id name
 * enter ID              the keyboard's action key (done, search) on the field
 * choose [ID] N         chooses item N (from 0) of the list with that id name, or of the first list;
 *                       turns a number picker to the value N
 * scroll [ID] N         scrolls that list until item N shows, without choosing it
 * draw ID N N N ...     draws a finger through points 0-8 (3 x 3, row by row) of the view
 * form NAME=VALUE ...   submits the form of the web page on screen with these fields
 * push TEXT [LINK]      the push service delivers a notice (with a router link)
 * away SECONDS          the app goes to the background and comes back after that long
 * restart               closes the app and opens it again from its launcher
 * back                  presses back
 * wait                  waits until the app is idle (network done, main looper idle)
 * quit
 * After each command: each toast shown (toast: TEXT) and each screen of the device or another app
 * that the app started (outside: ACTION DATA TYPE). Permission prompts are allowed, installs too
 * where the app asks for that setting, and a picture asked for (camera, gallery) is handed back.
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
        app.answerAsUser();
        app.start(LaunchActivity.class);
        List<String> screen = screen();
        print(screen);
        BlockingQueue<String> commands = read(new BufferedReader(new InputStreamReader(System.in, "UTF-8")));
        String line;
        while (!(line = next(commands)).trim().equals("quit")) {
            String[] words = line.trim().split("\\s+", 3);
            try {
                switch (words[0]) {
                    case "show":
                        print(screen());
                        continue;
                    case "tap":
                        String target = line.trim().substring(4).trim();
                        if (target.matches(".+ \\d+")) {
                            app.tap(target.substring(0, target.lastIndexOf(' ')),
                                    Integer.parseInt(target.substring(target.lastIndexOf(' ') + 1)));
                        } else {
                            app.tap(target);
                        }
                        break;
                    case "press":
                        app.press(line.trim().substring(6).trim());
                        break;
                    case "touch":
                        app.touch(line.trim().substring(6).trim());
                        break;
                    case "type":
                        app.type(words[1], words.length > 2 ? words[2] : "");
                        break;
                    case "enter":
                        app.enter(words[1]);
                        break;
                    case "choose":
                        app.choose(words.length > 2 ? words[1] : null, Integer.parseInt(words[words.length - 1]));
                        break;
                    case "scroll":
                        app.scroll(words.length > 2 ? words[1] : null, Integer.parseInt(words[words.length - 1]));
                        break;
                    case "draw":
                        String[] points = line.trim().split("\\s+");
                        int[] dots = new int[points.length - 2];
                        for (int i = 0; i < dots.length; i++) {
                            dots[i] = Integer.parseInt(points[i + 2]);
                        }
                        app.draw(points[1], dots);
                        break;
                    case "form":
                        Map<String, String> fields = new LinkedHashMap<>();
                        for (String field : line.trim().split("\\s+")) {
                            if (field.contains("=")) {
                                fields.put(field.substring(0, field.indexOf('=')), field.substring(field.indexOf('=') + 1));
                            }
                        }
                        String page = app.form(fields);
                        if (page != null) {
                            System.out.println("page: " + page);
                        }
                        break;
                    case "push":
                        app.push(words[1], words.length > 2 ? words[2] : null);
                        break;
                    case "away":
                        app.away(Long.parseLong(words[1]));
                        break;
                    case "restart":
                        app.restart(LaunchActivity.class);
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
                        System.out.println("? show | tap ID|TEXT [N] | press ID|TEXT | touch ID|TEXT | type ID TEXT | enter ID"
                                + " | choose [ID] N | scroll [ID] N"
                                + " | draw ID N N N ... | form NAME=VALUE ... | push TEXT [LINK] | away SECONDS | restart"
                                + " | back | wait | quit");
                        continue;
                }
            } catch (RuntimeException | java.io.IOException e) {
                System.out.println("! " + e);
            }
            for (String toast : ShadowTextlessToast.takeShown()) {
                System.out.println("toast: " + toast);
            }
            for (String start : app.takeOutside()) {
                System.out.println("outside: " + start);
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

    /** The lines typed, read as they come; the end of the input reads as quit. */
    private static BlockingQueue<String> read(BufferedReader in) {
        BlockingQueue<String> commands = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = in.readLine()) != null; ) {
                    commands.add(line);
                }
            } catch (java.io.IOException e) {
                System.out.println("! " + e);
            }
            commands.add("quit");
        });
        reader.setDaemon(true);
        reader.start();
        return commands;
    }

    /** The next command; until it comes, the device runs on (the services that the app started, say). */
    private String next(BlockingQueue<String> commands) throws InterruptedException {
        String line;
        while ((line = commands.poll(50, TimeUnit.MILLISECONDS)) == null) {
            try {
                app.runOn();
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
        }
        return line;
    }

    private List<String> screen() {
        List<String> lines = new ArrayList<>();
        Activity activity = app.current();
        lines.add("== " + (activity == null ? "(no activity)" : activity.getClass().getSimpleName())
                + (app.roots().size() > 1 ? " + dialog" : ""));
        for (View view : app.views()) {
            String id = AppDriver.idName(view);
            String text = view instanceof TextView ? ((TextView) view).getText().toString().replace('\n', ' ')
                    : view instanceof WebView && AppDriver.page((WebView) view) != null ? AppDriver.page((WebView) view) : "";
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
