// Stand-in for the Flutter host activity (the Flutter engine is a host program and is not rebuilt
// here): creates a FlutterEngine, hands it to configureFlutterEngine(engine) to register plug-ins,
// and detaches them on destroy. It draws no Dart UI.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {

    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets no content view here, whereas Flutter's FlutterActivity shows a FlutterView that
        // draws the Dart UI.
        flutterEngine = new FlutterEngine(this);
        configureFlutterEngine(flutterEngine);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        flutterEngine.destroy();
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }
}
