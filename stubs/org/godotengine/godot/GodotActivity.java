// Stand-in for the game engine's activity (org.godotengine.godot.GodotActivity), which hosts the
// engine's view; the engine itself is not rebuilt here.
package org.godotengine.godot;

import android.app.Activity;

public abstract class GodotActivity extends Activity {
}
