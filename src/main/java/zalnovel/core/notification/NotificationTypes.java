/*
 * Holds the notification type strings that belong on the groups tab; the class carries only
 * constants.
 */
package zalnovel.core.notification;

public final class NotificationTypes {

    /**
     * Notification types of the groups tab.
     */
    public static final String[] GROUP_TYPES = {"group_post", "group_mentioned", "group_commented", "group_liked",
            "group_invited", "group_member_added", "group_request_accepted", "poll_group_created"};

    /**
     * Private, so no instance can ever be made.
     */
    private NotificationTypes() {
    }
}
