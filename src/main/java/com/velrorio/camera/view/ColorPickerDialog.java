/*
 * Shows a colour picker dialog whose red, green and blue sliders set the colour. Every slider
 * change rebuilds the colour, paints the preview and shows its hex value. 确定 passes the current
 * colour to the listener and then dismisses; 取消 only dismisses. setColor and setOnColorListener
 * return the dialog, so they can be chained before it is shown. The title is read from the
 * arguments bundle when the view is built.
 */
package com.velrorio.camera.view;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.velrorio.camera.R;

/**
 * @Description 颜色选择: red, green and blue sliders with a preview; 确定 reports the colour.
 */
public class ColorPickerDialog extends DialogFragment {
    /**
     * Starting colour unless setColor is called before the view is created; the sliders are seeded
     * from it.
     */
    private int color = Color.RED;
    private OnColorListener listener;
    private SeekBar sbR, sbG, sbB;
    private View preview;
    private TextView tvValue;

    public ColorPickerDialog() {
        this("");
    }

    public ColorPickerDialog(String title) {
        Bundle args = new Bundle();
        args.putString("title", title);
        setArguments(args);
    }

    public ColorPickerDialog setColor(int color) {
        // The OR forces full alpha, e.g. 0x00FF8800 becomes 0xFFFF8800, so the preview is never
        // see-through.
        this.color = color | 0xFF000000;
        return this;
    }

    public ColorPickerDialog setOnColorListener(OnColorListener listener) {
        this.listener = listener;
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        if (getDialog() != null) getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_color_picker, container, false);
        ((TextView) view.findViewById(R.id.tv_color_picker_title)).setText(requireArguments().getString("title"));
        preview = view.findViewById(R.id.v_color_picker_preview);
        tvValue = view.findViewById(R.id.tv_color_picker_value);
        sbR = view.findViewById(R.id.sb_color_picker_r);
        sbG = view.findViewById(R.id.sb_color_picker_g);
        sbB = view.findViewById(R.id.sb_color_picker_b);
        // Color.red, green and blue each give 0–255. The listener is not attached yet, so these
        // calls do not fire showColor.
        sbR.setProgress(Color.red(color));
        sbG.setProgress(Color.green(color));
        sbB.setProgress(Color.blue(color));
        SeekBar.OnSeekBarChangeListener change = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                showColor();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        sbR.setOnSeekBarChangeListener(change);
        sbG.setOnSeekBarChangeListener(change);
        sbB.setOnSeekBarChangeListener(change);
        // Called once by hand because the sliders were set before the listener existed; without it
        // the preview and hex text would stay empty until the first drag.
        showColor();
        view.findViewById(R.id.btn_color_picker_cancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.btn_color_picker_ensure).setOnClickListener(v -> {
            // Reports what showColor last computed from the sliders, not the value passed to
            // setColor.
            if (listener != null) listener.onEnsure(color);
            dismiss();
        });
        return view;
    }

    private void showColor() {
        // Color.rgb always gives full alpha, e.g. sliders 255, 128, 0 give 0xFFFF8000.
        color = Color.rgb(sbR.getProgress(), sbG.getProgress(), sbB.getProgress());
        preview.setBackgroundColor(color);
        // The mask drops the alpha byte so exactly six hex digits print, e.g. 0xFFFF8000 shows as
        // #FF8000.
        tvValue.setText(String.format("#%06X", color & 0xFFFFFF));
    }

    public interface OnColorListener {
        void onEnsure(int color);
    }
}
