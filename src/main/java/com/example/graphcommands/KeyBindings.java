/*
 * Holds the two client key mappings, B for the point manager and K for toggling points. They are
 * static fields that stay null until register runs.
 */
package com.example.graphcommands;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;

import org.lwjgl.glfw.GLFW;

public class KeyBindings {
    public static KeyMapping openPointManagerKey;
    public static KeyMapping togglePointsKey;

    private static final String GRAPH_CATEGORY_KEY = "key.categories.graphcommands";

    /**
     * Must run during client init before the tick listener reads the fields. Registering through
     * KeyMappingHelper lists both in the controls menu under the misc category, where players can
     * rebind them.
     */
    public static void register() {
        openPointManagerKey = KeyMappingHelper.registerKeyMapping(
                new KeyMapping(
                        "key.graphcommands.open_point_manager",
                        InputConstants.Type.KEYSYM,
                        GLFW.GLFW_KEY_B,
                        KeyMapping.Category.MISC));

        togglePointsKey = KeyMappingHelper.registerKeyMapping(
                new KeyMapping(
                        "key.graphcommands.toggle_points",
                        InputConstants.Type.KEYSYM,
                        GLFW.GLFW_KEY_K,
                        KeyMapping.Category.MISC));
    }
}
