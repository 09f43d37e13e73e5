/*
 * Greets every joining player according to their stored account state and, when the starting area
 * is enabled, holds players who are not signed in at a configured spot. It asks the user manager
 * whether the player is registered. It then sends either registration prompts, or a welcome back
 * followed by sign-in prompts when needed. Last, it records the player's current position before
 * any teleport so that position can be restored later. Each user-manager query reads the player's
 * file from disk, so the checks are separate snapshots rather than shared state.
 */
package com.ixlevia.login.listeners;

import com.ixlevia.login.YLLogin;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class FirstJoinListener implements Listener {
    private final YLLogin plugin;
    
    public FirstJoinListener(YLLogin plugin) {
        this.plugin = plugin;
    }
    
    @EventHandler
    public void onFirstJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        
        // Runs on every join, not only the first. The check reads the player's data file, which
        // getUserConfig creates empty when it is absent.
        if (!plugin.getUserManager().isRegistered(player)) {
            // Send register message for first-time players
            player.sendMessage("");
            plugin.sendMessage(player, "messages.register.required.chat");
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', 
                "&e&lTIP: &7Use &b/register <password> &7to register."));
            player.sendMessage("");
            
            plugin.sendTitle(player, 
                "messages.register.required.title", 
                "messages.register.required.subtitle");
        } else {
            // Send welcome back message for returning players
            plugin.sendMessage(player, "messages.general.welcome_back", 
                plugin.getLanguageManager().createPlaceholder("player", player.getName()));
            
            if (!plugin.getUserManager().isSignedIn(player)) {
                plugin.sendMessage(player, "messages.signin.required.chat");
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', 
                    "&e&lTIP: &7Use &b/signin <password> &7to sign in!"));
                
                plugin.sendTitle(player, 
                    "messages.signin.required.title", 
                    "messages.signin.required.subtitle");
            }
        }
        
        // Save player's last location and teleport to starting area if enabled
        if (plugin.getConfigManager().isStartingAreaEnabled() && !plugin.getUserManager().isSignedIn(player)) {
            // Only the first recorded location is kept. A player who rejoins while still held at
            // the starting area keeps the earlier real position, not the starting spot.
            if (!plugin.getUserManager().hasLastLocation(player)) {
                plugin.getUserManager().saveLastLocation(player, player.getLocation());
            }
            
            Location startingLocation = plugin.getConfigManager().getStartingLocation();
            // Null when the configured world isn't loaded; the player then stays where they joined
            // and gets no teleport message.
            if (startingLocation != null) {
                player.teleport(startingLocation);
                plugin.sendMessage(player, "messages.back.teleported_to_starting");
            }
        }
    }
}
