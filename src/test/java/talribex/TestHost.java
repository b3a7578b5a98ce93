/*
 * Stands in for FML and the game client in tests. start loads the mod onto a mod bus, posts the
 * registration events and keeps what they return. world builds a flat stone world, shared by a
 * server level and a client level, and installs it in the Minecraft singleton. tick, frame and
 * leave then play ticks, draws and logging out through the NeoForge event bus. The static fields
 * are shared by all tests in the JVM, and world calls start itself, so a test may call either one
 * first.
 */
package talribex;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.blay09.mods.waystones.block.WaystoneBlock;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** Plays the game for the tests: loads the mod once per JVM and builds small worlds. */
public final class TestHost {
    public static final Minecraft MC = Minecraft.getInstance();
    /** The game directory the mod was loaded in, which holds its config file. */
    public static Path gameDir;
    /**
     * Non-null once start has run; start uses it as its only-once guard.
     */
    public static IEventBus modBus;
    public static ModContainer container;
    public static List<KeyMapping> keys;
    public static List<LayeredDraw.Layer> layers;
    /**
     * Shared resource manager into which start enables every pack the mod offers; tests reload
     * listeners against it to get the built-in pack's data back.
     */
    public static ResourceManager resources = new ResourceManager();
    public static List<PreparableReloadListener> reloadListeners;
    /** The type of the next world's dimension. */
    public static DimensionType dimensionType = new DimensionType(false, -64, 384);

    private TestHost() {}

    /** Loads the mod with Waystones present and then its config, as FML does, and posts the start-up events. */
    public static synchronized void start() {
        // Together with synchronized, this check lets only the first caller ever load the mod.
        if (modBus != null) {
            return;
        }
        try {
            // A fresh temporary game directory is set in FMLPaths before the mod is built, so the
            // config file lands there and configFile can find it.
            gameDir = Files.createTempDirectory("talribex-game");
            FMLPaths.GAMEDIR.set(gameDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Listing "waystones" next to the mod makes Waystones count as loaded during the mod's
        // start-up.
        ModList.start(TalriBex.MOD_ID, "waystones");
        // The Waystones mod registers its blocks as it loads.
        WaystoneBlock.WAYSTONE.getStateDefinition();
        // The marker type restricts this bus to events implementing IModBusEvent.
        modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        container = new ModContainer(TalriBex.MOD_ID, modBus);
        new TalriBex(modBus, container);
        container.loadConfigs();
        // Each registration event is posted once and its result kept, so tests can inspect the
        // keys, layers and reload listeners the mod registered.
        keys = modBus.post(new RegisterKeyMappingsEvent()).mappings();
        layers = modBus.post(new RegisterGuiLayersEvent()).layers();
        // Packs are enabled before the listeners reload, so WaystoneShapes finds the built-in
        // pack's file on its very first reload.
        modBus.post(new AddPackFindersEvent()).packs().forEach(p -> resources.enablePack(p.root()));
        reloadListeners = modBus.post(new RegisterClientReloadListenersEvent()).listeners();
        reloadListeners.forEach(l -> l.reload(resources));
    }

    /** A singleplayer world of stone up to groundY over chunks -radius..radius, the player standing at (0.5, groundY + 1, 0.5). */
    public static World world(Path gameDir, int groundY, int radius, ChunkGeneratorStructureState generator) {
        // start returns at once after its first run, so every world can rely on the mod being
        // loaded.
        start();
        // FMLPaths now points at the test's own directory, while the static gameDir keeps the
        // start-up directory that configFile reads.
        FMLPaths.GAMEDIR.set(gameDir);
        // One chunk map is handed to both the server level and the client level.
        var chunks = new Long2ObjectOpenHashMap<LevelChunk>();
        var registries = new RegistryAccess(Registries.STRUCTURE);
        // Read at call time, so a test can change dimensionType before building its world.
        var type = dimensionType;
        var server = new MinecraftServer(gameDir.resolve("saves/world"));
        server.addLevel(new ServerLevel(Level.OVERWORLD, type, registries, chunks, generator));
        var level = new ClientLevel(Level.OVERWORLD, type, registries, chunks);
        var world = new World(level, server, new LocalPlayer(level), registries);
        // Loads (2 × radius + 1)² chunks; radius 1 gives the nine chunks from -1 to 1 on each
        // axis.
        for (int cx = -radius; cx <= radius; cx++) {
            for (int cz = -radius; cz <= radius; cz++) {
                level.loadChunk(new LevelChunk(level, new ChunkPos(cx, cz)));
            }
        }
        // Last block of the outermost chunk. Radius 1 gives 31, so stone fills x and z from -16 to
        // 31, and y from -64, the bottom of the default dimension type, up to groundY.
        int edge = radius * 16 + 15;
        world.fill(-radius * 16, -64, -radius * 16, edge, groundY, edge, Blocks.STONE.defaultBlockState());
        // The centre of block (0, 0), one block above the top of the ground.
        world.player.setPos(0.5, groundY + 1, 0.5);
        world.player.setOnGround(true);
        // Installing the server is what lets tick post server ticks as well.
        MC.setSingleplayerServer(server);
        MC.level = level;
        MC.player = world.player;
        return world;
    }

    public static World world(Path gameDir, int groundY, int radius) {
        return world(gameDir, groundY, radius, new ChunkGeneratorStructureState(0, List.of(), Map.of()));
    }

    public static Path configFile() {
        return gameDir.resolve("config/talribex-client.toml");
    }

    /**
     * Each draw-list entry is a line such as sprite or text followed by its argument, so a prefix
     * picks out one kind of drawing.
     */
    public static boolean drew(List<String> frame, String prefix) {
        return frame.stream().anyMatch(line -> line.startsWith(prefix));
    }

    public static void tick(int count) {
        for (int i = 0; i < count; i++) {
            // Each round posts a client tick and, only while a singleplayer server is installed, a
            // server tick after it.
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
            if (MC.getSingleplayerServer() != null) {
                NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(MC.getSingleplayerServer()));
            }
        }
    }

    /** Draws the HUD layers and the open screen with the mouse at (mouseX, mouseY); returns the draw list. */
    public static List<String> frame(int mouseX, int mouseY) {
        var graphics = new GuiGraphics(MC.guiWidth, MC.guiHeight);
        // HUD layers draw first, in registration order, then the open screen on top, and the
        // returned list keeps that order.
        layers.forEach(layer -> layer.render(graphics, DeltaTracker.ONE));
        if (MC.screen != null) {
            MC.screen.render(graphics, mouseX, mouseY, 1F);
        }
        return graphics.drawn();
    }

    /** Leaves the world as the game does. */
    public static void leave(World world) {
        // Logging out and the level unload are posted while the client still holds its screen,
        // level and player; those are cleared only afterwards.
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        NeoForge.EVENT_BUS.post(new LevelEvent.Unload(world.level));
        MC.setScreen(null);
        MC.level = null;
        MC.player = null;
    }

    public record World(ClientLevel level, MinecraftServer server, LocalPlayer player, RegistryAccess registries) {
        /**
         * Bounds are inclusive on every axis. x >> 4 floors toward negative infinity, so block -1
         * falls in chunk -1, not 0. The chunk is looked up once per column and must already have
         * been loaded by world.
         */
        public void fill(int x0, int y0, int z0, int x1, int y1, int z1, BlockState state) {
            for (int x = x0; x <= x1; x++) {
                for (int z = z0; z <= z1; z++) {
                    LevelChunk chunk = level.getChunkSource().getChunk(x >> 4, z >> 4, null, false);
                    for (int y = y0; y <= y1; y++) {
                        chunk.setBlockState(new BlockPos(x, y, z), state, false);
                    }
                }
            }
        }

        /**
         * One block is a fill whose two corners coincide.
         */
        public void set(int x, int y, int z, BlockState state) {
            fill(x, y, z, x, y, z, state);
        }
    }
}
