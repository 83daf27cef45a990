package com.jalnezo.analogy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (see README), not part of the test run: launches the app under Robolectric as
 * a launcher would, lets its first start finish, adds the widget to a home screen and writes what
 * both show to target/clock.png and target/widget.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // A first start, no widget images yet, on a device whose clock shows the wall time.
        GenerateClock.removeOldClockImages();
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        ClockTest.awaitDismissal(ShadowDialog.getLatestDialog());
        save(activity.getWindow().getDecorView(), "target/clock.png");

        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(AnalogyWidget.class, R.layout.widget_main);
        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
        widget.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        widget.layout(0, 0, widget.getMeasuredWidth(), widget.getMeasuredHeight());
        save(widget, "target/widget.png");
    }

    private static void save(View view, String path) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + path);
    }
}
