/*
 * Stand-in for the host game's BiomeColors: the water colour the level holds at a block.
 */
package net.minecraft.client.renderer;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;

public final class BiomeColors {
	private BiomeColors() {
	}

	public static int getAverageWaterColor(final ClientLevel level, final BlockPos pos) {
		return level.getWaterColor(pos);
	}
}
