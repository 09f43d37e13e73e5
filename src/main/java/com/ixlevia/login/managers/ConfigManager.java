/*
 * Wraps the plugin's config.yml with typed getters that carry built-in defaults and setters that
 * write straight back to disk. The constructor resolves the file and, on first run, copies it from
 * the bundled resource. getConfig reloads lazily if nothing is loaded, and every setter calls
 * saveConfig, so changes survive a restart without a separate save. Missing keys never fail,
 * because each getter falls back to its hard-coded default.
 */
package com.ixlevia.login.managers;

import com.ixlevia.login.YLLogin;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class ConfigManager {
    private final YLLogin plugin;
    /**
     * Replaced as a whole by reloadConfig, so a reference taken from getConfig before a reload
     * keeps the old values.
     */
    private FileConfiguration config;
    private File configFile;
    
    public ConfigManager(YLLogin plugin) {
        this.plugin = plugin;
        reloadConfig();
    }
    
    public void reloadConfig() {
        // The file handle is built once and reused by every later reload and save.
        if (configFile == null) {
            configFile = new File(plugin.getDataFolder(), "config.yml");
        }
        
        if (!configFile.exists()) {
            // Passing false keeps an existing file from being overwritten; the bundled copy is
            // written only when no file exists.
            plugin.saveResource("config.yml", false);
        }
        
        config = YamlConfiguration.loadConfiguration(configFile);
    }
    
    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }
    
    public void saveConfig() {
        // Before the first load there is nothing to write, so this returns quietly instead of
        // creating the file.
        if (config == null || configFile == null) {
            return;
        }
        
        try {
            getConfig().save(configFile);
        } catch (IOException e) {
            // Failures are logged, not thrown, so a setter still changes the in-memory value even
            // when the disk write fails.
            plugin.getLogger().log(Level.SEVERE, "Could not save config to " + configFile, e);
        }
    }
    
    public boolean shouldEncryptPasswords() {
        return getConfig().getBoolean("encrypt_passwords", true);
    }
    
    public String getLanguage() {
        return getConfig().getString("language", "en");
    }
    
    public void setLanguage(String langCode) {
        getConfig().set("language", langCode);
        saveConfig();
    }
    
    public String getPrefix() {
        return getConfig().getString("messages.prefix", "&6&lYL&e&lLogin &8&l> &r");
    }
    
    public String getRegisterTitle() {
        return getConfig().getString("messages.register_required.title", "&c&lRegister");
    }
    
    public String getRegisterSubtitle() {
        return getConfig().getString("messages.register_required.subtitle", "&7/register <password>");
    }
    
    public String getRegisterChat() {
        return getConfig().getString("messages.register_required.chat", 
            "&cYou need to register to play on this server! &e/register <password>");
    }
    
    public String getSigninTitle() {
        return getConfig().getString("messages.signin_required.title", "&e&lSign In");
    }
    
    public String getSigninSubtitle() {
        return getConfig().getString("messages.signin_required.subtitle", "&7/signin <password>");
    }
    
    public String getSigninChat() {
        return getConfig().getString("messages.signin_required.chat", 
            "&eYou need to sign in to continue playing! &e/signin <password>");
    }
    
    public String getRegisterSuccessTitle() {
        return getConfig().getString("messages.register_success.title", "&a&lRegistration Successful!");
    }
    
    public String getRegisterSuccessSubtitle() {
        return getConfig().getString("messages.register_success.subtitle", "&7You can now sign in");
    }
    
    public String getSigninSuccessTitle() {
        return getConfig().getString("messages.signin_success.title", "&a&lSigned In!");
    }
    
    public String getSigninSuccessSubtitle() {
        return getConfig().getString("messages.signin_success.subtitle", "&7Have fun playing!");
    }
    
    public boolean isStartingAreaEnabled() {
        return getConfig().getBoolean("starting-area.enabled", false);
    }
    
    public void setStartingAreaEnabled(boolean enabled) {
        getConfig().set("starting-area.enabled", enabled);
        saveConfig();
    }
    
    /**
     * Builds a location from the starting-area keys, defaulting to x 0, y 65, z 0 in a world named
     * world. Only the position is stored, so yaw and pitch stay 0. Returns null with a warning
     * when the world isn't loaded, and callers must check for that.
     */
    public Location getStartingLocation() {
        String worldName = getConfig().getString("starting-area.world", "world");
        World world = Bukkit.getWorld(worldName);
        
        if (world == null) {
            plugin.getLogger().warning("Starting area world '" + worldName + "' doesn't exist!");
            return null;
        }
        
        double x = getConfig().getDouble("starting-area.x", 0);
        double y = getConfig().getDouble("starting-area.y", 65);
        double z = getConfig().getDouble("starting-area.z", 0);
        
        return new Location(world, x, y, z);
    }
    
    /**
     * Requires a location with a world set. All four keys are written before a single save.
     */
    public void setStartingLocation(Location location) {
        getConfig().set("starting-area.world", location.getWorld().getName());
        getConfig().set("starting-area.x", location.getX());
        getConfig().set("starting-area.y", location.getY());
        getConfig().set("starting-area.z", location.getZ());
        saveConfig();
    }
}
