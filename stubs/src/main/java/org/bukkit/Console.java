// Stand-in for the Bukkit server API: the stand-in server's console. It starts the Server with
// the plug-in jar named on the command line, then turns each typed line into what a player, the
// server console or the server itself does, until `stop` or the end of input.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.StringJoiner;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public final class Console {
    private Console() {
    }

    public static void main(String[] args) throws Exception {
        File jar = new File(args[0]).getAbsoluteFile();
        Server server = new Server();
        server.load(jar, jar.getParentFile());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            try {
                run(server, line);
            } catch (NumberFormatException e) {
                server.log("error: bad number in: " + line);
            } catch (RuntimeException e) {
                server.log("error: " + e.getMessage());
            }
        }
        server.stop();
    }

    private static void run(Server server, String line) {
        String[] words = line.trim().split("\\s+");
        if (words[0].isEmpty()) {
            return;
        }
        if (words.length < 2) {
            throw new IllegalArgumentException("cannot read: " + line);
        }
        String rest = line.substring(line.indexOf('/') + 1);
        if (words[0].equals("console")) {
            if (words[1].equals("tab")) {
                server.log("tab: " + server.tabComplete(server.getConsoleSender(), rest));
            } else if (words[1].startsWith("/")) {
                command(server, server.getConsoleSender(), rest.trim());
            } else {
                throw new IllegalArgumentException("the console only runs or completes commands");
            }
            return;
        }
        Player player = server.join(words[0]);
        switch (words[1]) {
            case "tab" -> server.log("tab: " + server.tabComplete(player, rest));
            case "op" -> player.setOp(true);
            case "give" -> {
                Material material = Material.matchMaterial(words[2]);
                if (material == null) {
                    throw new IllegalArgumentException("unknown material " + words[2]);
                }
                player.getInventory().addItem(new ItemStack(material, Integer.parseInt(words[3])));
            }
            case "click" -> player.click(Integer.parseInt(words[2]), words.length > 3 ? clickType(words[3]) : ClickType.LEFT);
            case "drag" -> player.drag(Arrays.stream(words, 2, words.length).mapToInt(Integer::parseInt).toArray());
            case "close" -> player.closeInventory();
            case "tp" -> player.teleport(new Location(player.getWorld(), Double.parseDouble(words[2]),
                    Double.parseDouble(words[3]), Double.parseDouble(words[4])));
            case "die" -> player.die();
            case "quit" -> server.quit(player);
            case "look" -> look(server, player);
            default -> {
                if (!words[1].startsWith("/")) {
                    throw new IllegalArgumentException("unknown action " + words[1]);
                }
                command(server, player, rest.trim());
            }
        }
    }

    private static void command(Server server, CommandSender sender, String line) {
        if (!server.dispatchCommand(sender, line)) {
            throw new IllegalArgumentException("unknown command /" + line.split(" ")[0]);
        }
    }

    private static ClickType clickType(String word) {
        return switch (word) {
            case "right" -> ClickType.RIGHT;
            case "shift" -> ClickType.SHIFT_LEFT;
            case "double" -> ClickType.DOUBLE_CLICK;
            case "number" -> ClickType.NUMBER_KEY;
            case "swap" -> ClickType.SWAP_OFFHAND;
            default -> throw new IllegalArgumentException("unknown click " + word);
        };
    }

    private static void look(Server server, Player player) {
        server.log(player.getName() + " at " + player.getLocation());
        Inventory top = player.getOpenInventory().getTopInventory();
        server.log("view " + top.getType() + " \"" + player.getOpenInventory().getTitle() + "\": " + slots(top));
        server.log("held: " + player.getItemOnCursor());
        server.log("own: " + slots(player.getInventory()));
    }

    private static String slots(Inventory inventory) {
        StringJoiner joiner = new StringJoiner(", ");
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item != null && !item.isEmpty()) {
                joiner.add(slot + "=" + item);
            }
        }
        return joiner.toString();
    }
}
