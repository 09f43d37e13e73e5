package org.bukkit.command;

/**
 * Stand-in for the Bukkit API's plug-in command: a command of plugin.yml and its executor.
 */
public final class PluginCommand extends Command {
    private CommandExecutor executor;

    public PluginCommand(String name) {
        super(name);
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public CommandExecutor getExecutor() {
        return executor;
    }
}
