/*
 * Tests the intrusion log screen against the app's own database and photos directory, both
 * obtained through AppHelpers. addRecord inserts an Intruder row and writes a small JPEG named
 * after its time stamp. The activity is then built and the main looper advanced so the list loads
 * and lays out. The checks cover row order and texts, the enlarged photo, the app-usage dialog,
 * and deletion by checkbox, by select all, and of a row checked before it scrolled off screen.
 */
package com.valvitro.snoopdetector.Logs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.camera.AppHelpers;
import app.intruder.db.Intruder;
import app.intruder.db.IntruderDao;
import app.logs.LogsAdapter.LogsViewHolder;

import com.valvitro.snoopdetector.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The fixed 360 by 800 dp screen decides how many rows are laid out at once, which the scrolling
 * test relies on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class LogsActivityTest {

    /**
     * These fields are initialised for each test instance. They point at the database and
     * directory LogsActivity reads, so the rows and files added here are what it shows.
     */
    final IntruderDao dao = AppHelpers.createDatabase(RuntimeEnvironment.getApplication()).intruderDao();
    final File photos = AppHelpers.getPhotosDir(RuntimeEnvironment.getApplication());

    /**
     * Every record gets the fixed location 45.5, 9.25 and a formattedDate of "date " plus the
     * stamp. The photo file is named with the stamp plus .jpg, which is how the row finds it. The
     * file is returned so tests can check later whether it was deleted.
     */
    File addRecord(long timeStamp, String address, int attempts, String usage, int usageCount) throws Exception {
        Intruder intruder = new Intruder();
        intruder.timeStamp = timeStamp;
        intruder.formattedDate = "date " + timeStamp;
        intruder.address = address;
        intruder.latitude = 45.5;
        intruder.longitude = 9.25;
        intruder.attempts = attempts;
        intruder.appUsageInfo = usage;
        intruder.appUsageCount = usageCount;
        dao.insertAll(intruder);
        photos.mkdirs();
        File photo = new File(photos, timeStamp + ".jpg");
        // ImageIO writes a 64 by 48 all-black JPEG, giving the screen a real file it can decode.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        return photo;
    }

    static void settle() {
        // Advances the paused main looper by one second of fake time, so posted and delayed
        // main-thread work runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static LogsViewHolder row(LogsActivity activity, int position) {
        // Returns null for a position whose row is not laid out, such as one scrolled off screen.
        return (LogsViewHolder) activity.recyclerView.findViewHolderForAdapterPosition(position);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String photoPath(ImageView view) {
        // Robolectric's shadow bitmap keeps the file path it was decoded from, which tells which
        // photo a view shows.
        return shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getCreatedFromPath();
    }

    @Test
    public void listsRecordsNewestFirstAndDeletesSelectedThenAll() throws Exception {
        File older = addRecord(1000, "Main St 1", 2,
                "[{\"packageName\":\"com.chat\",\"appName\":\"Chat\",\"duration\":65000,\"lastTimeUsed\":\"10:15\"}]", 1);
        // An empty address makes the row show the coordinates instead, as asserted for position 1.
        File middle = addRecord(2000, "", 3, null, 0);
        File newer = addRecord(3000, "Dock 4", 1, null, 0);
        LogsActivity activity = Robolectric.buildActivity(LogsActivity.class).setup().get();
        settle();

        RecyclerView list = activity.recyclerView;
        // Rows are newest first: position 0 is stamp 3000 and position 2 is stamp 1000.
        assertEquals(3, list.getChildCount());
        View first = row(activity, 0).itemView;
        assertEquals("date 3000", text(first, R.id.tv_log_date));
        assertEquals("Dock 4", text(first, R.id.tv_log_place));
        assertEquals("Attempts: 1", text(first, R.id.tv_log_attempts));
        assertEquals("45.5, 9.25", text(row(activity, 1).itemView, R.id.tv_log_place));
        View last = row(activity, 2).itemView;
        assertEquals("date 1000", text(last, R.id.tv_log_date));
        assertEquals("Apps used: 1", text(last, R.id.tv_log_apps));
        assertEquals(older.getAbsolutePath(),
                photoPath(row(activity, 2).photoView));
        // Outside delete mode, both the ad and the purchase holder are visible.
        assertTrue(activity.findViewById(R.id.adView).isShown());
        assertTrue(activity.rlPurchaseHolder.isShown());

        // the photo enlarges, a tap closes it
        row(activity, 0).photoView.performClick();
        settle();
        assertEquals(View.VISIBLE, activity.expandedImage.getVisibility());
        assertEquals(newer.getAbsolutePath(),
                photoPath(activity.expandedImage));
        activity.expandedImage.performClick();
        assertEquals(View.GONE, activity.expandedImage.getVisibility());

        // the apps count lists the apps used
        last.findViewById(R.id.tv_log_apps).performClick();
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView usage = dialog.findViewById(R.id.rv_app_usage);
        View app = usage.getChildAt(0);
        assertEquals(1, usage.getChildCount());
        assertEquals("Chat", text(app, R.id.tv_app_name));
        assertEquals(AppHelpers.formatDuration(65000), text(app, R.id.tv_duration));
        assertEquals("10:15", text(app, R.id.tv_access_time));
        dialog.dismiss();

        // select the newest and the oldest, delete them
        shadowOf(activity).clickMenuItem(R.id.menu_delete);
        settle();
        assertEquals(View.VISIBLE, row(activity, 0).deleteCheckBox.getVisibility());
        assertFalse(activity.rlPurchaseHolder.isShown());
        row(activity, 0).deleteCheckBox.performClick();
        row(activity, 2).deleteCheckBox.performClick();
        // Row 2 is checked but its record is already removed. The delete must still remove the
        // newest record and its photo, leaving only stamp 2000 and leaving the list out of select
        // mode.
        dao.delete(dao.getByTimeStamp(1000L)); // meanwhile gone from the database
        shadowOf(activity).clickMenuItem(R.id.menu_delete);
        settle();
        assertEquals(1, list.getChildCount());
        assertEquals("date 2000", text(row(activity, 0).itemView, R.id.tv_log_date));
        assertEquals(1, dao.getAll().size());
        assertEquals(2000, dao.getAll().get(0).timeStamp);
        assertFalse(newer.exists());
        assertTrue(middle.exists());
        assertEquals(View.GONE, row(activity, 0).deleteCheckBox.getVisibility());

        // select all deletes the rest and shows the empty view
        shadowOf(activity).clickMenuItem(R.id.menu_delete);
        activity.chkSelectAll.performClick();
        activity.tvDelete.performClick();
        settle();
        assertEquals(0, list.getChildCount());
        assertEquals(0, dao.getCount());
        assertFalse(middle.exists());
        assertTrue(activity.tvEmpty.isShown());
    }

    @Test
    public void checkedRecordsScrolledOffTheScreenAreDeletedToo() throws Exception {
        // Fifteen records get stamps 1000 to 15000. Not all of them fit at this screen size, so
        // the newest row is scrolled away before the oldest is checked.
        for (int i = 1; i <= 15; i++) {
            addRecord(i * 1000, "Dock " + i, 1, null, 0);
        }
        LogsActivity activity = Robolectric.buildActivity(LogsActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.menu_delete);
        settle();
        row(activity, 0).deleteCheckBox.performClick();
        activity.recyclerView.scrollToPosition(14);
        settle();
        // Position 0 is no longer laid out, so its checked state has to outlive its row view for
        // the deletion below to include it.
        assertNull(row(activity, 0));
        row(activity, 14).deleteCheckBox.performClick();
        shadowOf(activity).clickMenuItem(R.id.menu_delete);
        settle();
        // Position 0 is stamp 15000 and position 14 is stamp 1000; both go, leaving 13 records.
        assertEquals(13, dao.getCount());
        assertNull(dao.getByTimeStamp(15000L));
        assertNull(dao.getByTimeStamp(1000L));
    }
}
