// Stand-in for the game engine's SignalInfo (org.godotengine.godot.plugin.SignalInfo): a signal's
// name and the types of its arguments, as a plugin registers it.
package org.godotengine.godot.plugin;

public final class SignalInfo {
    private final String name;
    private final Class<?>[] paramTypes;

    public SignalInfo(String name, Class<?>... paramTypes) {
        this.name = name;
        this.paramTypes = paramTypes;
    }

    public String getName() {
        return name;
    }

    public Class<?>[] getParamTypes() {
        return paramTypes.clone();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof SignalInfo && name.equals(((SignalInfo) obj).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
