/*
 * Declares an engine bound to FlutterJNI that sends, checks readiness and queries by integer
 * channel and string data.
 */
package flutter.engine;

import io.flutter.embedding.engine.FlutterJNI;
import io.flutter.embedding.engine.systemchannels.c_2;

public interface PlatformEngine {
    void attach(FlutterJNI jni);
    void setChannel(c_2 channel);
    void destroy();
    void send(int channel, String data);
    boolean isReady(int channel, String data);
    String query(int channel, String data);
}
