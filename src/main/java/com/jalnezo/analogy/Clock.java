/*
 * Shows a full-screen analog clock and prepares the widget's images. onCreate renders the images
 * on a background thread when the hidden hour image is missing, and removes the app folder when an
 * image sits at the older path. It then loads four display preferences, sets up the window and
 * shows a ClockView. When the preferences screen returns, onActivityResult reloads the settings
 * and refreshClock reapplies them to the view.
 */
package com.jalnezo.analogy;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import java.io.FileInputStream;
import java.io.IOException;

public class Clock extends Activity {

	ClockView myClockView;
	SharedPreferences prefs;
	
	public static final String USER_PREFERENCE = "USER_PREFERENCES";
    
	/**
	 * These defaults match the fallbacks in updateFromPreferences, which overwrites them before
	 * first use.
	 */
	public boolean fullScreen = true;
	public boolean twentyFourHour = false;
	public boolean showSeconds = true;
	public boolean landscape = false;
		

    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// Generation is asynchronous, so the widget can run before the images exist and use its
		// bundled fallbacks.
		if(!isWidgetGenerated())
			generateWidgetImages();
		
		// Delete old images on the SD card
		if(isOldWidgetGenerated()) 
			GenerateClock.removeOldClockImages();
		
		// Must run before the window setup below, which reads fullScreen.
		updateFromPreferences();
		
		// Create the clock view and set it as the content of our Activity
		myClockView = new ClockView(this);

		// requestWindowFeature only works before setContentView, and updateFullscreenStatus calls
		// requestLayout on the view, so the view is built first and both run before
		// setContentView.
		setNoTitle();
		updateFullscreenStatus(fullScreen);
		
		setContentView(myClockView);
		
		refreshClock();
	}
	
	/**
	 * Copies the preference fields into the view and sets the orientation, then invalidates so the
	 * next draw uses them.
	 */
	private void refreshClock() {
		myClockView.mTwentyFourHour = twentyFourHour;
		myClockView.mShowSeconds = showSeconds;
		setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		myClockView.invalidate();
	}

    /**
     * Adds one of the two opposing window flags and clears the other, so they never both apply.
     */
    private void updateFullscreenStatus(boolean bFull)
    {
        if (bFull)
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
        else
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        myClockView.requestLayout();
    }
	
	
	
	public void setFullscreen() {  
		requestWindowFeature(Window.FEATURE_NO_TITLE);   
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);    
	}
	
	public void setNoTitle() {  
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}    
	
	private static final int MENU_SETTINGS = 1;
	private static final int MENU_ABOUT = 2;
	
	protected static final int ID_CREATE_WIDGET_IMAGES = 0;

	
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	super.onPrepareOptionsMenu(menu);
    	
    	// Clears and rebuilds the menu each time it is shown, so items are never added twice.
    	menu.clear();
    	
    	menu.add(Menu.NONE, MENU_SETTINGS, Menu.NONE, R.string.menu_settings);
    	menu.add(Menu.NONE, MENU_ABOUT, Menu.NONE, R.string.menu_about);
    	
		menu.findItem(MENU_SETTINGS).setIcon(android.R.drawable.ic_menu_preferences);
		menu.findItem(MENU_ABOUT).setIcon(android.R.drawable.ic_menu_info_details);
    	
    	return true;    	
    }
	
    
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);
		
		return true;
    }
    
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	super.onOptionsItemSelected(item);
    	boolean retValue = false;
    	
    	switch(item.getItemId()) {
    		case MENU_ABOUT:
    			showAbout();
    			retValue = true;
    			break;
    			
    		case MENU_SETTINGS:
    			// While preferences are open this requests the orientation opposite to the
    			// landscape setting; onActivityResult restores the preferred one.
    			setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    			startActivityForResult(new Intent(this, EditPreferences.class),0);
    			retValue = true;
    			break; 			
    		

    	}
    	return retValue;    	
    }
    
    private void updateFromPreferences() {
    	// This local shadows the prefs field. Keys are string resources whose text must match the
    	// keys in the XML that EditPreferences edits.
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	twentyFourHour = prefs.getBoolean((String)getText(R.string.twenty_four_hour), false);
    	showSeconds = prefs.getBoolean((String)getText(R.string.show_seconds), true);
    	landscape = prefs.getBoolean((String)getText(R.string.landscape), false);
    	fullScreen = prefs.getBoolean((String)getText(R.string.full_screen), true);
    
    }
    
    
	protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
	
	protected void showAbout(){
    	AboutDialog dialog = new AboutDialog(this);
    	dialog.show();
    }
	
	@Override
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog;
	    switch(id) {
	    case ID_CREATE_WIDGET_IMAGES:
	    	ProgressDialog progressDialog = new ProgressDialog(this);        
	    	// Cancelable, so the user can close the dialog while rendering goes on.
	    	progressDialog.setMessage("Generating widget...");
	    	progressDialog.setIndeterminate(true);
	    	progressDialog.setCancelable(true);
	    	dialog = progressDialog; 
	    	break;
	    default:
	        dialog = super.onCreateDialog(id);
	        break;
	    }
	    return dialog;
	}
	
	private void generateWidgetImages() {
		// Shows the progress dialog and renders on a new thread, which dismisses the dialog when
		// done; onCreate doesn't wait.
		showDialog(ID_CREATE_WIDGET_IMAGES);
		
		// Start lengthy operation in a background thread
        new Thread(new Runnable() {
            public void run() {
            	generateClockWidget();
            	dismissDialog(ID_CREATE_WIDGET_IMAGES);
            }
        }).start();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request and result codes are ignored; any return reloads and reapplies every setting.
		updateFromPreferences();
		refreshClock();
	}
	
	
	/**
	 * Small size with no prefix, so the files match AnalogyWidget's default getImagePrefix().
	 */
	private void generateClockWidget() {
		Context context = getApplicationContext();

		// drawDial picks each number's colour from resources, so the drawn colours don't depend on
		// these two arguments.
		GenerateClock gc = new GenerateClock(context, false, R.color.highlight_text_color, R.color.highlight_text_color);
		gc.generateClockImages();

		try {
			FileInputStream fis = context.openFileInput("h01.png");
			BitmapFactory.decodeStream(fis);
			fis.close();
		} catch (IOException e1) {
		}

	}

	/**
	 * Only opening the file matters: an IOException means not generated, and the decode result is
	 * ignored.
	 */
	private boolean isWidgetGenerated() {
		boolean retValue = false;
		try {
			String filename = "/sdcard/data/com.jalnezo.analogy/images/.hidden/h01.png";
			FileInputStream ois = new FileInputStream(filename);
			BitmapFactory.decodeStream(ois);
			ois.close();
			retValue = true;
		} catch (IOException e) {
			
		}

		return retValue;
	}
	
	/**
	 * Same check for h01.png directly under images/, outside .hidden; true makes onCreate delete
	 * the whole app folder on the card.
	 */
	private boolean isOldWidgetGenerated() {
		boolean retValue = false;
		try {
			String filename = "/sdcard/data/com.jalnezo.analogy/images/h01.png";
			FileInputStream ois = new FileInputStream(filename);
			BitmapFactory.decodeStream(ois);
			ois.close();
			retValue = true;
		} catch (IOException e) {
			
		}

		return retValue;
	}
	
	
}
