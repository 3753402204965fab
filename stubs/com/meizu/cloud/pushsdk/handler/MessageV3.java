// Stand-in for the push SDK's received message (the SDK is not rebuilt here): plain values filled by
// whoever makes the message, with its app-icon setting and notification style.
package com.meizu.cloud.pushsdk.handler;

public class MessageV3 {

    private final String title;
    private final String content;
    private final String uploadDataPackageName;
    private final AppIconSetting appIconSetting;
    private final NotificationStyle notificationStyle;

    public MessageV3(String title, String content, String uploadDataPackageName,
                     AppIconSetting appIconSetting, NotificationStyle notificationStyle) {
        this.title = title;
        this.content = content;
        this.uploadDataPackageName = uploadDataPackageName;
        this.appIconSetting = appIconSetting;
        this.notificationStyle = notificationStyle;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUploadDataPackageName() {
        return uploadDataPackageName;
    }

    public AppIconSetting getAppIconSetting() {
        return appIconSetting;
    }

    public NotificationStyle getNotificationStyle() {
        return notificationStyle;
    }

    /** The large icon of the message: the app's own one, or an image at a URL. */
    public static class AppIconSetting {
        private final boolean defaultLargeIcon;
        private final String largeIconUrl;

        public AppIconSetting(boolean defaultLargeIcon, String largeIconUrl) {
            this.defaultLargeIcon = defaultLargeIcon;
            this.largeIconUrl = largeIconUrl;
        }

        public boolean isDefaultLargeIcon() {
            return defaultLargeIcon;
        }

        public String getLargeIconUrl() {
            return largeIconUrl;
        }
    }

    /** What the expanded notification shows: an image at a URL, or a longer text. */
    public static class NotificationStyle {
        private final String expandableImageUrl;
        private final String expandableText;

        public NotificationStyle(String expandableImageUrl, String expandableText) {
            this.expandableImageUrl = expandableImageUrl;
            this.expandableText = expandableText;
        }

        public String getExpandableImageUrl() {
            return expandableImageUrl;
        }

        public String getExpandableText() {
            return expandableText;
        }
    }
}
