// Stand-in for Google Play services DataBufferUtils: copies a DataBuffer into a list and releases it.
package com.google.android.gms.common.data;

import java.util.ArrayList;

public final class DataBufferUtils {
    private DataBufferUtils() {
    }

    public static <T> ArrayList<T> freezeAndClose(DataBuffer<T> buffer) {
        ArrayList<T> copy = new ArrayList<T>(buffer.getCount());
        // Items are added as they are, whereas the real freezeAndClose freezes each item before it
        // closes the buffer.
        for (T item : buffer) {
            copy.add(item);
        }
        buffer.release();
        return copy;
    }
}
