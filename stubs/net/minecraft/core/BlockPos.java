/*
 * Stand-in for the host game's BlockPos: the integer coordinates of a block.
 */
package net.minecraft.core;

public record BlockPos(int x, int y, int z) {
	public static BlockPos containing(final double x, final double y, final double z) {
		return new BlockPos((int)Math.floor(x), (int)Math.floor(y), (int)Math.floor(z));
	}
}
