/*
 * Converts between lists of Bundles and lists of values with a caller-supplied Guava Function, one
 * item at a time in iteration order.
 */
package media.util;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;

/**
 * Bundle转换的辅助类
 */
public final class BundleUtils {

    /**
     * 转换成集合list
     */
    public static <T> ImmutableList<T> fromBundleList(
            Function<Bundle, T> creator, List<Bundle> bundles) {
        ImmutableList.Builder<T> result = ImmutableList.builder();
        for (int i = 0; i < bundles.size(); i++) {
            // A null bundle throws NullPointerException before the creator runs; the built list is
            // immutable.
            result.add(creator.apply(Assertions.checkNotNull(bundles.get(i))));
        }
        return result.build();
    }

    /**
     * 转换成bundle list
     */
    public static <T> ArrayList<Bundle> toBundleList(
            Collection<T> list, Function<T, Bundle> converter) {
        // Pre-sized to the input; converter results are added as they come back, nulls included.
        ArrayList<Bundle> result = new ArrayList<>(list.size());
        for (T item : list) {
            result.add(converter.apply(item));
        }
        return result;
    }
}
