/*
 * Mixin accessor that exposes GameRenderer's private main camera field to client code.
 */
package com.example.graphcommands.mixin;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(GameRenderer.class)
public interface GameRendererAccessor {
	@Accessor("mainCamera")
	Camera getCamera();
}
