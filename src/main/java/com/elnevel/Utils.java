package com.elnevel;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

/**
 * This class provides various helper methods to do common things
 *
 */
public class Utils {
	/** type the CrittercismKey in */
	public final static String CRITTERCISM_KEY = "YOUR_CRITTERCISM_APP_ID";
	/** indicate whether Crittercism should be used or not */
	public final static boolean CRITTERCISM_USAGE = true;
	
	
    /**
     * Get the size of the display as a {@code Point}
     * 
     * @param context
     * @return Point containing the screen dimensions
     */
    public static Point screenSize(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        // Width and height of the default display, in pixels.
        Point p = new Point(display.getWidth(), display.getHeight());
        return p;
    }

    /**
     * function returns Point that is proportional to the size of the screen
     * 
     * @param context
     * @param xProp
     *            proportion in the x-axis
     * @param yProp
     *            proportion in the y-axis
     * @return point with length according to the screen width and height of the
     *         parameters
     */
    public static Point getSizeFromScreen(Context context, float xProp,
            float yProp) {
        Point p = screenSize(context);

        // The cast truncates toward zero: width 1080 with xProp 0.33 gives 356.4, so 356.
        int xPix = (int) (p.x * xProp);
        int yPix = (int) (p.y * yProp);

        return new Point(xPix, yPix);

    }
    /**
     * Sleeps the current thread for the given time, ignoring interruptions.
     * 
     * @param time time to sleep in milliseconds
     */
    public static void delay(long time){
    	try{
    		Thread.sleep(time);
    	}
		catch(Exception e){
			return;
		}
    }
}
