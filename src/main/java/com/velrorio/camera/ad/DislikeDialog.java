/*
 * Dislike dialog whose view is built in code: a grey title, then one tappable row per filter word
 * from the DislikeInfo. A tap hands that FilterWord to the listener set through
 * setOnDislikeItemClick and then dismisses the dialog.
 */
package com.velrorio.camera.ad;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;

/**
 * Lists the banner's dislike reasons; choosing one reports it and closes the dialog.
 */
public class DislikeDialog extends TTDislikeDialogAbstract {

    public interface OnDislikeItemClick {
        void onItemClick(FilterWord filterWord);
    }

    private final DislikeInfo dislikeInfo;
    /**
     * Optional; when it is unset, a tap still closes the dialog but reports nothing.
     */
    private OnDislikeItemClick onDislikeItemClick;

    public DislikeDialog(Activity activity, DislikeInfo dislikeInfo) {
        super(activity);
        this.dislikeInfo = dislikeInfo;
    }

    public void setOnDislikeItemClick(OnDislikeItemClick onDislikeItemClick) {
        this.onDislikeItemClick = onDislikeItemClick;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 16dp in pixels, used whole for side padding and halved for vertical spacing; at density
        // 2 that gives 32px at the sides and 16px between rows.
        int pad = QMUIDisplayHelper.dp2px(getContext(), 16);
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        list.setPadding(pad, pad / 2, pad, pad / 2);
        TextView title = new TextView(getContext());
        title.setText("不感兴趣的原因");
        title.setTextColor(Color.GRAY);
        title.setPadding(0, pad / 2, 0, pad / 2);
        list.addView(title);
        // A null DislikeInfo or a null word list leaves only the title.
        if (dislikeInfo != null && dislikeInfo.getFilterWords() != null) {
            for (FilterWord word : dislikeInfo.getFilterWords()) {
                TextView item = new TextView(getContext());
                item.setText(word.getName());
                item.setTextColor(Color.BLACK);
                item.setTextSize(16);
                item.setGravity(Gravity.CENTER_VERTICAL);
                item.setPadding(0, pad / 2, 0, pad / 2);
                // Each row's lambda captures its own word, so a tap reports the row that was
                // pressed.
                item.setOnClickListener(v -> {
                    if (onDislikeItemClick != null) {
                        onDislikeItemClick.onItemClick(word);
                    }
                    dismiss();
                });
                list.addView(item);
            }
        }
        setContentView(list);
    }
}
