/*
 * A linear search from index 0, so with duplicates the lowest index wins. A null array throws when
 * its length is read.
 */
package helper;

/**
 * Lookups in plain arrays.
 */
public class ArrayHelper {

    /**
     * Index of the first element equal to value (both may be null), or -1 when there is none.
     */
    public static <T> int indexOf(T[] array, T value) {
        for (int i = 0; i < array.length; i++) {
            if (value == null ? array[i] == null : value.equals(array[i])) {
                return i;
            }
        }
        return -1;
    }
}
