/*
 * Two-way lookup kept in two HashMaps that add fills together; the three-argument add also points
 * extra alternative values back to the same key without changing that key's forward value.
 */
package com.lanmezo.universal.internal.util;

import android.support.annotation.NonNull;

import java.util.Collection;
import java.util.HashMap;

public class Mapping<K, V> {

    private final HashMap<K, V> valueByKey = new HashMap<>();

    private final HashMap<V, K> keyByValue = new HashMap<>();

    public void add(K key, V value) {
        valueByKey.put(key, value);
        keyByValue.put(value, key);
    }

    public void add(K key, V value, @NonNull Collection<V> wrongValues) {
        valueByKey.put(key, value);
        keyByValue.put(value, key);
        for (V wrongValue : wrongValues) {
            // These alternative values only resolve through getKey; getValue still returns the
            // main value, and a later add with the same value overwrites this reverse entry.
            keyByValue.put(wrongValue, key);
        }
    }

    public V getValue(K key) {
        return valueByKey.get(key);
    }

    public K getKey(V value) {
        return keyByValue.get(value);
    }
}
