// Stand-in for one of the Flutter engine's system channels (the engine is a host program and is not
// rebuilt here); nothing is called on it.
package io.flutter.embedding.engine.systemchannels;

public class c_2 {
}
