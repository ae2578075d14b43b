// Stand-in for Minecraft's Component by its intermediary name (the base of net.minecraft.network.chat.Component): literal or translatable text.
package net.minecraft;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import net.minecraft.network.chat.Component;

public class class_2561 {
    private static Map<String, String> lang;

    private final String text;
    private final boolean translatable;

    protected class_2561(String text, boolean translatable) {
        this.text = text;
        this.translatable = translatable;
    }

    /** literal */
    public static class_2561 method_43470(String text) {
        return Component.literal(text);
    }

    /** translatable */
    public static class_2561 method_43471(String key) {
        return Component.translatable(key);
    }

    /** empty */
    public static class_2561 method_43473() {
        return Component.empty();
    }

    /** The text; a translatable one reads assets/veinminer/lang/en_us.json and gives its key when missing. */
    public String getString() {
        // Looks up only this mod's en_us file, not the game's loaded language, and formats no
        // arguments or appended siblings.
        return translatable ? translations().getOrDefault(text, text) : text;
    }

    private static synchronized Map<String, String> translations() {
        if (lang == null) {
            lang = new HashMap<>();
            try (InputStream in = class_2561.class.getClassLoader().getResourceAsStream("assets/veinminer/lang/en_us.json")) {
                if (in != null) {
                    lang = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), new TypeToken<Map<String, String>>() { }.getType());
                }
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        }
        return lang;
    }
}
