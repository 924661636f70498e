/*
 * Converts between primitive long arrays and lists of boxed Long, copying the elements one by one
 * in order; toLongList also logs its progress at error level.
 */
package in.impulse.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LongListUtils {
    public static ArrayList<Long> toLongList(long[] longArray) {
        Log.e("getLongList", "Beginning conversion");
        ArrayList<Long> arrayList = new ArrayList<Long>(longArray.length);
        Log.e("getLongList", "Array Length is " + longArray.length);
        for (long l : longArray){
            arrayList.add(l);
        }
        Log.e("getLongList", "Ending Conversion");

        return arrayList;
    }

    /**
     * A null element throws a NullPointerException when it is unboxed in the assignment.
     */
    public static long[] toLongArray(ArrayList<Long> longList) {
        if (longList == null)
            throw new NullPointerException("List is null");

        long[] array = new long[longList.size()];

        for (int i = 0; i < array.length; ++i) {
            array[i] = longList.get(i);
        }

        return array;
    }

    /**
     * The compiler picks this overload for List types other than ArrayList.
     */
    public static long[] toLongArray(List<Long> longList) {
        if (longList == null)
            throw new NullPointerException("List is null");

        long[] array = new long[longList.size()];

        for (int i = 0; i < array.length; ++i) {
            array[i] = longList.get(i);
        }

        return array;
    }
}
