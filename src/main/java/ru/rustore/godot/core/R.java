package ru.rustore.godot.core;

public final class R {
    private R() {
    }
}
