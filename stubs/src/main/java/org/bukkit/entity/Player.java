/*
 * Only a few of Bukkit's Player methods.
 */
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

/**
 * Stand-in for the Bukkit API's player.
 */
public interface Player extends CommandSender {
    UUID getUniqueId();

    Location getLocation();

    World getWorld();

    boolean teleport(Location location);

    void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut);

    boolean isOp();
}
