/*
 * Replacement for particle_core's SynchronizedIdentityHashMap: an identity map whose methods the
 * engine calls hold the map's own monitor, the one the asynchronous pass also takes.
 */
package me.fzzyhmstrs.particle_core;

import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;

public class SynchronizedIdentityHashMap<K, V> extends IdentityHashMap<K, V> {
	public SynchronizedIdentityHashMap(final IdentityHashMap<K, V> map) {
		super(map);
	}

	@Override
	public synchronized V get(final Object key) {
		return super.get(key);
	}

	@Override
	public synchronized V computeIfAbsent(final K key, final Function<? super K, ? extends V> mappingFunction) {
		return super.computeIfAbsent(key, mappingFunction);
	}

	@Override
	public synchronized void forEach(final BiConsumer<? super K, ? super V> action) {
		super.forEach(action);
	}

	@Override
	public synchronized void clear() {
		super.clear();
	}

	@Override
	public synchronized boolean isEmpty() {
		return super.isEmpty();
	}

	@Override
	public synchronized Collection<V> values() {
		return super.values();
	}

	@Override
	public synchronized Set<Map.Entry<K, V>> entrySet() {
		return super.entrySet();
	}
}
