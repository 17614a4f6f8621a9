package ru.rustore.godot.pay;

public final class R {
    private R() {
    }
}
