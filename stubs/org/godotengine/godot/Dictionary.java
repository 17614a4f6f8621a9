// Stand-in for the game engine's Dictionary (org.godotengine.godot.Dictionary): the scripts'
// dictionaries arrive in plugins as a map of names to values.
package org.godotengine.godot;

import java.util.HashMap;

public class Dictionary extends HashMap<String, Object> {
}
