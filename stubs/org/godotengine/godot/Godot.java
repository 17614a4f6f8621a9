// Stand-in for the game engine's Godot object (org.godotengine.godot): the engine's plugin bridge is
// native Android code that cannot load on a JVM. It holds the game's activity, as plugins are built
// with it, and hands each plugin signal to whoever plays the game scripts' side.
package org.godotengine.godot;

import android.app.Activity;

public class Godot {
    /** Receives the signals that plugins emit, as the game's scripts would. */
    public interface SignalListener {
        void onSignal(String pluginName, String signalName, Object[] args);
    }

    private final Activity activity;
    private SignalListener signalListener;

    public Godot(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setSignalListener(SignalListener listener) {
        this.signalListener = listener;
    }

    /** Called by GodotPlugin.emitSignal for each signal the engine accepts. */
    public void deliverSignal(String pluginName, String signalName, Object[] args) {
        if (signalListener != null) {
            signalListener.onSignal(pluginName, signalName, args);
        }
    }
}
