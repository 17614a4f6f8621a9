// Stand-in for the game engine's Godot object (org.godotengine.godot): the engine's plugin bridge is
// native Android code that cannot load on a JVM. It holds the game's activity, as plugins are built
// with it, and hands each plugin signal to whoever plays the game scripts' side. As the engine does at
// the game's start, it creates the plugins that the app's manifest registers (application meta-data
// "org.godotengine.plugin.v2.<name>" = plugin class) and gives them by name (getPlugins).
package org.godotengine.godot;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;

import org.godotengine.godot.plugin.GodotPlugin;

public class Godot {
    /** Receives the signals that plugins emit, as the game's scripts would. */
    public interface SignalListener {
        void onSignal(String pluginName, String signalName, Object[] args);
    }

    private static final String TAG = "Godot";
    private static final String PLUGIN_PREFIX = "org.godotengine.plugin.v2.";

    private final Activity activity;
    private SignalListener signalListener;
    private Map<String, GodotPlugin> plugins;

    public Godot(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    /** The plugins that the app's manifest registers, by their registered names; created on first call. */
    public Map<String, GodotPlugin> getPlugins() {
        if (plugins == null) {
            plugins = new LinkedHashMap<>();
            Bundle metaData = null;
            try {
                metaData = activity.getPackageManager()
                        .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "App not found: " + activity.getPackageName());
            }
            for (String key : metaData == null ? Collections.<String>emptySet() : new TreeSet<>(metaData.keySet())) {
                if (!key.startsWith(PLUGIN_PREFIX)) {
                    continue;
                }
                String name = key.substring(PLUGIN_PREFIX.length());
                String className = metaData.getString(key);
                GodotPlugin plugin;
                try {
                    plugin = (GodotPlugin) Class.forName(className).getConstructor(Godot.class).newInstance(this);
                } catch (ReflectiveOperationException | ClassCastException | NullPointerException e) {
                    Log.e(TAG, "Skipped plugin " + name + ": cannot create " + className + ": " + e);
                    continue;
                }
                if (!name.equals(plugin.getPluginName())) {
                    Log.e(TAG, "Skipped plugin " + name + ": " + className + " is named " + plugin.getPluginName());
                    continue;
                }
                plugins.put(name, plugin);
            }
            plugins = Collections.unmodifiableMap(plugins);
        }
        return plugins;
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
