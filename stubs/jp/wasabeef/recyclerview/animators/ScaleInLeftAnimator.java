package jp.wasabeef.recyclerview.animators;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * A stand-in for ScaleInLeftAnimator of wasabeef's recyclerview-animators, whose served versions
 * are built on AndroidX, not on the support RecyclerView this app uses. A small item animator:
 * added rows scale in from their left edge, removed rows scale out towards it, moved rows slide
 * to their new place; changes are not animated.
 */
public class ScaleInLeftAnimator extends SimpleItemAnimator {
    private static final int ADD = 0;
    private static final int REMOVE = 1;
    private static final int MOVE = 2;

    private final Interpolator interpolator;
    private final List<RecyclerView.ViewHolder> pendingRemovals = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> pendingMoves = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> pendingAdditions = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> running = new ArrayList<>();

    public ScaleInLeftAnimator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        endAnimation(holder);
        setLeftPivot(holder.itemView);
        pendingRemovals.add(holder);
        return true;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        endAnimation(holder);
        setLeftPivot(holder.itemView);
        holder.itemView.setScaleX(0);
        holder.itemView.setScaleY(0);
        pendingAdditions.add(holder);
        return true;
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        View view = holder.itemView;
        fromX += (int) view.getTranslationX();
        fromY += (int) view.getTranslationY();
        endAnimation(holder);
        if (fromX == toX && fromY == toY) {
            dispatchMoveFinished(holder);
            return false;
        }
        // The row is already laid out at its new place; start it where it was and slide it back.
        view.setTranslationX(fromX - toX);
        view.setTranslationY(fromY - toY);
        pendingMoves.add(holder);
        return true;
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder,
                                 int fromLeft, int fromTop, int toLeft, int toTop) {
        if (oldHolder == newHolder) {
            return animateMove(oldHolder, fromLeft, fromTop, toLeft, toTop);
        }
        // Changes finish at once; the library's BaseItemAnimator cross-fades the old row out and
        // the new one in.
        dispatchChangeFinished(oldHolder, true);
        if (newHolder != null) {
            dispatchChangeFinished(newHolder, false);
        }
        return false;
    }

    @Override
    public void runPendingAnimations() {
        // Removals, moves and additions all start together here, whereas the library delays moves
        // until removals end and additions until moves and changes end.
        for (RecyclerView.ViewHolder holder : pendingRemovals) {
            start(holder, REMOVE);
        }
        for (RecyclerView.ViewHolder holder : pendingMoves) {
            start(holder, MOVE);
        }
        for (RecyclerView.ViewHolder holder : pendingAdditions) {
            start(holder, ADD);
        }
        pendingRemovals.clear();
        pendingMoves.clear();
        pendingAdditions.clear();
    }

    private void start(final RecyclerView.ViewHolder holder, final int type) {
        final View view = holder.itemView;
        final ViewPropertyAnimator animation = view.animate();
        running.add(holder);
        if (type == REMOVE) {
            dispatchRemoveStarting(holder);
            animation.scaleX(0).scaleY(0).setDuration(getRemoveDuration());
        } else if (type == ADD) {
            dispatchAddStarting(holder);
            animation.scaleX(1).scaleY(1).setDuration(getAddDuration());
        } else {
            dispatchMoveStarting(holder);
            animation.translationX(0).translationY(0).setDuration(getMoveDuration());
        }
        animation.setInterpolator(interpolator).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                animation.setListener(null);
                reset(view);
                running.remove(holder);
                if (type == REMOVE) {
                    dispatchRemoveFinished(holder);
                } else if (type == ADD) {
                    dispatchAddFinished(holder);
                } else {
                    dispatchMoveFinished(holder);
                }
                dispatchFinishedWhenDone();
            }
        }).start();
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder holder) {
        // A running animation ends through its listener.
        holder.itemView.animate().cancel();
        if (pendingRemovals.remove(holder)) {
            reset(holder.itemView);
            dispatchRemoveFinished(holder);
        }
        if (pendingMoves.remove(holder)) {
            reset(holder.itemView);
            dispatchMoveFinished(holder);
        }
        if (pendingAdditions.remove(holder)) {
            reset(holder.itemView);
            dispatchAddFinished(holder);
        }
        dispatchFinishedWhenDone();
    }

    @Override
    public void endAnimations() {
        for (RecyclerView.ViewHolder holder : new ArrayList<>(running)) {
            holder.itemView.animate().cancel();
        }
        List<RecyclerView.ViewHolder> pending = new ArrayList<>(pendingRemovals);
        pending.addAll(pendingMoves);
        pending.addAll(pendingAdditions);
        for (RecyclerView.ViewHolder holder : pending) {
            endAnimation(holder);
        }
        dispatchAnimationsFinished();
    }

    @Override
    public boolean isRunning() {
        return !pendingRemovals.isEmpty() || !pendingMoves.isEmpty() || !pendingAdditions.isEmpty()
                || !running.isEmpty();
    }

    private void dispatchFinishedWhenDone() {
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    private static void setLeftPivot(View view) {
        view.setPivotX(0);
        view.setPivotY(view.getHeight() / 2f);
    }

    private static void reset(View view) {
        view.setScaleX(1);
        view.setScaleY(1);
        view.setTranslationX(0);
        view.setTranslationY(0);
    }
}
