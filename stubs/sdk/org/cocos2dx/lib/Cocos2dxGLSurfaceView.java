// Stand-in for the cocos2d-x GL surface: a plain transparent view (nothing is rendered).
package org.cocos2dx.lib;

import android.content.Context;
import android.view.View;

/**
 * Extends View, whereas the cocos2d-x class extends GLSurfaceView, so no GL context is made.
 */
public class Cocos2dxGLSurfaceView extends View {
    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }
}
