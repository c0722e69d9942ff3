package com.dc.angry.api.service.external;

/**
 * Local (scheduled) notifications.
 */
public interface ILocalPushService {

    /**
     * Tells the service whether the user accepted the privacy policy.
     */
    void submitPolicyResult(boolean agreed);

    /**
     * Schedules a notification. A notification with the same identifier replaces the shown one.
     */
    void addLocalNotification(LocalNotification notification);

    /**
     * Cancels a pending notification and removes a shown one.
     */
    void removeLocalNotification(int identifier);

    /**
     * Cancels and removes all notifications of this service.
     */
    void clearLocalNotifications();

    /**
     * One local notification.
     */
    class LocalNotification {
        public int identifier;
        /**
         * Time to show, in epoch milliseconds. A past time shows at once.
         */
        public long showTime;
        public String title;
        public String content;

        public LocalNotification() {
        }
    }
}
