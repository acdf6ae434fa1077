/*
 * Lists record items, each shown as a name with a toggle, and reports toggle changes to a
 * RecordSelectionListener. The adapter never changes an item's selected state itself; it only
 * calls the listener, which decides whether isSelected changes.
 */
package app.alarm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.teltator.alarmclock.R;
import com.teltator.alarmclock.bean.RecordDeleteItem;

import java.util.List;

public class RecordDeleteAdapter extends ArrayAdapter<RecordDeleteItem> {
	
	private RecordSelectionListener listener;

    private final Context context;

	public void setListener(RecordSelectionListener recListener) {
		this.listener = recListener;
	}
	
	public RecordDeleteAdapter(Context context, List<RecordDeleteItem> items) {
		super(context, 0, items);
		this.context = context;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DeleteItemViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.lv_record_delete_batch, parent, false);
			holder = new DeleteItemViewHolder();

			holder.nameView = (TextView) convertView.findViewById(R.id.ring_list_display_name);
			holder.toggle = (ToggleButton) convertView.findViewById(R.id.ring_list_toogle_btn);

			convertView.setTag(holder);
		} else {
			holder = (DeleteItemViewHolder) convertView.getTag();
		}

		final RecordDeleteItem item = getItem(position);
		 holder.nameView.setText(item.getRingName());
		 // The listener is replaced before setChecked, so a recycled toggle never reports against
		 // the item it showed before. setListener must be called before any toggle can change,
		 // because the callback calls listener directly.
		 holder.toggle.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// Callbacks fire only when the toggle disagrees with the item, so the
					// setChecked below, which matches the item, reports nothing.
					if (!item.isSelected()) {
						listener.onItemSelected(item);
					}
				} else {
					if (item.isSelected()) {
						listener.onItemDeselected(item);
					}
				}

			}
		});
		holder.toggle.setChecked(item.isSelected());
		return convertView;
	}

	final class DeleteItemViewHolder{
		private TextView nameView;
		private ToggleButton toggle;
	}


}
