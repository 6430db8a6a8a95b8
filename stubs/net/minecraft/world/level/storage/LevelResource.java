// Stand-in for the game (Minecraft): a place inside a saved world's folder, by its relative path.
package net.minecraft.world.level.storage;

public record LevelResource(String id) {
    public static final LevelResource ROOT = new LevelResource(".");
}
