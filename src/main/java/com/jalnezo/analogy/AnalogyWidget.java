/*
 * Runs a home-screen clock widget that shows two pre-rendered PNGs from the hidden images folder
 * on the SD card that GenerateClock fills: an outer image for the hour and an inner one for the
 * minute. A system update broadcast makes onReceive schedule one alarm per widget, aligned to the
 * next whole minute and repeating every 60 seconds. Each alarm broadcast carries the
 * analogy_widget scheme, so it skips rescheduling and reaches onUpdate through the base class.
 * Deleting a widget rebuilds the same broadcast to cancel its alarm, and tapping the hour image
 * opens Clock.
 */
package com.jalnezo.analogy;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.format.Time;
import android.widget.RemoteViews;

import java.io.FileInputStream;
import java.io.IOException;

public class AnalogyWidget extends AppWidgetProvider {
    private static final String LOG_TAG = "AnalogyWidget";
    /**
     * The widget id becomes the last path segment of this URI, which keeps each widget's
     * PendingIntent distinct and marks alarm-driven updates.
     */
    public static final String URI_SCHEME = "analogy_widget";

    /**
     * Goes before the h/m letter of each file name; the empty prefix selects the set GenerateClock
     * writes when largerSize is false, and its large set uses "l_".
     */
    protected String getImagePrefix() {
        return "";
    }
    
	@Override
	public void onEnabled(Context context) {		
		super.onEnabled(context);
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		final int N = appWidgetIds.length;

        // Perform this loop procedure for each App Widget that belongs to this provider
        for (int i=0; i<N; i++) {
            int appWidgetId = appWidgetIds[i];
            
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_main);
            
            Time today = new Time();
        	today.setToNow();
        	
        	Bitmap outerBitmap;
        	Bitmap innerBitmap;
        	int disp_hour;
        	
    		
        	// Maps 0-23 to the 1-12 range of the hour images: 13 becomes 1, 0 becomes 12 and 12
        	// stays 12.
        	if (today.hour > 12)
        		disp_hour = today.hour - 12;
        	else if (today.hour == 0)
        		disp_hour = 12;
        	else 
        		disp_hour = today.hour;
        		
        	int disp_min = today.minute;
        		
	    		// %02d zero-pads, so nine o'clock reads h09.png and five past reads m05.png.
	    		String outerFilename = String.format("/sdcard/data/com.jalnezo.analogy/images/.hidden/%sh%02d.png", getImagePrefix(), disp_hour);
	    		String innerFilename = String.format("/sdcard/data/com.jalnezo.analogy/images/.hidden/%sm%02d.png", getImagePrefix(), disp_min);
        	// If either file can't be opened, both images fall back to the bundled h00 and m00
        	// drawables, so the two dials come from the same source.
        	try (FileInputStream ois = new FileInputStream(outerFilename);
        	     FileInputStream iis = new FileInputStream(innerFilename)) {
	    		innerBitmap = BitmapFactory.decodeStream(iis);
    			outerBitmap = BitmapFactory.decodeStream(ois);
        				
        	} catch (IOException e) {
        		outerBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.h00);
        		innerBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.m00);
        	}

        	views.setImageViewBitmap(R.id.inner,innerBitmap);
        	views.setImageViewBitmap(R.id.outer,outerBitmap);
        	
        	Intent notificationIntent = new Intent(context, Clock.class);
        		
        	// Request code 0 with no flags, so every widget shares one PendingIntent that launches
        	// Clock.
        	PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        	views.setOnClickPendingIntent(R.id.outer, pendingIntent);
        	
            // Tell the AppWidgetManager to perform an update on the current app widget
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
	}
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		// Rebuilds each widget's alarm broadcast with the same action and data URI used when
		// scheduling; PendingIntent matching ignores extras, so cancel finds that alarm even
		// though the id sits under a different extra key.
		for(int id : appWidgetIds) {
			Intent widgetUpdate = new Intent();
			widgetUpdate.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);          
			widgetUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
			widgetUpdate.setData(Uri.withAppendedPath(Uri.parse(URI_SCHEME
			                + "://widget/id/"), String.valueOf(id)));          
			PendingIntent newPending = PendingIntent.getBroadcast(context, 0, widgetUpdate, PendingIntent.FLAG_UPDATE_CURRENT );
			AlarmManager alarms = (AlarmManager) context .getSystemService(Context.ALARM_SERVICE);
			alarms.cancel(newPending);
			
		}
		
		super.onDeleted(context, appWidgetIds);
	}
	
	@Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
              
        // Deletion is handled by calling onDeleted directly for the single id; the base class
        // isn't called in this branch.
        if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
            final int appWidgetId = intent.getExtras().getInt( AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {                 
            		final int[] appWidgetIds = new int[] { appWidgetId };
            		this.onDeleted(context, appWidgetIds);
            }
        } else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
            
            // Only updates without the analogy_widget scheme schedule alarms; alarm broadcasts go
            // straight to super.onReceive, which hands their EXTRA_APPWIDGET_IDS to onUpdate.
            if(!URI_SCHEME.equals(intent.getScheme())) {
                    final int[] appWidgetIds = intent
                                    .getExtras()
                                    .getIntArray(
                                                    AppWidgetManager.EXTRA_APPWIDGET_IDS);
                                    // Refresh period in seconds: -1 would skip scheduling, and 60
                                    // gives a 60000 ms repeat.
                                    int updateRateSeconds = 60;
                                    
                                    for(int id : appWidgetIds) {
                                    
                                    		if( updateRateSeconds != -1 ) {
                                    			
                                    				// Scheduled alarm to refresh the widget
                                    				Intent widgetUpdate = new Intent();
                                    				widgetUpdate .setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                                    				// A one-element EXTRA_APPWIDGET_IDS array, because
                                    				// that is the key the base onReceive reads before
                                    				// calling onUpdate.
                                    				widgetUpdate .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,new int[] { id });
                                    				widgetUpdate.setData(Uri.withAppendedPath(Uri.parse( URI_SCHEME + "://widget/id/"), String.valueOf(id)));

                                    				// FLAG_UPDATE_CURRENT keeps one PendingIntent per
                                    				// widget URI, so scheduling again replaces that
                                    				// widget's alarm instead of adding another.
                                    				PendingIntent newPending = PendingIntent.getBroadcast( context, 0, widgetUpdate, PendingIntent.FLAG_UPDATE_CURRENT );
                                    				
                                    				
                                    				
                                    				// Align the first update with the start of the next minute
                                    				long firstTime = System.currentTimeMillis();
                                    				// Rounds up to the next minute: at 125300 ms the
                                    				// remainder is 5300, so 54700 is added to reach
                                    				// 180000; a time exactly on a boundary moves a full
                                    				// minute ahead.
                                    				firstTime += 60000 - (firstTime % 60000);
                                                    
                                                    
                                                    
                                                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                                            		alarmManager.set(AlarmManager.RTC, firstTime, newPending);
                                    			
                                    				AlarmManager alarms = (AlarmManager) context .getSystemService(Context.ALARM_SERVICE);
                                    				// The same PendingIntent again, so this repeating
                                    				// alarm replaces the one-shot one and starts at the
                                    				// same firstTime.
                                    				alarms.setRepeating(AlarmManager.RTC, firstTime, updateRateSeconds*1000, newPending);                                    				
                                    			
                                    		}             
                                    }
            }

            super.onReceive(context, intent);
        } else {
            super.onReceive(context, intent);
        }
    }
}
