/*
 * Handles the admin-only /yllogin command: after a permission check it reads the first argument,
 * lower-cased, and either shows help, reports the plugin version, reloads configuration and
 * languages, switches the encrypt_passwords flag on or off, or resets a named player through the
 * user manager. Every reply is looked up by message key in the plugin's language manager, and its
 * '&' colour codes are translated before sending. The executor keeps only the plugin reference and
 * reaches config, language and user state through its getters. sendHelpMessage prints the help
 * block and serves both the no-argument call and the "help" subcommand.
 */
package com.ixlevia.login.commands;

import com.ixlevia.login.YLLogin;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/**
 * YLLogin ana komutu için sınıf.
 */
public class MainYLLoginCommand implements CommandExecutor {
    
    /**
     * Plugin instance through which the config, language and user managers are reached; set once
     * in the constructor.
     */
    private final YLLogin plugin;
    
    public MainYLLoginCommand(YLLogin plugin, Object legacy) {
        this.plugin = plugin;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Compares the label the sender typed, not cmd.getName(). Any other label returns false,
        // which Bukkit treats as a failed command and answers with the command's usage text.
        if (label.equalsIgnoreCase("yllogin")) {
            // Önce admin yetkisini kontrol et
            if (!sender.hasPermission("yllogin.admin")) {
                // Permission is checked before the argument count, so a sender without
                // yllogin.admin gets no_permission even for "/yllogin help". This line carries no
                // prefix, unlike the subcommand replies below.
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getLanguageManager().getMessage("messages.general.no_permission")));
                return true;
            }
            
            if (args.length == 0) {
                sendHelpMessage(sender);
                return true;
            }
            
            // Alt komutunuz varsa kontrol edin
            if (args.length >= 1) {
                // Locale.ROOT makes the lower-casing independent of the server's default locale.
                // "VERSION" therefore still matches "version" under a Turkish locale, where 'I'
                // would otherwise become a dotless i.
                String subCommand = args[0].toLowerCase(Locale.ROOT);
                
                switch (subCommand) {
                    case "help":
                        sendHelpMessage(sender);
                        break;
                    case "version":
                        // Builds a one-entry placeholder map, {version} mapped to plugin.version,
                        // which fills the messages.admin.help.version text.
                        Map<String, String> versionMap = new HashMap<>();
                        versionMap.put("version", plugin.version);
                        
                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', 
                            plugin.getLanguageManager().getPrefix() + 
                            plugin.getLanguageManager().getMessage("messages.admin.help.version", versionMap)));
                        break;
                    case "reload":
                        // Order matters here: the config is reloaded first, then the language
                        // files, and setLanguage runs last. That way it reads the language name
                        // from the reloaded config and applies it to the reloaded set, and the
                        // confirmation below is fetched in the newly selected language.
                        plugin.getConfigManager().reloadConfig();
                        plugin.getLanguageManager().loadLanguages(); // Dilleri yeniden yükle
                        plugin.getLanguageManager().setLanguage(plugin.getConfigManager().getLanguage()); // Doğru dil seç
                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', 
                            plugin.getLanguageManager().getPrefix() + 
                            plugin.getLanguageManager().getMessage("messages.general.config_reloaded")));
                        break;
                    case "encrypt":
                        // Writes true to encrypt_passwords and saves at once, so the setting
                        // survives a restart. This branch changes only the config flag.
                        plugin.getConfigManager().getConfig().set("encrypt_passwords", true);
                        plugin.getConfigManager().saveConfig();
                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', 
                            plugin.getLanguageManager().getPrefix() + 
                            plugin.getLanguageManager().getMessage("messages.main.encrypt_enabled")));
                        break;
                    case "plaintext":
                        // The plaintext branch mirrors encrypt with false. It then sends two
                        // lines: the disabled notice with the prefix, and a warning without it.
                        plugin.getConfigManager().getConfig().set("encrypt_passwords", false);
                        plugin.getConfigManager().saveConfig();
                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', 
                            plugin.getLanguageManager().getPrefix() + 
                            plugin.getLanguageManager().getMessage("messages.main.encrypt_disabled")));
                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', 
                            plugin.getLanguageManager().getMessage("messages.main.encrypt_warning")));
                        break;
                    case "resetplayer":
                        // resetplayer needs a name in args[1]. A bare "/yllogin resetplayer" gets
                        // specify_player plus the reset_usage line and stops there.
                        if (args.length < 2) {
                            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', 
                                plugin.getLanguageManager().getPrefix() + 
                                plugin.getLanguageManager().getMessage("messages.main.specify_player")));
                            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', 
                                plugin.getLanguageManager().getMessage("messages.main.reset_usage")));
                            return true;
                        }
                        
                        String targetPlayerName = args[1];
                        // The name is passed exactly as typed, and arguments after the second are
                        // ignored. The boolean from resetPlayer only decides which message
                        // follows.
                        boolean found = plugin.getUserManager().resetPlayer(targetPlayerName);
                        
                        if (found) {
                            // Both outcomes fill the same {player} placeholder and differ only in
                            // the key used: reset_success or reset_failed.
                            Map<String, String> playerMap = plugin.getLanguageManager().createPlaceholder("player", targetPlayerName);
                            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', 
                                plugin.getLanguageManager().getPrefix() + 
                                plugin.getLanguageManager().getMessage("messages.main.reset_success", playerMap)));
                        } else {
                            Map<String, String> playerMap = plugin.getLanguageManager().createPlaceholder("player", targetPlayerName);
                            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', 
                                plugin.getLanguageManager().getPrefix() + 
                                plugin.getLanguageManager().getMessage("messages.main.reset_failed", playerMap)));
                        }
                        break;
                    default:
                        // Any other first argument, for example "/yllogin foo", gets
                        // unknown_command. The method still returns true, so Bukkit adds no usage
                        // text.
                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', 
                            plugin.getLanguageManager().getPrefix() + 
                            plugin.getLanguageManager().getMessage("messages.main.unknown_command")));
                        break;
                }
            }
            return true;
        }
        return false;
    }
    
    /**
     * Sends nine help lines in a fixed order from messages.main.help.*, all without the prefix.
     * These include lines describing /register and /signin, which are handled by their own
     * executors.
     */
    private void sendHelpMessage(CommandSender sender) {
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getLanguageManager().getMessage("messages.main.help.header")));
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getLanguageManager().getMessage("messages.main.help.help")));
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getLanguageManager().getMessage("messages.main.help.version")));
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getLanguageManager().getMessage("messages.main.help.reload")));
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getLanguageManager().getMessage("messages.main.help.encrypt")));
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getLanguageManager().getMessage("messages.main.help.plaintext")));
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getLanguageManager().getMessage("messages.main.help.resetplayer")));
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getLanguageManager().getMessage("messages.main.help.register")));
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getLanguageManager().getMessage("messages.main.help.signin")));
    }
}
