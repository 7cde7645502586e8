/*
 * Stand-in for the host game's TrackingEmitter: for its lifetime in ticks it spawns a particle of
 * its options at the entity's position each tick.
 */
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.entity.Entity;

public class TrackingEmitter extends Particle {
	private final Entity entity;
	private final ParticleOptions options;

	public TrackingEmitter(final ClientLevel level, final Entity entity, final ParticleOptions options) {
		this(level, entity, options, 3);
	}

	public TrackingEmitter(final ClientLevel level, final Entity entity, final ParticleOptions options, final int lifeTime) {
		super(level, entity.getX(), entity.getY(), entity.getZ(), 0.0, 0.0, 0.0);
		this.entity = entity;
		this.options = options;
		this.lifetime = lifeTime;
	}

	@Override
	public void tick() {
		this.level.addParticle(this.options, this.entity.getX(), this.entity.getY(), this.entity.getZ(), 0.0, 0.0, 0.0);
		if (++this.age >= this.lifetime) {
			this.remove();
		}
	}
}
