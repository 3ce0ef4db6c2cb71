// Stand-in for the Bukkit server API: the part of a configuration under one path.
package org.bukkit.configuration;

import java.util.Set;

public interface ConfigurationSection {
    Set<String> getKeys(boolean deep);
}
