// Stand-in for the push SDK's base notification builder (the SDK is not rebuilt here): builds a
// Notification from a MessageV3 through the two view hooks, and gives subclasses the network check,
// image loading and the app-icon lookup they use.
package eg;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.meizu.cloud.pushsdk.handler.MessageV3;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public abstract class BaseNotification {

    protected Context context;

    public BaseNotification(Context context, PushNotificationBuilder builder) {
        this.context = context;
    }

    /** Builds the notification for the message; its custom views come from the two hooks. */
    public Notification buildNotification(MessageV3 messageV3, PendingIntent contentIntent) {
        Notification notification = new Notification.Builder(context)
                .setContentTitle(messageV3.getTitle())
                .setContentText(messageV3.getContent())
                .setContentIntent(contentIntent)
                .setWhen(System.currentTimeMillis())
                .build();
        buildContentView(notification, messageV3);
        buildBigContentView(notification, messageV3, contentIntent);
        return notification;
    }

    protected void buildContentView(Notification notification, MessageV3 messageV3) {
    }

    protected void buildBigContentView(Notification notification, MessageV3 messageV3, PendingIntent contentIntent) {
    }

    /** Images are not fetched while the device has no network connection. */
    protected boolean shouldSkipImages() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info == null || !info.isConnected();
    }

    /** The image at the URL, or null when it can't be read or decoded. */
    protected Bitmap loadBitmap(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /** The package's icon drawn into a Bitmap, or null when the package is not installed. */
    protected Bitmap loadAppIcon(Context context, String packageName) {
        Drawable icon;
        try {
            icon = context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        if (icon instanceof BitmapDrawable) {
            return ((BitmapDrawable) icon).getBitmap();
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, icon.getIntrinsicWidth()),
                Math.max(1, icon.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        icon.draw(canvas);
        return bitmap;
    }
}
