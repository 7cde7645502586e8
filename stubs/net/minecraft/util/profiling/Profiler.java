/*
 * Stand-in for the host game's Profiler: sections are opened and closed, and nothing is measured.
 */
package net.minecraft.util.profiling;

public final class Profiler {
	private static final Profiler INSTANCE = new Profiler();

	public static Profiler get() {
		return INSTANCE;
	}

	public void push(final String name) {
	}

	public void pop() {
	}
}
