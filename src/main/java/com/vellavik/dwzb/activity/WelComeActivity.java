/*
 * Shows an onboarding pager of three guide images. onCreate builds a fragment adapter from the
 * drawable ids and attaches it to the pager. onStart records this activity in App.currentActivity.
 */
package com.vellavik.dwzb.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.dawang.live.tank.R;
import com.vellavik.dwzb.App;
import com.vellavik.dwzb.adapter.WelComePagerAdapter;

public class WelComeActivity extends FragmentActivity {

    WelComePagerAdapter pagerAdapter;
    ViewPager viewPager;
    Context activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        activity = this;

        // The array order sets the page order, and the support fragment manager hosts each page's
        // fragment.
        pagerAdapter = new WelComePagerAdapter(getSupportFragmentManager(), new int[]{
                R.drawable.guide1, R.drawable.guide2, R.drawable.guide3
        }, this);

        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set in onStart rather than onCreate, so it is refreshed each time the activity becomes
        // visible again.
        App.currentActivity = this;
    }

}
