package com.facebook.notifications;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Facebook's in-app notifications library, which can't be had here. A push message
 * that carries a Facebook card ("fb_push_card") is the library's to present; the stand-in keeps
 * the cards it is asked to present, with the intent each would open, where the host can read them.
 */
public class NotificationsManager {

    private static final List<Intent> presented = new ArrayList<Intent>();

    public static boolean canPresentCard(Bundle data) {
        return data != null && data.containsKey("fb_push_card");
    }

    public static void presentNotification(Context context, Bundle data, Intent intent) {
        synchronized (presented) {
            // Nothing is shown; the intent is only stored, where the library posts a notification
            // for the card.
            presented.add(new Intent(intent).putExtra("fb_push_card", data.getString("fb_push_card")));
        }
    }

    /** The cards presented so far, as the intents they open (with the card in "fb_push_card"). */
    public static List<Intent> getPresented() {
        synchronized (presented) {
            return new ArrayList<Intent>(presented);
        }
    }
}
