// Stand-in for the game (Minecraft): the registries a command may look things up in (none here).
package net.minecraft.commands;

public interface CommandBuildContext {
}
