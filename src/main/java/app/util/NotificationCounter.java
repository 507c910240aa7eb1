package app.util;

/**
 * Count of unseen notifications: the server keeps it (the tabs' badges read its summary), so
 * nothing is held here.
 */
public final class NotificationCounter {

    // Called once the notifications were opened
    public static void reset() {
    }
}
