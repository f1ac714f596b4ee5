/*
 * Hands out display metrics whose density fields are rewritten under two `PluginRely` conditions,
 * forcing the app to lay out at a fixed density on those devices.
 */
package com.selmero.reader.app;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.selmero.reader.global.rely.PluginRely;

public class DensityResources extends Resources {
    public DensityResources(AssetManager assets, DisplayMetrics metrics, Configuration config) {
        super(assets, metrics, config);
    }

    @Override
    public DisplayMetrics getDisplayMetrics() {
        // In this mode a density of 1.0 becomes 1.5, and anything above 2.0 is capped at 2.0 with
        // `densityDpi` 320. For example, 3.0 becomes 2.0/320, while values from just above 1 up to
        // 2.0 pass through unchanged.
        if (PluginRely.isIReader()) {
            DisplayMetrics dm = super.getDisplayMetrics();
            if (dm.scaledDensity == 1) {
                dm.scaledDensity = 1.5f;
                dm.density = 1.5f;
                return dm;
            } else if (dm.scaledDensity > 2.0f) {
                dm.scaledDensity = 2.0f;
                dm.density = 2.0f;
                dm.densityDpi = 320;
                return dm;
            }
        }
        // Reached when the first branch did not return. On a big screen that is not forced to
        // landscape, only a density of exactly 1.0 is raised to 2.0.
        if (PluginRely.isBigScreen() && !PluginRely.isForceLandscape()) {
            DisplayMetrics dm = super.getDisplayMetrics();
            if (dm.scaledDensity == 1) {
                dm.scaledDensity = 2.0f;
                dm.density = 2.0f;
                return dm;
            }
        }
        return super.getDisplayMetrics();
    }

}
