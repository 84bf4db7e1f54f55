package com.velrorio.camera.util;

import android.graphics.Color;

import com.velrorio.camera.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * @Description 涂鸦颜色和边框
 */
public class ThisUtils {

    /**
     * Position 0 is the custom colour (chosen in ColorPickerDialog), so its value is never read.
     */
    public static List<Integer> getGraffitiColor() {
        return new ArrayList<>(Arrays.asList(Color.TRANSPARENT, 0xFFF44336, 0xFFFF9800, 0xFFFFEB3B, 0xFF4CAF50,
                0xFF00BCD4, 0xFF2196F3, 0xFF9C27B0, Color.BLACK, Color.WHITE));
    }

    /**
     * Same order and length as getGraffitiColor.
     */
    public static List<Integer> getGraffitiColorIcon() {
        return new ArrayList<>(Arrays.asList(R.mipmap.ic_graffiti_color0, R.mipmap.ic_graffiti_color1,
                R.mipmap.ic_graffiti_color2, R.mipmap.ic_graffiti_color3, R.mipmap.ic_graffiti_color4,
                R.mipmap.ic_graffiti_color5, R.mipmap.ic_graffiti_color6, R.mipmap.ic_graffiti_color7,
                R.mipmap.ic_graffiti_color8, R.mipmap.ic_graffiti_color9));
    }

    /**
     * Position 0 is "no frame".
     */
    public static List<Integer> getFrames() {
        return new ArrayList<>(Arrays.asList(R.mipmap.ic_frame_none, R.mipmap.ic_frame01, R.mipmap.ic_frame02,
                R.mipmap.ic_frame03, R.mipmap.ic_frame04, R.mipmap.ic_frame05, R.mipmap.ic_frame06));
    }
}
