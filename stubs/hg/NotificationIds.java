// Stand-in for the push SDK's lookup of the notification layout and view ids (the SDK is not rebuilt
// here): each id is found by name in the app's own resources.
package hg;

import android.content.Context;

public class NotificationIds {

    public static int layoutId(Context context) {
        return id(context, "push_expandable_big_image_notification", "layout");
    }

    public static int bigLayoutId(Context context) {
        return id(context, "push_expandable_big_text_notification", "layout");
    }

    public static int titleId(Context context) {
        return id(context, "push_title", "id");
    }

    public static int contentId(Context context) {
        return id(context, "push_content", "id");
    }

    public static int timeId(Context context) {
        return id(context, "push_time", "id");
    }

    public static int appIconId(Context context) {
        return id(context, "push_app_icon", "id");
    }

    public static int expandableImageId(Context context) {
        return id(context, "push_expandable_image", "id");
    }

    public static int expandableTextId(Context context) {
        return id(context, "push_expandable_text", "id");
    }

    private static int id(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
