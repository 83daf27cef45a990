/*
 * Robolectric tests of the home-screen widget, run against dial images written by hand. Before
 * each test, old images are removed, the clock is set to 15:37, and one-colour PNGs are written as
 * the hour and minute dials. The tests check four things: the widget shows those files and
 * releases them, it falls back to bundled drawables when one is missing, each widget gets a minute
 * alarm that redraws only that widget, and removing a widget cancels its alarm. Widget ids are
 * read back from each alarm intent's data URI.
 */
package com.jalnezo.analogy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class AnalogyWidgetTest {
    /**
     * This is the directory the widget reads its dial images from, kept under the card root that
     * ClockTest clears.
     */
    static final String HIDDEN = ClockTest.SD + "images/.hidden/";

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
    private File hourFile;
    private File minuteFile;

    /** Writes one-colour stand-ins for the dials of 15:37, the time ClockTest.setClock sets. */
    @Before
    public void writeDials() throws Exception {
        // Clearing first means images left over from another test cannot decide what the widget
        // shows.
        GenerateClock.removeOldClockImages();
        ClockTest.setClock();
        // The directory has to exist before FileOutputStream can create files in it.
        new File(HIDDEN).mkdirs();
        // 15:37 on a twelve-hour dial is hour 3, so the hour image is h03 and the minute image is
        // m37, both padded to two digits.
        hourFile = new File(HIDDEN + "h03.png");
        minuteFile = new File(HIDDEN + "m37.png");
        write(hourFile, Color.RED);
        write(minuteFile, Color.BLUE);
    }

    private static void write(File file, int colour) throws Exception {
        // Every pixel of the 5×5 bitmap has the one colour, so a single pixel such as (2, 2) tells
        // which file a view shows.
        Bitmap bitmap = Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the colour decodes back exactly; the quality value is ignored
            // for PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * This reads the rendering Robolectric keeps for the widget's remote views; the cast requires
     * the ImageView to hold a BitmapDrawable.
     */
    private Bitmap shown(int widgetId, int imageId) {
        ImageView image = widgets.getViewFor(widgetId).findViewById(imageId);
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    /** Whether this process still holds the file open, as Linux lists it in /proc/self/fd. */
    private static boolean isOpen(File file) throws IOException {
        // Each entry in /proc/self/fd is a symbolic link to an open file, and the targets are
        // compared with the file's absolute path exactly.
        try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
            for (Path fd : fds) {
                try {
                    // A descriptor can close between listing and reading, the directory stream's
                    // own among them, so such entries are skipped.
                    if (Files.readSymbolicLink(fd).equals(file.toPath())) return true;
                } catch (IOException closedMeanwhile) {
                }
            }
        }
        return false;
    }

    @Test
    public void widgetShowsCurrentDialsAndOpensClock() throws Exception {
        int id = widgets.createWidget(AnalogyWidget.class, R.layout.widget_main);
        // Decoding must not leave the dial files open once the widget has drawn them.
        assertFalse(isOpen(hourFile) || isOpen(minuteFile));
        // A red centre pixel means the outer view shows the hour file, and blue means the inner
        // view shows the minute file.
        assertEquals(Color.RED, shown(id, R.id.outer).getPixel(2, 2));
        assertEquals(Color.BLUE, shown(id, R.id.inner).getPixel(2, 2));

        // Tapping the outer dial has to launch the Clock activity.
        widgets.getViewFor(id).findViewById(R.id.outer).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Clock.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void missingFileShowsBothPlaceholders() throws Exception {
        // Only the minute file is missing, yet both views are expected to switch to the h00 and
        // m00 drawables, and the hour file must still be closed.
        assertTrue(minuteFile.delete());
        int id = widgets.createWidget(AnalogyWidget.class, R.layout.widget_main);
        assertFalse(isOpen(hourFile));
        assertTrue(shown(id, R.id.outer).sameAs(BitmapFactory.decodeResource(app.getResources(), R.drawable.h00)));
        assertTrue(shown(id, R.id.inner).sameAs(BitmapFactory.decodeResource(app.getResources(), R.drawable.m00)));
    }

    @Test
    public void minuteAlarmRedrawsItsWidgetAlone() throws Exception {
        // Captured before the widgets exist, so each trigger time must lie after it.
        long now = System.currentTimeMillis();
        // Adding widgets sends the update broadcast, which schedules one alarm per widget.
        int[] ids = widgets.createWidgets(AnalogyWidget.class, R.layout.widget_main, 2);
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(2, scheduled.size());
        ShadowAlarmManager.ScheduledAlarm alarm = scheduled.get(0);
        // The alarm is an RTC alarm repeating every 60000 ms and falling on a whole minute within
        // the next one. For example, at 42 s past a minute it fires 18000 ms later; exactly on a
        // boundary it fires a full 60000 ms later, which the <= allows.
        assertEquals(AlarmManager.RTC, alarm.getType());
        assertEquals(60000, alarm.getIntervalMs());
        assertEquals(0, alarm.getTriggerAtMs() % 60000);
        assertTrue(alarm.getTriggerAtMs() > now && alarm.getTriggerAtMs() <= now + 60000);
        int alarmed = widgetOf(alarm);
        // With two widgets, whichever one the first alarm does not name is the one that must stay
        // unchanged.
        int other = alarmed == ids[0] ? ids[1] : ids[0];

        // The alarm's redraw finds no files now, so its widget alone turns to the placeholders.
        assertTrue(hourFile.delete());
        // Robolectric registers manifest receivers by action alone, so the alarm's broadcast is
        // delivered as Android does it: to the receivers whose manifest filters take it.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        // Exactly one manifest receiver must accept the alarm's saved intent.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(fired, 0);
        assertEquals(1, receivers.size());
        // Naming that receiver's class makes the broadcast explicit, so only it runs.
        app.sendBroadcast(new Intent(fired).setClassName(app, receivers.get(0).activityInfo.name));
        // The broadcast runs only when the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap placeholder = BitmapFactory.decodeResource(app.getResources(), R.drawable.h00);
        assertTrue(shown(alarmed, R.id.outer).sameAs(placeholder));
        assertEquals(Color.RED, shown(other, R.id.outer).getPixel(2, 2));
        // A redraw must neither add alarms nor drop any.
        assertEquals(2, alarms.getScheduledAlarms().size());
    }

    @Test
    public void removingAWidgetCancelsItsAlarm() {
        int[] ids = widgets.createWidgets(AnalogyWidget.class, R.layout.widget_main, 2);
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .setClass(app, AnalogyWidget.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ids[0]));
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        // Deleting ids[0] must leave only the alarm that names ids[1].
        assertEquals(ids[1], widgetOf(scheduled.get(0)));
    }

    private static int widgetOf(ShadowAlarmManager.ScheduledAlarm alarm) {
        // The data URI must end in the decimal widget id; otherwise parseInt throws and the test
        // fails.
        return Integer.parseInt(shadowOf(alarm.operation).getSavedIntent().getData().getLastPathSegment());
    }
}
