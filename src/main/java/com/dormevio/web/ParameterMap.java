/*
 * Exposes query parameters as a read-only map that a subclass fills lazily: the first read calls
 * buildQuery with a Builder writing into the backing map, and later reads reuse those entries.
 * Mutators throw UnsupportedOperationException, while clear drops the entries so the next read
 * rebuilds them.
 */
package com.dormevio.web;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ParameterMap implements Map<String, ParameterMap.Parameter> {

	/**
	 * LinkedHashMap keeps parameters in the order buildQuery added them.
	 */
	private Map<String, Parameter> _map = new LinkedHashMap<>();
	private AtomicBoolean _filled = new AtomicBoolean(false);

	@Override
	public ParameterMap.Parameter get(Object key) {
		ensureMapFilled();
		return this._map.get(key);
	}

	@Override
	public ParameterMap.Parameter put(String key, ParameterMap.Parameter value) {
		throw new UnsupportedOperationException();
	}

	@Override
	public ParameterMap.Parameter remove(Object key) {
		throw new UnsupportedOperationException();
	}

	/**
	 * If buildQuery throws, the partial entries are cleared and the flag stays false, so the next
	 * read calls buildQuery again from scratch.
	 */
	private void ensureMapFilled() {
		// One caller at a time runs buildQuery and sets the flag once it completes; later reads use the stored entries.
		if (this._filled.get()) {
			return;
		}
		synchronized (this) {
			if (this._filled.get()) {
				return;
			}
			try {
				this.buildQuery(new Builder(this._map));
			} catch (RuntimeException | Error e) {
				this._map.clear();
				throw e;
			}
			this._filled.set(true);
		}
	}

	public abstract void buildQuery(Builder builder);

	@Override
	public void clear() {
		// Does nothing when the map was never filled; otherwise the flag is reset, so the next
		// read calls buildQuery again.
		if (!this._filled.compareAndSet(true, false)) {
			return;
		}
		this._map.clear();
	}

	@Override
	public boolean containsKey(Object key) {
		this.ensureMapFilled();
		return this._map.containsKey(key);
	}

	@Override
	public boolean containsValue(Object value) {
		this.ensureMapFilled();
		return this._map.containsValue(value);
	}

	/**
	 * The returned views are backed by the internal map, not copies.
	 */
	@Override
	public Set<Entry<String, ParameterMap.Parameter>> entrySet() {
		this.ensureMapFilled();
		return this._map.entrySet();
	}

	@Override
	public boolean isEmpty() {
		this.ensureMapFilled();
		return this._map.isEmpty();
	}

	@Override
	public Set<String> keySet() {
		this.ensureMapFilled();
		return this._map.keySet();
	}

	@Override
	public void putAll(Map<? extends String, ? extends ParameterMap.Parameter> m) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int size() {
		this.ensureMapFilled();
		return this._map.size();
	}

	@Override
	public Collection<ParameterMap.Parameter> values() {
		this.ensureMapFilled();
		return this._map.values();
	}


	public class Builder {
		private final Map<String, ParameterMap.Parameter> parameters;

		private Builder(Map<String, ParameterMap.Parameter> parameters) {
			this.parameters = parameters;
		}

		/**
		 * Null values are left out entirely; adding an existing key replaces its value but keeps
		 * its first position in the order.
		 */
		public Builder add(String key, Object value) {
			if (value != null) {
				this.parameters.put(key, new ParameterMap.Parameter(value));
			}

			return this;
		}
	}

	public class Parameter {
		private final Object value;

		public Parameter(Object value) {
			this.value = value;
		}

		public Object getValue() {
			return this.value;
		}
	}
}
