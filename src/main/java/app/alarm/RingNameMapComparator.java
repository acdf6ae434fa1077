/*
 * Raw comparator that orders string maps by their "ring_name" value, ignoring case. Each map must
 * hold a non-null ring_name.
 */
package app.alarm;

import java.util.Comparator;
import java.util.Map;

public class RingNameMapComparator implements Comparator{
    @Override
    public int compare(Object lhs,Object rhs) {

        return compareByRingName((Map)lhs, (Map)rhs);
    }

    //按ring_name　排序
    public int compareByRingName(Map<String, String> lhs, Map<String, String> rhs) {
        return lhs.get("ring_name").compareToIgnoreCase(rhs.get("ring_name"));
    }

}
