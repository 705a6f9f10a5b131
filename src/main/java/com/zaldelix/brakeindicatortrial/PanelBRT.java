/*
 * Renders a tabbed dashboard from the static DataSet: live braking, acceleration and speed charts
 * under a large numeric header and wedge gauge, bar charts of each braking and acceleration, and a
 * daily history chart. doDraw chooses the screen from DataSet.selectedTab, paints the header, then
 * passes the header height as gdelta so the chart starts below it, and draws the GPS banner last.
 * Most sizes derive from p, a tenth of the shorter canvas side, and scales come from DataSet.sp
 * preferences read on every frame. Static previous/latest pairs with change timestamps carry the
 * header animation between frames, while the surface callbacks and pause/restart own a
 * CanvasThreadBRT.
 */
package com.zaldelix.brakeindicatortrial;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.text.DecimalFormat;

/**
 * Implements SurfaceHolder.Callback so that the surface lifecycle methods at the end of the class
 * own the drawing thread.
 */
public class PanelBRT extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * Previous and latest acceleration readings in hundredths of g, truncated from DataSet.accelG
	 * by doDraw; being static, all instances share them and they survive the view being recreated.
	 */
	public static int accel1;
	public static int accel2;
	/**
	 * Same previous/latest pair for braking, fed from DataSet.brakeG; drawBrakingRT reads them
	 * again to animate its own header.
	 */
	public static int brake1;
	public static int brake2;
	public static int indx;
	/**
	 * Previous and latest DataSet.speed values kept as floats, updated by doDraw on the speed tab
	 * and read by drawSpeed to animate the header.
	 */
	public static float speed1;
	public static float speed2;
	/**
	 * elapsedRealtime stamps of the last change of each pair; the header animation compares the
	 * current clock with these against a 500 ms window.
	 */
	public static long timeAccelChanged;
	public static long timeBrakeChanged;
	public static long timeSpeedChanged;
	/**
	 * Drawing thread; null until surfaceCreated or restart runs, which is why pause checks it
	 * while start assumes it exists.
	 */
	private CanvasThreadBRT canvasthread;
	int todayAverage;
	/**
	 * Must be assigned before drawGridHistory runs, since that method calls getDefaultDisplay on
	 * it; this covers the summary and history tabs.
	 */
	public WindowManager wm;
	private int chartType = 1;
	/**
	 * Index into colors, set to 1 here; it must stay between 0 and 2 or every
	 * Color.parseColor(colors[color]) call throws.
	 */
	private int color = 1;
	int days = 0;
	
	/**
	 * Hex colour strings, parsed with Color.parseColor on each frame by the chart methods.
	 */
	String[] colors = {
			"#FF9999",
			"#CCFF66",
			"#3399FF"
	};
	
	int todayValue = 0;
	int prevIndx = 0;
	int aver = 0;
	int cnt = 0;
	float maxStoredBraking = 0;
	int prevDays = 0;
	int lastSpeed = 0;
	int last_seconds = 0;
	int last_val = 80;
	
	/**
	 * Registers this view as its own holder callback, so the surface methods start and stop
	 * drawing.
	 */
	public PanelBRT(Context context) {
	    super(context);
	    
	    getHolder().addCallback(this);		
	}
	
	/**
	 * Constructor used when the view is inflated from a layout; it registers the same callback.
	 */
	public PanelBRT(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    
	    getHolder().addCallback(this);		

	}

	/**
	 * Draws the live-chart grid between y = gdelta + p and the baseline h - p: horizontal lines
	 * spaced dy going upward from the baseline, vertical lines every twelfth of the plot width,
	 * then white axes. Example for a 1080 x 1920 canvas with gdelta 400: p = 108, dy = (1920 - 400
	 * - 216)/4 = 326, so lines fall at 1812, 1486, 1160, 834 and 508, the last equal to gdelta + p
	 * and therefore still drawn; dx = 81 and x runs from 54 to 1026.
	 */
	public void drawGrid(Canvas canvas, int gdelta) {
	    Paint paint = new Paint();
	    paint.setColor(Color.DKGRAY);
	    
	    int h = canvas.getHeight();
	    int w = canvas.getWidth();
	    int p = Math.min(h, w)/10;

		float fontSize = 2*p/4.0f;

	    Paint txt = new Paint();
	   	txt.setTextSize(fontSize);
		Rect bounds = new Rect();
		String text = "average";

	   	txt.getTextBounds(text, 0, text.length(), bounds);
	    
		paint.setColor(
				Color.argb(200, Color.red(Color.DKGRAY),
								Color.green(Color.DKGRAY),
								Color.blue(Color.DKGRAY)));

		// spacing between the horizontal grid lines
		int dy = (h - gdelta - p - p)/4;

	    int cnt = 0;
	    int x, y;

	   	for(y = h - p; y >= gdelta + p; y -= dy) {
	    	// Counting from the bottom, lines with cnt 2 and 4 are drawn lighter: the middle and
	    	// the top of the chart, where the half-scale and full-scale labels are printed.
	    	if ((cnt == 2) || (cnt == 4)) 
	    		paint.setColor(Color.GRAY);
	    	
	    	canvas.drawLine(p/2, y, canvas.getWidth() - p/2, y,  paint);
	    	
	    	// The colour returns to opaque dark gray after each line, so only the first line keeps
	    	// the alpha-200 colour set above.
	    	paint.setColor(Color.DKGRAY);
	    	cnt += 1;
	    }
	    // Twelve columns across the plot width.
	    int dx = (w - p)/12;
	    int dx0 = p/2;
	    
	    cnt = 0;
	    int rows = 4;
	   	for(x = p/2; x <= canvas.getWidth() - p/2; x += dx) {
	   		// Columns four and eight from the left axis are lighter, splitting the width into
	   		// thirds that line up with the one-third and two-thirds time labels the live charts
	   		// print under the axis.
	   		if ((cnt == 8) || (cnt == 4) || (cnt == 4)) 
	    		paint.setColor(Color.GRAY);
	    	
	   		// Vertical lines span exactly four row spacings up from the baseline, so they end on
	   		// the top horizontal line even when dy was rounded down.
	   		canvas.drawLine(x, h - p - dy*rows, x, h - p, paint);
	    	
	    	paint.setColor(Color.DKGRAY);
	    	cnt += 1;
	    }

    	paint.setColor(
    			Color.argb(250, Color.red(Color.WHITE),
    							Color.green(Color.WHITE),
    							Color.blue(Color.WHITE)));

	   	// White axes drawn last so they sit above the grid: the left axis at x = p/2 and the
	   	// baseline at h - p.
	   	canvas.drawLine(dx0, h - p - dy*rows, dx0, h - p, paint);		

	    canvas.drawLine(dx0, h - p, w - dx0, h - p, paint);
	    paint.setColor(Color.GRAY);

	}

	/**
	 * Writes the labels of the two-half history screen: "Days: n" near the top of each half, BRAKE
	 * G and ACCEL G headers, and "0" and "days" at the ends of each baseline. Each lower-half
	 * label repeats the upper one shifted down by h/2, and the height of "BRAKE G" measured at
	 * size p/2.5 offsets every label.
	 */
	public void drawHistoryTitles(Canvas canvas, int days) {
	    int w = canvas.getWidth();
	    int h = canvas.getHeight();
	    int p = Math.min(h, w)/10;
	    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		paint.setTextSize(p/2);
		paint.setColor(Color.WHITE);

		// The day count text is not measured, so it starts at half the plot width less half a
		// margin rather than being centred.
		float xcenter = (w - p)/2 - p/2;
		float ycenter = 1.5f*p;

		canvas.drawText("Days: "+Integer.toString(days), xcenter , ycenter, paint);
		canvas.drawText("Days: "+Integer.toString(days), xcenter , ycenter + h/2, paint);
		paint.setTextSize(p/2.5f);
		Rect bounds = new Rect();
		paint.getTextBounds(("BRAKE G"), 0, ("BRAKE G").length(), bounds);

		canvas.drawText("BRAKE G ", p/2+p/10, p + bounds.height(), paint);
		canvas.drawText("ACCEL G ", p/2+p/10, p + h/2 + bounds.height() , paint);
		paint.setTextSize(p/2);
		canvas.drawText("0", p/2, h/2 - p/2 + bounds.height(), paint);
		canvas.drawText("0", p/2, h - p/2 + bounds.height(), paint);

		
		canvas.drawText("days", w - p/2 - p, h/2 - p/2 + bounds.height(), paint);
		canvas.drawText("days", w - p/2 - p, h - p/2 + bounds.height(), paint);
	}

	/**
	 * Draws the grid of one half of the history layout: n = 2 gives the upper half (baseline y0 =
	 * h/2 - p, top line at p), n = 1 the lower half (baseline h - p, top at h/2 + p). Horizontal
	 * lines step up by a quarter of h/2 - 2p; with h = 1920 and p = 108 the step is 186, so the
	 * upper half gets lines at 852, 666, 480 and 294, then the lighter top line at 108.
	 */
	public void drawGridHistory(Canvas canvas, int n) {
	    Paint paint = new Paint();
	    paint.setColor(Color.DKGRAY);
	    
	    int h = canvas.getHeight();
	    int w = canvas.getWidth();
	    int p = Math.min(h, w)/10;
	    int gd = p * 2;
	    int minGridValue;
	    
	    // Dereferences wm, so wm has to be set before any summary or history tab is drawn.
	    wm.getDefaultDisplay();
		if (n == 1) {
		   	minGridValue = h/2 + p;
		}
		else
			minGridValue = p;
		
		
		paint.setColor(
				Color.argb(200, Color.red(Color.DKGRAY),
								Color.green(Color.DKGRAY),
								Color.blue(Color.DKGRAY)));

	   	int y0 = h/n - p;
	   	int y;
	   	// y is an int while the step is a double; the compound assignment truncates each new
	   	// position back to an int.
	   	for(y = y0; y > minGridValue; y -= 0.25*(h/2 - gd)) {
	    	canvas.drawLine(p/2, y, w - p/2, y, paint);
	    }
	   	paint.setColor(Color.GRAY);
	    // The top line is drawn separately in lighter gray because the loop stops strictly above
	    // minGridValue.
	    canvas.drawLine(p/2, minGridValue, w - p/2, minGridValue, paint);
	    paint.setColor(Color.DKGRAY);
	    
	    
	    int dx0 = p/2;
	    
	   	int x;
	   	for(x = p/2; x < w - p/2; x += p * 2) {
	    }

    	paint.setColor(
    			Color.argb(250, Color.red(Color.WHITE),
    							Color.green(Color.WHITE),
    							Color.blue(Color.WHITE)));

	   	// White left axis from the top line down to the baseline, then the baseline itself.
	   	canvas.drawLine(dx0, minGridValue, dx0, y0, paint);		

	   	canvas.drawLine(dx0, y0, w - dx0, y0, paint);
	}
	
	/**
	 * Fills everything below the header band with two vertical gradients that meet in black at
	 * h/2: dark gray fading to black from gdelta down, then black back to dark gray toward the
	 * bottom. The strip above gdelta is left for the header the caller paints.
	 */
	void drawBackgroundGradient(Canvas canvas, int gdelta) {
		int w = canvas.getWidth();
		int h = canvas.getHeight();
		
	    Paint paint = new Paint();
	    
	    Shader shader1 = new LinearGradient(0,gdelta,0,h/2,Color.DKGRAY, Color.BLACK, Shader.TileMode.CLAMP);
	    Shader shader2 = new LinearGradient(0,h/2,0,h,Color.BLACK, Color.DKGRAY, Shader.TileMode.CLAMP);
	    
	    paint.setShader(shader1);
	    
	    canvas.drawRect(0, gdelta, w, h/2, paint);
	    paint.setShader(shader2);
	    canvas.drawRect(0, h/2, w, h, paint);

	}
	
	/**
	 * Same two-step gradient confined to the upper half, meeting in black at h/4; drawBraking and
	 * drawHistory paint it behind the upper chart.
	 */
	void drawBackgroundGradientHistory(Canvas canvas) {
		int w = canvas.getWidth();
		int h = canvas.getHeight();
		
	    Paint paint = new Paint();

	    Shader shader1 = new LinearGradient(0,0,0,h/4,Color.DKGRAY, Color.BLACK, Shader.TileMode.CLAMP);
	    Shader shader2 = new LinearGradient(0,h/4,0,h/2,Color.BLACK, Color.DKGRAY, Shader.TileMode.CLAMP);
	    
	    paint.setShader(shader1);

	    canvas.drawRect(0, 0, w, h/4, paint);
	    paint.setShader(shader2);
	    canvas.drawRect(0, h/4, w, h/2, paint);

	}

	/**
	 * Lower-half counterpart meeting in black at 3h/4; drawAccel and drawHistory paint it behind
	 * the lower chart, and together with the upper one it covers the whole canvas.
	 */
	void drawBackgroundGradientHistoryLower(Canvas canvas) {
		int w = canvas.getWidth();
		int h = canvas.getHeight();
		
	    Paint paint = new Paint();

	    Shader shader1 = new LinearGradient(0,h/2,0,h * 3/4,Color.DKGRAY, Color.BLACK, Shader.TileMode.CLAMP);
	    Shader shader2 = new LinearGradient(0,h*3/4,0,h,Color.BLACK, Color.DKGRAY, Shader.TileMode.CLAMP);
	    
	    paint.setShader(shader1);

	    canvas.drawRect(0, h/2, w, h * 3/4, paint);
	    paint.setShader(shader2);
	    canvas.drawRect(0, h * 3/4, w, h, paint);

	}


	/**
	 * Paints the GPS banner across the top and centres one line of text in it. The banner colour
	 * shows the state: translucent red when GPS is off, yellow while waiting for a fix, and with a
	 * fix a fainter tint chosen by DataSet.accuracy. Each string is measured so its width and
	 * height can centre it horizontally and vertically.
	 */
	void drawStatus(Canvas canvas) {
		int w = canvas.getWidth();		
		int h = canvas.getHeight();
		int p = Math.min(h, w)/10;

		Paint paint = new Paint();

		// The banner height and text size come from 80% of the usual margin unit.
		p = (int)(p * 0.8f);

		Paint txt = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

		txt.setTextSize(p/2);
		txt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		txt.setColor(Color.WHITE);
		
		Rect bounds = new Rect();
		String text;
		
		int txtHeight, txtWidth;
		
		text = "GPS enabled";
		txt.getTextBounds(text, 0, text.length(), bounds);
		
		txtWidth = Math.abs(bounds.right - bounds.left);		
		txtHeight = Math.abs(bounds.bottom - bounds.top);		

		text = "GPS is disabled";
		txt.getTextBounds(text, 0, text.length(), bounds);
		int txtWidth2 = Math.abs(bounds.right - bounds.left);		
		int txtHeight2 = Math.abs(bounds.bottom - bounds.top);		

		text = "waiting for GPS fix...";
		txt.getTextBounds(text, 0, text.length(), bounds);
		int txtWidth3 = Math.abs(bounds.right - bounds.left);		
		int txtHeight3 = Math.abs(bounds.bottom - bounds.top);		

		String accStatus = "";
		// Units default to imperial (feet) unless the metric_unit preference is set.
		boolean metric = DataSet.sp.getBoolean("metric_unit", false);
		
		
		if (DataSet.gpsEnabled) {
			if (!DataSet.isFixed) {
				// Without a fix the banner stays yellow; with a fix the green set in the else
				// branch is replaced by an accuracy tint just below.
				paint.setColor(Color.argb(100, Color.red(Color.YELLOW),
				Color.green(Color.YELLOW), Color.blue(Color.YELLOW)));

			}
			else {
				paint.setColor(Color.argb(100, Color.red(Color.GREEN),
				Color.green(Color.GREEN), Color.blue(Color.GREEN)));
			}

			// Accuracy bands: up to 10 is HIGH (green), above 10 up to 20 MEDIUM (cyan), above 20
			// LOW (red), all at alpha 50. In feet the value is divided by 0.3 and truncated, so an
			// accuracy of 15 in imperial mode reads "Accuracy 50 ft (MEDIUM)".
			if (DataSet.isFixed) {
				if (DataSet.accuracy <= 10) {
					paint.setColor(Color.argb(50, Color.red(Color.GREEN),
					Color.green(Color.GREEN), Color.blue(Color.GREEN)));
					if (metric)
						accStatus = "Accuracy "+Integer.toString((int)DataSet.accuracy)+" m (HIGH)";
					else
						accStatus = "Accuracy "+Integer.toString((int)(DataSet.accuracy/0.3f))+" ft (HIGH)";						
				}
				if ((DataSet.accuracy > 10) && (DataSet.accuracy <= 20)) {
					paint.setColor(Color.argb(50, Color.red(Color.CYAN),
					Color.green(Color.CYAN), Color.blue(Color.CYAN)));
					if (metric)
						accStatus = "Accuracy "+Integer.toString((int)DataSet.accuracy)+" m (MEDIUM)";
					else
						accStatus = "Accuracy "+Integer.toString((int)(DataSet.accuracy/0.3f))+" ft (MEDIUM)";						
				}
				if (DataSet.accuracy > 20) {
					paint.setColor(Color.argb(50, Color.red(Color.RED),
					Color.green(Color.RED), Color.blue(Color.RED)));
					if (metric)
						accStatus = "Accuracy "+Integer.toString((int)DataSet.accuracy)+" m (LOW)";
					else
						accStatus = "Accuracy "+Integer.toString((int)(DataSet.accuracy/0.3f))+" ft (LOW)";							

				}
				
			}			

			// The text baseline is p/2 plus half the measured text height, which centres the text
			// vertically in the banner.
			canvas.drawRect(0, 0, w, p, paint);
			if (DataSet.isFixed) {
				Rect statusBounds = new Rect();
				txt.getTextBounds(accStatus, 0, accStatus.length(), statusBounds);
				int statusWidth = Math.abs(statusBounds.right - statusBounds.left);
				int statusHeight = Math.abs(statusBounds.bottom - statusBounds.top);
				canvas.drawText(accStatus, w/2 - statusWidth/2, p/2 + statusHeight/2, txt);
			}
			else
				canvas.drawText("waiting for GPS fix...", w/2 - txtWidth3/2, p/2 + txtHeight3/2, txt);
		}
		else {
			paint.setColor(Color.argb(100, Color.red(Color.RED),
											Color.green(Color.RED),
											Color.blue(Color.RED)));
			canvas.drawRect(0, 0, w, p, paint);
			canvas.drawText("GPS is disabled", w/2 - txtWidth2/2, p/2 + txtHeight2/2, txt);
		}
			

	}

	/**
	 * Fills the whole canvas with opaque black.
	 */
	void drawBackgroundBlack(Canvas canvas) {
		int w = canvas.getWidth();
		int h = canvas.getHeight();
		
	    Paint paint = new Paint();
	    paint.setColor(Color.BLACK);
	    canvas.drawRect(0, 0, w, h, paint);
	}
	
	/**
	 * Draws the header: the value in bold white at font size 2p, followed by the title at a size
	 * 2.5 times smaller, the pair positioned around w/2 from their combined width. The value's
	 * baseline sits at its own height plus 1.5 p. Returns the title's baseline, which callers pass
	 * to drawIndicator as the gauge's vertical shift. Example: p = 108 and a value 156 px tall
	 * give vpos = 156 + 162 = 318 and a return value of 318 + 52 = 370.
	 */
	int drawText(Canvas canvas, String value, String title) {
	    int w = canvas.getWidth();		
	    int h = canvas.getHeight();
	    int p = Math.min(h, w)/10;

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	   	Paint txt = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		
		float fontSize = 2*p;
	   	
		paint.setTextSize(fontSize);
		paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		paint.setColor(Color.WHITE);

		txt.setTextSize(fontSize/2.5f);
		txt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		txt.setColor(Color.WHITE);

		Rect bounds = new Rect();
		paint.getTextBounds(value, 0, value.length(), bounds);

		int txtHeight = Math.abs(bounds.bottom - bounds.top);

		int txtWidth1 = Math.abs(bounds.right - bounds.left);		
		
		bounds = new Rect();
		txt.getTextBounds(title, 0, title.length(), bounds);
		int txtWidth2 = Math.abs(bounds.right - bounds.left);		
		
		int vpos = txtHeight + p + p/2;
		
		int hcenter = w/2;

		canvas.drawText(value, hcenter - (txtWidth2+txtWidth1)/2, vpos, paint);
		// The title's baseline is a third of the value's height below the value's baseline.
		canvas.drawText(title, hcenter + txtWidth1/2, vpos + txtHeight/3, txt);

		paint.setColor(Color.YELLOW);
		paint.setTextSize(p/2.7f);
		
		String adString = "free trial version ("+Integer.toString(DataSet.launches)+" launches left)";
		paint.getTextBounds(adString, 0, adString.length(), bounds);
		
		return vpos + txtHeight/3;
	}

	/**
	 * Returns the header value font size, 2p, the same size drawText uses.
	 */
	float getTextSize(Canvas canvas) {
	    int w = canvas.getWidth();		
	    int h = canvas.getHeight();
	    int p = Math.min(h, w)/10;

		float fontSize = 2*p;
		
		return fontSize;
		
	}
	
	/**
	 * Computes the height of the header band: value height plus title height, a further third of
	 * the value height, a gap of one fifteenth of the shorter side, and 10 px. Callers paint a
	 * dark gray rectangle of this height behind the header, and pass getTop of fixed strings as
	 * the chart's gdelta. Example: shorter side 1080, value 156 px and title 62 px tall give 156 +
	 * 62 + 52 + 72 + 10 = 352.
	 */
	int getTop(Canvas canvas, String value, String title) {
		int w = canvas.getWidth();
		int h = canvas.getHeight();
		int p = Math.min(h, w)/10;		
		float textSize = 2*p;
		
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	   	Paint txt = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		
		paint.setTextSize(textSize);
		paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

		txt.setTextSize(textSize/2.5f);
		txt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

		Rect bounds = new Rect();
		paint.getTextBounds(value, 0, value.length(), bounds);

		int txtHeight = Math.abs(bounds.bottom - bounds.top);

		bounds = new Rect();
		txt.getTextBounds(title, 0, title.length(), bounds);
		int txtHeight2 = Math.abs(bounds.bottom - bounds.top);		

		int totalHeight = txtHeight + txtHeight2;
		
		// Integer arithmetic in this order: 1080 * 2 = 2160, / 3 = 720, / 10 = 72.
		int gd = Math.min(h, w)*2/3/10;

		int currentPosition = 0;
		
 		currentPosition = totalHeight + txtHeight/3 + gd + 0 + 5;
		currentPosition += 5;
		
		
		return currentPosition;
	}
	
	/**
	 * Averages brakeValuesG over the first totalBrakes entries, draws that average as a
	 * translucent yellow horizontal line across the upper bar chart, and prints "average: x.xx g"
	 * centred at y = 1.8 p. Its margin unit is a twelfth of the shorter side, not the tenth
	 * drawBraking uses. With no brakings the average stays 0, so no line is drawn and the text
	 * reads 0.00.
	 */
	void drawBrakingAV(Canvas canvas, int gdelta)
	{
	    int w = canvas.getWidth();
	    int h = canvas.getHeight() - gdelta;
	    int p = Math.min(h + gdelta, w)/12;
	    
	    int gd = p*2;
	    
	    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    
	    float av = 0f;
	    for(int i = 0; i < DataSet.totalBrakes; i++)
	    	av += DataSet.brakeValuesG[i];
	    if (DataSet.totalBrakes > 0) av = av/DataSet.totalBrakes;
	    
	    int y = 0;
	    paint.setColor(Color.argb(150, Color.red(Color.YELLOW),
	    		Color.green(Color.YELLOW), Color.blue(Color.YELLOW)));

	    boolean auto = DataSet.sp.getBoolean("auto", true);

		float maxVal = Float.parseFloat(DataSet.sp.getString("brakingPref", "0.7"));
		
		y = h/2;
		float dy = y - gd;
		float val = av;
		// Manual scale: the chart height dy = h/2 - 2p represents the brakingPref value, default
		// 0.7.
		float i_val = dy*val/maxVal;

		// Auto scale uses 1.5 times the day's largest braking as the full height, and hides the
		// line when that maximum is 0. Example: average 0.3, maximum 0.4 and dy 780 give i_val =
		// 780 * 0.3 / 0.6 = 390.
		if (auto) {
			if (DataSet.maxDailyBraking !=0) {				
				i_val = dy*val/(1.5f*DataSet.maxDailyBraking);
			}
			else
				i_val = 0;
		}
		
	   	// The line's y counts up from half the height less one margin, the baseline the upper
	   	// chart's bars stand on.
	   	if (i_val != 0.0f)
	   		canvas.drawLine(p/2, gdelta + h/2 - i_val - p, canvas.getWidth() - p/2, gdelta + h/2 - i_val - p, paint);
	    
	    DecimalFormat df2 = new DecimalFormat( "0.00" );
		df2.setGroupingUsed( false );
		
	    // DecimalFormat follows the default locale, so a decimal comma is replaced to always show
	    // a point.
	    String text = df2.format(av).replace(",", ".");
	    
	   	paint.setTextSize(p/2);
	   	float minBrake = Float.parseFloat(DataSet.sp.getString("minBrakePref1", "0.15"));
	   	String lowAv = "";
	   	// An average below minBrakePref1 (default 0.15) gets a " (LOW)" suffix and green text.
	   	if (av < minBrake) {
	   		lowAv = " (LOW)";
	   		paint.setColor(Color.GREEN);
	   	}
	   	
	   	String avText = "average: "+text+" g"+lowAv;
	   	Rect bounds = new Rect();
	   	paint.getTextBounds(avText, 0, avText.length(), bounds);
		canvas.drawText(avText, w/2 - bounds.width()/2, 1.8f*p, paint);
	}

	/**
	 * Lower-half counterpart of drawBrakingAV over accelValuesG and totalAccels, scaled by
	 * accelPref (default 0.4) or by 1.5 times the day's largest acceleration. The line is measured
	 * up from the canvas bottom less one margin and the text sits at h/2 + 1.8 p, with the same
	 * twelfth-of-shorter-side margin and the same behaviour with zero samples.
	 */
	void drawAccelAV(Canvas canvas, int gdelta)
	{
	    int w = canvas.getWidth();
	    int h = canvas.getHeight() - gdelta;
	    int p = Math.min(h + gdelta, w)/12;
	    
	    int gd = p*2;
	    
	    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    
	    float av = 0f;
	    for(int i = 0; i < DataSet.totalAccels; i++)
	    	av += DataSet.accelValuesG[i];
	    if (DataSet.totalAccels > 0) av = av/DataSet.totalAccels;
	    
	    int y = 0;
	    paint.setColor(Color.argb(150, Color.red(Color.YELLOW),
	    		Color.green(Color.YELLOW), Color.blue(Color.YELLOW)));

	    boolean auto = DataSet.sp.getBoolean("auto", true);
		float maxVal = Float.parseFloat(DataSet.sp.getString("accelPref", "0.4"));
		
		y = h/2;
		float dy = y - gd;
		float val = av;
		float i_val = dy*val/maxVal;

		if (auto) {
			if (DataSet.maxDailyAcceleration !=0) {				
				i_val = dy*val/(1.5f*DataSet.maxDailyAcceleration);
			}
			else
				i_val = 0;
		}

		
	   	if (i_val != 0.0f)
	   		canvas.drawLine(p/2, canvas.getHeight() - i_val - p, canvas.getWidth() - p/2, canvas.getHeight() - i_val - p, paint);
	    
	    DecimalFormat df2 = new DecimalFormat( "0.00" );
		df2.setGroupingUsed( false );
		
	    String text = df2.format(av).replace(",", ".");
	    
	   	paint.setTextSize(p/2);
	   	float minAccel = Float.parseFloat(DataSet.sp.getString("minAccelPref1", "0.15"));
	   	String lowAv = "";
	   	// Below minAccelPref1 (default 0.15) the text turns green and gains " (LOW)".
	   	if (av < minAccel) {
	   		lowAv = " (LOW)";
	   		paint.setColor(Color.GREEN);
	   	}
	   	
	   	String avText = "average: "+text+" g"+lowAv;
	   	Rect bounds = new Rect();
	   	paint.getTextBounds(avText, 0, avText.length(), bounds);
		canvas.drawText(avText, w/2 - bounds.width()/2, h/2 + p*1.8f, paint);
	}
	
	/**
	 * Summary screen: braking bars in the upper half, then acceleration bars in the lower half;
	 * each method paints its own half's background and grid.
	 */
	void drawBrakeAndAccel(Canvas canvas, int gdelta, float brake, float accel) {
	    drawBraking(canvas, gdelta, brake);
	    drawAccel(canvas, gdelta, accel);
	}

	/**
	 * Draws one bar per recorded braking in the upper half, scaled by brakingPref or, in auto
	 * mode, by 1.5 times the day's largest braking, then labels the scale and overlays the average
	 * line through drawBrakingAV. The total count is printed centred just above the baseline.
	 */
	void drawBraking(Canvas canvas, int gdelta, float brake) {
	    int w = canvas.getWidth();		
	    int h = canvas.getHeight() - gdelta;
	    int p = Math.min(h + gdelta, w)/10;

	    int gd = p*2;
		
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

		int col = Color.parseColor("#00FF33");
		
		paint.setColor(Color.argb(150, Color.red(col),
							Color.green(col),
							Color.blue(col)));
	    
	    col = Color.parseColor(colors[color]);
	    
		paint2.setColor(Color.argb(200, Color.red(col),
							Color.green(col),
							Color.blue(col)));
	    
	    drawBackgroundGradientHistory(canvas);
	    drawGridHistory(canvas, 2);
		
	    // Bar width: up to 50 brakings each bar gets a fiftieth of the plot width, beyond that an
	    // even share so all bars fit. With w = 1080 and p = 108 that is 972/50 = 19 px, and 9 px
	    // for 100 brakings.
	    int dx = (1*(w - p))/50;
	    if (DataSet.totalBrakes < 50) dx = (1*(w - p))/50;
	    else
	    	dx = (1*(w - p))/DataSet.totalBrakes;
	    
		Paint txt1 = new Paint(Paint.ANTI_ALIAS_FLAG);
		txt1.setTextSize(p/2);
		txt1.setColor(Color.WHITE);
		Rect bounds1 = new Rect();
		String text1 = "total: "+Integer.toString(DataSet.totalBrakes)+" brakings";
		txt1.getTextBounds(text1, 0, text1.length(), bounds1);
			
		float xcenter = w/2 - bounds1.width()/2;
		float ycenter = h/2 - p/2 + gdelta;
		canvas.drawText(text1, xcenter , ycenter + bounds1.height()/2, txt1);
		canvas.drawText("0", p/2 + 5, h/2 - p/2 + gdelta, txt1);

	    DecimalFormat df2 = new DecimalFormat( "0.00" );
		df2.setGroupingUsed( false );
		
	    Paint amount = new Paint(); amount.setColor(Color.DKGRAY);

	    boolean auto = DataSet.sp.getBoolean("auto", true);
		float maxVal = Float.parseFloat(DataSet.sp.getString("brakingPref", "0.7"));

	    for(int j = 0; j < DataSet.totalBrakes; j ++) {
	    	
	    	// h is reset to the full canvas height here; with gdelta 0, as the summary tab passes,
	    	// this equals the value computed above, so the labels after the loop use the same h.
	    	h = canvas.getHeight();

			int y = h/2;

			// Chart height: half the canvas less the 2p margin band and gdelta.
			float dy = y - gd - gdelta;
			float val = DataSet.brakeValuesG[j];
			float i_val;

			if (!auto) {				
				i_val = val*dy/maxVal;
			}
			else {				
				// Auto mode maps 1.5 times the day's largest braking to the full height, so the
				// largest bar reaches two thirds of it. Example: maximum 0.4 g and dy 744 put a
				// 0.4 g braking at 496 px.
				i_val = val*dy/(1.5f*DataSet.maxDailyBraking);
			}
			
			// Each bar stands on the baseline h/2 - p; its right edge is dx - 1 past its left,
			// leaving a 1 px gap between neighbours.
			canvas.drawRect(p/2+1 + j*dx, h/2 - i_val - p, p/2+1 + j*dx + dx - 1 + 0, h/2 - p, paint);
		}
		
	   	DecimalFormat df = new DecimalFormat( "0.0" );
	   	df.setGroupingUsed( false );
	   	// Scale labels: full scale near the top and half scale mid-chart. Manual values show one
	   	// decimal and auto values two; with no brakings the fixed placeholders 0.1 g and 0.05 are
	   	// shown instead.
	   	if (!auto) {
		    String text = df.format(maxVal).replace(",", ".");
	   		if (DataSet.totalBrakes == 0)
	   			canvas.drawText( "0.1 g", p/2 + 5, bounds1.height() + p + 2, txt1);
	   		else
	   			canvas.drawText( text+" g", p/2 + 5, bounds1.height() + p + 2, txt1);

	   		text = df.format(maxVal/2).replace(",", ".");
	   		if (DataSet.totalBrakes == 0)
		    	canvas.drawText( "0.05", p/2 + 5, p + (1*h/2 - gd)/2, txt1);
	   		else
		    	canvas.drawText( text, p/2 + 5, p + (1*h/2 - gd)/2, txt1);
		    
	   	}
	   	else {
		    String text = df2.format(1.5f*DataSet.maxDailyBraking).replace(",", ".");
	   		if (DataSet.totalBrakes == 0)
		   		canvas.drawText( "0.1 g", p/2 + 5, bounds1.height() + p + 2, txt1);
	   		else
	   			canvas.drawText( text+" g", p/2 + 5, bounds1.height() + p + 2, txt1);
		    
	   		text = df2.format(1.5f*DataSet.maxDailyBraking/2f).replace(",", ".");
	   		if (DataSet.totalBrakes == 0)
		    	canvas.drawText( "0.05", p/2 + 5, p + (1*h/2 - gd)/2, txt1);
	   		else
	   			canvas.drawText( text, p/2 + 5, p + (1*h/2 - gd)/2, txt1);
		   	
	   	}

		drawBrakingAV(canvas, gdelta);


	}
	
	/**
	 * Lower-half mirror of drawBraking over accelValuesG: bars stand on the canvas bottom less p,
	 * scaled by accelPref (default 0.4) or by 1.5 times the day's largest acceleration, labels are
	 * shifted down by h/2, and drawAccelAV adds the average line.
	 */
	void drawAccel(Canvas canvas, int gdelta, float accel) {
	    int w = canvas.getWidth();		
	    int h = canvas.getHeight() - gdelta;
	    int p = Math.min(h + gdelta, w)/10;
	    int gd = p*2;
		Paint paint = new Paint();
		Paint paint0 = new Paint();
		Paint paint2 = new Paint();
		Paint paint3 = new Paint();
		
		paint.setColor(Color.argb(150, Color.red(Color.RED),
				Color.green(Color.RED),
				Color.blue(Color.RED)));

		int col = Color.parseColor("#FF0000");
		
		paint2.setColor(Color.argb(150, Color.red(col),
				Color.green(col),
				Color.blue(col)));
	    
		col = Color.parseColor(colors[color]);
		
		paint3.setColor(Color.argb(200, Color.red(col),
				Color.green(col),
				Color.blue(col)));
	    
		paint3.setTextSize(14);
	    
		col = Color.parseColor(colors[color]);
		
		
		paint0.setColor(Color.argb(220, Color.red(col),
				Color.green(col),
				Color.blue(col)));
	    
	    drawBackgroundGradientHistoryLower(canvas);
	    drawGridHistory(canvas, 1);

	    // Same width rule as for brakings: a fiftieth of the plot width up to 50 accelerations,
	    // then an even share.
	    int dx = (1*(w - p))/50;
	    if (DataSet.totalAccels < 50) dx = (1*(w - p))/50;
	    else
	    	dx = (1*(w - p))/DataSet.totalAccels;
	    
		Paint txt1 = new Paint(Paint.ANTI_ALIAS_FLAG);
		txt1.setTextSize(p/2);
		txt1.setColor(Color.WHITE);

		String text1 = "total: "+Integer.toString(DataSet.totalAccels)+" accelerations";

		Rect bounds1 = new Rect();
		txt1.getTextBounds(text1, 0, text1.length(), bounds1);
			
		float xcenter = w/2 - bounds1.width()/2;
		// Label positions are taken from the bottom of the canvas because they belong to the lower
		// half.
		float ycenter = h - p/2 + gdelta;
		canvas.drawText(text1, xcenter , ycenter + bounds1.height()/2, txt1);
		canvas.drawText("0", p/2 + 5, h - p/2 + gdelta, txt1);
		
	    DecimalFormat df2 = new DecimalFormat( "0.00" );
		df2.setGroupingUsed( false );
		
	    Paint amount = new Paint(); amount.setColor(Color.DKGRAY);

	    boolean auto = DataSet.sp.getBoolean("auto", true);
		float maxVal = Float.parseFloat(DataSet.sp.getString("accelPref", "0.4"));

	    for(int j = 0; j < DataSet.totalAccels; j ++) {
	    	
	    	h = canvas.getHeight();
	    	int y = h/2;
			float dy = y - gd - gdelta;
			float val = DataSet.accelValuesG[j];
			float i_val;

			if (!auto) {				
				i_val = val*dy/maxVal;
			}
			else {				
				i_val = val*dy/(1.5f*DataSet.maxDailyAcceleration);
			}

			canvas.drawRect(p/2+1 + j*dx, canvas.getHeight() - i_val - p, p/2+1 + j*dx + dx - 1 + 0, canvas.getHeight() - p, paint);
	    	
		}

	   	// Unlike drawBraking, manual-mode labels here also show two decimals.
	   	if (!auto) {
		    String text = df2.format(maxVal).replace(",", ".");
		    
	    	if (DataSet.totalAccels == 0)
	    		canvas.drawText( "0.1 g", p/2 + 5, bounds1.height() + p + h/2 + 2, txt1);
	    	else
	    		canvas.drawText( text+" g", p/2 + 5, bounds1.height() + p + h/2 + 2, txt1);

	    	text = df2.format(maxVal/2).replace(",", ".");
	    	if (DataSet.totalAccels == 0)
	    		canvas.drawText( "0.05", p/2 + 5, p + h/2 + (1*h/2 - gd)/2, txt1);
	    	else
	    		canvas.drawText( text, p/2 + 5, p + h/2 + (1*h/2 - gd)/2, txt1);
	    
	   	}
	   	else {
		    String text = df2.format(1.5f*DataSet.maxDailyAcceleration).replace(",", ".");
		    if (DataSet.totalAccels == 0)
		   		canvas.drawText( "0.1 g", p/2 + 5, bounds1.height() + p + h/2 + 2, txt1);
		   	else
		   		canvas.drawText( text+" g", p/2 + 5, bounds1.height() + p + h/2 + 2, txt1);
				
		    text = df2.format(1.5f*DataSet.maxDailyAcceleration/2f).replace(",", ".");
		    if (DataSet.totalAccels == 0)
		    	canvas.drawText( "0.05", p/2 + 5, p + h/2 + (1*h/2 - gd)/2, txt1);
		   	else
		   		canvas.drawText( text, p/2 + 5, p + h/2 + (1*h/2 - gd)/2, txt1);
		   	
	   	}
	   	
		drawAccelAV(canvas, gdelta);
		
	}

	/**
	 * Plots speed over the time window given by timePref seconds as a stroked path, between the
	 * baseline h - p and the header band ending at gdelta. The scale is a fixed speedPref step or,
	 * in auto mode, 1.5 times DataSet.maxRTSpeed. It also repaints the header with an animated
	 * value, prints speed and time axis labels, and clears DataSet.filled at the end.
	 */
	public void drawSpeed(Canvas canvas, int gdelta) {
	    int w = canvas.getWidth();		
	    int h = canvas.getHeight();
	    int p = Math.min(h, w)/10;

	    Paint paint = new Paint();
		Paint paint0 = new Paint();
		Paint paint2 = new Paint();
		int col = Color.parseColor("#0066CC");
		
		paint.setColor(Color.argb(255, Color.red(col),
				Color.green(col),
				Color.blue(col)));
	    
	    paint.setAntiAlias(true);
	    paint.setStrokeWidth(p/8.0f);
	    paint.setStyle(Paint.Style.STROKE);

		col = Color.parseColor("#FF0000");
		
		paint2.setColor(Color.argb(150, Color.red(col),
				Color.green(col),
				Color.blue(col)));
	    
		col = Color.parseColor(colors[color]);
		
		paint0.setColor(Color.argb(220, Color.red(col),
				Color.green(col),
				Color.blue(col)));
		
	    Path path = new Path();

	    drawBackgroundGradient(canvas, gdelta);

	    drawGrid(canvas, gdelta);
	    
	    long speedAnchor1 = DataSet.speedTimes[0];
	    
	    Paint txt = new Paint();
	    txt.setColor(Color.DKGRAY);

	   	boolean auto = DataSet.sp.getBoolean("auto", true);
	   	int maxSpeedFixed = Integer.parseInt(DataSet.sp.getString("speedPref", "3"));
		// Speeds are shown unscaled with the "kmh" unit and multiplied by 0.62 for "mph", both for
		// comparing against the scale and for plotting.
		float k = 0.62f;
		
		int maxSpeed = 70;
		boolean metric = DataSet.sp.getBoolean("metric_unit", false);

		// speedPref indexes the full scale: 1 to 7 give 70 to 250 kmh in steps of 30, or 40 to 160
		// mph in steps of 20; the default "3" gives 130 kmh or 80 mph, and any other index leaves
		// 70.
		if (metric) {
			if (maxSpeedFixed == 1) maxSpeed = 70;
			if (maxSpeedFixed == 2) maxSpeed = 100;
			if (maxSpeedFixed == 3) maxSpeed = 130;
			if (maxSpeedFixed == 4) maxSpeed = 160;
			if (maxSpeedFixed == 5) maxSpeed = 190; 
			if (maxSpeedFixed == 6) maxSpeed = 220;
			if (maxSpeedFixed == 7) maxSpeed = 250;			
		}
		else {
			if (maxSpeedFixed == 1) maxSpeed = 40;
			if (maxSpeedFixed == 2) maxSpeed = 60;
			if (maxSpeedFixed == 3) maxSpeed = 80;
			if (maxSpeedFixed == 4) maxSpeed = 100;
			if (maxSpeedFixed == 5) maxSpeed = 120; 
			if (maxSpeedFixed == 6) maxSpeed = 140;
			if (maxSpeedFixed == 7) maxSpeed = 160;			
		}
		
		
		float fontSize = 2*p/5.0f;

	    Paint txt1 = new Paint();
	   	txt1.setTextSize(fontSize);
		Rect bounds = new Rect();
		String text = "average";

	   	txt1.getTextBounds(text, 0, text.length(), bounds);
	    
	   	// zero line of the chart
	   	int yBottom = h - p;
	   	// Start point of the path. In manual mode a first sample above full scale is placed at the
	   	// top of the chart; otherwise its height is the range times value over maxSpeed. Example:
	   	// a range of 1000 px and 65 kmh on a 130 kmh scale put it 500 px above the baseline.
	   	if (!auto) {
			if (metric) {
	    		if (DataSet.speedValues[0] > maxSpeed)				
	    			path.moveTo(p/2 + 1, yBottom - (yBottom - gdelta - p));
	    		else
	    			path.moveTo(p/2 + 1, yBottom - (yBottom - gdelta - p)*1.0f*DataSet.speedValues[0] / maxSpeed);
			}
			else {
	    		if (DataSet.speedValues[0]*k > maxSpeed)          
	    			path.moveTo(p/2 + 1, yBottom - (yBottom - gdelta - p));
	    		else				
	    			path.moveTo(p/2 + 1, yBottom - (yBottom - gdelta - p)*k*DataSet.speedValues[0] / maxSpeed);
			}
	   	}
	   	else {
		    // In auto mode the path starts on the baseline while no maximum has been recorded, so
		    // nothing is divided by zero.
		    if (DataSet.maxRTSpeed > 0)
		    	path.moveTo(p/2 + 1, yBottom - (yBottom - gdelta - p)*DataSet.speedValues[0] / (1.5f*DataSet.maxRTSpeed));
		    else
		    	path.moveTo(p/2 + 1, h - p);
		}
		
	    // With fewer than two samples the segment loop below draws nothing, so the header is drawn
	    // here from the unanimated DataSet.speed, converted and clamped at 0.
	    if (DataSet.speedCount < 2) {
			int speed = Math.round(DataSet.speed);
			String metricUnit = "mph";
			float k1 = 0.62f;
			if (metric) {
				k1 = 1.0f;			
				metricUnit = "kmh";
			}
			int speedVal = (int) (k1*speed);
			if (speedVal < 0) speedVal = 0;

		    int bottom = getTop(canvas, Integer.toString(speedVal), metricUnit);

		    // The dark gray band up to getTop covers the previous header before the new digits are
		    // written.
		    canvas.drawRect(0, 0, canvas.getWidth(), bottom, txt);

	    	int txtPos = drawText(canvas, Integer.toString(speedVal), metricUnit);

	    	int col1 = Color.parseColor("#0066CC");
	    	// The final -10 is the brakeAV argument; being negative it makes drawIndicator skip
	    	// its daily-average block.
	    	drawIndicator(canvas, Color.argb(180, Color.red(col1), Color.green(col1), Color.blue(col1)), speedVal, txtPos, -10);
		}
	    
		if (DataSet.speedCount > 0) {
			// Each pass adds the segment from sample i - 1 to sample i. When neither end is
			// clamped the control point equals the previous sample, so the quadratic curve
			// degenerates into a straight segment.
			for(int i = 1; i < DataSet.speedCount; i++)
			{
				// While DataSet.filled is set the segments are skipped; the flag is cleared at the
				// end of the method, so it suppresses one frame of the trace.
				if (!DataSet.filled) {
					// x is the sample's offset from the first sample, in speedTimes units, scaled
					// so that timePref * 1000 spans the plot width. Example: timePref 30 and a
					// plot width of 972 put a sample 15000 after the first at 15000 * 972 / 30000
					// = 486. The long arithmetic truncates before the float conversion.
					long totalSeconds = DataSet.speedTimes[i] - speedAnchor1;
					
					long totalSecondsPrev = DataSet.speedTimes[i-1] - speedAnchor1;

					int maxSec = Integer.parseInt(DataSet.sp.getString("timePref", "30"))*1000;
					float x1 = totalSeconds*(w - p)/maxSec;
					float x1_prev = totalSecondsPrev*(w - p)/maxSec;
					
					float x0 = p/2 + 1;
					float range = yBottom - gdelta - p;
					
					if (!auto) {
						if (metric) {
					    	// In manual mode a segment with either end above full scale is drawn
					    	// flat along the top of the chart.
					    	if ((DataSet.speedValues[i] > maxSpeed) || (DataSet.speedValues[i-1] > maxSpeed) )
					    		path.quadTo(x0 + x1_prev, yBottom - (yBottom - gdelta - p), 
					    				x0 + x1, yBottom - (yBottom - gdelta - p));
					    	else
					    		path.quadTo(x0 + x1_prev, yBottom - DataSet.speedValues[i-1]*(range*1.0f) / maxSpeed, 
					    				x0 + x1, yBottom - (range*1.0f)*DataSet.speedValues[i] / maxSpeed);
						}
						else {
					    	if (DataSet.speedValues[i]*k > maxSpeed || DataSet.speedValues[i-1]*k > maxSpeed)
					    		path.quadTo(x0 + x1_prev, yBottom - (yBottom - gdelta - p), 
					    				x0 + x1, yBottom - (yBottom - gdelta - p));
					    	else
					    		path.quadTo(x0 + x1_prev, yBottom - DataSet.speedValues[i-1]*(range*k) / maxSpeed, 
					    				x0 + x1, yBottom - (range*k)*DataSet.speedValues[i] / maxSpeed);
						}
					}
				    else {
			    		// Auto mode scales both ends by 1.5 times maxRTSpeed, or lays the segment
			    		// on the baseline while no maximum exists.
			    		if (DataSet.maxRTSpeed > 0)
				    		path.quadTo(x0 + x1_prev, yBottom - DataSet.speedValues[i-1]*range / (1.5f*DataSet.maxRTSpeed), 
				    				x0 + x1, yBottom - range*DataSet.speedValues[i] / (1.5f*DataSet.maxRTSpeed));
			    		else
					    	path.quadTo(x0 + x1_prev, h - p, x0 + x1, h - p);
				    }
					// The path keeps every earlier segment, so each draw repaints the trace so
					// far.
					canvas.drawPath(path, paint);
				}
				
				long speedAnchor = SystemClock.elapsedRealtime();
		    	
				// animate the displayed value towards the latest speed over 500 ms
				int change = (int) (speed2 - speed1);
				// change is the whole-unit difference between the two latest speeds and step the
				// milliseconds per unit, so the shown value counts from speed1 toward speed2
				// within 500 ms, then takes DataSet.speed. Example: 40 to 50 gives step 50, and
				// 200 ms after the change the header shows 44. A drop gives a negative step and
				// counts down; a change over 500 units makes step 0, leaving speed1 shown.
				int displayed = Math.round(speed1);
				if (change != 0) {
					int step = 500/change;
					if (step != 0) {
						if (speedAnchor - timeSpeedChanged < 500)
							displayed += (int)((speedAnchor - timeSpeedChanged)/step);
						else
							displayed = Math.round(DataSet.speed);
					}
				}
				
				String metricUnit = "mph";
				float k1 = 0.62f;
				if (metric) {
					k1 = 1.0f;			
					metricUnit = "kmh";
				}
				// The animated value is converted to mph when needed, truncated and clamped at 0
				// before formatting.
				int val = (int) (k1*displayed);
				if (val < 0) val = 0;

			    int bottom = getTop(canvas, Integer.toString(val), metricUnit);

			    canvas.drawRect(0, 0, canvas.getWidth(), bottom, txt);
		    	int txtPos = drawText(canvas, Integer.toString(val), metricUnit);
		    	
				int col1 = Color.parseColor("#0066CC");
		    	drawIndicator(canvas, Color.argb(180, Color.red(col1), Color.green(col1), Color.blue(col1)), val, txtPos, -10);
		    }
			
			
		}


	    Paint txtT = new Paint(Paint.ANTI_ALIAS_FLAG);
	    txtT.setTextSize(p/2);
		txtT.setColor(Color.WHITE);
		
		// Scale labels at the top and middle of the left axis: the chosen full scale and half of
		// it in manual mode, or 1.5 times maxRTSpeed and half of that in auto mode, multiplied by
		// 0.62 for mph.
		if (!auto) {
			if (metric) {
				canvas.drawText(Integer.toString(maxSpeed) + " kmh", p/2 + 5, gdelta + p + p/2, txtT);		
				canvas.drawText(Integer.toString(maxSpeed/2), p/2 + 5, h - p - (h - p - gdelta - p)/2 + p/2, txtT);		
			}
			else {
				canvas.drawText(Integer.toString(maxSpeed) + " mph", p/2 + 5, gdelta + p + p/2, txtT);		
				canvas.drawText(Integer.toString(maxSpeed/2), p/2 + 5, h - p - (h - p - gdelta - p)/2 + p/2, txtT);
			}
		}
		else {
			if (metric) {			
				canvas.drawText(Integer.toString((int)(DataSet.maxRTSpeed*1.5f))+"  kmh", p/2 + 5, gdelta + p + p/2, txtT);		
				canvas.drawText(Integer.toString((int)(DataSet.maxRTSpeed*1.5f/2)), p/2 + 5, gdelta + p + (h - p - gdelta - p)/2 + p/2, txtT);		
			}
			else {			
				canvas.drawText(Integer.toString((int)(DataSet.maxRTSpeed*1.5f*0.62f))+"  mph", p/2 + 5, gdelta + p + p/2, txtT);		
				canvas.drawText(Integer.toString((int)(DataSet.maxRTSpeed*0.62f*1.5f/2)), p/2 + 5, gdelta + p + (h - p - gdelta - p)/2 + p/2, txtT);		
			
			}

		}
		Rect bounds1 = new Rect();
		// Time labels at 0, one third, two thirds and the full window, matching the lighter grid
		// columns; timePref 30 gives 0, 10, 20 and "30 sec". The measured length t.length() + 4
		// covers the whole "t sec" string, which is right-aligned at the end of the axis.
		String t = DataSet.sp.getString("timePref", "30");
		
	    txtT.getTextBounds(t + " sec", 0, t.length() + 4, bounds1);
		// Integer.valueOf throws if timePref is not a whole number, so the preference must hold an
		// integer string.
		int maxSec = Integer.valueOf(t);
		String sec = Integer.toString(maxSec/3);

		canvas.drawText(sec, (w - p)/3 + p/2 - bounds1.width()/4, h - p/3, txtT);
		canvas.drawText(Integer.toString(maxSec*2/3), (w - p)*2/3 + p/2 - bounds1.width()/4, h - p/3, txtT);

		sec = t + " sec";
		canvas.drawText("0", p/2+5, h - p/3, txtT);
		canvas.drawText(sec, w - p/2 - 5 - bounds1.width(), h - p/3, txtT);

		// Clears the skip flag so the next frame plots the trace again.
		if (DataSet.filled) {
	    	DataSet.filled = false;
		}
	}

	/**
	 * Live braking chart with the same layout and flow as drawSpeed, over DataSet.brakeValues,
	 * scaled by brakingPref (default 0.7) or 1.5 times DataSet.maxRTBraking, with DataSet.filledB
	 * as the one-frame skip flag. Its header shows g to two decimals, animated from brake1 and
	 * brake2, and the gauge receives today's entry dailyBrakes[totalDays] as the daily average.
	 */
	public void drawBrakingRT(Canvas canvas, int gdelta) {
	    int w = canvas.getWidth();		
	    int h = canvas.getHeight();
	    int p = Math.min(h, w)/10;
    	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		Paint paint1 = new Paint();
		Paint paint2 = new Paint();
		Paint paint3 = new Paint();
		int col = Color.parseColor("#00FF33");

		paint.setColor(Color.argb(150, Color.red(col),
											Color.green(col),
		       					Color.blue(col)));
	    paint.setAntiAlias(true);
	    paint.setStrokeWidth(p/8.0f);
	    paint.setStyle(Paint.Style.STROKE);

		col = Color.parseColor("#FF0000");
		
		paint2.setColor(Color.argb(150, Color.red(col),
											Color.green(col),
		       					Color.blue(col)));

		col = Color.parseColor(colors[color]);
		
		paint3.setColor(Color.argb(200, Color.red(col),
											Color.green(col),
		       					Color.blue(col)));
		paint3.setTextSize(14);

		col = Color.parseColor(colors[color]);
		
	    paint1.setColor(Color.argb(220, Color.red(col),
											Color.green(col),
		       					Color.blue(col)));
		
	    Path path = new Path();
	    
	    drawBackgroundGradient(canvas, gdelta);
	    
	    drawGrid(canvas, gdelta);

	    long speedAnchor1 = DataSet.speedTimes[0];
	    
	    Paint txt = new Paint();
	    txt.setColor(Color.DKGRAY);
	    
	   	boolean auto = DataSet.sp.getBoolean("auto", true);
	   	float maxValB = Float.parseFloat(DataSet.sp.getString("brakingPref", "0.7"));
	   	
		float fontSize = 2*p/5.0f;
	    
	    Paint txt1 = new Paint();
	   	txt1.setTextSize(fontSize);
		Rect bounds = new Rect();
		String text = "average";
	   	txt1.getTextBounds(text, 0, text.length(), bounds);
	    
	   	// zero line of the chart
	   	int yBottom = h - p;
	   	// The start point is clamped to the top when the first sample exceeds brakingPref; in auto
	   	// mode it falls back to the baseline while maxRTBraking is 0.
	   	if (!auto) {
			if (DataSet.brakeValues[0] > maxValB)				
		    	path.moveTo(p/2 + 1, yBottom - (yBottom - p - gdelta));
	    	else
			   	path.moveTo(p/2 + 1, yBottom - (yBottom - p - gdelta)*DataSet.brakeValues[0] / maxValB);
	   	}
	   	else {
		    if (DataSet.maxRTBraking > 0)
		    	path.moveTo(p/2 + 1, yBottom - (yBottom - p - gdelta)*DataSet.brakeValues[0] / (1.5f*DataSet.maxRTBraking));
		    else
		    	path.moveTo(p/2 + 1,  h - p);
		}
		
	    canvas.drawPath(path, paint);
	    
	    // With fewer than two samples the header shows DataSet.brakeG directly, clamped at 0.
	    if (DataSet.speedCount < 2) {
			float speedG = DataSet.brakeG;
						
			DecimalFormat df1 = new DecimalFormat("0.00");
			df1.setGroupingUsed(false);
			if (speedG < 0) speedG = 0;
			String val = df1.format(speedG).replace(",", ".");

		    int bottom = getTop(canvas, val, "G");
		    canvas.drawRect(0, 0, canvas.getWidth(), bottom, txt);

	    	int txtPos = drawText(canvas, val, "G");
	    	
		    int col1 = Color.parseColor("#00FF33");

		   	drawIndicator(canvas, Color.argb(180, Color.red(col1), Color.green(col1), Color.blue(col1)), speedG, txtPos, 
		   			DataSet.dailyBrakes[DataSet.totalDays]);
		}
		
	    
		if (DataSet.speedCount > 0) {
			for(int i = 1; i < DataSet.speedCount; i++)
			{
				// filledB suppresses the trace for this frame, as DataSet.filled does on the speed
				// chart.
				if (!DataSet.filledB) {
					long totalSeconds = DataSet.speedTimes[i] - speedAnchor1;			
					long totalSecondsPrev = DataSet.speedTimes[i-1] - speedAnchor1;

					int maxSec = Integer.parseInt(DataSet.sp.getString("timePref", "30"))*1000;
	
					float x1 = totalSeconds*(w - p)/maxSec;
					float x1_prev = totalSecondsPrev*(w - p)/maxSec;
					
					float x0 = p/2 + 1;
					float range = yBottom - p - gdelta;
					
					if (!auto) {
						// A segment touching a sample above brakingPref is drawn flat along the
						// top.
						if (DataSet.brakeValues[i-1] > maxValB || DataSet.brakeValues[i] > maxValB)				
							path.quadTo(x0 + x1_prev, yBottom - range, x0 + x1, yBottom - range); 				
				    	else
							path.quadTo(x0 + x1_prev, yBottom - DataSet.brakeValues[i-1]*range / maxValB, 
							    	x0 + x1, yBottom - range*DataSet.brakeValues[i] / maxValB);
					}
				    else {
			    		if (DataSet.maxRTBraking > 0)
			    			path.quadTo(x0 + x1_prev, yBottom - DataSet.brakeValues[i-1]*range / (1.5f*DataSet.maxRTBraking), 
			    					x0 + x1, yBottom - range*DataSet.brakeValues[i] / (1.5f*DataSet.maxRTBraking));
			    		else
			    			path.quadTo(x0 + x1_prev, h - p, x0 + x1, h - p);
				    }
					canvas.drawPath(path, paint);
				}
			    
				long speedAnchor = SystemClock.elapsedRealtime();
							
				// animate the displayed value towards the latest braking over 500 ms
				int change = brake2 - brake1;
				// brake1 and brake2 are hundredths of g, so each counted step adds 0.01. Example:
				// 20 to 45 gives step = 500/25 = 20 ms; 100 ms after the change the header shows
				// 0.20 + 0.05 = 0.25, and after 500 ms the raw DataSet.brakeG.
				float displayed = brake1*0.01f;
				if (change != 0) {
					int step = (int) (500f/change);
					if (step != 0) {
						if (speedAnchor - timeBrakeChanged < 500) {
							displayed += (int)((speedAnchor - timeBrakeChanged)/step)*0.01f;
						}
						else {
							displayed = DataSet.brakeG;
						}
					}
				}

				DecimalFormat df1 = new DecimalFormat("0.00");
				df1.setGroupingUsed(false);
				float speedG = displayed;
				if (speedG < 0) speedG = 0;
				    
				String val = df1.format(speedG).replace(",", ".");
			    int bottom = getTop(canvas, val, "G");
			    canvas.drawRect(0, 0, canvas.getWidth(), bottom, txt);
			    int txtPos = drawText(canvas, val, "G");
			    
			    int col1 = Color.parseColor("#00FF33");

			   	drawIndicator(canvas, Color.argb(180, Color.red(col1), Color.green(col1), Color.blue(col1)), speedG, txtPos, 
			    			DataSet.dailyBrakes[DataSet.totalDays]);
	    	}
		}
		
		DecimalFormat df2 = new DecimalFormat("0.00");
		df2.setGroupingUsed(false);
		
	    Paint txtT = new Paint(Paint.ANTI_ALIAS_FLAG);
	    
	    txtT.setTextSize(p/2.0f);
		txtT.setColor(Color.WHITE);
		
		// Scale labels in g with two decimals: brakingPref and half of it in manual mode, or 1.5
		// times maxRTBraking and half of that in auto mode.
		if (!auto) {
			text = df2.format(maxValB).replace(",", ".")+ " g";
			canvas.drawText(text, p/2 + 5, gdelta + p + p/2, txtT);		
			text = df2.format(maxValB/2).replace(",", ".");
			canvas.drawText(text, p/2 + 5 , gdelta + p + (h - p - gdelta - p)/2 + p/2, txtT);			
		}
		else {
			text = df2.format(1.5f*DataSet.maxRTBraking).replace(",", ".")+" g";
			canvas.drawText(text, p/2 + 5, gdelta + p + p/2, txtT);		
			text = df2.format(1.5f*DataSet.maxRTBraking/2).replace(",", ".");
			canvas.drawText(text, p/2 + 5, gdelta + p + (h - p - gdelta - p)/2 + p/2, txtT);		

		}
			
		// Same time axis labelling as the speed chart, reusing the bounds Rect from above.
		String t = DataSet.sp.getString("timePref", "30");
		
	    txtT.getTextBounds(t + " sec", 0, t.length() + 4, bounds);
		int maxSec = Integer.valueOf(t);
		String sec = Integer.toString(maxSec/3);
		canvas.drawText(sec, (w - p)/3 + p/2 - bounds.width()/4, h - p/3, txtT);
		canvas.drawText(Integer.toString(maxSec*2/3), (w - p)*2/3 + p/2 - bounds.width()/4, h - p/3, txtT);

		sec = t + " sec";
		canvas.drawText("0", p/2+5, h - p/3, txtT);
		canvas.drawText(sec, w - p/2 - 5 - bounds.width(), h - p/3, txtT);

		// Clears filledB so the next frame plots the trace again.
		if (DataSet.filledB) {
	    	DataSet.filledB = false;
		}


	}

	/**
	 * Live acceleration chart, the counterpart of drawBrakingRT over DataSet.accelValues, scaled
	 * by accelPref (default 0.4) or 1.5 times DataSet.maxRTAcceleration. It skips the trace for a
	 * frame when DataSet.filledA is set, animates the header from accel1 and accel2, and passes
	 * dailyAccels[totalDays] to the gauge.
	 */
	public void drawAccelRT(Canvas canvas, int gdelta) {
	    int w = canvas.getWidth();
	    int h = canvas.getHeight();
	    int p = Math.min(h, w)/10;
    	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		Paint paint1 = new Paint();
		Paint paint2 = new Paint();
		Paint paint3 = new Paint();
		paint.setColor(Color.argb(150, Color.red(Color.RED),
										Color.green(Color.RED),
										Color.blue(Color.RED)));
	    paint.setAntiAlias(true);
	    paint.setStrokeWidth(p/8.0f);
	    paint.setStyle(Paint.Style.STROKE);
	    
	    int col = Color.parseColor("#FF0000");
	    
		paint2.setColor(Color.argb(150, Color.red(col),
											Color.green(col),
		       									Color.blue(col)));
		
		col = Color.parseColor(colors[color]);
		
		paint3.setColor(Color.argb(200, Color.red(col),
											Color.green(col),
		       									Color.blue(col)));
		
		paint3.setTextSize(14);
		
	    col = Color.parseColor(colors[color]);
		
		
	    paint1.setColor(Color.argb(220, Color.red(col),
											Color.green(col),
		       									Color.blue(col)));
	    
	    Path path = new Path();
	    
	    drawBackgroundGradient(canvas, gdelta);
	    
	    drawGrid(canvas, gdelta);
	    
	    long speedAnchor1 = DataSet.speedTimes[0];
	    
	    Paint txt = new Paint();
	    txt.setColor(Color.DKGRAY);
	    
	   	boolean auto = DataSet.sp.getBoolean("auto", true);
	   	float maxValA = Float.parseFloat(DataSet.sp.getString("accelPref", "0.4"));
	   	
		Resources r = this.getResources();
		float fontSize = r.getDimension(R.dimen.font_size);
	    
	    Paint txt1 = new Paint();
	   	txt1.setTextSize(fontSize/4f);
		Rect bounds = new Rect();
		String text = "average";
	   	txt1.getTextBounds(text, 0, text.length(), bounds);
	    
	   	// zero line of the chart
	   	int yBottom = h - p;
	   	// The start point is clamped to the top above accelPref; in auto mode it stays on the
	   	// baseline until maxRTAcceleration is positive.
	   	if (!auto) {
			if (DataSet.accelValues[0] > maxValA)				
		    	path.moveTo(p/2 + 1, yBottom - (yBottom - p - gdelta));
	    	else
			   	path.moveTo(p/2 + 1, yBottom - (yBottom - p - gdelta)*DataSet.accelValues[0] / maxValA);
	   	}
	   	else {
		    if(DataSet.maxRTAcceleration > 0)
		    	path.moveTo(p/2 + 1, yBottom - (yBottom - p - gdelta)*DataSet.accelValues[0] / (1.5f*DataSet.maxRTAcceleration));
		    else
		    	path.moveTo(p/2 + 1, h - p);
		}
		
	    canvas.drawPath(path, paint);

	    
	    // With fewer than two samples the header shows DataSet.accelG directly, clamped at 0.
	    if (DataSet.speedCount < 2) {
			float speedG = DataSet.accelG;
						
			DecimalFormat df1 = new DecimalFormat("0.00");
			df1.setGroupingUsed(false);
			if (speedG < 0) speedG = 0;
			String val = df1.format(speedG).replace(",", ".");

		    int bottom = getTop(canvas, val, "G");
		    canvas.drawRect(0, 0, canvas.getWidth(), bottom, txt);

	    	int txtPos = drawText(canvas, val, "G");
	    	
		    int col1 = Color.parseColor("#FF0000");

		   	drawIndicator(canvas, Color.argb(180, Color.red(col1), Color.green(col1), Color.blue(col1)), speedG, txtPos, 
		   			DataSet.dailyAccels[DataSet.totalDays]);
		}
		
	    if (DataSet.speedCount > 0) {
	    	for(int i = 1; i < DataSet.speedCount; i++)
	    	{
				if (!DataSet.filledA) {
					long totalSeconds = DataSet.speedTimes[i] - speedAnchor1;				
					long totalSecondsPrev = DataSet.speedTimes[i-1] - speedAnchor1;
					
					int maxSec = Integer.parseInt(DataSet.sp.getString("timePref", "30"))*1000;
					float x1 = totalSeconds*(w - p)/maxSec;
					float x1_prev = totalSecondsPrev*(w - p)/maxSec;
					
					float x0 = p/2 + 1;
					float range = yBottom - p - gdelta;
					
					if (!auto) {
						// Segments reaching above accelPref are drawn flat along the top.
						if (DataSet.accelValues[i-1] > maxValA || DataSet.accelValues[i] > maxValA)				
							path.quadTo(x0 + x1_prev, yBottom - range, x0 + x1, yBottom - range); 				
				    	else
							path.quadTo(x0 + x1_prev, yBottom - DataSet.accelValues[i-1]*range / maxValA, 
							    	x0 + x1, yBottom - range*DataSet.accelValues[i] / maxValA);
					}
				    else {
			    		if (DataSet.maxRTAcceleration > 0)
			    			path.quadTo(x0 + x1_prev, yBottom - DataSet.accelValues[i-1]*range / (1.5f*DataSet.maxRTAcceleration), 
			    					x0 + x1, yBottom - range*DataSet.accelValues[i] / (1.5f*DataSet.maxRTAcceleration));
			    		else
			    			path.quadTo(x0 + x1_prev, h - p, x0 + x1, h - p);
				    }
					canvas.drawPath(path, paint);
				}
			    
				long speedAnchor = SystemClock.elapsedRealtime();
		    	
				// animate the displayed value towards the latest acceleration over 500 ms
				int change = accel2 - accel1;
				// Same hundredths-of-g animation as braking: 10 to 30 gives step = 500/20 = 25 ms,
				// so 50 ms after the change the header reads 0.10 + 0.02 = 0.12.
				float displayed = accel1*0.01f;
				if (change != 0) {
					int step = (int) (500f/change);
					if (step != 0) {
						if (speedAnchor - timeAccelChanged < 500) {
							displayed += (int)((speedAnchor - timeAccelChanged)/step)*0.01f;
						}
						else {
							displayed = DataSet.accelG;
						}
					}
				}

				DecimalFormat df1 = new DecimalFormat("0.00");
				df1.setGroupingUsed(false);
				float speedG = displayed;
				if (speedG < 0) speedG = 0;
				    
				String val = df1.format(speedG).replace(",", ".");
			    int bottom = getTop(canvas, val, "G");
			    canvas.drawRect(0, 0, canvas.getWidth(), bottom, txt);
			    int txtPos = drawText(canvas, val, "G");
			    
			    int col1 = Color.parseColor("#FF0000");
	
			   	drawIndicator(canvas, Color.argb(180, Color.red(col1), Color.green(col1), Color.blue(col1)), speedG, txtPos, 
			    			DataSet.dailyAccels[DataSet.totalDays]);

	    	}
	    }
		
		DecimalFormat df2 = new DecimalFormat("0.00");
		df2.setGroupingUsed(false);
		
	    Paint txtT = new Paint(Paint.ANTI_ALIAS_FLAG);
	    
	    txtT.setTextSize(p/2);
		txtT.setColor(Color.WHITE);
		
		// Scale labels from accelPref, or from 1.5 times maxRTAcceleration in auto mode, with half
		// values at mid-height.
		if (!auto) {
			text = df2.format(maxValA).replace(",", ".")+ " g";
			canvas.drawText(text, p/2 + 5, gdelta + p + p/2, txtT);
			text = df2.format(maxValA/2).replace(",", ".");
			canvas.drawText(text, p/2 + 5, gdelta + p + (h - gdelta - p - p)/2 + p/2, txtT);
		}
		else {
			text = df2.format(1.5f*DataSet.maxRTAcceleration).replace(",", ".")+" g";
			canvas.drawText(text, p/2 + 5, gdelta + p + p/2, txtT);		
			text = df2.format(1.5f*DataSet.maxRTAcceleration/2).replace(",", ".");
			canvas.drawText(text, p/2 + 5, gdelta + p + (h - gdelta - p - p)/2 + p/2, txtT);

		}

		Rect bounds1 = new Rect();
		String t = DataSet.sp.getString("timePref", "30");
		
	    txtT.getTextBounds(t + " sec", 0, t.length() + 4, bounds1);

		int maxSec = Integer.valueOf(t);
		String sec = Integer.toString(maxSec/3);

		canvas.drawText(sec, (w - p)/3 + p/2 - bounds1.width()/4, h - p/3, txtT);
		canvas.drawText(Integer.toString(maxSec*2/3), (w - p)*2/3 + p/2 - bounds1.width()/4, h - p/3, txtT);

		sec = t + " sec";
		canvas.drawText("0", p/2+5, h - p/3, txtT);
		canvas.drawText(sec, w - p/2 - 5 - bounds1.width(), h - p/3, txtT);
		
		// Clears filledA so the next frame plots the trace again.
		if (DataSet.filledA) {
	    	DataSet.filledA = false;
		}
		

	}

	/**
	 * History screen: one column per day for braking in the upper half and acceleration in the
	 * lower half, covering the last maxHistoryDepth days up to DataSet.totalDays. It records
	 * today's tyre or weather condition in dailyTyres, recomputes the window maxima into
	 * DataSet.maxHistoryBraking and maxHistoryAcceleration, and draws each day as a filled area
	 * whose top slopes from the previous day's height to its own, with a condition strip under it
	 * and a marker under today.
	 */
	void drawHistory(Canvas canvas, int gdelta) {
		int w = canvas.getWidth();
		int h = canvas.getHeight();
		int p = Math.min(h, w)/10;
		int gd = p*2;
		
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		Paint paint_0 = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		Paint paint2 = new Paint();
		Paint paint3 = new Paint();
		
		int colBrake = Color.parseColor(colors[color]);
		
		paint.setColor(colBrake);
		
	    int col = Color.parseColor("#FF0000");

	    paint2.setColor(Color.argb(150, Color.red(col),
	    		   Color.green(col),
	    		   Color.blue(col)));
		paint3.setColor(Color.argb(200, Color.red(Color.BLACK),
				 				Color.green(Color.BLACK),
				 				Color.blue(Color.BLACK)));


	    col = Color.parseColor("#FF6666");
	    
		paint_0.setColor(col);
		
	    Path path = new Path();
		Path path_0 = new Path();
		
		drawBackgroundGradientHistory(canvas);
		drawBackgroundGradientHistoryLower(canvas);

		drawGridHistory(canvas, 1);
		drawGridHistory(canvas, 2);

		// totalDays is today's index, so the number of days is one more.
		drawHistoryTitles(canvas, DataSet.totalDays + 1);

	    Paint txt = new Paint(Paint.ANTI_ALIAS_FLAG);
	    txt.setTextSize(p/2.8f);
    	
		txt.setColor(Color.YELLOW);
		String text = "Summer Tyres";
		Rect bounds = new Rect();
		txt.getTextBounds(text, 0, text.length(), bounds);
		
		// legend: colour swatch and label in both chart halves
		int legendX = w - p/2 - bounds.width();
		// The legend is right-aligned to the width of "Summer Tyres"; its three rows are p/2
		// apart, each with a swatch to its left, and the whole legend repeats h/2 lower for the
		// acceleration half.
		int legendTop = gdelta + p;
		int textY = bounds.height()/2 + legendTop + gd/7;
		
		canvas.drawRect(legendX - p*3/7, legendTop + p/7, legendX - p/7, legendTop + p*3/7, txt);
		canvas.drawRect(legendX - p*3/7, legendTop + p/7 + h/2, legendX - p/7, legendTop + p*3/7 + h/2, txt);
		
		canvas.drawText(text, legendX, textY, txt);
		canvas.drawText(text, legendX, textY + h/2, txt);
		
		
		txt.setColor(Color.CYAN);
		canvas.drawRect(legendX - p*3/7, legendTop + p/7 + p/2, legendX - p/7, legendTop + p*3/7 + p/2, txt);
		canvas.drawRect(legendX - p*3/7, legendTop + p/7 + p/2 + h/2, legendX - p/7, legendTop + p*3/7 + p/2 + h/2, txt);
		
		canvas.drawText("Winter Tyres", legendX, textY + p/2, txt);
		canvas.drawText("Winter Tyres", legendX, textY + p/2 + h/2, txt);

		txt.setColor(Color.BLUE);
		canvas.drawRect(legendX - p*3/7, legendTop + p/7 + p, legendX - p/7, legendTop + p*3/7 + p, txt);
		canvas.drawRect(legendX - p*3/7, legendTop + p/7 + p + h/2, legendX - p/7, legendTop + p*3/7 + p + h/2, txt);

		canvas.drawText("Wet", legendX, textY + p, txt);
		canvas.drawText("Wet", legendX, textY + p + h/2, txt);
		
		// The column fills fade from the bar colour 2p above the half-line to black p/2 above it;
		// the acceleration fill does the same near the bottom edge.
		Shader shader = new LinearGradient(0,h/2 - gd,0,h/2 - p/2,colBrake, Color.BLACK, Shader.TileMode.CLAMP);

		col = Color.parseColor("#FF6666");

	    Shader shader0 = new LinearGradient(0,h - gd,0,h - p/2,col, Color.BLACK, Shader.TileMode.CLAMP);
		paint.setShader(shader);
		paint_0.setShader(shader0);

	    // Today's condition code: 0 summer tyres, 1 winter tyres, 2 wet, where wet overrides the
	    // tyre choice. It is written on every draw, so changing the preferences rewrites today's
	    // entry.
	    DataSet.isWinter = DataSet.sp.getBoolean("tyres", false);
	    DataSet.isWet = DataSet.sp.getBoolean("weather", false);
	    
	    if (DataSet.isWinter)
	    	DataSet.dailyTyres[DataSet.totalDays] = 1;
	    else
	    	DataSet.dailyTyres[DataSet.totalDays] = 0;
	    
	    if (DataSet.isWet)
	    	DataSet.dailyTyres[DataSet.totalDays] = 2;
	    
	    int historyDepthInd;
		historyDepthInd = Integer.parseInt(DataSet.sp.getString("historyPref", "4"));
		// historyPref 1 to 13 selects 10, 30, 60 and so on up to 360 days; any other number is
		// used as the day count itself, and the default "4" gives 90 days.
		int maxHistoryDepth = historyDepthInd;
		if (historyDepthInd == 1) maxHistoryDepth = 10; 
		if (historyDepthInd == 2) maxHistoryDepth = 30; 
		if (historyDepthInd == 3) maxHistoryDepth = 60; 
		if (historyDepthInd == 4) maxHistoryDepth = 90; 
		if (historyDepthInd == 5) maxHistoryDepth = 120; 
		if (historyDepthInd == 6) maxHistoryDepth = 150; 
		if (historyDepthInd == 7) maxHistoryDepth = 180; 
		if (historyDepthInd == 8) maxHistoryDepth = 210; 
		if (historyDepthInd == 9) maxHistoryDepth = 240; 
		if (historyDepthInd == 10) maxHistoryDepth = 270; 
		if (historyDepthInd == 11) maxHistoryDepth = 300; 
		if (historyDepthInd == 12) maxHistoryDepth = 330; 
		if (historyDepthInd == 13) maxHistoryDepth = 360; 
	    
	    // First day shown. Example: totalDays 99 (100 days recorded) with a 90-day depth gives
	    // minDay 10, so days 10 to 99 are drawn.
	    int minDay = 0;
	    if (DataSet.totalDays + 1 > maxHistoryDepth)
	    	minDay = DataSet.totalDays + 1 - maxHistoryDepth;
	    else
	    	minDay = 0;

	    // Maxima are recomputed over the visible window only, so the scales follow what is on
	    // screen.
	    DataSet.maxHistoryBraking = 0f;
	    DataSet.maxHistoryAcceleration = 0f;
	    for(int i = minDay; i <= DataSet.totalDays; i++) {
	        if (DataSet.dailyBrakes[i] > DataSet.maxHistoryBraking)
	        	DataSet.maxHistoryBraking = DataSet.dailyBrakes[i];
	        if (DataSet.dailyAccels[i] > DataSet.maxHistoryAcceleration)
	        	DataSet.maxHistoryAcceleration = DataSet.dailyAccels[i];
	    }
	    // Column width: a tenth of the plot width for up to 10 days, an even share for more, and a
	    // share of maxHistoryDepth once the window is full (a tenth if the depth is below 7). With
	    // w = 1080 and p = 108 the plot is 918 px: 91 px per day up to 10 days, 20 px for 45 days,
	    // 10 px with a full 90-day window.
	    int dp = p/2;
		int dx = (w - p - dp)/10;
	    if (DataSet.totalDays + 1 > 10)
			dx = (w - p - dp)/(DataSet.totalDays+ 1);
		if (DataSet.totalDays + 1 > maxHistoryDepth) {
			dx = (w - p - dp)/10;
			if (maxHistoryDepth >= 7)
				dx = (w - p - dp)/(maxHistoryDepth);
		}
		
		// Heights are in px above the baseline and at least 1: the value times (h/2 - 2p) over 1.5
		// times the window maximum plus 1, so the window's largest day reaches two thirds of the
		// chart.
		float y1 = 1.0f, y2 = 1.0f, y1_prev = 1.0f, y2_prev = 1.0f;

	    // When earlier days are hidden, the last hidden day seeds the previous heights so the
	    // first visible column slopes in from it rather than from 1.
	    if (minDay > 0) {
	    	y1_prev = DataSet.dailyBrakes[minDay - 1]*(h/2 - p - p) / (1.5f*DataSet.maxHistoryBraking) + 1;  
		    y2_prev = DataSet.dailyAccels[minDay - 1]*(h/2 - p - p) / (1.5f*DataSet.maxHistoryAcceleration) + 1;
	    }

		for(int i = minDay; i <= DataSet.totalDays; i++)
	    {
			// stop drawing as soon as the history tab is left
			if (DataSet.selectedTab != 4)
		    	break;

	    	// With a zero maximum the height falls back to 1 px instead of dividing by zero.
	    	if (DataSet.maxHistoryBraking > 0)
		    	y1 = DataSet.dailyBrakes[i]*(h/2 - p - p) / (1.5f*DataSet.maxHistoryBraking) + 1;  
	    	else
	    		y1 = 1;
	    	
	    	// ymax1 becomes the lower of yesterday's and today's heights: the rectangle fills up
	    	// to it and the path adds the sloped cap between the two.
	    	float ymax1 = 50;
	    	if (y1_prev < y1) ymax1 = y1_prev;
	    	if (y1_prev >= y1) ymax1 = y1;

	    	h = canvas.getHeight();
	    	// xNext is this column's right edge, dx - 1 past x.
	    	int x = p/2+1 + (i-minDay)*dx;
	    	int xNext = p/2+1 + (i+1-minDay)*dx - 1;
			// Column body from the baseline h/2 - p up to the lower of the two heights.
			canvas.drawRect(x, h/2 - ymax1 - p - 0, x + dx - 1 + 0, h/2 - p - 1, paint);

	    	// Four-sided cap: up the left edge to yesterday's height, across to today's height at
	    	// the right edge, down to the lower height, and back.
	    	path.reset();
	    	path.moveTo(x, h/2 - ymax1 - p + 1);
	    	path.lineTo(x, h/2 - y1_prev - p + 1);
	    	path.lineTo(xNext, h/2 - y1 - p + 1);
	    	path.lineTo(xNext, h/2 - ymax1 - p + 1);
	    	path.lineTo(x, h/2 - ymax1 - p + 1);
	    	
	    	canvas.drawPath(path, paint);

	    	Paint paintTyres = new Paint();

	    	if ((DataSet.dailyTyres[i] == 1))
	    		paintTyres.setColor(Color.CYAN);
	    	if ((DataSet.dailyTyres[i] == 0))
	    		paintTyres.setColor(Color.YELLOW);
	    	if ((DataSet.dailyTyres[i] == 2))
	    		paintTyres.setColor(Color.BLUE);

	    	// A strip p/5 tall just under the column shows the day's condition: yellow for summer,
	    	// cyan for winter, blue for wet; any other code keeps Paint's default black.
	    	canvas.drawRect(x, h/2 - p - 1, x + dx, h/2 - p - p/5, paintTyres);

	    	if (i == DataSet.totalDays) {
	    		// marker under today's bar in both charts
	    		Paint paintMarker = new Paint();
	    		paintMarker.setColor(Color.RED);
	    		Path pathMarker = new Path();
	    		// The marker is an upward-pointing triangle centred on the right edge of today's
	    		// column, its tip 2 px below the baseline of each half.
	    		int xm = x + dx;
	    		pathMarker.moveTo(xm - p/5, h/2 - p + 2 + p/3);
	    		pathMarker.lineTo(xm, h/2 - p + 2);
	    		pathMarker.lineTo(xm + p/5, h/2 - p + 2 + p/3);
	    		pathMarker.lineTo(xm - p/5, h/2 - p + 2 + p/3);
	        	canvas.drawPath(pathMarker, paintMarker);

	        	pathMarker.reset();

	        	pathMarker.moveTo(xm - p/5, h - p + 2 + p/3);
	        	pathMarker.lineTo(xm, h - p + 2);
	        	pathMarker.lineTo(xm + p/5, h - p + 2 + p/3);
	        	pathMarker.lineTo(xm - p/5, h - p + 2 + p/3);

	        	canvas.drawPath(pathMarker, paintMarker);

	    	}	    	 	

	    	// Acceleration heights use the same formula against maxHistoryAcceleration, with the
	    	// lower half's baseline at h - p.
	    	if (DataSet.maxHistoryAcceleration > 0)
		    	y2 = DataSet.dailyAccels[i]*(h/2 - p - p) / (1.5f*DataSet.maxHistoryAcceleration) + 1;
	    	else
	    		y2 = 1;
	    	
	    	float ymax3 = 50;
	    	if (y2_prev < y2) ymax3 = y2_prev;
	    	if (y2_prev >= y2) ymax3 = y2;

	    	canvas.drawRect(x, h - ymax3 - p, x + dx - 1 + 0, h - p - 1, paint_0);

	    	path_0.reset();
	    	path_0.moveTo(x, h - ymax3 - p + 1);
	    	path_0.lineTo(x, h - y2_prev - p + 1);
	    	path_0.lineTo(xNext, h - y2 - p + 1);
	    	path_0.lineTo(xNext, h - ymax3 - p + 1);
	    	path_0.lineTo(x, h - ymax3 - p + 1);
	    	
	    	canvas.drawPath(path_0, paint_0);

	    	paintTyres = new Paint();

	    	if ((DataSet.dailyTyres[i] == 1))
	    		paintTyres.setColor(Color.CYAN);
	    	if ((DataSet.dailyTyres[i] == 0))
	    		paintTyres.setColor(Color.YELLOW);
	    	if ((DataSet.dailyTyres[i] == 2))
	    		paintTyres.setColor(Color.BLUE);
	    	canvas.drawRect(x, h - p - 1, x + dx, h - p - p/5, paintTyres);
	    	
	    	// Today's heights become the left edge of the next column.
	    	y1_prev = y1;	    	
	    	y2_prev = y2;	    	

		}


	    DecimalFormat df = new DecimalFormat( "0.00" );
		df.setGroupingUsed( false );
		
	    Paint txtT = new Paint(Paint.ANTI_ALIAS_FLAG);
	    
	    txtT.setColor(Color.WHITE);
	    
	    txtT.setTextSize(p/2);
		// Full-scale labels, 1.5 times each window maximum, at the top-left of each half.
		text = df.format(1.5f*DataSet.maxHistoryBraking).replace(",", ".");
		String textAccel = df.format(1.5f*DataSet.maxHistoryAcceleration).replace(",", ".");

		canvas.drawText(text, p/2 + 5, (float) (gdelta + p + p*0.8), txtT);
		canvas.drawText(textAccel, p/2 + 5, (float) (gdelta + h/2 + p + p*0.8), txtT);

	}
	
	/**
	 * Draws a wedge gauge centred horizontally: a black right triangle of width w0 (two thirds of
	 * the shorter side) and height w0/10 rising to the right, then a coloured triangle filled from
	 * the left in proportion to val over the tab's full scale. shift moves the gauge down,
	 * normally to the baseline drawText returns. Returns a y position below the gauge.
	 */
	int drawIndicator(Canvas canvas, int col, float val, int shift, float brakeAV) {
	    int w = canvas.getWidth();		
	    int h = canvas.getHeight();
	    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	    
	    paint.setColor(Color.BLACK);

	    Path path = new Path();
	    Path path1 = new Path();
		
	    int w0 = Math.min(w, h)*2/3;
	    int h0 = w0/10;
	    
	    int x0 = w/2 - w0/2;
	    // y0 is the bottom edge of both triangles; the tall right corner of the black one sits at
	    // shift + 5.
	    int y0 = h0 + 5 + shift;
	    
		path.moveTo(x0, y0);
		path.lineTo(w/2 + w0/2, shift + 5);
		path.lineTo(w/2 + w0/2, y0);
	    
	    path.lineTo(x0, y0);
	    
	    canvas.drawPath(path, paint);
	    
		paint.setColor(col);
		
		// full scale of the indicator per tab: 0 braking, 1 acceleration, 2 speed
    	boolean metric = DataSet.sp.getBoolean("metric_unit", false);
		float max = 0;
	    if (DataSet.selectedTab == 2)
	    	max = metric ? 150 : 100;
	    if (DataSet.selectedTab == 1)
	    	max = 0.5f;
	    if (DataSet.selectedTab == 0)
	    	max = 0.7f;

	    // Values above the tab's full scale fill the whole wedge.
	    if (val > max)
	    	val = max;

		// The coloured triangle keeps the same slope: its height is h0 scaled by v1/w0. Example:
		// braking tab, val 0.35 and w0 720 give v1 = 360 and h1 = 36, half the length and half the
		// height.
		float v1 = val*w0/max;
		float h1 = h0/(w0/v1);
		
	    path1.moveTo(x0, y0);
		path1.lineTo(x0 + v1, h0 + 5 - h1 + shift);
		path1.lineTo(x0 + v1, y0);
	    
	    path1.lineTo(x0, y0);
	    
	    canvas.drawPath(path1, paint);
	    
		y0 += 10;
	    // A negative brakeAV, as the speed tab passes, skips this block; otherwise the returned
	    // position moves down by twice the measured height of the average text.
	    if (brakeAV >= 0) {
	    	
		    Paint txt = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

		    txt.setTextSize(getResources().getDimension(R.dimen.font_size)/4f);
		    txt.setColor(Color.YELLOW);
		    	    
			DecimalFormat df2 = new DecimalFormat( "0.00" );
			df2.setGroupingUsed( false );
			
		    String text = df2.format(brakeAV).replace(",", ".");
		    
	    	float minBrake = Float.parseFloat(DataSet.sp.getString("minBrakePref1", "0.15"));
	    	float minAccel = Float.parseFloat(DataSet.sp.getString("minAccelPref1", "0.15"));
	    	
	    	String lowAv = "";
	    	
	    	// Below the tab's minimum preference (default 0.15 for both) the average gets " (LOW)"
	    	// and red text.
	    	if ((DataSet.selectedTab == 0) && (brakeAV < minBrake)) {
	    		lowAv = " (LOW)";
		   		txt.setColor(Color.RED);
	    	}
	    	if ((DataSet.selectedTab == 1) && (brakeAV < minAccel)) {
	    		lowAv = " (LOW)";
		   		txt.setColor(Color.RED);
	    	}

		    text = "today average  "+text+" g"+lowAv;

			Rect bounds = new Rect();
		   	txt.getTextBounds(text, 0, text.length(), bounds);
			    
			int bounds_height = Math.abs(bounds.bottom - bounds.top);		

			y0 += (bounds_height)*2;
			
		    Paint txtD = new Paint(Paint.ANTI_ALIAS_FLAG);
			txtD.setColor(Color.DKGRAY);
		    
		    Shader shader = new LinearGradient(0,getTop(canvas, "0.00", "G"),0,canvas.getHeight()/2 ,Color.DKGRAY, Color.BLACK, Shader.TileMode.CLAMP);
		    Paint paintShade = new Paint();
		    paintShade.setShader(shader);
	    }

	    return y0;
	}

	/**
	 * Draws one frame. It dispatches on DataSet.selectedTab: 0 live braking, 1 live acceleration,
	 * 2 speed, 3 summary bars, 4 history; any other value draws only the status banner. On the
	 * live tabs it paints the header band, the value and the gauge, then the chart below a header
	 * height measured from fixed digits.
	 */
	public void doDraw(Canvas canvas) {
		Paint paint2 = new Paint();
		
		DecimalFormat df2 = new DecimalFormat("0.00");
		df2.setGroupingUsed(false);

		// real-time braking tab
		if (DataSet.selectedTab == 0) {
			// Braking is tracked in truncated hundredths of g, so 0.237 g becomes 23. A new value
			// moves the old latest into brake1 and stamps the change time, restarting the 500 ms
			// count.
			int value0 = (int) (DataSet.brakeG*100);
			if (value0 != brake2) {
				brake1 = brake2;
				brake2 = value0;
				timeBrakeChanged = SystemClock.elapsedRealtime();
			}

			long speedAnchor = SystemClock.elapsedRealtime();
			
			int change = brake2 - brake1;
			// Same counting animation as in drawBrakingRT; values below 0 are shown as 0.00.
			float displayed = brake1*0.01f;
			if (change != 0) {
				int step = (int) (500f/change);
				if (step != 0) {
					if (speedAnchor - timeBrakeChanged < 500) {
						displayed += (int)((speedAnchor - timeBrakeChanged)/step)*0.01f;
					}
					else {
						displayed = DataSet.brakeG;
					}
				}
			}
			
			paint2.setColor(Color.DKGRAY);
			float speedG = displayed;
			if (speedG < 0) speedG = 0;
			    
			String val = df2.format(speedG).replace(",", ".");
			
		    canvas.drawRect(0, 0, canvas.getWidth(), getTop(canvas, val, "G"), paint2);
		    int txtPos = drawText(canvas, val, "G");
	    	
		    int col1 = Color.parseColor("#00FF33");

		   	drawIndicator(canvas, Color.argb(180, Color.red(col1), Color.green(col1), Color.blue(col1)), speedG, txtPos, 
		   			DataSet.dailyBrakes[DataSet.totalDays]);

			// getTop of "0.00" gives a chart top that does not move as the header digits change.
			drawBrakingRT(canvas, getTop(canvas, "0.00", "G"));
		}
		
		// real-time acceleration tab
		if (DataSet.selectedTab == 1) {
			// Acceleration is tracked the same way in hundredths, feeding accel1, accel2 and
			// timeAccelChanged.
			int value0 = (int) (DataSet.accelG*100);
			if (value0 != accel2) {
				accel1 = accel2;
				accel2 = value0;
				timeAccelChanged = SystemClock.elapsedRealtime();
			}

			long speedAnchor1 = SystemClock.elapsedRealtime();
			
			int change = accel2 - accel1;
			float displayed = accel1*0.01f;
			if (change != 0) {
				int step = (int) (500f/change);
				if (step != 0) {
					if (speedAnchor1 - timeAccelChanged < 500)
						displayed += (int)((speedAnchor1 - timeAccelChanged)/step)*0.01f;
					else {
						displayed = DataSet.accelG;
					}
				}
			}

			paint2.setColor(Color.DKGRAY);

			float speedG = displayed;
			if (speedG < 0) speedG = 0;
			String val = df2.format(speedG).replace(",", ".");

		    canvas.drawRect(0, 0, canvas.getWidth(), getTop(canvas, val, "G"), paint2);
        	int txtPos = drawText(canvas, val, "G");
        	
		    int col1 = Color.parseColor("#FF0000");

		   	drawIndicator(canvas, Color.argb(180, Color.red(col1), Color.green(col1), Color.blue(col1)), speedG, txtPos, 
		   			DataSet.dailyAccels[DataSet.totalDays]);

			drawAccelRT(canvas, getTop(canvas, "0.00", "G"));
		}
		
		// speed tab
		if (DataSet.selectedTab == 2) {
			// The raw float speed is compared, so any change at all restarts the animation window
			// that drawSpeed uses.
			float value0 = DataSet.speed;
			if (value0 != speed2) {
				speed1 = speed2;
				speed2 = value0;
				timeSpeedChanged = SystemClock.elapsedRealtime();
			}

			paint2.setColor(Color.DKGRAY);
			
			boolean metric = DataSet.sp.getBoolean("metric_unit", false);
			
			float k = 0.62f;
			String metricUnit = "mph";
			if (metric) {
				k = 1.0f;			
				metricUnit = "kmh";
			}
		    // This header shows the rounded, unit-converted speed without animation; drawSpeed
		    // then repaints the band with its animated value.
		    canvas.drawRect(0, 0, canvas.getWidth(), getTop(canvas, Integer.toString(Math.round(DataSet.speed*k)), metricUnit), paint2);

        	int txtPos = drawText(canvas, Integer.toString(Math.round(DataSet.speed*k)), metricUnit);

	    	int col1 = Color.parseColor("#0066CC");
	    	drawIndicator(canvas, Color.argb(180, Color.red(col1), Color.green(col1), Color.blue(col1)), DataSet.speed*k, txtPos, -10);
			
			drawSpeed(canvas, getTop(canvas, "0", metricUnit));

		}

		// braking and acceleration summary tab
		if (DataSet.selectedTab == 3) {
			// The summary charts start at the top of the canvas, with no header band.
			drawBrakeAndAccel(canvas, 0, 0, 0);
		}
		
		// history tab
		if (DataSet.selectedTab == 4) {
			drawHistory(canvas, 0);
		}
		
		// The status banner is drawn last so it overlays the top of every screen.
		drawStatus(canvas); 		
	}

	/**
	 * Each new surface gets a fresh drawing thread, started with its running flag set.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		canvasthread = new CanvasThreadBRT(getHolder(), this);
		canvasthread.setRunning(true);
		canvasthread.start();
	}

	/**
	 * Stops the loop and blocks until the thread ends; an interrupted join is retried, so the
	 * method returns only after the thread has finished. Relies on surfaceCreated having set
	 * canvasthread.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		boolean retry = true;
		canvasthread.setRunning(false);
		while(retry){
			try{
				canvasthread.join();
				retry = false;
			} catch (InterruptedException e) {
				  
			}
		}

	}
	/**
	 * Same stop-and-join as surfaceDestroyed, but returns at once when no thread has been created.
	 * To draw again, restart creates and starts a new thread.
	 */
	public void pause() {
		if (canvasthread == null) return;
		boolean retry = true;
		canvasthread.setRunning(false);
		while(retry){
			try{
				canvasthread.join();
				retry = false;
			} catch (InterruptedException e) {
				  
			}
		}
		
	}
	
	/**
	 * Only sets the running flag on the existing thread; it neither creates nor starts one, so
	 * canvasthread must already exist.
	 */
	public void start() {
		canvasthread.setRunning(true);		
	}

	/**
	 * Replaces the thread with a new one and starts it, as surfaceCreated does.
	 */
	public void restart() {
		canvasthread = new CanvasThreadBRT(getHolder(), this);
		canvasthread.setRunning(true);
		canvasthread.start();
	}

	/**
	 * Nothing to do on a size change: every draw method reads the canvas width and height on each
	 * frame.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		
	}

}
