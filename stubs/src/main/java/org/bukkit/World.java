// Stand-in for the Bukkit server API: a flat world, stone below y 64 and air from there up.
package org.bukkit;

import org.bukkit.block.Block;

public class World {
    private final String name;

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getMinHeight() {
        return -64;
    }

    public int getMaxHeight() {
        return 320;
    }

    public int getHighestBlockYAt(int x, int z) {
        return 63;
    }

    public Block getBlockAt(Location location) {
        return new Block(location.getY() >= 64);
    }

    public Location getSpawnLocation() {
        return new Location(this, 0.5, 64, 0.5);
    }
}
