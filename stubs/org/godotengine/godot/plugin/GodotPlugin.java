// Stand-in for the game engine's plugin base class (org.godotengine.godot.plugin.GodotPlugin): the
// engine's plugin bridge is native code that cannot load on a JVM. It runs work on the activity's UI
// thread and, as the engine does, delivers only signals that getPluginSignals() registered, with
// arguments of the registered types; any other signal is refused and logged.
package org.godotengine.godot.plugin;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Collections;
import java.util.Set;

import org.godotengine.godot.Godot;

public abstract class GodotPlugin {
    private static final String TAG = "GodotPlugin";

    private final Godot godot;

    public GodotPlugin(Godot godot) {
        this.godot = godot;
    }

    protected Godot getGodot() {
        return godot;
    }

    protected Activity getActivity() {
        return godot.getActivity();
    }

    protected void runOnUiThread(Runnable action) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(action);
        } else {
            new Handler(Looper.getMainLooper()).post(action);
        }
    }

    public abstract String getPluginName();

    public Set<SignalInfo> getPluginSignals() {
        return Collections.emptySet();
    }

    public void onGodotMainLoopStarted() {
    }

    public void onMainDestroy() {
    }

    protected void emitSignal(String signalName, Object... signalArgs) {
        for (SignalInfo info : getPluginSignals()) {
            if (!info.getName().equals(signalName)) {
                continue;
            }
            Class<?>[] types = info.getParamTypes();
            boolean matches = types.length == signalArgs.length;
            for (int i = 0; matches && i < types.length; i++) {
                matches = types[i].isInstance(signalArgs[i]);
            }
            if (!matches) {
                Log.e(TAG, "Refused signal " + signalName + ": arguments do not match its registered types");
                return;
            }
            godot.deliverSignal(getPluginName(), signalName, signalArgs);
            return;
        }
        Log.e(TAG, "Refused signal " + signalName + ": not registered by " + getPluginName());
    }
}
