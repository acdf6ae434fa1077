/*
 * Shows a grid of themes, each cell holding a background image and a mark on the theme whose id
 * equals the selected id. Backgrounds are loaded by Glide, using the bean's load id as a resource
 * id.
 */
package app.alarm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.teltator.alarmclock.R;
import com.teltator.alarmclock.bean.ThemeBean;

import java.util.List;

public class ThemeAdapter extends ArrayAdapter<ThemeBean> {

    private final Context context;
    private final List<ThemeBean> themes;
    private String selectedThemeId;

    public ThemeAdapter(Context context, List<ThemeBean> themes, String selectedThemeId) {
        super(context, 0, themes);
        this.context = context;
        this.themes = themes;
        this.selectedThemeId = selectedThemeId;
    }

    /**
     * Only stores the id; cells change after the grid rebinds, for example through
     * notifyDataSetChanged.
     */
    public void setSelectedThemeId(String selectedThemeId) {
        this.selectedThemeId = selectedThemeId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ThemeViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.gv_theme, parent, false);
            holder = new ThemeViewHolder();

            holder.backgroundView = (ImageView) convertView.findViewById(R.id.bg);
            holder.markView = (ImageView) convertView.findViewById(R.id.icon);

            convertView.setTag(holder);
        } else {
            holder = (ThemeViewHolder) convertView.getTag();
        }
        final ThemeBean themeBean = themes.get(position);
        // Glide is given the view itself, so starting a new load for a recycled cell cancels that
        // cell's pending one.
        Glide.with(context).load(Integer.valueOf(themeBean.getLoadId())).into(holder.backgroundView);
        LogUtil.debug("Glide", "getImageUrl===" + themeBean.getImageUrl());
        // selectedThemeId must be non-null, since equals is called on it; resource 0 clears any
        // mark left on a recycled cell.
        if (selectedThemeId.equals(themeBean.getThemeId())) {
            holder.markView.setImageResource(R.drawable.ic_wallpaper_mark);
        } else {
            holder.markView.setImageResource(0);
        }
        return convertView;
    }

    final class ThemeViewHolder {
        private ImageView backgroundView;
        private ImageView markView;
    }


}
