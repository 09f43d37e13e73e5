package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for the Bukkit API's plugin.yml reader: name, version, main class, commands and
 * permission defaults.
 */
public final class PluginDescriptionFile {
    private final Map<String, Object> map;

    public PluginDescriptionFile(InputStream stream) {
        Map<String, Object> loaded = new Yaml().load(stream);
        this.map = loaded == null ? Collections.emptyMap() : loaded;
    }

    /**
     * A missing name gives the text "null" here, as a missing version or main does below; Bukkit
     * rejects such a plugin.yml with InvalidDescriptionException.
     */
    public String getName() {
        return String.valueOf(map.get("name"));
    }

    public String getVersion() {
        return String.valueOf(map.get("version"));
    }

    public String getMain() {
        return String.valueOf(map.get("main"));
    }

    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() {
        Object commands = map.get("commands");
        return commands instanceof Map ? (Map<String, Map<String, Object>>) commands : Collections.emptyMap();
    }

    /** The permission's "default" in plugin.yml ("true", "op", ...), or "op" when not declared. */
    public String getPermissionDefault(String permission) {
        Object permissions = map.get("permissions");
        if (permissions instanceof Map && ((Map<?, ?>) permissions).get(permission) instanceof Map) {
            Object value = ((Map<?, ?>) ((Map<?, ?>) permissions).get(permission)).get("default");
            return value == null ? "op" : value.toString();
        }
        return "op";
    }
}
