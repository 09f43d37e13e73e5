package com.ixlevia.login.managers;

import com.ixlevia.login.YLLogin;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Dil dosyalarını (languages/KOD.yml) yükler ve mesajları anahtarla verir.
 */
public class LanguageManager {
    private final YLLogin plugin;
    private final File languageFolder;
    private final Map<String, FileConfiguration> languages = new HashMap<>();
    private FileConfiguration messages;
    
    public LanguageManager(YLLogin plugin) {
        this.plugin = plugin;
        this.languageFolder = new File(plugin.getDataFolder(), "languages");
    }
    
    /**
     * Reads every language file in the data folder. The English one is saved from the jar first
     * when it is missing.
     */
    public void loadLanguages() {
        if (!new File(languageFolder, "en.yml").exists()) {
            plugin.saveResource("languages/en.yml", false);
        }
        
        languages.clear();
        File[] files = languageFolder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().endsWith(".yml")) {
                    String code = file.getName().substring(0, file.getName().length() - 4);
                    languages.put(code, YamlConfiguration.loadConfiguration(file));
                }
            }
        }
    }
    
    /**
     * Chooses the language of the code; an unknown code falls back to English.
     */
    public void setLanguage(String langCode) {
        if (!languages.containsKey(langCode)) {
            plugin.getLogger().warning("Language '" + langCode + "' not found, using 'en'.");
            langCode = "en";
        }
        messages = languages.get(langCode);
    }
    
    public String getMessage(String key) {
        return getMessage(key, new HashMap<>());
    }
    
    /**
     * Returns the message with each {placeholder} filled and colour codes translated. A missing
     * key returns the key itself.
     */
    public String getMessage(String key, Map<String, String> placeholders) {
        String message = messages.getString(key, key);
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            message = message.replace("{" + entry.getKey() + "}", String.valueOf(entry.getValue()));
        }
        return ChatColor.translateAlternateColorCodes('&', message);
    }
    
    public String getPrefix() {
        return plugin.getConfigManager().getPrefix();
    }
    
    public Map<String, String> createPlaceholder(String key, String value) {
        Map<String, String> placeholders = new HashMap<>();
        placeholders.put(key, value);
        return placeholders;
    }
}
