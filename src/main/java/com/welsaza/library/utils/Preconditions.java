/*
 * Throws NullPointerException or IndexOutOfBoundsException naming the offending values when an
 * argument is null or out of range; otherwise returns quietly.
 */
package com.welsaza.library.utils;

/**
 * Argument checks; each failure throws with a message.
 */
public final class Preconditions {

	private Preconditions() {
	}

	public static <T> T checkNotNull(T reference) {
		if (reference == null)
			throw new NullPointerException("null reference");
		return reference;
	}

	/**
	 * Checks 0 <= start <= end <= size.
	 */
	public static void checkPositionIndexes(int start, int end, int size) {
		// An empty range passes: start 3, end 3, size 3 is accepted, but end 4 with size 3 throws.
		if (start < 0 || end < start || end > size)
			throw new IndexOutOfBoundsException("start " + start + ", end " + end + ", size " + size);
	}

	/**
	 * Checks 0 <= index < size.
	 */
	public static int checkElementIndex(int index, int size) {
		if (index < 0 || index >= size)
			throw new IndexOutOfBoundsException("index " + index + ", size " + size);
		return index;
	}
}
