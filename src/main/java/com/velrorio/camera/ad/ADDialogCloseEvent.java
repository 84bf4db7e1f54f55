package com.velrorio.camera.ad;

/**
 * Empty event type carrying no data; only its type identifies it.
 */
public class ADDialogCloseEvent {
}
