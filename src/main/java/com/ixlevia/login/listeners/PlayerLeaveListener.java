/*
 * Clears the signed-in flag of registered players when they quit, so the join listener asks them
 * to sign in on their next visit. The files of unregistered players are left untouched.
 */
package com.ixlevia.login.listeners;

import com.ixlevia.login.YLLogin;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerLeaveListener implements Listener {
    private final YLLogin plugin;
    
    public PlayerLeaveListener(YLLogin plugin) {
        this.plugin = plugin;
    }
    
    @EventHandler
    public void onPlayerLeaves(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        
        if (plugin.getUserManager().isRegistered(player)) {
            plugin.getUserManager().signOutPlayer(player);
        }
    }
}
