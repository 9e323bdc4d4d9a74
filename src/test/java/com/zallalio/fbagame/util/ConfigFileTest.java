/*
 * Loads a RetroArch-style config file, changes keys through the typed setters and writes the file
 * back. The expected output shows the comment line dropped, existing keys keeping their order with
 * values rewritten in quotes, and new keys appended in the order they were set. A quoted value
 * that itself contains " = " comes back unchanged.
 */
package com.zallalio.fbagame.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigFileTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void loadsTheFileSetsKeysAndWritesThemBack() throws Exception {
        File file = folder.newFile("retroarch.cfg");
        Files.write(file.toPath(), "# settings\nvideo_threaded = \"true\"\naudio_latency = 64\nnetplay_nickname = \"a = b\"\n".getBytes());
        ConfigFile config = new ConfigFile(file.getPath());
        config.setInt("audio_latency", 512);
        config.setFloat("input_overlay_opacity", 0.7f);
        config.setBoolean("rewind_enable", false);
        config.setString("netplay_roomid", "5");
        config.write(file.getPath());
        // audio_latency keeps its place with 64 replaced by "512"; the float is written as 0.7.
        assertEquals(Arrays.asList("video_threaded = \"true\"", "audio_latency = \"512\"", "netplay_nickname = \"a = b\"",
                "input_overlay_opacity = \"0.7\"", "rewind_enable = \"false\"", "netplay_roomid = \"5\""),
                Files.readAllLines(file.toPath()));
    }
}
