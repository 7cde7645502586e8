/*
 * Replacement for particle_core's TickResult: whether one particle's off-thread tick failed, and
 * the results of one group with the group itself.
 */
package me.fzzyhmstrs.particle_core.interfaces;

import java.util.List;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleGroup;

public record TickResult(boolean failure, Particle particle) {
	public record Results(List<TickResult> results, ParticleGroup<?> originalCollection) {
	}
}
