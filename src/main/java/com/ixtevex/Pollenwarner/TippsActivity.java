/*
 * Shows a list of tips and, on demand, a detail page for one tip, with PollenwarnerActivity as the
 * parent that switches tabs. onCreate wraps the inflated list layout in a ViewAnimator at child 0.
 * navTipp inflates a detail layout at child 1, fills its header image, title and WebView from the
 * clicked view's numeric tag, and slides it in. navTipps and localBackPressed slide back and
 * remove child 1 again. The Back key runs localBackPressed, the Menu key switches the parent's
 * tab, and onPause stores preferences.
 */
package com.ixtevex.Pollenwarner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import de.brimerel.Pollenwarnung.R;

public class TippsActivity extends Activity implements GestureDetector.OnGestureListener{
	
	LayoutInflater _inflater;
	/**
	 * Holds the list at child 0 and, while a tip is open, its detail page at child 1; the
	 * navigation methods rely on these fixed indices.
	 */
	ViewAnimator _viewanimator;
	private static final Boolean LOGGING = false;
	
    static final int NUM_ITEMS = 10;
    
    final static String LOGTAG = "TippsActivity";
    
    /**
     * Gives touched buttons pressed feedback: on ACTION_DOWN the background is multiplied with a
     * dark grey and the text turns white; on ACTION_UP the filter is replaced by white, which
     * under MULTIPLY leaves the colours unchanged, and the dark blue text colour returns.
     */
    private View.OnTouchListener buttonTouchListener = new View.OnTouchListener() {
    	
    	@Override
    	public boolean onTouch(View v, MotionEvent event) {
    		Button b = (Button)v;
    		if (event.getAction() == MotionEvent.ACTION_DOWN)
    		{
    			  b.getBackground().setColorFilter(0xFF666677, PorterDuff.Mode.MULTIPLY); // darken
    			  b.setTextColor(0xFFFFFFFF);
    		}
    		if (event.getAction() == MotionEvent.ACTION_UP)
    		{
    			b.getBackground().setColorFilter(0xFFFFFFFF, PorterDuff.Mode.MULTIPLY); // remove all
    			b.invalidate();
    			b.setTextColor(0xFF062560);
    		}
    		// Returning false lets the button's own touch handling, and so its click, still run.
    		return false;
    	}
    };

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
  
        int screenSize = getResources().getConfiguration().screenLayout;
        // Only the size bits are kept. Small screens get the compact theme.
        screenSize &= Configuration.SCREENLAYOUT_SIZE_MASK;
        
        // The theme is chosen before any view is inflated below, since views take their styling
        // from the theme when they are created.
        switch (screenSize)
        {
        	case Configuration.SCREENLAYOUT_SIZE_SMALL :  setTheme(R.style.TippsThemeSmall);
                      break;
        	default : setTheme(R.style.TippsTheme);
        		      break;
        }
        
        _viewanimator = new ViewAnimator(this);
        _inflater= (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and added as child 0, the list stays the first child of the
        // animator.
        View view = _inflater.inflate(R.layout.tipps, null);
        _viewanimator.addView(view, 0);  
        setContentView(_viewanimator);
    }
    
    public void navTipp(View view)
    {
    	// Inserted at index 1, directly behind the list; showNext at the end then moves from child
    	// 0 to this page.
    	View subview = _inflater.inflate(R.layout.tipps_sub, null);
    	_viewanimator.addView(subview, 1);
    	
    	ScrollView sc = (ScrollView)subview.findViewById(R.id.scrollView1);
    	sc.fullScroll(ScrollView.FOCUS_UP);
    	
    	// set title and content
    	ImageView img = (ImageView)subview.findViewById(R.id.header);
    	TextView title = (TextView)subview.findViewById(R.id.title);
    	// Looked up through the activity rather than the subview; this reaches the page's WebView
    	// because the subview is already inside the content view after the addView above.
    	WebView wv = (WebView)findViewById(R.id.webView1);
    	wv.getSettings().setDefaultTextEncodingName("utf-8");
    	

    	// The clicked view's tag must be set and hold a whole number, otherwise this conversion
    	// throws; for example tag "3" selects the Gartenarbeit image, title and page.
    	int tag = new Integer(view.getTag().toString());
    	
    	// Tags 0 to 9 each fill image, title and a bundled HTML page; any other tag except 10
    	// matches no case, and the page still slides in with its layout defaults.
    	switch(tag)
    	{
    	case 0 : img.setImageResource(R.drawable.tipps_expertenduo);
	    		title.setText(R.string.title_tipps0);
	    		wv.loadUrl("file:///android_asset/tipps_Experten-Duo.html");
		    	break;

    	case 1 : 
    		    
	    		img.setImageResource(R.drawable.tipps_alltag);
		    	title.setText(R.string.title_tipps1);
		    	wv.loadUrl("file:///android_asset/tipps_Alltag.html");
		    	break;
		    	
    	case 2 : img.setImageResource(R.drawable.tipps_behandlung);
	    	    title.setText(R.string.title_tipps2);
	    	    wv.loadUrl("file:///android_asset/tipps_Behandlung.html");
	    	    break;
	    	    
    	case 3 : img.setImageResource(R.drawable.tipps_gartenarbeit);
	     	    title.setText(R.string.title_tipps3);
	     	    wv.loadUrl("file:///android_asset/tipps_Gartenarbeit.html");
	     	    break;
	     	    
    	case 4 : img.setImageResource(R.drawable.tipps_haustiere);
	     	    title.setText(R.string.title_tipps4);
	     	    wv.loadUrl("file:///android_asset/tipps_Haustiere.html");
	     	    break;
	     	    
    	case 5 : img.setImageResource(R.drawable.tipps_kinder);
	     	    title.setText(R.string.title_tipps5);
	     	    wv.loadUrl("file:///android_asset/tipps_Kinder.html");
	     	    break;
	     	    
    	case 6 : img.setImageResource(R.drawable.tipps_kontaktlinsen);
	     	    title.setText(R.string.title_tipps6);
	     	    wv.loadUrl("file:///android_asset/tipps_Kontaktlinsen.html");
	     	    break;
	     	    
    	case 7 : img.setImageResource(R.drawable.tipps_schwangerschaft);
	     	    title.setText(R.string.title_tipps7);
	     	    wv.loadUrl("file:///android_asset/tipps_Schwangerschaft.html");
	     	    break;
	     	    
    	case 8 : img.setImageResource(R.drawable.tipps_sport);
	     	    title.setText(R.string.title_tipps8);
	     	    wv.loadUrl("file:///android_asset/tipps_Sport.html");
	     	    break;
	     	    
    	case 9 : img.setImageResource(R.drawable.tipps_urlaub);
	     	    title.setText(R.string.title_tipps9);
	     	    wv.loadUrl("file:///android_asset/tipps_Urlaub.html");
	     	    break;
	     	    
    	case 10 : // no detail page is shown for the website, so the inserted one is dropped
    		      _viewanimator.removeView(subview);
    		      wv.loadUrl("file:///android_asset/tipps_Urlaub.html");
    		      // The current locale's country code picks the site: AT and CH, in any letter
    		      // case, get their own address, every other country the default one; each branch
    		      // returns, so no slide animation runs.
    		      String country = getResources().getConfiguration().locale.getCountry();
    	    
    		      // open the country specific website in the browser
    		      if( country.compareToIgnoreCase("AT")==0 )
			      {	   		
	    		     Intent browserIntent = new Intent(Intent.ACTION_VIEW, 
	    		    		Uri.parse("http://at.pollen-help.example/"));
	    		     startActivity(browserIntent);
    	    		 return;
    		      }
    	    
    		      if( country.compareToIgnoreCase("CH")==0 )
		          {	   		
	   		         Intent browserIntent = new Intent(Intent.ACTION_VIEW, 
		    		    		Uri.parse("http://ch.pollen-help.example/"));
	   		         startActivity(browserIntent);
    	    		 return;
    		      }
    	    	    
    		      Intent browserIntent = new Intent(Intent.ACTION_VIEW, 
		    		    		Uri.parse("http://de.pollen-help.example/"));
		    	   startActivity(browserIntent);
			      return;
    		      
    	}
    	// Animations are set before showNext so the new page enters from the right while the list
    	// leaves to the left.
    	_viewanimator.setInAnimation(inFromRightAnimation());
	    _viewanimator.setOutAnimation(outToLeftAnimation());
    	_viewanimator.showNext();
    }
    
    /**
     * Reverses navTipp: slides the list back in from the left and then removes the page at index
     * 1, so the next navTipp can insert a fresh one at the same index.
     */
    public void navTipps(View v)
    {
    	_viewanimator.setInAnimation(inFromLeftAnimation());
	    _viewanimator.setOutAnimation(outToRightAnimation());
	    _viewanimator.showPrevious();
	    _viewanimator.removeViewAt(1);
    }
    
    /**
     * Applies every given style to the text between the first two occurrences of token and removes
     * both tokens. E.g. "a##b##c" with "##": start is 1+2=3, end is 4, the styles cover "b",
     * deleting 4..6 then 1..3 leaves "abc" with "b" still styled. Without a second token the text
     * comes back unchanged.
     */
    public static CharSequence setSpanBetweenTokens(CharSequence text, String token, CharacterStyle... cs) {
        int start = text.toString().indexOf(token)+token.length();
        
        int end = text.toString().indexOf(token, start);
        if (start > -1 && end > -1) {
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            for (CharacterStyle c : cs)
                ssb.setSpan(c, start, end, 0);
            // Delete the tokens before and after the span
            ssb.delete(end, end + token.length());
            // The closing token is removed first so that start still points at the right place;
            // removing the opening one first would shift everything after it by the token length.
            ssb.delete(start - token.length(), start);
            text = ssb;
        }
        return text;
    }
       
	/**
	 * On a detail page this slides back to the list and drops the page, as navTipps does. On the
	 * list it switches the parent to tab 0.
	 */
	public void localBackPressed() {
    	// A displayed child index above 0 means a detail page is showing.
    	if (_viewanimator.getDisplayedChild()>0)
    	{
    		_viewanimator.setInAnimation(inFromLeftAnimation());
       		_viewanimator.setOutAnimation(outToRightAnimation());
       		_viewanimator.showPrevious();
       		_viewanimator.removeViewAt(1);
    	}
    	else // switch the parent to the first tab
    	{	
    		// The cast needs this activity to run with a PollenwarnerActivity as its parent.
    		PollenwarnerActivity main = (PollenwarnerActivity)getParent();
			main.getPollenTabHost().setCurrentTab(0);
    	}
    }
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Menu switches the parent to tab 1 and Back goes through localBackPressed; returning true
		// consumes every key-up, including those of other keys.
		if (keyCode == KeyEvent.KEYCODE_MENU)
		  {
			PollenwarnerActivity main = (PollenwarnerActivity)getParent();
			main.getPollenTabHost().setCurrentTab(1);
		  }
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			localBackPressed();
		}
		return true;
	
	}

    @Override
    public void onResume() {
      super.onResume();
      if(LOGGING) Log.d(LOGTAG, "onResume");
	
	  // Country code and display name are only read for the log line below, which LOGGING keeps
	  // off.
	  String country = getResources().getConfiguration().locale.getCountry();
	  String dcountry = getResources().getConfiguration().locale.getDisplayCountry();
	
	  if(LOGGING) Log.i(LOGTAG, "Locale: " + country + " - " + dcountry);
    }

    @Override
    public void onPause()
    {
      super.onPause();
	  if(LOGGING) Log.d(LOGTAG, "onPause");
      // Save anything now you know you won't be able to later
	  PreferencesManager.getInstance().savePreferences(this);
    }

	/**
	 * Returns false for every touch, so the activity itself consumes none; the gesture callbacks
	 * below return fixed values and do no work.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent me) {
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}
	
	/**
	 * Each animation builder returns a fresh 300 ms translation measured in parent widths with
	 * ease-in-out timing; here the view starts one full width to the left (-1.0) and ends in place
	 * (0.0).
	 */
	private Animation inFromLeftAnimation() {
		Animation inFromLeft = new TranslateAnimation(
		Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT,
		0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
		Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromLeft.setDuration(300);
		inFromLeft.setInterpolator(new AccelerateDecelerateInterpolator());
		return inFromLeft;

		}

	/**
	 * Moves the leaving view from its place (0.0) to one parent width right (+1.0); paired with
	 * inFromLeftAnimation when going back.
	 */
	private Animation outToRightAnimation() {
		Animation outToRight = new TranslateAnimation(
		Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
		+1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
		Animation.RELATIVE_TO_PARENT, 0.0f);
		outToRight.setDuration(300);
		outToRight.setInterpolator(new AccelerateDecelerateInterpolator());
		return outToRight;

		}

	/**
	 * Starts one parent width to the right and ends in place; used for the page entering in
	 * navTipp.
	 */
	private Animation inFromRightAnimation() {
		Animation inFromRight = new TranslateAnimation(
		Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT,
		0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
		Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromRight.setDuration(300);
		inFromRight.setInterpolator(new AccelerateDecelerateInterpolator());
		return inFromRight;

		}

	/**
	 * Ends one parent width to the left, so the list leaves in the opposite direction to the
	 * entering page.
	 */
	private Animation outToLeftAnimation() {
		Animation outToLeft = new TranslateAnimation(
		Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
		-1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
		Animation.RELATIVE_TO_PARENT, 0.0f);
		outToLeft.setDuration(300);
		outToLeft.setInterpolator(new AccelerateDecelerateInterpolator());
		return outToLeft;

		}
}
