/*
 * Builds one page of a welcome pager: a full-screen TextView with a background image, centered in
 * a LinearLayout. newInstance sets the background resource, host activity and position directly on
 * fields. onSaveInstanceState writes background and position to the bundle, and onCreate reads
 * them back after recreation. When position is 2, tapping the page finishes the host activity.
 */
package com.vellavik.dwzb.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellavik.dwzb.activity.WelComeActivity;

/**
 * @Description 引导页使用的Fragment,用于动态生成引导页
 */
public final class WelComeFragment extends Fragment {
    /**
     * Public and replaced with a new TextView on each onCreateView call.
     */
    public TextView textView = null;

    /**
     * 背景图片ID
     */
    private int backgroundRes = 0;

    /**
     * Set only by newInstance and not saved in the bundle, so it is not restored after recreation.
     */
    WelComeActivity activity;
    int position;

    public static WelComeFragment newInstance(int backgroundRes, WelComeActivity activity, int position) {
        WelComeFragment f = new WelComeFragment();
        f.backgroundRes = backgroundRes;
        f.activity = activity;
        f.position = position;
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 获取背景图
        if (savedInstanceState != null && savedInstanceState.containsKey("TestFragment:Content")) {
            // Read back only when the saved key is present; otherwise the values from newInstance
            // stay.
            backgroundRes = savedInstanceState.getInt("TestFragment:Content");
            position = savedInstanceState.getInt("TestFragment:Mode");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // 设置TextView
        textView = new TextView(getActivity());
        textView.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        textView.setGravity(Gravity.CENTER);
        // 设置背景图
        textView.setBackgroundResource(backgroundRes);
        // 设置整体布局
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        layout.setGravity(Gravity.CENTER);
        layout.addView(textView);

        // Only the page at position 2 reacts to taps; other positions get no click listener.
        if (position == 2) {
            textView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    getActivity().finish(); // 重建后 activity 字段为空
                }
            });
        }

        return layout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys must match the ones read in onCreate, or the background and position are lost
        // on recreation.
        outState.putInt("TestFragment:Content", backgroundRes);
        outState.putInt("TestFragment:Mode", position);
    }

}
