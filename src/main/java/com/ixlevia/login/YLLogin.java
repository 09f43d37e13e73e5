/*
 * Bukkit entry point that, on enable, builds the config, language and user managers and then binds
 * five command names and three event listeners to handlers that each receive this plug-in. Those
 * handlers reach the shared managers through the getters. They send chat and titles through
 * sendMessage and sendTitle, which look text up in the LanguageManager. The managers are created
 * before any registration, so they exist before a handler can run.
 */
package com.ixlevia.login;

import com.ixlevia.login.commands.MainYLLoginCommand;
import com.ixlevia.login.commands.RegisterCommand;
import com.ixlevia.login.commands.SignInCommand;
import com.ixlevia.login.commands.YLLBackCommand;
import com.ixlevia.login.commands.YLLoginAdminCommand;
import com.ixlevia.login.listeners.FirstJoinListener;
import com.ixlevia.login.listeners.PlayerLeaveListener;
import com.ixlevia.login.managers.ConfigManager;
import com.ixlevia.login.managers.LanguageManager;
import com.ixlevia.login.managers.UpdateManager;
import com.ixlevia.login.managers.UserManager;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * YLLogin ana sınıfı: yöneticileri oluşturur, komutları ve dinleyicileri kaydeder.
 */
public class YLLogin extends JavaPlugin {
    /**
     * Filled from plugin.yml's version at enable; it is public, so other classes read it directly.
     */
    public String version;
    private ConfigManager configManager;
    private LanguageManager languageManager;
    private UserManager userManager;
    
    @Override
    public void onEnable() {
        // UpdateManager reads the version, so it is set first.
        version = getDescription().getVersion();
        
        configManager = new ConfigManager(this);
        languageManager = new LanguageManager(this);
        languageManager.loadLanguages();
        // Must follow loadLanguages: with the map still empty, even the fallback to en finds
        // nothing and every later getMessage fails. The code comes from config.yml, so
        // configManager is built first.
        languageManager.setLanguage(configManager.getLanguage());
        userManager = new UserManager(this);
        // Kept only long enough to hand to the UpdateNotifier listener below.
        UpdateManager updateManager = new UpdateManager(this);
        
        // Komutlar
        getCommand("yllogin").setExecutor(new MainYLLoginCommand(this, languageManager));
        getCommand("register").setExecutor(new RegisterCommand(this));
        getCommand("signin").setExecutor(new SignInCommand(this));
        getCommand("yllback").setExecutor(new YLLBackCommand(this));
        getCommand("ylloginadmin").setExecutor(new YLLoginAdminCommand(this));
        
        // Dinleyiciler
        getServer().getPluginManager().registerEvents(new FirstJoinListener(this), this);
        getServer().getPluginManager().registerEvents(new PlayerLeaveListener(this), this);
        getServer().getPluginManager().registerEvents(new UpdateNotifier(this, updateManager), this);
    }
    
    public ConfigManager getConfigManager() {
        return configManager;
    }
    
    public LanguageManager getLanguageManager() {
        return languageManager;
    }
    
    public UserManager getUserManager() {
        return userManager;
    }
    
    /**
     * Sends the prefix and the message of the key, with colour codes translated.
     */
    public void sendMessage(Player player, String key) {
        sendMessage(player, key, new HashMap<>());
    }
    
    public void sendMessage(Player player, String key, Map<String, String> placeholders) {
        // getMessage has already translated the message, so this second pass is what turns the '&'
        // codes of the config prefix into colours.
        player.sendMessage(ChatColor.translateAlternateColorCodes('&', 
            languageManager.getPrefix() + languageManager.getMessage(key, placeholders)));
    }
    
    public void sendTitle(Player player, String titleKey, String subtitleKey) {
        // Titles carry no prefix. The timings are ticks, so at 20 per second the title fades in
        // for 0.5 s, stays for 3.5 s and fades out over 1 s.
        player.sendTitle(languageManager.getMessage(titleKey), languageManager.getMessage(subtitleKey), 10, 70, 20);
    }
}
