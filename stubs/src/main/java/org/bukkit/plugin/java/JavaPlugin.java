// Stand-in for the Bukkit server API: the base of a plug-in's main class. The stand-in Server
// creates it and hands it its data folder and the class loader of its jar.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public abstract class JavaPlugin {
    private Server server;
    private ClassLoader loader;
    private File dataFolder;
    private FileConfiguration config;

    public final void init(Server server, ClassLoader loader, File dataFolder) {
        this.server = server;
        this.loader = loader;
        this.dataFolder = dataFolder;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public Server getServer() {
        return server;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public PluginCommand getCommand(String name) {
        return server.getPluginCommand(name);
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    /** Reads config.yml from the data folder, over the jar's config.yml as defaults. */
    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        URL defaults = loader.getResource("config.yml");
        if (defaults != null) {
            try (Reader reader = new InputStreamReader(defaults.openStream(), StandardCharsets.UTF_8)) {
                config.setDefaults(YamlConfiguration.loadConfiguration(reader));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    public void saveConfig() {
        try {
            getConfig().save(new File(dataFolder, "config.yml"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void saveDefaultConfig() {
        saveResource("config.yml", false);
    }

    /** Copies a file out of the jar into the data folder; an existing one stays unless replace is set. */
    public void saveResource(String name, boolean replace) {
        File out = new File(dataFolder, name);
        if (out.exists() && !replace) {
            return;
        }
        URL resource = loader.getResource(name);
        if (resource == null) {
            throw new IllegalArgumentException("no resource " + name + " in the plug-in jar");
        }
        try (InputStream in = resource.openStream()) {
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
