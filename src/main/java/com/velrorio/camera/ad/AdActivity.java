package com.velrorio.camera.ad;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.velrorio.camera.base.BaseActivity;
import com.velrorio.camera.loginAndVip.UserManager;
import com.velrorio.camera.loginAndVip.ui.RegisterActivity;
import com.velrorio.camera.loginAndVip.ui.VipActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base for screens that continue only after a video ad or a VIP check. Subclasses override
 * adCloseCallBack to resume. The static fields are shared by every activity and fragment.
 */
public abstract class AdActivity extends BaseActivity {

    //上次看完视频广告的时间
    public static long lastWatchVideo = 0;
    //同一个Activity多次回调判断
    public static String curVideoClass;
    //看完广告2分钟内不再弹广告
    public static long WatchVideoDelay = 2*60*1000;
    //banner上次显示的时间
    public static long lastShowBanner = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is required for adClose to receive the ADCloseEvent posted by AdManager.
        registerEventBus();
    }

    @Override
    protected void onDestroy() {
        AdManager.releaseActivity(this);
        super.onDestroy();
    }

    /**
     * With ads disabled, the user must be logged in and then VIP before continuing. Otherwise a
     * forced, cancelable video ad is requested.
     */
    protected void showVip(){
        if (AdConfig.adDisable){
            if(!UserManager.getInstance().isLogin()){
                RegisterActivity.showRegister(this,true);
                return;
            }

            if(!UserManager.getInstance().isVip()) {
                mActivity.startActivity(new Intent(mActivity, VipActivity.class));
            }else{
                adCloseCallBack();
            }
        }else{
            // Record which screen instance started the ad, so that only this screen reacts to the
            // shared close event.
            curVideoClass = toString();
            AdManager.getInstance().setActivity(mActivity).showVideoAd(true,true);
        }
    }

    protected void showVipAd(){
        if (AdConfig.adDisable){
            adCloseCallBack();
            return;
        }

        // Within WatchVideoDelay (2*60*1000 = 120000 ms) of lastWatchVideo, skip the ad and
        // continue directly.
        if (System.currentTimeMillis() - lastWatchVideo < WatchVideoDelay){
            adCloseCallBack();
            return;
        }
        curVideoClass = toString();
        AdManager.getInstance().setActivity(mActivity).showVideoAd(false,false);
    }

    //第二页广告
    protected void showSecondPageAd(ViewGroup viewGroup){
        if (AdConfig.adDisable){
            return;
        }
        // lastShowBanner is static, so at most one banner request is made per 120000 ms across all
        // screens. The time is stored before loading, so a failed load still counts.
        if (System.currentTimeMillis() - lastShowBanner >= WatchVideoDelay){
            lastShowBanner = System.currentTimeMillis();
            AdManager.getInstance().setActivity(this).showBannerBottom(viewGroup);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adClose(ADCloseEvent adCloseEvent){
        // Every registered screen gets the event. Only the screen instance that asked for the ad
        // (its class name and identity hash) answers, and clearing curVideoClass stops later
        // events for the same ad from calling back twice.
        if (toString().equals(curVideoClass)){
            curVideoClass = null;
            adCloseCallBack();
        }
    }

    protected void adCloseCallBack(){}
}
