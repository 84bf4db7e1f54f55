/*
 * Gives every screen a fixed start-up order: onCreate sets the status bar mode, the enter
 * animation, the layout and the view binding, and then calls init. Subclasses supply the layout id
 * and init, and they may override hooks for status text colour, pre-layout work and the return
 * from the system permission page. The class holds one loading dialog and one tip dialog, shows
 * tips that dismiss themselves after TIP_DURATION, and releases EventBus and any held dialogs in
 * onDestroy.
 */
package com.velrorio.camera.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;

import com.hjq.permissions.XXPermissions;
import com.velrorio.camera.R;
import com.qmuiteam.qmui.arch.QMUIActivity;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * @Description Base-activity
 */
@SuppressWarnings("all")
public abstract class BaseActivity extends QMUIActivity {

    /**
     * The value is in milliseconds, since it is passed to View.postDelayed; BaseFragment uses the
     * same value.
     */
    public static final int TIP_DURATION = 1000;//tip显示时长
    protected Context mContext;
    protected Activity mActivity;
    /**
     * Only the latest dialog of each kind is held, so each show method replaces the reference and
     * onDestroy cancels only that dialog.
     */
    private QMUITipDialog loadingDialog;
    private QMUITipDialog tipDialog;

    protected abstract int getContentViewId();

    protected void setContentViewBefore() {
    }

    /**
     * True selects light status bar mode, which draws dark text and icons; override it to return
     * false for dark mode.
     */
    protected boolean isStatusTextBlack() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isStatusTextBlack()) {
            QMUIStatusBarHelper.setStatusBarLightMode(this);
        } else {
            QMUIStatusBarHelper.setStatusBarDarkMode(this);
        }
        mContext = this;
        mActivity = this;
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        // Runs before setContentView, so it is the place for work that must happen before the
        // layout is inflated.
        setContentViewBefore();
        setContentView(getContentViewId());
        // Binding needs the views that setContentView has created, and init runs after binding so
        // the bound fields are already set.
        ButterKnife.bind(this);
        init();
    }

    protected abstract void init();

    /**
     * 转系统权限返回的Back
     */
    protected void turnSystemPermissionBack() {
        System.out.println("BaseActivity-turnSystemPermissionBack");
    }

    /**
     * XXPermissions.REQUEST_CODE (1025) marks the return from the system permission page; other
     * codes only reach the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case XXPermissions.REQUEST_CODE://系统权限页返回
                turnSystemPermissionBack();
                break;
        }
    }

    /**
     * The check is needed because EventBus throws when the same subscriber registers twice, so
     * calling this method more than once is harmless.
     */
    protected void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (tipDialog != null) {
            tipDialog.cancel();
            tipDialog = null;
        }
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
        // Exceptions from the superclass teardown are printed instead of thrown; by this point the
        // listener and the dialogs have already been released.
        try {
            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the back animation after every finish call, matching the enter animation set in
        // onCreate.
        overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
    }

    protected void showLoading(String msg) {
        loadingDialog = new QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(msg).create();
        loadingDialog.show();
    }

    /**
     * Same as showLoading, except that the dialog is built with create(false).
     */
    protected void showLoadingC(String msg) {
        loadingDialog = new QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(msg).create(false);
        loadingDialog.show();
    }

    /**
     * Only dismisses the dialog; the reference stays so that onDestroy can still cancel it.
     */
    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public void showErrorTip(View view, String msg) {
        tipDialog = new QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL).setTipWord(msg)
                .create();
        tipDialog.show();
        // A local copy is needed because tipDialog may point to a newer tip by the time the
        // delayed callback runs.
        QMUITipDialog tip = tipDialog;
        view.postDelayed(() -> dismissTip(tip), TIP_DURATION);
    }

    protected void showSuccessTip(View view, String msg) {
        tipDialog = new QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_SUCCESS)
                .setTipWord(msg).create();
        tipDialog.show();
        QMUITipDialog tip = tipDialog;
        view.postDelayed(() -> dismissTip(tip), TIP_DURATION);
    }

    protected void showNormalTip(View view, String msg) {
        tipDialog = new QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_INFO).setTipWord(msg)
                .create();
        tipDialog.show();
        QMUITipDialog tip = tipDialog;
        view.postDelayed(() -> dismissTip(tip), TIP_DURATION);
    }

    protected void showNoIconTip(View view, String msg) {
        tipDialog = new QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_NOTHING).setTipWord(msg)
                .create();
        tipDialog.show();
        QMUITipDialog tip = tipDialog;
        view.postDelayed(() -> dismissTip(tip), TIP_DURATION);
    }

    /**
     * Runs from the delayed callback of its own tip, possibly after onDestroy has cancelled it, so
     * already hidden dialogs are skipped.
     */
    private void dismissTip(QMUITipDialog tip) {
        if (tip.isShowing()) {
            tip.dismiss();
        }
    }
}
