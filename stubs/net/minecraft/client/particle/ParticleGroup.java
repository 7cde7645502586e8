/*
 * Stand-in for the host game's ParticleGroup: the particles of one render type. tickParticles()
 * ticks each one, removes the dead and gives each dead one's limit slot back to the engine.
 */
package net.minecraft.client.particle;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import me.fzzyhmstrs.particle_core.mixins.ParticleGroupAccessor;
import net.minecraft.ReportedException;
import net.minecraft.client.Camera;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.state.level.ParticlesRenderState;

public abstract class ParticleGroup<P extends Particle> implements ParticleGroupAccessor {
	protected final ParticleEngine engine;
	protected final ParticleRenderType type;
	/**
	 * Unbounded in this stub, whereas the game keeps each group in an evicting queue capped at
	 * 16384 particles.
	 */
	protected final Queue<P> particles = new ArrayDeque<>();

	public ParticleGroup(final ParticleEngine engine, final ParticleRenderType type) {
		this.engine = engine;
		this.type = type;
	}

	public void add(final P particle) {
		this.particles.add(particle);
	}

	public Collection<P> getAll() {
		return this.particles;
	}

	public int size() {
		return this.particles.size();
	}

	public boolean isEmpty() {
		return this.particles.isEmpty();
	}

	public void tickParticles() {
		Iterator<P> it = this.particles.iterator();

		while (it.hasNext()) {
			P particle = it.next();
			this.tickParticle(particle);
			if (!particle.isAlive()) {
				particle.getParticleLimit().ifPresent(limit -> this.engine.updateCount(limit, -1));
				it.remove();
			}
		}
	}

	private void tickParticle(final Particle particle) {
		try {
			particle.tick();
		} catch (Throwable t) {
			throw new ReportedException(t);
		}
	}

	@Override
	public void callTickParticle(final Particle particle) {
		this.tickParticle(particle);
	}

	/**
	 * The frustum, camera and partial tick are ignored and every particle is copied, so nothing is
	 * culled as the game would.
	 */
	public ParticlesRenderState.Group extractRenderState(final Frustum frustum, final Camera camera, final float partialTick) {
		return new ParticlesRenderState.Group(this.type, List.<Particle>copyOf(this.particles));
	}
}
