/*
 * Shows a dialog-style picker for the difficulty of the math questions, with four level rows.
 * onCreate reads the current question count and level from the launching Intent, both defaulting
 * to 3. onCreateView resets all four icons and marks the current level. A tap on any row stores
 * that level, marks its icon and logs the choice. returnResult then hands count and level back as
 * RESULT_OK and finishes the activity, so one tap both picks and closes.
 */
package com.teltator.alarmclock.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltator.alarmclock.R;

import app.alarm.FirebaseTracker;

/**
 * 数学题难度弹窗
 */

public class MathEditFragment extends BaseFragment implements View.OnClickListener {

    private ImageView levelOneImage;
    private ImageView levelTwoImage;
    private ImageView levelThreeImage;
    private ImageView levelFourImage;
    /**
     * Rows 1 to 4 match levels 1 to 4. A value outside that range leaves every icon unselected,
     * because highlightLevel has no matching case for it.
     */
    private int level = 3;
    /**
     * Never edited here. It is read from the Intent and passed back as it came, so the caller gets
     * its count round-tripped alongside the new level.
     */
    private int count = 3;
    private TextView titleText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        FirebaseTracker.getInstance(getActivity()).logEvent("数学题难度页面", "页面浏览");

        // Finishing on an outside touch is turned off around super.onCreate and turned on again
        // right after it. The end state is that a tap outside the dialog closes it without setting
        // a result.
        getActivity().setFinishOnTouchOutside(false);
        super.onCreate(savedInstanceState);
        /** 点击弹框外的区域关闭弹框 **/
        getActivity().setFinishOnTouchOutside(true);

        Intent intent = getActivity().getIntent();
        // Uses the same keys that returnResult writes. A missing extra falls back to 3, so an
        // Intent carrying only a level still sends back a count of 3.
        count = intent.getIntExtra("alram_math_count", 3);
        level = intent.getIntExtra("alram_math_level", 3);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_math_edit, container, false);
        // A full-width window whose height fits the content.
        getActivity().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleText = (TextView) view.findViewById(R.id.tv_math_edit_title);
        LinearLayout quickOne = (LinearLayout) view.findViewById(R.id.ll_math_level_01);
        quickOne.setOnClickListener(this);

        LinearLayout quickTwo = (LinearLayout) view.findViewById(R.id.ll_math_level_02);
        quickTwo.setOnClickListener(this);

        LinearLayout quickThree = (LinearLayout) view.findViewById(R.id.ll_math_level_03);
        quickThree.setOnClickListener(this);

        LinearLayout quickFour = (LinearLayout) view.findViewById(R.id.ll_math_level_04);
        quickFour.setOnClickListener(this);


        levelOneImage = (ImageView) view.findViewById(R.id.iv_math_level_01);
        levelTwoImage = (ImageView) view.findViewById(R.id.iv_math_level_02);
        levelThreeImage = (ImageView) view.findViewById(R.id.iv_math_level_03);
        levelFourImage = (ImageView) view.findViewById(R.id.iv_math_level_04);

        // All four icons are reset first because highlightLevel only marks one icon and never
        // clears the others.
        clearLevelSelection();
        highlightLevel(level);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Every case runs the same steps with its own number: store the level, mark its icon, log
        // the number as a long value, and return the result.
        switch (v.getId()) {
            case R.id.ll_math_level_01:
                level = 1;
                highlightLevel(1);
                FirebaseTracker.getInstance(getActivity()).logEvent("数学题难度页面", "选择难度", 1L);
                returnResult(level);
                break;
            case R.id.ll_math_level_02:
                level = 2;
                highlightLevel(2);
                FirebaseTracker.getInstance(getActivity()).logEvent("数学题难度页面", "选择难度", 2L);
                returnResult(level);
                break;
            case R.id.ll_math_level_03:
                level = 3;
                highlightLevel(3);
                FirebaseTracker.getInstance(getActivity()).logEvent("数学题难度页面", "选择难度", 3L);
                returnResult(level);
                break;
            case R.id.ll_math_level_04:
                level = 4;
                highlightLevel(4);
                FirebaseTracker.getInstance(getActivity()).logEvent("数学题难度页面", "选择难度", 4L);
                returnResult(level);
                break;
        }

    }

    /**
     * Writes count and level into a fresh Intent under the keys read in onCreate. setResult has to
     * come before finish, or the caller would not receive the data.
     */
    public void returnResult(int level) {
        Intent backData = new Intent();
        backData.putExtra("alram_math_count", count);
        backData.putExtra("alram_math_level", level);
        getActivity().setResult(Activity.RESULT_OK, backData);
        getActivity().finish();
    }

    private void clearLevelSelection() {
        levelOneImage.setImageResource(R.drawable.iv_quick_unselect);
        levelTwoImage.setImageResource(R.drawable.iv_quick_unselect);
        levelThreeImage.setImageResource(R.drawable.iv_quick_unselect);
        levelFourImage.setImageResource(R.drawable.iv_quick_unselect);
    }

    /**
     * Sets only the icon for the given level and leaves the others untouched. A caller that needs
     * exactly one marked icon must call clearLevelSelection first.
     */
    private void highlightLevel(int level) {
        switch (level) {
            case 1:
                levelOneImage.setImageResource(R.drawable.iv_quick_select);
                break;
            case 2:
                levelTwoImage.setImageResource(R.drawable.iv_quick_select);
                break;
            case 3:
                levelThreeImage.setImageResource(R.drawable.iv_quick_select);
                break;
            case 4:
                levelFourImage.setImageResource(R.drawable.iv_quick_select);
                break;
        }
    }
}
