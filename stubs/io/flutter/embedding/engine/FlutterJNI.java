// Stand-in for the Flutter engine's native interface (the engine is a host program and is not
// rebuilt here); nothing is called on it.
package io.flutter.embedding.engine;

public class FlutterJNI {
}
