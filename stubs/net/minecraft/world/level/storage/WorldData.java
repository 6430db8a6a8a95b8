// Stand-in for the game (Minecraft): a saved world's data, here only its name.
package net.minecraft.world.level.storage;

public record WorldData(String levelName) {
    public String getLevelName() {
        return levelName;
    }
}
