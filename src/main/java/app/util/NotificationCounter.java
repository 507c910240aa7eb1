package app.util;

/**
 * Count of unseen notifications shown on the notifications badge.
 */
public final class NotificationCounter {

    private static int count;

    // Called once the notifications were opened
    public static synchronized void reset() {
        count = 0;
    }
}
