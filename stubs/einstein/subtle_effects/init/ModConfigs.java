/*
 * Replacement for subtle_effects' ModConfigs: the general config with the particle culling
 * blocklist.
 */
package einstein.subtle_effects.init;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.particles.ParticleType;

public final class ModConfigs {
	public static final General GENERAL = new General();

	private ModConfigs() {
	}

	public static final class General {
		public final ConfigValue<List<ParticleType<?>>> particleCullingBlocklist = new ConfigValue<>(new ArrayList<>());
	}

	public static final class ConfigValue<T> {
		private volatile T value;

		ConfigValue(final T value) {
			this.value = value;
		}

		public T get() {
			return this.value;
		}

		public void set(final T value) {
			this.value = value;
		}
	}
}
