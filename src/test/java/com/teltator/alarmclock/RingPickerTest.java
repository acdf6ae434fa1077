/*
 * Robolectric tests that drive the ring picker from the alarm editor and from the sleep-help
 * screen, and check what each pick leaves in the stored alarm or the returned intent. setUp fills
 * a fake MediaStore with one internal and one external audio row, stores one alarm and starts the
 * main screen. The helpers must run in order: openEditor records editIntent, openPicker records
 * pickerIntent and pickerScreen, tap picks a row, and confirmAndSave replays both results through
 * those recorded intents. Each test loop therefore reopens the editor and picker for every case
 * instead of reusing them.
 */
package com.teltator.alarmclock;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltator.alarmclock.activities.AlarmClockEditActivity;
import com.teltator.alarmclock.activities.HelpSleepSettingActivity;
import com.teltator.alarmclock.activities.MainActivity;
import com.teltator.alarmclock.activities.RingSelectActivity;
import com.teltator.alarmclock.bean.AlarmClock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.alarm.AlarmAudioPlayer;
import app.alarm.AlarmClockRepository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RingPickerTest {

    /** The host has no media provider: MediaStore's audio tables, filled through the ContentResolver. */
    public static class MediaProvider extends ContentProvider {
        private final Map<String, List<ContentValues>> volumes = new HashMap<>();

        private List<ContentValues> rows(Uri uri) {
            // For MediaStore audio URIs the first path segment is the volume, e.g. "internal" for
            // INTERNAL_CONTENT_URI, so both tables share this provider but not their rows.
            String volume = uri.getPathSegments().get(0);
            // A volume's list is created on first use, so querying an empty volume gives an empty
            // cursor rather than failing.
            if (!volumes.containsKey(volume)) {
                volumes.put(volume, new ArrayList<ContentValues>());
            }
            return volumes.get(volume);
        }

        @Override public boolean onCreate() { return true; }
        /**
         * The given table URI comes back as is, not a URI for the new row.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { rows(uri).add(values); return uri; }
        /**
         * Selection, arguments and sort order are ignored: every row of the volume is returned in
         * insertion order, with columns in projection order.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues row : rows(uri)) {
                Object[] values = new Object[projection.length];
                // A column the row never set comes back as null, because ContentValues.get returns
                // null for an absent key.
                for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
                cursor.addRow(values);
            }
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        /**
         * Nothing is deleted or changed; both report zero rows affected.
         */
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private MainActivity main;
    /**
     * Start intents recorded by the helpers, later passed to receiveResult so each result matches
     * the request that opened its screen.
     */
    private Intent editIntent;
    private Intent pickerIntent;
    /**
     * Kept as the controller, not just the activity, so a test can drive the picker's lifecycle.
     */
    private ActivityController<RingSelectActivity> pickerScreen;

    @Before
    public void setUp() {
        // MediaPlayer plays what it is given.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Registered under MediaStore.AUTHORITY, so the picker's queries on media URIs reach
        // MediaProvider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // The expected names in the tests lack the file extension, so the picker is expected to
        // show "Chime.ogg" as "Chime".
        addAudio(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "Chime.ogg", "/system/media/audio/ringtones/Chime.ogg");
        addAudio(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Morning Song.mp3", "/sdcard/Music/Morning Song.mp3");

        AlarmClock alarm = new AlarmClock();
        alarm.setHour(7);
        alarm.setTag("Wake");
        alarm.setRepeat(RuntimeEnvironment.getApplication().getString(R.string.repeat_once));
        alarm.setMethod("alarm_default");
        alarm.setRingName(RuntimeEnvironment.getApplication().getString(R.string.default_ring));
        alarm.setRingUrl("default_ring_url");
        alarm.setOnOff(true);
        // Saved before the main screen starts, so its list shows this alarm.
        AlarmClockRepository.getInstance().save(alarm);
        main = TestApp.startMain().get();
    }

    private static void addAudio(Uri table, String name, String path) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Audio.Media.DATA, path);
        RuntimeEnvironment.getApplication().getContentResolver().insert(table, values);
    }

    /** The alarm list's row tapped: the edit screen for the stored alarm. */
    private AlarmClockEditActivity openEditor() {
        // Advances the main looper's clock by a second, so delayed work posted before the tap runs
        // first.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        RecyclerView list = main.findViewById(R.id.list_view);
        // Adapter position 1 is where this test expects the stored alarm's row.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ripple_view).performClick();
        editIntent = shadowOf(main).getNextStartedActivity();
        // Built from the intent main tried to start, since Robolectric does not launch it by
        // itself.
        return Robolectric.buildActivity(AlarmClockEditActivity.class, editIntent).setup().get();
    }

    /** The edit screen's ring row tapped: the picker, its pages loaded. */
    private RingSelectActivity openPicker(Activity edit) throws InterruptedException {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        edit.findViewById(R.id.ring_llyt).performClick();
        pickerIntent = shadowOf(edit).getNextStartedActivity();
        pickerScreen = Robolectric.buildActivity(RingSelectActivity.class, pickerIntent).setup();
        RingSelectActivity picker = pickerScreen.get();
        // Only pages 0 and 1 are waited for; they are the ones cast to ListFragment here.
        for (int page = 0; page < 2; page++) {
            // The MediaStore pages load on a loader thread.
            ListFragment list = (ListFragment) page(picker, page);
            // Polls up to 500 times at 10 ms, about five seconds, and stops as soon as the list
            // has an adapter. Each pass sleeps for the loader thread, then idles the main looper
            // so its delivered rows are applied.
            for (int i = 0; i < 500 && list.getListAdapter() == null; i++) {
                Thread.sleep(10);
                ShadowLooper.idleMainLooper();
            }
        }
        return picker;
    }

    private static Fragment page(RingSelectActivity picker, int index) {
        ViewPager pager = picker.findViewById(R.id.fragment_ring_select_sort);
        // Asks the pager's adapter for the fragment at that index.
        return (Fragment) pager.getAdapter().instantiateItem(pager, index);
    }

    /** Taps the row showing name on the page, as the user sees it (SettingsTest picks through it too). */
    static void tap(RingSelectActivity picker, int index, String name) {
        ((ViewPager) picker.findViewById(R.id.fragment_ring_select_sort)).setCurrentItem(index);
        // Idling after setCurrentItem lets the chosen page settle before its list is read.
        ShadowLooper.idleMainLooper();
        Fragment page = page(picker, index);
        // List pages are ListFragments; any other page keeps its rows in ring_record_lv.
        ListView list = page instanceof ListFragment ? ((ListFragment) page).getListView()
                : (ListView) page.getView().findViewById(R.id.ring_record_lv);
        for (int i = 0; i < list.getCount(); i++) {
            // Each row is a Map, and the shown name is under "ring_name"; every row with that name
            // is clicked.
            if (name.equals(((Map<?, ?>) list.getItemAtPosition(i)).get("ring_name"))) {
                shadowOf(list).performItemClick(i);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void eachPagesPickComesBackToTheEditorAndIsSavedWithTheAlarm() throws Exception {
        String rain = main.getString(R.string.rain);
        // Columns: page index, shown name, expected stored ring URL. The rain URL is built from
        // the package and the R.raw.rain id.
        Object[][] picks = {
                {0, "Chime", "/system/media/audio/ringtones/Chime.ogg"},
                {1, "Morning Song", "/sdcard/Music/Morning Song.mp3"},
                {2, rain, "android.resource://com.teltator.alarmclock/" + R.raw.rain},
        };
        for (Object[] pick : picks) {
            AlarmClockEditActivity edit = openEditor();
            RingSelectActivity picker = openPicker(edit);
            tap(picker, (Integer) pick[0], (String) pick[1]);
            AlarmClock stored = confirmAndSave(edit, picker);
            assertEquals(pick[1], ((TextView) edit.findViewById(R.id.ring_describe)).getText().toString());
            assertEquals(pick[1], stored.getRingName());
            assertEquals(pick[2], stored.getRingUrl());
            // The stored ring pager must equal the page the pick came from.
            assertEquals(pick[0], stored.getRingPager());
        }
    }

    /** OK on the picker, its pick handed to the editor, the alarm saved: the stored alarm. */
    private AlarmClock confirmAndSave(AlarmClockEditActivity edit, RingSelectActivity picker) {
        picker.findViewById(R.id.sure_btn).performClick();
        assertTrue(picker.isFinishing());
        // Delivers the picker's result to the editor as the answer to pickerIntent.
        shadowOf(edit).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        edit.findViewById(R.id.ll_action_accept).performClick();
        // Hands the editor's result back to main the same way, then idles so main can store it.
        shadowOf(main).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        ShadowLooper.idleMainLooper();
        // setUp stores a single alarm, so the first loaded alarm is the one edited.
        return AlarmClockRepository.getInstance().loadAll().get(0);
    }

    @Test
    public void aPickKeepsItsPageWhenThePickerComesBackToTheForeground() throws Exception {
        // From the default ring (page 0), then from Morning Song (page 1), then from Fallen leaves (page 2).
        Object[][] picks = {{1, "Morning Song"}, {2, main.getString(R.string.fallen_leaves)}, {0, "Chime"}};
        for (Object[] pick : picks) {
            AlarmClockEditActivity edit = openEditor();
            RingSelectActivity picker = openPicker(edit);
            tap(picker, (Integer) pick[0], (String) pick[1]);
            // The screen goes off and on: the loader pages deliver their rows again.
            pickerScreen.pause().stop().restart().start().resume();
            ShadowLooper.idleMainLooper();
            AlarmClock stored = confirmAndSave(edit, picker);
            assertEquals(pick[1], stored.getRingName());
            assertEquals(pick[0], stored.getRingPager());
        }
    }

    @Test
    public void theSleepMusicPickerReturnsItsSoundPageForTheStoredSound() {
        // Sleep music's picker has the sound page first; its stored ring, campfire, is on it.
        HelpSleepSettingActivity help = Robolectric.buildActivity(HelpSleepSettingActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        help.findViewById(R.id.ripple_view_ring).performClick();
        RingSelectActivity picker = Robolectric.buildActivity(RingSelectActivity.class,
                shadowOf(help).getNextStartedActivity()).setup().get();
        picker.findViewById(R.id.sure_btn).performClick();
        // The -1 default makes a missing extra fail the check, so 0 shows the position is present
        // and points at the first page.
        assertEquals(0, shadowOf(picker).getResultIntent().getIntExtra("ring_pager_position", -1));
    }

    @Test
    public void backReturnsNothingAndStopsThePreview() throws Exception {
        AlarmClockEditActivity edit = openEditor();
        RingSelectActivity picker = openPicker(edit);
        tap(picker, 2, main.getString(R.string.rain));
        // The preview player is read from AlarmAudioPlayer's private "mediaPlayer" field by
        // reflection.
        MediaPlayer preview = ReflectionHelpers.getField(AlarmAudioPlayer.getInstance(main), "mediaPlayer");
        assertTrue(preview.isPlaying());

        picker.onBackPressed();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        // After back, that field is null, meaning the preview player has been released.
        assertNull(ReflectionHelpers.getField(AlarmAudioPlayer.getInstance(main), "mediaPlayer"));
        shadowOf(edit).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // A cancelled result leaves the editor on the ring it had, the default ring stored in
        // setUp.
        assertEquals(main.getString(R.string.default_ring), ((TextView) edit.findViewById(R.id.ring_describe)).getText().toString());
    }
}
