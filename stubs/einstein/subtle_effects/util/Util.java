/*
 * Replacement for subtle_effects' Util: sets a particle's colour from 0xRRGGBB.
 */
package einstein.subtle_effects.util;

import net.minecraft.client.particle.SingleQuadParticle;

public final class Util {
	private Util() {
	}

	public static void setColorFromHex(final SingleQuadParticle particle, final int hex) {
		particle.setColor((hex >> 16 & 0xFF) / 255.0F, (hex >> 8 & 0xFF) / 255.0F, (hex & 0xFF) / 255.0F);
	}
}
