/*
 * Stand-in for the host game's BuiltInRegistries: the particle type registry.
 */
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;

public final class BuiltInRegistries {
	public static final Registry<ParticleType<?>> PARTICLE_TYPE = new Registry<>();

	private BuiltInRegistries() {
	}
}
