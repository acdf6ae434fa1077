/*
 * Renders a settings dialog list in which the first entry serves as the dialog's title and the
 * rest as selectable rows with a select icon. Each cell is inflated once with a holder. Binding
 * then switches the title and row views on or off, so a recycled cell can change roles.
 */
package app.alarm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltator.alarmclock.R;
import com.teltator.alarmclock.bean.SettingBean;

import java.util.List;

public class SettingAdapter extends BaseAdapter {

	private final Context context;

	private List<SettingBean> settings;

	public SettingAdapter(Context context, List<SettingBean> settings) {
		this.context = context;
		this.settings = settings;
	}

	@Override
	public int getCount() {
		return settings.size();
	}

	/**
	 * Callers get no item or id back and must look up settings by position.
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
		SettingViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.setting_dialog_list_item, parent, false);
			holder = new SettingViewHolder();

			holder.itemTextView = (TextView) convertView.findViewById(R.id.tv_setting_list_item);
			holder.iconView = (ImageView) convertView.findViewById(R.id.iv_setting_list_item);
			holder.dialogTitleView = (TextView) convertView.findViewById(R.id.tv_dialog_title);
			holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.ll_setting_item);

			convertView.setTag(holder);
		} else {
			holder = (SettingViewHolder) convertView.getTag();
		}
		
		SettingBean settingBean = settings.get(position);
		// Position 0 shows only the title view, filled with the bean's title; every other position
		// hides it and shows the row text and icon.
		if(position == 0){
			holder.itemLayout.setVisibility(View.GONE);
			holder.iconView.setVisibility(View.GONE);
			holder.dialogTitleView.setVisibility(View.VISIBLE);
			holder.dialogTitleView.setText(settingBean.getTitle());
		}else{
			holder.dialogTitleView.setVisibility(View.GONE);
			holder.itemLayout.setVisibility(View.VISIBLE);
			holder.iconView.setVisibility(View.VISIBLE);
			holder.itemTextView.setText(settingBean.getTitle());
		}
		// The icon is set at every position, including the title row where it is hidden, so it is
		// already correct if that cell is later reused as a row.
		if(settingBean.isSelect()){
			holder.iconView.setImageResource(R.drawable.iv_quick_select);
		}else{
			holder.iconView.setImageResource(R.drawable.iv_quick_unselect);
		}
		return convertView;
	}

	static class SettingViewHolder {
		private TextView itemTextView;
		private ImageView iconView;
		private TextView dialogTitleView;
		private LinearLayout itemLayout;
	}


}
