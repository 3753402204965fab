/*
 * Renders notifications from the base, big-picture and big-text builders under Robolectric and
 * checks the inflated views. It checks the title, content and time texts, the large app icon, and
 * the expandable image or text. setUp writes a 7×3 PNG to a temporary file and gives the app a 5×5
 * icon, so an image 7 wide shows that a URL was loaded and one 5 wide shows the package-icon
 * fallback. build makes a message, builds the notification and picks its collapsed or big
 * RemoteViews. show inflates them, and visibilityOnUpdate checks what a reapply leaves visible.
 */
package push.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.evlenix.withu.R;
import com.meizu.cloud.pushsdk.handler.MessageV3;
import com.meizu.cloud.pushsdk.handler.MessageV3.AppIconSetting;
import com.meizu.cloud.pushsdk.handler.MessageV3.NotificationStyle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import eg.BaseNotification;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationBuildersTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private String png;
    private String missing;

    @Before
    public void setUp() throws Exception {
        File file = File.createTempFile("push", ".png");
        file.deleteOnExit();
        ImageIO.write(new BufferedImage(7, 3, BufferedImage.TYPE_INT_RGB), "png", file);
        // A file: URI lets the builders load the image from disk; missing names a file that is
        // never created.
        png = file.toURI().toString();
        missing = png + ".missing";
        shadowOf(ctx.getPackageManager()).setApplicationIcon(ctx.getPackageName(),
                new BitmapDrawable(ctx.getResources(), Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888)));
    }

    private RemoteViews build(BaseNotification builder, AppIconSetting icon, NotificationStyle style, boolean big) {
        MessageV3 message = new MessageV3("Title", "Content", ctx.getPackageName(), icon, style);
        Notification n = builder.buildNotification(message, null);
        return big ? n.bigContentView : n.contentView;
    }

    private View show(RemoteViews views) {
        // Inflates the RemoteViews into a throwaway parent to get the view tree the notification
        // would show.
        return views.apply(ctx, new FrameLayout(ctx));
    }

    /** Shows the view first, then reapplies the RemoteViews as a notification update does. */
    private int visibilityOnUpdate(RemoteViews views, int id) {
        View root = show(views);
        // Making the view VISIBLE first means only an explicit visibility action in the
        // RemoteViews can turn it GONE again; a view that is merely GONE in the layout would stay
        // VISIBLE.
        root.findViewById(id).setVisibility(View.VISIBLE);
        views.reapply(ctx, root);
        return root.findViewById(id).getVisibility();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int imageWidth(View root, int id) {
        // Reads the shown bitmap's width, telling the 7-wide test image from the 5-wide app icon.
        return ((BitmapDrawable) ((ImageView) root.findViewById(id)).getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void baseBuilderFillsCollapsedView() {
        RemoteViews views = build(new BaseNotificationBuilder(ctx, null),
                new AppIconSetting(false, png), new NotificationStyle(png, "More"), false);
        View root = show(views);
        assertEquals("Title", text(root, R.id.push_title));
        assertEquals("Content", text(root, R.id.push_content));
        // Only non-empty is checked, because the time text depends on the clock.
        assertFalse(text(root, R.id.push_time).isEmpty());
        // defaultLargeIcon is false and the URL loads, so the large icon is the 7-wide PNG.
        assertEquals(7, imageWidth(root, R.id.push_app_icon));
        // The collapsed view hides both expandable parts on update, even though the style supplies
        // an image and a text.
        assertEquals(View.GONE, visibilityOnUpdate(views, R.id.push_expandable_image));
        assertEquals(View.GONE, visibilityOnUpdate(views, R.id.push_expandable_text));
    }

    @Test
    public void bigPictureShowsLoadedImage() {
        // Only an image URL is set, and the big view shows that image at its width of 7.
        View root = show(build(new BigPictureNotificationBuilder(ctx, null),
                null, new NotificationStyle(png, null), true));
        assertEquals("Title", text(root, R.id.push_title));
        assertEquals(View.VISIBLE, root.findViewById(R.id.push_expandable_image).getVisibility());
        assertEquals(7, imageWidth(root, R.id.push_expandable_image));
    }

    @Test
    public void bigTextShowsExpandableText() {
        View root = show(build(new BigTextNotificationBuilder(ctx, null),
                null, new NotificationStyle(null, "More"), true));
        assertEquals("Title", text(root, R.id.push_title));
        assertEquals(View.VISIBLE, root.findViewById(R.id.push_expandable_text).getVisibility());
        // The style's text fills the expandable text view of the big view.
        assertEquals("More", text(root, R.id.push_expandable_text));
    }

    @Test
    public void largeIconFallsBackToPackageIcon() {
        BaseNotificationBuilder builder = new BaseNotificationBuilder(ctx, null);
        // A null setting, defaultLargeIcon true (which wins over a loadable URL), and a URL that
        // fails to load all fall back to the 5-wide package icon.
        for (AppIconSetting icon : new AppIconSetting[]{null, new AppIconSetting(true, png), new AppIconSetting(false, missing)}) {
            assertEquals(5, imageWidth(show(build(builder, icon, null, false)), R.id.push_app_icon));
        }
        // With no active network the builder is expected not to load even a readable local URL and
        // to fall back to the package icon.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(5, imageWidth(show(build(builder, new AppIconSetting(false, png), null, false)), R.id.push_app_icon));
    }

    @Test
    public void bigPictureHidesImageWhenUrlEmptyOrLoadFails() {
        // An empty URL and a URL that fails to load both make the builder hide the expandable
        // image on update.
        for (String url : new String[]{"", missing}) {
            RemoteViews views = build(new BigPictureNotificationBuilder(ctx, null), null, new NotificationStyle(url, null), true);
            assertEquals(View.GONE, visibilityOnUpdate(views, R.id.push_expandable_image));
        }
    }
}
