package com.vellavik.dwzb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.github.lzyzsd.jsbridge.BridgeWebView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as a phone would: the backend replacement on 127.0.0.1, then the manifest's launcher activity
 * (or the one named by -Ddwzb.activity) on Robolectric. It prints the texts of the screen whenever they change and each toast
 * as it shows, and takes a person's input from stdin, one line at a time:
 * tap TEXT-OR-ID-OR-Kind#N | type ID TEXT | done ID (the keyboard's action key on that field) | swipe ID [up|down|left|right] | back (a dialog or focusable popup first) | wait SECONDS |
 * page HANDLER DATA | answer FILE (the gallery, camera or crop app hands FILE back) | quit. Without input it ends after -Ddwzb.seconds (20). Robolectric's WebView runs no script, so
 * `page` makes the shown game page's call to the app (through the jsbridge stand-in); what the app sends to the page
 * is printed as "-> page".
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(Launcher.class);
        for (Failure f : r.getFailures()) System.out.println(f.getTrace());
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        final LinkedBlockingQueue<String> input = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"))) {
                for (String line; (line = in.readLine()) != null; ) input.put(line);
            } catch (Exception ignored) {
            }
            input.add("");
        });
        reader.setDaemon(true);
        reader.start();

        Host host = new Host();
        String name = System.getProperty("dwzb.activity");
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        if (name == null) name = launch.getComponent().getClassName();
        host.start(Class.forName(name).asSubclass(Activity.class), new Intent());
        long quiet = Long.getLong("dwzb.seconds", 20) * 1000;
        long end = System.currentTimeMillis() + quiet;
        String shown = "";
        BridgeWebView page = null;
        int sent = 0, told = 0, toasted = 0;
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        while (System.currentTimeMillis() < end && host.top() != null) {
            host.idle(200);
            for (; page != null && page.getSentToPage().size() > sent; sent++) {
                System.out.println("-> page: " + String.join(" ", page.getSentToPage().get(sent)));
            }
            String screen = host.top() == null ? "" : host.top().getClass().getSimpleName() + ": " + host.screen();
            if (!screen.equals(shown)) System.out.println("== " + (shown = screen));
            for (; told < host.others.size(); told++) System.out.println("== (to another app) " + host.others.get(told));
            for (; toasted < toasts.size(); toasted++) System.out.println("== toast: " + text(toasts.get(toasted)));
            String line = input.poll(50, TimeUnit.MILLISECONDS);
            if (line == null) continue;
            if (line.isEmpty()) continue;
            end = System.currentTimeMillis() + quiet;
            String[] w = line.trim().split(" ", 3);
            try {
                switch (w[0]) {
                    case "tap": host.tap(line.trim().substring(4)); break;
                    case "type": host.type(w[1], w.length > 2 ? w[2] : ""); break;
                    case "done": ((TextView) host.find(w[1])).onEditorAction(EditorInfo.IME_ACTION_DONE); break;
                    case "answer": host.answer(new java.io.File(w[1])); break;
                    case "swipe": host.swipe(w[1], w.length < 3 ? "up" : w[2]); break;
                    case "back": host.back(); break;
                    case "wait": host.idle((long) (Double.parseDouble(w[1]) * 1000)); break;
                    case "page": page = (BridgeWebView) host.find("BridgeWebView#1");
                        page.handleFromPage(w[1], w.length > 2 ? w[2] : ""); break;
                    case "quit": return;
                    default: System.out.println("?? " + line);
                }
            } catch (RuntimeException e) {
                System.out.println("!! " + e.getMessage());
            }
        }
    }

    // a toast's text, or the texts of its own view (CommonUtil.alertWithIcon)
    static String text(Toast t) {
        String s = ReflectionHelpers.getField(Shadow.extract(t), "text");
        return s != null ? s : text(t.getView());
    }

    static String text(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        String s = "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s += text(((ViewGroup) v).getChildAt(i));
        return s;
    }
}
