/*
 * Runs a Bukkit plugin's player utility commands: it opens workstation inventories, a trash
 * inventory and a utility menu, handles teleports (back, spawn, homes, random location, player
 * requests), serves a "qt reload" admin command, and does tab completion. onCommand checks the
 * command's enabled flag, permission and cooldown from config, then dispatches on the lowercase
 * command name, and starts the cooldown after the handler returns. Per-player state sits in
 * in-memory maps keyed by UUID: previous locations, one-shot suppression flags, pending teleport
 * requests and last-use times; homes go through HomeStore. rememberLocation and rememberDeath fill
 * the previous-location map that teleportBack drains, and utilityAtSlot maps a menu slot back to
 * the command shown there.
 */
package djre.spiritmask.quickTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Serves as both the executor and the tab completer; both read the same config keys, under
 * commands.<name>, for enabled, permission and cooldown.
 */
final class QuickToolsCommand implements CommandExecutor, TabCompleter {
    /**
     * Every utility openUtility places, in the same order, so each menu item resolves from its
     * clicked slot. List order decides which name wins when two items share a slot.
     */
    private static final List<String> UTILITY_COMMANDS = List.of(
            "craft", "anvil", "smithing", "grindstone", "stonecutter", "loom",
            "cartography", "blastfurnace", "furnace", "smoker", "brewing",
            "enchant", "ender", "trash", "back", "spawn", "rtp",
            "home", "sethome", "delhome", "tpa", "tpaccept", "tpdeny");
    private final QuickTools plugin;
    /**
     * Holds at most one back point per player; each new record overwrites it, and
     * takePreviousLocation removes it, so a stored point can be returned once.
     */
    private final Map<UUID, Location> previousLocations = new HashMap<>();
    /**
     * One-shot flag set by teleportBack; the next rememberLocation call removes it and skips that
     * single record, so the /back teleport itself does not become the new back point.
     */
    private final Map<UUID, Boolean> suppressNextTeleportRecord = new HashMap<>();
    /**
     * Keyed by the target's UUID, so a new /tpa to the same target replaces that target's pending
     * request, whoever sent it, while one requester may have requests pending with several
     * targets.
     */
    private final Map<UUID, TpaRequest> tpaRequests = new HashMap<>();
    /**
     * Maps player to command name to the epoch millis of the last use that started a cooldown.
     */
    private final Map<UUID, Map<String, Long>> cooldowns = new HashMap<>();
    private final HomeStore homes;

    QuickToolsCommand(QuickTools plugin) {
        this.plugin = plugin;
        this.homes = new HomeStore(plugin);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The qt command is handled before the player-only check, so the console can also run
        // reload.
        if (command.getName().equalsIgnoreCase("qt")) {
            return handleAdminCommand(sender, args);
        }
        if (!(sender instanceof Player player)) {
            sender.sendMessage(message("messages.player-only", "Only players can use this command."));
            return true;
        }
        // The lowercase name is both the config key and the switch key; "workbench" shares the
        // craft case but reads its own commands.workbench section for enabled, permission and
        // cooldown.
        String name = command.getName().toLowerCase(Locale.ROOT);
        if (!plugin.getConfig().getBoolean("commands." + name + ".enabled", true)) {
            player.sendMessage(message("messages.unavailable", "&cThat utility is currently unavailable."));
            return true;
        }
        if (permissionRequired(name) && !player.hasPermission(permission(name))) {
            player.sendMessage(message("messages.no-permission", "You do not have permission to use this."));
            return true;
        }
        // The cooldown is checked before dispatch, so a player who is still waiting never reaches
        // a handler.
        long remaining = cooldownRemaining(player.getUniqueId(), name);
        if (remaining > 0) {
            player.sendMessage(message("messages.cooldown", "&ePlease wait {seconds}s before using that again.")
                    .replace("{seconds}", Long.toString(remaining)));
            return true;
        }

        switch (name) {
            case "craft", "workbench" -> player.openWorkbench(null, true);
            case "anvil" -> player.openInventory(Bukkit.createInventory(null, InventoryType.ANVIL));
            case "stonecutter" -> player.openInventory(Bukkit.createInventory(null, InventoryType.STONECUTTER));
            case "smithing" -> player.openInventory(Bukkit.createInventory(null, InventoryType.SMITHING));
            case "grindstone" -> player.openInventory(Bukkit.createInventory(null, InventoryType.GRINDSTONE));
            case "loom" -> player.openInventory(Bukkit.createInventory(null, InventoryType.LOOM));
            case "cartography" -> player.openInventory(Bukkit.createInventory(null, InventoryType.CARTOGRAPHY));
            case "blastfurnace" -> player.openInventory(Bukkit.createInventory(null, InventoryType.BLAST_FURNACE));
            case "furnace" -> player.openInventory(Bukkit.createInventory(null, InventoryType.FURNACE));
            case "smoker" -> player.openInventory(Bukkit.createInventory(null, InventoryType.SMOKER));
            case "brewing" -> player.openInventory(Bukkit.createInventory(null, InventoryType.BREWING));
            case "enchant" -> player.openInventory(Bukkit.createInventory(null, InventoryType.ENCHANTING));
            case "ender" -> player.openInventory(player.getEnderChest());
            case "trash" -> openTrash(player);
            case "utility" -> openUtility(player);
            case "back" -> teleportBack(player);
            case "spawn" -> teleportSpawn(player);
            case "home" -> teleportHome(player, args);
            case "sethome" -> setHome(player, args);
            case "delhome" -> deleteHome(player, args);
            case "tpa" -> requestTeleport(player, args);
            case "tpaccept" -> acceptTeleport(player);
            case "tpdeny" -> denyTeleport(player);
            case "rtp" -> randomTeleport(player);
            // Unknown names return false, which makes Bukkit show the command's usage, and no
            // cooldown starts for them.
            default -> {
                return false;
            }
        }
        // Handlers return nothing, so the cooldown starts even when a handler only sent an error
        // message, such as a missing home.
        startCooldown(player.getUniqueId(), name);
        return true;
    }

    /**
     * A negative configured value is clamped to 0, which turns the cooldown off. With 5 seconds
     * set and a last use 1200 ms ago, remainingMillis is 3800 and (3800 + 999) / 1000 gives 4, so
     * the rounding goes up and never reports 0 while time remains. With no entry, lastUsed is 0
     * and the result is 0.
     */
    private long cooldownRemaining(UUID playerId, String command) {
        long cooldownSeconds = Math.max(0, plugin.getConfig().getLong("commands." + command + ".cooldown-seconds", 0));
        if (cooldownSeconds == 0) {
            return 0;
        }
        long lastUsed = cooldowns.getOrDefault(playerId, Map.of()).getOrDefault(command, 0L);
        long remainingMillis = cooldownSeconds * 1000 - (System.currentTimeMillis() - lastUsed);
        return remainingMillis <= 0 ? 0 : (remainingMillis + 999) / 1000;
    }

    private void startCooldown(UUID playerId, String command) {
        // A value of 0 or below stores no timestamp, which matches the clamp in cooldownRemaining.
        if (plugin.getConfig().getLong("commands." + command + ".cooldown-seconds", 0) <= 0) {
            return;
        }
        cooldowns.computeIfAbsent(playerId, ignored -> new HashMap<>())
                .put(command, System.currentTimeMillis());
    }

    private void teleportHome(Player player, String[] args) {
        String name = homeName(args);
        Location location = homes.get(player.getUniqueId(), name);
        // Non-finite coordinates count as a missing home, not as an unsafe one, so the player gets
        // the not-found message.
        if (location == null || !isFinite(location)) {
            player.sendMessage(message("messages.home-not-found", "&eThat home does not exist."));
            return;
        }
        if (!isSafe(location)) {
            player.sendMessage(message("messages.unsafe-location", "&cThat location is invalid or unsafe."));
            return;
        }
        player.teleport(location);
    }

    private void setHome(Player player, String[] args) {
        String name = homeName(args);
        List<String> names = homes.names(player.getUniqueId());
        int maxHomes = plugin.getConfig().getInt("homes.max-per-player", 3);
        // Overwriting an existing name never counts against the limit, and a negative maximum
        // means no limit. With a maximum of 3 and homes a, b and c, setting "a" again succeeds and
        // setting "d" is refused; a maximum of 0 refuses every new name.
        if (!names.contains(name) && maxHomes >= 0 && names.size() >= maxHomes) {
            player.sendMessage(message("messages.home-limit", "&cYou have reached your home limit."));
            return;
        }
        homes.set(player.getUniqueId(), name, player.getLocation());
        player.sendMessage(message("messages.home-set", "&aHome set: &f{name}").replace("{name}", name));
    }

    private void deleteHome(Player player, String[] args) {
        String name = homeName(args);
        // Checking first lets a missing name get its own message instead of a silent delete.
        if (homes.get(player.getUniqueId(), name) == null) {
            player.sendMessage(message("messages.home-not-found", "&eThat home does not exist."));
            return;
        }
        homes.delete(player.getUniqueId(), name);
        player.sendMessage(message("messages.home-deleted", "&aHome deleted: &f{name}").replace("{name}", name));
    }

    /**
     * Only the first argument is used. It is lowercased, then every character outside a-z, 0-9,
     * underscore and hyphen is removed, so "My Home!" becomes "myhome"; set, get, delete and tab
     * completion therefore all see the same form.
     */
    private String homeName(String[] args) {
        String name = args.length == 0
                ? plugin.getConfig().getString("homes.default-name", "home")
                : args[0];
        return name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_-]", "");
    }

    private void requestTeleport(Player player, String[] args) {
        if (args.length != 1) {
            player.sendMessage(message("messages.tpa-usage", "&eUsage: /tpa <player>"));
            return;
        }
        // The lookup needs the exact player name; partial names are not resolved here, though tab
        // completion offers full names.
        Player target = Bukkit.getPlayerExact(args[0]);
        if (target == null || !target.isOnline()) {
            player.sendMessage(message("messages.player-not-found", "&cThat player is not online."));
            return;
        }
        if (target.equals(player)) {
            player.sendMessage(message("messages.tpa-self", "&cYou cannot request teleportation to yourself."));
            return;
        }
        // The timeout is clamped to at least one second; with the default of 60 the request
        // expires 60000 ms after it is made.
        long expiresAt = System.currentTimeMillis()
                + Math.max(1, plugin.getConfig().getLong("teleport-request.timeout-seconds", 60)) * 1000;
        tpaRequests.put(target.getUniqueId(), new TpaRequest(player.getUniqueId(), expiresAt));
        player.sendMessage(message("messages.tpa-sent", "&aTeleport request sent to &f{player}&a.")
                .replace("{player}", target.getName()));
        target.sendMessage(message("messages.tpa-received", "&e{player} wants to teleport to you. Use /tpaccept or /tpdeny.")
                .replace("{player}", player.getName()));
    }

    private void acceptTeleport(Player target) {
        // The request is removed before the expiry check, so an expired request is discarded as
        // well as refused.
        TpaRequest request = tpaRequests.remove(target.getUniqueId());
        if (request == null || request.expiresAt < System.currentTimeMillis()) {
            target.sendMessage(message("messages.tpa-none", "&eYou have no pending teleport request."));
            return;
        }
        Player requester = Bukkit.getPlayer(request.requesterId);
        if (requester == null || !requester.isOnline()) {
            target.sendMessage(message("messages.player-not-found", "&cThat player is not online."));
            return;
        }
        // The requester moves to wherever the target stands when accepting, not where the target
        // stood at request time.
        requester.teleport(target.getLocation());
        target.sendMessage(message("messages.tpa-accepted", "&aTeleport request accepted."));
        requester.sendMessage(message("messages.tpa-accepted-by", "&a{player} accepted your teleport request.")
                .replace("{player}", target.getName()));
    }

    private void denyTeleport(Player target) {
        // Expiry is not checked here, so a request that has lapsed still gets the denial messages.
        TpaRequest request = tpaRequests.remove(target.getUniqueId());
        if (request == null) {
            target.sendMessage(message("messages.tpa-none", "&eYou have no pending teleport request."));
            return;
        }
        target.sendMessage(message("messages.tpa-denied", "&eTeleport request denied."));
        Player requester = Bukkit.getPlayer(request.requesterId);
        // Bukkit.getPlayer returns null for an offline player, so the requester is told only when
        // online.
        if (requester != null) {
            requester.sendMessage(message("messages.tpa-denied-by", "&e{player} denied your teleport request.")
                    .replace("{player}", target.getName()));
        }
    }

    private void randomTeleport(Player player) {
        World world = configuredRtpWorld(player);
        if (world == null) {
            player.sendMessage(message("messages.rtp-failed", "&cNo safe random location was found."));
            return;
        }
        // Min is clamped to at least 0, max to at least min, and attempts to at least 1, so the
        // loop always runs once.
        double min = Math.max(0, plugin.getConfig().getDouble("rtp.min-radius", 100));
        double max = Math.max(min, plugin.getConfig().getDouble("rtp.max-radius", 5000));
        int attempts = Math.max(1, plugin.getConfig().getInt("rtp.attempts", 20));
        // The ring is centred on the player's own X and Z, even when rtp.world names a different
        // world.
        Location origin = player.getLocation();
        for (int attempt = 0; attempt < attempts; attempt++) {
            double angle = ThreadLocalRandom.current().nextDouble(0, Math.PI * 2);
            // Square root of a uniform squared radius spreads points evenly over the ring's area.
            // Scaling nextDouble() keeps a ring with max equal to min valid, where it gives min.
            double radius = Math.sqrt(min * min + (max * max - min * min) * ThreadLocalRandom.current().nextDouble());
            // Floor maps the point onto a block column; for example an origin X of 10.3 plus an
            // offset of -3.7 gives 6.6, which floors to 6, and the location then uses 6.5, the
            // column's centre.
            int x = (int) Math.floor(origin.getX() + Math.cos(angle) * radius);
            int z = (int) Math.floor(origin.getZ() + Math.sin(angle) * radius);
            // Placing the feet one block above the highest block makes isSafe test the two blocks
            // the player would stand in.
            int y = world.getHighestBlockYAt(x, z) + 1;
            Location location = new Location(world, x + 0.5, y, z + 0.5,
                    origin.getYaw(), origin.getPitch());
            if (isFinite(location) && isSafe(location)) {
                player.teleport(location);
                player.sendMessage(message("messages.rtp-success", "&aRandomly teleported."));
                return;
            }
        }
        player.sendMessage(message("messages.rtp-failed", "&cNo safe random location was found."));
    }

    private World configuredRtpWorld(Player player) {
        // A blank name means the player's current world; otherwise Bukkit.getWorld returns the
        // named world, or null if it is not loaded, which ends the attempt.
        String name = plugin.getConfig().getString("rtp.world", "");
        return name.isBlank() ? player.getWorld() : Bukkit.getWorld(name);
    }

    /**
     * Stores who asked and the epoch millis after which acceptTeleport refuses the request.
     */
    private record TpaRequest(UUID requesterId, long expiresAt) {
    }

    private boolean handleAdminCommand(CommandSender sender, String[] args) {
        // Only the single argument "reload", in any case, is accepted; anything else gets the
        // usage message.
        if (args.length != 1 || !args[0].equalsIgnoreCase("reload")) {
            sender.sendMessage(message("messages.reload-usage", "&eUsage: /qt reload"));
            return true;
        }
        // The enabled and permission checks read the config as it was before this reload.
        if (!plugin.getConfig().getBoolean("commands.reload.enabled", true)) {
            sender.sendMessage(message("messages.unavailable", "&cThat utility is currently unavailable."));
            return true;
        }
        if (permissionRequired("reload") && !sender.hasPermission(permission("reload"))) {
            sender.sendMessage(message("messages.no-permission", "&cYou do not have permission to use this."));
            return true;
        }
        // The order matters: reloadConfig reads the file from disk, copyDefaults fills keys
        // missing from it with the bundled defaults, saveConfig writes the merged result back, and
        // only then is the GUI config reloaded.
        plugin.reloadConfig();
        plugin.getConfig().options().copyDefaults(true);
        plugin.saveConfig();
        plugin.reloadGuiConfig();
        sender.sendMessage(message("messages.reload-success", "&aQuickTools configuration reloaded."));
        return true;
    }

    void rememberLocation(UUID playerId, Location location) {
        // The suppression flag is removed before the enabled check, so a flag left while recording
        // is off cannot skip a later record.
        if (Boolean.TRUE.equals(suppressNextTeleportRecord.remove(playerId))) {
            return;
        }
        if (!plugin.getConfig().getBoolean("teleport.record-teleports", true)) {
            return;
        }
        rememberLocationWithoutTeleportCheck(playerId, location);
    }

    /**
     * Deaths ignore the suppression flag, so a pending flag still applies to the next teleport
     * record.
     */
    void rememberDeath(UUID playerId, Location location) {
        if (!plugin.getConfig().getBoolean("teleport.record-deaths", true)) {
            return;
        }
        rememberLocationWithoutTeleportCheck(playerId, location);
    }

    /**
     * Stores a clone because Location is mutable; later changes to the caller's object leave the
     * stored point unchanged.
     */
    private void rememberLocationWithoutTeleportCheck(UUID playerId, Location location) {
        if (location != null && location.getWorld() != null && isFinite(location)) {
            previousLocations.put(playerId, location.clone());
        }
    }

    void suppressNextTeleportRecord(UUID playerId) {
        suppressNextTeleportRecord.put(playerId, true);
    }

    /**
     * Defaults to true, so a permission is needed unless the config sets permission-required to
     * false.
     */
    boolean permissionRequired(String name) {
        return plugin.getConfig().getBoolean("commands." + name + ".permission-required", true);
    }

    String permission(String name) {
        // Falls back to the node quicktools.<name>, for example quicktools.rtp.
        return plugin.getConfig().getString("commands." + name + ".permission", "quicktools." + name);
    }

    /**
     * Applies the same enabled and permission filters as addUtility, so a slot resolves only to an
     * item this player could have been shown. An item with no slot configured counts as slot 0,
     * and the first match in UTILITY_COMMANDS is returned. Null means no utility matched, as for
     * filler and category slots.
     */
    String utilityAtSlot(int slot, Player player) {
        for (String name : UTILITY_COMMANDS) {
            String path = "utility.items." + name;
            if (plugin.getGuiConfig().getInt(path + ".slot", 0) != slot) {
                continue;
            }
            if (!plugin.getConfig().getBoolean("commands." + name + ".enabled", true)) {
                continue;
            }
            if (permissionRequired(name) && !player.hasPermission(permission(name))) {
                continue;
            }
            return name;
        }
        return null;
    }

    Location takePreviousLocation(UUID playerId) {
        return previousLocations.remove(playerId);
    }

    private void openTrash(Player player) {
        // The size is clamped to 9..54 and then rounded down to a multiple of 9: 30 becomes 27, 60
        // becomes 54 and 5 becomes 9.
        int size = Math.max(9, Math.min(54, plugin.getGuiConfig().getInt("trash.size", 27)));
        size = size - (size % 9);
        TrashHolder holder = new TrashHolder();
        Inventory inventory = Bukkit.createInventory(holder, size, guiMessage("trash.title", "Trash"));
        // The holder is created first because createInventory needs it, and it receives the
        // inventory afterwards.
        holder.setInventory(inventory);
        player.openInventory(inventory);
    }

    private void openUtility(Player player) {
        UtilityHolder holder = new UtilityHolder();
        int size = Math.max(9, Math.min(54, plugin.getGuiConfig().getInt("utility.size", 54)));
        size = size - (size % 9);
        Inventory inventory = Bukkit.createInventory(holder, size, guiMessage("utility.title", "QuickTools"));
        holder.setInventory(inventory);
        // Filler is laid down first, then categories, then items, so later writes replace the
        // filler; when two entries share a slot, the one written later stays.
        fillUtilityBackground(inventory);
        addCategory(inventory, "tools");
        addCategory(inventory, "storage");
        addCategory(inventory, "navigation");
        addCategory(inventory, "homes");
        addCategory(inventory, "requests");
        addUtility(inventory, player, "craft");
        addUtility(inventory, player, "anvil");
        addUtility(inventory, player, "smithing");
        addUtility(inventory, player, "grindstone");
        addUtility(inventory, player, "stonecutter");
        addUtility(inventory, player, "loom");
        addUtility(inventory, player, "cartography");
        addUtility(inventory, player, "blastfurnace");
        addUtility(inventory, player, "furnace");
        addUtility(inventory, player, "smoker");
        addUtility(inventory, player, "brewing");
        addUtility(inventory, player, "enchant");
        addUtility(inventory, player, "ender");
        addUtility(inventory, player, "trash");
        addUtility(inventory, player, "back");
        addUtility(inventory, player, "spawn");
        addUtility(inventory, player, "rtp");
        addUtility(inventory, player, "home");
        addUtility(inventory, player, "sethome");
        addUtility(inventory, player, "delhome");
        addUtility(inventory, player, "tpa");
        addUtility(inventory, player, "tpaccept");
        addUtility(inventory, player, "tpdeny");
        player.openInventory(inventory);
    }

    private void fillUtilityBackground(Inventory inventory) {
        if (!plugin.getGuiConfig().getBoolean("utility.background.enabled", true)) {
            return;
        }
        ItemStack filler = new ItemStack(guiMaterial("utility.background.material",
                Material.GRAY_STAINED_GLASS_PANE));
        ItemMeta meta = filler.getItemMeta();
        // A single-space name makes the filler panes show a blank tooltip title.
        meta.setDisplayName(" ");
        filler.setItemMeta(meta);
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            inventory.setItem(slot, filler);
        }
    }

    private void addCategory(Inventory inventory, String category) {
        String path = "utility.categories." + category;
        // Categories default to slot -1, so a category missing from the GUI config is skipped,
        // while a utility item without a slot falls back to slot 0.
        int slot = plugin.getGuiConfig().getInt(path + ".slot", -1);
        if (slot < 0 || slot >= inventory.getSize()) {
            return;
        }
        ItemStack item = new ItemStack(guiMaterial(path + ".material", Material.NAME_TAG));
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(color(plugin.getGuiConfig().getString(path + ".name", category)));
        meta.setLore(plugin.getGuiConfig().getStringList(path + ".lore")
                .stream()
                .map(this::color)
                .toList());
        item.setItemMeta(meta);
        inventory.setItem(slot, item);
    }

    private void addUtility(Inventory inventory, Player player, String command) {
        // These are the same enabled and permission filters that utilityAtSlot uses to resolve
        // clicks on this item.
        if (!plugin.getConfig().getBoolean("commands." + command + ".enabled", true)) {
            return;
        }
        if (permissionRequired(command) && !player.hasPermission(permission(command))) {
            return;
        }
        String path = "utility.items." + command;
        int slot = plugin.getGuiConfig().getInt(path + ".slot", 0);
        if (slot < 0 || slot >= inventory.getSize()) {
            return;
        }
        ItemStack item = new ItemStack(guiMaterial(path + ".material", Material.PAPER));
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(color(plugin.getGuiConfig().getString(path + ".name", command)));
        meta.setLore(plugin.getGuiConfig().getStringList(path + ".lore")
                .stream()
                .map(this::color)
                .toList());
        item.setItemMeta(meta);
        inventory.setItem(slot, item);
    }

    private void teleportBack(Player player) {
        // The entry is removed as it is read, so a second /back with no new record in between
        // reports no previous location.
        Location location = takePreviousLocation(player.getUniqueId());
        if (location == null || !isFinite(location)) {
            player.sendMessage(message("messages.no-back", "You have no previous location."));
            return;
        }
        // The flag is set before teleporting, so that if this teleport reaches rememberLocation,
        // that one record is skipped and the old position is not stored as the new back point.
        if (plugin.getConfig().getBoolean("teleport.prevent-back-loop", true)) {
            suppressNextTeleportRecord(player.getUniqueId());
        }
        player.teleport(location);
    }

    private void teleportSpawn(Player player) {
        Location spawn = configuredSpawn();
        if (spawn == null || !isFinite(spawn)) {
            player.sendMessage(message("messages.no-spawn", "No valid server spawn is configured."));
            return;
        }
        if (!isSafe(spawn)) {
            player.sendMessage(message("messages.unsafe-location", "That location is invalid or unsafe."));
            return;
        }
        player.teleport(spawn);
    }

    private Location configuredSpawn() {
        String worldName = plugin.getConfig().getString("spawn.world", "");
        // A blank world name means the first loaded world.
        World world = worldName.isBlank()
                ? Bukkit.getWorlds().stream().findFirst().orElse(null)
                : Bukkit.getWorld(worldName);
        if (world == null) {
            return null;
        }
        // Only spawn.x decides whether coordinates are used; with it present, missing y, z, yaw or
        // pitch read as 0. Without it, the world's own spawn is used unless the config turns that
        // off, in which case the result is null.
        if (!plugin.getConfig().contains("spawn.x")) {
            return plugin.getConfig().getBoolean("spawn.use-world-spawn-when-coordinates-are-missing", true)
                    ? world.getSpawnLocation() : null;
        }
        return new Location(world,
                plugin.getConfig().getDouble("spawn.x"),
                plugin.getConfig().getDouble("spawn.y"),
                plugin.getConfig().getDouble("spawn.z"),
                (float) plugin.getConfig().getDouble("spawn.yaw"),
                (float) plugin.getConfig().getDouble("spawn.pitch"));
    }

    /**
     * Rejects NaN and infinite values in any of the three coordinates; yaw and pitch are not
     * checked.
     */
    private boolean isFinite(Location location) {
        return Double.isFinite(location.getX())
                && Double.isFinite(location.getY())
                && Double.isFinite(location.getZ());
    }

    /**
     * Looks the text up in the main config, falling back to the given default, and turns & codes
     * into colour codes.
     */
    private String message(String path, String fallback) {
        return color(plugin.getConfig().getString(path, fallback));
    }

    private String color(String value) {
        return ChatColor.translateAlternateColorCodes('&', value);
    }

    /**
     * Material.matchMaterial ignores case; an unknown name gives null, which is replaced by the
     * fallback.
     */
    private Material material(String path, Material fallback) {
        Material material = Material.matchMaterial(plugin.getConfig().getString(path, fallback.name()));
        return material == null ? fallback : material;
    }

    /**
     * Works like material but reads the GUI config, which is where all menu materials in this
     * class come from.
     */
    private Material guiMaterial(String path, Material fallback) {
        Material material = Material.matchMaterial(plugin.getGuiConfig().getString(path, fallback.name()));
        return material == null ? fallback : material;
    }

    private String guiMessage(String path, String fallback) {
        return color(plugin.getGuiConfig().getString(path, fallback));
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Any prefix of "reload", including an empty argument, completes to it for qt.
        if (command.getName().equalsIgnoreCase("qt") && args.length == 1
                && "reload".startsWith(args[0].toLowerCase(Locale.ROOT))) {
            return List.of("reload");
        }
        String name = command.getName().toLowerCase(Locale.ROOT);
        // Home names are stored lowercase through homeName, so the typed prefix is lowercased
        // before matching.
        if (args.length == 1 && (name.equals("home") || name.equals("delhome")) && sender instanceof Player player) {
            return homes.names(player.getUniqueId()).stream()
                    .filter(home -> home.startsWith(args[0].toLowerCase(Locale.ROOT)))
                    .toList();
        }
        if (args.length == 1 && name.equals("tpa")) {
            String prefix = args[0].toLowerCase(Locale.ROOT);
            // Matching ignores case, but the names are returned as players actually spell them.
            return Bukkit.getOnlinePlayers().stream()
                    .map(Player::getName)
                    .filter(playerName -> playerName.toLowerCase(Locale.ROOT).startsWith(prefix))
                    .toList();
        }
        // Returning an empty list rather than null keeps Bukkit from offering its default list of
        // player names.
        return new ArrayList<>();
    }

    private boolean isSafe(Location location) {
        // A location with no world, or with Y outside the world's min and max height, is refused
        // before any block is read.
        if (location.getWorld() == null || location.getY() < location.getWorld().getMinHeight()
                || location.getY() > location.getWorld().getMaxHeight()) {
            return false;
        }
        // Both the feet block and the block above it must be passable, so a standing player has
        // two clear blocks of room.
        return location.getWorld().getBlockAt(location).isPassable()
                && location.getWorld().getBlockAt(location.clone().add(0, 1, 0)).isPassable();
    }
}
