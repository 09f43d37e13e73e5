/*
 * Keeps update-check settings and the result of the last check in update.yml, which is seeded from
 * the bundled resource on first run. The constructor loads the file and then builds a cached
 * UpdateInfo from its last-update-info keys. updateLastUpdateInfo replaces that cache and writes
 * the same keys back, while reloadUpdateConfig rereads the file and rebuilds the cache, so the two
 * stay in step. Every setter saves at once.
 */
package com.ixlevia.login.managers;

import com.ixlevia.login.YLLogin;
import com.ixlevia.login.models.UpdateInfo;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class UpdateManager {
    private final YLLogin plugin;
    private File updateFile;
    private FileConfiguration updateConfig;
    /**
     * Cached copy of the last-update-info section. getLastUpdateInfo serves it from memory, not
     * from the file.
     */
    private UpdateInfo lastUpdateInfo;
    
    public UpdateManager(YLLogin plugin) {
        this.plugin = plugin;
        loadUpdateConfig();
        // Must run after loadUpdateConfig, because it reads from updateConfig.
        loadLastUpdateInfo();
    }
    
    private void loadUpdateConfig() {
        if (updateFile == null) {
            updateFile = new File(plugin.getDataFolder(), "update.yml");
        }
        
        if (!updateFile.exists()) {
            plugin.saveResource("update.yml", false);
        }
        
        updateConfig = YamlConfiguration.loadConfiguration(updateFile);
    }
    
    private void loadLastUpdateInfo() {
        // Missing keys fall back to the running plugin's version, empty strings and false, so a
        // fresh file yields an info that reports no new version.
        String currentVersion = updateConfig.getString("last-update-info.current-version", plugin.version);
        String latestVersion = updateConfig.getString("last-update-info.latest-version", "");
        String downloadUrl = updateConfig.getString("last-update-info.download-url", "");
        String changes = updateConfig.getString("last-update-info.changes", "");
        boolean newVersionAvailable = updateConfig.getBoolean("last-update-info.new-version-available", false);
        
        lastUpdateInfo = new UpdateInfo("YLLogin", currentVersion, latestVersion, downloadUrl, changes, newVersionAvailable);
    }
    
    public void saveUpdateConfig() {
        try {
            updateConfig.save(updateFile);
        } catch (IOException e) {
            plugin.getLogger().log(Level.SEVERE, "Could not save update config to " + updateFile, e);
        }
    }
    
    public void reloadUpdateConfig() {
        // Reuses the file the constructor resolved, and rebuilds the cache so it matches the
        // reloaded contents.
        updateConfig = YamlConfiguration.loadConfiguration(updateFile);
        loadLastUpdateInfo();
    }
    
    public FileConfiguration getUpdateConfig() {
        if (updateConfig == null) {
            loadUpdateConfig();
        }
        return updateConfig;
    }
    
    public void setLastCheckTime(long timestamp) {
        updateConfig.set("update-check.last-check", timestamp);
        saveUpdateConfig();
    }
    
    public long getLastCheckTime() {
        // Returns 0 when no check has been recorded yet.
        return updateConfig.getLong("update-check.last-check", 0);
    }
    
    public int getCheckInterval() {
        return updateConfig.getInt("update-check.interval", 24);
    }
    
    public boolean isUpdateCheckEnabled() {
        return updateConfig.getBoolean("update-check.enabled", true);
    }
    
    public boolean shouldNotifyAdmins() {
        return updateConfig.getBoolean("update-check.notify-admins", true);
    }
    
    public UpdateInfo getLastUpdateInfo() {
        return lastUpdateInfo;
    }
    
    public void updateLastUpdateInfo(UpdateInfo updateInfo) {
        // Cache and file are updated together, so getLastUpdateInfo and a later reload agree.
        this.lastUpdateInfo = updateInfo;
        updateConfig.set("last-update-info.current-version", updateInfo.getCurrentVersion());
        updateConfig.set("last-update-info.latest-version", updateInfo.getLatestVersion());
        updateConfig.set("last-update-info.download-url", updateInfo.getDownloadUrl());
        updateConfig.set("last-update-info.changes", updateInfo.getChanges());
        updateConfig.set("last-update-info.new-version-available", updateInfo.isNewVersion());
        saveUpdateConfig();
    }
    
    public boolean isWebhookRegistered() {
        return updateConfig.getBoolean("api.webhook-registered", false);
    }
    
    public void setWebhookRegistered(boolean registered) {
        updateConfig.set("api.webhook-registered", registered);
        saveUpdateConfig();
    }
}
