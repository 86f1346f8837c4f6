package android.support.v7.b.a;

import java.lang.reflect.Array;

/**
 * Stand-in for the support library's array helper under its short name: appends an element at
 * size, growing a full array.
 */
final class c {

    /**
     * The grown array keeps the runtime type of the one given, so an int[][] stays an int[][].
     */
    static Object[] a(Object[] array, int size, Object element) {
        if (size + 1 > array.length) {
            final Object[] grown = (Object[]) Array.newInstance(array.getClass().getComponentType(), size * 2);
            System.arraycopy(array, 0, grown, 0, size);
            array = grown;
        }
        array[size] = element;
        return array;
    }

    static int[] a(int[] array, int size, int element) {
        if (size + 1 > array.length) {
            final int[] grown = new int[size * 2];
            System.arraycopy(array, 0, grown, 0, size);
            array = grown;
        }
        array[size] = element;
        return array;
    }
}
