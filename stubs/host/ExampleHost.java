// Stand-in for the host: an example game client that loads the mod, runs one small singleplayer world and prints what it drew.
package host;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import net.blay09.mods.balm.api.Balm;
import net.blay09.mods.waystones.api.Waystone;
import net.blay09.mods.waystones.api.WaystoneTypes;
import net.blay09.mods.waystones.api.event.WaystonesListReceivedEvent;
import net.blay09.mods.waystones.block.WaystoneBlock;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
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

import talribex.TalriBex;

public final class ExampleHost {
    private static final int TICKS = 700;
    private static final long SEED = 42;

    private ExampleHost() {}

    public static void main(String[] args) throws IOException {
        Path gameDir = Path.of(args.length > 0 ? args[0] : "run").toAbsolutePath();
        FMLPaths.GAMEDIR.set(gameDir);
        ModList.start(TalriBex.MOD_ID, "waystones");
        // The Waystones mod registers its blocks as it loads.
        WaystoneBlock waystone = WaystoneBlock.WAYSTONE;

        // Loading: FML builds the mod bus and the container, then the mod, then loads its client config.
        IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        ModContainer container = new ModContainer(TalriBex.MOD_ID, modBus);
        new TalriBex(modBus, container);
        container.loadConfigs();
        modBus.post(new RegisterKeyMappingsEvent()).mappings()
                .forEach(k -> System.out.println("key mapping " + k.getName() + " -> " + k.getKey().getValue()));
        List<LayeredDraw.Layer> layers = modBus.post(new RegisterGuiLayersEvent()).layers();
        ResourceManager resources = new ResourceManager();
        modBus.post(new AddPackFindersEvent()).packs().forEach(pack -> {
            System.out.println("pack offered and enabled: " + pack.location());
            resources.enablePack(pack.root());
        });
        for (PreparableReloadListener listener : modBus.post(new RegisterClientReloadListenersEvent()).listeners()) {
            listener.reload(resources);
        }

        // One small singleplayer world, shared by the integrated server and the client.
        Minecraft mc = Minecraft.getInstance();
        var chunks = new Long2ObjectOpenHashMap<LevelChunk>();
        var registries = new RegistryAccess(Registries.STRUCTURE);
        Structure village = registries.<Structure>registryOrThrow(Registries.STRUCTURE)
                .register(ResourceLocation.withDefaultNamespace("village_plains"), new Structure());
        var placement = new RandomSpreadStructurePlacement(8, 2, 10387312);
        var set = new StructureSet(List.of(new StructureSet.StructureSelectionEntry(Holder.direct(village), 1)), placement);
        var generator = new ChunkGeneratorStructureState(SEED, List.of(Holder.direct(set)), Map.of());
        DimensionType overworld = new DimensionType(false, -64, 384);
        MinecraftServer server = new MinecraftServer(gameDir.resolve("saves/Example World"));
        // The server and client levels get the same chunk map, so starts and blocks set on one are
        // seen by the other; in the game they keep separate chunks.
        ServerLevel serverLevel = new ServerLevel(Level.OVERWORLD, overworld, registries, chunks, generator);
        server.addLevel(serverLevel);
        ClientLevel level = new ClientLevel(Level.OVERWORLD, overworld, registries, chunks);
        for (int cx = -3; cx <= 5; cx++) {
            for (int cz = -3; cz <= 5; cz++) {
                level.loadChunk(terrain(new LevelChunk(level, new ChunkPos(cx, cz))));
            }
        }
        ChunkPos start = placement.getPotentialStructureChunk(SEED, 0, 0);
        chunks.get(start.toLong()).setStartForStructure(village, new StructureStart(village, start,
                new BoundingBox(start.getMinBlockX(), 60, start.getMinBlockZ(), start.getMinBlockX() + 19, 72, start.getMinBlockZ() + 19)));
        System.out.println("village start in chunk " + start);

        LocalPlayer player = new LocalPlayer(level);
        player.setPos(8.5, groundY(8, 8) + 1, 8.5);
        player.setOnGround(true);
        mc.setSingleplayerServer(server);
        mc.level = level;
        mc.player = player;

        // Two waystones, placed in the world and sent to the client through Balm.
        BlockPos east = new BlockPos(30, groundY(30, 4) + 1, 4);
        BlockPos south = new BlockPos(2, groundY(2, 40) + 1, 40);
        placeWaystone(level, waystone, east);
        placeWaystone(level, waystone, south);
        Balm.getEvents().fireEvent(new WaystonesListReceivedEvent(WaystoneTypes.WAYSTONE, List.of(
                new Waystone(UUID.nameUUIDFromBytes(new byte[] {1}), WaystoneTypes.WAYSTONE, Component.literal("Hilltop"), Level.OVERWORLD, east, true, false),
                new Waystone(UUID.nameUUIDFromBytes(new byte[] {2}), WaystoneTypes.WAYSTONE, Component.literal("Lakeside"), Level.OVERWORLD, south, true, false))));

        // The game loop: a client and a server tick each time, and a frame now and then.
        GuiGraphics frame = null;
        // Client and server ticks run in lockstep on one thread here; in the game the integrated
        // server ticks on its own thread.
        for (int tick = 1; tick <= TICKS; tick++) {
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
            // Frames are drawn only every 50 ticks here, while the game renders frames on its own
            // clock, apart from its 20 ticks a second.
            if (tick % 50 == 0) {
                frame = new GuiGraphics(mc.guiWidth, mc.guiHeight);
                for (LayeredDraw.Layer layer : layers) {
                    layer.render(frame, DeltaTracker.ONE);
                }
                if (mc.screen != null) {
                    mc.screen.render(frame, -1, -1, 1F);
                }
            }
        }

        // Leaving the world, as the game does it.
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        NeoForge.EVENT_BUS.post(new LevelEvent.Unload(level));
        mc.level = null;
        mc.player = null;

        System.out.println("--- last frame (" + TICKS + " ticks) ---");
        frame.drawn().forEach(System.out::println);
        System.out.println("--- files under " + gameDir + " ---");
        try (Stream<Path> files = Files.walk(gameDir)) {
            for (Path file : files.filter(Files::isRegularFile).sorted().toList()) {
                System.out.println(gameDir.relativize(file) + " (" + Files.size(file) + " bytes)");
            }
        }
    }

    /** Rolling ground around y 64 with a lake, trees, and a stone roof over the spot (-20, -20). */
    private static LevelChunk terrain(LevelChunk chunk) {
        var pos = new BlockPos.MutableBlockPos();
        for (int x = chunk.getPos().getMinBlockX(); x < chunk.getPos().getMinBlockX() + 16; x++) {
            for (int z = chunk.getPos().getMinBlockZ(); z < chunk.getPos().getMinBlockZ() + 16; z++) {
                int ground = groundY(x, z);
                for (int y = -64; y <= ground; y++) {
                    chunk.setBlockState(pos.set(x, y, z), y == ground ? Blocks.GRASS_BLOCK.defaultBlockState() : Blocks.STONE.defaultBlockState(), false);
                }
                for (int y = ground + 1; y <= 62; y++) {
                    chunk.setBlockState(pos.set(x, y, z), Blocks.WATER.defaultBlockState(), false);
                }
                if (ground > 62 && Math.floorMod(x * 7 + z * 13, 41) == 0) {
                    for (int y = ground + 1; y <= ground + 4; y++) {
                        chunk.setBlockState(pos.set(x, y, z), Blocks.OAK_LOG.defaultBlockState(), false);
                    }
                    chunk.setBlockState(pos.set(x, ground + 5, z), Blocks.OAK_LEAVES.defaultBlockState(), false);
                }
                if (Math.abs(x + 20) <= 4 && Math.abs(z + 20) <= 4) {
                    chunk.setBlockState(pos.set(x, ground + 4, z), Blocks.STONE.defaultBlockState(), false);
                }
            }
        }
        return chunk;
    }

    private static int groundY(int x, int z) {
        return 64 + (int) Math.round(5 * Math.sin(x / 11.0) + 4 * Math.cos(z / 9.0));
    }

    private static void placeWaystone(ClientLevel level, WaystoneBlock block, BlockPos pos) {
        BlockState lower = block.defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH)
                .setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.LOWER);
        LevelChunk chunk = level.getChunkSource().getChunk(pos.getX() >> 4, pos.getZ() >> 4, null, false);
        chunk.setBlockState(pos, lower, false);
        chunk.setBlockState(new BlockPos(pos.getX(), pos.getY() + 1, pos.getZ()), lower.setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.UPPER), false);
    }
}
