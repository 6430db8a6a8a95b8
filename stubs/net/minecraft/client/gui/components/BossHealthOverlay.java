// Stand-in for the game (Minecraft): the boss bars at the top of the HUD, kept in a private map.
package net.minecraft.client.gui.components;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class BossHealthOverlay {
    private final Map<UUID, LerpingBossEvent> events = new LinkedHashMap<>();

    /** The server shows a boss bar. */
    public void add(LerpingBossEvent event) {
        events.put(event.getId(), event);
    }

    /** All boss bars go, as when leaving a world. */
    public void reset() {
        events.clear();
    }
}
