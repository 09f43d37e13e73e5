/*
 * Handles /register for players. It rejects non-player senders, checks the yllogin.register
 * permission and whether the player is already registered, then requires a password of at least
 * six characters. The password goes to the user manager, and success is confirmed both in chat and
 * with a title. Replies go through plugin.sendMessage and plugin.sendTitle by message key.
 */
package com.ixlevia.login.commands;

import com.ixlevia.login.YLLogin;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * YLLogin Register komutu için sınıf.
 */
public class RegisterCommand implements CommandExecutor {
    
    private final YLLogin plugin;
    
    public RegisterCommand(YLLogin plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (label.equalsIgnoreCase("register")) {
            if (!(sender instanceof Player)) {
                // Non-player senders such as the console get the players_only text as is, without
                // colour translation or prefix.
                sender.sendMessage(plugin.getLanguageManager().getMessage("messages.general.players_only"));
                return true;
            }
            
            Player player = (Player) sender;
            
            // İzin kontrolü
            if (!player.hasPermission("yllogin.register")) {
                plugin.sendMessage(player, "messages.register.no_permission");
                return true;
            }
            
            // The registration check comes before the argument check. A registered player typing a
            // bare /register therefore sees already_registered, not the usage line.
            if (plugin.getUserManager().isRegistered(player)) {
                plugin.sendMessage(player, "messages.register.already_registered");
                return true;
            }
            
            if (args.length == 0) {
                plugin.sendMessage(player, "messages.register.usage");
                // The tip goes straight to the player with '&' codes translated, bypassing
                // plugin.sendMessage.
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getLanguageManager().getMessage("messages.register.tip")));
                return true;
            }
            
            if (args.length > 0) {
                // Length is counted in chars: "abcde" (5) is refused and "abcdef" (6) is accepted.
                // Only args[0] is used, so "/register secret1 secret1" registers "secret1" and
                // ignores the rest.
                if (args[0].length() < 6) {
                    plugin.sendMessage(player, "messages.register.password_too_short");
                    return true;
                }
                
                // The raw argument is handed to registerPlayer; how it is stored is decided there.
                plugin.getUserManager().registerPlayer(player, args[0]);
                plugin.sendMessage(player, "messages.register.success.chat");
                plugin.sendTitle(player, "messages.register.success.title", "messages.register.success.subtitle");
            }
            return true;
        }
        return false;
    }
}
