/*
 * Stand-in for the host game's ParticlesRenderState: the groups' states extracted for one frame.
 */
package net.minecraft.client.renderer.state.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleRenderType;

public class ParticlesRenderState {
	public final List<Group> states = new ArrayList<>();

	public void add(final Group state) {
		this.states.add(state);
	}

	public record Group(ParticleRenderType type, List<Particle> particles) {
	}
}
