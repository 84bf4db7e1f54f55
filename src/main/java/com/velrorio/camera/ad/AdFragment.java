/*
 * Gives fragments the same ad and VIP flows as AdActivity. onCreate registers for EventBus,
 * showVip and showVipAd start a flow through the AdManager singleton with the host activity, and
 * adClose answers the shared ADCloseEvent by calling fragmentAdClose, which subclasses override to
 * continue. It reads and writes AdActivity's statics, so activities and fragments share one
 * pending-ad marker and one cooldown.
 */
package com.velrorio.camera.ad;

import android.content.Intent;
import android.os.Bundle;

import com.velrorio.camera.base.BaseFragment;
import com.velrorio.camera.loginAndVip.UserManager;
import com.velrorio.camera.loginAndVip.ui.RegisterActivity;
import com.velrorio.camera.loginAndVip.ui.VipActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class AdFragment extends BaseFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerEventBus();
    }

    protected void showVip(){
        if (AdConfig.adDisable){
            if(!UserManager.getInstance().isLogin()){
                RegisterActivity.showRegister(getActivity(),true);
                return;
            }
            if(!UserManager.getInstance().isVip()){
                mActivity.startActivity(new Intent(mActivity,VipActivity.class));
            }else{
                fragmentAdClose();
            }
        }else{
            // Marks by class name, so every instance of this class matches until adClose checks
            // visibility.
            AdActivity.curVideoClass = getClass().getName();
            AdManager.getInstance().setActivity(mActivity).showVideoAd(true,true);
        }
    }

    protected void showVipAd(){
        if (AdConfig.adDisable){
            fragmentAdClose();
            return;
        }
        // Example: a video watched 90 s ago gives 90000 < 120000, so the ad is skipped and the
        // page continues at once.
        if (System.currentTimeMillis() - AdActivity.lastWatchVideo < AdActivity.WatchVideoDelay){
            fragmentAdClose();
            return;
        }
        AdActivity.curVideoClass = getClass().getName();
        AdManager.getInstance().setActivity(mActivity).showVideoAd(false,false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adClose(ADCloseEvent adCloseEvent){
        // Pages of one class (the editor's sticker tabs) share the name: only the page the user sees answers.
        if (getUserVisibleHint() && getClass().getName().equals(AdActivity.curVideoClass)){
            // Cleared first so a repeated event for the same ad does not call back twice.
            AdActivity.curVideoClass = null;
            fragmentAdClose();
        }
    }

    protected void fragmentAdClose(){}
}
