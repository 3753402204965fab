/*
 * Expanded push notification that adds an optional large picture. buildBigContentView fills the
 * same layout as the collapsed view with title, content, time and the inherited icon.
 * bindExpandableImage then shows the downloaded picture or hides its slot. The result becomes
 * notification.bigContentView; the collapsed view comes from the inherited buildContentView.
 */
package push.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.meizu.cloud.pushsdk.handler.MessageV3;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.util.MinSdkChecker;

import hg.NotificationIds;

/**
 * 大图消息
 */
public class BigPictureNotificationBuilder extends BaseNotificationBuilder {

    public BigPictureNotificationBuilder(Context context, PushNotificationBuilder builder) {
        super(context, builder);
    }

    private void bindExpandableImage(RemoteViews contentView, MessageV3 messageV3) {
        // With no style, the image view's visibility is not touched, so it keeps whatever the
        // layout defines.
        if (messageV3.getNotificationStyle() == null) return;
        // When images are skipped the slot is likewise left as the layout defines it.
        if (!shouldSkipImages()) {
            if (!TextUtils.isEmpty(messageV3.getNotificationStyle().getExpandableImageUrl())) {
                Bitmap bitmap = loadBitmap(messageV3.getNotificationStyle().getExpandableImageUrl());
                if (bitmap != null) {
                    contentView.setViewVisibility(NotificationIds.expandableImageId(context), View.VISIBLE);
                    contentView.setImageViewBitmap(NotificationIds.expandableImageId(context), bitmap);
                    // The return means the GONE below applies only when the URL is empty or the
                    // download failed.
                    return;
                }
            }
            contentView.setViewVisibility(NotificationIds.expandableImageId(context), View.GONE);
        }
    }

    @Override
    protected void buildBigContentView(Notification notification, MessageV3 messageV3, PendingIntent contentIntent) {
        if (MinSdkChecker.isSupportNotificationBuild()) {
            //通知扩展布局
            RemoteViews contentView = new RemoteViews(context.getPackageName(), NotificationIds.layoutId(context));
            contentView.setTextViewText(NotificationIds.titleId(context), messageV3.getTitle());
            contentView.setTextViewText(NotificationIds.contentId(context), messageV3.getContent());
            contentView.setLong(NotificationIds.timeId(context), "setTime", System.currentTimeMillis());
            bindAppIcon(contentView, messageV3);
            bindExpandableImage(contentView, messageV3);
            notification.bigContentView = contentView;
        }

    }

}
