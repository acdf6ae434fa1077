/*
 * Keeps one full-screen lock view in a system window, held in static fields. show builds and adds
 * the view when none exists, choosing the window type from the overlay permission. It then
 * rebuilds the view if the permission no longer matches its type, and makes it visible. hide
 * removes it through the window manager, and refresh detaches it through the view itself. Both
 * clear the field, so the next show starts over. addViewToWindow reads windowType, so show sets
 * that field before each add.
 */
package app.alarm;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.teltator.alarmclock.view.screenlock.view.ScreenLockViewFrameLayout;

public class ScreenLockManager {
    private static final String TAG = ScreenLockManager.class.getSimpleName();
    private static int windowType = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
    /**
     * Null means no view is held. createView builds one only while this is null.
     */
    private static ScreenLockViewFrameLayout lockView;

    public static void show(Context context, boolean isShowSecondPage) {

        if (lockView == null) {

            boolean hasWindowBeenGranted;
            // Granted permission selects TYPE_SYSTEM_ERROR, otherwise TYPE_TOAST. Custom ROMs use
            // their own check, stock systems the overlay setting.
            if (RomPermissionUtils.isSpecialRom()) {
                hasWindowBeenGranted = RomPermissionUtils.hasPermission(context);
                if (hasWindowBeenGranted) {
                    windowType = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
                } else {
                    windowType = WindowManager.LayoutParams.TYPE_TOAST;
                }
            } else {
                hasWindowBeenGranted = checkOverlayPermission(context);
                if (hasWindowBeenGranted) {
                    windowType = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
                } else {
                    windowType = WindowManager.LayoutParams.TYPE_TOAST;
                }
            }


            // The view is built from the application context, while the window manager comes from
            // the caller's context.
            createView(context.getApplicationContext());
            addViewToWindow(context);
        }

        if (lockView != null) {
            boolean isCustomRom = RomPermissionUtils.isSpecialRom();
            boolean romPermissionGranted = RomPermissionUtils.hasPermission(context);
            boolean overlayPermissionGranted = checkOverlayPermission(context);
            // Rebuilds only when permission and window type disagree. A TOAST window becomes
            // SYSTEM_ALERT once permission is granted, and a SYSTEM_ALERT window becomes TOAST
            // once it is revoked. A view added as SYSTEM_ERROR matches neither branch and is kept.
            if ((isCustomRom && romPermissionGranted || !isCustomRom && overlayPermissionGranted)
                    && windowType == WindowManager.LayoutParams.TYPE_TOAST) {
                // The old view is removed before the type changes, here and below. Otherwise
                // createView would reuse it.
                hide(context);
                windowType = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                createView(context.getApplicationContext());
                addViewToWindow(context);
            } else if ((isCustomRom && !romPermissionGranted || !isCustomRom && !overlayPermissionGranted)
                    && windowType == WindowManager.LayoutParams.TYPE_SYSTEM_ALERT) {
                hide(context);
                windowType = WindowManager.LayoutParams.TYPE_TOAST;
                createView(context.getApplicationContext());
                addViewToWindow(context);
            }
            if (isShowSecondPage) {
                // Selects page index 1 of the lock view's pager.
                lockView.getScreenViewpager().setCurrentItem(1);
            }
            lockView.setVisibility(View.VISIBLE);
        }
    }

    public static void hide(Context context) {
        if (lockView != null) {
            lockView.setVisibility(View.GONE);
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            try{
                // If removeView throws, the field stays set, so show keeps the old view and adds
                // no new one.
                windowManager.removeView(lockView);
                lockView = null;
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    public static void refresh() {
        if (lockView != null) {
            lockView.removeFromWindow();
            // The removed view is dropped, so the next show() builds and adds a new one.
            lockView = null;
        }
    }

    private static void createView(Context context) {
        if (lockView == null) {
            lockView = new ScreenLockViewFrameLayout(context);
            // Immersive full-screen flags hide the status and navigation bars.
            lockView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    );
        }
    }

    private static void addViewToWindow(Context context) {
        if (lockView != null) {
            // A full-screen portrait window that dismisses a non-secure keyguard and dims what
            // lies behind it. Its type comes from windowType, so that field must be set first.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    windowType,
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                            WindowManager.LayoutParams.FLAG_FULLSCREEN |
                            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                            WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                    PixelFormat.TRANSPARENT

            );
            params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            params.gravity = Gravity.CENTER;
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            try{
                // A failed add is only printed. lockView stays set, so later show calls reuse the
                // unattached view.
                windowManager.addView(lockView, params);
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    public static boolean checkOverlayPermission(Context context) {
        // Custom ROMs use their own check. Stock systems below M always report permission.
        if (RomPermissionUtils.isSpecialRom()) return RomPermissionUtils.hasPermission(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) return Settings.canDrawOverlays(context);
        return true;
    }

}
