/*
 * Runs the alarm-settings screen of a pollen alarm: the user picks an alarm city by text search,
 * by device location or from a list of earlier cities, switches the alarm on or off, and opens
 * stacked pages for pollen types, threshold and alarm timing. Searches are asynchronous. A search
 * clears Director's _curCityListLoadingFinished flag and sets _cityListRefresh, and step() then
 * shows the finished list, picks a single hit or reports an error. RefreshHandler runs step()
 * every 100 ms between onResume and onPause, and the same loop counts down the location timeout.
 * Settings are kept on the PreferencesManager singleton; changes set Director's
 * _alarmSettingsChanged, and the profile pages are sent to the server by navProfil. Pages are
 * children of one ViewAnimator, with index 0 the main layout; the nav methods push pages and back
 * navigation pops them.
 */
package com.ixtevex.Pollenwarner;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewAnimator;

import de.brimerel.Pollenwarnung.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

public class PollenAlarmActivity extends Activity
{
	private static final String LOGTAG = "PollenAlarmActivity";
	/**
	 * Constant false, so every log call in this class is skipped.
	 */
	private static final Boolean LOGGING = false;
	/**
	 * Seconds to wait for a location fix; search_button_gps multiplies it by 10 because step()
	 * ticks every 100 ms.
	 */
	private static int GPS_TIMEOUT = 20 ; // in sec
	
	/**
	 * Page stack: child 0 is the main layout, child 1 the pollen or alarm page, child 2 the
	 * alarm-timing page.
	 */
	private ViewAnimator _viewanimator;
	
	private ToggleButton _toggleButton = null;
	
    private EditText _searchText = null;
    private TextView _searchLabel = null;
    private RelativeLayout _searchBaseContainer = null;
    private RelativeLayout _searchEditContainer = null;
    private RelativeLayout _searchOldCitiesContainer;
    private RelativeLayout _searchTitleBarContainer = null;
    
    /**
     * Gates step(): while false, step() neither acts nor reschedules itself, so the polling loop
     * ends after onPause and restarts in onResume.
     */
    private Boolean mActivityRunning = false;
    /**
     * Set when a text or location search starts and cleared by step() once it has consumed the
     * result, so each finished list is shown only once.
     */
    private Boolean _cityListRefresh = false;

    private LocationManager _locationManager;
    private Context _context;
    /**
     * Drives the step() polling loop; created with the activity, so its messages are handled on
     * the activity's thread.
     */
    private RefreshHandler mRedrawHandler = new RefreshHandler();
 
    /**
     * One dialog shared by the text search and the location search; step(), the location callbacks
     * and the timeout all dismiss it.
     */
    ProgressDialog _progressDialog;
    private RelativeLayout _searchOverlay;
    private RelativeLayout _searchOverlayContainer;

    ListView _search_listView;
    ListView _oldCities_listView;
 
    /**
     * Display strings backing the search result list, rebuilt by step() for each finished search.
     */
    List<String> _searchCities = new ArrayList<String>();
  
    /**
     * Remaining 100 ms ticks before a location request gives up; 0 means no request is being
     * timed. Example: 20 s times 10 gives 200 ticks.
     */
    private int _gps_timeout_counter = 0;
	
/** Called when the activity is first created. */
    @Override
	public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // The inflated main layout goes in at index 0, and the animator becomes the content view,
        // so later pages can slide over it.
        _viewanimator = new ViewAnimator(this);
        
        View view = getLayoutInflater().inflate(R.layout.pollenalarm, null);
        _viewanimator.addView(view,0);
        
        setContentView(_viewanimator);
        
		Display display = getWindowManager().getDefaultDisplay(); 
		int height = display.getHeight();
		float scale = this.getResources().getDisplayMetrics().density;
		int specialHeight = 0;
		// Small screens get a 30 dp smaller offset, which leaves the old-cities list taller
		// further down.
		int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		if (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL)
		{
			specialHeight = -30;
		}
		
        _context = this;
        _progressDialog = new ProgressDialog(this,R.style.progress);

		// The toggle starts in the stored alarm state; toggleButtonClick keeps the two in step
		// afterwards.
		_toggleButton = (ToggleButton)findViewById(R.id.toggleButton1);
		_toggleButton.setChecked(PreferencesManager.getInstance()._alarmActive);

		RelativeLayout tmpLayout = (RelativeLayout)findViewById(R.id.search1);
        _searchEditContainer = (RelativeLayout)tmpLayout.findViewById(R.id.search_edit);
        _searchBaseContainer = (RelativeLayout)tmpLayout.findViewById(R.id.search_base);
        _searchTitleBarContainer = (RelativeLayout)tmpLayout.findViewById(R.id.search_titlebar);
        _searchOldCitiesContainer = (RelativeLayout)findViewById(R.id.old_cities_rl);

        _searchLabel = (TextView) tmpLayout.findViewById(R.id.search_label);
        _searchText = (EditText) tmpLayout.findViewById(R.id.searchText); 
		
        // Enter or D-pad center in the search field starts a text search instead of inserting a
        // line break.
        _searchText.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    switch (keyCode)
                    {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                        	if (LOGGING) Log.d(LOGTAG,"KEYCODE_ENTER");
                        	search_button_search(_searchText);
                            // Returning true consumes the key, so the field never receives it.
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        });
        
		_searchOverlay = (RelativeLayout)findViewById(R.id.search_overlay_rl1);
		_searchOverlay.setVisibility(View.GONE);
		_searchOverlayContainer = (RelativeLayout)_searchOverlay.findViewById(R.id.search_overlay_list_container);
		
        _search_listView = (ListView)_searchOverlay.findViewById(R.id.list);
        _search_listView.setTextFilterEnabled(true);
        // The clicked position is used directly as an index into the location nodes of the current
        // city list, which step() listed in the same order.
        _search_listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
        	public void onItemClick(AdapterView<?> arg0, View arg1, int position,long id)
        	{
        		NodeList list = Director.getInstance().get_curCityList(null).getNode("location");
        		
        		Element el = (Element)list.item(position);
        		setCurCity(el.getAttributes());
        	}
        });

        // Gaining focus reveals the title bar and the old-cities list; losing focus changes
        // nothing here, search_cancel_button and setCurCity decide what stays visible.
        _searchText.setOnFocusChangeListener(new View.OnFocusChangeListener() 
    	{
			@Override
			public void onFocusChange(View view, boolean hasFocus)
			{
    	    	if (LOGGING) Log.d(LOGTAG,"Focus Change: "+hasFocus);	
    	    	
    	    	if (hasFocus)
    	    	{
    	    		_searchTitleBarContainer.setVisibility(View.VISIBLE);
    	            _searchOldCitiesContainer.setVisibility(View.VISIBLE);
    	    	}
			}
        });
        
        _oldCities_listView = (ListView)findViewById(R.id.old_cities_list);
        _oldCities_listView.setTextFilterEnabled(true);
        
        ViewGroup.LayoutParams ll = _oldCities_listView.getLayoutParams();
        // Only the dp offset is scaled by density. Example: height 800 px, density 1.5, normal
        // screen gives 800 - 335 * 1.5 = 297 px; on a small screen 800 - 305 * 1.5 = 342 px.
        ll.height = (int)(height - (specialHeight+335) * scale);
        _oldCities_listView.setLayoutParams(ll); 
        
        // Positions match PreferencesManager._oldCities indexes because search_base_click builds
        // the adapter from that list in order.
        _oldCities_listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				setCurCityOldCity(position);
			}
        });
    }

    /**
     * Shown when the finished city list has no location nodes; confirming it returns the search
     * area to its resting state through search_cancel_button.
     */
    private void showAlertConnectionError()
    {
		AlertDialog alertDialog;
        alertDialog = new AlertDialog.Builder(_context).create();
		alertDialog.setTitle(R.string.Alert_ServerError_T);
		alertDialog.setMessage(getString(R.string.Alert_ServerError_M));
		alertDialog.setButton(getString(R.string.Alert_ServerError_B), new DialogInterface.OnClickListener() 
		{
		    @Override
			public void onClick(DialogInterface dialog, int which) 
		    {
		    	search_cancel_button(null);
		    } 
		});
		alertDialog.show();
    }
    
    /**
     * One polling tick. It first handles a finished city search, otherwise a failed server send,
     * then counts down the location timeout, and finally schedules the next tick 100 ms later.
     */
    private void step()
    {
    	if (mActivityRunning)
    	{
	    	// Both conditions are needed: the loading flag alone would also be true for searches
	    	// this screen has already consumed.
	    	if ((Director.getInstance()._curCityListLoadingFinished == true) && (_cityListRefresh == true))
	    	{
	    		if (LOGGING) Log.d(LOGTAG,"Refresh Data");	
	    		// Cleared before the result is processed, so an alert or a selection below cannot
	    		// make the same list be handled again.
	    		_cityListRefresh = false;
	    		
	    		_searchCities.clear();
	    		// Called with null to read the current list rather than start a new search; the
	    		// node lookup returns null when the response has no location data.
	    		NodeList list = Director.getInstance().get_curCityList(null).getNode("location");
	    		
	    		if(list == null)
	    		{
	    			showAlertConnectionError();
	    		}
	    		else
	    		{
		    		// More than one hit fills the overlay list; exactly one is selected at once;
		    		// none raises the no-city alert.
		    		if (list.getLength() > 1)
		    		{
			    		for (int i=0;i<list.getLength();i++)
						{
			    			Element el = (Element)list.item(i);
			    			if (el!= null)
			    			{
			    				NamedNodeMap nodemap = el.getAttributes();
			    				String province = Director.getInstance().getProvinceName(nodemap.getNamedItem("province").getNodeValue());
			    				String country = Director.getInstance().getCountryName(nodemap.getNamedItem("country").getNodeValue());
			    				// Entry format is "name zip" plus a line break, then "province,
			    				// country", or the country alone when the province code has no
			    				// name. Example: name A, zip 123, country C and no province gives
			    				// "A 123\nC".
			    				if(province == null) _searchCities.add(nodemap.getNamedItem("name").getNodeValue() + " " + nodemap.getNamedItem("zip").getNodeValue() + "\n" + country);
			    				else _searchCities.add(nodemap.getNamedItem("name").getNodeValue() + " " + nodemap.getNamedItem("zip").getNodeValue() + "\n" + province + ", " + country);
			    			}
			    		}
						// A new adapter is set for each result, so the list always shows the
						// current _searchCities.
						_search_listView.setAdapter(new ArrayAdapter<String>(this,R.layout.search_list_item, _searchCities));
						// A location search has not opened the overlay yet.
						_searchOverlay.setVisibility(View.VISIBLE);
						_searchOverlayContainer.setVisibility(View.VISIBLE);
		    		}
		    		else if (list.getLength() == 1)
		    		{
		    			// A single hit skips the list and goes straight through setCurCity, as a
		    			// click on the only entry would.
		    			Element el = (Element)list.item(0);
		        		setCurCity(el.getAttributes());
		    		}
		    		else
		    		{
		    			// Zero hits: the alert's button falls back to the search area's resting
		    			// state.
		    			AlertDialog alertDialog;
		    	        alertDialog = new AlertDialog.Builder(_context).create();
		        		alertDialog.setTitle(R.string.Alert_NoCityFound_T);
		        		alertDialog.setMessage(getString(R.string.Alert_NoCityFound_M));
		        		alertDialog.setButton(getString(R.string.Alert_NoCityFound_B), new DialogInterface.OnClickListener() 
		        		{
		        		    @Override
							public void onClick(DialogInterface dialog, int which) 
		        		    {
		        		    	search_cancel_button(null);
		        		    } 
		        		});
		        		alertDialog.show();
		    		}
	    		}
	    		
	    		// Runs on every branch of a finished search, so the searching dialog never
	    		// outlives the result.
	    		_progressDialog.dismiss();
	    	}
	    	else if (Director.getInstance()._alarmSendToServerError == true)
	    	{
				// A failed server send is reported once; resetting the flag below stops later
				// ticks from showing the alert again.
				AlertDialog alertDialog;
		        alertDialog = new AlertDialog.Builder(_context).create();
				alertDialog.setTitle(R.string.Alert_ServerError_T);
				alertDialog.setMessage(getString(R.string.Alert_ServerError_M));
				alertDialog.setButton(getString(R.string.Alert_ServerError_B), new DialogInterface.OnClickListener() 
				{
				    @Override
					public void onClick(DialogInterface dialog, int which) 
				    {
				    	search_cancel_button(null);
				    } 
				});
				alertDialog.show();
				Director.getInstance()._alarmSendToServerError = false;
	    	}
		    
		    // Location timeout countdown, one step per 100 ms tick while the activity runs.
		    if (_gps_timeout_counter > 0)
		    {
		    	_gps_timeout_counter--;
		    	
		    	// Halfway through the default 200 ticks (after about 10 s) the network provider is
		    	// treated as disabled, which switches the request to GPS and resets the counter to
		    	// 99, so GPS gets roughly another 10 s.
		    	if (_gps_timeout_counter == 100)
		    	{
                    locationlistener.onProviderDisabled( LocationManager.NETWORK_PROVIDER );
		    	}
		    	
		    	// Timeout reached: updates are stopped, the dialog closed, and the user is offered
		    	// the location settings or a plain dismiss.
		    	if (_gps_timeout_counter == 0)
		    	{
					_locationManager.removeUpdates(locationlistener);
					_progressDialog.dismiss();
					
					AlertDialog alertDialog;
			        alertDialog = new AlertDialog.Builder(_context).create();
			        alertDialog.setTitle(R.string.Alert_GPSerror_T);
			        alertDialog.setMessage(getString(R.string.Alert_GPSerror_M));
			        alertDialog.setButton(getString(R.string.Alert_GPSerror_B1), new DialogInterface.OnClickListener() 
			        {
			        	@Override
						public void onClick(DialogInterface dialog, int which) 
			            {
							Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				            startActivity(intent);
			            }
			        });
			        alertDialog.setButton2(getString(R.string.Alert_GPSerror_B2), new DialogInterface.OnClickListener() 
			        {
			        	@Override
						public void onClick(DialogInterface dialog, int which) 
			            {
			            }
			        });
			        alertDialog.show();
		    	}
		    }
		    
	    	// sleep() drops any pending tick first, so repeated calls to step() never start a
	    	// second loop.
	    	mRedrawHandler.sleep(100);
    	}
    }
    
    /**
     * Selects an entry from the stored old cities by list position; positions past the end only
     * close the search area.
     */
    private void setCurCityOldCity(int index)
    {
		if (index < PreferencesManager.getInstance()._oldCities.size())
		{
    		PreferencesManager.getInstance()._alarmCity = PreferencesManager.getInstance()._oldCities.get(index);
    		
    		_searchText.setText(PreferencesManager.getInstance()._alarmCity.get("name"));
    		_searchLabel.setText(PreferencesManager.getInstance()._alarmCity.get("name"));
    		
    		// Clearing the pollen-loaded flag and marking the settings changed comes before the
    		// send, so the change is picked up for the new city.
    		Director.getInstance()._curCityPollenLoadingFinished = false;
    		Director.getInstance()._alarmSettingsChanged = true;
    		Director.getInstance().sendAlarmToServer();
		}
    	// Runs whether or not a city was chosen, leaving edit mode and hiding the keyboard.
    	search_cancel_button(null);
    }
    
    /**
     * Makes a search hit the alarm city: stores it, uses it as the current city when none is set
     * yet, records it among the old cities, shows its name, closes the overlay and sends the new
     * setting.
     */
    private void setCurCity(NamedNodeMap nodemap)
    {
		// The alarm city must be set before the next line, which copies it into _currentCity when
		// that is still null.
		PreferencesManager.getInstance().setAlarmCity(nodemap);
		if (PreferencesManager.getInstance()._currentCity == null) PreferencesManager.getInstance()._currentCity = PreferencesManager.getInstance()._alarmCity;
		PreferencesManager.getInstance().addOldCity(nodemap);
		
		_searchText.setText(nodemap.getNamedItem("name").getNodeValue());
		_searchLabel.setText(nodemap.getNamedItem("name").getNodeValue());
		
		// Resting state with a city chosen: the name label is shown in place of the edit field,
		// and the old-cities list and title bar stay visible.
		_searchOverlay.setVisibility(View.GONE);
		_searchBaseContainer.setVisibility(View.VISIBLE);
		_searchEditContainer.setVisibility(View.GONE);
		_searchOldCitiesContainer.setVisibility(View.VISIBLE);
		_searchTitleBarContainer.setVisibility(View.VISIBLE);
		
		Director.getInstance()._curCityPollenLoadingFinished = false;
		Director.getInstance()._alarmSettingsChanged = true;
		Director.getInstance().sendAlarmToServer();
    }
    
	/**
	 * Handler for the on/off toggle. Turning it on without an alarm city is refused; otherwise the
	 * stored flag follows the toggle and the change is sent.
	 */
	public void toggleButtonClick(View button)
	{
		ToggleButton togglebutton = (ToggleButton)button;
		if (togglebutton.isChecked() == true)
		{
			if (PreferencesManager.getInstance()._alarmCity == null)
			{
				// Reverts the visual state so the toggle does not show an alarm that was never
				// stored.
				togglebutton.setChecked(false);
				
				AlertDialog alertDialog;
		        alertDialog = new AlertDialog.Builder(_context).create();
				alertDialog.setTitle(getString(R.string.Alert_NoAlarmCity_T));
				alertDialog.setMessage(getString(R.string.Alert_NoAlarmCity_M));
				alertDialog.setButton(getString(R.string.Alert_NoAlarmCity_B), new DialogInterface.OnClickListener() 
				{
				    @Override
					public void onClick(DialogInterface dialog, int which) 
				    {
				    	
				    } 
				});
				alertDialog.show();
			}
			else
			{
				PreferencesManager.getInstance()._alarmActive = true;
				Director.getInstance()._alarmSettingsChanged = true;
				Director.getInstance().sendAlarmToServer();
			}
		}
		else
		{
			PreferencesManager.getInstance()._alarmActive = false;
			
			Director.getInstance()._alarmSettingsChanged = true;
			Director.getInstance().sendAlarmToServer();
		}
	}
	
    /**
     * Switches from the name label to edit mode: rebuilds the old-cities list from preferences,
     * shows the edit field, focuses it and opens the keyboard.
     */
    public void search_base_click(View button)
    {
		ArrayList<String> strings = new ArrayList<String>();
		ArrayList<HashMap<String,String>> oldCities = PreferencesManager.getInstance()._oldCities;
		// Entries use the same "name zip" and province/country format as search results, one per
		// stored city in order, so list positions match _oldCities indexes.
		for (int ii = 0; ii < oldCities.size(); ii++)
		{
			HashMap<String,String> hash = oldCities.get(ii);
			String province = Director.getInstance().getProvinceName(hash.get("province"));
			String country = Director.getInstance().getCountryName(hash.get("country"));
			if(province == null) strings.add(hash.get("name") + " " + hash.get("zip") + "\n" + country);
			else strings.add(hash.get("name") + " " + hash.get("zip") + "\n" + province + ", " + country);
		}
		_oldCities_listView.setAdapter(new ArrayAdapter<String>(this,R.layout.search_oldcities_list_item, strings));

		if (LOGGING) Log.d(LOGTAG,"search_base_click");
    	_searchBaseContainer.setVisibility(View.GONE);
    	_searchEditContainer.setVisibility(View.VISIBLE);
    	
        _searchOldCitiesContainer.setVisibility(View.VISIBLE);
        _searchTitleBarContainer.setVisibility(View.VISIBLE);

        // The cursor is placed after the existing text so the user can edit or extend the current
        // city name.
        _searchText.requestFocus();
    	_searchText.setSelection(_searchText.getText().length());
		InputMethodManager imm = (InputMethodManager)getSystemService(
			      Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(_searchText, 0);
    }
    
    /**
     * Starts a text search; an empty field just cancels. The overlay is shown with its list
     * container hidden until step() fills it, and the dialog stays up until step() dismisses it.
     */
    public void search_button_search(View button)
    {
    	if (_searchText.getText().length() == 0)
    	{
    		search_cancel_button(null);
    	}
    	else
    	{
    		if (LOGGING) Log.d(LOGTAG,"search_button_search");
    		
    		_searchOverlay.setVisibility(View.VISIBLE);
    		_searchOverlayContainer.setVisibility(View.GONE);
    		_cityListRefresh = true;
    		
    		// The flag is cleared before the request so step() cannot mistake an earlier finished
    		// list for this search's result.
    		Director.getInstance()._curCityListLoadingFinished = false;
    		Director.getInstance().get_curCityList(_searchText.getText().toString());
    		
			// Hiding the keyboard and moving focus to the edit container keeps the field's focus
			// listener from firing again while the search runs.
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(_searchText.getWindowToken(),0);
			_searchText.clearFocus();
			_searchEditContainer.requestFocus();
			
			_progressDialog.setTitle("");
			_progressDialog.setMessage("Stadt wird gesucht...");
        	_progressDialog.show();
    	}
    }
    
    /**
     * Starts a location search. It tries the network provider first; onProviderDisabled or the
     * timeout in step() moves it to GPS, and the first fix is handed to onLocationChanged as a
     * coordinate search.
     */
    public void search_button_gps(View button)
    {
    	if (LOGGING) Log.d(LOGTAG,"search_button_gps");
    	
    	String[] PossibleProviders = new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER };

    	// Without any location hardware no request is made; only an informational alert is shown.
    	if(!(getPackageManager().hasSystemFeature("android.hardware.location")))
        {
    		AlertDialog alertDialog;
            alertDialog = new AlertDialog.Builder(_context).create();
    		alertDialog.setTitle("Achtung");
    		alertDialog.setMessage("Ortungsdienst/GPS nicht verfügbar.");
    		alertDialog.setButton("Ok", new DialogInterface.OnClickListener() 
    		{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
				}
    		}); 
    		alertDialog.show();
    	}
    	else
    	{
			_locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);

			// A failed request is only logged (and logging is off); the dialog and countdown below
			// still start, so the timeout in step() ends the attempt.
			try
			{
				_locationManager.requestLocationUpdates(PossibleProviders[0], 0, 0, locationlistener);
			}
			catch (SecurityException e)
			{
				if (LOGGING) Log.e(LOGTAG, "SecurityException: No suitable permission present for the provider");
			}
			catch (IllegalArgumentException e)
			{
				if (LOGGING) Log.e(LOGTAG, "IllegalArgumentException: Provider is null or doesn't exist");
			}
			catch (RuntimeException e)
			{
				if (LOGGING) Log.e(LOGTAG, "RuntimeException: Calling thread has no Looper");
			}
			
			_progressDialog.setTitle("");
			_progressDialog.setMessage("Empfange Standortdaten...");
        	// Cancel stops the location updates; dismissing the dialog also runs the dismiss
        	// listener below.
        	_progressDialog.setButton("Abbrechen", new DialogInterface.OnClickListener()
        	{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					_locationManager.removeUpdates(locationlistener);
				}
        	});
        	// Every dismissal of the shared dialog (fix received, cancel, provider disabled,
        	// timeout) stops updates and zeroes the countdown, so step() stops timing the request.
        	_progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        	{
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					_locationManager.removeUpdates(locationlistener);
					_gps_timeout_counter = 0;
				}
        	});
        	_progressDialog.show();
        	// Set after show(); example: 20 s times 10 gives 200 ticks of 100 ms.
        	_gps_timeout_counter = GPS_TIMEOUT*10;
        	
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(_searchText.getWindowToken(),0);
			_searchText.clearFocus();
			_searchEditContainer.requestFocus();
    	}
    }
    
    /**
     * Clears only the text; visibility and focus stay as they are.
     */
    public void search_clear_button(View button)
    {
    	_searchText.setText("");
    }
    
    /**
     * Leaves edit mode. With no alarm city the edit field stays as the only visible part, since
     * there is no name to show; otherwise the name label replaces it.
     */
    public void search_cancel_button(View button)
    {
    	if (PreferencesManager.getInstance()._alarmCity == null)
    	{
    		_searchOverlay.setVisibility(View.GONE);
        	_searchBaseContainer.setVisibility(View.GONE);
        	_searchEditContainer.setVisibility(View.VISIBLE);
        	_searchOldCitiesContainer.setVisibility(View.GONE);
        	_searchTitleBarContainer.setVisibility(View.GONE);
    	}
    	else
    	{
    		_searchOverlay.setVisibility(View.GONE);
        	_searchBaseContainer.setVisibility(View.VISIBLE);
        	_searchEditContainer.setVisibility(View.GONE);
    	}
    	
		// Hiding the keyboard and moving focus away from the field keeps the focus listener from
		// showing the old-cities list again.
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(_searchText.getWindowToken(),0);
		_searchText.clearFocus();
		_searchEditContainer.requestFocus();
    }

	@Override
	public void onResume()
	{
		super.onResume();
		if (LOGGING) Log.d(LOGTAG,"onResume");
		
		// The running flag must be set before step(), which does nothing and does not reschedule
		// while it is false; this call restarts the polling loop.
		mActivityRunning = true;
		step();
		
		// Restores the search area from preferences: edit mode when no alarm city is stored,
		// otherwise the city's name on the label and in the field.
		if (PreferencesManager.getInstance()._alarmCity == null)
		{
	    	_searchText.setText("");
	    	
	    	_searchEditContainer.setVisibility(View.VISIBLE);
	    	_searchBaseContainer.setVisibility(View.GONE);
	    	_searchOldCitiesContainer.setVisibility(View.GONE);
	    	_searchTitleBarContainer.setVisibility(View.GONE);
		}
		else
		{
	    	_searchEditContainer.setVisibility(View.GONE);
	    	_searchBaseContainer.setVisibility(View.VISIBLE);
			_searchTitleBarContainer.setVisibility(View.VISIBLE);
			
			HashMap<String,String> map = PreferencesManager.getInstance()._alarmCity;
			_searchText.setText(map.get("name"));
			_searchLabel.setText(map.get("name"));
		}
	}
	
	/**
	 * Always returns true, so every key-up is consumed here. Menu switches the parent's tab host
	 * to tab 1; back pops the top page or, on the main page, switches to tab 0.
	 */
	@Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
	{
        if (keyCode == KeyEvent.KEYCODE_MENU)
        {
            // Relies on running inside a PollenwarnerActivity; getParent() is cast directly.
            PollenwarnerActivity main = (PollenwarnerActivity) getParent();
            main.getPollenTabHost().setCurrentTab(1);
        }
        
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
        	int count = _viewanimator.getChildCount();
        	
        	if (count > 1)
        	{
        		_viewanimator.setInAnimation(inFromLeftAnimation());
        		_viewanimator.setOutAnimation(outToRightAnimation());
        		_viewanimator.showPrevious();
        		// Removes the page that was just left, so the animator only ever holds the pages
        		// on the current path.
        		_viewanimator.removeViewAt(count - 1); 
        		
        	}
        	else
        	{
                PollenwarnerActivity main = (PollenwarnerActivity) getParent();
                main.getPollenTabHost().setCurrentTab(0);
        	}
        }
        return true;
    }
	
	@Override
	public void onPause()
	{
		super.onPause();
		if (LOGGING) Log.d(LOGTAG,"onPause");
		
		// Preferences are saved each time the screen leaves the foreground; clearing the flag then
		// stops the polling loop at its next tick.
		PreferencesManager.getInstance().savePreferences(PollenAlarmActivity.this);
		mActivityRunning = false;
	}

	/**
	 * Pushes the pollen page at index 1 when only the main page is present, then sets each
	 * checkbox from the stored pollen map.
	 */
	public void navPollen(View button)
	{
		int count = _viewanimator.getChildCount();
		if (count < 2)
		{
			View view = getLayoutInflater().inflate(R.layout.profil_pollen, null);
			
			if (LOGGING) Log.d(LOGTAG,"navPollen called");
			
			RelativeLayout rl = (RelativeLayout)view.findViewById(R.id.window1);
			_viewanimator.setInAnimation(inFromRightAnimation());
			_viewanimator.setOutAnimation(outToLeftAnimation());
			_viewanimator.addView(view,1); 
			_viewanimator.showNext();
			
			Boolean noneset = true;
			
			// Starts at 1 because child 0 of window1 is not a pollen checkbox; each following
			// child is cast to CheckBox.
			for (int i=1;i<rl.getChildCount();i++)
			{
				CheckBox cb = (CheckBox)rl.getChildAt(i);
				String pollen = Director.getInstance().getPollenKeyName(cb.getText().toString());
				
				// Unboxing a missing map entry throws NullPointerException; it is caught so that
				// checkbox keeps its layout default.
				try
				{
					cb.setChecked(PreferencesManager.getInstance()._pollen.get(pollen));
				}
				catch (java.lang.NullPointerException ex)
				{
					ex.printStackTrace();
				}
				
				// Boolean.TRUE.equals treats a missing entry as off, so a fresh profile counts as
				// none set.
				if (Boolean.TRUE.equals(PreferencesManager.getInstance()._pollen.get(pollen))) noneset = false;
			}
			
			// With nothing selected, all pollen are switched on. checkAllThePollen reads window1
			// from the current view, so this must run after showNext has made the new page
			// current.
			if (noneset)
			{
				CheckBox cb = (CheckBox)view.findViewById(R.id.checkbox15);
				cb.setChecked(true);
				checkAllThePollen(cb);
			}
		}
	}
	
	/**
	 * Pushes the alarm page at index 1 when only the main page is present; the threshold bar and
	 * alarm-timing text are filled from preferences before the page shows.
	 */
	public void navAlarm(View button)
	{
		int count = _viewanimator.getChildCount();
		if (count < 2)
		{
			View view = getLayoutInflater().inflate(R.layout.profil_alarm, null);
			SeekBar seekbar = (SeekBar) view.findViewById(R.id.seekBar1);
			setupSeekbar(seekbar);
			setButtonAlarmierungText(view);
			
			if (LOGGING) Log.d(LOGTAG,"navAlarm called");

			_viewanimator.setInAnimation(inFromRightAnimation());
			_viewanimator.setOutAnimation(outToLeftAnimation());
			_viewanimator.addView(view,1); 
			_viewanimator.showNext();
		}
	}
	
	/**
	 * Pushes the alarm-timing page at index 2; expects the alarm page at index 1 beneath it, which
	 * navBackAlarm reads on return.
	 */
	public void navAlarmierung(View button)
	{
		int count = _viewanimator.getChildCount();
		if (count < 3)
		{
			View view = getLayoutInflater().inflate(R.layout.profil_alarmierung, null);
			
			if (LOGGING) Log.d(LOGTAG,"navAlarmierung called");
			// The stored _alarmWhen is used as the child index of the radio button to check, so
			// button order in the group must match the stored values.
			RadioGroup rg = (RadioGroup)view.findViewById(R.id.radiogroup);
			
			((RadioButton)rg.getChildAt(PreferencesManager.getInstance()._alarmWhen)).setChecked(true);
			// Listeners are attached after the initial check, so they react only to user clicks.
			setupRadioButtons(rg);
			
			_viewanimator.setInAnimation(inFromRightAnimation());
			_viewanimator.setOutAnimation(outToLeftAnimation());
			_viewanimator.addView(view,2); 
			_viewanimator.showNext();
		}
	}
	
	
	/**
	 * Toggles one pollen in the stored map from its checkbox label, converted to a map key by
	 * Director.
	 */
	public void checkPollen(View checkbox)
	{
		CheckBox cb = (CheckBox)checkbox;
		
		String pollen = Director.getInstance().getPollenKeyName(cb.getText().toString());
		
		PreferencesManager pm = PreferencesManager.getInstance();
		
		// The stored value, not the checkbox state, decides the toggle, so the map and the box
		// must agree. A pollen with no stored value counts as off.
		if (!Boolean.TRUE.equals(pm._pollen.get(pollen)))
		{
			pm._pollen.put(pollen, true);	
		}
		else
		{
			pm._pollen.put(pollen, false);	
			pm._pollen.put("all", false);
			
			// Turning any pollen off also clears the all flag and unchecks the last child of the
			// parent layout, the checkbox checkAllThePollen reads.
			RelativeLayout rl = (RelativeLayout)cb.getParent();
			CheckBox cb1 = (CheckBox)rl.getChildAt(rl.getChildCount()-1);
			cb1.setChecked(false);
		}
		
		// Only marks the change; sending happens when the page is left through navProfil.
		Director.getInstance()._alarmSettingsChanged = true;
		
		if (LOGGING) Log.d(LOGTAG,"checkPollen called");
	}
	
	/**
	 * Returns from the alarm-timing page. The text on the alarm page at index 1 is refreshed first
	 * so a new choice shows, then index 2 is removed.
	 */
	public void navBackAlarm(View button)
	{
		View view = _viewanimator.getChildAt(1);
		setButtonAlarmierungText(view);
		
		if (LOGGING) Log.d(LOGTAG,"navBackAlarm called");
		_viewanimator.setInAnimation(inFromLeftAnimation());
		_viewanimator.setOutAnimation(outToRightAnimation());
		_viewanimator.showPrevious();
		_viewanimator.removeViewAt(2); 
	}
	
	public void navProfil(View button)
	{
		if (LOGGING) Log.d(LOGTAG,"navProfil called");
		
		// Sends the settings collected on the profile pages, which only set _alarmSettingsChanged
		// themselves.
		Director.getInstance().sendAlarmToServer(); 
		
		_viewanimator.setInAnimation(inFromLeftAnimation());
		_viewanimator.setOutAnimation(outToRightAnimation());
		_viewanimator.showPrevious();
		// Removes the page at index 1 after sliding back to the main page.
		_viewanimator.removeViewAt(1); 
	}

	/**
	 * Attaches a click listener to each radio button that stores its tag, parsed as an integer, as
	 * the alarm timing.
	 */
	private void setupRadioButtons(View radiogroup)
	{
		
		RadioGroup rg = (RadioGroup)radiogroup;
		for (int i=0;i<rg.getChildCount();i++)
		{
			RadioButton rb = (RadioButton)rg.getChildAt(i);
			rb.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					 // Every button in the group needs a numeric tag; the value is taken from the
					 // tag, not from the button's position.
					 PreferencesManager.getInstance()._alarmWhen = Integer.valueOf(v.getTag().toString());
					 Director.getInstance()._alarmSettingsChanged = true;
				}
			});
		}
		
	}
	
	/**
	 * Shows the label for the stored alarm timing on the given page; values 0 to 5 each have a
	 * string, any other value leaves the text unchanged.
	 */
	private void setButtonAlarmierungText(View view)
	{
		TextView when = (TextView)view.findViewById(R.id.textView3);
		switch(PreferencesManager.getInstance()._alarmWhen)
		{
			case(0):
				when.setText(R.string.text_alarmierung0);
				break;
			case(1):
				when.setText(R.string.text_alarmierung1);
				break;
			case(2):
				when.setText(R.string.text_alarmierung2);
				break;
			case(3):
				when.setText(R.string.text_alarmierung3);
				break;
			case(4):
				when.setText(R.string.text_alarmierung4);
				break;
			case(5):
				when.setText(R.string.text_alarmierung5);
				break;
		}

	}
	
	/**
	 * Maps the stored threshold 1 to 3 onto the bar's progress 0, 10 or 20, and snaps user moves
	 * back to those stops. Example: threshold 2 gives progress 10.
	 */
	private void setupSeekbar(SeekBar seek)
	{
		seek.setProgress((PreferencesManager.getInstance()._alarmThreshold-1)*10);
		
		if (LOGGING) Log.d(LOGTAG,"_alarmThreshold = "+PreferencesManager.getInstance()._alarmThreshold);
		
		seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromuser)
			{
				// Snapping: below 5 goes to 0, above 15 goes to 20, anything else to 10. Example:
				// a drag to 13 snaps to 10, giving threshold 13 / 10 rounded down to 1, plus 1,
				// which is 2.
				if (progress < 5) 
				{
					seek.setProgress(0);
				}
				else if(progress > 15)
				{
					seek.setProgress(20);
				}
				else
				{
					seek.setProgress(10);
				}
				
				if (LOGGING) Log.d(LOGTAG,"progress = "+seek.getProgress());
				
				// The threshold is derived from the snapped value, not from the raw progress
				// argument.
				PreferencesManager.getInstance()._alarmThreshold = (seek.getProgress()/10)+1;
				Director.getInstance()._alarmSettingsChanged = true;
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}
		});
	}
	
	/**
	 * Sets every pollen checkbox and its map entry to the state of the last checkbox in window1,
	 * whichever view triggered the call.
	 */
	public void checkAllThePollen(View checkbox)
	{
		Boolean set;
        // Reads window1 from the current animator view, so this only works while the pollen page
        // is the visible one.
        RelativeLayout rl = (RelativeLayout)_viewanimator.getCurrentView().findViewById(R.id.window1);
		CheckBox cb = (CheckBox)rl.getChildAt(rl.getChildCount()-1);
		if (cb.isChecked()) set = true;
		else set = false;
		
		PreferencesManager pm = PreferencesManager.getInstance();
		
		String pollen;
		CheckBox cb1;
		// Starts at 1 to skip the first child, and includes the last checkbox itself, so its own
		// map entry is written too.
		for (int i=1;i<rl.getChildCount();i++)
		{
			cb1 = (CheckBox)rl.getChildAt(i);
			pollen = Director.getInstance().getPollenKeyName(cb1.getText().toString());
			pm._pollen.put(pollen, set);
			cb1.setChecked(set);
		}
		
		Director.getInstance()._alarmSettingsChanged = true;
		
		if (LOGGING) Log.d(LOGTAG,"checkAllThePollen called");
	}
	
	
	/**
	 * Slides a page in from one parent width to the left over 300 ms; the next three build the
	 * other directions the same way.
	 */
	private Animation inFromLeftAnimation() {
		Animation inFromLeft = new TranslateAnimation(
		Animation.RELATIVE_TO_PARENT,  -1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
		Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
		);
		inFromLeft.setDuration(300);
		inFromLeft.setInterpolator(new AccelerateDecelerateInterpolator());
		return inFromLeft;
		}
	/**
	 * Slides the current page out one parent width to the right; paired with inFromLeftAnimation
	 * for back navigation.
	 */
	private Animation outToRightAnimation() {
		Animation outToRight = new TranslateAnimation(
		Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  1.0f,
		Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
		);
		outToRight.setDuration(300);
		outToRight.setInterpolator(new AccelerateDecelerateInterpolator());
		return outToRight;
		}
	/**
	 * Slides a page in from the right; paired with outToLeftAnimation when a page is pushed.
	 */
	private Animation inFromRightAnimation() {
		Animation inFromRight = new TranslateAnimation(
		Animation.RELATIVE_TO_PARENT,  1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
		Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
		);
		inFromRight.setDuration(300);
		inFromRight.setInterpolator(new AccelerateDecelerateInterpolator());
		return inFromRight;
		}
	/**
	 * Slides the current page out to the left while a new page comes in from the right.
	 */
	private Animation outToLeftAnimation() {
		Animation outToLeft = new TranslateAnimation(
		Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  -1.0f,
		Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
		);
		outToLeft.setDuration(300);
		outToLeft.setInterpolator(new AccelerateDecelerateInterpolator());
		return outToLeft;
		}
	
    /**
     * Timer for the polling loop: every message of type 0 runs one step(), which schedules the
     * next through sleep().
     */
    class RefreshHandler extends Handler
    {    
        @Override    
        public void handleMessage(Message msg)
        {
        	PollenAlarmActivity.this.step();
        }

        public void sleep(long delayMillis)
        {    
            // Dropping any pending message first keeps at most one tick queued, so calls from
            // onResume and from step() do not stack into parallel loops.
            this.removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMillis);
        }
    };
    
	/**
	 * Receives location updates for search_button_gps and moves the request from the network
	 * provider to GPS when the network is off.
	 */
	LocationListener locationlistener = new LocationListener()
	{
		@Override
		public void onLocationChanged(Location location) 
		{
			if (LOGGING) Log.d(LOGTAG,"location changed");
			
			// Only the first fix is used; updates stop at once so later fixes cannot start more
			// searches.
			_locationManager.removeUpdates(this);
			_cityListRefresh = true;
			Director.getInstance()._curCityListLoadingFinished = false;
			// Coordinates are passed as "latitude||longitude", example 52.5||13.4, and handled by
			// step() like a text search once the list is finished.
			String coords = String.valueOf(location.getLatitude()) + "||" + String.valueOf(location.getLongitude());
			if (LOGGING) Log.d(LOGTAG,"location:"+coords);
			Director.getInstance().get_curCityList(coords);
			// Dismissing the dialog also runs its dismiss listener, which zeroes the timeout
			// countdown.
			_progressDialog.dismiss();
		}
		

	    @Override
		public void onProviderEnabled(String provider)
	    {
		    // The request is moved to the provider that was just enabled, with the old listener
		    // registration removed first so updates are not doubled.
		    _locationManager.removeUpdates(this);
			try
			{
				_locationManager.requestLocationUpdates(provider, 0, 0, this);
			}
			catch (SecurityException e)
			{
				if (LOGGING) Log.e(LOGTAG, "SecurityException: No suitable permission present for the provider");
			}
			catch (IllegalArgumentException e)
			{
				if (LOGGING) Log.e(LOGTAG, "IllegalArgumentException: Provider is null or doesn't exist");
			}
			catch (RuntimeException e)
			{
				if (LOGGING) Log.e(LOGTAG, "RuntimeException: Calling thread has no Looper");
			}
			if (LOGGING) Log.d(LOGTAG,"\n\nProvider Enabled: " + provider);
	    }

	    @Override
		public void onStatusChanged(String provider, int status, Bundle extras)
	    {
	    	// Indexed by the status value (0 out of service, 1 temporarily unavailable, 2
	    	// available), used only when logging.
	    	String[] State = new String [] {

                "Out of Service", "Temporarily Unavailable", "Available"} ;

	    	if (LOGGING) Log.d(LOGTAG,"\n\nProvider Status Changed: " + provider + ", Status="+ State[status] + ", Extras=" + extras);
	    }

	    // Also called by step() when the countdown reaches 100, so the network-to-GPS switch
	    // happens even if the system never reports the network as disabled.
	    @Override
		public void onProviderDisabled(String provider)
	    {
	    	if (LOGGING) Log.d(LOGTAG,"\n\nProvider Disabled: " + provider);
	    	
	    	if (provider.equalsIgnoreCase(LocationManager.NETWORK_PROVIDER))
	    	{
		    	// Gives GPS 99 more ticks, about 10 s, before step() times out.
		    	_gps_timeout_counter = 99;
		    	
				if (LOGGING) Log.d(LOGTAG,"Switching to next provider: " + LocationManager.GPS_PROVIDER);
				_locationManager.removeUpdates(this);
				try
				{
					// Same swallowing of request failures as in search_button_gps; the countdown
					// still ends the attempt.
					_locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
				}
				catch (SecurityException e)
				{
					if (LOGGING) Log.e(LOGTAG, "SecurityException: No suitable permission present for the provider");
				}
				catch (IllegalArgumentException e)
				{
					if (LOGGING) Log.e(LOGTAG, "IllegalArgumentException: Provider is null or doesn't exist");
				}
				catch (RuntimeException e)
				{
					if (LOGGING) Log.e(LOGTAG, "RuntimeException: Calling thread has no Looper");
				}
	    	}
	    	else if (provider.equalsIgnoreCase(LocationManager.GPS_PROVIDER))
	    	{
				// GPS off as well: there is nothing left to try, so the dialog closes and the user
				// is offered the location settings.
				if (LOGGING) Log.d(LOGTAG,"No Provider available! ");
				
		    	// Dismissal runs the dismiss listener, which removes updates and stops the
		    	// countdown before the alert appears.
		    	_progressDialog.dismiss();
				
				AlertDialog alertDialog = new AlertDialog.Builder(_context).create();
				alertDialog.setTitle(R.string.Alert_GPSdisabled_T);
				alertDialog.setMessage(getString(R.string.Alert_GPSdisabled_M));
				alertDialog.setButton(getString(R.string.Alert_GPSdisabled_B1), new DialogInterface.OnClickListener() 
				{
				        @Override
						public void onClick(DialogInterface dialog, int which) 
				        {
				            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				            startActivity(intent);
				        } 
				});
				alertDialog.setButton2(getString(R.string.Alert_GPSdisabled_B2), new DialogInterface.OnClickListener() 
				{
					    @Override
						public void onClick(DialogInterface dialog, int which) 
					    {
					    } 
				});
				alertDialog.show();
	    	}
	    }
	};

    
}
