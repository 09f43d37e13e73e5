package org.bukkit;

/**
 * Stand-in for the Bukkit API's world: only its name.
 */
public final class World {
    private final String name;

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
