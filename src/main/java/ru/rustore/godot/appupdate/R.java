package ru.rustore.godot.appupdate;

public final class R {
    private R() {
    }
}
