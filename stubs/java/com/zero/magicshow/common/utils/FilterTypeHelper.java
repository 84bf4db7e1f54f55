// Stand-in for the com.zero.magicshow camera/GL filter library: thumbnail and name resources of each filter.
package com.zero.magicshow.common.utils;

import com.zero.magicshow.R;
import com.zero.magicshow.core.filter.utils.MagicFilterType;

public class FilterTypeHelper {

    public static int FilterType2Thumb(MagicFilterType type) {
        switch (type) {
            case WARM: return R.mipmap.filter_thumb_warm;
            case COOL: return R.mipmap.filter_thumb_cool;
            case SUNRISE: return R.mipmap.filter_thumb_sunrise;
            case SUNSET: return R.mipmap.filter_thumb_sunset;
            case ROMANCE: return R.mipmap.filter_thumb_romance;
            case SAKURA: return R.mipmap.filter_thumb_sakura;
            case ANTIQUE: return R.mipmap.filter_thumb_antique;
            case SKETCH: return R.mipmap.filter_thumb_sketch;
            default: return R.mipmap.filter_thumb_none;
        }
    }

    public static int FilterType2Name(MagicFilterType type) {
        switch (type) {
            case WARM: return R.string.filter_name_warm;
            case COOL: return R.string.filter_name_cool;
            case SUNRISE: return R.string.filter_name_sunrise;
            case SUNSET: return R.string.filter_name_sunset;
            case ROMANCE: return R.string.filter_name_romance;
            case SAKURA: return R.string.filter_name_sakura;
            case ANTIQUE: return R.string.filter_name_antique;
            case SKETCH: return R.string.filter_name_sketch;
            default: return R.string.filter_name_none;
        }
    }
}
