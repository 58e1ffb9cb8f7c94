package org.cocos2dx.lib;

import android.content.Context;
import android.view.View;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the Cocos2d-x engine's GL view: it draws nothing, and runs queued events in order
 * on its own "GL" thread.
 */
public class Cocos2dxGLSurfaceView extends View {
    private static Cocos2dxGLSurfaceView sInstance;
    private final ExecutorService glThread = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "GL");
        thread.setDaemon(true);
        return thread;
    });

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        sInstance = this;
    }

    public static Cocos2dxGLSurfaceView getInstance() {
        return sInstance;
    }

    public void queueEvent(Runnable runnable) {
        glThread.execute(runnable);
    }
}
