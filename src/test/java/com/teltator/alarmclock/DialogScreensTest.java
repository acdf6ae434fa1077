/*
 * Robolectric tests for two dialog-style screens. The first is a one-button dialog filled from
 * intent extras. The second is the batch deletion of recordings, which lists the .amr files in the
 * external record folder, starts RecordDeleteActivity to confirm, and acts on its result. Helpers
 * read view text and the latest toast's text from its custom layout, create recordings on storage
 * reported as mounted, and drive the select, delete and confirm round trip by hand. Robolectric
 * does not deliver an activity result by itself, so the helper feeds it back.
 */
package com.teltator.alarmclock;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.teltator.alarmclock.activities.MyDialogActivitySingle;
import com.teltator.alarmclock.activities.RecordDeleteActivity;
import com.teltator.alarmclock.activities.RecordDeleteBatchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialogScreensTest {

    /**
     * Throws ClassCastException if the view with that id is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns null when no toast has been shown since the last ShadowToast.reset. Otherwise it
     * reads the text from toast_tv inside the toast's custom view, not from a standard toast
     * message.
     */
    private static String toast() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv)).getText().toString();
    }

    @Test
    public void oneButtonDialogShowsItsExtrasAndOnlyItsButtonCloses() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MyDialogActivitySingle.class)
                .putExtra("title", "Title").putExtra("detail", "Detail").putExtra("sure_text", "Got it");
        MyDialogActivitySingle dialog = Robolectric.buildActivity(MyDialogActivitySingle.class, open).setup().get();
        assertEquals("Title", text(dialog, R.id.dialog_title));
        assertEquals("Detail", text(dialog, R.id.dialog_detail));
        assertEquals("Got it", text(dialog, R.id.dialog_sure_btn));
        // Back must be ignored, so only the button can close this dialog.
        dialog.onBackPressed();
        assertFalse(dialog.isFinishing());
        dialog.findViewById(R.id.dialog_sure_btn).performClick();
        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
    }

    /** Recordings a.amr, b.amr, c.amr and a file that is no recording. */
    private static File makeRecordings() throws IOException {
        // The state is set before the folder is resolved, because an unmounted state makes the
        // batch screen show no_sd_card and list nothing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStorageDirectory(), "WeaAlarmClock/audio/record");
        // mkdirs returns false when the folder already exists, so this helper can only run once
        // per test.
        assertTrue(dir.mkdirs());
        // notes.txt is the file that is not a recording; the list count of 3 below shows it is
        // left out.
        for (String name : new String[]{"a.amr", "b.amr", "c.amr", "notes.txt"}) {
            assertTrue(new File(dir, name).createNewFile());
        }
        return dir;
    }

    /** Taps the rows, then Delete, and confirms in RecordDeleteActivity. */
    private static void deleteRows(RecordDeleteBatchActivity batch, int... rows) {
        ListView list = batch.findViewById(R.id.record_delete_batch_lv);
        for (int row : rows) {
            // getChildAt indexes visible rows, so a row number equals its adapter position only
            // while the list is unscrolled; the id passed is 0.
            list.performItemClick(list.getChildAt(row), row, 0);
        }
        // The title counts the selected rows; for rows 0 and 1 it is selected_xx_item formatted
        // with 2.
        assertEquals(String.format(batch.getString(R.string.selected_xx_item), rows.length), text(batch, R.id.title_tv));
        batch.findViewById(R.id.delete_btn).performClick();
        // Tapping Delete must start the confirmation screen; its intent is taken from the batch
        // shadow's queue of started activities.
        Intent confirm = shadowOf(batch).getNextStartedActivity();
        RecordDeleteActivity sure = Robolectric.buildActivity(RecordDeleteActivity.class, confirm).setup().get();
        sure.findViewById(R.id.sure_btn).performClick();
        assertTrue(sure.isFinishing());
        // Hands the confirmation's result code and intent to the batch screen's onActivityResult,
        // as the system would when the confirmation finishes.
        shadowOf(batch).receiveResult(confirm, shadowOf(sure).getResultCode(), shadowOf(sure).getResultIntent());
    }

    @Test
    public void batchDeleteRemovesTheSelectedRecordingsAndClosesWhenNoneAreLeft() throws IOException {
        File dir = makeRecordings();
        RecordDeleteBatchActivity batch = Robolectric.buildActivity(RecordDeleteBatchActivity.class).setup().get();
        ListView list = batch.findViewById(R.id.record_delete_batch_lv);
        // Three rows: a.amr, b.amr and c.amr.
        assertEquals(3, list.getAdapter().getCount());

        // Rows 0 and 1 hold a.amr and b.amr, as the existence checks below confirm.
        deleteRows(batch, 0, 1);
        assertEquals(batch.getString(R.string.delete_success), toast());
        assertFalse(new File(dir, "a.amr").exists() || new File(dir, "b.amr").exists());
        assertTrue(new File(dir, "c.amr").exists());
        // After the deletion the list is rebuilt with the one file left and the selection count
        // drops back to 0.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(String.format(batch.getString(R.string.selected_xx_item), 0), text(batch, R.id.title_tv));
        assertFalse(batch.isFinishing());

        // Deleting the last remaining recording leaves the list empty, and the screen closes
        // itself.
        deleteRows(batch, 0);
        assertTrue(batch.isFinishing());
    }

    @Test
    public void batchDeleteWithoutStorageOrWithAFileGoneSaysSo() throws IOException {
        // With storage unmounted the screen warns with no_sd_card and shows an empty list.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        RecordDeleteBatchActivity empty = Robolectric.buildActivity(RecordDeleteBatchActivity.class).setup().get();
        assertEquals(empty.getString(R.string.no_sd_card), toast());
        assertEquals(0, ((ListView) empty.findViewById(R.id.record_delete_batch_lv)).getAdapter().getCount());

        File dir = makeRecordings();
        // Clearing the toasts lets the null check at the end see only toasts from the second
        // screen.
        ShadowToast.reset();
        // The screen is built before a.amr is removed, so its row is still listed at position 0.
        RecordDeleteBatchActivity batch = Robolectric.buildActivity(RecordDeleteBatchActivity.class).setup().get();
        // a.amr goes away before the deletion: deleting it fails, so no success is claimed.
        assertTrue(new File(dir, "a.amr").delete());
        deleteRows(batch, 0, 1);
        assertFalse(new File(dir, "b.amr").exists());
        // No toast at all appears, neither delete_success nor any other.
        assertNull(toast());
    }
}
