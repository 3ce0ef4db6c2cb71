// Stand-in for the Bukkit server API: a small server with one world that loads one plug-in jar
// as a real server does (plugin.yml's name, main and commands, a data folder, onEnable and
// onDisable), routes commands and events to it, and keeps the players online.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final World world = new World("world");
    private final Map<String, Player> known = new HashMap<>();
    private final Map<String, Player> online = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final List<String> consoleMessages = new ArrayList<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            consoleMessages.add(message);
            log("[console] " + message);
        }

        @Override
        public boolean hasPermission(String node) {
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    };
    private JavaPlugin plugin;

    public Server() {
        Bukkit.server = this;
    }

    /** Loads the plug-in from a jar (or classes folder), with its data folder in pluginsFolder, and enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin load(File source, File pluginsFolder) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {source.toURI().toURL()}, getClass().getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        Map<String, Object> declared = (Map<String, Object>) description.getOrDefault("commands", Map.of());
        declared.keySet().forEach(name -> commands.put(name.toLowerCase(Locale.ROOT), new PluginCommand(name)));
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance();
        File dataFolder = new File(pluginsFolder, (String) description.get("name"));
        dataFolder.mkdirs();
        plugin.init(this, loader, dataFolder);
        plugin.onEnable();
        log("enabled " + description.get("name") + ", data folder " + dataFolder);
        return plugin;
    }

    public void stop() {
        plugin.onDisable();
        log("disabled " + plugin.getClass().getSimpleName());
    }

    public void log(String line) {
        System.out.println(line);
    }

    /** The player of that name, who joins at the world spawn if not online. */
    public Player join(String name) {
        Player player = known.computeIfAbsent(name.toLowerCase(Locale.ROOT),
                key -> new Player(this, name, world.getSpawnLocation()));
        if (online.putIfAbsent(name.toLowerCase(Locale.ROOT), player) == null) {
            log(player.getName() + " joined");
        }
        return player;
    }

    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        player.closeInventory();
        online.remove(player.getName().toLowerCase(Locale.ROOT));
        log(player.getName() + " left");
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    public List<String> getConsoleMessages() {
        return consoleMessages;
    }

    public Collection<Player> getOnlinePlayers() {
        return List.copyOf(online.values());
    }

    public Player getPlayerExact(String name) {
        return online.get(name.toLowerCase(Locale.ROOT));
    }

    public List<World> getWorlds() {
        return List.of(world);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    /** Null for a name plugin.yml doesn't declare. */
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    /** Runs a command line without its slash; false when no plug-in declared the command. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.split(" ", -1);
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null || command.getExecutor() == null) {
            return false;
        }
        command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
        return true;
    }

    /** What tab completion offers for a partly typed line; its last word may be empty. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.split(" ", -1);
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null || command.getTabCompleter() == null) {
            return List.of();
        }
        return command.getTabCompleter().onTabComplete(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }
}
