package vkc.util;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A serializable map from String keys to int values, used for the key
 * (term) ids of the classification key base. get returns a default value
 * for keys not contained. All methods are synchronized.
 */
public class StringIntHashMap implements Serializable {

	private static final long serialVersionUID = 1L;

	private HashMap map = null;

	private int defaultValue = 0;

	/**
	 * @param initialCapacity the initial capacity of the map
	 * @param loadFactor the load factor of the map
	 * @param defaultValue the value get returns for absent keys
	 */
	public StringIntHashMap(int initialCapacity, double loadFactor, int defaultValue) {
		this.map = new HashMap(initialCapacity, (float) loadFactor);
		this.defaultValue = defaultValue;
	}

	/**
	 * Sets the value of key, replacing a former value.
	 */
	public synchronized void add(String key, int value) {
		map.put(key, new Integer(value));
	}

	/**
	 * @return the value of key, or the default value if key is absent
	 */
	public synchronized int get(String key) {
		Integer value = (Integer) map.get(key);
		return value != null ? value.intValue() : defaultValue;
	}

	/**
	 * Removes key and its value.
	 */
	public synchronized void remove(String key) {
		map.remove(key);
	}
}
