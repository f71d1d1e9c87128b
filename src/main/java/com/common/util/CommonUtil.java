/*
 * Static helpers: toasts that can be raised from any thread by posting to the main looper,
 * soft-keyboard hiding, a package version lookup, a character filter for text input, yyyy-MM-dd
 * date arithmetic, and byte sizes rounded with BigDecimal. getYMD and getDateBefore use the same
 * pattern, so the output of one is valid input to the other. Date parsing and the package lookup
 * print the stack trace and return null on failure instead of throwing.
 */
package com.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vellavik.dwzb.App;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class CommonUtil {

    private static void onMainThread(Runnable r) {
        // Creates a Handler on the main looper for each call. The Runnable runs later on the UI
        // thread, so callers on background threads, such as AsyncTask.doInBackground, return
        // before the toast appears.
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void alert(final String msg) {
        // Uses the application context so a toast can be raised when no activity is at hand;
        // App.onCreate must already have run.
        alert(App.appContext, msg);
    }

    public static void alert(final Context ctx, final String msg) {
        onMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // 带图标和数量的提示："msg 图标 x数量"
    public static void alertWithIcon(final String msg, final int drawableRes, final int count) {
        onMainThread(new Runnable() {
            @Override
            public void run() {
                Context c = App.appContext;
                LinearLayout layout = new LinearLayout(c);
                layout.setGravity(Gravity.CENTER_VERTICAL);
                layout.setBackgroundColor(0xcc000000);
                // Converts 10dp to pixels: on a screen with density 2.0, pad is 20px.
                int pad = (int) (10 * c.getResources().getDisplayMetrics().density);
                layout.setPadding(pad, pad, pad, pad);
                TextView text = new TextView(c);
                text.setTextColor(Color.WHITE);
                text.setText(msg);
                ImageView icon = new ImageView(c);
                icon.setImageResource(drawableRes);
                TextView amount = new TextView(c);
                amount.setTextColor(Color.WHITE);
                // The leading space separates the count from the icon; a count of 3 renders as "
                // x3".
                amount.setText(" x" + count);
                layout.addView(text);
                layout.addView(icon);
                layout.addView(amount);
                Toast toast = new Toast(c);
                toast.setView(layout);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    public static void hideCurrActivitySoftInput(Activity a) {
        // When no view has focus there is nothing to hide; the focused view's window token tells
        // the input method which window owns the keyboard.
        View focus = a.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static PackageInfo getPackageInfo(Context c) {
        try {
            // Flags 0 asks only for basic package info, which already includes versionCode.
            return c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static int getAppVersionCode(Context c) {
        return getPackageInfo(c).versionCode;
    }

    // 表情等四字节字符，或 U+FF00 以上的字符
    public static boolean hasEmojiOrFFChar(String s) {
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            // Any surrogate half means the string holds a character outside the Basic Multilingual
            // Plane, which covers most emoji; values from U+FF00 up include the halfwidth and
            // fullwidth forms. For example, "ab" followed by an emoji returns true at index 2, and
            // an empty string returns false.
            if (Character.isSurrogate(ch) || ch >= 0xff00) {
                return true;
            }
        }
        return false;
    }

    public static String getYMD() {
        // Formats with the device's default time zone and locale.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    public static String getDateBefore(String ymd, int days) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(stringToDate(ymd, "yyyy-MM-dd"));
        // A negative day count moves the date forward, and Calendar rolls across month and year
        // ends, so the first day of a month minus 1 gives the last day of the previous month.
        cal.add(Calendar.DAY_OF_MONTH, -days);
        return new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
    }

    public static Date stringToDate(String date, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String formatFileSize(long bytes) {
        // Thresholds are binary: 1023 gives "1023B", 1024 gives "1.0KB", 1536 gives "1.5KB" and
        // 1048576 gives "1.0MB".
        if (bytes < 1024) {
            return bytes + "B";
        } else if (bytes < 1024 * 1024) {
            return roundDouble(bytes / 1024.0, 2) + "KB";
        }
        return roundDouble(bytes / (1024.0 * 1024.0), 2) + "MB";
    }

    public static double roundDouble(double v, int scale) {
        // Rounds half up at the given scale and converts back to double, so trailing zeros are
        // dropped when printed: 2.50 prints as 2.5.
        return new BigDecimal(v).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
