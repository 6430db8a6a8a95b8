// Stand-in for the game (Minecraft): the camera at the player's eyes. Yaw 0 looks toward +Z,
// yaw 90 toward -X; positive pitch looks down.
package net.minecraft.client;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public class Camera {
    private static final float FOV_DEGREES = 70.0f;

    private Vec3 position = new Vec3(0, 0, 0);
    private final Quaternionf rotation = new Quaternionf();
    private float yRot;
    private float aspect = 16.0f / 9.0f;

    public void setup(Vec3 eyes, float yRot, float xRot, float aspect) {
        this.position = eyes;
        this.yRot = yRot;
        this.aspect = aspect;
        rotation.rotationYXZ((float) Math.PI - yRot * Mth.DEG_TO_RAD, -xRot * Mth.DEG_TO_RAD, 0.0f);
    }

    public Vec3 position() {
        return position;
    }

    public Quaternionf rotation() {
        return rotation;
    }

    public float yRot() {
        return yRot;
    }

    /** Projection times the inverse camera rotation: camera-relative world offsets to clip space. */
    public Matrix4f getViewRotationProjectionMatrix(Matrix4f dest) {
        return dest.setPerspective(FOV_DEGREES * Mth.DEG_TO_RAD, aspect, 0.05f, 1024.0f)
                .rotate(new Quaternionf(rotation).conjugate());
    }
}
