/*
 * Empty marker posted on EventBus to tell waiting screens an ad flow ended.
 */
package com.velrorio.camera.ad;

public class ADCloseEvent {
}
