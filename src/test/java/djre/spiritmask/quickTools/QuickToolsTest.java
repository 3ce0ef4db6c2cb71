/*
 * Drives the QuickTools plug-in end to end through org.bukkit.Server. Each test may first write
 * config.yml or gui.yml into the QuickTools data folder; start() then builds a Server, loads the
 * plug-in from target/classes and joins alice as an operator. Tests act through commands, clicks,
 * drags, teleports and deaths, then assert on the last chat line, on locations (compared as their
 * "world x y z" strings) and on the open top inventory. Later config changes go through reload,
 * which rewrites config.yml and runs qt reload from the console. Calling server.stop() and then
 * start() again reuses the same temporary directory, so files such as homes.yml carry over.
 */
package djre.spiritmask.quickTools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs QuickTools as the stand-in server loads it from target/classes, with its data folder in a
 * temporary directory, and reads what players receive, where they stand and what they have open.
 */
class QuickToolsTest {
    /**
     * Where a freshly joined player stands, in Location.toString form; tests compare against it to
     * prove a return to spawn.
     */
    private static final String SPAWN = "world 0.5 64.0 0.5";
    /**
     * JUnit gives each test method its own directory, so every test starts with an empty
     * QuickTools folder.
     */
    @TempDir
    Path dir;
    /**
     * Replaced on each start(); the Server constructor also makes it the instance that Bukkit's
     * static methods use.
     */
    Server server;
    Player alice;

    /**
     * Creates the folder first, because before start() nothing has made it and Files.writeString
     * would fail.
     */
    void write(String name, String yaml) throws Exception {
        Files.createDirectories(dir.resolve("QuickTools"));
        Files.writeString(dir.resolve("QuickTools").resolve(name), yaml);
    }

    /**
     * target/classes must hold the built plug-in and its plugin.yml. Alice is made an operator so
     * she passes permission checks.
     */
    void start() throws Exception {
        server = new Server();
        server.load(new File("target/classes"), dir.toFile());
        alice = player("alice", true);
    }

    /**
     * Replaces the whole file, so keys from an earlier write are gone unless they are repeated.
     */
    void reload(String config) throws Exception {
        write("config.yml", config);
        server.dispatchCommand(server.getConsoleSender(), "qt reload");
    }

    /**
     * Server.join returns the same Player object for a name it already knows, even after quit.
     */
    Player player(String name, boolean op) {
        Player player = server.join(name);
        player.setOp(op);
        return player;
    }

    /** Runs a command and returns the last message the player then holds. */
    String run(Player player, String line) {
        server.dispatchCommand(player, line);
        List<String> messages = player.getMessages();
        // Gives an empty string when nothing was sent, so an assertion fails with a mismatch
        // instead of an index error.
        return messages.isEmpty() ? "" : messages.get(messages.size() - 1);
    }

    /**
     * When no screen is open, this is the player's own inventory, so tests check getHolder()
     * against the player.
     */
    Inventory top(Player player) {
        return player.getOpenInventory().getTopInventory();
    }

    /**
     * Keeps y at 64, the spawn height in SPAWN, so only x and z change.
     */
    void tp(Player player, double x, double z) {
        player.teleport(new Location(player.getWorld(), x, 64, z));
    }

    /**
     * Each name must be declared in plugin.yml, or getPluginCommand returns null and the loop
     * throws. All names are expected to share the trash command's executor.
     */
    @Test
    void startWritesFilesRegistersCommandsAndEmptiesBinsAtStop() throws Exception {
        // A config with one key is expected to keep that value and gain defaults such as
        // record-deaths.
        write("config.yml", "homes:\n  max-per-player: 1\n");
        start();
        String config = Files.readString(dir.resolve("QuickTools/config.yml"));
        assertTrue(config.contains("max-per-player: 1") && config.contains("record-deaths: true"), config);
        assertTrue(Files.exists(dir.resolve("QuickTools/gui.yml")));
        for (String name : ("trash craft ender anvil stonecutter smithing grindstone loom cartography blastfurnace"
                + " furnace smoker brewing enchant home sethome delhome tpa tpaccept tpdeny rtp back workbench"
                + " spawn utility qt").split(" ")) {
            assertSame(server.getPluginCommand("trash").getExecutor(), server.getPluginCommand(name).getExecutor());
        }
        alice.getInventory().addItem(new ItemStack(Material.DIRT, 5));
        run(alice, "trash");
        Inventory bin = top(alice);
        // View slot 27 is alice's first own slot, past the bin's 27. Shift-clicking it moves all 5
        // dirt into bin slot 0.
        alice.click(27, ClickType.SHIFT_LEFT);
        assertEquals(5, bin.getItem(0).getAmount());
        // Stopping must empty the bin and close it, leaving alice's own inventory as the top.
        server.stop();
        assertNull(bin.getItem(0));
        assertSame(alice, top(alice).getHolder());
    }

    @Test
    void stationCommandsOpenTheirScreens() throws Exception {
        start();
        // Pairs of command and InventoryType name, hence the step of 2. Both craft and workbench
        // expect WORKBENCH.
        String[] screens = ("craft WORKBENCH workbench WORKBENCH anvil ANVIL stonecutter STONECUTTER smithing SMITHING"
                + " grindstone GRINDSTONE loom LOOM cartography CARTOGRAPHY blastfurnace BLAST_FURNACE furnace FURNACE"
                + " smoker SMOKER brewing BREWING enchant ENCHANTING").split(" ");
        for (int i = 0; i < screens.length; i += 2) {
            run(alice, screens[i]);
            assertEquals(InventoryType.valueOf(screens[i + 1]), top(alice).getType(), screens[i]);
        }
        // Must be the player's own ender chest object, not a copy.
        run(alice, "ender");
        assertSame(alice.getEnderChest(), top(alice));
    }

    @Test
    void trashDiscardsWhatGoesInAndGivesBackOnShiftClick() throws Exception {
        start();
        alice.getInventory().addItem(new ItemStack(Material.DIRT, 10), new ItemStack(Material.STONE, 8));
        run(alice, "trash");
        Inventory bin = top(alice);
        // Left-click picks all 10 dirt onto the cursor; a right-click on bin slot 0 then places 1,
        // leaving 9.
        alice.click(27, ClickType.LEFT);
        alice.click(0, ClickType.RIGHT);
        assertEquals(1, bin.getItem(0).getAmount());
        assertEquals(9, alice.getItemOnCursor().getAmount());
        // The 9 held dirt split evenly over bin slots 1 to 3, 3 each.
        alice.drag(1, 2, 3);
        assertEquals(3, bin.getItem(3).getAmount());
        // The stone goes into the first free bin slot, 4. Shift-clicking slot 4 returns it to
        // alice's now empty slot 0.
        alice.click(28, ClickType.SHIFT_LEFT);
        alice.click(4, ClickType.SHIFT_LEFT);
        assertEquals(Material.STONE, alice.getInventory().getItem(0).getType());
        // Closing discards the 10 dirt in the bin but not the returned 8 stone.
        alice.closeInventory();
        assertNull(bin.getItem(0));
        assertEquals(8, alice.getInventory().getItem(0).getAmount());
        assertNull(alice.getInventory().getItem(1));
        // Stone shift-clicked in and then quitting is expected to lose it, as quit closes the
        // view.
        run(alice, "trash");
        alice.click(27, ClickType.SHIFT_LEFT);
        server.quit(alice);
        assertTrue(top(alice).getHolder() == alice && alice.getInventory().getItem(0) == null);
    }

    @Test
    void trashClampsItsSizeAndRebuildsClicks() throws Exception {
        // A size of 5 is expected to be clamped up to one row of 9, so view slot 9 is alice's
        // first own slot.
        write("gui.yml", "trash:\n  size: 5\n");
        start();
        run(alice, "trash");
        Inventory bin = top(alice);
        assertEquals(9, bin.getSize());
        for (int slot = 1; slot < 9; slot++) {
            bin.setItem(slot, new ItemStack(Material.STONE, 60));
        }
        bin.setItem(0, new ItemStack(Material.DIRT, 60));
        alice.getInventory().addItem(new ItemStack(Material.DIRT, 10));
        // Only bin slot 0 has room: 60 plus 4 makes 64, and 6 of the 10 dirt stay with alice.
        alice.click(9, ClickType.SHIFT_LEFT);
        assertEquals(64, bin.getItem(0).getAmount());
        assertEquals(6, alice.getInventory().getItem(0).getAmount());
        // The first left-click tops slot 1 from 60 to 64, leaving 6 on the cursor.
        alice.setItemOnCursor(new ItemStack(Material.STONE, 10));
        alice.click(1, ClickType.LEFT);
        // A second left-click on the full matching stack changes nothing; the right-click then
        // puts 1 on slot 2 (61), leaving 5.
        alice.click(1, ClickType.LEFT);
        alice.click(2, ClickType.RIGHT);
        assertEquals(64, bin.getItem(1).getAmount());
        assertEquals(61, bin.getItem(2).getAmount());
        assertEquals(5, alice.getItemOnCursor().getAmount());
        // The 64 dirt join alice's 6 across two slots, 70 in all.
        alice.click(0, ClickType.SHIFT_LEFT);
        assertNull(bin.getItem(0));
        assertEquals(70, alice.getInventory().getItem(0).getAmount() + alice.getInventory().getItem(1).getAmount());
    }

    @Test
    void utilityMenuItemsRunTheirCommandsAndNeverMove() throws Exception {
        start();
        // The menu is reopened for each of the 54 slots, so every click starts from a fresh menu.
        int utilities = 0;
        for (int slot = 0; slot < 54; slot++) {
            run(alice, "utility");
            Inventory menu = top(alice);
            ItemStack item = menu.getItem(slot);
            // A slot counts as a utility unless it is in the first column or holds a gray pane.
            // Clicking a utility must open something else, and no item may move or reach the
            // cursor.
            boolean utility = slot % 9 != 0 && item.getType() != Material.GRAY_STAINED_GLASS_PANE;
            utilities += utility ? 1 : 0;
            alice.click(slot, ClickType.LEFT);
            assertEquals(utility, top(alice) != menu, "slot " + slot);
            assertSame(item, menu.getItem(slot));
            assertTrue(alice.getItemOnCursor().isEmpty());
            alice.closeInventory();
        }
        assertEquals(23, utilities);
        // One utility is expected to run rtp, and another to run tpa with no argument, which gives
        // its usage line.
        assertTrue(alice.getMessages().containsAll(List.of("§aRandomly teleported.", "§eUsage: /tpa <player>")));
    }

    @Test
    void hiddenMenuItemsDoNotResolve() throws Exception {
        write("config.yml", "commands:\n  rtp:\n    enabled: false\n  utility:\n    permission-required: false\n");
        start();
        run(alice, "utility");
        Inventory menu = top(alice);
        // With rtp disabled, a click on slot 30 is expected to leave the menu open.
        alice.click(30, ClickType.LEFT);
        assertSame(menu, top(alice));
        // Bob is not an operator; only the menu itself needs no permission, so clicking slot 1 is
        // expected to leave the chest menu open.
        Player bob = player("bob", false);
        run(bob, "utility");
        bob.click(1, ClickType.LEFT);
        assertEquals(InventoryType.CHEST, top(bob).getType());
    }

    @Test
    void backReturnsOnceToTeleportsAndDeaths() throws Exception {
        start();
        // The teleport records spawn as the previous location; back uses it once, and a second
        // back finds none.
        tp(alice, 10, 10);
        run(alice, "back");
        assertEquals(SPAWN, alice.getLocation().toString());
        assertEquals("You have no previous location.", run(alice, "back"));
        tp(alice, 20, 20);
        // A death records where alice died, so back returns to 20, 20.
        alice.die();
        run(alice, "back");
        assertEquals("world 20.0 64.0 20.0", alice.getLocation().toString());
    }

    @Test
    void spawnUsesWorldSpawnOrCoordinates() throws Exception {
        start();
        tp(alice, 10, 10);
        run(alice, "spawn");
        assertEquals(SPAWN, alice.getLocation().toString());
        reload("spawn:\n  x: 5\n  y: 70\n  z: 5\n");
        run(alice, "spawn");
        assertEquals("world 5.0 70.0 5.0", alice.getLocation().toString());
        // y 10 is expected to be rejected as unsafe.
        reload("spawn:\n  x: 5\n  y: 10\n  z: 5\n");
        assertEquals("§cThat location is invalid or unsafe.", run(alice, "spawn"));
        // This server has only the world named "world", so nether never resolves.
        reload("spawn:\n  world: nether\n");
        assertEquals("No valid server spawn is configured.", run(alice, "spawn"));
    }

    @Test
    void homesAreSetUsedDeletedAndKeptAcrossRestarts() throws Exception {
        start();
        // Names are expected to be lower-cased with the "!" dropped, so "Mi!ne" is stored and
        // deleted as "mine".
        assertEquals("§aHome set: §fmine", run(alice, "sethome Mi!ne"));
        assertEquals("§aHome deleted: §fmine", run(alice, "delhome mine"));
        assertEquals("§eThat home does not exist.", run(alice, "home mine"));
        run(alice, "sethome base");
        // The restart reloads homes.yml from the same directory, and the home set at spawn still
        // works.
        server.stop();
        start();
        tp(alice, 10, 10);
        run(alice, "home base");
        assertEquals(SPAWN, alice.getLocation().toString());
    }

    @Test
    void homeLimitAllowsOverwritesAndNegativeMeansUnlimited() throws Exception {
        write("config.yml", "homes:\n  max-per-player: 1\n");
        start();
        // With no name, the home is called "home".
        run(alice, "sethome");
        // At a limit of 1, a new name is refused, but setting the existing "home" again is
        // allowed.
        assertEquals("§cYou have reached your home limit.", run(alice, "sethome other"));
        assertEquals("§aHome set: §fhome", run(alice, "sethome"));
        // A negative limit is expected to lift the cap.
        reload("homes:\n  max-per-player: -1\n");
        assertEquals("§aHome set: §fother", run(alice, "sethome other"));
    }

    @Test
    void teleportRequestsBringTheRequesterToTheTarget() throws Exception {
        start();
        Player bob = player("bob", true);
        Player carol = player("carol", true);
        tp(bob, 50, 50);
        // Carol's request is the later one, and tpaccept is expected to act on it alone: carol
        // moves to bob at 50, 50, while alice stays at spawn.
        run(alice, "tpa bob");
        run(carol, "tpa bob");
        run(bob, "tpaccept");
        assertEquals(SPAWN, alice.getLocation().toString());
        assertEquals("world 50.0 64.0 50.0", carol.getLocation().toString());
        run(alice, "tpa bob");
        run(bob, "tpdeny");
        assertEquals("§ebob denied your teleport request.", alice.getMessages().get(alice.getMessages().size() - 1));
        assertEquals("§cYou cannot request teleportation to yourself.", run(alice, "tpa alice"));
        assertEquals("§cThat player is not online.", run(alice, "tpa dave"));
        // Waiting 1.1 s against a 1 s timeout means the request has expired by the time bob
        // accepts.
        reload("teleport-request:\n  timeout-seconds: 1\n");
        run(alice, "tpa bob");
        Thread.sleep(1100);
        assertEquals("§eYou have no pending teleport request.", run(bob, "tpaccept"));
    }

    @Test
    void rtpLandsInTheRingOrFails() throws Exception {
        write("config.yml", "rtp:\n  min-radius: 300\n  max-radius: 301\n");
        start();
        run(alice, "rtp");
        double distance = Math.hypot(alice.getLocation().getX() - 0.5, alice.getLocation().getZ() - 0.5);
        // The radius falls in [300, 301) and the block centre moves it by up to 0.71
        assertEquals(300.5, distance, 1.25, "distance");
        // A max below min is clamped to min, which leaves a ring of radius 300 alone
        reload("rtp:\n  min-radius: 300\n  max-radius: 100\n");
        // Puts alice back on the spawn point, from which the distance is measured.
        tp(alice, 0.5, 0.5);
        run(alice, "rtp");
        // The 0.71 margin covers a half-block shift in both x and z: √(0.5² + 0.5²) ≈ 0.707.
        assertEquals(300, Math.hypot(alice.getLocation().getX() - 0.5, alice.getLocation().getZ() - 0.5), 0.71);
        // This world does not exist, so no location can be found.
        reload("rtp:\n  world: nether\n");
        assertEquals("§cNo safe random location was found.", run(alice, "rtp"));
    }

    @Test
    void reloadReadsBothFilesAndOtherArgumentsGiveUsage() throws Exception {
        start();
        write("gui.yml", "trash:\n  title: '&4Bin'\n");
        server.dispatchCommand(server.getConsoleSender(), "qt reload");
        // The console must have received only the reload message, and the new gui title must show
        // as §4Bin.
        assertEquals(List.of("§aQuickTools configuration reloaded."), server.getConsoleMessages());
        run(alice, "trash");
        assertEquals("§4Bin", alice.getOpenInventory().getTitle());
        // Any argument other than reload gives the usage line; bob, who is not an operator, is
        // refused.
        assertEquals("§eUsage: /qt reload", run(alice, "qt load"));
        assertEquals("§cYou do not have permission to use this.", run(player("bob", false), "qt reload"));
    }

    @Test
    void tabCompletionOffersReloadHomesAndPlayers() throws Exception {
        start();
        player("bob", false);
        run(alice, "sethome base");
        assertEquals(List.of("reload"), server.tabComplete(server.getConsoleSender(), "qt "));
        assertEquals(List.of("base"), server.tabComplete(alice, "home "));
        // "B" matches "base", so prefix matching is expected to ignore case.
        assertEquals(List.of("base"), server.tabComplete(alice, "delhome B"));
        // Lists every online player, sender included, in join order, because Server keeps them in
        // a LinkedHashMap.
        assertEquals(List.of("alice", "bob"), server.tabComplete(alice, "tpa "));
    }

    @Test
    void commandRulesCheckEnabledThenPermissionThenCooldown() throws Exception {
        write("config.yml", "commands:\n  anvil:\n    cooldown-seconds: 5\nmessages:\n  cooldown: '&e{seconds}s'\n");
        start();
        run(alice, "anvil");
        // After 20 ms about 4.98 s remain, which is expected to show as 5.
        Thread.sleep(20);
        assertEquals("§e5s", run(alice, "anvil"));
        reload("commands:\n  anvil:\n    enabled: false\n    cooldown-seconds: 5\n  loom:\n    permission: custom.loom\n"
                + "  smoker:\n    permission-required: false\n");
        // The cooldown is still running, yet the disabled message wins, so enabled is checked
        // first.
        assertEquals("§cThat utility is currently unavailable.", run(alice, "anvil"));
        Player bob = player("bob", false);
        // Bob holds quicktools.loom, but loom now needs custom.loom; furnace keeps its default
        // node, and smoker needs none.
        bob.grant("quicktools.loom");
        bob.grant("quicktools.furnace");
        assertEquals("§cYou do not have permission to use this.", run(bob, "loom"));
        run(bob, "furnace");
        assertEquals(InventoryType.FURNACE, top(bob).getType());
        run(bob, "smoker");
        assertEquals(InventoryType.SMOKER, top(bob).getType());
        // The console's first message came from reload, so this reply is at index 1.
        server.dispatchCommand(server.getConsoleSender(), "craft");
        assertEquals("Only players can use this command.", server.getConsoleMessages().get(1));
    }
}
