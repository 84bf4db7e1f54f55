/*
 * Application entry point that keeps itself in a static field for global access, points RxHttp at
 * the server URL resource, and supplies the picture folder.
 */
package com.velrorio.camera;

import android.app.Application;
import android.os.Environment;

import java.io.File;

import rxhttp.wrapper.param.RxHttp;

public class App extends Application {

    private static App app;

    public static App getContext() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getContext returns null until this line has run.
        app = this;
        RxHttp.setDomain(getString(R.string.server_url));
    }

    /**
     * 图片保存目录
     */
    public String getImgPath() {
        File dir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "camera");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
