package media.util;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import qc.Function;

/**
 * Bundle转换的辅助类
 */
public final class BundleUtils {

    /**
     * 转换成集合list
     */
    public static <T> com.google.common.collect.v_2<T> fromBundleList(
            Function<Bundle, T> creator, List<Bundle> bundles) {
        // Each bundle must be non-null. A null entry throws NullPointerException before creator
        // sees it.
        com.google.common.collect.v_2.a_2 result = com.google.common.collect.v_2.s();
        for (int i = 0; i < bundles.size(); i++) {
            result.a(creator.apply(Assertions.checkNotNull(bundles.get(i))));
        }
        return result.k();
    }

    /**
     * 转换成bundle list
     */
    public static <T> ArrayList<Bundle> toBundleList(
            Collection<T> list, Function<T, Bundle> converter) {
        // Sized up front. The output keeps the collection's iteration order, one Bundle per item.
        ArrayList<Bundle> result = new ArrayList<>(list.size());
        for (T item : list) {
            result.add(converter.apply(item));
        }
        return result;
    }
}
