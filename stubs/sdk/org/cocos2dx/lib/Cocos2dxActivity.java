// Stand-in for the cocos2d-x engine activity (a modified Lua build): no GL or Lua; init() puts a plain view where
// the animation surface goes and GL-thread work runs at once.
package org.cocos2dx.lib;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.RelativeLayout;

public class Cocos2dxActivity extends FragmentActivity {
    private static Context sContext;

    public Cocos2dxGLSurfaceView mGLSurfaceView;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
    }

    public void init(RelativeLayout parent) {
        mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
        parent.addView(mGLSurfaceView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    public void runOnGLThread(Runnable runnable) {
        runnable.run();
    }
}
