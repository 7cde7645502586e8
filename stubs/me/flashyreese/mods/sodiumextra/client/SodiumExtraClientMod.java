/*
 * Replacement for the video-settings mod's SodiumExtraClientMod: its particle settings, with all
 * particles on or off and a switch per particle type.
 */
package me.flashyreese.mods.sodiumextra.client;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;

public final class SodiumExtraClientMod {
	private static final Options OPTIONS = new Options();

	private SodiumExtraClientMod() {
	}

	public static Options options() {
		return OPTIONS;
	}

	public static final class Options {
		public final ParticleSettings particleSettings = new ParticleSettings();
	}

	public static final class ParticleSettings {
		public boolean particles = true;
		public final Map<Identifier, Boolean> otherMap = new HashMap<>();
	}
}
