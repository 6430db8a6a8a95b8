// Stand-in for the game (Minecraft): a boss bar the client shows.
package net.minecraft.client.gui.components;

import java.util.UUID;

public class LerpingBossEvent {
    private final UUID id;

    public LerpingBossEvent(UUID id) {
        this.id = id;
    }

    public UUID getId() {
        return id;
    }
}
