package com.vellavik.dwzb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.common.util.Constant;
import com.vellavik.dwzb.activity.LiveGroupActivity;
import com.vellavik.dwzb.activity.MainActivity;
import com.vellavik.dwzb.activity.SplashActivity;
import com.vellavik.dwzb.api.ServerApi;
import com.vellavik.dwzb.util.DisplayOptions;
import com.vellavik.dwzb.view.VerticalViewPager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stub.backend.Backend;

/** The host's part, as a phone would do it: it builds the activities the app starts, finishes and resumes them, lets time pass, and reads or touches what is on the screen. */
public class Host {
    static {
        // The stub backend starts once per JVM, before any Host is built.
        Backend.start();
    }

    /**
     * stack and requestCodes go together by index: the entry at i is the request code of the
     * activity at i, or -1 when it was not started for a result.
     */
    final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    final List<Integer> requestCodes = new ArrayList<>();
    /**
     * The activity built last. Its shadow holds the log of starts made for a result.
     */
    Activity last;
    final Map<String, Service> services = new HashMap<>();
    /** Intents handed to other apps (the package installer, a browser, the share sheet). */
    public final List<Intent> others = new ArrayList<>();

    public Host() {
        Application app = RuntimeEnvironment.getApplication();
        try (InputStream cert = Host.class.getResourceAsStream("/dwzb.cer")) { // the installed app is signed, as on a phone
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{new Signature(cert.readAllBytes())};
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        last = c.get();
        if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop().get().getWindow().getDecorView().setVisibility(View.INVISIBLE); // covered, as a phone hides it
        stack.add(c);
        // -1 until follow() sets the request code the activity was started with.
        requestCodes.add(-1);
        // Creates, starts and resumes the activity and makes it visible.
        c.setup();
        return c.get();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Lets ms of real time pass on the main looper, so that the app's own tasks run and deliver. */
    public void idle(long ms) {
        // Real time, so that the app's work on other threads, such as requests to the stub
        // backend, has time to finish.
        long end = System.currentTimeMillis() + ms;
        do {
            try {
                // Each step sleeps and then moves the looper's clock by the same 20 ms, so posted
                // tasks run when they are due.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Activities started or finished during the step are built or taken off at once.
            follow();
        } while (System.currentTimeMillis() < end);
    }

    public boolean idleUntil(BooleanSupplier done, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean()) {
            // done is checked before the deadline each time, so a condition met in the last step
            // still counts.
            if (System.currentTimeMillis() > end) return false;
            idle(20);
        }
        return true;
    }

    /** Logs the user of phone in, as an earlier start left it: the identity LoginActivity keeps, which the next start sends to /home/loginServer. */
    public static String login(String phone) throws Exception {
        // Logs in on the server directly, not through the login screen.
        String identity = ServerApi.login(phone, "123456").getResult().getIdentity();
        Constant.setIdentity(identity);
        return identity;
    }

    /** Starts the app from its launcher activity as a returning user (the guide seen), logged in as phone (null: as the identity stands), and waits for the main screen's home (its 历史 button comes with the index). */
    public MainActivity launch(String phone) throws Exception {
        if (phone != null) login(phone);
        // A returning user: the first-start guide is skipped.
        DisplayOptions.putBoolean("isFirst", false, RuntimeEnvironment.getApplication());
        start(SplashActivity.class, new Intent());
        if (!idleUntil(() -> top() instanceof MainActivity && screen().contains("历史"), 15000)) throw new AssertionError("no main screen: " + screen());
        return (MainActivity) top();
    }

    /** Taps the room shown with this text (a grid of the home page) and waits till it has entered. */
    public LiveGroupActivity enter(String text) {
        tap(text);
        return entered();
    }

    /** The live room on top, once it has the enter reply, the guard prices and the effects view (100 ms after the start) and has joined the room's chat (the chat SDK answered: the room's conversation is set). */
    public LiveGroupActivity entered() {
        if (!idleUntil(() -> top() instanceof LiveGroupActivity, 5000)) throw new AssertionError("no live room: " + screen());
        LiveGroupActivity room = (LiveGroupActivity) top();
        // For a live room of type 24 the checks are on currentFragment24, and otherwise on
        // currentFragment.
        if (!idleUntil(() -> room.guardPriceDialog2 != null && room.mGLSurfaceView != null && (room.currentFragment24 != null
                ? room.currentFragment24.enterRoomModel != null && ReflectionHelpers.getField(room.currentFragment24, "groupConversation") != null
                : room.currentFragment != null && room.currentFragment.enterRoom != null && ReflectionHelpers.getField(room.currentFragment, "conversation") != null), 10000)) {
            throw new AssertionError("not entered: " + screen());
        }
        return room;
    }

    /** Finishes every activity at once, so that no room's timers or chat reach into the next test. */
    public void finishAll() {
        for (ActivityController<? extends Activity> c : stack) c.get().finish();
        // Lets follow() take the finished activities off and destroy them.
        idle(300);
    }

    /** Whether `text` is on the screen within 5 s. */
    public boolean shows(String text) {
        return idleUntil(() -> screen().contains(text), 5000);
    }

    /** Whether `text` is, within 5 s, the latest toast shown. */
    public boolean toast(String text) {
        // Only the latest toast counts, so a match that has since been replaced by another toast
        // fails.
        return idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    /** Builds each activity the app started, and takes finished ones off the stack, handing results back. */
    void follow() {
        ShadowActivity.IntentForResult started;
        while ((started = nextStarted()) != null) {
            // Without a component the intent is meant for another app, so it is kept in others and
            // not built.
            if (started.intent.getComponent() == null) {
                others.add(started.intent);
                continue;
            }
            try {
                start(Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class), started.intent);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            // start() added the new activity last, so its request code goes last too.
            requestCodes.set(requestCodes.size() - 1, started.requestCode);
        }
        for (Intent s; (s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            Service sv = services.get(s.getComponent().getClassName());
            try {
                // A service is built once and reused for later starts, unless it has stopped
                // itself, in which case it is built and created again.
                if (sv == null || shadowOf(sv).isStoppedBySelf()) services.put(s.getComponent().getClassName(),
                        sv = Robolectric.buildService(Class.forName(s.getComponent().getClassName()).asSubclass(Service.class), s).create().get());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            // Flags 0 and start id 1 for every start.
            sv.onStartCommand(s, 0, 1);
        }
        // From the top down, so removing entry i leaves the indices below it valid.
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (!c.get().isFinishing()) continue;
            boolean wasTop = i == stack.size() - 1;
            // Removed from both lists at the same index, so they stay aligned.
            int requestCode = requestCodes.remove(i);
            stack.remove(i);
            c.pause().stop().destroy();
            if (wasTop && !stack.isEmpty() && !top().isFinishing()) { // one finishing too is not brought back
                // Only an activity started for a result hands one back.
                if (requestCode >= 0) {
                    ShadowActivity finished = shadowOf(c.get());
                    // receiveResult finds the request by the intent that started the finished
                    // activity.
                    shadowOf(top()).receiveResult(c.getIntent(), finished.getResultCode(), finished.getResultIntent());
                }
                // The activity under it is brought back: restarted, resumed and shown again.
                stack.get(stack.size() - 1).restart().resume().get().getWindow().getDecorView().setVisibility(View.VISIBLE);
            }
        }
        // The new top may ask for another orientation.
        turn();
    }

    // a phone turns the screen when the top activity asks for landscape or portrait
    void turn() {
        Activity a = top();
        if (a == null) return;
        int want = a.getRequestedOrientation(), now = a.getResources().getConfiguration().orientation;
        boolean land = want == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        // Turns only when the wish and the screen differ, so a settled screen causes no further
        // configuration changes. Other requested orientations never turn it.
        if (land && now != Configuration.ORIENTATION_LANDSCAPE || want == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && now != Configuration.ORIENTATION_PORTRAIT) {
            // The qualifiers change first, so the configuration change delivers the new
            // orientation.
            RuntimeEnvironment.setQualifiers(land ? "+land" : "+port");
            stack.get(stack.size() - 1).configurationChange();
        }
    }

    // Robolectric logs each start twice (with and without its request code): take it from both logs
    ShadowActivity.IntentForResult nextStarted() {
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (i == null) return null;
        // The log of starts made for a result is read from the activity built last.
        ShadowActivity.IntentForResult r = shadowOf(last).getNextStartedActivityForResult();
        // Not started for a result: -1, as for a plain start.
        return r != null ? r : new ShadowActivity.IntentForResult(i, -1, null);
    }

    /** The root views of every window shown: the activities, their dialogs and popups. */
    @SuppressWarnings("unchecked")
    public static List<View> windows() {
        try {
            Class<?> g = Class.forName("android.view.WindowManagerGlobal");
            Object global = g.getMethod("getInstance").invoke(null);
            // The window manager keeps its root views in a private field, and the list is copied
            // so it can be walked while windows come and go.
            Field f = g.getDeclaredField("mViews");
            f.setAccessible(true);
            return new ArrayList<>((List<View>) f.get(global));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts a person sees: of the top activity and of the windows shown above it. */
    public String screen() {
        StringBuilder b = new StringBuilder();
        for (View root : windows()) {
            // Roots belonging to another activity are skipped, while popups and dialogs whose
            // context is not itself an Activity stay.
            if (root.getContext() instanceof Activity && root.getContext() != top()) continue;
            texts(root, b);
        }
        return b.toString();
    }

    static void texts(View v, StringBuilder b) {
        if (!seen(v)) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            // An empty field reads as its hint in brackets.
            if (t.length() == 0 && v instanceof EditText && ((EditText) v).getHint() != null) t = "[" + ((EditText) v).getHint() + "]";
            // Every text is followed by " | ", the form the tests compare against.
            if (t.length() > 0) b.append(t).append(" | ");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), b);
        }
    }

    /** The shown view whose text or id name is `key`, topmost window first; "Kind#N" is the Nth shown view of a kind, for icons with neither. */
    public View find(String key) {
        List<View> roots = windows();
        // "Kind#N" counts from 1 over all windows in list order. An N past the views found gives
        // null.
        if (key.matches("\\w+#\\d+")) {
            List<View> kind = new ArrayList<>();
            for (View root : roots) collect(root, key.substring(0, key.indexOf('#')), kind);
            int n = Integer.parseInt(key.substring(key.indexOf('#') + 1));
            return n <= kind.size() ? kind.get(n - 1) : null;
        }
        // The last root in the list is the front window.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = find(roots.get(i), key);
            if (v != null) return v;
        }
        return null;
    }

    // shown, and of a pager on the page it shows only (here a smooth page change ends without the frames a phone draws)
    static boolean seen(View v) {
        if (!v.isShown()) return false;
        // A vertical pager's child counts only at the current page's place. For example, with
        // curItem 2 and a height of 800, a child counts only when its top is at 1600.
        if (v.getParent() instanceof VerticalViewPager) return v.getTop() == ReflectionHelpers.<Integer>getField(v.getParent(), "curItem") * v.getHeight();
        // Decor views of a ViewPager, such as tab strips, always count.
        return !(v.getParent() instanceof ViewPager) || ((ViewPager.LayoutParams) v.getLayoutParams()).isDecor || v == current((ViewPager) v.getParent());
    }

    /** The page of a ViewPager that is on the screen. */
    public static View current(ViewPager p) {
        try {
            // position is private to ViewPager.LayoutParams.
            Field f = ViewPager.LayoutParams.class.getDeclaredField("position");
            f.setAccessible(true);
            for (int c = 0; c < p.getChildCount(); c++) if (f.getInt(p.getChildAt(c).getLayoutParams()) == p.getCurrentItem()) return p.getChildAt(c);
            return null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static void collect(View v, String kind, List<View> found) {
        if (!seen(v)) return;
        if (v.getClass().getSimpleName().equals(kind)) found.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), kind, found);
        }
    }

    static View find(View v, String key) {
        if (!seen(v)) return null;
        if (v instanceof TextView && key.equals(((TextView) v).getText().toString())) return v;
        // Ids of 0 or below have no name. Ids outside the resources throw on lookup, and those are
        // passed over.
        if (v.getId() > 0) {
            try {
                if (key.equals(v.getResources().getResourceEntryName(v.getId()))) return v;
            } catch (RuntimeException ignored) {
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), key);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Touches the view: a row without a click listener of its own is clicked through its list, other unclickable views pass the touch to their parents. */
    public void tap(String key) {
        idleUntil(() -> find(key) != null, 5000); // as a person waits for what they mean to tap
        View v = find(key);
        if (v == null) throw new IllegalArgumentException("not on the screen: " + key + "\n" + screen());
        // The loop tests v, which changes only to a clickable parent, so the walk stops there.
        for (View row = v; !v.hasOnClickListeners() && row.getParent() instanceof View; row = (View) row.getParent()) {
            if (row.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) row.getParent();
                int position = list.getPositionForView(row);
                // Clicked through the list, as a touch on a row without its own listener would be.
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return;
            }
            if (((View) row.getParent()).hasOnClickListeners()) v = (View) row.getParent(); // the touch goes up to a clickable parent
        }
        v.performClick();
    }

    /** Drags a finger over the view the way given (up, down, left or right), as a person turns to the next page or pulls a list. */
    public void swipe(String key, String way) {
        View v = find(key);
        if (v == null) throw new IllegalArgumentException("not on the screen: " + key);
        // Each direction is -1, 1 or 0. Any other word gives no movement.
        int dx = way.equals("left") ? -1 : way.equals("right") ? 1 : 0, dy = way.equals("up") ? -1 : way.equals("down") ? 1 : 0;
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        for (int i = 0; i <= 11; i++) {
            // Over ten moves the finger goes 60% of the view, and the up stays at the last place.
            // For example, on a view 1000 wide a left swipe goes from x 500 to -100.
            float d = Math.min(i, 10) * 0.06f;
            // The events are 10 ms apart, starting from t.
            MotionEvent e = MotionEvent.obtain(t, t + i * 10, i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE,
                    x + dx * d * v.getWidth(), y + dy * d * v.getHeight(), 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** The phone's gallery, camera or crop app hands `file` back for the app's last request to another app. */
    public void answer(File file) throws IOException {
        // Answers the last intent handed to another app.
        Intent asked = others.get(others.size() - 1);
        Uri out = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Intent data = new Intent();
        // When the request named an output, the file is copied there and the data is left empty.
        // Otherwise the data points at the file.
        if (out != null) Files.copy(file.toPath(), Paths.get(out.getPath()), StandardCopyOption.REPLACE_EXISTING);
        else data.setData(Uri.fromFile(file));
        shadowOf(top()).receiveResult(asked, Activity.RESULT_OK, data);
    }

    /** The back key, to the front window that takes keys: a dialog or focusable popup before the activity under it. */
    public void back() {
        View front = null;
        // The last shown window that takes focus is the front one.
        for (View root : windows()) if (root.isShown() && (((WindowManager.LayoutParams) root.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) front = root;
        // Both down and up are sent, since handlers act on one or the other.
        front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    public void type(String key, String text) {
        TextView v = (TextView) find(key);
        if (v == null) throw new IllegalArgumentException("not on the screen: " + key);
        if (!v.isEnabled()) throw new IllegalStateException("not enabled: " + key); // a person cannot type there
        // Set at once, with no key events; the field's text watchers still run.
        v.setText(text);
    }
}
