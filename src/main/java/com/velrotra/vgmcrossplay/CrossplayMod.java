/*
 * Adds villager editing, custom trade tables, stored over-vanilla enchantment levels and hitscan
 * guns to a Fabric server, and reaches every game and loader class by reflection. onInitialize
 * builds the weapon table, resolves the data file and loads saved state, then registers seven
 * callbacks, each wrapped so that a failure disables only that subsystem. The callbacks and the
 * /vgm command share static maps: per-villager configs keyed by entity UUID, each player's
 * selected villager, in-progress trade wizards, station block keys and fire cooldowns. Config
 * changes call save(), which rewrites the whole properties file. A villager's offers are rebuilt
 * from its saved trades on its next normal interaction.
 */
package com.velrotra.vgmcrossplay;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.StringJoiner;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.fabricmc.api.ModInitializer;

/**
 * Villager God Mode + Arsenal crossplay mod. All Minecraft and Fabric access goes through reflection,
 * and the trade page is the native merchant screen.
 */
public final class CrossplayMod implements ModInitializer {
    public static final String MOD_ID = "vgm_crossplay";
    /**
     * Shown in chat output and written into the saved properties file.
     */
    public static final String VERSION = "6.0.0";

    /**
     * Keyed by villager entity UUID. Entries come from sneak+stick selection or from load(). Only
     * entries with at least one trade cause offers to be rewritten on interaction.
     */
    private static final Map<UUID, VillagerConfig> VILLAGERS = new ConcurrentHashMap<>();
    /**
     * Maps player UUID to selected villager UUID. save() does not store it, so selections are lost
     * on restart.
     */
    private static final Map<UUID, UUID> SELECTED = new ConcurrentHashMap<>();
    /**
     * One pending trade wizard per player. The entry is removed once the output stack has been
     * captured.
     */
    private static final Map<UUID, Capture> CAPTURES = new ConcurrentHashMap<>();
    /**
     * Keyed by the weapon's item model string ("vgm_crossplay:weapon/<id>"), not by its short id,
     * so a held stack's model can be looked up directly. Insertion order sets the order of the
     * /vgm guns list.
     */
    private static final Map<String, Weapon> WEAPONS = new LinkedHashMap<>();
    /**
     * Holds block keys in blockKey()'s "dimension@x:y:z" form and is persisted as a comma-joined
     * list.
     */
    private static final Set<String> ULTIMATE_TABLES = ConcurrentHashMap.newKeySet();
    private static final Set<String> GUN_BENCHES = ConcurrentHashMap.newKeySet();
    /**
     * Stores the wall-clock millisecond time of each player's last successful shot.
     */
    private static final Map<UUID, Long> FIRE_COOLDOWN = new ConcurrentHashMap<>();
    /**
     * Set by initStorage(); while it is null, save() and load() return without doing anything.
     */
    private static Path dataFile;

    @Override
    public void onInitialize() {
        // Weapons come first. initStorage() must run before load() because load() reads dataFile.
        initWeapons();
        initStorage();
        load();

        // Counts how many of the seven registrations succeeded; the count is only used in the
        // startup log line.
        int ok = 0;
        ok += safe("UseEntityCallback", CrossplayMod::registerUseEntity) ? 1 : 0;
        ok += safe("UseItemCallback", CrossplayMod::registerUseItem) ? 1 : 0;
        ok += safe("UseBlockCallback", CrossplayMod::registerUseBlock) ? 1 : 0;
        ok += safe("AttackEntityCallback", CrossplayMod::registerAttack) ? 1 : 0;
        ok += safe("GodMode damage guard", CrossplayMod::registerDamageGuard) ? 1 : 0;
        ok += safe("Commands", CrossplayMod::registerCommands) ? 1 : 0;
        ok += safe("Server stop save", CrossplayMod::registerServerStop) ? 1 : 0;
        System.out.println("[VGM Crossplay] v" + VERSION + " initialized; subsystems=" + ok + "/7; villagers=" + VILLAGERS.size());
    }

    // ---------------------------------------------------------------- Events

    private static void registerUseEntity() throws Exception {
        // The callback arguments are used as player (0), hand (2) and entity (3). Sneak-using a
        // plain stick on a villager selects it and consumes the interaction. Any other interaction
        // with a villager that has custom trades pushes identity data and offers onto it, then
        // returns PASS so the game's normal merchant screen opens with those offers.
        Class<?> eventClass = cls("net.fabricmc.fabric.api.event.player.UseEntityCallback");
        Object event = eventClass.getField("EVENT").get(null);
        registerEvent(event, eventClass, args -> {
            if (args == null || args.length < 4) return ir("PASS");
            Object player = args[0], hand = args[2], entity = args[3];
            if (!isServerPlayer(player) || !isVillager(entity)) return ir("PASS");
            UUID pid = uuid(player), vid = uuid(entity);
            Object held = invoke(player, "getItemInHand", hand);

            // Compares the registry id only, so any stack whose item is minecraft:stick qualifies,
            // whatever components it carries.
            if (bool(player, "isShiftKeyDown") && "minecraft:stick".equals(itemId(held))) {
                SELECTED.put(pid, vid);
                // The first selection creates a default config, so selecting alone stores an entry
                // with no trades.
                VillagerConfig cfg = VILLAGERS.computeIfAbsent(vid, k -> new VillagerConfig());
                cfg.entityName = entityName(entity); cfg.lastSeen = System.currentTimeMillis();
                // Applying the flags marks the entity persistent, shows its name and syncs the
                // frozen state. The saved entry is written at once.
                applyPersistentFlags(entity, cfg); save();
                send(player, "§6[VGM] §fSelected villager: §e" + displayName(entity));
                send(player, "§7Editor commands: §f/vgm help§7. Normal interaction opens the real native trade page.");
                // Returning SUCCESS stops the trade screen from opening for the selecting click.
                return ir("SUCCESS");
            }

            VillagerConfig cfg = VILLAGERS.get(vid);
            if (cfg != null && !cfg.trades.isEmpty()) {
                // Identity data is re-merged on every interaction. applyTradeTable is not forced
                // here, so it rebuilds offers only when the trades changed or have not yet been
                // applied since startup.
                applyIdentityNbt(player, vid, cfg); applyTradeTable(entity, cfg, false); cfg.lastSeen = System.currentTimeMillis();
            }
            return ir("PASS");
        });
    }

    /**
     * The callback arguments are player (0), level (1) and hand (2). A pending trade wizard takes
     * priority over weapon firing, and an empty hand skips the wizard and falls through to the
     * weapon check.
     */
    private static void registerUseItem() throws Exception {
        Class<?> eventClass = cls("net.fabricmc.fabric.api.event.player.UseItemCallback");
        Object event = eventClass.getField("EVENT").get(null);
        registerEvent(event, eventClass, args -> {
            if (args == null || args.length < 3) return ir("PASS");
            Object player = args[0], level = args[1], hand = args[2];
            if (!isServerPlayer(player)) return ir("PASS");
            Object held = invoke(player, "getItemInHand", hand);

            UUID pid = uuid(player);
            Capture cap = CAPTURES.get(pid);
            if (cap != null) {
                String id = itemId(held); int count = stackCount(held);
                if (id != null && !"minecraft:air".equals(id)) {
                    // Step 0 records the first input. The stack count is raised to at least 1, and
                    // the handler returns early so the same click cannot also set the output.
                    if (cap.step == 0) { cap.trade.in1 = id; cap.trade.in1Count = Math.max(1, count); cap.step = 1;
                        send(player, "§6[VGM] §fInput captured: §e" + cap.trade.in1Count + "x " + id);
                        send(player, "§7Now use the OUTPUT stack. To skip a second input, just use the output now; add input2 later with /vgm trade input2.");
                        return ir("SUCCESS"); }
                    // The second use records the output. The trade goes to the villager the wizard
                    // was started for, even if the player has since selected another one.
                    cap.trade.out = id; cap.trade.outCount = Math.max(1, count);
                    // If that villager has no config, the trade is dropped. The capture is still
                    // cleared on the next line.
                    VillagerConfig cfg = VILLAGERS.get(cap.villager); if (cfg != null) { cfg.trades.add(cap.trade); cfg.dirtyOffers = true; save(); send(player, "§a[VGM] Trade added: " + cap.trade.summary()); }
                    CAPTURES.remove(pid); return ir("SUCCESS");
                }
            }

            // Guns are recognised by their ITEM_MODEL component, so any base item carrying a
            // weapon model fires and plain items never match.
            String model = itemModel(held); Weapon w = model == null ? null : WEAPONS.get(model);
            if (w != null) { fireWeapon(player, level, held, w); return ir("SUCCESS"); }
            return ir("PASS");
        });
    }

    /**
     * Stations are tracked only as position keys. Using a registered position prints help and
     * consumes the interaction. Using a block while holding a station item records the
     * neighbouring position on the clicked face, then returns PASS so normal handling continues.
     */
    private static void registerUseBlock() throws Exception {
        Class<?> eventClass = cls("net.fabricmc.fabric.api.event.player.UseBlockCallback");
        Object event = eventClass.getField("EVENT").get(null);
        registerEvent(event, eventClass, args -> {
            if (args == null || args.length < 4) return ir("PASS");
            Object player = args[0], level = args[1], hand = args[2], hit = args[3];
            if (!isServerPlayer(player)) return ir("PASS");
            Object pos = invoke(hit, "getBlockPos");
            String key = blockKey(level, pos);
            String held = itemModel(invoke(player, "getItemInHand", hand));
            if (ULTIMATE_TABLES.contains(key)) {
                send(player, "§d§lULTIMATE ENCHANTING TABLE§r §7— hold the item, then use §f/vgm enchant <name> <1-255>§7.");
                send(player, "§7Cost is exactly §f1 XP point per level§7; no lapis. Example: §f/vgm enchant sharpness 255");
                return ir("SUCCESS");
            }
            if (GUN_BENCHES.contains(key)) {
                send(player, "§6§lGUN BENCH§r §7— use §f/vgm guns§7 for the catalog or craft the crossplay recipes normally.");
                return ir("SUCCESS");
            }
            if ("vgm_crossplay:ultimate_enchanting_table".equals(held) || "vgm_crossplay:gun_bench".equals(held)) {
                // relative(direction) gives the adjacent position on the hit face. For example,
                // clicking the top of a block at 10,64,5 in the overworld records
                // "minecraft:overworld@10:65:5".
                Object dir = invoke(hit, "getDirection"); String k = blockKey(level, invoke(pos, "relative", dir));
                if ("vgm_crossplay:ultimate_enchanting_table".equals(held)) ULTIMATE_TABLES.add(k); else GUN_BENCHES.add(k);
                save(); send(player, "§a[VGM] Special station registered for Java + Bedrock crossplay.");
            }
            return ir("PASS");
        });
    }

    /**
     * Turns stored ultimate levels on the held stack into scripted effects. The handler always
     * returns PASS, so the normal attack still happens after these effects.
     */
    private static void registerAttack() throws Exception {
        Class<?> eventClass = cls("net.fabricmc.fabric.api.event.player.AttackEntityCallback");
        Object event = eventClass.getField("EVENT").get(null);
        registerEvent(event, eventClass, args -> {
            if (args == null || args.length < 4) return ir("PASS");
            Object player = args[0], hand = args[2], target = args[3];
            if (!isServerPlayer(player)) return ir("PASS");
            Object stack = invoke(player, "getItemInHand", hand);
            Map<String,Integer> e = ultimateEnchants(stack);
            int sharp = e.getOrDefault("sharpness", 0), smite = e.getOrDefault("smite", 0), bane = e.getOrDefault("bane_of_arthropods", 0);
            int fire = e.getOrDefault("fire_aspect", 0), knock = e.getOrDefault("knockback", 0);
            // Sharpness counts double, and smite and bane count once on any target; the total is
            // capped at 500. Sharpness 255 gives 510, which is capped to 500; smite 40 alone gives
            // 40.
            int bonus = Math.min(500, sharp * 2 + smite + bane);
            // hurt() zeroes the target's invulnerableTime after dealing damage, so the normal hit
            // that follows is not blocked by this bonus hit.
            if (bonus > 0) hurt(target, player, bonus);
            // Fire lasts 4 ticks per level, capped at 2400. Level 255 gives 1020 ticks.
            if (fire > 0) safeInvoke(target, "setRemainingFireTicks", Math.min(2400, fire * 4));
            // The push follows the player's horizontal look direction. Horizontal scale is
            // level/16, capped at 8, and vertical lift is level/128, capped at 2. Knockback 64
            // gives a 4.0 horizontal factor and 0.5 lift. Any reflection failure skips the push.
            if (knock > 0) try { Object look = invoke(player, "getLookAngle"); double x=num(invoke(look,"x")), z=num(invoke(look,"z")); safeInvoke(target, "push", x*Math.min(8.0,knock/16.0), Math.min(2.0,knock/128.0), z*Math.min(8.0,knock/16.0)); } catch (Throwable ignored) {}
            return ir("PASS");
        });
    }

    /**
     * Returning false from ALLOW_DAMAGE cancels the damage. This happens only for entities whose
     * UUID has a config with god enabled; every other entity is allowed.
     */
    private static void registerDamageGuard() throws Exception {
        Class<?> events = cls("net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents");
        Class<?> iface = cls("net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents$AllowDamage");
        Object event = events.getField("ALLOW_DAMAGE").get(null);
        registerEvent(event, iface, args -> {
            if (args == null || args.length < 1) return Boolean.TRUE;
            // uuid() falls back to the all-zero UUID, which normally has no config, so damage is
            // allowed.
            VillagerConfig cfg = VILLAGERS.get(uuid(args[0]));
            return cfg == null || !cfg.god;
        });
    }

    // ---------------------------------------------------------------- Server lifecycle/commands

    private static void registerCommands() throws Exception {
        // Builds /vgm as a literal with an optional greedy "args" argument through Brigadier
        // reflection. Both nodes dispatch to executeCommand; the bare form passes an empty string,
        // which selects help.
        Class<?> eventClass = cls("net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback");
        Object event = eventClass.getField("EVENT").get(null);
        registerEvent(event, eventClass, args -> {
            Object dispatcher = args[0];
            Class<?> commands = cls("net.minecraft.commands.Commands");
            Object root = invokeStatic(commands, "literal", "vgm");
            Object run = commandProxy(ctx -> executeCommand(ctx, ""));
            invoke(root, "executes", run);
            Class<?> stringArgType = cls("com.mojang.brigadier.arguments.StringArgumentType");
            Object greedy = invokeStatic(stringArgType, "greedyString");
            Class<?> argumentType = cls("com.mojang.brigadier.arguments.ArgumentType");
            // Looked up with exact parameter types rather than through find().
            Object arg = commands.getMethod("argument", String.class, argumentType).invoke(null, "args", greedy);
            // Any failure while reading the argument makes the command return 0.
            Object runArg = commandProxy(ctx -> { try { return executeCommand(ctx, String.valueOf(invokeStatic(stringArgType, "getString", ctx, "args"))); } catch (Throwable t) { return 0; } });
            invoke(arg, "executes", runArg); invoke(root, "then", arg); invoke(dispatcher, "register", root);
            // The registration callback returns void, so the proxy returns null.
            return null;
        });
    }

    /**
     * Writes all state once more when the server begins stopping.
     */
    private static void registerServerStop() throws Exception {
        Class<?> events = cls("net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents");
        Class<?> iface = cls("net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents$ServerStopping");
        Object event = events.getField("SERVER_STOPPING").get(null);
        registerEvent(event, iface, args -> { save(); return null; });
    }

    /**
     * getPlayerOrException throws for non-player sources, and the outer catch turns that into 0.
     * The raw text is split on whitespace, and the lowercased first token chooses the case. Every
     * handled case returns 1, even when it only prints a usage or error message.
     */
    private static int executeCommand(Object ctx, String raw) {
        try {
            Object source = invoke(ctx, "getSource"); Object p = invoke(source, "getPlayerOrException");
            String[] a = raw == null || raw.isBlank() ? new String[0] : raw.trim().split("\\s+");
            String sub = a.length == 0 ? "help" : a[0].toLowerCase(Locale.ROOT);
            // Five subcommands are open to everyone; the rest need hasPermission(2). If that call
            // fails, tryInvokeRet returns null, which is treated as no permission.
            if (!Set.of("help", "diagnose", "enchant", "inspect", "guns").contains(sub) && !Boolean.TRUE.equals(tryInvokeRet(source, "hasPermission", 2))) { send(p, "§cOnly operators can use /vgm " + sub + "."); return 1; }
            // cfg is null when nothing is selected or the selection has no config.
            // requireSelected() turns that into a chat hint.
            UUID selected = SELECTED.get(uuid(p)); VillagerConfig cfg = selected == null ? null : VILLAGERS.get(selected);
            switch (sub) {
                case "help" -> { help(p); return 1; }
                case "diagnose" -> { send(p, "§a[VGM] version=" + VERSION + ", selected=" + (selected == null ? "none" : selected) + ", savedVillagers=" + VILLAGERS.size() + ", weapons=" + WEAPONS.size()); send(p, "§7Geyser/Floodgate are optional runtime integrations; this mod uses vanilla protocol screens/items so no Java client mod is required."); return 1; }
                // Replaces every existing trade with the fixed five-trade preset.
                case "bank" -> { if (!requireSelected(p, cfg)) return 1; cfg.trades.clear(); cfg.trades.add(new Trade("minecraft:dirt",1,null,0,"minecraft:diamond",64)); cfg.trades.add(new Trade("minecraft:cobblestone",1,null,0,"minecraft:emerald",64)); cfg.trades.add(new Trade("minecraft:stick",1,null,0,"minecraft:netherite_ingot",64)); cfg.trades.add(new Trade("minecraft:diamond",1,null,0,"minecraft:golden_apple",64)); cfg.trades.add(new Trade("minecraft:diamond",64,null,0,"minecraft:nether_star",1)); cfg.dirtyOffers = true; save(); send(p, "§a[VGM] THE BANK loaded. Interact normally for the native trade screen."); return 1; }
                // The name is taken from the raw text after "rename", so inner spaces survive.
                // "rename Old Bob" gives "Old Bob".
                case "rename" -> { if (!requireSelected(p,cfg)) return 1; String n=raw.length()>"rename".length()?raw.substring("rename".length()).trim():""; if(n.isBlank()){send(p,"§cUsage: /vgm rename <name>");return 1;} cfg.name=n; save(); Object e=findSelectedEntity(p,selected); if(e!=null) setEntityName(e,n); send(p,"§a[VGM] Renamed to §e"+n); return 1; }
                // ns() adds a namespace only if one is missing: "librarian" becomes
                // "minecraft:librarian". The new value goes out at once through a data merge.
                case "profession" -> { if(!requireSelected(p,cfg))return 1; if(a.length<2){send(p,"§cUsage: /vgm profession <farmer|librarian|cleric|...>");return 1;} cfg.profession=ns(a[1]); cfg.dirtyOffers=true; save(); applyIdentityNbt(p,selected,cfg); send(p,"§a[VGM] Profession locked to §e"+cfg.profession); return 1; }
                case "unlockprofession" -> { if(!requireSelected(p,cfg))return 1; cfg.profession=""; save(); send(p,"§a[VGM] Profession lock removed."); return 1; }
                // Out-of-range levels are clamped to 1..5, and non-numbers become 1.
                case "level" -> { if(!requireSelected(p,cfg))return 1; if(a.length<2){send(p,"§cUsage: /vgm level <1-5>");return 1;} cfg.level=clampInt(a[1],1,5); save(); applyIdentityNbt(p,selected,cfg); send(p,"§a[VGM] Villager level set to "+cfg.level); return 1; }
                case "type" -> { if(!requireSelected(p,cfg))return 1; if(a.length<2){send(p,"§cUsage: /vgm type <plains|desert|jungle|savanna|snow|swamp|taiga>");return 1;} cfg.villagerType=ns(a[1]); save(); applyIdentityNbt(p,selected,cfg); send(p,"§a[VGM] Villager type locked to "+cfg.villagerType); return 1; }
                // Removing the entity's Offers tag through a vanilla command lets the game build
                // fresh offers. appliedSession is reset so later custom trades are pushed again.
                case "vanilla" -> { if(!requireSelected(p,cfg))return 1; cfg.trades.clear(); cfg.appliedSession=false; cfg.dirtyOffers=true; runServerCommand(p,"data remove entity "+selected+" Offers"); save(); send(p,"§a[VGM] Custom offers removed; vanilla villager offers will regenerate from profession/workstation rules."); return 1; }
                // Toggles the flag and reapplies flags to the loaded entity. When god is on, that
                // also sets health to 2048.
                case "god" -> { if(!requireSelected(p,cfg))return 1; cfg.god=!cfg.god; save(); Object e=findSelectedEntity(p,selected); if(e!=null) applyPersistentFlags(e,cfg); send(p,"§a[VGM] God Mode: "+(cfg.god?"ON":"OFF")); return 1; }
                case "freeze" -> { if(!requireSelected(p,cfg))return 1; cfg.frozen=!cfg.frozen; save(); Object e=findSelectedEntity(p,selected); if(e!=null) safeInvoke(e,"setNoAi",cfg.frozen); send(p,"§a[VGM] AI frozen: "+cfg.frozen); return 1; }
                case "heal" -> { if(!requireSelected(p,cfg))return 1; Object e=findSelectedEntity(p,selected); if(e!=null){ safeInvoke(e,"setHealth",2048.0f); send(p,"§a[VGM] Villager healed."); } return 1; }
                case "trade" -> { handleTradeCommand(p,selected,cfg,a); return 1; }
                case "enchant" -> { handleEnchant(p,a); return 1; }
                // Shows only the levels stored by /vgm enchant, not normal enchantments.
                case "inspect" -> { Map<String,Integer> e=ultimateEnchants(mainHand(p)); send(p,"§d[Ultimate] §f"+(e.isEmpty()?"No Ultimate enchantments.":e.toString())); return 1; }
                case "guns" -> { send(p,"§6[VGM Arsenal] IDs: §f"+String.join(", ", WEAPONS.values().stream().map(w->w.id).toList())); send(p,"§7Use /vgm gun <id>. Crafting recipes are also bundled in the JAR data pack."); return 1; }
                // The id match ignores case. The given item is a carrot-on-a-stick carrying the
                // weapon's model and name, and the message shows the ammo model's text after its
                // last slash.
                case "gun" -> { if(a.length<2){send(p,"§cUsage: /vgm gun <id>");return 1;} Weapon w=WEAPONS.values().stream().filter(x->x.id.equalsIgnoreCase(a[1])).findFirst().orElse(null); if(w==null){send(p,"§cUnknown gun. Use /vgm guns");return 1;} give(p,customItem("minecraft:carrot_on_a_stick",1,w.model,w.display)); send(p,"§aGiven §f"+w.display+"§a. It uses "+w.ammoModel.substring(w.ammoModel.lastIndexOf('/')+1)+"."); return 1; }
                // The count defaults to 64 and is clamped to 1..512, then handed out in stacks of
                // at most 64: 150 gives 64, 64 and 22. An unrecognised kind is used as the ammo
                // name as written. Rockets ride on a firework star, and all other ammo on iron
                // nuggets.
                case "ammo" -> { if(a.length<2){send(p,"§cUsage: /vgm ammo <light|rifle|shotgun|heavy|energy|rocket> [count]");return 1;} int count=a.length>2?clampInt(a[2],1,512):64; String kind=a[1].toLowerCase(Locale.ROOT); String sku=switch(kind){case "light"->"light_round";case "rifle"->"rifle_round";case "shotgun"->"shotgun_shell";case "heavy"->"heavy_round";case "energy"->"energy_cell";case "rocket"->"rocket_round";default->kind;}; String model="vgm_crossplay:ammo/"+sku; String carrier=kind.equals("rocket")?"minecraft:firework_star":"minecraft:iron_nugget"; while(count>0){int amt=Math.min(64,count); give(p,customItem(carrier,amt,model,pretty(kind)+" Ammo")); count-=amt;} return 1; }
                // Gives a crafting table carrying the gun_bench model, the model the use-block
                // handler checks for.
                case "givebench" -> { give(p,customItem("minecraft:crafting_table",1,"vgm_crossplay:gun_bench","Gun Bench")); return 1; }
                case "givetable" -> { give(p,customItem("minecraft:enchanting_table",1,"vgm_crossplay:ultimate_enchanting_table","Ultimate Enchanting Table")); return 1; }
                default -> { send(p,"§cUnknown VGM command. Use /vgm help"); return 1; }
            }
        } catch (Throwable t) { System.err.println("[VGM Crossplay] command error: "+t); return 0; }
    }

    /**
     * Trade numbers are 1-based. clampInt(x, 0, size+1)-1 maps non-numbers to -1 and large numbers
     * to size, and the bounds check that follows rejects both silently. With 3 trades, "2" gives
     * index 1 and "7" gives 3, which is rejected. Unknown subcommands do nothing.
     */
    private static void handleTradeCommand(Object p, UUID vid, VillagerConfig cfg, String[] a) {
        if(!requireSelected(p,cfg))return; if(a.length<2){send(p,"§e/vgm trade add <input> <qty> <output> <qty> §7| wizard | clear | list");return;}
        String sub=a[1].toLowerCase(Locale.ROOT);
        // The wizard records the villager selected now, so later selections do not redirect it.
        if("wizard".equals(sub)){Capture c=new Capture(); c.villager=vid; c.trade=new Trade(); CAPTURES.put(uuid(p),c); send(p,"§6[VGM] Trade Wizard: use/right-click while holding the INPUT stack."); return;}
        // Forcing the apply empties the loaded villager's live offers at once instead of waiting
        // for the next interaction.
        if("clear".equals(sub)){cfg.trades.clear(); cfg.dirtyOffers=true; cfg.appliedSession=false; save(); Object e=findSelectedEntity(p,vid); if(e!=null) applyTradeTable(e,cfg,true); send(p,"§a[VGM] All custom trades cleared."); return;}
        if("list".equals(sub)){ for(int i=0;i<cfg.trades.size();i++) send(p,"§e"+(i+1)+". §f"+cfg.trades.get(i).summary()+" §7[max="+(cfg.trades.get(i).unlimited?"∞":cfg.trades.get(i).maxUses)+"]"); return;}
        // Only a delete that empties the list is pushed to the entity straight away. Otherwise the
        // change reaches the villager on its next interaction.
        if("delete".equals(sub)){if(a.length<3){send(p,"§c/vgm trade delete <number>");return;} int i=clampInt(a[2],0,cfg.trades.size()+1)-1; if(i>=0&&i<cfg.trades.size()){cfg.trades.remove(i);cfg.dirtyOffers=true;cfg.appliedSession=false;save(); Object e=cfg.trades.isEmpty()?findSelectedEntity(p,vid):null; if(e!=null) applyTradeTable(e,cfg,true);send(p,"§aTrade deleted.");} return;}
        // The copy, including its uses and limit, is inserted right after the original.
        if("duplicate".equals(sub)){if(a.length<3){send(p,"§c/vgm trade duplicate <number>");return;} int i=clampInt(a[2],0,cfg.trades.size()+1)-1; if(i>=0&&i<cfg.trades.size()){Trade t=cfg.trades.get(i).copy(); cfg.trades.add(i+1,t);cfg.dirtyOffers=true;cfg.appliedSession=false;save();send(p,"§aTrade duplicated.");} return;}
        if("input2".equals(sub)){if(a.length<5){send(p,"§c/vgm trade input2 <number> <item> <qty>");return;} int i=clampInt(a[2],0,cfg.trades.size()+1)-1; if(i>=0&&i<cfg.trades.size()){Trade t=cfg.trades.get(i); t.in2=ns(a[3]); t.in2Count=clampInt(a[4],1,64); cfg.dirtyOffers=true;cfg.appliedSession=false;save();send(p,"§aSecond input set.");} return;}
        // "unlimited" turns into Integer.MAX_VALUE max uses when the offer is built. Any other
        // value is parsed and clamped to 1..999999.
        if("limit".equals(sub)){if(a.length<4){send(p,"§c/vgm trade limit <number> <unlimited|maxUses>");return;} int i=clampInt(a[2],0,cfg.trades.size()+1)-1; if(i>=0&&i<cfg.trades.size()){Trade t=cfg.trades.get(i); if("unlimited".equalsIgnoreCase(a[3])){t.unlimited=true;} else {t.unlimited=false;t.maxUses=clampInt(a[3],1,999999);} cfg.dirtyOffers=true;cfg.appliedSession=false;save();send(p,"§aTrade use limit updated.");} return;}
        // Quantities are clamped to 1..64, and item ids get the minecraft namespace if they have
        // none.
        if("add".equals(sub)){if(a.length<6){send(p,"§cUsage: /vgm trade add <minecraft:item> <qty> <minecraft:item> <qty>");return;} String in=ns(a[2]), out=ns(a[4]); int iq=clampInt(a[3],1,64), oq=clampInt(a[5],1,64); cfg.trades.add(new Trade(in,iq,null,0,out,oq)); cfg.dirtyOffers=true;cfg.appliedSession=false;save();send(p,"§a[VGM] Added: "+iq+"x "+in+" → "+oq+"x "+out); return;}
    }

    /**
     * The cost is one XP point per level, checked against the player's totalExperience field and
     * taken with giveExperiencePoints(-lvl). Sharpness 255 needs 255 points. The level is stored
     * in the stack's custom data, replacing any earlier level for that name. Of the stored names,
     * the attack handler reads only sharpness, smite, bane_of_arthropods, fire_aspect and
     * knockback.
     */
    private static void handleEnchant(Object p, String[] a) {
        if(a.length<3){send(p,"§cUsage: /vgm enchant <enchantment> <1-255>");return;} String id=a[1].toLowerCase(Locale.ROOT).replace("minecraft:",""); int lvl=clampInt(a[2],1,255); Object stack=mainHand(p); if(stack==null||"minecraft:air".equals(itemId(stack))){send(p,"§cHold the item you want to enchant.");return;} int xp=totalXp(p); if(xp<lvl){send(p,"§cYou need "+lvl+" XP points; you have "+xp+".");return;} Map<String,Integer> e=ultimateEnchants(stack); e.put(id,lvl); setUltimateEnchants(stack,e); safeInvoke(p,"giveExperiencePoints",-lvl); send(p,"§d✦ Ultimate "+pretty(id)+" "+lvl+" §aapplied for exactly "+lvl+" XP."); send(p,"§7Over-vanilla levels are server-authoritative scripted powers, so Geyser players receive the same gameplay effect.");
    }

    private static void help(Object p){ send(p,"§6§lVillager God Mode + Arsenal Crossplay v"+VERSION); send(p,"§fSneak + normal stick + villager §7= select/edit that villager. Normal tap = genuine vanilla MerchantMenu.");
        send(p,"§e/vgm bank §7• preset THE BANK | §e/vgm trade add <in> <qty> <out> <qty> §7| §e/vgm trade wizard");
        send(p,"§e/vgm trade clear/delete/duplicate/input2/limit §7| §e/vgm rename <name> §7| §e/vgm profession <id> §7| §e/vgm level <1-5> §7| §e/vgm type <biome>");
        send(p,"§e/vgm god §7| §e/vgm freeze §7| §e/vgm heal §7| §e/vgm vanilla §7(reset to vanilla offers)");
        send(p,"§d/vgm enchant <enchant> <1-255> §7(1 XP per level) | §e/vgm inspect");
        send(p,"§b/vgm gun <id> §7| §b/vgm guns §7| §b/vgm ammo <type> [count] §7| §b/vgm givebench §7| §d/vgm givetable");
        send(p,"§a/vgm diagnose"); }

    /**
     * Without force, nothing is rebuilt when the offers are clean and already applied this
     * session. Trades whose items do not resolve to registry items are left out. overrideOffers is
     * tried before setOffers. On an exception the flags stay as they were, so the next interaction
     * tries again.
     */
    private static void applyTradeTable(Object villager, VillagerConfig cfg, boolean force) {
        try { if(!force&&!cfg.dirtyOffers&&cfg.appliedSession) return; Class<?> offersClass=cls("net.minecraft.world.item.trading.MerchantOffers"); Object offers=offersClass.getConstructor().newInstance(); Method add=offersClass.getMethod("add",Object.class); for(Trade t:cfg.trades){ Object o=merchantOffer(t); if(o!=null) add.invoke(offers,o); } if(!tryInvoke(villager,"overrideOffers",offers)) tryInvoke(villager,"setOffers",offers); cfg.appliedSession=true; cfg.dirtyOffers=false; if(cfg.name!=null&&!cfg.name.isBlank()) setEntityName(villager,cfg.name); applyPersistentFlags(villager,cfg);} catch(Throwable t){System.err.println("[VGM Crossplay] applyTradeTable: "+t);} }

    /**
     * Each input becomes an ItemCost of item and count. The second cost is Optional.empty() unless
     * in2 names a resolvable item. An unlimited trade is given Integer.MAX_VALUE max uses.
     */
    private static Object merchantOffer(Trade t) throws Exception { Object a=itemObject(t.in1), o=itemObject(t.out); if(a==null||o==null) return null; Class<?> cost=cls("net.minecraft.world.item.trading.ItemCost"); Object input=construct(cost,a,t.in1Count); Optional<?> b2=Optional.empty(); if(t.in2!=null&&!t.in2.isBlank()){Object b=itemObject(t.in2); if(b!=null) b2=Optional.of(construct(cost,b,t.in2Count));} Object out=newItemStack(o,t.outCount); Class<?> offer=cls("net.minecraft.world.item.trading.MerchantOffer");
        // Constructors are matched by arity with an Optional second parameter, in reflection
        // order; the first that accepts the arguments wins. A constructor that throws is skipped.
        for(Constructor<?> c:offer.getConstructors()){Class<?>[]p=c.getParameterTypes(); try{
            if(p.length==8&&Optional.class.isAssignableFrom(p[1])) return c.newInstance(input,b2,out,t.uses,t.unlimited?Integer.MAX_VALUE:t.maxUses,t.xp,0.0f,0);
            if(p.length==7&&Optional.class.isAssignableFrom(p[1])) return c.newInstance(input,b2,out,t.uses,t.unlimited?Integer.MAX_VALUE:t.maxUses,t.xp,0.0f);
            if(p.length==6&&Optional.class.isAssignableFrom(p[1])) return c.newInstance(input,b2,out,t.unlimited?Integer.MAX_VALUE:t.maxUses,t.xp,0.0f);
        } catch(Throwable ignored){}
        } throw new IllegalStateException("No compatible MerchantOffer constructor"); }

    /**
     * Reapplies the stored name, shows it, marks the entity persistent and sets NoAi from frozen.
     * When god is on, it also sets health to 2048.
     */
    private static void applyPersistentFlags(Object e, VillagerConfig c){ if(c.name!=null&&!c.name.isBlank()) setEntityName(e,c.name); safeInvoke(e,"setCustomNameVisible",true); safeInvoke(e,"setPersistenceRequired"); safeInvoke(e,"setNoAi",c.frozen); if(c.god) safeInvoke(e,"setHealth",2048.0f); }
    /**
     * Builds a VillagerData merge from the non-blank fields, escaping backslashes and quotes;
     * level 0 counts as unset. Profession minecraft:librarian with level 3 gives "data merge
     * entity <uuid> {VillagerData:{profession:"minecraft:librarian",level:3}}". No command runs
     * when every field is empty.
     */
    private static void applyIdentityNbt(Object p, UUID id, VillagerConfig c){ if(id==null||c==null)return; StringBuilder nbt=new StringBuilder(); if(c.profession!=null&&!c.profession.isBlank()) nbt.append("profession:\"").append(c.profession.replace("\\","\\\\").replace("\"","\\\"")).append("\""); if(c.villagerType!=null&&!c.villagerType.isBlank()){ if(nbt.length()>0)nbt.append(','); nbt.append("type:\"").append(c.villagerType.replace("\\","\\\\").replace("\"","\\\"")).append("\""); } if(c.level>0){ if(nbt.length()>0)nbt.append(','); nbt.append("level:").append(c.level);} if(nbt.length()>0) runServerCommand(p,"data merge entity "+id+" {VillagerData:{"+nbt+"}}"); }
    /**
     * The sender is used only to reach the server. The command runs from the server's own source
     * with output suppressed, so it does not depend on the player's permission. Failures are only
     * logged.
     */
    private static void runServerCommand(Object sender, String cmd){ try { Object server=invoke(invoke(sender,"createCommandSourceStack"),"getServer"); Object source=invoke(invoke(server,"createCommandSourceStack"),"withSuppressedOutput"); Object commands=invoke(server,"getCommands"); invoke(commands,"performPrefixedCommand",source,cmd); } catch(Throwable t){ System.err.println("[VGM Crossplay] vanilla command bridge: "+t); } }

    // ---------------------------------------------------------------- Crossplay guns

    private static void fireWeapon(Object p, Object level, Object held, Weapon w){ try { UUID id=uuid(p); long now=System.currentTimeMillis(); if(now-FIRE_COOLDOWN.getOrDefault(id,0L)<Math.max(60L,w.delayTicks*50L)) return; if(!consumeAmmo(p,w.ammoModel,1)){send(p,"§c[VGM] Out of ammo: "+w.ammoModel.substring(w.ammoModel.lastIndexOf('/')+1));return;} FIRE_COOLDOWN.put(id,now); int shots=Math.max(1,w.burst)*Math.max(1,w.pellets); for(int i=0;i<shots;i++){Object e=rayTarget(p,w.range); if(e!=null) hurt(e,p,Math.max(1,w.damage));} safeInvoke(p,"swing",enumConst("net.minecraft.world.InteractionHand","MAIN_HAND"),true); } catch(Throwable t){System.err.println("[VGM Crossplay] weapon fire: "+t);} }
    /**
     * The predicate excludes only the shooter. A hit whose class name lacks "EntityHitResult",
     * such as a block or a miss, yields null.
     */
    private static Object rayTarget(Object player, double range){ try { Class<?> cls=cls("net.minecraft.world.entity.projectile.ProjectileUtil"); Predicate<Object> pred=e->e!=player; Object hit=invokeStatic(cls,"getHitResultOnViewVector",player,pred,range); if(hit==null||!hit.getClass().getName().contains("EntityHitResult")) return null; return invoke(hit,"getEntity"); } catch(Throwable t){ return null; } }
    /**
     * hurtServer(level, source, amount) is tried first, then hurt(source, amount). Zeroing
     * invulnerableTime afterwards lets repeated pellets and the following normal hit each land.
     */
    private static void hurt(Object target, Object player, float dmg){ try { Object level=invoke(target,"level"); Object src=invoke(invoke(player,"damageSources"),"playerAttack",player); if(!tryInvoke(target,"hurtServer",level,src,dmg)) tryInvoke(target,"hurt",src,dmg); Field f=findField(target.getClass(),"invulnerableTime"); if(f!=null){f.setAccessible(true);f.setInt(target,0);} } catch(Throwable ignored){} }
    /**
     * Scans every slot and shrinks matching stacks as it goes. It returns true only when the full
     * amount was taken.
     */
    private static boolean consumeAmmo(Object p, String model, int amount){ try{ Object inv=invoke(p,"getInventory"); int size=((Number)invoke(inv,"getContainerSize")).intValue(); int need=amount; for(int i=0;i<size&&need>0;i++){Object s=invoke(inv,"getItem",i); if(model.equals(itemModel(s))){int n=Math.min(stackCount(s),need); safeInvoke(s,"shrink",n); need-=n;}} return need==0; }catch(Throwable t){return false;} }

    // ---------------------------------------------------------------- Enchants

    private static Map<String,Integer> ultimateEnchants(Object stack){ Map<String,Integer> out=new LinkedHashMap<>(); try { Object key=cls("net.minecraft.core.component.DataComponents").getField("CUSTOM_DATA").get(null); Object data=invoke(stack,"get",key); if(data==null)return out; Object tag=invoke(data,"copyTag"); String raw=String.valueOf(invoke(tag,"getStringOr","vgm_ultimate","")); if(raw.isBlank())return out; for(String part:raw.split(";")){int i=part.lastIndexOf(':'); if(i>0){try{out.put(part.substring(0,i),Integer.parseInt(part.substring(i+1)));}catch(Exception ignored){}}}} catch(Throwable ignored){} return out; }
    /**
     * Rewrites the whole stored string from the map, clamping each level to 1..255. The change
     * goes through the three-argument static CustomData.update, which receives the component key,
     * the stack and a tag mutator.
     */
    private static void setUltimateEnchants(Object stack, Map<String,Integer> map){ try { StringBuilder b=new StringBuilder(); for(var e:map.entrySet()){ if(b.length()>0)b.append(';'); b.append(e.getKey()).append(':').append(Math.max(1,Math.min(255,e.getValue()))); }
            Object key=cls("net.minecraft.core.component.DataComponents").getField("CUSTOM_DATA").get(null); Class<?> customData=cls("net.minecraft.world.item.component.CustomData"); Method update=null; for(Method m:customData.getMethods()) if(m.getName().equals("update") && m.getParameterCount()==3){update=m;break;} if(update==null) throw new NoSuchMethodException("CustomData.update");
            Consumer<Object> mutator=tag->{ try { invoke(tag,"putString","vgm_ultimate",b.toString()); } catch(Throwable ignored){} }; update.invoke(null,key,stack,mutator); } catch(Throwable t){ System.err.println("[VGM Crossplay] enchant data: "+t); } }

    // ---------------------------------------------------------------- Item/NBT helpers

    private static Object customItem(String base,int count,String model,String name){ try { Object item=itemObject(base); if(item==null)return null; Object stack=newItemStack(item,count); Class<?> comps=cls("net.minecraft.core.component.DataComponents"); Object modelKey=comps.getField("ITEM_MODEL").get(null); Object modelId=identifier(model); tryInvoke(stack,"set",modelKey,modelId); Object nameKey=comps.getField("CUSTOM_NAME").get(null); tryInvoke(stack,"set",nameKey,component(name)); return stack; }catch(Throwable t){System.err.println("[VGM Crossplay] customItem: "+t);return null;} }
    /**
     * Constructors are tried in reflection order; a two-argument (item, int) or a one-argument
     * form is accepted, whichever matches first.
     */
    private static Object newItemStack(Object item,int count)throws Exception{ Class<?> cls=cls("net.minecraft.world.item.ItemStack"); for(Constructor<?> c:cls.getConstructors()){ Class<?>[] p=c.getParameterTypes(); try{ if(p.length==2&&p[1]==int.class) return c.newInstance(item,count); if(p.length==1) return c.newInstance(item); }catch(Throwable ignored){}} throw new NoSuchMethodException("ItemStack ctor"); }
    /**
     * The id is namespaced with ns(), then getValue is tried before get, and an Optional result is
     * unwrapped. Any failure gives null.
     */
    private static Object itemObject(String id){ try { Object registry=cls("net.minecraft.core.registries.BuiltInRegistries").getField("ITEM").get(null); Object key=identifier(ns(id)); Object item=tryInvokeRet(registry,"getValue",key); if(item==null)item=tryInvokeRet(registry,"get",key); if(item instanceof Optional<?> o) item=o.orElse(null); return item; }catch(Throwable t){return null;} }
    /**
     * Returns the item's registry key as text, such as "minecraft:stick", or null.
     */
    private static String itemId(Object stack){ try{ if(stack==null)return null; Object item=invoke(stack,"getItem"); Object key=invoke(cls("net.minecraft.core.registries.BuiltInRegistries").getField("ITEM").get(null),"getKey",item); return key==null?null:key.toString(); }catch(Throwable t){return null;} }
    /**
     * Returns the stack's ITEM_MODEL component as text, or null when it has none.
     */
    private static String itemModel(Object stack){ try{ if(stack==null)return null; Object key=cls("net.minecraft.core.component.DataComponents").getField("ITEM_MODEL").get(null); Object v=invoke(stack,"get",key); return v==null?null:v.toString(); }catch(Throwable t){return null;} }
    private static int stackCount(Object s){ try{return ((Number)invoke(s,"getCount")).intValue();}catch(Throwable t){return 0;} }
    private static Object mainHand(Object p){ try{return invoke(p,"getMainHandItem");}catch(Throwable t){try{return invoke(p,"getItemInHand",enumConst("net.minecraft.world.InteractionHand","MAIN_HAND"));}catch(Throwable ignored){return null;}} }
    /**
     * When the inventory does not accept the stack, what is left of it is dropped at the player.
     */
    private static void give(Object p,Object stack){ if(stack==null)return; try{ Object inv=invoke(p,"getInventory"); Object ok=invoke(inv,"add",stack); if(ok instanceof Boolean b&&b) return; safeInvoke(p,"drop",stack,false); }catch(Throwable t){ safeInvoke(p,"drop",stack,false); } }

    // ---------------------------------------------------------------- Persistence

    private static void initStorage(){ try{ Object loader=invokeStatic(cls("net.fabricmc.loader.api.FabricLoader"),"getInstance"); Path cfg=(Path)invoke(loader,"getConfigDir"); dataFile=cfg.resolve("vgm_crossplay_v6.properties"); }catch(Throwable t){ dataFile=Paths.get("config/vgm_crossplay_v6.properties"); } }
    /**
     * Writes keys of the form "v.<uuid>.<field>" for each villager, plus the two station lists.
     * entityName, lastSeen, selections, wizards and cooldowns are not stored. The method is
     * synchronized, so writes from commands, events and the stop hook do not overlap. Failures are
     * only logged.
     */
    private static synchronized void save(){ if(dataFile==null)return; try{ Files.createDirectories(dataFile.getParent()); Properties p=new Properties(); p.setProperty("version",VERSION); p.setProperty("ultimateTables",String.join(",",ULTIMATE_TABLES)); p.setProperty("gunBenches",String.join(",",GUN_BENCHES)); for(var e:VILLAGERS.entrySet()){String k="v."+e.getKey()+"."; VillagerConfig c=e.getValue(); p.setProperty(k+"name",c.name==null?"":c.name); p.setProperty(k+"god",String.valueOf(c.god)); p.setProperty(k+"frozen",String.valueOf(c.frozen)); p.setProperty(k+"profession",c.profession==null?"":c.profession); p.setProperty(k+"type",c.villagerType==null?"":c.villagerType); p.setProperty(k+"level",String.valueOf(c.level)); p.setProperty(k+"trades",encodeTrades(c.trades));} try(OutputStream out=Files.newOutputStream(dataFile)){p.store(out,"Villager God Mode + Arsenal Crossplay v6");} }catch(Throwable t){System.err.println("[VGM Crossplay] save: "+t);} }
    /**
     * Villager UUIDs are gathered from every key that starts with "v.", and ids that fail to parse
     * are skipped. Each loaded config starts dirty, so its first interaction pushes the saved
     * offers.
     */
    private static void load(){ if(dataFile==null||!Files.exists(dataFile))return; try(InputStream in=Files.newInputStream(dataFile)){Properties p=new Properties(); p.load(in); csvInto(p.getProperty("ultimateTables",""),ULTIMATE_TABLES); csvInto(p.getProperty("gunBenches",""),GUN_BENCHES); Set<UUID> ids=new HashSet<>(); for(String k:p.stringPropertyNames()) if(k.startsWith("v.")){String r=k.substring(2); int dot=r.indexOf('.'); if(dot>0){try{ids.add(UUID.fromString(r.substring(0,dot)));}catch(Exception ignored){}}} for(UUID id:ids){String k="v."+id+"."; VillagerConfig c=new VillagerConfig(); c.name=p.getProperty(k+"name",""); c.god=Boolean.parseBoolean(p.getProperty(k+"god","false")); c.frozen=Boolean.parseBoolean(p.getProperty(k+"frozen","false")); c.profession=p.getProperty(k+"profession",""); c.villagerType=p.getProperty(k+"type",""); c.level=Integer.parseInt(p.getProperty(k+"level","0")); c.trades.addAll(decodeTrades(p.getProperty(k+"trades",""))); c.dirtyOffers=true; VILLAGERS.put(id,c);} }catch(Throwable t){System.err.println("[VGM Crossplay] load: "+t);} }
    /**
     * Each trade is written as ten comma-separated fields with its item ids in unpadded URL-safe
     * Base64. That alphabet has no commas or tildes, so the ids cannot break the "~"-joined list.
     */
    private static String encodeTrades(List<Trade> ts){ StringJoiner j=new StringJoiner("~"); for(Trade t:ts) j.add(b64(t.in1)+","+t.in1Count+","+b64(t.in2==null?"":t.in2)+","+t.in2Count+","+b64(t.out)+","+t.outCount+","+t.maxUses+","+t.uses+","+t.xp+","+t.unlimited); return j.toString(); }
    /**
     * A limit of -1 keeps empty trailing fields, so an empty in2 survives the split, and it is
     * then turned back into null. Malformed rows are skipped.
     */
    private static List<Trade> decodeTrades(String raw){ List<Trade> out=new ArrayList<>(); if(raw==null||raw.isBlank())return out; for(String r:raw.split("~")){try{String[] p=r.split(",",-1); Trade t=new Trade(ub64(p[0]),Integer.parseInt(p[1]),ub64(p[2]),Integer.parseInt(p[3]),ub64(p[4]),Integer.parseInt(p[5])); t.maxUses=Integer.parseInt(p[6]); t.uses=Integer.parseInt(p[7]); t.xp=Integer.parseInt(p[8]); t.unlimited=Boolean.parseBoolean(p[9]); if(t.in2.isBlank())t.in2=null; out.add(t);}catch(Exception ignored){}} return out; }
    private static String b64(String s){return Base64.getUrlEncoder().withoutPadding().encodeToString((s==null?"":s).getBytes(StandardCharsets.UTF_8));} private static String ub64(String s){try{return new String(Base64.getUrlDecoder().decode(s),StandardCharsets.UTF_8);}catch(Exception e){return "";}}
    /**
     * Block keys contain no commas, so a plain comma split restores the saved set.
     */
    private static void csvInto(String csv,Set<String> out){ if(csv!=null&&!csv.isBlank()) out.addAll(Arrays.asList(csv.split(","))); }

    // ---------------------------------------------------------------- Reflection/event utilities

    private interface Checked { void run() throws Exception; }
    /**
     * Runs one registration step and reports whether it finished. Any Throwable is logged as that
     * subsystem being disabled.
     */
    private static boolean safe(String name, Checked c){ try{c.run();return true;}catch(Throwable t){System.err.println("[VGM Crossplay] "+name+" disabled: "+t);return false;} }
    private interface Call { Object call(Object[] args) throws Throwable; }
    /**
     * Builds a dynamic proxy for the callback interface. toString, hashCode and equals are
     * answered locally with identity semantics, and every other call is forwarded to the lambda.
     * The event's one-argument register method is found by name.
     */
    private static void registerEvent(Object event, Class<?> iface, Call call) throws Exception { Object proxy=Proxy.newProxyInstance(iface.getClassLoader(),new Class<?>[]{iface},(pr,m,args)->{ if(m.getDeclaringClass()==Object.class) return switch(m.getName()){case "toString"->"VGM:"+iface.getSimpleName(); case "hashCode"->System.identityHashCode(pr); case "equals"->pr==args[0]; default->null;}; return call.call(args);}); Method reg=null; for(Method m:event.getClass().getMethods()) if(m.getName().equals("register")&&m.getParameterCount()==1){reg=m;break;} if(reg==null)throw new NoSuchMethodException("Event.register"); reg.invoke(event,proxy); }
    private interface CtxCall { int call(Object ctx) throws Throwable; }
    /**
     * Only run(ctx) is forwarded to the handler; any other method returns null.
     */
    private static Object commandProxy(CtxCall c) throws Exception { Class<?> iface=cls("com.mojang.brigadier.Command"); return Proxy.newProxyInstance(iface.getClassLoader(),new Class<?>[]{iface},(pr,m,a)->m.getName().equals("run")?c.call(a[0]):null); }
    private static Class<?> cls(String n)throws ClassNotFoundException{return Class.forName(n);}
    /**
     * Tries Identifier.parse, then fromNamespaceAndPath with "minecraft" as the default namespace,
     * then ResourceLocation.parse. "vgm_crossplay:weapon/arc_lance" splits into "vgm_crossplay"
     * and "weapon/arc_lance".
     */
    private static Object identifier(String s)throws Exception{ Class<?> cls=cls("net.minecraft.resources.Identifier"); try{return invokeStatic(cls,"parse",s);}catch(Throwable ignored){} try{return invokeStatic(cls,"fromNamespaceAndPath",s.contains(":")?s.substring(0,s.indexOf(':')):"minecraft",s.contains(":")?s.substring(s.indexOf(':')+1):s);}catch(Throwable t){return invokeStatic(cls("net.minecraft.resources.ResourceLocation"),"parse",s);} }
    private static Object component(String s)throws Exception{ return invokeStatic(cls("net.minecraft.network.chat.Component"),"literal",s); }
    /**
     * Reads the named constant; it returns null when the class or field cannot be found.
     */
    private static Object ir(String n){try{return cls("net.minecraft.world.InteractionResult").getField(n).get(null);}catch(Throwable t){return null;}}
    private static Object enumConst(String className,String n)throws Exception{ return Enum.valueOf((Class)cls(className),n); }
    /**
     * Uses the first public constructor whose parameters accept the given arguments, in reflection
     * order.
     */
    private static Object construct(Class<?> cls,Object...args)throws Exception{ for(Constructor<?> c:cls.getConstructors()) if(compatible(c.getParameterTypes(),args)) return c.newInstance(args); throw new NoSuchMethodException(cls.getName()+" ctor"); }
    /**
     * A null target fails with a NullPointerException named after the method. setAccessible lets
     * private methods found by find() be called.
     */
    private static Object invoke(Object o,String name,Object... args)throws Exception{ if(o==null)throw new NullPointerException(name); Method m=find(o.getClass(),name,args); if(m==null)throw new NoSuchMethodException(o.getClass()+"."+name); m.setAccessible(true); return m.invoke(o,args); }
    private static Object invokeStatic(Class<?> c,String name,Object... args)throws Exception{ Method m=find(c,name,args); if(m==null)throw new NoSuchMethodException(c+"."+name); m.setAccessible(true); return m.invoke(null,args); }
    private static boolean tryInvoke(Object o,String n,Object...a){try{invoke(o,n,a);return true;}catch(Throwable t){return false;}}
    private static Object tryInvokeRet(Object o,String n,Object...a){try{return invoke(o,n,a);}catch(Throwable t){return null;}}
    private static void safeInvoke(Object o,String n,Object...a){tryInvoke(o,n,a);}
    /**
     * Declared methods are searched first from the runtime class up through its superclasses,
     * which reaches private methods. Public methods, including interface ones, are searched next.
     * The first compatible method wins, with no ranking between overloads.
     */
    private static Method find(Class<?> c,String name,Object[] args){ for(Class<?>x=c;x!=null;x=x.getSuperclass()) for(Method m:x.getDeclaredMethods()) if(m.getName().equals(name)&&compatible(m.getParameterTypes(),args)) return m; for(Method m:c.getMethods()) if(m.getName().equals(name)&&compatible(m.getParameterTypes(),args)) return m; return null; }
    /**
     * A null argument fits only a reference parameter, and primitives are compared through their
     * wrappers. An Integer fits an int parameter but not a long one, because no widening is
     * applied.
     */
    private static boolean compatible(Class<?>[] ps,Object[] args){ if(ps.length!=args.length)return false; for(int i=0;i<ps.length;i++){ if(args[i]==null){ if(ps[i].isPrimitive())return false; } else if(!wrap(ps[i]).isAssignableFrom(args[i].getClass())) return false; } return true; }
    private static Class<?> wrap(Class<?> c){ if(!c.isPrimitive())return c; if(c==int.class)return Integer.class; if(c==long.class)return Long.class; if(c==float.class)return Float.class; if(c==double.class)return Double.class; if(c==boolean.class)return Boolean.class; if(c==byte.class)return Byte.class; if(c==short.class)return Short.class; if(c==char.class)return Character.class; return c; }
    /**
     * Failure gives the all-zero UUID rather than null, so map lookups still work.
     */
    private static UUID uuid(Object e){try{return (UUID)invoke(e,"getUUID");}catch(Throwable t){return new UUID(0,0);} }
    private static boolean isServerPlayer(Object o){try{return cls("net.minecraft.server.level.ServerPlayer").isInstance(o);}catch(Throwable t){return false;}}
    /**
     * Decided from the runtime class name only.
     */
    private static boolean isVillager(Object o){ String n=o==null?"":o.getClass().getName(); return n.endsWith(".Villager")||n.contains("npc.villager.Villager"); }
    private static boolean bool(Object o,String m){try{return Boolean.TRUE.equals(invoke(o,m));}catch(Throwable t){return false;}}
    private static double num(Object o){return o instanceof Number n?n.doubleValue():0.0;}
    private static String entityName(Object e){try{Object cn=invoke(e,"getCustomName");return cn==null?"":String.valueOf(invoke(cn,"getString"));}catch(Throwable t){return "";}}
    private static String displayName(Object e){String n=entityName(e);if(!n.isBlank())return n;try{return String.valueOf(invoke(invoke(e,"getDisplayName"),"getString"));}catch(Throwable t){return "Villager";}}
    private static void setEntityName(Object e,String name){try{invoke(e,"setCustomName",component(name));safeInvoke(e,"setCustomNameVisible",true);}catch(Throwable ignored){}}
    private static void send(Object p,String s){ try{invoke(p,"sendSystemMessage",component(s));}catch(Throwable t1){try{invoke(p,"displayClientMessage",component(s),false);}catch(Throwable ignored){}}}
    private static boolean requireSelected(Object p,VillagerConfig c){ if(c==null){send(p,"§cFirst: sneak + hold a normal stick + interact with the villager.");return false;} return true; }
    /**
     * Searches only the player's current level.
     */
    private static Object findSelectedEntity(Object p,UUID id){ if(id==null)return null; try{Object level=invoke(p,"level"); return tryInvokeRet(level,"getEntity",id);}catch(Throwable t){return null;}}
    private static String ns(String s){return s.contains(":")?s:"minecraft:"+s;}
    /**
     * Non-numeric text returns lo; other values are clamped to lo..hi.
     */
    private static int clampInt(String s,int lo,int hi){try{int v=Integer.parseInt(s);return Math.max(lo,Math.min(hi,v));}catch(Exception e){return lo;}}
    /**
     * Underscores become spaces and each word is capitalised: "fire_aspect" becomes "Fire Aspect".
     */
    private static String pretty(String s){String[] p=s.replace('_',' ').split(" ");StringBuilder b=new StringBuilder();for(String x:p)if(!x.isBlank()){if(b.length()>0)b.append(' ');b.append(Character.toUpperCase(x.charAt(0))).append(x.substring(1));}return b.toString();}
    /**
     * Reads the totalExperience field found anywhere in the class hierarchy, or returns 0 when it
     * is missing or unreadable.
     */
    private static int totalXp(Object e){try{Field f=findField(e.getClass(),"totalExperience");if(f==null)return 0;f.setAccessible(true);return f.getInt(e);}catch(Throwable t){return 0;}}
    private static Field findField(Class<?> c,String name){for(Class<?>x=c;x!=null;x=x.getSuperclass()){try{return x.getDeclaredField(name);}catch(Exception ignored){}}return null;}
    private static String blockKey(Object level,Object pos){ try{Object dim=invoke(invoke(level,"dimension"),"location"); int x=((Number)invoke(pos,"getX")).intValue(),y=((Number)invoke(pos,"getY")).intValue(),z=((Number)invoke(pos,"getZ")).intValue(); return dim+"@"+x+":"+y+":"+z;}catch(Throwable t){return String.valueOf(pos);} }

    // ---------------------------------------------------------------- State

    private static final class VillagerConfig { String name="", entityName="", profession="", villagerType=""; int level=0; boolean god=false, frozen=false, dirtyOffers=true, appliedSession=false; long lastSeen; final List<Trade> trades=new ArrayList<>(); }
    /**
     * Defaults to an unlimited trade. uses becomes the offer's starting use count, and copy()
     * carries every field over.
     */
    private static final class Trade { String in1="minecraft:emerald", in2=null, out="minecraft:bread"; int in1Count=1,in2Count=0,outCount=1,maxUses=999999,uses=0,xp=0; boolean unlimited=true; Trade(){} Trade(String a,int ac,String b,int bc,String o,int oc){in1=a;in1Count=ac;in2=b;in2Count=bc;out=o;outCount=oc;} String summary(){return in1Count+"x "+in1+(in2==null?"":" + "+in2Count+"x "+in2)+" → "+outCount+"x "+out;} Trade copy(){Trade t=new Trade(in1,in1Count,in2,in2Count,out,outCount);t.maxUses=maxUses;t.uses=uses;t.xp=xp;t.unlimited=unlimited;return t;}}
    /**
     * step 0 waits for the input stack, and any later use records the output.
     */
    private static final class Capture { UUID villager; int step=0; Trade trade; }
    private static final class Weapon { String id,display,type,model,ammoModel; int damage,burst,pellets,delayTicks; double range; }

    /**
     * The addW arguments are id, display name, type, ammo name, damage per hit, range, burst,
     * pellets and delay in ticks. Cyclone-45, for example, deals four 7-damage hits per trigger
     * out to 30 blocks with a 100 ms cooldown.
     */
    private static void initWeapons(){
        addW("arc_lance","Arc Lance","Energy Rifle","energy_cell",24,82,1,1,0); addW("atlas_308","Atlas-308","Battle Rifle","heavy_round",17,68,2,1,2); addW("autohammer_12","AutoHammer-12","Auto Shotgun","shotgun_shell",3,18,2,7,2);
        addW("breacher_12","Breacher-12","Shotgun","shotgun_shell",4,17,1,8,0); addW("cyclone_45","Cyclone-45","SMG","light_round",7,30,4,1,2); addW("demolisher","Demolisher","Heavy Launcher","rocket_round",38,70,1,1,0);
        addW("ghost_338","Ghost-338","Sniper","heavy_round",30,110,1,1,0); addW("goliath_762","Goliath-762","LMG","heavy_round",11,54,5,1,2); addW("guardian_762","Guardian-762","Battle Rifle","heavy_round",15,64,2,1,2);
        addW("horizon_65","Horizon-6.5","DMR","heavy_round",18,84,1,1,0); addW("ironclad_357","Ironclad .357","Revolver","light_round",14,38,1,1,0); addW("judge_44","Judge .44","Revolver","heavy_round",18,36,1,1,0);
        addW("longshot_50","Longshot-50","Anti-Materiel Rifle","heavy_round",42,120,1,1,0); addW("lynx_pdw","Lynx PDW","SMG","light_round",6,34,4,1,2); addW("marksman_308","Marksman-308","DMR","heavy_round",20,78,1,1,0);
        addW("marshal_45","Marshal-45","Pistol","light_round",10,30,1,1,0); addW("ranger_556","Ranger-556","Assault Rifle","rifle_round",9,54,3,1,2); addW("scatter_12","Scatter-12","Shotgun","shotgun_shell",3,20,1,10,0);
        addW("sentinel_556","Sentinel-556","Assault Rifle","rifle_round",8,50,3,1,2); addW("sidekick_9","Sidekick-9","Pistol","light_round",7,34,1,1,0); addW("storm_762","Storm-762","Assault Rifle","rifle_round",11,50,3,1,2);
        addW("tempest_bullpup","Tempest Bullpup","Assault Rifle","rifle_round",9,58,4,1,2); addW("thunder_40","Thunder-40","Launcher","rocket_round",28,60,1,1,0); addW("titan_556","Titan-556","LMG","rifle_round",8,52,5,1,2);
        addW("viper_auto","Viper Auto","Machine Pistol","light_round",5,26,3,1,2); addW("wasp_9","Wasp-9","SMG","light_round",5,30,4,1,2);
    }
    /**
     * Entries are keyed by model path, so a second weapon with the same id would replace the
     * first.
     */
    private static void addW(String id,String name,String type,String ammo,int dmg,double range,int burst,int pellets,int delay){Weapon w=new Weapon();w.id=id;w.display=name;w.type=type;w.model="vgm_crossplay:weapon/"+id;w.ammoModel="vgm_crossplay:ammo/"+ammo;w.damage=dmg;w.range=range;w.burst=burst;w.pellets=pellets;w.delayTicks=delay;WEAPONS.put(w.model,w);}
}
