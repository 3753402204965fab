/*
 * Expanded push notification with extra text, built on the bigLayoutId layout. It sets title, time
 * and the inherited icon, plus the style's expandable text when present, and stores the result as
 * bigContentView. Unlike the picture variant, it sets no content text.
 */
package push.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.meizu.cloud.pushsdk.handler.MessageV3;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.util.MinSdkChecker;

import hg.NotificationIds;

/**
 * 大文本消息
 */
public class BigTextNotificationBuilder extends BaseNotificationBuilder{

    public BigTextNotificationBuilder(Context context, PushNotificationBuilder builder) {
        super(context, builder);
    }

    @Override
    protected void buildBigContentView(Notification notification, MessageV3 messageV3, PendingIntent contentIntent) {
        // On unsupported platforms bigContentView stays unset.
        if(MinSdkChecker.isSupportNotificationBuild()){
            //通知扩展布局
            RemoteViews contentView = new RemoteViews(context.getPackageName(), NotificationIds.bigLayoutId(context));
            contentView.setTextViewText(NotificationIds.titleId(context), messageV3.getTitle());
            contentView.setLong(NotificationIds.timeId(context), "setTime", System.currentTimeMillis());
            bindAppIcon(contentView, messageV3);
            // Visibility changes only for non-empty text; otherwise the text view keeps the
            // layout's own visibility.
            if(messageV3.getNotificationStyle() != null &&
                    !TextUtils.isEmpty(messageV3.getNotificationStyle().getExpandableText())){
                contentView.setViewVisibility(NotificationIds.expandableTextId(context), View.VISIBLE);
                contentView.setTextViewText(NotificationIds.expandableTextId(context), messageV3.getNotificationStyle().getExpandableText());
            }

            notification.bigContentView = contentView;
        }
    }
}
