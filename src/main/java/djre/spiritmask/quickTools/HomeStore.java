package djre.spiritmask.quickTools;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Keeps homes in homes.yml, under each player's UUID and the home's name, so they survive a
 * restart. The file is read once and written after every change.
 */
final class HomeStore {
    private final File file;
    private final YamlConfiguration homes;

    HomeStore(QuickTools plugin) {
        file = new File(plugin.getDataFolder(), "homes.yml");
        homes = YamlConfiguration.loadConfiguration(file);
    }

    /**
     * Returns null when there is no such home, or when its world is not loaded.
     */
    Location get(UUID playerId, String name) {
        String path = playerId + "." + name;
        World world = Bukkit.getWorld(homes.getString(path + ".world", ""));
        if (world == null) {
            return null;
        }
        return new Location(world, homes.getDouble(path + ".x"), homes.getDouble(path + ".y"),
                homes.getDouble(path + ".z"), (float) homes.getDouble(path + ".yaw"),
                (float) homes.getDouble(path + ".pitch"));
    }

    /**
     * Names come back in the order they were first set.
     */
    List<String> names(UUID playerId) {
        ConfigurationSection section = homes.getConfigurationSection(playerId.toString());
        return section == null ? new ArrayList<>() : new ArrayList<>(section.getKeys(false));
    }

    void set(UUID playerId, String name, Location location) {
        String path = playerId + "." + name;
        homes.set(path + ".world", location.getWorld().getName());
        homes.set(path + ".x", location.getX());
        homes.set(path + ".y", location.getY());
        homes.set(path + ".z", location.getZ());
        homes.set(path + ".yaw", (double) location.getYaw());
        homes.set(path + ".pitch", (double) location.getPitch());
        save();
    }

    void delete(UUID playerId, String name) {
        homes.set(playerId + "." + name, null);
        save();
    }

    private void save() {
        try {
            homes.save(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
