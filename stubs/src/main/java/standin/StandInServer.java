package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for a Bukkit-API game server, run from a console. It loads one plug-in jar (or classes
 * folder) the way a server does, with its data folder in plugins/NAME/, and reads one command a
 * line:
 * <pre>
 * join NAME [WORLD X Y Z]   a player joins (worlds: world, world_nether; default world 0 64 0)
 * quit NAME                 the player leaves
 * op NAME                   makes NAME an operator
 * NAME /COMMAND ARGS...     that online player types a command
 * /COMMAND ARGS...          the console types a command
 * stop                      running tasks finish, the plug-in is disabled, the server exits
 * </pre>
 * What a player or the console receives is printed as "[NAME] text", without colour codes.
 */
public class StandInServer implements Server, PluginManager {
    private final File directory;
    private final PrintStream out;
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Set<String> ops = new HashSet<>();
    private final List<Object[]> handlers = new ArrayList<>();
    private final ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(2);
    private final CommandSender console = new CommandSender() {
        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public void sendMessage(String message) {
            print(getName(), message);
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }
    };
    private PluginDescriptionFile description;
    private JavaPlugin plugin;

    public StandInServer(File directory, PrintStream out) {
        this.directory = directory;
        this.out = out;
        worlds.put("world", new World("world"));
        worlds.put("world_nether", new World("world_nether"));
        scheduler.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
        scheduler.setContinueExistingPeriodicTasksAfterShutdownPolicy(false);
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: java -jar bukkit-standin-1.0.jar PLUGIN.jar");
            System.exit(2);
        }
        StandInServer server = new StandInServer(new File("."), System.out);
        server.load(new File(args[0]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            server.dispatch(line);
        }
        server.stop();
    }

    /** Reads plugin.yml, creates the main class, and enables it. */
    public JavaPlugin load(File jar) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
        URL pluginYml = loader.findResource("plugin.yml");
        if (pluginYml == null) {
            throw new IllegalArgumentException(jar + " holds no plugin.yml");
        }
        try (InputStream in = pluginYml.openStream()) {
            description = new PluginDescriptionFile(in);
        }
        plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        String name = description.getName();
        Logger logger = new Logger(name, null) {
        };
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                String thrown = record.getThrown() == null ? "" : " " + record.getThrown();
                print(record.getLevel().getName(), "[" + name + "] " + record.getMessage() + thrown);
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        plugin.init(this, description, new File(directory, "plugins/" + name), logger);
        print("INFO", "Enabling " + name + " v" + description.getVersion());
        plugin.onEnable();
        return plugin;
    }

    /** Carries out one console line. */
    public void dispatch(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            if (words[0].isEmpty()) {
                return;
            } else if (words[0].startsWith("/")) {
                runCommand(console, line.trim());
            } else if (words[0].equals("join") && (words.length == 2 || words.length == 6)) {
                join(words);
            } else if (words[0].equals("quit") && words.length == 2 && players.containsKey(words[1])) {
                callEvent(new PlayerQuitEvent(players.get(words[1])));
                players.remove(words[1]);
            } else if (words[0].equals("op") && words.length == 2) {
                ops.add(words[1]);
                print("CONSOLE", "Made " + words[1] + " a server operator");
            } else if (words.length > 1 && words[1].startsWith("/") && players.containsKey(words[0])) {
                runCommand(players.get(words[0]), line.trim().substring(words[0].length()).trim());
            } else {
                print("CONSOLE", "Unknown line or player not online: " + line.trim());
            }
        } catch (Exception e) {
            // A failing command is reported only on the console here; Bukkit also tells the sender
            // that an internal error occurred.
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            print("SEVERE", "Error on '" + line.trim() + "': " + cause);
        }
    }

    /** Running tasks finish, waiting ones are dropped, then the plug-in is disabled. */
    public void stop() throws InterruptedException {
        scheduler.shutdown();
        scheduler.awaitTermination(60, TimeUnit.SECONDS);
        if (plugin != null) {
            plugin.onDisable();
        }
    }

    private void join(String[] words) throws Exception {
        String name = words[1];
        Location location = new Location(worlds.get("world"), 0, 64, 0);
        if (words.length == 6) {
            if (!worlds.containsKey(words[2])) {
                print("CONSOLE", "No such world: " + words[2]);
                return;
            }
            location = new Location(worlds.get(words[2]), Double.parseDouble(words[3]),
                Double.parseDouble(words[4]), Double.parseDouble(words[5]));
        }
        if (players.containsKey(name)) {
            print("CONSOLE", name + " is already online");
            return;
        }
        Player player = new OnlinePlayer(name, location);
        players.put(name, player);
        callEvent(new PlayerJoinEvent(player));
    }

    private void runCommand(CommandSender sender, String text) {
        String[] words = text.substring(1).split("\\s+");
        PluginCommand command = plugin.getCommand(words[0]);
        if (command == null || command.getExecutor() == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        // The boolean from onCommand is ignored here; when it is false, Bukkit sends the command's
        // usage text from plugin.yml to the sender.
        command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    private void callEvent(Object event) throws Exception {
        List<Object[]> current;
        synchronized (handlers) {
            current = new ArrayList<>(handlers);
        }
        // Handlers run in registration order for any event that is an instance of their parameter
        // type; Bukkit orders them by priority.
        for (Object[] handler : current) {
            Method method = (Method) handler[1];
            if (method.getParameterTypes()[0].isInstance(event)) {
                method.invoke(handler[0], event);
            }
        }
    }

    private synchronized void print(String who, String text) {
        out.println("[" + who + "] " + ChatColor.stripColor(text));
        out.flush();
    }

    @Override
    public void registerEvents(Listener listener, JavaPlugin owner) {
        // Only public methods are found here, while Bukkit also registers handler methods that the
        // listener class declares without public access.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                synchronized (handlers) {
                    handlers.add(new Object[] {listener, method});
                }
            }
        }
    }

    @Override
    public World getWorld(String name) {
        return worlds.get(name);
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public ScheduledExecutorService getScheduler() {
        return scheduler;
    }

    /** A player on the stand-in server, with the offline-mode UUID of its name. */
    private final class OnlinePlayer implements Player {
        private final String name;
        private final UUID uuid;
        private Location location;

        OnlinePlayer(String name, Location location) {
            this.name = name;
            this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
            this.location = location;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public void sendMessage(String message) {
            print(name, message);
        }

        @Override
        public boolean hasPermission(String permission) {
            // Operators pass every check here, even for permissions whose default is false, and
            // non-operators never get "notop" ones; Bukkit denies the former to operators and
            // grants the latter to non-operators.
            return isOp() || description.getPermissionDefault(permission).equals("true");
        }

        @Override
        public UUID getUniqueId() {
            return uuid;
        }

        @Override
        public Location getLocation() {
            return location;
        }

        @Override
        public World getWorld() {
            return location.getWorld();
        }

        @Override
        public boolean teleport(Location target) {
            // Teleporting here fires no event and always succeeds, while Bukkit fires
            // PlayerTeleportEvent, which a plug-in may cancel.
            location = target;
            print(name, "(teleported to " + target + ")");
            return true;
        }

        @Override
        public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
            print(name, "(title) " + title + " | " + subtitle);
        }

        @Override
        public boolean isOp() {
            return ops.contains(name);
        }
    }
}
