/*
 * Keeps a single in-memory cache of loaded ad adapters, grouped first by ad type and then by
 * network unit id. pushCache appends to a unit's list and re-sorts it so that the head has the
 * highest discounted price. Queries scan every unit of a type through a Filter built from platform
 * and grade bit masks and an optional isSubs match. Removal happens in pop (which hands the
 * adapter to the caller), in the invalidate methods and in refresh (which also invalidate the
 * adapter), and the optional Listener is told of each insert and removal. Public methods that read
 * or change the table are synchronized on the singleton.
 */
package com.melteno.tactic.owl.base.internal;

import com.melteno.googlead.common.model.DGAdPlatform;
import com.melteno.googlead.common.model.DGAdType;
import com.melteno.googlead.common.utils.DGAdHandler;
import com.melteno.tactic.owl.base.common.DGAdLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DGAdCacheDataBase {

    /**
     * Predicate used by the internal scans; returning true includes the adapter.
     */
    public interface Filter {
        boolean hit(DGAdAdapter adapter);
    }

    /**
     * Called from inside synchronized methods while the cache lock is held.
     */
    public interface Listener {
        void onCacheDidInsert(DGAdCacheDataBase cache, DGAdAdapter adapter);        // Insert

        void onCacheDidRemove(DGAdCacheDataBase cache, DGAdAdapter adapter);        // Remove
    }

    // Properties
    private static DGAdCacheDataBase mInstance;
    private Listener mListener = null;

    /**
     * Ad type → network unit id → adapters for that unit, each list kept sorted by sort() when
     * pushCache adds to it.
     */
    private EnumMap<DGAdType, Map<String, ArrayList<DGAdAdapter>>> mDataBase =
            new EnumMap<>(DGAdType.class);


    public static synchronized DGAdCacheDataBase getInstance() {
        if (mInstance == null) {
            mInstance = new DGAdCacheDataBase();
        }
        return mInstance;
    }

    /**
     * Orders by price × discount, highest first. For example, A (price 2.0, discount 0.5 → 1.0)
     * comes after B (1.2, 1.0 → 1.2). On equal values, an adapter with isSubs false comes before
     * one with isSubs true. Prices are read at sort time, so later price changes only take effect
     * at the next sort.
     */
    public static void sort(ArrayList<DGAdAdapter> adapters) {
        if (adapters.size() < 2) {
            return;
        }
        Collections.sort(adapters, new Comparator<DGAdAdapter>() {
            @Override
            public int compare(DGAdAdapter o1, DGAdAdapter o2) {
                double p1 = o1.getPrice() * o1.getDiscount();
                double p2 = o2.getPrice() * o2.getDiscount();
                if (p1 > p2) {
                    return -1;
                } else if (p1 < p2) {
                    return 1;
                } else {
                    if (o1.isSubs() != o2.isSubs()) {
                        return o1.isSubs() ? 1 : -1;
                    }
                    return 0;
                }
            }
        });
    }

    // Observing
    public Listener getListener() {
        return mListener;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    // Querying
    public synchronized boolean has(DGAdType adType, String networkUnitId) {
        // Looks only at the head of that unit's list and applies no platform, grade or isSubs
        // filter.
        return cacheForAd(adType, networkUnitId) != null;
    }

    public synchronized boolean has(DGAdType adType) {
        return _has(adType, 0, 0, null);
    }

    public synchronized boolean has(DGAdType adType, Boolean isSubs) {
        return _has(adType, 0, 0, isSubs);
    }

    public synchronized boolean hasPlatforms(DGAdType adType, long platforms) {
        return _has(adType, platforms, 0, null);
    }

    public synchronized boolean hasGrades(DGAdType adType, long grades) {
        return _has(adType, 0, grades, null);
    }

    public synchronized boolean has(DGAdType adType, long grades, Boolean isSubs) {
        return _has(adType, 0, grades, isSubs);
    }

    public synchronized boolean has(DGAdType adType, long platforms, long grades) {
        return _has(adType, platforms, grades, null);
    }

    public synchronized DGAdAdapter get(DGAdType adType, DGAdPlatform platform, long grades) {
        // The platform's value is used as a single-bit platform mask. The first match follows
        // HashMap order across units, so it is the best of one unit but not necessarily the best
        // overall.
        ArrayList<DGAdAdapter> adapters = _get(adType, platform.getValue(), grades, null);
        return adapters.isEmpty() ? null : adapters.get(0);
    }

    public synchronized ArrayList<DGAdAdapter> get(DGAdType adType) {
        return _get(adType, 0, 0, null);
    }

    public synchronized ArrayList<DGAdAdapter> get(DGAdType adType, Boolean isSubs) {
        return _get(adType, 0, 0, isSubs);
    }

    public synchronized ArrayList<DGAdAdapter> getPlatforms(DGAdType adType, long platforms) {
        return _get(adType, platforms, 0, null);
    }

    public synchronized ArrayList<DGAdAdapter> getGrades(DGAdType adType, long grades) {
        return _get(adType, 0, grades, null);
    }

    public synchronized ArrayList<DGAdAdapter> get(DGAdType adType, long grades, Boolean isSubs) {
        return _get(adType, 0, grades, isSubs);
    }

    public synchronized ArrayList<DGAdAdapter> get(DGAdType adType, long platforms, long grades) {
        return _get(adType, platforms, grades, null);
    }

    public synchronized int count(DGAdType adType) {
        return _count(adType, 0, 0, null);
    }

    public synchronized int count(DGAdType adType, long grades) {
        return _count(adType, 0, grades, null);
    }

    public synchronized int countHigher(DGAdType adType, double price) {
        // Compares the undiscounted price with a strict "greater than", so equal prices are not
        // counted.
        ArrayList<DGAdAdapter> list = _get(adType, new Filter() {
            @Override
            public boolean hit(DGAdAdapter adapter) {
                return adapter.getPrice() > price;
            }
        });
        return list.size();
    }

    public synchronized int count(DGAdType adType, long platforms, long grades, Boolean isSubs) {
        return _count(adType, platforms, grades, isSubs);
    }


    // Handling
    public synchronized void pushCache(DGAdAdapter adapter) {
        // Without a unit id the adapter cannot be keyed. It is reported, invalidated and never
        // stored.
        if (adapter.getNetworkUnitId() == null) {
            DGAdHandler.INSTANCE.onException("networkUnitId is null");
            adapter.invalidate();
            return;
        }

        Map<String, ArrayList<DGAdAdapter>> dict = dictForAdType(adapter.getAdType());
        if (dict == null) {
            return;
        }
        ArrayList<DGAdAdapter> list = dict.get(adapter.getNetworkUnitId());
        if (list == null) {
            list = new ArrayList<>();
            dict.put(adapter.getNetworkUnitId(), list);
        }

        // Re-sorting after every append keeps the head as the one pop and cacheForAd return.
        list.add(adapter);
        sort(list);

        DGAdLog.d("AdTag %s 放入缓存 %s", adapter.getAdType().getTypeName(),
                adapter.getPlatformId());

        if (mListener != null) {
            mListener.onCacheDidInsert(this, adapter);
        }
    }

    public synchronized DGAdAdapter top(DGAdType adType) {
        // get() concatenates units in map order, so the merged list must be sorted again to find
        // the overall best.
        ArrayList<DGAdAdapter> adapters = get(adType);
        if (adapters.isEmpty()) {
            return null;
        }

        sort(adapters);
        return adapters.get(0);
    }


    /**
     * Matches by identity, not equals. The listener is told before the adapter is invalidated. An
     * emptied list stays in the map under its id.
     */
    public synchronized boolean invalidate(DGAdAdapter adapter) {
        Map<String, ArrayList<DGAdAdapter>> dict = dictForAdType(adapter.getAdType());
        if (dict == null || dict.isEmpty()) {
            return false;
        }

        ArrayList<DGAdAdapter> list = dict.get(adapter.getNetworkUnitId());
        if (list == null) {
            return false;
        }

        for (int i = 0; i < list.size(); i++) {
            DGAdAdapter a = list.get(i);
            if (a == adapter) {
                list.remove(i);
                if (mListener != null) {
                    mListener.onCacheDidRemove(this, adapter);
                }

                adapter.invalidate();
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the whole unit entry first and then notifies and invalidates each adapter it held.
     */
    public synchronized void invalidate(DGAdType adType, String networkUnitId) {
        if (networkUnitId == null) {
            return;
        }
        Map<String, ArrayList<DGAdAdapter>> dict = dictForAdType(adType);
        if (dict == null || dict.isEmpty()) {
            return;
        }
        ArrayList<DGAdAdapter> list = dict.get(networkUnitId);
        if (list == null || list.isEmpty()) {
            return;
        }
        dict.remove(networkUnitId);
        for (DGAdAdapter adapter : list) {
            if (mListener != null) {
                mListener.onCacheDidRemove(this, adapter);
            }
            adapter.invalidate();
        }
    }

    /**
     * Takes the head, the highest discounted price at the last sort. Unlike invalidate, it does
     * not invalidate the adapter, which passes to the caller for showing.
     */
    public synchronized DGAdAdapter pop(DGAdType adType, String networkUnitId) {
        if (networkUnitId == null) {
            return null;
        }
        Map<String, ArrayList<DGAdAdapter>> dict = dictForAdType(adType);
        if (dict == null || dict.isEmpty()) {
            return null;
        }
        ArrayList<DGAdAdapter> list = dict.get(networkUnitId);
        if (list == null || list.isEmpty()) {
            return null;
        }
        DGAdAdapter adapter = list.get(0);
        list.remove(0);
        if (mListener != null) {
            mListener.onCacheDidRemove(this, adapter);
        }
        return adapter;
    }

    public synchronized void refresh(DGAdType adType) {
        Map<String, ArrayList<DGAdAdapter>> dict = dictForAdType(adType);
        if (dict == null || dict.isEmpty()) {
            return;
        }
        for (Map.Entry<String, ArrayList<DGAdAdapter>> entry : dict.entrySet()) {
            ArrayList<DGAdAdapter> list = entry.getValue();
            // Removal goes through the iterator so that deleting during the loop does not throw
            // ConcurrentModificationException.
            Iterator<DGAdAdapter> iterator = list.iterator();
            while (iterator.hasNext()) {
                DGAdAdapter adapter = iterator.next();
                if (adapter.isExpired()) {
                    iterator.remove();
                    if (mListener != null) {
                        mListener.onCacheDidRemove(this, adapter);
                    }
                    adapter.invalidate();
                }
            }
        }

    }

    // Fetching
    public String getDescription(DGAdType adType) {
        // Lists units in sorted order as platformId$price with the undiscounted price, e.g.
        // [a$1.50, b$0.80]. Locale.US keeps the decimal point a dot on every device.
        ArrayList<DGAdAdapter> list = get(adType);
        sort(list);
        List<String> descriptions = new ArrayList<>();
        for (DGAdAdapter adapter : list) {
            descriptions.add(String.format(Locale.US, "%s$%.2f", adapter.getPlatformId(), adapter.getPrice()));
        }
        return descriptions.toString();
    }

    // Internal
    private Map<String, ArrayList<DGAdAdapter>> dictForAdType(DGAdType adType) {
        // Creates and stores an empty map on first access, so even a read-only query for a new
        // type adds an entry.
        Map<String, ArrayList<DGAdAdapter>> dict = mDataBase.get(adType);
        if (dict == null) {
            dict = new HashMap<>();
            mDataBase.put(adType, dict);
        }
        return dict;
    }

    /**
     * Returns the head of the unit's list, or null when the id is null or the unit has no
     * adapters.
     */
    private DGAdAdapter cacheForAd(DGAdType adType, String networkUnitId) {
        if (networkUnitId == null) {
            return null;
        }

        Map<String, ArrayList<DGAdAdapter>> dict = dictForAdType(adType);
        if (dict == null || dict.isEmpty()) {
            return null;
        }

        ArrayList<DGAdAdapter> caches = dict.get(networkUnitId);
        if (caches == null || caches.isEmpty()) {
            return null;
        }

        return caches.get(0);
    }

    /**
     * platforms and grades are bit masks tested with isHit, and 0 means any. A null isSubs means any;
     * otherwise the adapter's isSubs must equal it.
     */
    private boolean _has(final DGAdType adType, final long platforms, final long grades, final Boolean isSubs) {
        return _has(adType, new Filter() {
            @Override
            public boolean hit(DGAdAdapter adapter) {
                if (isSubs != null && adapter.isSubs() != isSubs) {
                    return false;
                }

                if (0 != grades && !adapter.getGrade().isHit(grades)) {
                    return false;
                }

                if (0 != platforms && !adapter.getPlatform().isHit(platforms)) {
                    return false;
                }

                return true;
            }
        });
    }

    /**
     * Stops at the first adapter the filter accepts.
     */
    private boolean _has(DGAdType adType, Filter filter) {
        Map<String, ArrayList<DGAdAdapter>> dict = dictForAdType(adType);
        if (dict == null || dict.isEmpty()) {
            return false;
        }

        for (Map.Entry<String, ArrayList<DGAdAdapter>> entry : dict.entrySet()) {
            ArrayList<DGAdAdapter> caches = entry.getValue();
            for (DGAdAdapter adapter : caches) {
                if (filter.hit(adapter)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Applies the same mask and isSubs rules as the _has variant above.
     */
    private ArrayList<DGAdAdapter> _get(final DGAdType adType, final long platforms, final long grades, final Boolean isSubs) {
        return _get(adType, new Filter() {
            @Override
            public boolean hit(DGAdAdapter adapter) {

                if (isSubs != null && adapter.isSubs() != isSubs) {
                    return false;
                }

                if (0 != grades && !adapter.getGrade().isHit(grades)) {
                    return false;
                }

                if (0 != platforms && !adapter.getPlatform().isHit(platforms)) {
                    return false;
                }

                return true;
            }
        });
    }

    private ArrayList<DGAdAdapter> _get(DGAdType adType, Filter filter) {
        // A new list is returned each time, so callers can sort or change it without reordering
        // the cached per-unit lists, although the adapters themselves are shared.
        ArrayList<DGAdAdapter> results = new ArrayList<>();

        Map<String, ArrayList<DGAdAdapter>> dict = dictForAdType(adType);
        if (dict == null || dict.isEmpty()) {
            return results;
        }

        for (Map.Entry<String, ArrayList<DGAdAdapter>> entry : dict.entrySet()) {
            ArrayList<DGAdAdapter> caches = entry.getValue();
            for (DGAdAdapter adapter : caches) {
                if (filter.hit(adapter)) {
                    results.add(adapter);
                }
            }
        }
        return results;
    }

    /**
     * Builds the full filtered list just to take its size.
     */
    private int _count(DGAdType adType, long platforms, long grades, Boolean isSubs) {
        ArrayList<DGAdAdapter> all = _get(adType, platforms, grades, isSubs);
        return all.size();
    }
}
