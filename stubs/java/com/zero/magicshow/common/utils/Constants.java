// Stand-in for the com.zero.magicshow camera/GL filter library: the picture filters offered in the lists.
package com.zero.magicshow.common.utils;

import com.zero.magicshow.core.filter.utils.MagicFilterType;

public class Constants {
    public static final MagicFilterType[] FILTER_TYPES = {
            MagicFilterType.NONE, MagicFilterType.WARM, MagicFilterType.COOL, MagicFilterType.SUNRISE,
            MagicFilterType.SUNSET, MagicFilterType.ROMANCE, MagicFilterType.SAKURA, MagicFilterType.ANTIQUE,
            MagicFilterType.SKETCH
    };
}
