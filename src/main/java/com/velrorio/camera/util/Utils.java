package com.velrorio.camera.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class Utils {

    /**
     * a / b rounded half up to scale decimals.
     */
    public static double div(double a, double b, int scale) {
        return BigDecimal.valueOf(a).divide(BigDecimal.valueOf(b), scale, RoundingMode.HALF_UP).doubleValue();
    }
}
