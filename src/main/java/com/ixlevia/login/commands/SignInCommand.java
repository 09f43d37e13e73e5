/*
 * Handles /signin. After checking that the sender is a player, is not already signed in and is
 * registered, it passes the first argument to the user manager for a password check. On a match it
 * marks the player signed in and sends chat and title confirmations. A wrong password only
 * produces a message.
 */
package com.ixlevia.login.commands;

import com.ixlevia.login.YLLogin;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * YLLogin SignIn komutu için sınıf.
 */
public class SignInCommand implements CommandExecutor {
    
    private final YLLogin plugin;
    
    public SignInCommand(YLLogin plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (label.equalsIgnoreCase("signin")) {
            if (!(sender instanceof Player)) {
                sender.sendMessage(plugin.getLanguageManager().getMessage("messages.general.players_only"));
                return true;
            }
            
            Player player = (Player) sender;
            
            // This check runs before the registration check, so a signed-in player never sees the
            // register prompt.
            if (plugin.getUserManager().isSignedIn(player)) {
                plugin.sendMessage(player, "messages.signin.already_signed_in");
                return true;
            }
            
            if (!plugin.getUserManager().isRegistered(player)) {
                plugin.sendMessage(player, "messages.signin.need_register_first");
                // Unregistered players get the register.required title keys, the same ones used by
                // the register prompt, rather than signin keys.
                plugin.sendTitle(player, "messages.register.required.title", "messages.register.required.subtitle");
                return true;
            }
            
            if (args.length == 0) {
                plugin.sendMessage(player, "messages.signin.usage");
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getLanguageManager().getMessage("messages.signin.tip")));
                return true;
            }
            
            if (args.length > 0) {
                // Only args[0] is compared, and checkPassword decides whether it matches. A
                // failure just sends incorrect_password; nothing is counted or locked here.
                if (plugin.getUserManager().checkPassword(player, args[0])) {
                    plugin.getUserManager().signInPlayer(player);
                    plugin.sendMessage(player, "messages.signin.success.chat");
                    plugin.sendTitle(player, "messages.signin.success.title", "messages.signin.success.subtitle");
                    
                    // Son konuma işlemleri
                    if (plugin.getUserManager().hasLastLocation(player)) {
                        plugin.sendMessage(player, "messages.back.teleported_to_starting");
                    }
                } else {
                    plugin.sendMessage(player, "messages.signin.incorrect_password");
                }
            }
            return true;
        }
        return false;
    }
}
