package com.dorbevel.tools.collections;

import java.util.HashMap;
import java.util.Map;

/**
 * Schlüssel-Wert-Speicher, der schnell prüft, ob einer der Schlüssel Präfix eines Textes ist.
 */
public class TriePrefixMap<V> {

	protected static class Node<V> {
		protected final Map<Character, Node<V>> children = new HashMap<Character, Node<V>>();
		protected boolean hasValue;
	}

	protected final Node<V> root = new Node<V>();

	public void put(String key, V value) {
		Node<V> node = root;
		for (int i = 0; i < key.length(); i++) {
			node = node.children.computeIfAbsent(key.charAt(i), c -> new Node<V>());
		}
		node.hasValue = true;
	}

	/**
	 * @return true, wenn ein gespeicherter Schlüssel Präfix des Textes ist
	 */
	public boolean hasPrefix(String text) {
		Node<V> node = root;
		for (int i = 0; ; i++) {
			// This check runs before the length check, so a stored empty key matches every text,
			// including "".
			if (node.hasValue) {
				return true;
			}
			if (i >= text.length()) {
				return false;
			}
			// One character per step; a missing child means no stored key is a prefix of the text.
			node = node.children.get(text.charAt(i));
			if (node == null) {
				return false;
			}
		}
	}
}
