/*
 * Holds one static text check; the private constructor keeps the class from being instantiated.
 */
package me.tuple.lily.async;

public final class AddressFilter {

    private AddressFilter() {
    }

    /**
     * Null counts as blank, as do empty text and text of whitespace only.
     */
    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }
}
