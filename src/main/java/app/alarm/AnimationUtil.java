/*
 * Static helpers that run short view animations: scaling in or out about the view's centre, alpha
 * fades, and height expand or collapse. Scale and fade use view animations with fillAfter, so the
 * end state stays drawn while the view's layout is unchanged. Expand and collapse measure the view
 * against the display size and then drive its layout height frame by frame through animateHeight.
 */
package app.alarm;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;

public class AnimationUtil {

	public static void zoomIn(View view) {
		// Grows from zero to full size about the centre point (0.5, 0.5), starting after 50 ms and
		// lasting 100 ms.
		ScaleAnimation mAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF,
				0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		mAnimation.setDuration(100);
		mAnimation.setRepeatCount(0);
		mAnimation.setFillAfter(true);
		mAnimation.setStartOffset(50);
		view.startAnimation(mAnimation);
	}

	public static void zoomOut(View view) {
		ScaleAnimation mAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, ScaleAnimation.RELATIVE_TO_SELF,
				0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		mAnimation.setDuration(100);
		mAnimation.setRepeatCount(0);
		mAnimation.setFillAfter(true);
		view.startAnimation(mAnimation);
	}

	public static void fade(View view, boolean isOut) {
		AlphaAnimation alphaAnimation;
		if (isOut) {
			alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
		} else {
			alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		}
		// fillAfter keeps the final alpha, so a faded-out view stays invisible but still takes its
		// space in the layout.
		alphaAnimation.setDuration(500);
		alphaAnimation.setRepeatCount(0);
		alphaAnimation.setFillAfter(true);
		view.startAnimation(alphaAnimation);
	}

	public static void expand(Activity activity, final View view) {
		if (activity != null) {
			Display display = activity.getWindowManager().getDefaultDisplay();
			Point point = new Point();
			display.getSize(point);
			// Raw pixel sizes used as measure specs carry a mode of zero, which is UNSPECIFIED, so
			// the measured height is the view's natural content height.
			view.measure(point.x, point.y);
			// Grows from 0 to the measured height; the view must already have layout params, since
			// animateHeight writes into them.
			ValueAnimator animator = animateHeight(view, 0, view.getMeasuredHeight());
			animator.setInterpolator(new AccelerateInterpolator());
			animator.setDuration(100).start();
		}
	}

	public static void collapse(Activity activity, final View view) {
		// Unlike expand, this needs a non-null activity.
		Display display = activity.getWindowManager().getDefaultDisplay();
		Point point = new Point();
		display.getSize(point);
		view.measure(point.x, point.y);
		ValueAnimator animator = animateHeight(view, view.getMeasuredHeight(), 0);
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
			}
		});
		animator.setInterpolator(new DecelerateInterpolator());
		// Starts 50 ms late and runs 100 ms, shrinking from the measured height to 0, which leaves
		// the view at zero height rather than gone.
		animator.setStartDelay(50);
		animator.setDuration(100).start();
	}

	private static ValueAnimator animateHeight(final View view, int start, int end) {
		ValueAnimator animator = ValueAnimator.ofInt(start, end);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
				// Writing the height and setting the params again requests a new layout on each
				// frame.
				layoutParams.height = (Integer) animation.getAnimatedValue();
				view.setLayoutParams(layoutParams);
			}
		});
		return animator;
	}
}
