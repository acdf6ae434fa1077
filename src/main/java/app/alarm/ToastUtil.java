/*
 * Shows a custom-layout toast centred 115 dp below the middle, reusing one static Toast. Each call
 * schedules a hide after 1.5 or 3 seconds that cancels and clears the toast, so the next call
 * after that builds a fresh one.
 */
package app.alarm;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltator.alarmclock.R;

/**
 * toast 工具类
 */
public class ToastUtil {
    private static Toast toast;
    /**
     * new Handler() binds to the looper of the thread that first loads this class, so that thread
     * needs a looper, such as the main thread. Hide tasks run on it.
     */
    private static final Handler handler = new Handler();
    private static final Runnable hideToastTask = new Runnable() {
        @Override
        public void run() {
            try{
                toast.cancel();
                toast = null;
            }catch (Exception e){
                LogUtil.debug("ToastUtil", "run方法出现错误：" + e.toString());
            }
        }
    };

    /**
     * 短提示框
     */
    public static void showShort(Context context, String string) {
        show(context.getApplicationContext(), string, Toast.LENGTH_SHORT, 1500);
    }

    /**
     * 长提示框
     */
    public static void showLong(Context context, String string) {
        show(context.getApplicationContext(), string, Toast.LENGTH_LONG, 3000);
    }

    private static void show(Context context, String string, int length, int duration) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View toastView = inflater.inflate(R.layout.toast,
                new LinearLayout(context), false);
        TextView textView = (TextView) toastView.findViewById(R.id.toast_tv);
        textView.setText(string);

        // Dropping the pending hide restarts the countdown. showShort calls at 0 ms and 1000 ms
        // hide the toast at 2500 ms, not 1500.
        handler.removeCallbacks(hideToastTask);
        if (toast == null) {
            // Position is set only when the toast is created. A reused toast changes its view and
            // duration.
            toast = new Toast(context);
            toast.setDuration(length);
            //修改提示框的位置
            float density = context.getResources().getDisplayMetrics().density; //像素密度
            // The dp offset is converted to pixels: density 2.0 gives 230 px.
            toast.setGravity(Gravity.CENTER, 0, (int) (density * 115));
            toast.setView(toastView);
        } else {
            toast.setDuration(length);
            toast.setView(toastView);
        }
        handler.postDelayed(hideToastTask, duration);
        toast.show();
    }
}
