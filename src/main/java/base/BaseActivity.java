/*
 * Subclasses can rely on the protected launch fields and rootLayout only after super.onCreate has
 * returned, because they are filled there.
 */
package base;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.evlenix.withu.R;

/**
 * Reads the game's launch extras from the launching Intent, locks the orientation and shows the
 * game layout, whose rootLayout holds the Unity player's view.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Each flag is false when its extra is absent, so a bare Intent gives landscape, not loaded,
     * and not light theme.
     */
    protected boolean isPortrait;
    protected boolean hasLoaded;
    protected boolean lightTheme;
    /**
     * null when the Intent has no launchData extra.
     */
    protected String launchData;
    protected FrameLayout rootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        launchData = intent.getStringExtra("launchData");
        isPortrait = intent.getBooleanExtra("isPortrait", false);
        hasLoaded = intent.getBooleanExtra("hasLoaded", false);
        lightTheme = intent.getBooleanExtra("lightTheme", false);
        // Portrait only when isPortrait is true; every other launch is locked to landscape.
        setRequestedOrientation(isPortrait
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_games);
        rootLayout = findViewById(R.id.rootLayout);
    }
}
