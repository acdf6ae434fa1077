/*
 * Receives the record items a user selects or deselects, one callback each.
 */
package app.alarm;

import com.teltator.alarmclock.bean.RecordDeleteItem;

/**
 * Listener for item selection.
 */
public interface RecordSelectionListener {

    void onItemSelected(RecordDeleteItem item);

    void onItemDeselected(RecordDeleteItem item);

}
