/*
 * Stand-in for the Getui push SDK's PushManager (not served by any registry). It keeps only the
 * members the app calls: initialize registers this install and gives it a client id, kept in the
 * app's preferences; getClientid returns it (null before initialize). No push is delivered.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        SharedPreferences prefs = prefs(context);
        if (!prefs.contains("clientid")) {
            prefs.edit().putString("clientid", UUID.randomUUID().toString().replace("-", "")).commit();
        }
    }

    public String getClientid(Context context) {
        return prefs(context).getString("clientid", null);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("push_stand_in", Context.MODE_PRIVATE);
    }
}
