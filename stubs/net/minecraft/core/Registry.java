/*
 * Stand-in for the host game's Registry: values with an Identifier, a numeric id in order of
 * registration, and tags.
 */
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;

public class Registry<T> {
	private final List<T> byId = new ArrayList<>();
	private final Map<T, Identifier> keys = new IdentityHashMap<>();
	private final Map<TagKey<T>, Set<T>> tags = new HashMap<>();

	/**
	 * No check for a key or value that is already registered, unlike the game's registry, which
	 * throws on duplicates.
	 */
	public <V extends T> V register(final Identifier key, final V value) {
		this.byId.add(value);
		this.keys.put(value, key);
		return value;
	}

	public int getId(final T value) {
		return this.byId.indexOf(value);
	}

	public Identifier getKey(final T value) {
		return this.keys.get(value);
	}

	public void addToTag(final TagKey<T> tag, final T value) {
		this.tags.computeIfAbsent(tag, k -> Collections.newSetFromMap(new IdentityHashMap<>())).add(value);
	}

	public Holder<T> wrapAsHolder(final T value) {
		return new Holder<>(this, value);
	}

	public record Holder<T>(Registry<T> registry, T value) {
		public boolean is(final TagKey<T> tag) {
			return this.registry.tags.getOrDefault(tag, Set.of()).contains(this.value);
		}
	}
}
