/*
 * Sets up each fragment the way BaseActivity sets up screens. onCreateView inflates the subclass
 * layout, binds the views and calls init before returning the view, and onViewCreated calls
 * initKotlinWidget once per instance. The class also handles the return from the system permission
 * page, optional EventBus registration and the same self-dismissing tips, all built on the host
 * activity. onDestroy unregisters from EventBus and cancels the held dialogs.
 */
package com.velrorio.camera.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.ButterKnife;

import com.hjq.permissions.XXPermissions;
import com.qmuiteam.qmui.arch.QMUIFragment;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * @Description Base-fragment
 */
public abstract class BaseFragment extends QMUIFragment {

    /**
     * Both fields are set in onCreateView, so they are null until the first view is created.
     */
    protected Activity mActivity;
    protected Context mContext;
    private QMUITipDialog loadingDialog;
    private QMUITipDialog tipDialog;
    /**
     * Cleared after the first onViewCreated, so when the same instance recreates its view,
     * initKotlinWidget is skipped.
     */
    private boolean isFirst = true;

    protected abstract int getLayoutId();

    @Override
    protected View onCreateView() {
        mActivity = getActivity();
        mContext = getContext();
        // With a null parent, the inflater ignores the layout attributes of the root view.
        View view = LayoutInflater.from(getActivity()).inflate(getLayoutId(), null);
        ButterKnife.bind(this, view);
        // init runs after binding, so the bound fields are set, and it runs before onViewCreated.
        init();
        return view;
    }

    protected void init() {
    }

    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);
        if (isFirst) {
            initKotlinWidget();
            isFirst = false;
        }
    }

    protected void initKotlinWidget() {
    }

    /**
     * 转系统权限返回的Back
     */
    protected void turnSystemPermissionBack() {
        System.out.println("BaseFragment-turnSystemPermissionBack");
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
     * Repeated calls do nothing because of the check, since EventBus rejects a second register of
     * the same subscriber.
     */
    protected void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Unlike BaseActivity, super.onDestroy runs first and is not wrapped, and the dialogs are
        // cancelled after it.
        super.onDestroy();
        if (tipDialog != null) {
            tipDialog.cancel();
            tipDialog = null;
        }
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }

    protected void showLoading(String msg) {
        loadingDialog = new QMUITipDialog.Builder(getActivity()).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(msg).create();
        loadingDialog.show();
    }

    /**
     * Same as showLoading, except that the dialog is built with create(false).
     */
    protected void showLoadingC(String msg) {
        loadingDialog = new QMUITipDialog.Builder(getActivity()).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(msg).create(false);
        loadingDialog.show();
    }

    /**
     * Only dismisses the dialog; the reference is kept so that onDestroy can cancel it.
     */
    protected void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    protected void showErrorTip(View view, String msg) {
        tipDialog = new QMUITipDialog.Builder(getActivity()).setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL)
                .setTipWord(msg).create();
        tipDialog.show();
        // A local copy is needed because tipDialog may point to a newer tip by the time the
        // callback runs.
        QMUITipDialog tip = tipDialog;
        // Uses BaseActivity's duration, so tips last equally long in activities and fragments.
        view.postDelayed(() -> dismissTip(tip), BaseActivity.TIP_DURATION);
    }

    protected void showSuccessTip(View view, String msg) {
        tipDialog = new QMUITipDialog.Builder(getActivity()).setIconType(QMUITipDialog.Builder.ICON_TYPE_SUCCESS)
                .setTipWord(msg).create();
        tipDialog.show();
        QMUITipDialog tip = tipDialog;
        view.postDelayed(() -> dismissTip(tip), BaseActivity.TIP_DURATION);
    }

    protected void showNormalTip(View view, String msg) {
        tipDialog = new QMUITipDialog.Builder(getActivity()).setIconType(QMUITipDialog.Builder.ICON_TYPE_INFO)
                .setTipWord(msg).create();
        tipDialog.show();
        QMUITipDialog tip = tipDialog;
        view.postDelayed(() -> dismissTip(tip), BaseActivity.TIP_DURATION);
    }

    /**
     * Each delayed callback dismisses its own tip, which onDestroy may already have cancelled, so
     * hidden dialogs are skipped.
     */
    private void dismissTip(QMUITipDialog tip) {
        if (tip.isShowing()) {
            tip.dismiss();
        }
    }
}
