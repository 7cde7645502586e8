/*
 * Stand-in for the host game's RandomSource, which the engine hands on to the providers.
 */
package net.minecraft.util;

import java.util.Random;

public class RandomSource extends Random {
	public static RandomSource create() {
		return new RandomSource();
	}
}
