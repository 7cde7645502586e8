/*
 * Replacement for particle_core's ParticleGroupAccessor: ticks one particle of a group.
 */
package me.fzzyhmstrs.particle_core.mixins;

import net.minecraft.client.particle.Particle;

public interface ParticleGroupAccessor {
	void callTickParticle(Particle particle);
}
