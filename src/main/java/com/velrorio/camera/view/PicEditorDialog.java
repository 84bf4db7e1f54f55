/*
 * A plain confirm dialog with a title and two buttons. With a listener set, each button passes the
 * dialog to the matching callback, and that callback decides whether to dismiss it. With no
 * listener, either button just dismisses.
 */
package com.velrorio.camera.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.velrorio.camera.R;

/**
 * @Description 编辑确认弹窗: a title with 确定 / 取消
 */
public class PicEditorDialog extends Dialog {
    private final TextView tvTitle;
    private OnClickBtnListener listener;

    public PicEditorDialog(@NonNull Context context) {
        super(context);
        // requestWindowFeature has to come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_pic_editor);
        tvTitle = findViewById(R.id.tv_pic_editor_title);
        findViewById(R.id.btn_pic_editor_true).setOnClickListener(v -> {
            if (listener != null) listener.onTrueClick(this);
            else dismiss();
        });
        findViewById(R.id.btn_pic_editor_false).setOnClickListener(v -> {
            if (listener != null) listener.onFalseClick(this);
            else dismiss();
        });
    }

    /**
     * Returns the dialog so the title and listener can be chained.
     */
    public PicEditorDialog setTitle(String title) {
        tvTitle.setText(title);
        return this;
    }

    public PicEditorDialog setOnClickBtnListener(OnClickBtnListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnClickBtnListener {
        void onTrueClick(Dialog dialog);

        void onFalseClick(Dialog dialog);
    }
}
