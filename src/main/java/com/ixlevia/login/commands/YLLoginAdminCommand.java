/*
 * Handles /ylloginadmin for holders of yllogin.admin. Its subcommands set the starting location to
 * the sender's position, toggle the starting area, delete a user's data after a two-step
 * confirmation, and list all registered names ten to a line. A player gets replies through
 * plugin.sendMessage; other senders get the prefix and message joined by hand with '&' codes
 * translated. That split is repeated in every branch, so a new message needs both forms.
 * sendHelpMessage serves the no-argument call and "help".
 */
package com.ixlevia.login.commands;

import com.ixlevia.login.YLLogin;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /ylloginadmin komutu için sınıf.
 */
public class YLLoginAdminCommand implements CommandExecutor {
    
    /**
     * Plugin instance giving access to the config, language and user managers; set once in the
     * constructor.
     */
    private final YLLogin plugin;
    
    public YLLoginAdminCommand(YLLogin plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (label.equalsIgnoreCase("ylloginadmin")) {
            // Senders without the permission get admin.no_permission in either form. Returning
            // true keeps Bukkit from also printing the usage text.
            if (!sender.hasPermission("yllogin.admin")) {
                if (sender instanceof Player) {
                    plugin.sendMessage((Player) sender, "messages.admin.no_permission");
                } else {
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getLanguageManager().getPrefix() + plugin.getLanguageManager().getMessage("messages.admin.no_permission")));
                }
                return true;
            }
            
            if (args.length == 0) {
                sendHelpMessage(sender);
                return true;
            }
            
            // Locale.ROOT keeps matching independent of the server locale; "LISTUSERS" would
            // otherwise fail under a Turkish default locale because of its 'I'.
            String subCommand = args[0].toLowerCase(Locale.ROOT);
            
            switch (subCommand) {
                case "help":
                    sendHelpMessage(sender);
                    break;
                    
                case "setstarting":
                    // setstarting needs a position in a world, so a non-player sender is refused
                    // with admin.players_only.
                    if (!(sender instanceof Player)) {
                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getLanguageManager().getPrefix() + plugin.getLanguageManager().getMessage("messages.admin.players_only")));
                        return true;
                    }
                    
                    Player player = (Player) sender;
                    // The sender's current Location is handed to setStartingLocation. If the
                    // starting area was switched off it is turned on, so setting a point also
                    // activates it.
                    plugin.getConfigManager().setStartingLocation(player.getLocation());
                    
                    if (!plugin.getConfigManager().isStartingAreaEnabled()) {
                        plugin.getConfigManager().setStartingAreaEnabled(true);
                    }
                    
                    plugin.sendMessage(player, "messages.admin.starting_set");
                    
                    // The coordinate line is built here with fixed text, not taken from the
                    // language files. Math.round rounds halves upward, so an X of 12.5 shows as 13
                    // and -3.5 shows as -3.
                    String worldInfo = "&7Dünya: &e" + player.getWorld().getName() + " " +
                                      "&7X: &e" + Math.round(player.getLocation().getX()) + " " +
                                      "&7Y: &e" + Math.round(player.getLocation().getY()) + " " +
                                      "&7Z: &e" + Math.round(player.getLocation().getZ());
                    
                    player.sendMessage(ChatColor.translateAlternateColorCodes('&', worldInfo));
                    break;
                    
                case "togglestarting":
                    // The state is read before it is flipped, so the message describes the new
                    // state: if it was true it is now off, and starting_disabled is sent.
                    boolean currentState = plugin.getConfigManager().isStartingAreaEnabled();
                    plugin.getConfigManager().setStartingAreaEnabled(!currentState);
                    
                    if (currentState) {
                        if (sender instanceof Player) {
                            plugin.sendMessage((Player) sender, "messages.admin.starting_disabled");
                        } else {
                            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getLanguageManager().getPrefix() + plugin.getLanguageManager().getMessage("messages.admin.starting_disabled")));
                        }
                    } else {
                        if (sender instanceof Player) {
                            plugin.sendMessage((Player) sender, "messages.admin.starting_enabled");
                        } else {
                            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getLanguageManager().getPrefix() + plugin.getLanguageManager().getMessage("messages.admin.starting_enabled")));
                        }
                    }
                    break;
                    
                case "deleteuser":
                    // deleteuser without a name sends specify_player, followed by a fixed usage
                    // line without the prefix.
                    if (args.length < 2) {
                        if (sender instanceof Player) {
                            plugin.sendMessage((Player) sender, "messages.admin.specify_player");
                        } else {
                            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getLanguageManager().getPrefix() + plugin.getLanguageManager().getMessage("messages.admin.specify_player")));
                        }
                        
                        // Kullanım örneği
                        String usage = "&c&lKullanım: &7/ylloginadmin deleteuser <oyuncu>";
                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', usage));
                        return true;
                    }
                    
                    String targetPlayerName = args[1];
                    
                    // Existence is checked before the confirmation step, so an unknown name never
                    // reaches the confirm prompt. It gets player_not_found with {player} filled
                    // instead.
                    if (!plugin.getUserManager().doesPlayerExist(targetPlayerName)) {
                        Map<String, String> playerPlaceholder = plugin.getLanguageManager().createPlaceholder("player", targetPlayerName);
                        
                        if (sender instanceof Player) {
                            plugin.sendMessage((Player) sender, "messages.admin.player_not_found", playerPlaceholder);
                        } else {
                            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', 
                                plugin.getLanguageManager().getPrefix() + 
                                plugin.getLanguageManager().getMessage("messages.admin.player_not_found", playerPlaceholder)));
                        }
                        return true;
                    }
                    
                    // The word "confirm" is matched case-insensitively, so "/ylloginadmin
                    // deleteuser Steve CONFIRM" deletes. Leaving out the third argument, or giving
                    // any other third word, only shows the prompt.
                    if (args.length >= 3 && args[2].equalsIgnoreCase("confirm")) {
                        // Silme onayı verilmişse kullanıcıyı sil
                        boolean deleted = plugin.getUserManager().deletePlayerData(targetPlayerName);
                        
                        Map<String, String> playerPlaceholder = plugin.getLanguageManager().createPlaceholder("player", targetPlayerName);
                        
                        // The boolean returned by deletePlayerData picks delete_success or
                        // delete_failed, both with the same {player} placeholder.
                        if (deleted) {
                            if (sender instanceof Player) {
                                plugin.sendMessage((Player) sender, "messages.admin.delete_success", playerPlaceholder);
                            } else {
                                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', 
                                    plugin.getLanguageManager().getPrefix() + 
                                    plugin.getLanguageManager().getMessage("messages.admin.delete_success", playerPlaceholder)));
                            }
                        } else {
                            if (sender instanceof Player) {
                                plugin.sendMessage((Player) sender, "messages.admin.delete_failed", playerPlaceholder);
                            } else {
                                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', 
                                    plugin.getLanguageManager().getPrefix() + 
                                    plugin.getLanguageManager().getMessage("messages.admin.delete_failed", playerPlaceholder)));
                            }
                        }
                    } else {
                        // Onay verilmemişse uyarıyı göster
                        Map<String, String> playerPlaceholder = plugin.getLanguageManager().createPlaceholder("player", targetPlayerName);
                        
                        if (sender instanceof Player) {
                            plugin.sendMessage((Player) sender, "messages.admin.delete_confirm", playerPlaceholder);
                        } else {
                            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', 
                                plugin.getLanguageManager().getPrefix() + 
                                plugin.getLanguageManager().getMessage("messages.admin.delete_confirm", playerPlaceholder)));
                        }
                        
                        // Onay komutu gönder
                        String confirmCmd = plugin.getLanguageManager().getMessage("messages.admin.delete_confirm_command", playerPlaceholder);
                        // The confirm-command text is a language message with {player} filled in,
                        // sent without the prefix after the delete_confirm notice.
                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', confirmCmd));
                        // Returns here, so the break below is reached only after a confirmed
                        // deletion attempt.
                        return true;
                    }
                    break;
                    
                case "listusers":
                    // An empty name list sends no_players_found and stops before any header is
                    // printed.
                    List<String> allPlayers = plugin.getUserManager().getAllPlayerNames();
                    
                    if (allPlayers.isEmpty()) {
                        if (sender instanceof Player) {
                            plugin.sendMessage((Player) sender, "messages.admin.no_players_found");
                        } else {
                            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getLanguageManager().getPrefix() + plugin.getLanguageManager().getMessage("messages.admin.no_players_found")));
                        }
                        return true;
                    }
                    
                    // The {count} placeholder takes the list size as a string; for example, 23
                    // names gives "23".
                    Map<String, String> countPlaceholder = plugin.getLanguageManager().createPlaceholder("count", String.valueOf(allPlayers.size()));
                    
                    if (sender instanceof Player) {
                        plugin.sendMessage((Player) sender, "messages.admin.player_list_header", countPlaceholder);
                    } else {
                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', 
                            plugin.getLanguageManager().getPrefix() + 
                            plugin.getLanguageManager().getMessage("messages.admin.player_list_header", countPlaceholder)));
                    }
                    
                    StringBuilder playerList = new StringBuilder();
                    int count = 0;
                    
                    // Each name is appended as "&e<name>&7, ", and a line is sent every tenth name
                    // and after the last one. Trimming the final two chars removes the trailing ",
                    // ". With 23 names this gives three lines holding 10, 10 and 3 names.
                    for (String playerName : allPlayers) {
                        playerList.append("&e").append(playerName).append("&7, ");
                        count++;
                        
                        if (count % 10 == 0 || count == allPlayers.size()) {
                            if (playerList.length() > 2) {
                                playerList.setLength(playerList.length() - 2);
                            }
                            
                            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', playerList.toString()));
                            // A fresh builder starts the next line empty, so names are not sent
                            // twice.
                            playerList = new StringBuilder();
                        }
                    }
                    break;
                    
                default:
                    // Unrecognised subcommands get invalid_subcommand, in the player or console
                    // form.
                    if (sender instanceof Player) {
                        plugin.sendMessage((Player) sender, "messages.admin.invalid_subcommand");
                    } else {
                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getLanguageManager().getPrefix() + plugin.getLanguageManager().getMessage("messages.admin.invalid_subcommand")));
                    }
                    break;
            }
            
            return true;
        }
        
        return false;
    }
    
    /**
     * Sends six help lines from messages.admin.help.* in a fixed order, without the prefix.
     */
    private void sendHelpMessage(CommandSender sender) {
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getLanguageManager().getMessage("messages.admin.help.header")));
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getLanguageManager().getMessage("messages.admin.help.help")));
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getLanguageManager().getMessage("messages.admin.help.setstarting")));
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getLanguageManager().getMessage("messages.admin.help.togglestarting")));
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getLanguageManager().getMessage("messages.admin.help.listusers")));
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getLanguageManager().getMessage("messages.admin.help.deleteuser")));
    }
}
