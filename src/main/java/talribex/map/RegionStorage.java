package talribex.map;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipException;

import talribex.TalriBex;

/** Reads and writes one region's tile data as "r.{x}.{z}.smap" gzip files in the region directory. */
final class RegionStorage {
    /**
     * Format tag checked on load; a file whose first int differs is ignored rather than parsed.
     */
    private static final int MAGIC = 1396789328;
    private static final int VERSION = 1;
    /**
     * Entries per array: heights take 65536 * 2 = 131072 bytes, types and extra 65536 bytes each.
     */
    private static final int COLUMNS = 65536;

    /**
     * The single thread runs loads and saves in submission order, which is what flush() relies on.
     * Daemon, so it never keeps the JVM alive.
     */
    private static final ExecutorService IO = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "TalriBex IO");
        t.setDaemon(true);
        return t;
    });

    private final Path directory;

    RegionStorage(Path directory) {
        this.directory = directory;
    }

    private Path file(int rx, int rz) {
        return directory.resolve("r." + rx + "." + rz + ".smap");
    }

    boolean exists(int rx, int rz) {
        // A file whose existence cannot be checked counts as existing, so it is read and not saved over.
        return !Files.notExists(file(rx, rz));
    }

    /**
     * Loads tile data; resolves to null if the file does not exist or is damaged, and fails if the file cannot be
     * read, so that a caller does not take it as missing and save over it.
     */
    CompletableFuture<Data> load(int rx, int rz) {
        Path path = file(rx, rz);
        return CompletableFuture.supplyAsync(() -> {
            if (Files.notExists(path)) {
                return null;
            }
            // Layout: magic, version, big-endian heights, types, extra. It must match the write
            // order in save().
            try (DataInputStream in = new DataInputStream(new GZIPInputStream(Files.newInputStream(path)))) {
                if (in.readInt() != MAGIC || in.readInt() != VERSION) {
                    TalriBex.LOGGER.warn("Ignoring map region {} with unknown format", path);
                    return null;
                }
                // readNBytes returns fewer bytes at end of stream instead of throwing, so the
                // length check below catches truncation.
                byte[] raw = in.readNBytes(COLUMNS * 2);
                if (raw.length != COLUMNS * 2) {
                    throw new EOFException("Truncated region file");
                }
                short[] heights = new short[COLUMNS];
                // ByteBuffer defaults to big-endian, matching how save() encodes heights.
                ByteBuffer.wrap(raw).asShortBuffer().get(heights);
                byte[] types = in.readNBytes(COLUMNS);
                byte[] extra = in.readNBytes(COLUMNS);
                if (types.length != COLUMNS || extra.length != COLUMNS) {
                    throw new EOFException("Truncated region file");
                }
                return new Data(heights, types, extra);
            } catch (EOFException | ZipException e) {
                TalriBex.LOGGER.warn("Ignoring damaged map region {}", path, e);
                return null;
            } catch (IOException e) {
                TalriBex.LOGGER.warn("Could not read map region {}", path, e);
                throw new UncheckedIOException(e);
            }
        }, IO);
    }

    /** Writes tile data atomically (temp file + move), so a crash mid-save never corrupts an existing region. */
    CompletableFuture<Void> save(int rx, int rz, short[] heights, byte[] types, byte[] extra) {
        Path path = file(rx, rz);
        // Encoding and cloning happen on the caller's thread, so the caller may change its arrays
        // after this returns. A heights array longer than COLUMNS throws here; a shorter one
        // leaves the rest zero.
        ByteBuffer buf = ByteBuffer.allocate(COLUMNS * 2);
        buf.asShortBuffer().put(heights);
        byte[] rawHeights = buf.array();
        byte[] typesCopy = types.clone();
        byte[] extraCopy = extra.clone();
        return CompletableFuture.runAsync(() -> {
            try {
                Files.createDirectories(directory);
                // The temp file is a sibling, so the move stays within one directory.
                Path tmp = path.resolveSibling(path.getFileName() + ".tmp");
                try (OutputStream os = Files.newOutputStream(tmp);
                     DataOutputStream out = new DataOutputStream(new GZIPOutputStream(os))) {
                    out.writeInt(MAGIC);
                    out.writeInt(VERSION);
                    out.write(rawHeights);
                    out.write(typesCopy);
                    out.write(extraCopy);
                }
                // Runs only after the try block has closed and finished the gzip stream. If the
                // move fails, the old region stays and the error is logged.
                Files.move(tmp, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException e) {
                TalriBex.LOGGER.warn("Could not write map region {}", path, e);
            }
        }, IO);
    }

    /** Blocks until all queued writes have finished, waiting at most ten seconds. */
    static void flush() {
        try {
            // The empty task finishes only after every earlier queued task, because the executor
            // has one thread.
            CompletableFuture.runAsync(() -> {}, IO).get(10L, TimeUnit.SECONDS);
        } catch (Exception e) {
            TalriBex.LOGGER.warn("Timed out waiting for map saves to finish", e);
        }
    }

    record Data(short[] heights, byte[] types, byte[] extra) {}
}
