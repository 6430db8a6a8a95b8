// Stand-in for the game (Minecraft): the loaded language, filled by the loader from each mod's
// assets/<id>/lang/en_us.json.
package net.minecraft.locale;

import java.util.HashMap;
import java.util.Map;

public final class Language {
    private static final Map<String, String> STRINGS = new HashMap<>();

    private Language() {
    }

    public static void load(Map<String, String> entries) {
        STRINGS.putAll(entries);
    }

    /** The text for a key, or the key itself when the language has none. */
    public static String getOrDefault(String key) {
        return STRINGS.getOrDefault(key, key);
    }
}
