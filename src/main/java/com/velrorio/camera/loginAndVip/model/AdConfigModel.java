package com.velrorio.camera.loginAndVip.model;

/** Server answer that only carries a code (200 = success). */
public class AdConfigModel {
    public int code;
}
