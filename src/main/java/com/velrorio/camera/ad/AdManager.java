/*
 * Drives the ad SDK's full-screen video, dialog-slot and banner ads on the screen set last through
 * setActivity. showVideoAd uses AdConfig and the login and VIP state to choose between a VipDialog
 * that leads to loadDialogAdNew, the VIP or register screen, and an immediate close.
 * loadDialogAdNew and loadFullVideoAd request an ad, attach a listener and show it on the held
 * activity. Their outcomes go through adClose, which posts the event that AdActivity and
 * AdFragment match against curVideoClass. Callers chain setActivity before a show method, because
 * dialogs and ads are shown on that field.
 */
package com.velrorio.camera.ad;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.velrorio.camera.App;
import com.velrorio.camera.loginAndVip.UserManager;
import com.velrorio.camera.loginAndVip.ui.RegisterActivity;
import com.velrorio.camera.loginAndVip.ui.VipActivity;
import com.velrorio.camera.loginAndVip.ui.VipDialog;
import com.velrorio.camera.loginAndVip.ui.VipDialogListener;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Lazily created singleton holding one TTAdNative and the activity last passed to setActivity,
 * until that activity is destroyed.
 * Every ad outcome ends in an ADCloseEvent, so a waiting screen can continue.
 */
public class AdManager {

    /**
     * Shared instance; destroy sets it to null, and the next getInstance builds a fresh one.
     */
    private static AdManager adManager;
    /**
     * Loader for every ad request; destroy sets it to null and getInstance creates it again.
     */
    private TTAdNative mTTAdNative;
    /**
     * Screen used for dialogs and for showing ads; releaseActivity clears it only when that same
     * screen is destroyed.
     */
    private Activity activity;
    /**
     * Video preloaded by loadFullVideoAd(false) and waiting for showFullVideoAd; cleared once it
     * closes.
     */
    private TTFullScreenVideoAd fullScreenVideoAd;
    private final String TAG = "广告TAG";

    /**
     * TTAdManagerHolder.get throws unless TTAdManagerHolder.init has run, so the first getInstance
     * has to come after SDK initialisation.
     */
    private AdManager(){
        //step2:创建TTAdNative对象
        mTTAdNative = TTAdManagerHolder.get().createAdNative(App.getContext());
    }

    /**
     * Returns this for chaining. The activity is kept until replaced or destroyed and is used for
     * dialogs and for showing ads.
     */
    public AdManager setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    /**
     * Called when a screen is destroyed, so the singleton does not keep it.
     */
    public static void releaseActivity(Activity activity) {
        // Compares by identity, so when an older screen is destroyed after a newer one called
        // setActivity, the newer screen stays held.
        if (adManager != null && adManager.activity == activity) {
            adManager.activity = null;
        }
    }

    public static AdManager getInstance(){
        if (adManager == null){
            adManager = new AdManager();
        }
        // Recreates the loader on an instance that lacks one, again through TTAdManagerHolder.get,
        // which needs init to have run.
        if (adManager.mTTAdNative == null){
            //step2:创建TTAdNative对象
            adManager.mTTAdNative = TTAdManagerHolder.get().createAdNative(App.getContext());
        }
        return  adManager;
    }

    /**
     * Drops the preloaded ad, the loader and the static instance; the held activity goes with the
     * discarded object, and the next getInstance starts from scratch.
     */
    public void destroy(){
        fullScreenVideoAd = null;
        mTTAdNative = null;
        adManager = null;
    }

    /**
     * forcePlay decides what happens when ads are switched off: go to VIP or registration instead
     * of just closing. cancelable is handed to VipDialog. Example: isShowAd true, adDisable true,
     * forcePlay true and logged in opens VipActivity, and no close event is posted.
     */
    public void showVideoAd(boolean forcePlay,boolean cancelable){

        if (AdConfig.isShowAd && !AdConfig.adDisable){
            // The dialog's showAd choice loads and shows the dialog-slot ad; its isVip choice
            // posts the close event at once, so the waiting screen continues without an ad.
            VipDialog.showVipDialog(activity, new VipDialogListener() {
                @Override
                public void showAd() {
                    loadDialogAdNew();
                }

                @Override
                public void isVip() {
                    adClose();
                }
            },cancelable);

        }else{
            if (forcePlay && AdConfig.isShowAd){
                if(UserManager.getInstance().isLogin()){
                    activity.startActivity(new Intent(activity,VipActivity.class));
                }else{
                    RegisterActivity.showRegister(activity,true);
                }
            } else{
                // Reached when isShowAd is false or forcePlay is false: nothing is shown and the
                // waiting screen is released at once.
                adClose();
            }
        }
    }

    /**
     * Shows the preloaded video if one is held; otherwise it loads one and shows it as soon as it
     * arrives.
     */
    private void showFullVideoAd() {
        if (fullScreenVideoAd == null){
            loadFullVideoAd(true);
        }else{
            fullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

                @Override
                public void onAdShow() {
                    Log.d(TAG, "Callback --> " + "FullVideoAd show");
                }

                @Override
                public void onAdVideoBarClick() {
                    Log.d(TAG, "Callback --> " + "FullVideoAd bar click");
                }

                @Override
                public void onAdClose() {
                    Log.d(TAG, "Callback --> " + "FullVideoAd close");
                    // Cleared before the reload so a later call cannot reuse the ad that just
                    // closed; loadFullVideoAd(false) then stores the next preload.
                    fullScreenVideoAd = null;
                    adClose();
                    loadFullVideoAd(false);
                }

                @Override
                public void onVideoComplete() {
                    Log.d(TAG, "Callback --> " + "FullVideoAd complete");
                }

                @Override
                public void onSkippedVideo() {
                    Log.d(TAG, "Callback --> " + "FullVideoAd skipped");
                }
            });
            //step6:在获取到广告后展示
            fullScreenVideoAd.showFullScreenVideoAd(activity);
        }

    }

    /**
     * With directShow true, the ad is shown as soon as it loads and a load failure posts the close
     * event. With directShow false, the ad is only stored in fullScreenVideoAd for a later
     * showFullVideoAd, and failure is only logged.
     */
    public void loadFullVideoAd(final boolean directShow) {


        //step4:创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConfig.getVideoCodeId())
                .build();
        //step5:请求广告，对请求回调的广告作渲染处理
        mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {

            @Override
            public void onError(int code, String message) {
                Log.i(TAG, "全屏视频广告，" + code + " : " + message);
                // A failed preload posts nothing, since no screen is waiting on it.
                if (directShow) {
                    adClose();
                }
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                if (!directShow){
                    // A newer preload replaces any ad still held.
                    fullScreenVideoAd = ad;
                }else{
                    ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

                        @Override
                        public void onAdShow() {
                            Log.d(TAG, "Callback --> " + "FullVideoAd show");
                        }

                        @Override
                        public void onAdVideoBarClick() {
                            Log.d(TAG, "Callback --> " + "FullVideoAd bar click");
                        }

                        @Override
                        public void onAdClose() {
                            Log.d(TAG, "Callback --> " + "FullVideoAd close");
                            // After a directly shown ad closes, the waiting screen is released and
                            // the next ad is preloaded for showFullVideoAd.
                            adClose();
                            loadFullVideoAd(false);
                        }

                        @Override
                        public void onVideoComplete() {
                            Log.d(TAG, "Callback --> " + "FullVideoAd complete");
                        }

                        @Override
                        public void onSkippedVideo() {
                            Log.d(TAG, "Callback --> " + "FullVideoAd skipped");
                        }
                    });
                    //step6:在获取到广告后展示
                    ad.showFullScreenVideoAd(activity);
                }
            }

            @Override
            public void onFullScreenVideoCached() {
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
            }
        });
    }

    /**
     * Requests a full-screen ad from the dialog slot and shows it as soon as it loads. The early
     * exit, a load error and the ad's close each post ADCloseEvent, so a waiting screen is
     * released on each of these paths.
     */
    public void loadDialogAdNew(){
        // Checks the switches again because this runs later, from the VipDialog callback, not when
        // showVideoAd decided.
        if (mTTAdNative == null || !AdConfig.isShowAd || AdConfig.adDisable) {
            adClose();
            return;
        }

        //step4:创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConfig.getDialogCodeId()) //广告位id
                .setExpressViewAcceptedSize(500, 500)  //期望模板广告view的size,单位dp
                .setSupportDeepLink(true)               //支持 DeepLink 的范围，true 表示支持所有类型的 DeepLink，false 表示不支持所有类型的 DeepLink。
                .setOrientation(1)
                .build();

        //step5:请求广告
        mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            //请求广告失败回调
            @Override
            public void onError(int code, String message) {
                Log.i(TAG, "插屏广告，" + code + " : " + message);
                // On failure the screen continues as if the ad had closed.
                adClose();
            }

            //广告加载成功回调
            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        Log.d(TAG, "Callback --> " + "插屏广告 show");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        Log.d(TAG, "Callback --> " + "插屏广告 bar click");
                    }

                    @Override
                    public void onAdClose() {
                        Log.d(TAG, "Callback --> " + "插屏广告 close");
                        adClose();
                    }

                    @Override
                    public void onVideoComplete() {
                        Log.d(TAG, "Callback --> " + "插屏广告 complete");
                    }

                    @Override
                    public void onSkippedVideo() {
                        Log.d(TAG, "Callback --> " + "插屏广告 skipped");
                    }
                });

                // Uses the activity held at load time, which can differ from the one that opened
                // the dialog if setActivity was called in between.
                ad.showFullScreenVideoAd(activity);
            }

            //广告资源缓存完成回调
            @Override
            public void onFullScreenVideoCached() {
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {

            }
        });

    }


    /**
     * Every registered AdActivity and AdFragment receives this event, and each compares
     * curVideoClass to decide whether it is its own.
     */
    private void adClose(){
        EventBus.getDefault().post(new ADCloseEvent());
    }



    /**
     * Requests three banners from the banner slot, renders the first and, once rendering succeeds,
     * puts its view into viewGroup in place of the old children. No close event is posted here;
     * AdActivity.showSecondPageAd limits how often this runs.
     */
    public void showBannerBottom(ViewGroup viewGroup){
        if (AdConfig.isShowAd && !AdConfig.adDisable){
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(AdConfig.getBannerCodeId())//ID
                    .setSupportDeepLink(true)
                    .setAdCount(3) //请求广告数量
                    .setExpressViewAcceptedSize(600,90)//期望模板广告view的size,单位dp
                    .build();//创建AdSlot对象，用于传递广告请求参数

            mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                @Override
                public void onError(int i, String s) {
                    Log.d(AdConfig.AD_LOG_TAG, "showBannerBottom code==" + i + ", message = " + s);
                }

                @Override
                public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {

                    // A null or empty result, or a null first entry, leaves viewGroup as it was.
                    if (ads == null || ads.isEmpty() || ads.get(0) == null) {
                        return;
                    }
                    // Only the first ad is used; any others are left alone.
                    TTNativeExpressAd ad = ads.get(0);

                    //设置广告间隔时间
                    ad.setSlideIntervalTime(15 * 1000);
                    ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int type) {
                        }

                        @Override
                        public void onAdShow(View view, int type) {
                        }

                        @Override
                        public void onRenderFail(View view, String s, int i) {
                        }


                        @Override
                        public void onRenderSuccess(View view, float width, float height) {
                            //返回view的宽高 单位 dp
                            if (viewGroup != null){
                                // Removing old children first keeps a repeated call down to one
                                // banner in the container.
                                viewGroup.removeAllViews();
                                viewGroup.addView(view);
                            }
                        }
                    });

                    //有不喜欢理由时，设置dislike弹窗，选择后移除广告
                    DislikeInfo dislikeInfo = ad.getDislikeInfo();
                    // The dislike dialog is attached only when the ad offers at least one reason
                    // to pick.
                    if (dislikeInfo != null && dislikeInfo.getFilterWords() != null && !dislikeInfo.getFilterWords().isEmpty()) {
                        DislikeDialog dislikeDialog = new DislikeDialog(activity, dislikeInfo);
                        dislikeDialog.setOnDislikeItemClick(new DislikeDialog.OnDislikeItemClick() {
                            //dislike
                            @Override
                            public void onItemClick(FilterWord filterWord) {
                                // Picking any reason removes the banner from viewGroup.
                                viewGroup.removeAllViews();
                            }

                        });
                        ad.setDislikeDialog(dislikeDialog);
                    }
                    // Rendering leads to onRenderSuccess or onRenderFail; nothing is added to
                    // viewGroup before that.
                    ad.render();
                }
            });
        }
    }
}
