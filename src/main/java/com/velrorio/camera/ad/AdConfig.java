/*
 * Holds process-wide ad settings as mutable statics: the two switches that AdManager, AdActivity
 * and AdFragment check before showing any ad, a vacation mode value, and the app and slot IDs read
 * through getters. TTAdManagerHolder reads the app ID when it builds the SDK config, so setAdAppId
 * has to run before TTAdManagerHolder.init to take effect.
 */
package com.velrorio.camera.ad;

public class AdConfig {
    /**
     * When false, AdManager.showVideoAd shows nothing and posts the close event, even with
     * forcePlay.
     */
    public static boolean isShowAd = true;//app配置
    /**
     * When true, the ad screens send users to login or VIP pages instead of showing ads.
     */
    public static boolean adDisable = false;//是否取消广告

    public static final int VACATION_WORKING = 0;
    public static final int VACATION_OFF_WORK = 1;
    public static final int VACATION_HOLIDAY = 2;

    //休假
    public static int vacation = VACATION_WORKING;

    //新建应用后，获取到App ID
    private static String AD_APP_ID = "YOUR_AD_APP_ID";

    //配置“开屏广告”的广告位代号
    private static String SplashCodeId = "YOUR_SPLASH_CODE_ID";

    //配置“全屏视频”的广告位代号
    private static String VideoCodeId = "YOUR_VIDEO_CODE_ID";
    //配置“插屏”的广告位代号
    private static String DialogCodeId = "YOUR_DIALOG_CODE_ID";
    //配置“广告位”的广告位代号
    private static String BannerCodeId = "YOUR_BANNER_CODE_ID";


    /**
     * 广告Tag,用法：Log.i("广告TAG", "onError:" + message);
     */
    public static final String AD_LOG_TAG = "广告TAG";


    public static String getAdAppId() {
        return AD_APP_ID;
    }

    public static String getSplashCodeId() {
        return SplashCodeId;
    }

    public static String getVideoCodeId() {
        return VideoCodeId;
    }

    public static String getDialogCodeId() {
        return DialogCodeId;
    }

    public static String getBannerCodeId() {
        return BannerCodeId;
    }

    public static void setAdAppId(String adAppId) {
        AD_APP_ID = adAppId;
    }

    public static void setSplashCodeId(String splashCodeId) {
        SplashCodeId = splashCodeId;
    }

    public static void setVideoCodeId(String videoCodeId) {
        VideoCodeId = videoCodeId;
    }

    public static void setDialogCodeId(String dialogCodeId) {
        DialogCodeId = dialogCodeId;
    }

    public static void setBannerCodeId(String bannerCodeId) {
        BannerCodeId = bannerCodeId;
    }
}
