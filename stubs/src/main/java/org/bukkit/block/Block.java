// Stand-in for the Bukkit server API: a block, air (passable) or stone.
package org.bukkit.block;

public class Block {
    private final boolean passable;

    public Block(boolean passable) {
        this.passable = passable;
    }

    public boolean isPassable() {
        return passable;
    }
}
