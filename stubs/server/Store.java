package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * In-memory store of the stand-in server, loaded fresh from seed.json for each server instance.
 * Records are Gson JsonObjects; keys that start with "_" are the server's own bookkeeping and are
 * never sent to the app. Every change to a test, reading or post stamps it with the next value of
 * one revision counter ("_rev"), which the sync endpoints compare with the app's cursors.
 */
final class Store {

    static final String SEED_PROPERTY = "careerflite.seed";
    static final String DEFAULT_SEED = "stubs/server/seed.json";

    /** Collections in the seed file, plus the ones only the server fills. */
    private static final String[] COLLECTIONS = {"users", "home_elements", "exams", "tests",
            "test_results", "readings", "articles", "study_zone", "batches", "communities", "posts",
            "comments", "career_institutes", "career_comments", "exp_answers", "ots_sections",
            "ots_topics", "ots_questions", "feedback", "inquiries", "activations"};

    final JsonObject institute;
    private final Map<String, List<JsonObject>> lists = new LinkedHashMap<>();
    /** Uploaded images by file name. */
    final Map<String, byte[]> uploads = new HashMap<>();
    /** Per user: the revision up to which sync_test_list_v7 has answered. */
    final Map<String, Long> testCursors = new HashMap<>();
    /** Per user: the community ids last sent as pref_community_ids. */
    final Map<String, String> communityPrefs = new HashMap<>();

    /** The next id of each counter: user, post, comment, career_comment, record, upload. */
    private final Map<String, Long> counters = new HashMap<>();
    private long rev;

    private Store(JsonObject root) {
        JsonElement inst = root.get("institute");
        institute = inst != null && inst.isJsonObject() ? inst.getAsJsonObject() : new JsonObject();
        for (String name : COLLECTIONS) {
            List<JsonObject> items = new ArrayList<>();
            JsonElement array = root.get(name);
            if (array != null && array.isJsonArray()) {
                for (JsonElement e : array.getAsJsonArray()) {
                    if (e.isJsonObject()) {
                        items.add(e.getAsJsonObject());
                    }
                }
            }
            lists.put(name, items);
        }
        for (String name : new String[]{"tests", "readings", "posts"}) {
            for (JsonObject o : list(name)) {
                touch(o);
            }
        }
        counters.put("user", Math.max(1001, maxOf("users", "user_id") + 1));
        counters.put("post", maxOf("posts", "post_id") + 1);
        counters.put("comment", maxOf("comments", "comment_id") + 1);
        counters.put("career_comment", maxOf("career_comments", "comment_id") + 1);
    }

    /** Reads the seed from the system property careerflite.seed, else stubs/server/seed.json. */
    static Store load() {
        String path = System.getProperty(SEED_PROPERTY, DEFAULT_SEED);
        try (Reader in = new InputStreamReader(Files.newInputStream(Paths.get(path)),
                StandardCharsets.UTF_8)) {
            return new Store(new JsonParser().parse(in).getAsJsonObject());
        } catch (IOException e) {
            throw new IllegalStateException("cannot read seed file " + path, e);
        }
    }

    /** The named collection; null for an unknown name. */
    List<JsonObject> list(String name) {
        return lists.get(name);
    }

    /** Marks a test, reading or post as changed now. */
    void touch(JsonObject o) {
        o.addProperty("_rev", ++rev);
    }

    long rev() {
        return rev;
    }

    /** The next id of a counter; counters not seeded start at 1. */
    long next(String counter) {
        Long id = counters.get(counter);
        long value = id == null ? 1 : id;
        counters.put(counter, value + 1);
        return value;
    }

    /** The first record of the list whose key, compared as text, equals value. */
    JsonObject find(String listName, String key, String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        for (JsonObject o : list(listName)) {
            if (value.equals(s(o, key))) {
                return o;
            }
        }
        return null;
    }

    private long maxOf(String listName, String key) {
        long max = 0;
        for (JsonObject o : list(listName)) {
            max = Math.max(max, n(o, key));
        }
        return max;
    }

    // ---- small JSON helpers shared with ApiServer ----

    /** The value as text; "" when missing or null. */
    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) {
            return "";
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** The value as a number; 0 when missing or not numeric. */
    static long n(JsonObject o, String key) {
        return parseLong(s(o, key));
    }

    static boolean b(JsonObject o, String key) {
        String v = s(o, key);
        return v.equals("true") || v.equals("1");
    }

    static long parseLong(String v) {
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The JSON array under key, created when missing. */
    static JsonArray array(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || !e.isJsonArray()) {
            JsonArray a = new JsonArray();
            o.add(key, a);
            return a;
        }
        return e.getAsJsonArray();
    }

    static boolean contains(JsonArray a, String value) {
        for (JsonElement e : a) {
            if (e.isJsonPrimitive() && e.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    static void addTo(JsonArray a, String value) {
        a.add(new JsonPrimitive(value));
    }

    /** A copy without the server's "_" keys. */
    static JsonObject pub(JsonObject o) {
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (!e.getKey().startsWith("_")) {
                copy.add(e.getKey(), e.getValue());
            }
        }
        return copy;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
    }
}
