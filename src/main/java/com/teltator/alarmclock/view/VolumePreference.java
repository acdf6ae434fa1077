/*
 * Shows a dialog whose seek bar sets the media stream volume directly through AudioManager, with
 * the percentage shown above the bar and in the preference title. Nothing is written to
 * preferences, because shouldPersist returns false. Each dialog therefore starts from the stream's
 * live volume, and every bar movement applies the volume at once and notifies change listeners.
 */
package com.teltator.alarmclock.view;

import android.content.Context;
import android.media.AudioManager;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class VolumePreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {

    private Context context = getContext();
    /**
     * Starting values only; the constructor replaces all three with the media stream's current and
     * maximum volume.
     */
    private int defaultVolume = 1;
    private int maxVolume = 10;
    private int currentVolume = 1;
    private AudioManager audioManager;
    private SeekBar seekBar;
    private TextView valueText;

    public VolumePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        audioManager=(AudioManager)getContext().getSystemService(Context.AUDIO_SERVICE);
        defaultVolume=audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolume=audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVolume=audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        this.context = context;
        setTitle("Volume " + formatPercent(currentVolume));
    }

    @Override
    protected boolean shouldPersist() {
        return false;
    }

    @Override
    protected View onCreateDialogView() {
        LinearLayout LL = new LinearLayout(context);
        LL.setOrientation(LinearLayout.VERTICAL);
        LL.setPadding(6, 6, 6, 6);
        valueText = new TextView(context);
        valueText.setGravity(Gravity.CENTER_HORIZONTAL);
        valueText.setTextSize(32);
        LinearLayout.LayoutParams params;
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        LL.addView(valueText, params);
        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(this);
        LL.addView(seekBar, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // shouldPersist returns false here, so the bar starts at the live stream volume read on
        // the next line.
        if (shouldPersist())
            currentVolume = getPersistedInt(defaultVolume);
        currentVolume=audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        seekBar.setMax(maxVolume);
        seekBar.setProgress(currentVolume);

        // Called directly to refresh currentVolume and the title from the stream.
        onSetInitialValue(false, null);
        return LL;
    }

    @Override
    protected void onBindDialogView(View v) {
        super.onBindDialogView(v);
        // Reapplies max and progress after the base binding, so the bar shows the latest current
        // volume.
        seekBar.setMax(maxVolume);
        seekBar.setProgress(currentVolume);
    }

    @Override
    protected void onSetInitialValue(boolean restore, Object defaultValue) {
        super.onSetInitialValue(restore, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        setTitle("Volume " + formatPercent(currentVolume));

    }

    private String formatPercent(int value) {
        // Truncates to a whole percent of maxVolume: with a maximum of 15, value 7 gives 100/15*7
        // = 46.66, shown as "46%".
        return new StringBuilder(String.valueOf((int) (100f / maxVolume * value))).append("%").toString();

    }

    @Override
    public void onProgressChanged(SeekBar seek, int value, boolean fromTouch) {
        String percent = formatPercent(value);
        valueText.setText(percent);
        setTitle("Volume " + percent);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,value,AudioManager.FLAG_PLAY_SOUND);
        callChangeListener(value);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seek) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seek) {
    }
}
