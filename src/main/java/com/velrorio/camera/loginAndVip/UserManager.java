/*
 * Single instance that reads and writes one JSON entry in the "user" preferences. Login and VIP
 * state are derived from that entry on every call, with nothing cached in memory.
 */
package com.velrorio.camera.loginAndVip;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.velrorio.camera.App;
import com.velrorio.camera.loginAndVip.model.User;

/**
 * The logged-in user, kept as JSON in SharedPreferences so that it survives a restart.
 */
public class UserManager {
    private static final String KEY_USER = "curUser";
    private static UserManager instance;
    private final Gson gson = new Gson();

    public static synchronized UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    /**
     * Needs App.onCreate to have run, since App.getContext is null before it.
     */
    private SharedPreferences prefs() {
        return App.getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    public boolean isLogin() {
        return getCurUser() != null;
    }

    public boolean isVip() {
        User user = getCurUser();
        // isVip must equal 1; any other value, or no saved user, counts as not VIP.
        return user != null && user.isVip == 1;
    }

    /** The saved user, or null when nobody is logged in. */
    public User getCurUser() {
        String json = prefs().getString(KEY_USER, null);
        // Each call parses the JSON anew, so edits to a returned User are kept only after
        // saveUser.
        return json == null ? null : gson.fromJson(json, User.class);
    }

    public void saveUser(User user) {
        prefs().edit().putString(KEY_USER, gson.toJson(user)).apply();
    }

    public void logOut() {
        prefs().edit().remove(KEY_USER).apply();
    }
}
