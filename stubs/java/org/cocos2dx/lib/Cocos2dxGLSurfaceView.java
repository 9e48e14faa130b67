// Stand-in for the Cocos2d-x engine's GL view (org.cocos2dx.lib.Cocos2dxGLSurfaceView): a plain SurfaceView with no GL thread; queued events run on the main looper.
package org.cocos2dx.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceView;

public class Cocos2dxGLSurfaceView extends SurfaceView {
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        setFocusableInTouchMode(true);
    }

    public void queueEvent(Runnable runnable) {
        mHandler.post(runnable);
    }

    public void onPause() {
        Log.d("cocos2d-x", "GL view paused");
    }

    public void onResume() {
        Log.d("cocos2d-x", "GL view resumed");
    }
}
