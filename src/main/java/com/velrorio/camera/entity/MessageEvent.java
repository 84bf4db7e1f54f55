package com.velrorio.camera.entity;

/**
 * EventBus message; isRefreshUser asks screens showing the user to refresh.
 */
public class MessageEvent {
    private boolean isRefreshUser;

    public static MessageEvent refreshUserEvent() {
        MessageEvent event = new MessageEvent();
        event.isRefreshUser = true;
        return event;
    }

    public boolean isRefreshUser() {
        return isRefreshUser;
    }
}
