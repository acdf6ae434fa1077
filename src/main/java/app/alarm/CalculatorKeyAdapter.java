/*
 * Supplies the cells of a twelve-key calculator pad: ten digits plus two marker keys, back and
 * equal. Each cell view is inflated once together with a holder that caches its four child views.
 * Later calls reuse that holder to restyle the cell for whichever key sits at the requested
 * position.
 */
package app.alarm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltator.alarmclock.R;

public class CalculatorKeyAdapter extends BaseAdapter {
	
	/**
	 * The order sets each key's place in the pad: back sits at position 3 and equal at position 7,
	 * and any string other than the two markers is shown as text.
	 */
	private final String[] keys = new String[] { "1", "2", "3", "back","4","5","6","equal", "7","8","9","0" };
	private final Context context;

	
	public CalculatorKeyAdapter(Context context){
		this.context = context;
	}

	@Override
	public int getCount() {
		return keys.length;
	}

	/**
	 * No item or id is exposed, so click handlers must work out the key from the position alone.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		KeyViewHolder holder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.calculator_item_layout, parent, false);
			holder = new KeyViewHolder();
			
			holder.numberView = (TextView)convertView.findViewById(R.id.tv_calc_number);
			holder.equalIcon = (ImageView)convertView.findViewById(R.id.iv_clac_equal);
			holder.backIcon = (ImageView)convertView.findViewById(R.id.iv_clac_back);
			holder.itemLayout = (FrameLayout)convertView.findViewById(R.id.fl_itme_layout);
			
			// The tag carries the holder, so a recycled view skips the four view lookups.
			convertView.setTag(holder);
		}else{
			holder = (KeyViewHolder) convertView.getTag();
		}
		
		// Position indexes keys directly, so it must lie in 0 to 11, which getCount keeps true for
		// adapter callers.
		String key = keys[position];
		// The marker keys hide the number text and show their icon on a dedicated background
		// colour. A recycled cell gets every view set again, as the layout gives it for a digit.
		if("back".equals(key)){
			holder.backIcon.setVisibility(View.VISIBLE);
			holder.equalIcon.setVisibility(View.GONE);
			holder.numberView.setVisibility(View.GONE);
			holder.itemLayout.setBackgroundColor(context.getResources().getColor(R.color.calc_back_color));
		}else if("equal".equals(key)){
			holder.equalIcon.setVisibility(View.VISIBLE);
			holder.backIcon.setVisibility(View.GONE);
			holder.numberView.setVisibility(View.GONE);
			holder.itemLayout.setBackgroundColor(context.getResources().getColor(R.color.math_ring_blue_color));
		}else{
			holder.backIcon.setVisibility(View.GONE);
			holder.equalIcon.setVisibility(View.GONE);
			holder.numberView.setVisibility(View.VISIBLE);
			holder.itemLayout.setBackgroundColor(context.getResources().getColor(R.color.white_trans10));
			holder.numberView.setText(key);
		}
		
		return convertView;
	}
	
	static class KeyViewHolder{
		private TextView numberView;
		private ImageView equalIcon;
		private ImageView backIcon;
		private FrameLayout itemLayout;
	}


}
