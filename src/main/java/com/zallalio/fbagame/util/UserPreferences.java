package com.zallalio.fbagame.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * Where the engine's config file lives: one file that every launch updates.
 */
public class UserPreferences {

    public static String getDefaultConfigPath(Context context) {
        return new File(context.getFilesDir(), "retroarch.cfg").getPath();
    }

    /**
     * Creates the config file on first use; an existing file is kept as it is.
     */
    public static void updateConfigFile(Context context) {
        String path = getDefaultConfigPath(context);
        File file = new File(path);
        if (file.exists()) {
            return;
        }
        file.getParentFile().mkdirs();
        try {
            new ConfigFile(path).write(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
