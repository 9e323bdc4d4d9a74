/*
 * Keeps string settings in insertion order. The constructor loads any existing file, the setters
 * add or overwrite entries, and write rewrites the whole file as key = "value" lines. Loading and
 * then writing keeps every key from the file that nothing set in between.
 */
package com.zallalio.fbagame.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The engine's config file: one key = "value" line per key. The file is loaded when it exists,
 * so keys that a launch does not set keep the values the file held.
 */
public class ConfigFile {
    private final Map<String, String> values = new LinkedHashMap<>();

    public ConfigFile(String path) {
        File file = new File(path);
        // A missing path, or a path that names a directory, leaves the map empty. In that case
        // write emits only the keys set afterwards.
        if (!file.isFile()) {
            return;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int equals = line.indexOf('=');
                // Lines without '=' and lines whose first non-blank character is '#' are skipped.
                // Only the first '=' splits the line, so a line such as a = "b=c" yields key a
                // with value b=c.
                if (equals < 0 || line.trim().startsWith("#")) {
                    continue;
                }
                String value = line.substring(equals + 1).trim();
                // One pair of surrounding quotes is removed, so "7" becomes 7. A single quote
                // character is kept because the value must be at least two characters long.
                if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }
                // A key that appears twice keeps its first position in the order but takes the
                // later value.
                values.put(line.substring(0, equals).trim(), value);
            }
        } catch (IOException e) {
            // A read error is printed, and the entries read before it stay loaded.
            e.printStackTrace();
        }
    }

    public void setString(String key, String value) {
        values.put(key, value);
    }

    public void setBoolean(String key, boolean value) {
        values.put(key, String.valueOf(value));
    }

    public void setInt(String key, int value) {
        values.put(key, String.valueOf(value));
    }

    public void setFloat(String key, float value) {
        values.put(key, String.valueOf(value));
    }

    public void write(String path) throws IOException {
        try (PrintWriter writer = new PrintWriter(new FileWriter(path))) {
            for (Map.Entry<String, String> entry : values.entrySet()) {
                // Every value is wrapped in quotes here, which is the form the constructor strips
                // back off.
                writer.println(entry.getKey() + " = \"" + entry.getValue() + "\"");
            }
        }
    }
}
