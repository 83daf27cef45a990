/*
 * Robolectric tests of the Clock activity, each starting with no images on the card and the clock
 * set to 15:37:42. startClock creates one widget image first so that Clock skips generation.
 * highlighted() replaces Canvas.drawText to collect the highlighted number of each ring in draw
 * order, so the rings are checked without reading pixels. The tests cover the full-screen portrait
 * window, the one-second redraw, the 24-hour and seconds settings, first-start generation behind a
 * progress dialog, removal of old images, the menu, settings applied on return, and the about box.
 */
package com.jalnezo.analogy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.Menu;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ClockTest {
    /**
     * This is the card root that oldImagesAreRemoved expects to be gone completely.
     */
    static final String SD = "/sdcard/data/com.jalnezo.analogy/";

    @Before
    public void clearCardAndSetClock() {
        // Images are removed before the clock is set, so no test's result depends on files another
        // test left behind.
        GenerateClock.removeOldClockImages();
        setClock();
    }

    /** Sets the device clock to 15:37:42, a time that tells the rings and 12/24 hours apart. */
    static void setClock() {
        Calendar time = Calendar.getInstance();
        // The months are zero-based constants, and set() leaves milliseconds as getInstance found
        // them. The seconds (42) differ from the minutes (37), and hour 15 becomes 3 on a
        // twelve-hour dial, so each ring and mode gives a distinct number.
        time.set(2026, Calendar.DECEMBER, 16, 15, 37, 42);
        SystemClock.setCurrentTimeMillis(time.getTimeInMillis());
    }

    /** Starts Clock with the widget images counted as generated, so no generation runs. */
    private static Clock startClock() throws Exception {
        // The directory must exist before createNewFile; a single h01.png is enough for Clock to
        // skip generation, as firstStartGeneratesWidgetImagesOnce also shows.
        new File(SD + "images/.hidden/").mkdirs();
        new File(SD + "images/.hidden/h01.png").createNewFile();
        // setupActivity takes the activity through create, start, resume and visible, so ClockView
        // is laid out and has a size.
        return Robolectric.setupActivity(Clock.class);
    }

    /** The numbers ClockView draws in the highlight colour, ring by ring. */
    private static List<Integer> highlighted(ClockView view) {
        final int highlight = view.getResources().getColor(R.color.highlight_text_color);
        final List<Integer> numbers = new ArrayList<>();
        // The bitmap only gives the canvas its size; every drawText call is captured instead of
        // drawn.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                // The text is trimmed before parsing, so padded numbers still parse.
                if (paint.getColor() == highlight) numbers.add(Integer.parseInt(text.trim()));
            }
        });
        return numbers;
    }

    @Test
    public void clockShowsTheTimeFullScreenAndMovesOn() throws Exception {
        Clock clock = startClock();
        assertTrue(clock.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue((clock.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, clock.getRequestedOrientation());

        // With the defaults, twelve-hour time turns 15 into 3 and the seconds ring is drawn.
        assertEquals(List.of(3, 37, 42), highlighted(clock.myClockView));

        // The flag is cleared so that wasInvalidated reports only the coming second. idleFor
        // advances the looper clock by 1 s, which runs the delayed invalidate, and the redraw then
        // reads 43 seconds.
        shadowOf(clock.myClockView).clearWasInvalidated();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shadowOf(clock.myClockView).wasInvalidated());
        assertEquals(List.of(3, 37, 43), highlighted(clock.myClockView));
    }

    @Test
    public void twentyFourHourWithoutSeconds() throws Exception {
        // commit writes synchronously, so the values are stored before Clock reads them at start.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("twenty_four_hour", true).putBoolean("show_seconds", false).commit();
        Clock clock = startClock();
        // In 24-hour mode hour 15 stays 15, and with seconds off there is no third ring.
        assertEquals(List.of(15, 37), highlighted(clock.myClockView));
    }

    @Test
    public void firstStartGeneratesWidgetImagesOnce() throws Exception {
        // No images exist yet, so this start generates them behind a progress dialog.
        Robolectric.setupActivity(Clock.class);
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Generating widget...", shadowOf(dialog).getMessage().toString());
        awaitDismissal(dialog);
        assertFalse(dialog.isShowing());

        int highlight = RuntimeEnvironment.getApplication().getResources().getColor(R.color.highlight_text_color);
        // These names sample both ends of the minute range (m00–m59) and the hour range (h01–h12);
        // the name becomes the failure message.
        for (String name : new String[] {"m00", "m59", "h01", "h12"}) {
            Bitmap dial = BitmapFactory.decodeStream(new FileInputStream(SD + "images/.hidden/" + name + ".png"));
            assertEquals(146, dial.getWidth());
            assertTrue(name, containsColour(dial, highlight));
        }
        // After m30 is deleted, a second start must show no dialog and not recreate m30, so an
        // incomplete set does not trigger regeneration.
        assertTrue(new File(SD + "images/.hidden/m30.png").delete());

        // The reset makes getLatestDialog null unless the second start shows a new dialog.
        ShadowDialog.reset();
        Robolectric.setupActivity(Clock.class);
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(new File(SD + "images/.hidden/m30.png").exists());
    }

    /** Runs the main looper until the background generation closes its dialog, for a minute at most. */
    static void awaitDismissal(Dialog dialog) throws InterruptedException {
        // 1200 × 50 ms gives at most 60 s of real time. The sleep lets the background thread work,
        // and idle runs whatever it posts to the main looper. The loop stops early once the dialog
        // is gone and does not fail on timeout, so the caller checks isShowing itself.
        for (int i = 0; i < 1200 && dialog.isShowing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static boolean containsColour(Bitmap bitmap, int colour) {
        // Pixels must match the colour exactly, alpha included.
        for (int x = 0; x < bitmap.getWidth(); x++)
            for (int y = 0; y < bitmap.getHeight(); y++)
                if (bitmap.getPixel(x, y) == colour) return true;
        return false;
    }

    @Test
    public void oldImagesAreRemoved() throws Exception {
        new File(SD + "images/.hidden/").mkdirs();
        // A file directly under images/ counts as an old image. After Clock starts, nothing
        // remains under SD, the .hidden image from startClock included.
        new File(SD + "images/h01.png").createNewFile();
        startClock();
        assertFalse(new File(SD).exists());
    }

    @Test
    public void menuHoldsSettingsAndAbout() throws Exception {
        Clock clock = startClock();
        clock.openOptionsMenu();
        // Menu positions are checked here: Settings first, About second, each with an icon.
        Menu menu = shadowOf(clock).getOptionsMenu();
        assertEquals("Settings", menu.getItem(0).getTitle().toString());
        assertEquals("About", menu.getItem(1).getTitle().toString());
        assertTrue(menu.getItem(0).getIcon() != null && menu.getItem(1).getIcon() != null);
    }

    @Test
    public void settingsApplyOnReturn() throws Exception {
        Clock clock = startClock();
        ShadowActivity shadow = shadowOf(clock);
        // clickMenuItem takes an item id, not a position: id 1 opens the settings and id 2 opens
        // the about box.
        assertTrue(shadow.clickMenuItem(1));
        Intent intent = shadow.getNextStartedActivityForResult().intent;

        // The settings screen is built from the exact intent Clock started for a result.
        EditPreferences settings = Robolectric.buildActivity(EditPreferences.class, intent).setup().get();
        assertTrue(settings.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        PreferenceScreen screen = settings.getPreferenceScreen();
        assertEquals(4, screen.getPreferenceCount());
        String[] keys = {"twenty_four_hour", "show_seconds", "landscape", "full_screen"};
        // The defaults are listed in the same order as keys.
        boolean[] defaults = {false, true, false, true};
        for (int i = 0; i < keys.length; i++)
            assertEquals(keys[i], defaults[i], ((CheckBoxPreference) screen.findPreference(keys[i])).isChecked());
        ((CheckBoxPreference) screen.findPreference("twenty_four_hour")).setChecked(true);
        ((CheckBoxPreference) screen.findPreference("landscape")).setChecked(true);

        // Back returns RESULT_CANCELED with no data, yet the new settings must still apply, so
        // Clock rereads preferences whatever the result code.
        shadow.receiveResult(intent, Activity.RESULT_CANCELED, null);
        assertTrue(clock.myClockView.mTwentyFourHour);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, clock.getRequestedOrientation());
    }

    @Test
    public void aboutShowsTextAndOkCloses() throws Exception {
        Clock clock = startClock();
        assertTrue(shadowOf(clock).clickMenuItem(2));
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about instanceof AboutDialog && about.isShowing());
        // The about text is taken as the first child of the layout that holds the OK button.
        TextView text = (TextView) ((ViewGroup) about.findViewById(R.id.buttonOK).getParent()).getChildAt(0);
        assertEquals(clock.getString(R.string.about_text), text.getText().toString());
        about.findViewById(R.id.buttonOK).performClick();
        // The dismissal is only seen after the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(about.isShowing());
    }
}
