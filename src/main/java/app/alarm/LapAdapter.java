/*
 * Binds a linked list of laps to rows that show a lap label and its cumulative time, formatted
 * with the pattern given to setTimeFormat. The row at position 0 is bound but both of its views
 * are hidden. animateLatest marks an animation as pending and refreshes the list. The next binding
 * of position 1 then plays that animation once and clears the flag.
 */
package app.alarm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.teltator.alarmclock.R;
import com.teltator.alarmclock.bean.model.Lap;

import java.util.LinkedList;

public class LapAdapter extends ArrayAdapter<Lap> {

    private LinkedList<Lap> laps;
    private Animation animation;
    private String timeFormat;
    private boolean animatePending;

    public LapAdapter(Context context, int resource, LinkedList<Lap> laps) {
        super(context, resource, laps);
        this.laps = laps;
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    public void setTimeFormat(String format) {
        this.timeFormat = format;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        if (v == null) {

            LayoutInflater vi = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflated with a null parent, so layout parameters declared on the row's root element
            // are not applied to this view.
            v = vi.inflate(R.layout.lap_cumulative_row, null);

        }
        Lap lap = laps.get(position);
        if (lap != null) {

            TextView lapNameTV = (TextView) v.findViewById(R.id.lap_row_name);
            TextView lapContentTV = (TextView) v.findViewById(R.id.lap_row_time);

            if (position > 0) {
                lapNameTV.setVisibility(View.VISIBLE);
                lapContentTV.setVisibility(View.VISIBLE);

                
                String formatName = parent.getContext().getString(R.string.lap_name);
                StringBuilder lapTip = new StringBuilder(formatName);
                lapTip.append(" ");
                // Numbers count down from the top: with four laps, position 1 is labelled lap 3
                // and position 3 is labelled lap 1.
                lapTip.append(laps.size() - position);
                lapNameTV.setText(lapTip.toString());
				lapContentTV.setText(AlarmUtils.truncateDecimalPlaces(lap.getElapsedTotalTimeText(),timeFormat));

                if (position == 1 && animatePending) {
                    lapNameTV.setAnimation(animation);
                    lapContentTV.setAnimation(animation);
                    animation.start();
                    animatePending = false;
                } else {
                    // Every other bound row clears its animation, so a recycled view that last
                    // showed position 1 does not replay it.
                    lapNameTV.setAnimation(null);
                    lapContentTV.setAnimation(null);
                }
            } else {
                lapNameTV.setVisibility(View.GONE);
                lapContentTV.setVisibility(View.GONE);
            }
        }

        return v;
    }

    public void animateLatest() {
        animatePending = true;
        notifyDataSetChanged();
    }

}
