// Stand-in for OneSignal: keeps whether push notifications are subscribed.
package com.onesignal;

public class OneSignal {
    private static boolean subscribed = true;

    /** Turns the push subscription on or off. */
    public static void setSubscription(boolean subscribe) {
        // Only stored here; OneSignal also syncs it remotely.
        subscribed = subscribe;
    }

    /** For tests. */
    public static boolean isSubscribed() {
        return subscribed;
    }
}
