// Stand-in for the ad SDK (com.bytedance.sdk.openadsdk, not served): init reports success, the config is kept
// (updateAdConfig replaces the personalised-ads data) and the ad manager serves no ads.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {

    private static final TTAdManager MANAGER = new TTAdManager();
    private static TTAdConfig config;

    private TTAdSdk() {
    }

    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }

    public static void init(Context context, TTAdConfig adConfig, InitCallback callback) {
        config = adConfig;
        if (callback != null) {
            callback.success();
        }
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }

    public static void updateAdConfig(TTAdConfig adConfig) {
        if (config == null) {
            config = adConfig;
        } else if (adConfig != null && adConfig.getData() != null) {
            config.data = adConfig.getData();
        }
    }

    /** The config in use (set by init, data updated by updateAdConfig). */
    public static TTAdConfig getAdConfig() {
        return config;
    }
}
