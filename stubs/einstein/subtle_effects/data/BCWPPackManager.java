/*
 * Replacement for subtle_effects' BCWPPackManager: whether the biome-coloured particles pack is
 * loaded, and the particle types it colours.
 */
package einstein.subtle_effects.data;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.particles.ParticleType;

public final class BCWPPackManager {
	public static final Set<ParticleType<?>> BIOME_COLORED_PARTICLES = ConcurrentHashMap.newKeySet();
	private static volatile boolean packLoaded;

	private BCWPPackManager() {
	}

	public static boolean isPackLoaded() {
		return packLoaded;
	}

	public static void setPackLoaded(final boolean loaded) {
		packLoaded = loaded;
	}
}
