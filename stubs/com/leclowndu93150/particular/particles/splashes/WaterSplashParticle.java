/*
 * Replacement for the particular mod's WaterSplashParticle: a quad particle of its own render
 * type, which gets its own group.
 */
package com.leclowndu93150.particular.particles.splashes;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.ParticleGroup;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SingleQuadParticle;

public class WaterSplashParticle extends SingleQuadParticle {
	public static final ParticleRenderType WATER_SPLASH_TYPE = new ParticleRenderType("WATER_SPLASH");

	public WaterSplashParticle(final ClientLevel level, final double x, final double y, final double z, final double xd, final double yd, final double zd) {
		super(level, x, y, z, xd, yd, zd);
	}

	@Override
	public ParticleRenderType getGroup() {
		return WATER_SPLASH_TYPE;
	}

	public static class WaterSplashParticleGroup extends ParticleGroup<WaterSplashParticle> {
		public WaterSplashParticleGroup(final ParticleEngine engine) {
			super(engine, WATER_SPLASH_TYPE);
		}
	}
}
