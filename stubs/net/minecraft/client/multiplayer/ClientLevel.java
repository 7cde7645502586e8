/*
 * Stand-in for the host game's ClientLevel: it holds a water colour per block and passes the
 * particles added to it to the particle engine the host gave it.
 */
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;

public class ClientLevel {
	public static final int DEFAULT_WATER_COLOR = 0x3F76E4;
	private final Map<BlockPos, Integer> waterColors = new HashMap<>();
	private ParticleEngine particleEngine;

	public void setParticleEngine(final ParticleEngine particleEngine) {
		this.particleEngine = particleEngine;
	}

	public void addParticle(final ParticleOptions options, final double x, final double y, final double z, final double xa, final double ya, final double za) {
		this.particleEngine.createParticle(options, x, y, z, xa, ya, za);
	}

	public void setWaterColor(final BlockPos pos, final int color) {
		this.waterColors.put(pos, color);
	}

	public int getWaterColor(final BlockPos pos) {
		return this.waterColors.getOrDefault(pos, DEFAULT_WATER_COLOR);
	}
}
