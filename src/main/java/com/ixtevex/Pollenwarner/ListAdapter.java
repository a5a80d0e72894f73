/*
 * Builds and fills the two pages of a swipeable forecast list, one row per pollen type that the
 * preferences mark as valid. Pages are inflated up front by addRelativeLayout and handed to the
 * pager by index. generateList rebuilds a page's rows and stores them by pollen key in one of two
 * maps. hidePollenDots and refreshPollenData later use those maps to show one dot per day for
 * three forecast days per page. A per-page pre-draw listener shrinks the scroll view to fit a
 * short list and picks the matching footer image.
 */
package com.ixtevex.Pollenwarner;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import de.brimerel.Pollenwarnung.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

public class ListAdapter extends PagerAdapter {
	private static final String LOGTAG = "ListAdapter";
	private static final Boolean LOGGING = false;
	
private final Context context;
	
	/**
	 * Pages in the order addRelativeLayout built them; the pager index equals the list index.
	 */
	private ArrayList<RelativeLayout> views;
	private Button button1;
	/**
	 * One pre-draw listener per page, so positions 0 and 1 are the only valid pages for
	 * generateList.
	 */
	private ViewTreeObserver.OnPreDrawListener[] _preDrawListener = {null, null};
	/**
	 * Layout params captured from the first page generateList sees; reapplied on every rebuild so
	 * a height shrunk by the pre-draw listener is reset.
	 */
	private android.view.ViewGroup.LayoutParams _scrollViewParams = null;
	/**
	 * Row views of page 0 keyed by pollen key, rebuilt by generateList(0).
	 */
	private HashMap<String, View> _linesMap1 = new HashMap<String, View>();
	/**
	 * Row views of page 1, rebuilt by generateList(1).
	 */
	private HashMap<String, View> _linesMap2 = new HashMap<String, View>();
	
	public ListAdapter(Context pContext){
		this.context=pContext;
		views = new ArrayList<RelativeLayout>();
	}
	
	public void destroyItem(View view, int position, Object object) {
		((ViewPager) view).removeView((RelativeLayout) object);
	}

	public void finishUpdate(View container)
	{
	}
	
	public int getCount() {
		return views.size();
	}
	
	/**
	 * Returns the prebuilt page itself, which is why isViewFromObject can compare by identity.
	 */
	public Object instantiateItem(View view, int position) {
		View myView = views.get(position);		
		((ViewPager)view).addView(myView);
		
		return myView;
	}
	
	
	public boolean isViewFromObject(View view, Object object) {
		return view == object;		
	}

	public void restoreState(Parcelable state, ClassLoader loader) {
		
	}

	public Parcelable saveState() {
		return null;	
	}

	public void startUpdate(View container)
	{
	}
	
	/**
	 * Appends a new page rather than inserting at position, so pages must be added in index order;
	 * any position other than 0 or 1 appends null.
	 */
	public void addRelativeLayout(int position, ViewPager pager)
	{
		LayoutInflater inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		
		if(inflater ==null && LOGGING)
			Log.d("VPA", "inflater is null");
		
		if(LOGGING)
			Log.d(LOGTAG, "reached instantiateItem");

		RelativeLayout rl = null;
		
		switch(position){
			case 0:
				rl = (RelativeLayout) (inflater.inflate(R.layout.vorhersage_liste_details, null)).findViewById(R.id.liste_details_rl);
				break;
			case 1:
				rl = (RelativeLayout) (inflater.inflate(R.layout.vorhersage_liste_details, null)).findViewById(R.id.liste_details_rl);
				break;
		}
		views.add(rl);

	}
	
	/**
	 * Requires addRelativeLayout to have built this page first, since views.get throws
	 * IndexOutOfBoundsException otherwise.
	 */
	public void generateList(int position) {
		
		if(LOGGING)
			Log.d(LOGTAG, "generateList");
		
		HashMap<String, View> linesMap = new HashMap<String, View>();
		
		RelativeLayout view = views.get(position);
		ScrollView scrollview = (ScrollView)view.findViewById(R.id.scrollView);
		LinearLayout baselinearLayout = (LinearLayout)view.findViewById(R.id.baselinearLayout);
		LinearLayout linearlayoutlist = (LinearLayout)view.findViewById(R.id.linearlayoutlist);
		ImageView footer_cut = (ImageView)view.findViewById(R.id.footer_cut);
		ImageView footer_full = (ImageView)view.findViewById(R.id.footer_full);
		baselinearLayout.invalidate();
		scrollview.invalidate();
		// Measuring with UNSPECIFIED specs gives the scroll view a natural measured height before
		// the list is refilled.
		scrollview.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		if(_scrollViewParams == null)
			_scrollViewParams = scrollview.getLayoutParams();
		scrollview.setLayoutParams(_scrollViewParams);
		
		ArrayList<String> validPollen = PreferencesManager.getInstance().getKeysForValidPollen();
		int nr = validPollen.size();
		
		// Clears old rows so repeated calls do not duplicate lines.
		linearlayoutlist.removeAllViews();
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		for(int ii=0;ii<nr;ii++)
		{
			String key = validPollen.get(ii);
			View lineView = inflater.inflate(R.layout.vorhersage_liste_single_line, null);
			TextView text = (TextView)lineView.findViewById(R.id.text);
			text.setText(Director.getInstance().getPollenName(key));
			ImageView image = (ImageView)lineView.findViewById(R.id.background);
			// Rows alternate: even indices get the page's blue background and odd ones white, so
			// with three pollen types rows 0 and 2 are blue.
			if(ii%2 == 0)
			{
				if(position == 0)
				{
					image.setImageResource(R.drawable.table_bg_blue);
				}
				else
				{
					image.setImageResource(R.drawable.table_bg_blue2);
				}
			}
			else
			{
				image.setImageResource(R.drawable.table_bg_white);
			}
			linearlayoutlist.addView(lineView);
			linesMap.put(key, lineView);
		}
		// Any position other than 0 is stored as page 1's rows.
		if(position==0)
		{
			_linesMap1.clear();
			_linesMap1.putAll(linesMap);
		}
		else
		{
			_linesMap2.clear();
			_linesMap2.putAll(linesMap);
		}
		footer_cut.setVisibility(View.VISIBLE);
		footer_full.setVisibility(View.GONE);
		// An odd row count ends on a blue row; for example 5 rows gives true and the full footer
		// is used if the list turns out shorter than the scroll view.
		final Boolean useFull = nr % 2 == 1;
		if(LOGGING)
			Log.d(LOGTAG, "useFull: " + useFull);
		
		ViewTreeObserver vto = scrollview.getViewTreeObserver();
		// Removing the previous listener keeps repeated rebuilds from stacking listeners on the
		// same page.
		if(_preDrawListener[position] != null)
			vto.removeOnPreDrawListener(_preDrawListener[position]);
		
		// Once measured, shrink the scroll view to the height of the list if the list is shorter
		_preDrawListener[position] = new ViewTreeObserver.OnPreDrawListener() {
			
			public boolean onPreDraw() {
				
				// After the shrink both heights match, so later draws skip this branch and the
				// layout is not reset on every frame.
				if(scrollview.getMeasuredHeight() > linearlayoutlist.getMeasuredHeight()){
					if(LOGGING)
						Log.d(LOGTAG, "here " + scrollview.getMeasuredHeight());
					
					if(LOGGING)
						Log.d(LOGTAG, "getHeight: " + scrollview.getHeight());
					if(LOGGING)
						Log.d(LOGTAG, "getMeasuredHeight: " + scrollview.getMeasuredHeight());
					if(LOGGING)
						Log.d(LOGTAG, "getScrollY: " + scrollview.getScrollY());
					
					if(LOGGING)
						Log.d(LOGTAG, "llgetHeight: " + linearlayoutlist.getHeight());
					if(LOGGING)
						Log.d(LOGTAG, "llgetMeasuredHeight: " + linearlayoutlist.getMeasuredHeight());
					if(LOGGING)
						Log.d(LOGTAG, "llgetScrollY: " + linearlayoutlist.getScrollY());
					
					if(LOGGING)
						Log.d(LOGTAG, "useFull: " + String.valueOf(useFull));
					if(useFull){
						footer_cut.setVisibility(View.GONE);
						footer_full.setVisibility(View.VISIBLE);
						if(LOGGING)
							Log.d(LOGTAG, "useFull");
					}
					LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(scrollview.getMeasuredWidth(), linearlayoutlist.getMeasuredHeight(), 0);
					scrollview.setLayoutParams(ll);
					
				}
				// Returning true lets the current draw go ahead.
				return true;
			}
		};
		vto.addOnPreDrawListener(_preDrawListener[position]);		
	}

	/**
	 * Needs both pages to exist; page 0 labels its tabs with a fixed first label and server days 1
	 * and 2, page 1 uses server days 3, 4 and 5.
	 */
	public void reloadTabLabels()
	{
		for(int ii=0;ii<2;ii++)
		{
			RelativeLayout view = views.get(ii);
			TextView tab1 = (TextView)view.findViewById(R.id.date1);
			TextView tab2 = (TextView)view.findViewById(R.id.date2);
			TextView tab3 = (TextView)view.findViewById(R.id.date3);
			if(ii == 0)
				tab1.setText("Heute");
			else
				tab1.setText(Director.getInstance().getTodayFromServer(ii*3+0));
			tab2.setText(Director.getInstance().getTodayFromServer(ii*3+1));
			tab3.setText(Director.getInstance().getTodayFromServer(ii*3+2));
		}
	}
	
	/**
	 * Hides every day dot on both pages; refreshPollenData only touches dots whose pollen appears
	 * in the data, so calling this first clears stale dots.
	 */
	public void hidePollenDots()
	{
		for(int ii=0;ii<2;ii++)
		{
			HashMap<String, View> linesMap;
			if(ii == 0)
				linesMap = _linesMap1;
			else
				linesMap = _linesMap2;
			
			Set<String> set = linesMap.keySet();
			Iterator<String> it = set.iterator();
			while (it.hasNext()) {
			    String key = it.next();
			    View view = linesMap.get(key);
			    ImageView[] image = new ImageView[3];
			    image[0] = (ImageView)view.findViewById(R.id.day1);
			    image[1] = (ImageView)view.findViewById(R.id.day2);
			    image[2] = (ImageView)view.findViewById(R.id.day3);
			    for(int jj=0;jj<3;jj++)
			    {
			    	image[jj].setVisibility(View.INVISIBLE);
			    }
			}
		}
	}
	
	/**
	 * Does nothing until the director reports the current city's pollen data as loaded.
	 */
	public void refreshPollenData(int position) {
		
		if(Director.getInstance()._curCityPollenLoadingFinished)
		{
			HashMap<String, View> linesMap;
			if(position == 0)
				linesMap = _linesMap1;
			else
				linesMap = _linesMap2;
			
			XMLParser xmlData = Director.getInstance().get_curCityPollen(null);
			
			if(xmlData == null)
			{
			}
			else
			{
				NodeList days = xmlData.getNode("day");
				if(days != null)
				{
					Set<String> set = linesMap.keySet();
					Iterator<String> it = set.iterator();
					while (it.hasNext()) {
					    String key = it.next();
					    View view = linesMap.get(key);
					    ImageView[] image = new ImageView[3];
					    image[0] = (ImageView)view.findViewById(R.id.day1);
					    image[1] = (ImageView)view.findViewById(R.id.day2);
					    image[2] = (ImageView)view.findViewById(R.id.day3);
					    for(int ii=0;ii<3;ii++)
					    {
					    	// Page 1, day column 2 reads day element 5; columns past the end of
					    	// the day list are hidden.
					    	if(position * 3 + ii < days.getLength())
					    	{
					    		Element day = (Element)days.item(position * 3 + ii);
						    	NodeList pollen = day.getElementsByTagName("pollen");
						    	for(int jj=0;jj<pollen.getLength();jj++)
						    	{
						    		Element poll = (Element)pollen.item(jj);
						    		
						    		if(poll != null)
						    		{
						    			NamedNodeMap pollennode = poll.getAttributes();
										String pollenkey = pollennode.getNamedItem("key").getNodeValue();
						    			
						    			// Keys match case-insensitively; the break after a match
						    			// stops scanning this day's remaining pollen entries.
						    			if(pollenkey.equalsIgnoreCase(key))
						    			{
						    				image[ii].setVisibility(View.VISIBLE);
											Animation anim = AnimationUtils.loadAnimation(context, R.anim.fadein);
											// Staggers the fade-in by column: 0, 100 and 200 ms.
											anim.setStartOffset(ii*100);
											anim.setDuration(300);
											image[ii].startAnimation(anim);
											// Parsing throws NumberFormatException for a
											// non-numeric value; levels 1 to 3 pick their own dot
											// and any other number falls to pollen_1.
											switch(new Integer(pollennode.getNamedItem("value").getNodeValue()))
											{
												case 1:
													image[ii].setImageResource(R.drawable.pollen_2);
												break;
												case 2:
													image[ii].setImageResource(R.drawable.pollen_3);
												break;
												case 3:
													image[ii].setImageResource(R.drawable.pollen_4);
												break;
												default:
													image[ii].setImageResource(R.drawable.pollen_1);
													break;
											}
											break;
						    			}
						    		}
						    	}
					    	}
					    	else
					    	{
						    	image[ii].setVisibility(View.INVISIBLE);
					    	}
					    }
					}
				}
			}
		}
	}
	
}
