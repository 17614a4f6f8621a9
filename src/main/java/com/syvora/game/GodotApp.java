package com.syvora.game;

import org.godotengine.godot.GodotActivity;

/**
 * The game's activity, started by RuStoreIntentFilterActivity; the engine runs the game in it.
 */
public class GodotApp extends GodotActivity {
}
