/*
 * Robolectric tests that seed the "MyPref" SharedPreferences, start ReviewAnswerActivity, and
 * check its header counts, history list, permission handling, up navigation and shared PNG image.
 * The store and storeHistory helpers write JSON before the activity starts. open() starts the
 * activity and drains the main looper, rows() reads each bound list row back as text, and answer()
 * replies to the last permission request. AsyncTasks run inline so that a share finishes within a
 * click.
 */
package com.welnotro.brainchallenge.activities;

import static android.Manifest.permission.READ_MEDIA_IMAGES;
import static android.Manifest.permission.READ_MEDIA_VIDEO;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.welnotro.brainchallenge.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReviewAnswerActivityTest {
    /**
     * assertArrayEquals compares order, so the activity must request exactly these two, in this
     * order. answer() replies with two results to match.
     */
    private static final String[] MEDIA = {READ_MEDIA_IMAGES, READ_MEDIA_VIDEO};

    @Before
    public void runTasksInline() {
        // Runs each AsyncTask's background work on the calling thread. Results posted to the main
        // looper still need an idle() afterwards.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static void store(String key, String json) {
        // commit() rather than apply() makes the value readable before the activity is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putString(key, json).commit();
    }

    private static void storeHistory() {
        // HISTORY_SIZE is 3, but only indices 0 and 2 get entries, so index 1 is missing.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putInt("HISTORY_SIZE", 3).commit();
        store("HISTORY0", "{\"id\":1,\"question\":\"2 + 3\",\"answer\":\"5\",\"your_answer\":\"6\"}");
        store("HISTORY2", "{\"id\":3,\"question\":\"4 x 4\",\"answer\":\"16\",\"your_answer\":\"16\"}");
    }

    private static ReviewAnswerActivity open() {
        // setup() takes the activity through create, start and resume. idle() then runs whatever
        // those steps posted to the main thread.
        ReviewAnswerActivity activity = Robolectric.buildActivity(ReviewAnswerActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    // Each row of the list as "question|answer|your answer", bound as the share image binds them.
    private static List<String> rows(ReviewAnswerActivity activity) {
        RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
        // A single holder with view type 0 is rebound for every position, and its texts are read
        // right after each bind.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(activity.recyclerView, 0);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            adapter.onBindViewHolder(holder, i);
            View row = holder.itemView;
            rows.add(text(row, R.id.tv_question) + "|" + text(row, R.id.tv_answer) + "|" + text(row, R.id.tv_your_answer));
        }
        return rows;
    }

    private static void answer(ReviewAnswerActivity activity, int grant) {
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Both permissions get the same result code. Idling delivers the requester's callbacks.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {grant, grant});
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void opensWithStoredCountsAndTitle() {
        store("SUB_MODEL", "{\"right_count\":7,\"wrong_count\":3}");
        ReviewAnswerActivity activity = open();
        assertEquals("7", text(activity.header, R.id.tv_right_count));
        assertEquals("3", text(activity.header, R.id.tv_wrong_count));
        ActionBar bar = activity.getSupportActionBar();
        assertEquals(activity.getString(R.string.view_answer), bar.getTitle());
        // Checks the up-navigation bit in the display-options mask.
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
    }

    @Test
    public void listsStoredHistorySkippingMissingEntries() {
        storeHistory();
        ReviewAnswerActivity activity = open();
        assertEquals("2", activity.totalSetText.getText().toString());
        String header = activity.getString(R.string.str_question) + "|" + activity.getString(R.string.answer) + "|"
                + activity.getString(R.string.your_answer);
        // The first row is the header, built from string resources. The stored entries follow in
        // index order, and the missing index 1 yields no row, so the total reads 2.
        assertEquals(Arrays.asList(header, "2 + 3|5|6", "4 x 4|16|16"), rows(activity));
    }

    @Test
    public void asksForMediaPermissionsAndStillLoadsWhatIsStored() {
        ReviewAnswerActivity activity = open();
        // With nothing granted, opening the screen requests both media permissions. Without
        // answering that request, the screen still shows 0 counts, a 0 total and only the header
        // row.
        assertArrayEquals(MEDIA, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals("0", text(activity.header, R.id.tv_right_count));
        assertEquals("0", text(activity.header, R.id.tv_wrong_count));
        assertEquals("0", activity.totalSetText.getText().toString());
        assertEquals(1, rows(activity).size());
    }

    @Test
    public void answersEachPermissionOutcome() {
        // A grant shows neither a dialog nor a toast.
        answer(open(), PackageManager.PERMISSION_GRANTED);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, ShadowToast.shownToastCount());

        // A denial with no rationale shows the permission_refused toast and no dialog.
        answer(open(), PackageManager.PERMISSION_DENIED);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.permission_refused), ShadowToast.getTextOfLatestToast());

        ReviewAnswerActivity activity = open();
        // With a rationale flagged for both permissions, the next denial takes the rationale path.
        for (String permission : MEDIA) {
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        answer(activity, PackageManager.PERMISSION_DENIED);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The toast count is still 1, left from the previous case, so the rationale path shows a
        // dialog and no toast.
        assertEquals(1, ShadowToast.shownToastCount());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // The dialog's OK button issues a new permission request.
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MEDIA);
        // Once both permissions are granted, a fresh screen requests nothing.
        assertNull(shadowOf(open()).getLastRequestedPermission());
    }

    @Test
    public void toolbarNavigationGoesBack() {
        ReviewAnswerActivity activity = open();
        ViewGroup toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The up button is an ImageButton child of the toolbar.
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sharesListAsImage() throws Exception {
        storeHistory();
        // Filling index 1 as well gives the header plus three stored rows, which is the four
        // children asserted below.
        store("HISTORY1", "{\"id\":2,\"question\":\"11 + 22 + 33 + 44 + 55 + 66 + 77 + 88 + 99 + 11 + 22 + 33\",\"answer\":\"561\",\"your_answer\":\"561\"}");
        ReviewAnswerActivity activity = open();
        activity.viewAnswerButton.performClick();
        // The task has already run inline, and idle() delivers what it posted to the main thread.
        shadowOf(getMainLooper()).idle();

        File[] files = new File(activity.getExternalFilesDir(null), ".reviewAnswer").listFiles();
        assertEquals(1, files.length);
        byte[] png = Files.readAllBytes(files[0].toPath());
        // A PNG file starts with byte 0x89 followed by the ASCII letters "PNG", so bytes 1 to 3
        // are checked.
        assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));
        // A 50 px band above the header, the header, every row at its own height, and a 50 px
        // band below.
        Bitmap image = BitmapFactory.decodeByteArray(png, 0, png.length);
        int headerHeight = activity.header.getHeight();
        int rowsHeight = 0;
        for (int i = 0; i < activity.recyclerView.getChildCount(); i++) {
            rowsHeight += activity.recyclerView.getChildAt(i).getHeight();
        }
        assertEquals(4, activity.recyclerView.getChildCount());
        // For example, a 100 px header and rows of 60, 60, 120 and 60 px give 50 + 100 + 300 + 50
        // = 500 px.
        assertEquals(50 + headerHeight + rowsHeight + 50, image.getHeight());
        // Left of the watermark, the rows below the header look as the list does on screen, give or
        // take the edges of the letters.
        Bitmap list = Bitmap.createBitmap(activity.recyclerView.getWidth(), rowsHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(list);
        // -1 is opaque white (0xFFFFFFFF), the background the rows are compared against.
        canvas.drawColor(-1);
        activity.recyclerView.draw(canvas);
        int half = image.getWidth() / 2;
        int[] expected = new int[half * rowsHeight];
        int[] actual = new int[half * rowsHeight];
        list.getPixels(expected, 0, half, 0, 0, half, rowsHeight);
        // The image is read starting at y = 50 + headerHeight, which skips the top band and the
        // header. Only the left half of the width is compared.
        image.getPixels(actual, 0, half, 0, 50 + headerHeight, half, rowsHeight);
        for (int i = 0; i < expected.length; i++) {
            // Only the low byte, the blue channel, is compared, with a tolerance of 16 out of 255.
            assertEquals(expected[i] & 0xff, actual[i] & 0xff, 16);
        }
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Exactly two media-scan broadcasts must be sent during the share.
        assertEquals(2, broadcasts.stream().filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).count());

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.share_image), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream must be a content URI under the app's provider authority.
        assertTrue(stream.toString().startsWith("content://com.welnotro.brainchallenge.provider/"));
        // The share text must carry the app's package id.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.welnotro.brainchallenge"));
    }
}
