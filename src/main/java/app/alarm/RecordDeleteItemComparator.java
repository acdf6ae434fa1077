/*
 * Raw comparator that orders RecordDeleteItem objects by ring name, ignoring case. Any other type
 * throws ClassCastException.
 */
package app.alarm;

import com.teltator.alarmclock.bean.RecordDeleteItem;

import java.util.Comparator;

/**
 *按铃声名称排序
 */
public class RecordDeleteItemComparator implements Comparator{
    @Override
    public int compare(Object lhs,Object rhs) {

        return compareByRingName((RecordDeleteItem)lhs, (RecordDeleteItem)rhs);
    }

    //按ring_name　排序
    public int compareByRingName(RecordDeleteItem lhs, RecordDeleteItem rhs) {
        // Both ring names must be non-null.
        return lhs.getRingName().compareToIgnoreCase(rhs.getRingName());
    }

}
