/*
 * Stand-in for the host game's ParticleOptions: what a particle request names.
 */
package net.minecraft.core.particles;

public interface ParticleOptions {
	ParticleType<?> getType();
}
