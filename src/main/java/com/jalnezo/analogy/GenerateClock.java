/*
 * Renders the widget's dial images: 60 minute images and 12 hour images. Each is a transparent
 * square with every dial number drawn at its clock position, growing in size so the selected value
 * is largest and highlighted. They are saved as PNGs to the hidden folder on the card, under names
 * the widget rebuilds from the time and the prefix. The constructor fixes size, prefix and radii,
 * so each instance produces one size set.
 */
package com.jalnezo.analogy;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class GenerateClock {
		
	/**
	 * Image side in pixels; the constructor resets it to 146, or to 292 when largerSize is set.
	 */
	int mMaxDimension = 146;
	private boolean mLandscape = false;
	private String image_prefix = "";
	protected static final String large_image_prefix = "l_";
	
	
	public boolean mTwentyFourHour;
	private int textColour;
	/**
	 * Radius is half the side times mSizeFactor times a ring ratio: for the small set, 73 × 0.9 ×
	 * 0.85 truncates to 55 for minutes and 73 × 0.9 × 0.53 to 34 for hours.
	 */
	float mSizeFactor;
	float mMinutesRadiusRatio;
	float mHoursRadiusRatio;
	private Context context;
	
	private int highlight_colour;
	private int text_colour;
	private Paint textPaint;
	

	
	public GenerateClock(Context context,boolean largerSize, int backgroundColour, int textColour) {
		Resources r = context.getResources();
		
		this.textColour = textColour;		
		this.context = context;		
		
		highlight_colour = r.getColor(R.color.highlight_text_color);
		text_colour = r.getColor(R.color.text_color);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		image_prefix = largerSize ? large_image_prefix : "";
		mMaxDimension = (largerSize ? 292 : 146);
		mSizeFactor = 0.9f;
		mMinutesRadiusRatio = 0.85f;
		mHoursRadiusRatio = 0.53f;
		
		
		mTwentyFourHour = false;
	}
	
	public static void removeOldClockImages() {
		File f = new File("/sdcard/data/com.jalnezo.analogy/");
		deleteDirectory(f);
	}
	
	public void generateClockImages() {
		
		new File("/sdcard/data/com.jalnezo.analogy/images/.hidden/").mkdirs();

		textPaint.setColor(textColour);
		
		// Width of a two-digit number, used as the base text size
		float textWidth = textPaint.measureText("12");
		
		int px = mMaxDimension/2;
		
    	int clockRadius;
    	
		// Create minutes text images
		for(int minute = 0; minute < 60; minute++) {
			Bitmap bitmap = Bitmap.createBitmap(mMaxDimension, mMaxDimension, Bitmap.Config.ARGB_8888);  
			Canvas canvas = new Canvas(bitmap);
	    	clockRadius = (int) (px * mSizeFactor * mMinutesRadiusRatio);
	    	
			drawDial(canvas,minute,mMaxDimension/2,1.0f * textWidth,clockRadius,60,true,false,false);
			// Each save failure is caught on its own, so one bad write doesn't stop the other
			// images.
			try {
				String filename = String.format("/sdcard/data/com.jalnezo.analogy/images/.hidden/%sm%02d.png", image_prefix, minute);
				saveImageToCard(filename, bitmap);
			} catch (Exception e) {
			}
		}    	

		// Create hours text images
		for(int hour = 1; hour < 13; hour ++) {
			Bitmap bitmap = Bitmap.createBitmap(mMaxDimension, mMaxDimension, Bitmap.Config.ARGB_8888);  
			Canvas canvas = new Canvas(bitmap);
	    	clockRadius = (int) (px * mSizeFactor * mHoursRadiusRatio);
	    	
			// Hours use 1.8 times textWidth as the largest size; with mTwentyFourHour false they
			// use 1-12 and no zero padding.
			drawDial(canvas,hour,mMaxDimension/2,(float) (1.8 * textWidth),clockRadius,12,mTwentyFourHour,true,mTwentyFourHour);
			try {
				String filename = String.format("/sdcard/data/com.jalnezo.analogy/images/.hidden/%sh%02d.png", image_prefix, hour);
				saveImageToCard(filename, bitmap);
			} catch (Exception e) {
			}
		}    
	}
	
	
    protected void drawDial(	final Canvas canvas, 
    							int time,
    							final int clockWidth, 
    							float _textWidth, 
    							final int radius, 
    							final int divisions, 
    							final boolean pad, 
    							boolean hour, 
    							boolean twentyfourhour) {
    	
    	// x runs from 1 to divisions and sets both the size and which value is drawn; x ==
    	// divisions lands on time itself.
    	for (int x = 1; x < divisions + 1; x++) {
            
			// For hours the -1/+1 shifts the range to 1-12. For hour 3, x=12 gives
			// (3+12+12-1)%12+1 = 3 and x=1 gives 4.
			int num = ((time + x + divisions - (hour ? 1 : 0 )) % divisions + (  hour ? 1 : 0 ));
    		
            // The angle is num/divisions of a turn, clockwise from twelve; y subtracts the cosine
            // because canvas y grows downward.
            double pointX = (mLandscape ? mMaxDimension/2 : clockWidth ) + (radius * Math.sin(num * 2 * Math.PI / divisions));
            double pointY = (mLandscape ? clockWidth : mMaxDimension/2 ) - (radius * Math.cos(num * 2 * Math.PI / divisions));
            
            // In 12-hour mode this equals num, so each value is drawn at its own position; the
            // modulus is 24 only when twentyfourhour is true.
            int display_num = (
            						(time + x + divisions - (hour && !twentyfourhour ? 1 : 0 )) % (  (hour ? (twentyfourhour ? 24 : 12)  : divisions) ) + (hour && !twentyfourhour ? 1 : 0 )            		);
            
            if (x == divisions) {
                textPaint.setColor(highlight_colour);
            } else {
                textPaint.setColor(text_colour);
            }
            // Size grows with x, so time+1 gets 1/divisions of _textWidth and time itself gets the
            // full size.
            textPaint.setTextSize(x * _textWidth / divisions);
            // Shifts the text left and down by half its size so it sits about centred on the
            // point.
            float textX = (float) (pointX - (x * _textWidth / divisions / 2));
            float textY = (float) ( (x * _textWidth / divisions / 2) + pointY);
            
            if (display_num < 10) {    		
            	canvas.drawText((pad ? "0" : " ") + (display_num), textX ,textY,textPaint);
            } else {
            	canvas.drawText(display_num+"", textX, textY, textPaint);
            }
        }                
    }	
	
	
	/**
	 * Writes a blank, transparent 146-pixel PNG named h01.png to the app's private files, the same
	 * name Clock.generateClockWidget opens; write errors are caught.
	 */
	public void generateImage() {
		Resources r = context.getResources();
		
		int highlight_colour = r.getColor(R.color.highlight_text_color);
		int text_colour = r.getColor(R.color.text_color);
				
		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(text_colour);
		
		int px = 146;
		
		Bitmap bitmap = Bitmap.createBitmap(px, px, Bitmap.Config.ARGB_8888);  
		Canvas canvas = new Canvas(bitmap);
		
		try {
			FileOutputStream os = context.openFileOutput("h01.png", Context.MODE_WORLD_READABLE);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
			os.close();
		} catch (Exception e) {
		}
		
	}
	
	private void saveImage(String filename, Bitmap bitmap) throws IOException {
		FileOutputStream os = context.openFileOutput(filename, Context.MODE_WORLD_READABLE);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		os.flush();
		os.close();
	}
	
	/**
	 * try-with-resources closes the stream even if compress or flush fails; the IOException then
	 * reaches generateClockImages, which skips that image.
	 */
	private void saveImageToCard(String filename, Bitmap bitmap) throws IOException {
		try (FileOutputStream os = new FileOutputStream(filename)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
			os.flush();
		}
	}

	/**
	 * Deletes contents depth-first and then the folder itself; returns only that last delete,
	 * which is false when the path is absent.
	 */
	public static boolean deleteDirectory(File path) {
        if( path.exists() ) {
            File[] files = path.listFiles();
            for(int i=0; i<files.length; i++) {
                if(files[i].isDirectory()) {
                    deleteDirectory(files[i]);
                }
                else {
                    files[i].delete();
                }
            }
        }
        return( path.delete() );
    }


	
}
