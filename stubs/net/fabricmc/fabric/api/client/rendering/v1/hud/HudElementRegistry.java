// Stand-in for the loader's API (Fabric API): the ordered HUD layers, the game's chat among them,
// that mods attach their own layers to.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    private record Entry(Identifier id, HudElement element) {
    }

    private static final List<Entry> ENTRIES = new ArrayList<>(List.of(new Entry(VanillaHudElements.CHAT, (graphics, deltaTracker) -> {
        Minecraft client = Minecraft.getInstance();
        client.gui.hud.extractChat(graphics, client.font, client.getWindow().getGuiScaledHeight());
    })));

    private HudElementRegistry() {
    }

    public static void attachElementBefore(Identifier beforeThis, Identifier id, HudElement element) {
        for (int i = 0; i < ENTRIES.size(); i++) {
            if (ENTRIES.get(i).id().equals(beforeThis)) {
                ENTRIES.add(i, new Entry(id, element));
                return;
            }
        }
        throw new IllegalArgumentException("No HUD element " + beforeThis);
    }

    /** The layers in drawing order. */
    public static List<HudElement> elements() {
        return ENTRIES.stream().map(Entry::element).toList();
    }
}
