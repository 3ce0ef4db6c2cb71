/*
 * Bukkit plugin entry point that, on enable, writes the default config and gui.yml to the data
 * folder and loads gui.yml into memory. It then hands a fixed list of command names to one shared
 * command object and registers a listener that is given that object. On disable, the listener
 * disposes of its trash inventories and any player viewing a TrashHolder inventory has it closed.
 */
package djre.spiritmask.quickTools;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public final class QuickTools extends JavaPlugin {

    private QuickToolsCommand command;
    private QuickToolsListener listener;
    private FileConfiguration guiConfig;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        // copyDefaults followed by saveConfig writes keys that exist in the bundled defaults but
        // are missing from the existing file back to disk.
        getConfig().options().copyDefaults(true);
        saveConfig();

        // Passing false keeps an existing gui.yml from being overwritten by the bundled copy.
        saveResource("gui.yml", false);
        reloadGuiConfig();

        command = new QuickToolsCommand(this);
        listener = new QuickToolsListener(this, command);
        getServer().getPluginManager().registerEvents(listener, this);
        String[] commands = {
                "trash", "craft", "ender", "anvil",
                "stonecutter", "smithing", "grindstone", "loom", "cartography",
                "blastfurnace", "furnace", "smoker", "brewing", "enchant",
                "home", "sethome", "delhome", "tpa", "tpaccept", "tpdeny", "rtp", "back",
                "workbench", "spawn",
                "utility",
                "qt"
        };
        for (String name : commands) {
            // Names not declared in plugin.yml return null and are skipped.
            if (getCommand(name) != null) {
                getCommand(name).setExecutor(command);
                getCommand(name).setTabCompleter(command);
            }
        }
    }

    void reloadGuiConfig() {
        guiConfig = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "gui.yml"));
    }

    FileConfiguration getGuiConfig() {
        return guiConfig;
    }

    @Override
    public void onDisable() {
        if (listener != null) {
            listener.disposeTrashInventories();
        }
        Bukkit.getOnlinePlayers().forEach(player -> {
            if (player.getOpenInventory().getTopInventory().getHolder() instanceof TrashHolder) {
                player.closeInventory();
            }
        });
    }
}
