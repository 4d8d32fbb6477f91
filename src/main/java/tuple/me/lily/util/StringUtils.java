/*
 * Null-tolerant, case-insensitive ordering of strings.
 */
package tuple.me.lily.util;

public class StringUtils
{
    /**
     * Compares ignoring case, for sorting names; null sorts before any text.
     */
    public static int compare(String s1, String s2)
    {
        if (s1 == null || s2 == null) {
            // compare(null, "a") gives -1, compare("a", null) gives 1 and compare(null, null)
            // gives 0.
            return s1 == null ? (s2 == null ? 0 : -1) : 1;
        }
        return s1.compareToIgnoreCase(s2);
    }
}
