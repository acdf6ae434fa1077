/*
 * Lists ring tones from maps keyed by ring_name and ring_url, and marks the row whose name equals
 * the selected name. Binding that row also writes its name and url into the RingSelectItem
 * singleton. The singleton therefore updates only once the selected row has actually been bound.
 */
package app.alarm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltator.alarmclock.R;
import com.teltator.alarmclock.bean.RingSelectItem;

import java.util.List;
import java.util.Map;

public class RingSelectAdapter extends ArrayAdapter<Map<String, String>> {

    private final Context context;
    private String selectedRingName;

    public RingSelectAdapter(Context context, List<Map<String, String>> ringNameList, String ringName) {
        super(context, 0, ringNameList);
        this.context = context;
        selectedRingName = ringName;
    }

    /**
     * Changes only the stored name; rows show it after the list is redrawn, for example through
     * notifyDataSetChanged.
     */
    public void setSelectedRingName(String selectedRingName) {
        this.selectedRingName = selectedRingName;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RingViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.lv_ring_select, parent, false);
            holder = new RingViewHolder();

            holder.nameView = (TextView) convertView.findViewById(R.id.ring_list_display_name);
            holder.markView = (ImageView) convertView.findViewById(R.id.ring_list_select_mark);

            convertView.setTag(holder);
        } else {
            holder = (RingViewHolder) convertView.getTag();
        }

        Map<String, String> item = getItem(position);
        holder.nameView.setText(item.get("ring_name"));

        // selectedRingName must be non-null, since equals is called on it; a row whose map lacks
        // ring_name is simply left unmarked.
        if (selectedRingName.equals(item.get("ring_name"))) {
            holder.markView.setImageResource(R.drawable.ic_ring_mark);

            RingSelectItem.getInstance().setName(selectedRingName);
            RingSelectItem.getInstance().setUrl(item.get("ring_url"));

        } else {
            // Resource 0 clears any mark left behind by a recycled selected row.
            holder.markView.setImageResource(0);
        }
        return convertView;
    }

    final class RingViewHolder {
        private TextView nameView;
        private ImageView markView;
    }


}
