/*
 * Shows pollen forecasts on two screens held in a ViewAnimator: a map pager as child 0 and a list
 * pager as child 1. Each screen has its own copy of a city search bar, and every handler keeps the
 * two copies in sync. Data loads through the Director singleton. A handler raises one of the
 * refresh flags, clears or checks Director's matching "finished" flag and starts a request. The
 * step loop, re-posted every 100 ms while the activity runs, polls those flags and updates the
 * adapters once a load completes. The chosen city lives in PreferencesManager, which the search
 * overlay, the city history, map dot taps and the GPS lookup all write to.
 */
package com.ixtevex.Pollenwarner;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import de.brimerel.Pollenwarnung.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * Gesture callbacks are wired to this activity's own touch events; they consume taps and scrolls
 * but return false for flings, so swiping the activity itself does not change screens.
 */
public class VorhersageActivity extends Activity implements GestureDetector.OnGestureListener{
	private static final String LOGTAG = "VorhersageActivity";
	/**
	 * Every Log call in this class is guarded by this switch, so with false nothing is logged.
	 */
	private static final Boolean LOGGING = false;
	/**
	 * Timeout in seconds; search_button_gps multiplies it by 10 because step ticks every 100 ms,
	 * giving 20 * 10 = 200 ticks.
	 */
	private static int GPS_TIMEOUT = 20;

	// Swipe properties
	private static int SWIPE_MAX_OFF_PATH = 250;
	private static int SWIPE_MIN_DISTANCE = 120;
	private static int SWIPE_THRESHOLD_VELOCITY = 200;

	private GestureDetector _gesturedetector;
	/**
	 * Root content view; child 0 is the map screen, child 1 the list screen, and
	 * getDisplayedChild() decides which search field and which load a handler uses.
	 */
	private ViewAnimator _viewanimator;
	private Context _context;
	View _vorhersage_view;
	LayoutInflater _inflater;
	private ViewPager _viewPagerMap;
	private MapAdapter _mapAdapter;
	private ViewPager _viewPagerList;
	private ListAdapter _listAdapter;
	/**
	 * One dialog shared by every load and the GPS lookup. The dismiss listener added in
	 * search_button_gps stays on it, so every later dismissal also removes location updates and
	 * resets the GPS counter.
	 */
	ProgressDialog _progressDialog;
	private LocationManager _locationManager;
	public Location _loc;

	/**
	 * Each refresh flag marks a request this activity is waiting for; step acts on it only when
	 * Director also reports that load finished, then clears it.
	 */
	private Boolean _pollenDataRefresh = false;
	private Boolean _cityListRefresh = false;
	private Boolean _cityPollenRefresh = false;
	/**
	 * Lets step dismiss the progress dialog one tick (100 ms) after the data was handled rather
	 * than in the same tick.
	 */
	private Boolean _shallDismissProgressInNextStep = false;

	/**
	 * Search widgets of the map screen; the fields ending in 2 below are their twins on the list
	 * screen, which has no title bar container or list button.
	 */
	private EditText _searchText = null;
	private TextView _searchLabel = null;
	private RelativeLayout _searchBaseContainer = null;
	private RelativeLayout _searchEditContainer = null;
	private RelativeLayout _searchOverlay;
	private RelativeLayout _searchTitleBarContainer = null;
	private RelativeLayout _searchOverlayContainer;
	private RelativeLayout _searchOldCitiesContainer;
	private Button _buttonList = null;
	ListView _search_listView;

	private EditText _searchText2 = null;
	private TextView _searchLabel2 = null;
	private RelativeLayout _searchBaseContainer2 = null;
	private RelativeLayout _searchEditContainer2 = null;
	private RelativeLayout _searchOverlay2;
	private RelativeLayout _searchOverlayContainer2;
	private RelativeLayout _searchOldCitiesContainer2;
	ListView _search_listView2;
	ListView _oldCities_listView;
	ListView _oldCities_listView2;

	/**
	 * Rows for the search overlay, built in node order from the city list so a tapped row position
	 * is used as the index into Director's "location" nodes.
	 */
	List<String> _searchCities = new ArrayList<String>();


	//##### KOnstruktor ###########################
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// ##### Detect screen size - Layout differs on small devices ##############
		Display display = getWindowManager().getDefaultDisplay();
		// Raw pixel height of the display; used below to size the old-cities lists.
		int height = display.getHeight();
		float scale = getResources().getDisplayMetrics().density;
		// Dp offset added to the 335 dp reserved around the old-cities list; small screens reserve
		// 30 dp less, so their list gets taller.
		int specialHeight = 0;

		if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) 
				== Configuration.SCREENLAYOUT_SIZE_SMALL)
		{
			specialHeight = -30;
		}

		// ##### GLOBAL VARS ################
		_context = this;

		// Created in code and set as the content view once both screens are added.
		_viewanimator = new ViewAnimator(this);
		_progressDialog = new ProgressDialog(this,R.style.progress);

		// ##### INFLATE VORHERSAGE VIEW ################
		_inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent; it becomes ViewAnimator child 0 below.
		View view = _inflater.inflate(R.layout.vorhersage, null);

		// ##### MAP PAGER ################
		_viewPagerMap = (ViewPager) view.findViewById(R.id.mapPager);
		_mapAdapter = new MapAdapter(view.getContext());

		if(LOGGING) Log.d(LOGTAG, "adding view");

		//first the labels, then the corresponding views
		_mapAdapter.addRelativeLayout(0, _viewPagerMap);
		_mapAdapter.addRelativeLayout(1, _viewPagerMap);
		_mapAdapter.reloadTabLabels();
		// Both map pages start on tab 1, and the adapter is attached only after its two pages
		// exist.
		_mapAdapter.switchTab(0, 1);
		_mapAdapter.switchTab(1, 1);
		_viewPagerMap.setAdapter(_mapAdapter);

		// Index 0 is what getChildAt(0) in the pager listener and every getDisplayedChild() == 0
		// check rely on.
		_viewanimator.addView(view, 0);

		//Find functionality
		_buttonList = (Button) view.findViewById(R.id.button_list);
		// Both screens include the same search layout, so the ids are looked up inside this
		// include to get the map screen's copies.
		RelativeLayout tmpLayout = (RelativeLayout) view.findViewById(R.id.search1);
		_searchEditContainer = (RelativeLayout) tmpLayout.findViewById(R.id.search_edit);
		_searchBaseContainer = (RelativeLayout) tmpLayout.findViewById(R.id.search_base);
		_searchTitleBarContainer = (RelativeLayout) tmpLayout.findViewById(R.id.search_titlebar);
		_searchOldCitiesContainer = (RelativeLayout) view.findViewById(R.id.old_cities_rl);
		_searchLabel = (TextView) tmpLayout.findViewById(R.id.search_label);
		_searchText = (EditText) tmpLayout.findViewById(R.id.searchText);
		_searchText.setOnKeyListener(new View.OnKeyListener(){
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only key-down is handled, so one Enter press starts one search instead of one
				// for down and one for up.
				if (event.getAction() != KeyEvent.ACTION_DOWN)
					return false;
				switch (keyCode)
				{
				case KeyEvent.KEYCODE_DPAD_CENTER:
				// Enter and the D-pad center key both run a search; returning true consumes the
				// key so the EditText does not also handle it.
				case KeyEvent.KEYCODE_ENTER: 
					if(LOGGING) Log.d(LOGTAG, "KEYCODE_ENTER");
					search_button_search(_searchText);
					return true;
				}
				return false;
			} 
		}); 
		_searchText.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if(LOGGING) Log.d(LOGTAG, "Focus Change: " + hasFocus);
				// Only gaining focus opens the title bar and the city history; losing focus leaves
				// them as they are.
				if(hasFocus == true){
					_searchTitleBarContainer.setVisibility(View.VISIBLE);
					_searchOldCitiesContainer.setVisibility(View.VISIBLE);
				}
			}
		});


		_searchOverlay = (RelativeLayout) view.findViewById(R.id.search_overlay_rl1);
		// Hidden until a search starts; search_button_search and step show it.
		_searchOverlay.setVisibility(View.GONE);
		_searchOverlayContainer = (RelativeLayout) _searchOverlay.findViewById(R.id.search_overlay_list_container);
		_search_listView = (ListView) view.findViewById(R.id.list); 
		_search_listView.setTextFilterEnabled(true);
		_search_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is used directly as the node index, so it relies on the rows in
				// _searchCities keeping the node order.
				NodeList list = Director.getInstance().get_curCityList(null).getNode("location");
				Element el = (Element)list.item(position);
				setCurCity(el.getAttributes());
			}
		});
		_oldCities_listView = (ListView) view.findViewById(R.id.old_cities_list); 
		_oldCities_listView.setTextFilterEnabled(true);
		ViewGroup.LayoutParams ll = _oldCities_listView.getLayoutParams();
		// Worked example: an 800 px display at density 1.5 gives 800 - 335 * 1.5 = 297 px on a
		// normal screen and 800 - 305 * 1.5 = 342 px on a small one, the cast truncating 297.5 and
		// 342.5.
		ll.height = (int)(height-(335+specialHeight)*scale); //FIXME: think of something better!
		_oldCities_listView.setLayoutParams(ll);
		_oldCities_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows match PreferencesManager._oldCities order, since search_base_click builds
				// them from that list.
				setCurCityOldCity(position);
			}
		});

		// ##### LIST PAGER ################
		View view2 = _inflater.inflate(R.layout.vorhersage_liste, null);
		// The list screen gets the same two-page setup and becomes ViewAnimator child 1.
		_viewPagerList = (ViewPager) view2.findViewById(R.id.listPager);
		_listAdapter = new ListAdapter(view2.getContext());

		if(LOGGING) Log.d(LOGTAG, "adding view2");

		_listAdapter.addRelativeLayout(0, _viewPagerList);
		_listAdapter.addRelativeLayout(1, _viewPagerList);
		_viewPagerList.setAdapter(_listAdapter);
		_listAdapter.reloadTabLabels();

		_viewanimator.addView(view2,1);

		// Set only after both screens are children, so showNext and showPrevious can move between
		// them.
		setContentView(_viewanimator);

		// Lookups inside this include return the list screen's copies of the ids used for the map
		// screen.
		RelativeLayout tmpLayout2 = (RelativeLayout) view2.findViewById(R.id.search2);
		_searchEditContainer2 = (RelativeLayout) tmpLayout2.findViewById(R.id.search_edit);
		_searchBaseContainer2 = (RelativeLayout) tmpLayout2.findViewById(R.id.search_base);
		_searchOldCitiesContainer2 = (RelativeLayout) view2.findViewById(R.id.old_cities_rl);
		_searchLabel2 = (TextView) tmpLayout2.findViewById(R.id.search_label);
		_searchText2 = (EditText) tmpLayout2.findViewById(R.id.searchText);
		_searchText2.setOnKeyListener(new View.OnKeyListener(){
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() != KeyEvent.ACTION_DOWN)
					return false;
				switch (keyCode)
				{
				case KeyEvent.KEYCODE_DPAD_CENTER:
				case KeyEvent.KEYCODE_ENTER: 
					if(LOGGING) Log.d(LOGTAG, "KEYCODE_ENTER");
					// Passes the list screen's field, though search_button_search picks its field
					// from the displayed child anyway.
					search_button_search(_searchText2);
					return true;
				}
				return false;
			} 
		});
		_searchOverlay2 = (RelativeLayout) view2.findViewById(R.id.search_overlay_rl2);
		_searchOverlay2.setVisibility(View.GONE);
		_searchOverlayContainer2 = (RelativeLayout) _searchOverlay2.findViewById(R.id.search_overlay_list_container);
		_search_listView2 = (ListView) _searchOverlay2.findViewById(R.id.list); 
		_search_listView2.setTextFilterEnabled(true);
		_search_listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NodeList list = Director.getInstance().get_curCityList(null).getNode("location");
				Element el = (Element)list.item(position);
				setCurCity(el.getAttributes());
			}
		});
		_oldCities_listView2 = (ListView) view2.findViewById(R.id.old_cities_list); 
		_oldCities_listView2.setTextFilterEnabled(true);

		// Same height as the first old cities list.
		_oldCities_listView2.setLayoutParams(ll);
		_oldCities_listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setCurCityOldCity(position);
			}
		});

		// Dots stay hidden until pollen data is there and refreshPollenData draws them.
		_mapAdapter.hidePollenDots();

		//PAGER LISTENER
		_viewPagerMap.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				if(LOGGING) Log.d(LOGTAG, "_viewPagerMap - onPageScrollStateChanged: " + state);
				// Dots are hidden while dragging and redrawn for the new page once idle.
				if(state == ViewPager.SCROLL_STATE_IDLE)
					_mapAdapter.refreshPollenData(_viewPagerMap.getCurrentItem());
				else if(state == ViewPager.SCROLL_STATE_SETTLING)
				{
					// While settling, getCurrentItem() already holds the target page, so the two
					// indicator images show where the pager is going; page 0 fills the first image
					// and half-fills the second.
					View view = _viewanimator.getChildAt(0);
					ImageView img1 = (ImageView)view.findViewById(R.id.pager_image_1);
					ImageView img2 = (ImageView)view.findViewById(R.id.pager_image_2);

					if(_viewPagerMap.getCurrentItem() == 0)
					{
						img1.setImageResource(R.drawable.dots);
						img2.setImageResource(R.drawable.dots_half);
					}
					else
					{
						img1.setImageResource(R.drawable.dots_half);
						img2.setImageResource(R.drawable.dots);
					}
				}
				else if(state == ViewPager.SCROLL_STATE_DRAGGING)
				{
					_mapAdapter.hidePollenDots();
				}
			}
		});
		_viewPagerList.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				if(LOGGING) Log.d(LOGTAG, "_viewPagerList - onPageScrollStateChanged: " + state);
				if(state == ViewPager.SCROLL_STATE_IDLE)
					_listAdapter.refreshPollenData(_viewPagerList.getCurrentItem());
				else if(state == ViewPager.SCROLL_STATE_SETTLING)
				{
					// Same page indicator logic, read from the list screen, which is child 1.
					View view = _viewanimator.getChildAt(1);
					ImageView img1 = (ImageView)view.findViewById(R.id.pager_image_1);
					ImageView img2 = (ImageView)view.findViewById(R.id.pager_image_2);

					if(_viewPagerList.getCurrentItem() == 0)
					{
						img1.setImageResource(R.drawable.dots);
						img2.setImageResource(R.drawable.dots_half);
					}
					else
					{
						img1.setImageResource(R.drawable.dots_half);
						img2.setImageResource(R.drawable.dots);
					}
				}
				else if(state == ViewPager.SCROLL_STATE_DRAGGING)
				{
					_listAdapter.hidePollenDots();
				}
			}
		});

		// Receives the events forwarded from onTouchEvent and calls the gesture methods at the end
		// of this class.
		_gesturedetector = new GestureDetector(this, this);

		//welcome dialog on first start. then, a data refresh is executed.
		if(PreferencesManager.getInstance()._appStarts==0)
		{
			// _appStarts is 0 only before the first increment below, so the welcome dialog appears
			// on the first creation only.
			AlertDialog alertDialog = new AlertDialog.Builder(_context).create();
			alertDialog.setTitle(R.string.Alert_Welcome_T);
			alertDialog.setMessage(this.getString(R.string.Alert_Welcome_M));
			alertDialog.setButton(this.getString(R.string.Alert_Welcome_B1), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					// The flag goes up before the request so step handles the result when Director
					// reports it finished.
					_pollenDataRefresh = true;
					Director.getInstance().get_pollenData();
					_progressDialog.setTitle("");
					_progressDialog.setMessage("Daten werden aktualisiert...");
					_progressDialog.show();

				}
			});
			alertDialog.setButton2(this.getString(R.string.Alert_Welcome_B2), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The second button moves Director's tab host to tab 1 instead of loading
					// data.
					Director.getInstance()._tabHost.setCurrentTab(1);
				}
			});
			alertDialog.show();
		}
		// Counted on every onCreate, whichever button was pressed.
		PreferencesManager.getInstance()._appStarts++;
	}

	/**
	 * Shown when Director returns no "location" node list; its button returns the search bar to
	 * its idle state through search_cancel_button.
	 */
	private void showAlertConnectionError() {
		AlertDialog alertDialog = new AlertDialog.Builder(_context).create();
		alertDialog.setTitle(R.string.Alert_ServerError_T);
		alertDialog.setMessage(this.getString(R.string.Alert_ServerError_M));
		alertDialog.setButton(this.getString(R.string.Alert_ServerError_B), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				search_cancel_button(null);
			}
		});
		alertDialog.show();
	}

	//##### STEP ######################
	private void step(){
		// One polling tick. At most one of the three load branches runs per tick, chained with
		// else-if and checking the city list first, while the GPS countdown runs in every tick.
		// The tick re-posts itself only while mActivityRunning is true, so onPause stops the loop
		// and onCreateOrResume restarts it.
		if(mActivityRunning)
		{
			// Set by the previous tick, so the dialog closes 100 ms after the data was applied.
			if(_shallDismissProgressInNextStep)
			{
				_progressDialog.dismiss();
				_shallDismissProgressInNextStep = false;
			}
			// A finished city list is handled only if this activity asked for it, by text search
			// or by location.
			if(Director.getInstance()._curCityListLoadingFinished && _cityListRefresh == true)
			{
				if(LOGGING) Log.d(LOGTAG, "Refresh Data");
				_cityListRefresh = false;

				_searchCities.clear();
				// Three outcomes follow: several matches fill the overlay list, exactly one is
				// selected at once, and none shows the not-found alert.
				NodeList list = Director.getInstance().get_curCityList(null).getNode("location");
				if(list == null)
				{
					showAlertConnectionError();
				}
				else if(list.getLength() > 1)
				{
					for(int i=0;i<list.getLength();i++){
						Element el = (Element)list.item(i);
						if(el != null)
						{
							NamedNodeMap nodemap = el.getAttributes();

							// Province and country attributes are codes turned into display names
							// by Director; a row reads "name zip", a line break, then "province,
							// country".
							String province = Director.getInstance().getProvinceName(nodemap.getNamedItem("province").getNodeValue());
							String country = Director.getInstance().getCountryName(nodemap.getNamedItem("country").getNodeValue());

							if(province == null) //some countries (Hong Kong) have no provinces.
								_searchCities.add(nodemap.getNamedItem("name").getNodeValue() + " " + nodemap.getNamedItem("zip").getNodeValue() + "\n" + country);
							else
								_searchCities.add(nodemap.getNamedItem("name").getNodeValue() + " " + nodemap.getNamedItem("zip").getNodeValue() + "\n" + province + ", " + country);
						}
					}
					// Both screens get an adapter over the same row list, so results show on
					// whichever screen is displayed.
					_search_listView.setAdapter(new ArrayAdapter(this,R.layout.search_list_item, _searchCities));
					_search_listView2.setAdapter(new ArrayAdapter(this,R.layout.search_list_item, _searchCities));
					// A location search has not opened the overlays yet.
					_searchOverlay.setVisibility(View.VISIBLE);
					_searchOverlay2.setVisibility(View.VISIBLE);
					// The list containers were hidden by search_button_search while loading; they
					// are shown now that rows exist.
					_searchOverlayContainer.setVisibility(View.VISIBLE);
					_searchOverlayContainer2.setVisibility(View.VISIBLE);
				}
				else if(list.getLength() == 1)
				{
					// A single match is selected directly, without showing the overlay.
					Element el = (Element)list.item(0);
					setCurCity(el.getAttributes());
				}
				else
				{
					AlertDialog alertDialog = new AlertDialog.Builder(_context).create();
					alertDialog.setTitle(R.string.Alert_NoCityFound_T);
					alertDialog.setMessage(this.getString(R.string.Alert_NoCityFound_M));
					alertDialog.setButton(this.getString(R.string.Alert_NoCityFound_B), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							search_cancel_button(null);
						}
					});
					alertDialog.show();
				}
				// Set on every outcome of this branch, alerts included, so the loading dialog
				// closes on the next tick.
				_shallDismissProgressInNextStep = true;
			}
			else if(Director.getInstance()._pollenDataLoadingFinished && _pollenDataRefresh == true)
			{
				if(LOGGING) Log.d(LOGTAG, "Refresh Pollen Data");
				_pollenDataRefresh = false;
				// Tab labels are reloaded from the new data on both adapters, but only the map
				// pager redraws its dots here.
				_mapAdapter.reloadTabLabels();
				_listAdapter.reloadTabLabels();

				NodeList list = Director.getInstance().get_pollenData().getNode("location");
				if(LOGGING) Log.d(LOGTAG, "Pollen Data Length: " + list.getLength());

				if(list == null)
				{
					showAlertConnectionError();
				}
				else if(list.getLength() >= 1)
				{
					_mapAdapter.refreshPollenData(_viewPagerMap.getCurrentItem());
				}
				else
				{
					if(LOGGING) Log.d(LOGTAG, "NO ENTRY");
				}
				_shallDismissProgressInNextStep = true;
			}
			else if(Director.getInstance()._curCityPollenLoadingFinished && _cityPollenRefresh == true)
			{	
				if(LOGGING) Log.d(LOGTAG, "Refresh Pollen City Data");
				_cityPollenRefresh  = false;
				NodeList list = Director.getInstance().get_curCityPollen(null).getNode("location");

				if(list == null)
				{
					showAlertConnectionError();
				}
				else if(list.getLength() >= 1)
				{
					// Only the current list page is redrawn; the other one is redrawn when the
					// pager comes to rest on it.
					_listAdapter.refreshPollenData(_viewPagerList.getCurrentItem());
				}
				else
				{
					if(LOGGING) Log.d(LOGTAG, "NO ENTRY");
				}
				_shallDismissProgressInNextStep = true;
			}

			// Countdown started at 200 by search_button_gps; it is zero when no lookup is running.
			if(_gps_timeout_counter > 0 )
			{
				_gps_timeout_counter--;
				// After 100 ticks (about 10 s) without a fix, the network provider is treated as
				// disabled. That switches to GPS and sets the counter to 99, so GPS gets about 9.9
				// s more before the count reaches zero.
				if( _gps_timeout_counter == 100)
				{
					//second try with gps
					locationlistener.onProviderDisabled(LocationManager.NETWORK_PROVIDER);
				}
				if(_gps_timeout_counter == 0)
				{
					// On timeout, updates stop and the user is offered the location settings;
					// dismissing the progress dialog also runs its dismiss listener, which resets
					// the counter.
					_locationManager.removeUpdates(locationlistener);
					_progressDialog.dismiss();
					AlertDialog alertDialog = new AlertDialog.Builder(_context).create();
					alertDialog.setTitle(R.string.Alert_GPSerror_T);
					alertDialog.setMessage(this.getString(R.string.Alert_GPSerror_M));
					alertDialog.setButton(this.getString(R.string.Alert_GPSerror_B1), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							startActivity(intent);
						}
					});
					alertDialog.setButton2(this.getString(R.string.Alert_GPSerror_B2), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					alertDialog.show();
				}
			}
			// Re-arms the loop; RefreshHandler.sleep replaces any tick already queued.
			mRedrawHandler.sleep(100);
		}
	}

	//##### SYNCHRONSTEP & REDRAWHANDLER ###########################
	class RefreshHandler extends Handler {
		/**
		 * Runs step on the thread that built the activity, since the handler is created as a field
		 * of it.
		 */
		@Override
		public void handleMessage(Message msg) {
			step();
		}
		public void sleep(long delayMillis) {
			// Removing pending what-0 messages first keeps at most one tick queued, so calling
			// step from onCreateOrResume while the loop runs does not double the rate.
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	};

	private RefreshHandler mRedrawHandler = new RefreshHandler();
	/**
	 * Loop gate: true from onCreateOrResume until onPause.
	 */
	private Boolean mActivityRunning = false;

	//#### CUR CITY METHODS ###############################
	private void setCurCityOldCity(int index){
		// An index outside the history only closes the search bar.
		if(index < PreferencesManager.getInstance()._oldCities.size())
		{
			PreferencesManager.getInstance()._currentCity = PreferencesManager.getInstance()._oldCities.get(index);
			_searchText.setText(PreferencesManager.getInstance()._currentCity.get("name"));
			_searchLabel.setText(PreferencesManager.getInstance()._currentCity.get("name"));

			_searchText2.setText(PreferencesManager.getInstance()._currentCity.get("name"));
			_searchLabel2.setText(PreferencesManager.getInstance()._currentCity.get("name"));

			// Cleared so the city pollen counts as not yet loaded; the request starts here only
			// while the list screen is shown, otherwise onClick_button_list starts it when
			// switching there.
			Director.getInstance()._curCityPollenLoadingFinished = false;
			if(_viewanimator.getDisplayedChild()==1) {
				_cityPollenRefresh = true;
				HashMap<String, String> hashMap = PreferencesManager.getInstance()._currentCity;
				Director.getInstance().get_curCityPollen(hashMap.get("citykey"));
			}
		}
		// Runs for valid and invalid indexes alike, restoring the search bar.
		search_cancel_button(null);
	}

	/**
	 * Selects a city from a "location" node's attributes. It becomes the current city, the alarm
	 * city too if none was set, and an entry in the city history; both search bars then show its
	 * name.
	 */
	private void setCurCity(NamedNodeMap nodemap){
		PreferencesManager.getInstance().setCurrentCity(nodemap);
		if(PreferencesManager.getInstance()._alarmCity==null)
			PreferencesManager.getInstance()._alarmCity = PreferencesManager.getInstance()._currentCity;
		PreferencesManager.getInstance().addOldCity(nodemap);

		_searchText.setText(nodemap.getNamedItem("name").getNodeValue());
		_searchLabel.setText(nodemap.getNamedItem("name").getNodeValue());
		_searchOverlay.setVisibility(View.GONE);
		_searchBaseContainer.setVisibility(View.VISIBLE);
		_searchTitleBarContainer.setVisibility(View.VISIBLE);
		_searchEditContainer.setVisibility(View.GONE);
		_buttonList.setVisibility(View.VISIBLE);
		_searchOldCitiesContainer.setVisibility(View.VISIBLE);

		_searchText2.setText(nodemap.getNamedItem("name").getNodeValue());
		_searchLabel2.setText(nodemap.getNamedItem("name").getNodeValue());
		_searchOverlay2.setVisibility(View.GONE);
		_searchBaseContainer2.setVisibility(View.VISIBLE);
		_searchEditContainer2.setVisibility(View.GONE);
		_searchOldCitiesContainer2.setVisibility(View.VISIBLE);

		// Same pollen reload rule as in setCurCityOldCity.
		Director.getInstance()._curCityPollenLoadingFinished = false;
		if(_viewanimator.getDisplayedChild()==1) {
			_cityPollenRefresh = true;
			HashMap<String, String> hashMap = PreferencesManager.getInstance()._currentCity;
			Director.getInstance().get_curCityPollen(hashMap.get("citykey"));
		}
	}

	//#### ACTIVITY SPECIFIC ###############################
	@Override
	public void onResume() {
		super.onResume();
		if(LOGGING) Log.d(LOGTAG, "onResume");

		onCreateOrResume();
	}	

	@Override
	public void onPause() {
		super.onPause();
		if(LOGGING) Log.d(LOGTAG,"onPause");
		// Saved on every pause, before the step loop is stopped.
		PreferencesManager.getInstance().savePreferences(this);
		// step sees this on its next tick and stops re-posting itself.
		mActivityRunning = false;
	}	

	/**
	 * Runs from onResume, which also follows onCreate. It starts or redraws both data sets,
	 * restarts the step loop and sets both search bars to match whether a current city exists.
	 */
	private void onCreateOrResume(){
		if(LOGGING) Log.d(LOGTAG, "onCreateOrResume");

		// Three cases for the map data. If it is not loaded and the map is shown, it is loaded. If
		// it is loaded but has no root, the finished flag is reset and it is loaded again.
		// Otherwise the current page is just redrawn.
		if(Director.getInstance()._pollenDataLoadingFinished == false && _viewanimator.getDisplayedChild() == 0)
		{
			_pollenDataRefresh = true;
			Director.getInstance().get_pollenData();
			_mapAdapter.hidePollenDots();
			_progressDialog.setTitle("");
			_progressDialog.setMessage("Daten werden aktualisiert...");
			_progressDialog.show();
		}
		else if(Director.getInstance()._pollenDataLoadingFinished == true && Director.getInstance().get_pollenData().root == null)
		{
			_pollenDataRefresh = true;
			Director.getInstance()._pollenDataLoadingFinished = false;
			Director.getInstance().get_pollenData();
			_mapAdapter.hidePollenDots();
			_progressDialog.setTitle("");
			_progressDialog.setMessage("Daten werden aktualisiert...");
			_progressDialog.show();
		}
		else
		{
			_mapAdapter.refreshPollenData(_viewPagerMap.getCurrentItem());
		}

		// City pollen is requested only if it is not loaded and the list screen is shown;
		// otherwise both list pages are built from what is there and the current one is redrawn if
		// visible.
		if(Director.getInstance()._curCityPollenLoadingFinished == false && _viewanimator.getDisplayedChild() == 1)
		{
			_cityPollenRefresh = true;
			HashMap<String, String> hashMap = PreferencesManager.getInstance()._currentCity;
			Director.getInstance().get_curCityPollen(hashMap.get("citykey"));
			_listAdapter.hidePollenDots();
		}
		else
		{
			_listAdapter.generateList(0);
			_listAdapter.generateList(1);

			if( _viewanimator.getDisplayedChild() == 1)
				_listAdapter.refreshPollenData(_viewPagerList.getCurrentItem());
		}

		// The flag must be set before step, since step does nothing and schedules nothing while it
		// is false.
		mActivityRunning = true;
		step();

		// Without a current city only the empty edit field is shown; the label, title bar, history
		// and list button need a city.
		if(PreferencesManager.getInstance()._currentCity == null)
		{
			_searchText.setText("");
			_searchEditContainer.setVisibility(View.VISIBLE);
			_searchBaseContainer.setVisibility(View.GONE);
			_searchTitleBarContainer.setVisibility(View.GONE);
			_searchOldCitiesContainer.setVisibility(View.GONE);
			_buttonList.setVisibility(View.GONE);
			_searchText2.setText("");
			_searchEditContainer2.setVisibility(View.VISIBLE);
			_searchBaseContainer2.setVisibility(View.GONE);
			_searchOldCitiesContainer2.setVisibility(View.GONE);
		}
		else
		{
			_searchEditContainer.setVisibility(View.GONE);
			_searchBaseContainer.setVisibility(View.VISIBLE);
			_searchTitleBarContainer.setVisibility(View.VISIBLE);
			_buttonList.setVisibility(View.VISIBLE);
			_searchEditContainer2.setVisibility(View.GONE);
			_searchBaseContainer2.setVisibility(View.VISIBLE);

			HashMap<String, String> map = PreferencesManager.getInstance()._currentCity;
			_searchText.setText(map.get("name"));
			_searchLabel.setText(map.get("name"));
			_searchText2.setText(map.get("name"));
			_searchLabel2.setText(map.get("name"));
		}
	}

	//#### ON CLICK ###############################
	public void onClick_button_list(View button)
	{
		// Asks Director for the current city's pollen; a null result is treated as still loading
		// and shows the progress dialog. It then flags the refresh and slides the list screen in
		// from the right.
		if(LOGGING) Log.d(LOGTAG, "onClick_button_list");

		HashMap<String, String> hashMap = PreferencesManager.getInstance()._currentCity;
		XMLParser tmp = Director.getInstance().get_curCityPollen(hashMap.get("citykey"));
		if(tmp == null)
		{
			_progressDialog.setTitle("");
			_progressDialog.setMessage("Pollendaten werden aktualisiert...");
			_progressDialog.show();
		}
		_cityPollenRefresh = true;
		_listAdapter.hidePollenDots();

		_viewanimator.setInAnimation(inFromRightAnimation());
		_viewanimator.setOutAnimation(outToLeftAnimation());
		_viewanimator.showNext();
	}

	/**
	 * Handles a tap on a map dot whose tag is "name::citykey", e.g. "Musterstadt::42" gives name
	 * "Musterstadt" and citykey "42"; a tag that does not split into exactly two parts is ignored.
	 */
	public void map_pollen_click(View view){
		String s = (String) view.getTag();
		String[] element = s.split("::");
		if(element.length == 2)
		{
			if(LOGGING)
			{
				Log.d(LOGTAG, "map_pollen_click: " + element[0] + " ("+ element[1] + ")");
			}

			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("name", element[0]);
			hashMap.put("citykey", element[1]);
			hashMap.put("zip", "");
			hashMap.put("country", "");
			hashMap.put("province", "");	
			// Set directly with blank zip, country and province, so this city is not added to the
			// history.
			PreferencesManager.getInstance()._currentCity = hashMap;

			_searchText.setText(element[0]);
			_searchLabel.setText(element[0]);
			_searchText2.setText(element[0]);
			_searchLabel2.setText(element[0]);
			_searchOverlay.setVisibility(View.GONE);
			_searchBaseContainer.setVisibility(View.VISIBLE);
			_searchTitleBarContainer.setVisibility(View.VISIBLE);
			_searchEditContainer.setVisibility(View.GONE);
			_buttonList.setVisibility(View.VISIBLE);

			_searchOverlay2.setVisibility(View.GONE);
			_searchBaseContainer2.setVisibility(View.VISIBLE);
			_searchEditContainer2.setVisibility(View.GONE);

			// Cleared so the pollen for the new city key counts as not yet loaded before
			// onClick_button_list opens the list screen.
			Director.getInstance()._curCityPollenLoadingFinished = false;

			onClick_button_list(null);
		}
	}
	/**
	 * The view's tag holds the tab index as a string; it is applied to the map page currently
	 * shown and that page is redrawn. On page 1 the index is raised by 3 for the log message only.
	 */
	public void map_tab_click(View view){
		int tag = new Integer((String) view.getTag());
		_mapAdapter.switchTab(_viewPagerMap.getCurrentItem(), tag);
		_mapAdapter.refreshPollenData(_viewPagerMap.getCurrentItem());

		if(_viewPagerMap.getCurrentItem()==1)
			tag+=3;
		if(LOGGING)
		{
			Log.d(LOGTAG, "map_tab_click: " + tag);
		}
	}

	//show the search field together with the old cities list
	public void search_base_click(View button)
	{
		//update old cities adapter
		List<String> searchCities = new ArrayList<String>();
		// Rows are rebuilt from PreferencesManager._oldCities on each open, in list order, so a
		// row position is the history index setCurCityOldCity expects.
		ArrayList<HashMap<String, String>> hashList = PreferencesManager.getInstance()._oldCities;
		for(int hashIndex = 0; hashIndex < hashList.size(); hashIndex++)
		{
			HashMap<String, String> hash = hashList.get(hashIndex);
			String province = Director.getInstance().getProvinceName(hash.get("province"));
			String country = Director.getInstance().getCountryName(hash.get("country"));

			if(province == null) //some countries (Hong Kong) have no provinces.
				searchCities.add(hash.get("name") + " " + hash.get("zip") + "\n" + country);
			else
				searchCities.add(hash.get("name") + " " + hash.get("zip") + "\n" + province + ", " + country);
		}
		_oldCities_listView2.setAdapter(new ArrayAdapter(this,R.layout.search_oldcities_list_item, searchCities));
		_oldCities_listView.setAdapter(new ArrayAdapter(this,R.layout.search_oldcities_list_item, searchCities));

		if(LOGGING) Log.d(LOGTAG, "search_base_click");
		// Both screens switch to edit mode with the history visible.
		_searchBaseContainer.setVisibility(View.GONE);
		_searchEditContainer.setVisibility(View.VISIBLE);
		_searchTitleBarContainer.setVisibility(View.VISIBLE);
		_searchOldCitiesContainer.setVisibility(View.VISIBLE);

		_searchBaseContainer2.setVisibility(View.GONE);
		_searchEditContainer2.setVisibility(View.VISIBLE);
		_searchOldCitiesContainer2.setVisibility(View.VISIBLE);

		EditText text;
		if(_viewanimator.getDisplayedChild()==0)
			text=_searchText;
		else
			text=_searchText2;

		// Focus, the cursor at the end of the current text and the soft keyboard go to the field
		// of the displayed screen.
		text.requestFocus();
		text.setSelection(text.getText().length());
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(text, 0);
	}

	/**
	 * The View argument is not read; the query comes from the field of the displayed screen. An
	 * empty query just closes the search. Otherwise the overlays open with their list containers
	 * hidden until step fills them, the city list request starts, and keyboard and focus leave the
	 * field.
	 */
	public void search_button_search(View button){
		EditText text;
		if(_viewanimator.getDisplayedChild()==0)
			text=_searchText;
		else
			text=_searchText2;

		if(text.getText().length()==0){
			search_cancel_button(null);
		}
		else
		{
			if(LOGGING) Log.d(LOGTAG, "search_button_search");
			_searchOverlay.setVisibility(View.VISIBLE);
			_searchOverlayContainer.setVisibility(View.GONE);

			_searchOverlay2.setVisibility(View.VISIBLE);
			_searchOverlayContainer2.setVisibility(View.GONE);

			_cityListRefresh = true;
			// Cleared before the request so step waits for this result instead of acting on an
			// earlier finished one.
			Director.getInstance()._curCityListLoadingFinished = false;
			Director.getInstance().get_curCityList(text.getText().toString());

			InputMethodManager imm = (InputMethodManager)getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
			text.clearFocus();
			// Focus moves to the container so the field loses it.
			_searchEditContainer.requestFocus();

			_progressDialog.setTitle("");
			_progressDialog.setMessage("Stadt wird gesucht...");
			_progressDialog.show();
		}
	}

	/**
	 * Remaining step ticks of a location lookup; 0 means none is running.
	 */
	private int _gps_timeout_counter = 0;

	/**
	 * Without the location feature only a notice is shown. Otherwise network updates are requested
	 * with interval and distance 0, a cancellable progress dialog appears and the countdown starts
	 * at GPS_TIMEOUT * 10 = 200 ticks. Registration errors are only logged, so the countdown still
	 * runs and step's timeout alert ends the wait.
	 */
	public void search_button_gps(View button){
		if(LOGGING) Log.d(LOGTAG, "search_button_gps");

		if(!getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION)){
			  AlertDialog alertDialog = new AlertDialog.Builder(_context).create();
	          alertDialog.setTitle("Achtung");
	          alertDialog.setMessage("Ortungsdienst/GPS nicht verfügbar."); //TODO String
	          alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	// NOTHING
	            }
	          });
	          alertDialog.show();
		} else {
			_locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			String[] providers = new String[]{ LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER };
			try {
				// start with the network provider, onProviderDisabled() switches to gps
				_locationManager.requestLocationUpdates(providers[0], 0, 0, locationlistener);
			}
			catch (SecurityException e) {
				if(LOGGING) Log.e(LOGTAG, "SecurityException: No suitable permission present for the provider");
			} catch (IllegalArgumentException e) {
				if(LOGGING) Log.e(LOGTAG, "IllegalArgumentException: Provider is null or doesn't exist");
			} catch (RuntimeException e) {
				if(LOGGING) Log.e(LOGTAG, "RuntimeException: Calling thread has no Looper");
			}
	
			_progressDialog.setTitle("");
			_progressDialog.setMessage("Empfange Standortdaten...");
			// Cancel removes updates; the dismiss listener below runs on every dismissal of this
			// shared dialog and zeroes the counter so step stops counting.
			_progressDialog.setButton("Abbrechen", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					_locationManager.removeUpdates(locationlistener);
				}
			});
			_progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
				@Override
				public void onDismiss(DialogInterface dialog) { 
					_locationManager.removeUpdates(locationlistener);
					_gps_timeout_counter = 0;
				}
			});
			_progressDialog.show();
			
			_gps_timeout_counter= GPS_TIMEOUT*10;
			EditText text;
			if(_viewanimator.getDisplayedChild()==0)
				text=_searchText;
			else
				text=_searchText2;
	
			InputMethodManager imm = (InputMethodManager)getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
			text.clearFocus();
			_searchEditContainer.requestFocus();
		}
	}
	/**
	 * Location callbacks: the first fix stops updates and starts a city search by coordinates, a
	 * disabled network provider hands over to GPS, and a disabled GPS ends the lookup with an
	 * alert.
	 */
	LocationListener locationlistener = new LocationListener(){	
		@Override
		public void onLocationChanged(Location location) {
			if(LOGGING) Log.d(LOGTAG, "location changed");
			_locationManager.removeUpdates(this);
			_cityListRefresh = true;
			Director.getInstance()._curCityListLoadingFinished = false;
			// The query is latitude and longitude joined by "||", e.g. 50.0 and 8.0 give
			// "50.0||8.0".
			String coords = String.valueOf(location.getLatitude()) + "||" + String.valueOf(location.getLongitude());
			if(LOGGING) Log.d(LOGTAG, "location:"+coords);
			Director.getInstance().get_curCityList(coords);
			// Stops the countdown; the progress dialog stays up until step handles the city list.
			_gps_timeout_counter = 0;
		}
		@Override
		public void onProviderDisabled(String provider) {
			if(LOGGING) Log.d(LOGTAG, "\n\nProvider Disabled: " + provider);
			// Also reached from step at tick 100; the counter of 99 gives GPS about 9.9 s.
			if(provider.equalsIgnoreCase(LocationManager.NETWORK_PROVIDER))
			{
				_gps_timeout_counter=99;
				if(LOGGING) Log.d(LOGTAG, "Switching to next provider: gps");
				_locationManager.removeUpdates(this);
				try {
					_locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
				}
				catch (SecurityException e) {
					if(LOGGING) Log.e(LOGTAG, "SecurityException: No suitable permission present for the provider");
				} catch (IllegalArgumentException e) {
					if(LOGGING) Log.e(LOGTAG, "IllegalArgumentException: Provider is null or doesn't exist");
				} catch (RuntimeException e) {
					if(LOGGING) Log.e(LOGTAG, "RuntimeException: Calling thread has no Looper");
				}
			}
			else if(provider.equalsIgnoreCase(LocationManager.GPS_PROVIDER))
			{
				if(LOGGING) Log.d(LOGTAG, "No Provider available! ");
				// With GPS gone too, the lookup ends at once and the alert offers the location
				// settings.
				_locationManager.removeUpdates(this);
				_progressDialog.dismiss();
				_gps_timeout_counter = 0;
				AlertDialog alertDialog = new AlertDialog.Builder(_context).create();
				alertDialog.setTitle(R.string.Alert_GPSdisabled_T);
				alertDialog.setMessage(getString(R.string.Alert_GPSdisabled_M));
				alertDialog.setButton(getString(R.string.Alert_GPSdisabled_B1), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivity(intent);
					}
				});
				alertDialog.setButton2(getString(R.string.Alert_GPSdisabled_B2), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				alertDialog.show();
			}
		}
		@Override
		public void onProviderEnabled(String provider) {
			// Re-registers the listener for the provider that was just enabled.
			_locationManager.removeUpdates(this);
			try {
				_locationManager.requestLocationUpdates(provider, 0, 0, this);
			}
			catch (SecurityException e) {
				if(LOGGING) Log.e(LOGTAG, "SecurityException: No suitable permission present for the provider");
			} catch (IllegalArgumentException e) {
				if(LOGGING) Log.e(LOGTAG, "IllegalArgumentException: Provider is null or doesn't exist");
			} catch (RuntimeException e) {
				if(LOGGING) Log.e(LOGTAG, "RuntimeException: Calling thread has no Looper");
			}
			if(LOGGING) Log.d(LOGTAG, "\n\nProvider Enabled: " + provider);
		}
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			String[] S = {"Out of Service", "Temporarily Unavailable", "Available"};
			if(LOGGING) Log.d(LOGTAG, "\n\nProvider Status Changed: " + provider + ", Status="+ S[status] +", Extras=" + extras);
		}
	};

	/**
	 * Clears both fields so the screens stay in sync.
	 */
	public void search_clear_button(View button){
		_searchText.setText("");
		_searchText2.setText("");
	}
	/**
	 * Returns both search bars to idle: with no current city the empty edit field stays open,
	 * otherwise the city label comes back. The keyboard is hidden and focus cleared on the
	 * displayed screen.
	 */
	public void search_cancel_button(View button){
		if(PreferencesManager.getInstance()._currentCity == null)
		{
			_searchOverlay.setVisibility(View.GONE);
			_searchBaseContainer.setVisibility(View.GONE);
			_searchEditContainer.setVisibility(View.VISIBLE);
			_searchTitleBarContainer.setVisibility(View.GONE);
			_searchOldCitiesContainer.setVisibility(View.GONE);

			_searchOverlay2.setVisibility(View.GONE);
			_searchBaseContainer2.setVisibility(View.GONE);
			_searchEditContainer2.setVisibility(View.VISIBLE);
			_searchOldCitiesContainer2.setVisibility(View.GONE);
		}
		else
		{
			_searchOverlay.setVisibility(View.GONE);
			_searchBaseContainer.setVisibility(View.VISIBLE);
			_searchEditContainer.setVisibility(View.GONE);

			_searchOverlay2.setVisibility(View.GONE);
			_searchBaseContainer2.setVisibility(View.VISIBLE);
			_searchEditContainer2.setVisibility(View.GONE);
		}
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		if(_viewanimator.getDisplayedChild()==0){
			imm.hideSoftInputFromWindow(_searchText.getWindowToken(), 0);
			_searchText.clearFocus();
			_searchEditContainer.requestFocus();
		}
		else
		{
			imm.hideSoftInputFromWindow(_searchText2.getWindowToken(), 0);
			_searchText2.clearFocus();
			_searchEditContainer2.requestFocus();
		}
	}

	//####Back Navigation########################
	public void navMap(View view){
		// Slides back from the list screen to the map; left-in with right-out mirrors the forward
		// transition.
		if(LOGGING) Log.d(LOGTAG, "navMap");
		_viewanimator.setInAnimation(inFromLeftAnimation());
		_viewanimator.setOutAnimation(outToRightAnimation());
		_viewanimator.showPrevious();
	}
	
	/**
	 * On the list screen Back returns to the map with the slide; on the map screen the default
	 * back handling runs.
	 */
	public void localBackPressed(){
		if(_viewanimator.getDisplayedChild()>0)
		{
			_viewanimator.setInAnimation(inFromLeftAnimation());
			_viewanimator.setOutAnimation(outToRightAnimation());
			_viewanimator.showPrevious();
		}
		else
			super.onBackPressed();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Menu treats getParent() as a PollenwarnerActivity and switches its tab host to tab 1.
		if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			PollenwarnerActivity main = (PollenwarnerActivity) (getParent());
			main.getPollenTabHost().setCurrentTab(1);
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) //handle smooth transition
			localBackPressed();
		// Returns true for every key, so no key-up, Back included, reaches Activity.onKeyUp.
		return true;
	}

	//#### GESTURES ###############################
	@Override
	public boolean onTouchEvent(MotionEvent e){
		// Every touch on the activity goes through the gesture detector, whose callbacks below
		// decide the result.
		return _gesturedetector.onTouchEvent(e);
	}
	@Override
	public boolean onDown(MotionEvent e){
		// Claiming the down event lets the detector see the rest of the gesture.
		return true;
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Flings are not consumed, so a swipe never changes screens.
		return false;
	}
	@Override
	public void onLongPress(MotionEvent e) {
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return true;
	}
	@Override
	public void onShowPress(MotionEvent e) {
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}

	//#### ANIMATIONS ###############################
	private Animation inFromLeftAnimation() {
		// Starts one parent width to the left (-1.0) and ends in place over 300 ms with
		// ease-in-out; the other three animations differ only in their x values.
		Animation inFromLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT,  -1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
				Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
		);
		inFromLeft.setDuration(300);
		inFromLeft.setInterpolator(new AccelerateDecelerateInterpolator());
		return inFromLeft;
	}
	private Animation outToRightAnimation() {
		Animation outToRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  +1.0f,
				Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
		);
		outToRight.setDuration(300);
		outToRight.setInterpolator(new AccelerateDecelerateInterpolator());
		return outToRight;
	}
	private Animation inFromRightAnimation() {
		Animation inFromRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT,  1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
				Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
		);
		inFromRight.setDuration(300);
		inFromRight.setInterpolator(new AccelerateDecelerateInterpolator());
		return inFromRight;
	}
	private Animation outToLeftAnimation() {
		Animation outToLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  -1.0f,
				Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
		);
		outToLeft.setDuration(300);
		outToLeft.setInterpolator(new AccelerateDecelerateInterpolator());
		return outToLeft;
	}
}
