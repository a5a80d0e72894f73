/*
 * Builds map pages and marks each city on a page with a dot for the highest level among the pollen
 * types the preferences mark as valid. Pages are inflated in index order by addRelativeLayout and
 * served to the pager by index. Each page has three day tabs; switchTab records the chosen tab in
 * _selectedTab, and refreshPollenData turns the page index plus that tab into a day index into
 * each location's day list. Markers are child views whose tag has the form of two parts joined by
 * "::", the second part being the city key.
 */
package com.ixtevex.Pollenwarner;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import de.brimerel.Pollenwarnung.R;

import java.util.ArrayList;
import java.util.Random;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

public class MapAdapter extends PagerAdapter {
	private static final String LOGTAG = "MapAdapter";
	private static final Boolean LOGGING = false;
	
private final Context context;
	
	private ArrayList<RelativeLayout> views;
	private Button button1;
	/**
	 * Selected tab (1 to 3) for pages 0 and 1, starting at the first tab; only those two positions
	 * can be switched or refreshed.
	 */
	private int[] _selectedTab = {1, 1};
	
	public MapAdapter(Context pContext){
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
	 * Appends instead of inserting, so callers must add positions in order; positions other than
	 * 0, 1 or 2 append null.
	 */
	public void addRelativeLayout(int position, ViewPager pager)
	{
		LayoutInflater inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		
		if(inflater ==null && LOGGING)
			Log.d(LOGTAG, "inflater is null");
		
		if(LOGGING)
			Log.d(LOGTAG, "reached instantiateItem");
		
		RelativeLayout rl = null;
		
		switch(position){
			case 0:
				rl = (RelativeLayout) (inflater.inflate(R.layout.map, null)).findViewById(R.id.rl1);
				break;
			case 1:
				rl = (RelativeLayout) (inflater.inflate(R.layout.map, null)).findViewById(R.id.rl1);
				break;
			case 2:
				rl = (RelativeLayout) (inflater.inflate(R.layout.map, null)).findViewById(R.id.rl1);
				break;
		}
		
		
		views.add(rl);
		
	}
	
	/**
	 * Only updates the tab visuals and the stored tab; markers keep the old day until
	 * refreshPollenData is called for this page.
	 */
	public void switchTab(int position, int tab) {
		RelativeLayout view = views.get(position);
		
		Button tab1 = (Button)view.findViewById(R.id.tabButton1);
		Button tab2 = (Button)view.findViewById(R.id.tabButton2);
		Button tab3 = (Button)view.findViewById(R.id.tabButton3);
		
		ImageView tab1img = (ImageView)view.findViewById(R.id.tabButton1image);
		ImageView tab2img = (ImageView)view.findViewById(R.id.tabButton2image);
		ImageView tab3img = (ImageView)view.findViewById(R.id.tabButton3image);
		

		_selectedTab[position] = tab;
		
		// The selected tab gets the full image and the normal text color, the others the half
		// image and the bright color; tab 3 uses right-edge images.
		if(tab == 1)
		{
			tab1img.setImageResource(R.drawable.map_tap_full_left);
			tab1.setTextColor(context.getResources().getColor(R.color.title_text_color));
		}
		else{
			tab1img.setImageResource(R.drawable.map_tap_half_left);
			tab1.setTextColor(context.getResources().getColor(R.color.title_text_color_bright));
		}
		
		if(tab == 2)
		{
			tab2img.setImageResource(R.drawable.map_tap_full_left);
			tab2.setTextColor(context.getResources().getColor(R.color.title_text_color));
		}
		else{
			tab2img.setImageResource(R.drawable.map_tap_half_left);
			tab2.setTextColor(context.getResources().getColor(R.color.title_text_color_bright));
		}
		
		if(tab == 3)
		{
			tab3img.setImageResource(R.drawable.map_tap_full_right);
			tab3.setTextColor(context.getResources().getColor(R.color.title_text_color));
		}
		else{
			tab3img.setImageResource(R.drawable.map_tap_half_right);
			tab3.setTextColor(context.getResources().getColor(R.color.title_text_color_bright));
		}

	}

	/**
	 * Page 0 shows a fixed first label then server days 1 and 2; page 1 shows server days 3, 4 and
	 * 5.
	 */
	public void reloadTabLabels()
	{
		for(int ii=0;ii<2;ii++)
		{
			RelativeLayout view = views.get(ii);
			Button tab1 = (Button)view.findViewById(R.id.tabButton1);
			Button tab2 = (Button)view.findViewById(R.id.tabButton2);
			Button tab3 = (Button)view.findViewById(R.id.tabButton3);
			if(ii == 0)
				tab1.setText("Heute");
			else
				tab1.setText(Director.getInstance().getTodayFromServer(ii*3+0));
			tab2.setText(Director.getInstance().getTodayFromServer(ii*3+1));
			tab3.setText(Director.getInstance().getTodayFromServer(ii*3+2));
		}
	}
	
	/**
	 * Hides every child of both pages whose tag splits into exactly two parts, so untagged
	 * children stay visible.
	 */
	public void hidePollenDots()
	{
		for(int ii=0;ii<2;ii++)
		{
			RelativeLayout view = views.get(ii);
			RelativeLayout content = (RelativeLayout)(view.findViewById(R.id.conten_relative_layout));
			
			for(int kk=0;kk<content.getChildCount();kk++)
			{
				String key = (String)content.getChildAt(kk).getTag();
				if(key != null)
				{
					String[] keyElements = key.split("::");
					if(keyElements.length == 2)
					{
						content.getChildAt(kk).setVisibility(View.INVISIBLE);
					}
				}
			}
		}
	}
	
	
	
	public void refreshPollenData(int position) {
		
		// Skipped entirely until the director flags the pollen data as loaded.
		if(Director.getInstance()._pollenDataLoadingFinished)
		{
			RelativeLayout view = views.get(position);
			RelativeLayout content = (RelativeLayout)(view.findViewById(R.id.conten_relative_layout));
			
			XMLParser xmlData = Director.getInstance().get_pollenData();
			NodeList locations = xmlData.getNode("location");
			if(locations != null)
			{
				int locationsNr = locations.getLength();
				
				// Tab 1 on page 0 gives day 0; tab 2 on page 1 gives 2 - 1 + 3 = 4.
				int dayNr = _selectedTab[position] - 1 + position * 3;
				
				if(LOGGING)
					Log.d(LOGTAG, "DayNr: " + dayNr);
				
				Random rand = new Random();
				
				ArrayList<String> validPollen = PreferencesManager.getInstance().getKeysForValidPollen();
				
				for(int ii=0;ii<locationsNr;ii++)
				{
					Element el = (Element)locations.item(ii);
					if(el != null)
					{
						// Stays -1 when the location has no such day or no valid pollen for it,
						// which later hides the marker.
						int max = -1;
						NamedNodeMap nodemap = el.getAttributes();
						String citykey = nodemap.getNamedItem("citykey").getNodeValue();
						
						NodeList days = el.getElementsByTagName("day");
				    	if(dayNr < days.getLength())
				    	{
				    		Element day = (Element)days.item(dayNr);
					    	NodeList pollen = day.getElementsByTagName("pollen");
					    	for(int jj=0;jj<pollen.getLength();jj++)
					    	{
					    		Element poll = (Element)pollen.item(jj);
					    		
					    		if(poll != null)
					    		{
									NamedNodeMap pollennode = poll.getAttributes();
									String key = pollennode.getNamedItem("key").getNodeValue();
					    			
									// Only pollen types in the valid list count toward the
									// maximum, matched case-insensitively.
									for(int pp=0;pp<validPollen.size();pp++)
									{
										String pkey = validPollen.get(pp);
										if(key.equalsIgnoreCase(pkey)){
											// Parsing throws NumberFormatException on a
											// non-numeric value.
											int value = new Integer(pollennode.getNamedItem("value").getNodeValue());
											if(value > max){
												max = value;
											}
										}
									}
					    		}
					    	}
				    	}
				    	
				    	// Jetzt Kinder Elemente des Content Layouts durchschauen und nach passenden Image Keys suchen
				    	for(int kk=0;kk<content.getChildCount();kk++)
				    	{
				    		String key = (String)content.getChildAt(kk).getTag();
				    		if(key != null)
				    		{
				    			String[] keyElements = key.split("::");
				    			if(keyElements.length == 2)
				    			{
				    				// A location with no matching tagged child is never shown, and
				    				// a location can update several children sharing its key.
				    				if(citykey.equalsIgnoreCase(keyElements[1]))
				    				{
				    					ImageButton node = (ImageButton)content.getChildAt(kk);
	    					    		node.setVisibility(View.VISIBLE);
				    					
	    					    		// A random start offset of 0 to 499 ms keeps markers from
	    					    		// fading in all at once.
	    					    		if(max >= 0)
	    					    		{
	    					    			Animation anim = AnimationUtils.loadAnimation(context, R.anim.fadein);
	    					    			anim.setStartOffset(rand.nextInt(500));
	    					    			anim.setDuration(300);
	    					    			node.startAnimation(anim);
	    					    		}
	    					    		
										// Level -1 hides the marker shown just above; 1 to 3 get
										// their own images and 0 or any other level uses pollen_1.
										switch(max)
										{
											case -1:
												node.setVisibility(View.INVISIBLE);
											break;
											case 1:
												node.setImageResource(R.drawable.pollen_2);
											break;
											case 2:
												node.setImageResource(R.drawable.pollen_3);
											break;
											case 3:
												node.setImageResource(R.drawable.pollen_4);
											break;
											default:
												node.setImageResource(R.drawable.pollen_1);
												break;
										}
				    				}
				    			}
				    		}
				    	}
					}
				}
			}
		}
	}
	
}
