/*
 * Stand-in for the host game's Particle: a position, a speed and a lifetime in ticks. It carries
 * the flags that particle_core's frustum blacklist and subtle_effects' culling hook set on it.
 */
package net.minecraft.client.particle;

import einstein.subtle_effects.util.ParticleAccessor;
import java.util.Optional;
import me.fzzyhmstrs.particle_core.interfaces.FrustumBlacklisted;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleLimit;

public class Particle implements FrustumBlacklisted, ParticleAccessor {
	protected final ClientLevel level;
	protected double x;
	protected double y;
	protected double z;
	protected double xd;
	protected double yd;
	protected double zd;
	protected int age;
	/**
	 * Every particle lives 20 ticks in this stub, while the game's Particle picks a random
	 * lifetime when it is built.
	 */
	protected int lifetime = 20;
	protected boolean removed;
	protected boolean blacklisted;
	protected boolean ignoresCulling;

	public Particle(final ClientLevel level, final double x, final double y, final double z, final double xd, final double yd, final double zd) {
		this.level = level;
		this.x = x;
		this.y = y;
		this.z = z;
		this.xd = xd;
		this.yd = yd;
		this.zd = zd;
	}

	/**
	 * Each tick only adds the speed to the position, with no gravity, friction or collision as in
	 * the game's Particle.
	 */
	public void tick() {
		if (this.age++ >= this.lifetime) {
			this.remove();
		} else {
			this.x += this.xd;
			this.y += this.yd;
			this.z += this.zd;
		}
	}

	public void remove() {
		this.removed = true;
	}

	public boolean isAlive() {
		return !this.removed;
	}

	public ParticleRenderType getGroup() {
		return ParticleRenderType.NO_RENDER;
	}

	public Optional<ParticleLimit> getParticleLimit() {
		return Optional.empty();
	}

	@Override
	public void particle_core_setBlacklisted() {
		this.blacklisted = true;
	}

	@Override
	public void subtleEffects$ignoresCulling() {
		this.ignoresCulling = true;
	}
}
