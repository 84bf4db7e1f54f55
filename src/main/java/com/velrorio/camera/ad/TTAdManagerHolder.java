/*
 * Starts the ad SDK once per process and hands out its manager. init has to run before get, which
 * throws otherwise, and AdManager calls get when it builds its loader. The personalised-ads choice
 * is stored in the ADNotice preferences, placed in the config at init, and pushed to the running
 * SDK again by updateNotice.
 */
package com.velrorio.camera.ad;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.velrorio.camera.App;

import org.json.JSONArray;
import org.json.JSONObject;

public class TTAdManagerHolder {

    /**
     * Set as soon as TTAdSdk.init returns, without waiting for initCallback, so later init calls
     * do nothing and get succeeds from then on.
     */
    private static boolean sInit;

    public static TTAdManager get() {
        if (!sInit) {
            throw new RuntimeException("TTAdSdk is not init, please check.");
        }
        return TTAdSdk.getAdManager();
    }

    public static void init(TTAdSdk.InitCallback initCallback) {
        doInit(initCallback);
    }

    //step1:广告sdk的初始化操作
    private static void doInit(TTAdSdk.InitCallback initCallback) {
        if (!sInit) {
            TTAdSdk.init(App.getContext(), buildConfig(), initCallback);
            sInit = true;
        }
    }

    private static TTAdConfig buildConfig() {
        return new TTAdConfig.Builder()
                .appId(AdConfig.getAdAppId())
                .directDownloadNetworkType()
                .data(getData(getNoticeState()))
                .useTextureView(true) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
                .allowShowNotify(true) //是否允许sdk展示通知栏提示
                .debug(false) //测试阶段打开，可以通过日志排查问题，上线时去除该调用
                .supportMultiProcess(false) //是否支持多进程，true支持
                .build();
    }


    //更新是否允许展示个性化广告
    public static void updateNotice(boolean state){
        // The choice is saved first so that the next init's buildConfig reads the same value.
        App.getContext().getSharedPreferences("ADNotice",Context.MODE_PRIVATE).edit().putBoolean("isOpen",state).apply();
        //更新推荐广告配置
        TTAdConfig config = new TTAdConfig.Builder()
                .data(getData(state))
                .build();
        TTAdSdk.updateAdConfig(config);
    }

    //获取是否允许展示个性化广告
    public static boolean getNoticeState(){
        // Defaults to true, so personalised ads stay on until the user turns them off.
        return App.getContext().getSharedPreferences("ADNotice",Context.MODE_PRIVATE).getBoolean("isOpen",true);
    }

    private static String getData(boolean isOpen) {
        String data = "";
        JSONArray datas = new JSONArray();

        try {
            JSONObject personal_ads_type = new JSONObject();
            //name、value值固定
            personal_ads_type.put("name", "personal_ads_type");
            //0表示关闭、1表示打开
            personal_ads_type.put("value", isOpen ? "1" : "0");
            datas.put(personal_ads_type);
            // Example: isOpen false yields [{"name":"personal_ads_type","value":"0"}].
            data = datas.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }
}
