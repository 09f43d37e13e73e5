/*
 * Handles /yllback. A signed-in player with a stored last location is teleported there and told of
 * the success, and the stored location is then cleared. A second use therefore fails until a new
 * location is stored. Each failed precondition gets its own message.
 */
package com.ixlevia.login.commands;

import com.ixlevia.login.YLLogin;

import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /yllback komutu için sınıf.
 */
public class YLLBackCommand implements CommandExecutor {
    
    private final YLLogin plugin;
    
    public YLLBackCommand(YLLogin plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (label.equalsIgnoreCase("yllback")) {
            if (!(sender instanceof Player)) {
                sender.sendMessage(plugin.getLanguageManager().getMessage("messages.general.players_only"));
                return true;
            }
            
            Player player = (Player) sender;
            
            // Sign-in is checked first, so a player who has not signed in cannot be moved even
            // when a location is stored.
            if (!plugin.getUserManager().isSignedIn(player)) {
                plugin.sendMessage(player, "messages.back.not_signed_in");
                return true;
            }
            
            if (!plugin.getUserManager().hasLastLocation(player)) {
                plugin.sendMessage(player, "messages.back.no_last_location");
                return true;
            }
            
            Location lastLocation = plugin.getUserManager().getLastLocation(player);
            // The null check covers a stored location that hasLastLocation reported as present
            // but getLastLocation could not return. In that case nothing is cleared.
            if (lastLocation != null) {
                player.teleport(lastLocation);
                plugin.sendMessage(player, "messages.back.success");
                // The location is cleared only after the teleport call. A repeat /yllback then
                // hits no_last_location.
                plugin.getUserManager().clearLastLocation(player);
            } else {
                plugin.sendMessage(player, "messages.back.failed");
            }
            
            return true;
        }
        return false;
    }
}
