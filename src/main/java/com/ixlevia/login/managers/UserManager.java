/*
 * Stores each player's account in its own YAML file under userdata, named after the player's name,
 * and answers every query by reading that file fresh from disk; nothing is cached between calls.
 * Registration writes the identity, the flags and a password, either a salted PBKDF2 hash or plain
 * text depending on the config setting. Sign-in and sign-out flip the signed-in flag. The
 * last-location section records where a player stood so that spot can be restored later.
 * Name-based helpers let callers reset, delete, list or test accounts of players who may be
 * offline.
 */
package com.ixlevia.login.managers;

import com.ixlevia.login.YLLogin;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.logging.Level;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class UserManager {
    private final YLLogin plugin;
    private final File userDataFolder;
    
    public UserManager(YLLogin plugin) {
        this.plugin = plugin;
        this.userDataFolder = new File(plugin.getDataFolder(), "userdata");
        if (!userDataFolder.exists()) {
            userDataFolder.mkdirs();
        }
    }
    
    private File getUserFile(Player player) {
        // Files are keyed by the current name, not the UUID, so a renamed player maps to a new,
        // empty file.
        return new File(userDataFolder, player.getName() + ".yml");
    }
    
    private File getUserFile(String playerName) {
        return new File(userDataFolder, playerName + ".yml");
    }
    
    public FileConfiguration getUserConfig(Player player) {
        File userFile = getUserFile(player);
        
        // Creates an empty file on first access, so just querying isRegistered makes
        // doesPlayerExist return true for that name. A creation failure is only logged.
        if (!userFile.exists()) {
            try {
                userFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().log(Level.SEVERE, "Could not create user file for " + player.getName(), e);
            }
        }
        
        return YamlConfiguration.loadConfiguration(userFile);
    }
    
    public void saveUserConfig(Player player, FileConfiguration config) {
        File userFile = getUserFile(player);
        
        try {
            config.save(userFile);
        } catch (IOException e) {
            plugin.getLogger().log(Level.SEVERE, "Could not save user file for " + player.getName(), e);
        }
    }
    
    public boolean isRegistered(Player player) {
        FileConfiguration config = getUserConfig(player);
        // Both flags default to false for a new or empty file.
        return config.getBoolean("registered", false);
    }
    
    public boolean isSignedIn(Player player) {
        FileConfiguration config = getUserConfig(player);
        return config.getBoolean("signed-in", false);
    }
    
    public void registerPlayer(Player player, String password) {
        FileConfiguration config = getUserConfig(player);
        
        config.set("name", player.getName());
        config.set("uuid", player.getUniqueId().toString());
        config.set("registered", true);
        // A new registration counts as signed in at once, so the player doesn't have to sign in
        // right after registering.
        config.set("signed-in", true);
        
        // Store a salted PBKDF2 hash as "salt:hash" if encryption is enabled, otherwise plain text
        if (plugin.getConfigManager().shouldEncryptPasswords()) {
            // Each registration gets a fresh 16-byte salt. The stored value is Base64(salt), a
            // colon, then Base64(hash): 24 characters, a colon, then 44 characters for the 32-byte
            // hash.
            byte[] salt = new byte[16];
            new SecureRandom().nextBytes(salt);
            config.set("password", Base64.getEncoder().encodeToString(salt) + ":" + Base64.getEncoder().encodeToString(hashPassword(password, salt)));
        } else {
            config.set("password", password);
        }
        
        saveUserConfig(player, config);
    }
    
    public boolean checkPassword(Player player, String password) {
        FileConfiguration config = getUserConfig(player);
        
        if (plugin.getConfigManager().shouldEncryptPasswords()) {
            // Base64 never contains a colon, so a salted entry splits into exactly two parts. A
            // stored integer reads back as its digits and yields one part.
            String[] stored = config.getString("password", "").split(":");
            if (stored.length == 2) {
                // The stored salt is decoded and reused, so the same password reproduces the same
                // hash. MessageDigest.isEqual compares the arrays in time that doesn't depend on
                // where they differ.
                return MessageDigest.isEqual(Base64.getDecoder().decode(stored[1]), hashPassword(password, Base64.getDecoder().decode(stored[0])));
            }
            // Files written before salted hashes hold the password's hash code
            int storedHash = config.getInt("password");
            return storedHash == password.hashCode();
        } else {
            String storedPassword = config.getString("password");
            // A missing password compares as false instead of throwing.
            return storedPassword != null && storedPassword.equals(password);
        }
    }
    
    private static byte[] hashPassword(String password, byte[] salt) {
        try {
            // The 256 is a length in bits, which gives a 32-byte hash. Registration and checking
            // share this method, so both always use the same iteration count and length.
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 210000, 256);
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA512").generateSecret(spec).getEncoded();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
    
    public void signInPlayer(Player player) {
        FileConfiguration config = getUserConfig(player);
        config.set("signed-in", true);
        saveUserConfig(player, config);
    }
    
    public void signOutPlayer(Player player) {
        FileConfiguration config = getUserConfig(player);
        config.set("signed-in", false);
        saveUserConfig(player, config);
    }
    
    /**
     * Works on a name rather than an online player and never creates a file. Returns false when no
     * file exists or the save fails, and true otherwise. Setting the password to null removes the
     * key, while name, uuid and last location are kept.
     */
    public boolean resetPlayer(String playerName) {
        File userFile = getUserFile(playerName);
        
        if (userFile.exists()) {
            FileConfiguration config = YamlConfiguration.loadConfiguration(userFile);
            config.set("registered", false);
            config.set("signed-in", false);
            config.set("password", null);
            
            try {
                config.save(userFile);
                return true;
            } catch (IOException e) {
                plugin.getLogger().log(Level.SEVERE, "Could not save user file for " + playerName, e);
                return false;
            }
        }
        
        return false;
    }
    
    public boolean deletePlayerData(String playerName) {
        File userFile = getUserFile(playerName);
        
        if (userFile.exists()) {
            try {
                // Returns File.delete's own result, so a delete that fails without an exception
                // also reports false.
                return userFile.delete();
            } catch (Exception e) {
                plugin.getLogger().log(Level.SEVERE, "Could not delete user file for " + playerName, e);
                return false;
            }
        }
        
        return false;
    }
    
    // Last location management
    public void saveLastLocation(Player player, Location location) {
        FileConfiguration config = getUserConfig(player);
        
        // Writes only when no last location exists, so the first recorded position is kept until
        // clearLastLocation removes it.
        if (!config.contains("last-location")) {
            config.set("last-location.world", location.getWorld().getName());
            config.set("last-location.x", location.getX());
            config.set("last-location.y", location.getY());
            config.set("last-location.z", location.getZ());
            config.set("last-location.yaw", location.getYaw());
            config.set("last-location.pitch", location.getPitch());
            saveUserConfig(player, config);
        }
    }
    
    public boolean hasLastLocation(Player player) {
        FileConfiguration config = getUserConfig(player);
        return config.contains("last-location");
    }
    
    public Location getLastLocation(Player player) {
        FileConfiguration config = getUserConfig(player);
        
        // Null covers both a missing section and an unloaded world, so callers must check before
        // teleporting.
        if (!config.contains("last-location")) {
            return null;
        }
        
        String worldName = config.getString("last-location.world");
        World world = Bukkit.getWorld(worldName);
        
        if (world == null) {
            plugin.getLogger().warning("Last location world '" + worldName + "' doesn't exist for player " + player.getName());
            return null;
        }
        
        double x = config.getDouble("last-location.x");
        double y = config.getDouble("last-location.y");
        double z = config.getDouble("last-location.z");
        float yaw = (float) config.getDouble("last-location.yaw");
        float pitch = (float) config.getDouble("last-location.pitch");
        
        return new Location(world, x, y, z, yaw, pitch);
    }
    
    public void clearLastLocation(Player player) {
        FileConfiguration config = getUserConfig(player);
        config.set("last-location", null);
        saveUserConfig(player, config);
    }
    
    public List<String> getAllPlayerNames() {
        List<String> playerNames = new ArrayList<>();
        File[] files = userDataFolder.listFiles();
        
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().endsWith(".yml")) {
                    // Strips the 4-character .yml suffix; for example abc.yml, 7 characters long,
                    // gives abc. Entries that are not .yml files, and any subfolders, are skipped.
                    String playerName = file.getName().substring(0, file.getName().length() - 4);
                    playerNames.add(playerName);
                }
            }
        }
        
        return playerNames;
    }
    
    public boolean doesPlayerExist(String playerName) {
        File userFile = getUserFile(playerName);
        // True for any name that has a file, including players who joined but never registered,
        // since getUserConfig creates the file on the first query.
        return userFile.exists();
    }
}
