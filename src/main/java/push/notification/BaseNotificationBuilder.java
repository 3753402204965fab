/*
 * Builds the collapsed custom layout for push notifications. buildContentView fills a RemoteViews
 * layout with title, content, current time and an icon, hides the expandable image and text views,
 * and assigns it to notification.contentView. When MinSdkChecker reports no support, the
 * notification is left unchanged. bindAppIcon, reused by the subclasses, prefers a large icon
 * downloaded from the message's URL and falls back to the app icon of the package named in the
 * message.
 */
package push.notification;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RemoteViews;

import com.meizu.cloud.pushsdk.handler.MessageV3;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.util.MinSdkChecker;

import eg.BaseNotification;
import hg.NotificationIds;

/**
 * 默认消息样式
 */
public class BaseNotificationBuilder extends BaseNotification {

    public BaseNotificationBuilder(Context context, PushNotificationBuilder builder) {
        super(context, builder);
    }

    @Override
    protected void buildContentView(Notification notification, MessageV3 messageV3) {
        if (MinSdkChecker.isSupportNotificationBuild()) {
            //通知普通布局
            RemoteViews contentView = new RemoteViews(context.getPackageName(), NotificationIds.layoutId(context));
            contentView.setTextViewText(NotificationIds.titleId(context), messageV3.getTitle());
            contentView.setTextViewText(NotificationIds.contentId(context), messageV3.getContent());
            // setLong remotely calls the view's setTime method with the current wall-clock
            // milliseconds.
            contentView.setLong(NotificationIds.timeId(context), "setTime", System.currentTimeMillis());
            bindAppIcon(contentView, messageV3);
            //扩展的图片和文本设置gone
            contentView.setViewVisibility(NotificationIds.expandableImageId(context), View.GONE);
            contentView.setViewVisibility(NotificationIds.expandableTextId(context), View.GONE);
            notification.contentView = contentView;
        }

    }

    protected void bindAppIcon(RemoteViews contentView, MessageV3 messageV3) {
        // A download is tried only when an icon setting exists, images are not skipped and the
        // setting does not ask for the default icon. A download that fails still falls through to
        // the app icon.
        if (messageV3.getAppIconSetting() != null && !shouldSkipImages() && !messageV3.getAppIconSetting().isDefaultLargeIcon()) {
            Bitmap bitmap = loadBitmap(messageV3.getAppIconSetting().getLargeIconUrl());
            if (bitmap != null) {
                contentView.setImageViewBitmap(NotificationIds.appIconId(context), bitmap);
                // Returning here keeps the fallback from overwriting the downloaded icon.
                return;
            }
        }
        Bitmap bitmap = loadAppIcon(context, messageV3.getUploadDataPackageName());
        contentView.setImageViewBitmap(NotificationIds.appIconId(context), bitmap);
    }
}
