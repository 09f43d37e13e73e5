/*
 * Checks a remote HTTP API for newer releases of the plugin and tells server operators about them.
 * When update checking is enabled, construction starts a one-off async task that registers a
 * webhook if the UpdateManager reports none yet and then checks once, plus a repeating async timer
 * that checks again every configured number of hours. Each check parses the JSON reply by hand,
 * compares the remote version with the running one and stores the result and check time in the
 * UpdateManager. On player join, that stored result decides whether admins get a short delayed
 * chat notice.
 */
package com.ixlevia.login;

import com.ixlevia.login.managers.UpdateManager;
import com.ixlevia.login.models.UpdateInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Bukkit only calls onPlayerJoin once this listener is registered with the plugin manager.
 */
public class UpdateNotifier implements Listener {
    private final YLLogin plugin;
    private final UpdateManager updateManager;
    /**
     * Used both as the last path segment of the version URL and as the plugin_name field of the
     * webhook registration body.
     */
    private static final String PLUGIN_NAME = "YLLogin";
    
    public UpdateNotifier(YLLogin plugin, UpdateManager updateManager) {
        this.plugin = plugin;
        this.updateManager = updateManager;
        
        // If checking is disabled when the instance is built, neither the first check nor the
        // timer is scheduled.
        if (updateManager.isUpdateCheckEnabled()) {
            // Runs off the main thread so the HTTP requests do not stall the server.
            new BukkitRunnable() {
                @Override
                public void run() {
                    if (!updateManager.isWebhookRegistered()) {
                        registerWebhook();
                    }
                    // Runs after the registration attempt in the same task; registerWebhook
                    // catches its own exceptions, so the check still happens when registration
                    // fails.
                    checkForUpdates();
                }
            }.runTaskAsynchronously(plugin);
            
            // The timer's first run comes one full interval later, so the check at startup comes
            // only from the task above.
            startUpdateChecker();
        }
    }
    
    private void startUpdateChecker() {
        // Check interval is given in hours; convert to ticks
        long intervalTicks = updateManager.getCheckInterval() * 20L * 60L * 60L;
        
        new BukkitRunnable() {
            @Override
            public void run() {
                if (updateManager.isUpdateCheckEnabled()) {
                    checkForUpdates();
                } else {
                    // Cancelling ends the timer permanently; turning checks back on later does not
                    // restart it.
                    cancel();
                }
            }
        }.runTaskTimerAsynchronously(plugin, intervalTicks, intervalTicks);
    }
    
    private void registerWebhook() {
        try {
            String webhookUrl = "https://updates.vendor.example/plugins/" + PLUGIN_NAME; // Hardcoded
            
            String apiKey = "YOUR_API_KEY"; // Hardcoded
            
            // Get API URL from config
            String apiUrl = updateManager.getUpdateConfig().getString("api.url", "https://updates.vendor.example/api");
            
            URL url = new URL(apiUrl + "/webhook/register");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setDoOutput(true);
            
            String json = String.format(
                "{\"plugin_name\":\"%s\",\"webhook_url\":\"%s\",\"api_key\":\"%s\"}",
                PLUGIN_NAME, webhookUrl, apiKey
            );
            
            // Writing the body sends the request before the response is read; try-with-resources
            // closes the stream.
            try (OutputStream os = conn.getOutputStream()) {
                byte[] input = json.getBytes("utf-8");
                os.write(input, 0, input.length);
            }
            
            // getInputStream throws an IOException for HTTP error statuses, so a rejected
            // registration goes to the catch below and the registered flag stays false.
            try (BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"))) {
                StringBuilder response = new StringBuilder();
                String responseLine;
                while ((responseLine = br.readLine()) != null) {
                    response.append(responseLine.trim());
                }
                
                // Success is a plain substring test on the joined, line-trimmed body, so the reply
                // must contain the pair with no space around the colon; otherwise the flag stays
                // unset and the next construction tries again.
                if (response.toString().contains("\"success\":true")) {
                    updateManager.setWebhookRegistered(true);
                    plugin.getLogger().info(plugin.getLanguageManager().getMessage("messages.update.webhook_registered"));
                }
            }
        } catch (Exception e) {
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("error", e.getMessage());
            plugin.getLogger().warning(plugin.getLanguageManager().getMessage("messages.update.webhook_failed", placeholders));
        }
    }
    
    public void checkForUpdates() {
        try {
            plugin.getLogger().info(plugin.getLanguageManager().getMessage("messages.update.checking"));
            
            // Get API URL from config
            String apiUrl = updateManager.getUpdateConfig().getString("api.url", "https://updates.vendor.example/api");
            
            URL url = new URL(apiUrl + "/plugin-version/" + PLUGIN_NAME);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            
            try (BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"))) {
                StringBuilder response = new StringBuilder();
                String responseLine;
                while ((responseLine = br.readLine()) != null) {
                    response.append(responseLine.trim());
                }
                
                String jsonResponse = response.toString();
                
                // Values are read by skipping the key and the opening quote of the string value
                if (jsonResponse.contains("\"current_version\":")) {
                    // For {"current_version":"2.1.0"} the key starts at index 1 and is 18
                    // characters long, so adding 19 also skips the value's opening quote and lands
                    // on index 20, the '2'. The value runs to the next double quote, and a space
                    // after the colon would shift the result.
                    int versionStartIndex = jsonResponse.indexOf("\"current_version\":") + 19;
                    int versionEndIndex = jsonResponse.indexOf("\"", versionStartIndex);
                    String latestVersion = jsonResponse.substring(versionStartIndex, versionEndIndex);
                    
                    String downloadUrl = "";
                    if (jsonResponse.contains("\"download_url\":")) {
                        // Same arithmetic with a 15-character key; if the key is absent the URL
                        // stays empty, and onPlayerJoin then leaves out the download line.
                        int urlStartIndex = jsonResponse.indexOf("\"download_url\":") + 16;
                        int urlEndIndex = jsonResponse.indexOf("\"", urlStartIndex);
                        downloadUrl = jsonResponse.substring(urlStartIndex, urlEndIndex);
                    }
                    
                    String changes = "";
                    if (jsonResponse.contains("\"changes\":")) {
                        // Here the key is 10 characters, so 11 skips it and the opening quote.
                        int changesStartIndex = jsonResponse.indexOf("\"changes\":") + 11;
                        int changesEndIndex = jsonResponse.indexOf("\"", changesStartIndex);
                        changes = jsonResponse.substring(changesStartIndex, changesEndIndex);
                    }
                    
                    String currentVersion = plugin.version;
                    // Only a strictly newer remote version counts; an equal or older one is
                    // reported as up to date.
                    boolean updateAvailable = compareVersions(latestVersion, currentVersion) > 0;
                    
                    UpdateInfo updateInfo = new UpdateInfo(
                        PLUGIN_NAME,
                        currentVersion,
                        latestVersion,
                        downloadUrl,
                        changes,
                        updateAvailable
                    );
                    
                    // Stored info and time change only when current_version is in the reply;
                    // otherwise the previous result stays and nothing is logged.
                    updateManager.updateLastUpdateInfo(updateInfo);
                    // Stored as whole seconds since the Unix epoch.
                    updateManager.setLastCheckTime(System.currentTimeMillis() / 1000L);
                    
                    if (updateAvailable) {
                        Map<String, String> placeholders = new HashMap<>();
                        placeholders.put("latest_version", latestVersion);
                        placeholders.put("current_version", currentVersion);
                        placeholders.put("download_url", downloadUrl);
                        placeholders.put("changes", changes);
                        
                        plugin.getLogger().info(plugin.getLanguageManager().getMessage("messages.update.available"));
                        plugin.getLogger().info(plugin.getLanguageManager().getMessage("messages.update.version_info", placeholders));
                        plugin.getLogger().info(plugin.getLanguageManager().getMessage("messages.update.download", placeholders));
                    } else {
                        Map<String, String> placeholders = new HashMap<>();
                        placeholders.put("version", currentVersion);
                        plugin.getLogger().info(plugin.getLanguageManager().getMessage("messages.update.current", placeholders));
                    }
                }
            }
        } catch (Exception e) {
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("error", e.getMessage());
            // Every failure ends here, including a NumberFormatException from compareVersions and
            // a StringIndexOutOfBoundsException when a value has no closing quote.
            plugin.getLogger().log(Level.WARNING, 
                plugin.getLanguageManager().getMessage("messages.update.check_failed", placeholders));
        }
    }
    
    /**
     * Compares dot-separated numeric parts from left to right and treats missing parts as 0:
     * "1.10" vs "1.9" returns 1 because 10 > 9, and "1.2" vs "1.2.0" returns 0. A part such as
     * "0-beta" makes Integer.parseInt throw, which checkForUpdates catches.
     */
    private int compareVersions(String v1, String v2) {
        String[] parts1 = v1.split("\\.");
        String[] parts2 = v2.split("\\.");
        
        int length = Math.max(parts1.length, parts2.length);
        for (int i = 0; i < length; i++) {
            int p1 = (i < parts1.length) ? Integer.parseInt(parts1[i]) : 0;
            int p2 = (i < parts2.length) ? Integer.parseInt(parts2[i]) : 0;
            
            if (p1 < p2) return -1;
            if (p1 > p2) return 1;
        }
        
        return 0;
    }
    
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        // The setting is read on each join, so a change to it applies to the next join.
        if (!updateManager.shouldNotifyAdmins()) {
            return;
        }
        
        final Player player = event.getPlayer();
        final UpdateInfo updateInfo = updateManager.getLastUpdateInfo();
        
        // Either the permission or operator status qualifies; isNewVersion comes from the last
        // stored check, so admins keep getting the notice until a later check stores a result
        // without an update.
        if ((player.hasPermission("yllogin.admin") || player.isOp()) && updateInfo.isNewVersion()) {
            new BukkitRunnable() {
                @Override
                public void run() {
                    Map<String, String> placeholders = new HashMap<>();
                    placeholders.put("latest_version", updateInfo.getLatestVersion());
                    placeholders.put("current_version", updateInfo.getCurrentVersion());
                    placeholders.put("download_url", updateInfo.getDownloadUrl());
                    placeholders.put("changes", updateInfo.getChanges());
                    
                    player.sendMessage("");
                    player.sendMessage(plugin.getLanguageManager().getMessage("messages.update.notification_header"));
                    player.sendMessage(plugin.getLanguageManager().getMessage("messages.update.version_info", placeholders));
                    
                    // Skipped when null or empty, as happens when the reply had no changes key.
                    if (updateInfo.getChanges() != null && !updateInfo.getChanges().isEmpty()) {
                        player.sendMessage(plugin.getLanguageManager().getMessage("messages.update.changes", placeholders));
                    }
                    
                    if (updateInfo.getDownloadUrl() != null && !updateInfo.getDownloadUrl().isEmpty()) {
                        player.sendMessage(plugin.getLanguageManager().getMessage("messages.update.download", placeholders));
                    }
                    
                    player.sendMessage("");
                }
            }.runTaskLater(plugin, 30L);
        }
    }
}
