/*
 * Stand-in for the host game's SingleQuadParticle: a particle drawn as one quad, with a colour.
 */
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;

public class SingleQuadParticle extends Particle {
	protected float rCol = 1.0F;
	protected float gCol = 1.0F;
	protected float bCol = 1.0F;

	public SingleQuadParticle(final ClientLevel level, final double x, final double y, final double z, final double xd, final double yd, final double zd) {
		super(level, x, y, z, xd, yd, zd);
	}

	public void setColor(final float r, final float g, final float b) {
		this.rCol = r;
		this.gCol = g;
		this.bCol = b;
	}

	@Override
	public ParticleRenderType getGroup() {
		return ParticleRenderType.SINGLE_QUADS;
	}
}
