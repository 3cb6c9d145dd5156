/*
 * Stand-in for the app's backend, written for tests and local runs; not the real server.
 *
 * The made-up course content: JSON text files in stubs/server/data/. The folder is taken from
 * the system property stubserver.data, else the environment variable STUBSERVER_DATA, else the
 * first "stubs/server/data" (or "data" beside the "stubserver" sources) found walking up from the
 * working directory or from where these classes were loaded. Files are read again on every use,
 * so they can be edited while the server runs; each call returns a fresh copy. A top-level
 * "_comment" key holds a file's opening note and is dropped on reading.
 */
package stubserver;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

public final class Data {
    private final Path dir;

    public Data(Path dir) {
        this.dir = dir;
    }

    public Path dir() {
        return dir;
    }

    public Object load(String name) {
        Path file = dir.resolve(name);
        try {
            Object v = Json.parse(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
            // JSON has no comments: a file's opening note sits in a top-level "_comment" key,
            // which is never served.
            if (v instanceof Map) ((Map<?, ?>) v).remove("_comment");
            return v;
        } catch (IOException e) {
            throw new UncheckedIOException("stub data file missing: " + file, e);
        }
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> object(String name) {
        return (Map<String, Object>) load(name);
    }

    @SuppressWarnings("unchecked")
    public List<Object> list(String name) {
        return (List<Object>) load(name);
    }

    /** Finds the data folder as described at the top of this file. */
    public static Path locate() {
        String prop = System.getProperty("stubserver.data");
        if (prop == null || prop.isEmpty()) prop = System.getenv("STUBSERVER_DATA");
        if (prop != null && !prop.isEmpty()) return Paths.get(prop).toAbsolutePath();
        Path found = walkUp(Paths.get("").toAbsolutePath());
        if (found != null) return found;
        try {
            Path classes = Paths.get(Data.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            found = walkUp(classes.toAbsolutePath());
            if (found != null) return found;
        } catch (Exception ignored) {
            // no code source to start from
        }
        throw new IllegalStateException("stubs/server/data not found: run from the project folder, or pass -Dstubserver.data=<folder> (or the folder as main's second argument)");
    }

    private static Path walkUp(Path start) {
        for (Path p = start; p != null; p = p.getParent()) {
            Path candidate = p.resolve("stubs").resolve("server").resolve("data");
            if (Files.isRegularFile(candidate.resolve("environment.json"))) return candidate;
            candidate = p.resolve("data");
            if (Files.isDirectory(p.resolve("stubserver")) && Files.isRegularFile(candidate.resolve("environment.json"))) {
                return candidate;
            }
        }
        return null;
    }
}
