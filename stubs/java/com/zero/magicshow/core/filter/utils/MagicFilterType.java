// Stand-in for the com.zero.magicshow camera/GL filter library: the filter types (adjustments and picture filters).
package com.zero.magicshow.core.filter.utils;

public enum MagicFilterType {
    NONE, IMAGE_ADJUST, CONTRAST, SATURATION, SHARPEN, BRIGHTNESS, HUE,
    WARM, COOL, SUNRISE, SUNSET, ROMANCE, SAKURA, ANTIQUE, SKETCH
}
