/*
 * Shows the braking screen, a custom panel from the brt layout, and drives it through the activity
 * lifecycle. onCreate marks tab 0 in the shared DataSet and passes the window manager to the
 * panel; onResume makes the panel visible and onPause pauses it, then hides it.
 */
package com.zaldelix.brakeindicatortrial;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.WindowManager;

public class BrakingActivity extends Activity {
	PanelBRT panelBRT;
	WindowManager wm;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.brt);
	    DataSet.selectedTab = 0;
	    panelBRT = findViewById(R.id.SurfaceView03);
	    wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
	    // Assigned in onCreate, before onResume can make the panel visible.
	    panelBRT.wm = wm;
	    String test = "<BIG>0.0</BIG><sub><small>G </small></sub>";
	    SpannableString ss = new SpannableString(Html.fromHtml(test));
	    RelativeSizeSpan rss = new RelativeSizeSpan(0.60f);
	    ss.setSpan(rss, 3, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    }

	 @Override
	protected void onResume() {  
	  super.onResume();
	  panelBRT.setVisibility(View.VISIBLE);  
	 }
	  
	@Override
	protected void onPause() {
		super.onPause();
		panelBRT.pause();
		panelBRT.setVisibility(View.INVISIBLE);   
		}
	 
}
