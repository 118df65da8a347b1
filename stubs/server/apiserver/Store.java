// Part of the local API server stand-in (see ApiServer): the in-memory data, seeded from
// stubs/server/seed.json (or the file named by -Dapiserver.seed).
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;

public class Store {

    /** Every collection of the seed file, by name; each record a JSON object. */
    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    private final Map<String, Integer> sequences = new HashMap<>();
    /** Uploaded files by host + path, served back as they are. */
    public final Map<String, byte[]> files = new HashMap<>();
    /** SMS codes issued, by area + number. */
    public final Map<String, String> smsCodes = new HashMap<>();
    private final Random random = new Random();

    public static Store seeded() throws IOException {
        String name = System.getProperty("apiserver.seed", "stubs/server/seed.json");
        Path path = Paths.get(name);
        Store store = new Store();
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(path), StandardCharsets.UTF_8))
                .getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            List<JsonObject> rows = store.table(e.getKey());
            for (JsonElement row : e.getValue().getAsJsonArray()) {
                rows.add(row.getAsJsonObject());
            }
        }
        return store;
    }

    public List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** The next free value of the table's id field (one above the largest). */
    public int nextId(String name, String idField) {
        int max = sequences.getOrDefault(name, 0);
        for (JsonObject row : table(name)) {
            if (row.has(idField)) {
                max = Math.max(max, row.get(idField).getAsInt());
            }
        }
        sequences.put(name, max + 1);
        return max + 1;
    }

    public JsonObject find(String name, String field, Object value) {
        for (JsonObject row : table(name)) {
            if (row.has(field) && row.get(field).getAsString().equals(String.valueOf(value))) {
                return row;
            }
        }
        return null;
    }

    public JsonObject get(String name, String field, Object value) {
        JsonObject row = find(name, field, value);
        if (row == null) {
            throw new ApiServer.Fail(1, "not found: " + name + " " + field + "=" + value);
        }
        return row;
    }

    public List<JsonObject> where(String name, Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : table(name)) {
            if (test.test(row)) {
                out.add(row);
            }
        }
        return out;
    }

    public static boolean is(JsonObject row, String field, Object value) {
        return row.has(field) && !row.get(field).isJsonNull()
                && row.get(field).getAsString().equals(String.valueOf(value));
    }

    public static final int PAGE_SIZE = 20;

    /** A page of rows from start: {start, end, data}, end being where the next page starts (0 for an empty page). */
    public static JsonObject page(List<JsonObject> rows, int start) {
        JsonObject out = new JsonObject();
        JsonArray data = new JsonArray();
        int from = Math.max(0, Math.min(start, rows.size()));
        int to = Math.min(rows.size(), from + PAGE_SIZE);
        for (JsonObject row : rows.subList(from, to)) {
            data.add(row);
        }
        out.addProperty("start", from);
        out.addProperty("end", to > from ? to : 0);
        out.add("data", data);
        return out;
    }

    public static JsonArray array(List<JsonObject> rows) {
        JsonArray out = new JsonArray();
        rows.forEach(out::add);
        return out;
    }

    /** The app's version file: the newest version and the splash (welcome) image. */
    public String versionXml() {
        JsonObject v = table("versions").get(table("versions").size() - 1);
        JsonObject w = table("welcome").get(0);
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<app><versionCode>" + v.get("id").getAsInt()
                + "</versionCode><versionName>" + v.get("version_name").getAsString() + "</versionName><downloadUrl>"
                + v.get("url").getAsString() + "</downloadUrl><updateLog></updateLog><imageUrl>"
                + w.get("imageUrl").getAsString() + "</imageUrl><enabled>" + w.get("enabled").getAsInt()
                + "</enabled><startDate>" + w.get("startDate").getAsString() + "</startDate><endDate>"
                + w.get("endDate").getAsString() + "</endDate></app>\n";
    }

    public String newSmsCode(String key) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(key, code);
        return code;
    }

    public static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
