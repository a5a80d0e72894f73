/*
 * Keeps one shared instance that holds lookup tables for country, province and pollen codes, three
 * XML parsers filled by background downloads, and flags that track loading and alarm sync state.
 * The `get_*` methods use a two-call pattern. The first call starts an AsyncTask and returns null.
 * Once that task's `onPostExecute` sets the matching finished flag, later calls return the parsed
 * data. `sendAlarmToServer` and `sendDeviceTokenToServer` POST device credentials, signed with an
 * MD5 digest, read values from `PreferencesManager`, and may store a device id that the server
 * hands back. Downloading the pollen data also replaces the reference date used by
 * `getTodayFromServer`.
 */
package com.ixtevex.Pollenwarner;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TabHost;

import java.io.IOException;
import java.net.MalformedURLException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Element;

/**
 * Every caller reaches the shared state through `getInstance`. The tables are filled only when the
 * first instance is created, so calling the lookup methods on a bare `new Director()` in a
 * subclass would find them empty.
 */
public class Director {
	private static final String LOGTAG = "Director";
	private static final Boolean LOGGING = false;
	/**
	 * Created lazily by `getInstance`. The lookup tables are static and filled only in that same
	 * first call.
	 */
	private static Director _instance = null;
	
	
	// several conversion tables
	private static final String MD5_KEY = "YOUR_MD5_KEY"; 
	/**
	 * Maps a three-letter country code to its German display name, for example `DEU` to
	 * `Deutschland`. Unknown codes give null from `getCountryName`.
	 */
	private static HashMap <String, String> _ref_country = new HashMap<String, String>();
	private static HashMap <String, String> _ref_province = new HashMap<String, String>();
	/**
	 * The inverse of `_ref_pollenKeys`, mapping an English key back to the German name, for
	 * example `birch` to `Birke`. It is built from that map in `getInstance`.
	 */
	private static HashMap <String, String> _ref_pollen = new HashMap<String, String>();
	/**
	 * Maps a German pollen name to the English key, for example `Gräser` to `grass`. The entry
	 * `alle` maps to `all`.
	 */
	private static HashMap <String, String> _ref_pollenKeys = new HashMap<String, String>();
	
	/**
	 * Starts as the device's current time and is replaced by the `day` date from the pollen XML
	 * once that download finishes. `getTodayFromServer` counts days from it.
	 */
	private static Date _todayFromServer;
	
	
	
	
	// public members
	public TabHost _tabHost;    // reference to tabhost 
	
	/**
	 * The `_pollenData` parser is filled on a background thread, so it should only be read after
	 * `_pollenDataLoadingFinished` turns true.
	 */
	public XMLParser _pollenData = new XMLParser(); // pollen data is retrieved in an async task
	/**
	 * Set only by `DownloadPollenData.onPostExecute`. Once true, `get_pollenData` returns the
	 * cached parser and no longer downloads.
	 */
	public Boolean _pollenDataLoadingFinished = false;
	
	public XMLParser _curCityList = new XMLParser(); // city list for a string is retrieved in an async task
	/**
	 * Once true, `get_curCityList` returns the stored list whatever query is passed. A new search
	 * only downloads after other code sets this back to false.
	 */
	public Boolean _curCityListLoadingFinished = false;
	
	public XMLParser _curCityPollen = new XMLParser(); // city pollen data is retrieved in an async task
	/**
	 * Once true, `get_curCityPollen` returns the stored result for any citykey until other code
	 * resets the flag.
	 */
	public Boolean _curCityPollenLoadingFinished = false;
	
	/**
	 * Set from the result of the most recent send task of either kind: true means that POST failed
	 * or the server answered with text containing `Invalid`.
	 */
	public Boolean _alarmSendToServerError = false;
	/**
	 * Gates `sendAlarmToServer`. That method clears it before sending, and `SendAlarmToServer`
	 * sets it again when the send fails, so a later call retries.
	 */
	public Boolean _alarmSettingsChanged = false;
	 
	
	/**
	 * Protected constructor
	 */
	protected Director(){
		
		
		
	}

	/**
	 * Static retrieval function of this class
	 * return static instance of this class
	 */
	public static Director getInstance(){
		// The tables are filled inside this branch, so they are built exactly once, when the first
		// instance is created.
		if(_instance == null){
	         _instance = new Director();
	         if(LOGGING) Log.d(LOGTAG, "new Instance");
	         
	         
	         // Until the pollen download supplies the server date, days are counted from the
	         // device clock.
	         GregorianCalendar cal = new GregorianCalendar();
	         _todayFromServer = cal.getTime();
	         
	         // init tables
	         _ref_country.put("AUT", "Österreich");
	         _ref_country.put("DEU", "Deutschland");
	         _ref_country.put("CHE", "Schweiz");
	         
	         _ref_province.put("BAY", "Bayern");
	         _ref_province.put("BER", "Berlin");
	         _ref_province.put("BRA", "Brandenburg");
	         _ref_province.put("BRE", "Bremen");
	         _ref_province.put("BWB", "Baden-Württemberg");
	         _ref_province.put("HAM", "Hamburg");
	         _ref_province.put("HES", "Hessen");
	         _ref_province.put("MVP", "Mecklenburg-Vorpommern");
	         _ref_province.put("NIE", "Niedersachsen");
	         _ref_province.put("NRW", "Nordrhein-Westfalen");
	         _ref_province.put("RHP", "Rheinland-Pfalz");
	         _ref_province.put("SAA", "Saarland");
	         _ref_province.put("SAC", "Sachsen");
	         _ref_province.put("SAH", "Sachsen-Anhalt");
	         _ref_province.put("SHS", "Schleswig-Holstein");
	         _ref_province.put("THU", "Thüringen");
	         
	         _ref_pollenKeys.put("Ambrosia", "ambrosia");
	 		 _ref_pollenKeys.put("Ampfer", "sorrel");
	 		 _ref_pollenKeys.put("Beifuß", "mugwort");
	 		 _ref_pollenKeys.put("Birke", "birch");
	 		 _ref_pollenKeys.put("Buche", "beech");
	 		 _ref_pollenKeys.put("Eiche", "oak");
	 		 _ref_pollenKeys.put("Erle", "alder");
	 		 _ref_pollenKeys.put("Gräser", "grass");
	 		 _ref_pollenKeys.put("Hasel", "hazel");
	 		 _ref_pollenKeys.put("Pappel", "poplar");
	 		 _ref_pollenKeys.put("Roggen", "rye");
	 		 _ref_pollenKeys.put("Ulme", "elm");
	 		 _ref_pollenKeys.put("Wegerich", "plantain");
	 		 _ref_pollenKeys.put("Weide", "willow");
	 		 _ref_pollenKeys.put("alle", "all");
	 		 
	 		 // Copies every pair into `_ref_pollen` with key and value swapped. This works because
	 		 // each English key appears once; a repeated value would keep only the last German
	 		 // name written.
	 		 Set<String> set = _ref_pollenKeys.keySet();
	 	     Iterator<String> itr = set.iterator();
	 	        String key;
	 		while(itr.hasNext()){
	 			key = itr.next();
	 			_ref_pollen.put(_ref_pollenKeys.get(key), key);
	 			if(LOGGING) Log.d(LOGTAG, "Put: "+_ref_pollenKeys.get(key)+", "+key);
	 		}
	         
		}
		return _instance;
	}
	
	/**
	 * Public utility functions
	 */
	public String getCountryName(String reference){
		return _ref_country.get(reference);		
	}
	public String getProvinceName(String reference){
		return _ref_province.get(reference);		
	}
	public String getPollenName(String reference){
		// Takes an English key such as `oak` and returns the German name `Eiche`. It is the
		// reverse of `getPollenKeyName`.
		return _ref_pollen.get(reference);		
	}
	
	public String getPollenKeyName(String reference){
		return _ref_pollenKeys.get(reference);		
	}
	
	public HashMap <String, String> getPollenKeyHashMap(){
		// Returns the live table rather than a copy, so changes made by the caller alter the
		// lookups for everyone.
		return _ref_pollenKeys;		
	}
	
	
	/**
	 * Main data retrieval function
	 * @return XMLParser
	 */
	public XMLParser get_pollenData(){
		// While the download is pending, every call returns null and starts another
		// `DownloadPollenData` task, since the flag only flips when a task finishes. Callers poll
		// until the result is non-null.
		XMLParser result=null;
		
		if(!_pollenDataLoadingFinished){
			if(LOGGING) Log.d(LOGTAG, "get data from server");
			new DownloadPollenData().execute( "http://www.api-host.example/api/index.php/hayfev_apis/get_pollen_data_xml" );
			                                                                                                                                             
			
		}else{
			result = _pollenData;
		}
		return result;
		
	}
	
	/**
	 * Adds `addDays` (which may be negative) to the reference date and formats it as a short
	 * weekday name plus `dd.MM.`, using the device locale. An `addDays` of 1 gives the day after
	 * the server's "today".
	 */
	public String getTodayFromServer(int addDays){
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(_todayFromServer);
		cal.add(GregorianCalendar.DAY_OF_MONTH, addDays);
		Date date = cal.getTime();

		// Date Format:  Tue 01.10.

		SimpleDateFormat outformat = new SimpleDateFormat("EE dd.MM.");

		String dateString = outformat.format(date);
		return dateString;
		
	}
	/**
	 * Returns XML datasource for specific city search query
	 * @param cityString
	 * @return XMLParser
	 */
	public XMLParser get_curCityList(String cityString){
		XMLParser result=null;
		
		// A null `cityString` skips the download and returns the current `_curCityList` parser,
		// even if it holds nothing yet.
		if(!_curCityListLoadingFinished && cityString!= null){
			if(LOGGING) Log.d(LOGTAG, "get data from server");
			new DownloadCurCityList().execute( cityString );
			                                                                                                                                             
			
		}else{
			result = _curCityList;
		}
		return result;
	}
	
	/**
	 * Returns XML datasource for specific city citykey
	 * @param citykey
	 * @return XMLParser
	 */
	public XMLParser get_curCityPollen(String citykey){
		XMLParser result=null;
		
		// A null citykey likewise returns the current parser without starting a download.
		if(!_curCityPollenLoadingFinished && citykey != null){
			if(LOGGING) Log.d(LOGTAG, "get data from server");
			new DownloadCurCityPollen().execute( citykey );
			                                                                                                                                             
			
		}else{
			result = _curCityPollen;
		}
		return result;
	}
	
	// Send alarm settings to server in a async task
	public void sendAlarmToServer(){
		// The flag is cleared before the task runs, so a second call made while the send is in
		// flight does nothing. A failed send sets the flag again in `onPostExecute`.
		if(_alarmSettingsChanged){
			_alarmSettingsChanged = false;
			new SendAlarmToServer().execute();
		}else{
			if(LOGGING) Log.w(LOGTAG, "SendAlarmToServer: No Settings Changed");
		}
	}
	
	public void sendDeviceTokenToServer(){
		new SendDeviceTokenToServer().execute();
	}

	// Async task class for SendDeviceTokenToServer
	private class SendDeviceTokenToServer extends AsyncTask<String, Boolean, Boolean> {
	 	    @Override
	 	    protected Boolean doInBackground(String... urls) {
	 	    	// Reads the stored device id and push token from `PreferencesManager` on the
	 	    	// background thread. They are signed together with `MD5_KEY` so the server can
	 	    	// check the request.
	 	    	String did = PreferencesManager.getInstance()._deviceIdOnServer;
		    	String token = PreferencesManager.getInstance()._deviceToken;
		    	
		    	// The signature is the lowercase hex MD5 of the device id, then the token, then
		    	// the key, joined as one string with no separators.
		    	String salt = md5(did+token+Director.MD5_KEY);
		    	
		    	// send token to server
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
 			    nameValuePairs.add(new BasicNameValuePair("did", did));
 			    nameValuePairs.add(new BasicNameValuePair("token", token));
 			    nameValuePairs.add(new BasicNameValuePair("salt", salt));
 			    
 			    
 			    // Create a new HttpClient and Post Header
			    HttpClient httpclient = new DefaultHttpClient();
			    HttpPost httppost;
			    
			    httppost = new HttpPost("http://www.api-host.example/api/set_alarm_android.php");
			    
			    try {
			        // Add your data
			        if (nameValuePairs != null) {
            			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            		}
			        // Execute HTTP Post Request
			        HttpResponse response = httpclient.execute(httppost);
			        String response_string = EntityUtils.toString(response.getEntity(), "UTF-8");

                    // The response is classified by substring. Text containing `Invalid` counts as
                    // failure, text containing `OK` as success, and anything else is read as a new
                    // device id.
                    if (response_string.contains("Invalid")){
	                       if(LOGGING) Log.w(LOGTAG, "SendDeviceTokenToServer: "+response_string);
	                       return false;
                    }else if(response_string.contains("OK")){
	                       
	                        if(LOGGING) Log.w(LOGTAG, "SendDeviceTokenToServer: "+response_string);
	                        
	                    }else{
	                        // Response must be the proposed device id
	                        int myNum = 0;
	                        try{
	                        	// Strips single quotes and line breaks before parsing, so a reply
	                        	// such as `'42'` followed by CRLF becomes `42`.
	                        	response_string = response_string.replace("'", "");
	                        	response_string = response_string.replace("\n", "");
	                        	response_string = response_string.replace("\r", "");
	                            myNum = Integer.parseInt(response_string);
	                        } catch(NumberFormatException nfe) {
	                        	if(LOGGING) Log.e(LOGTAG, "SendDeviceTokenToServer: Could not parse" + nfe);
	                        	if(LOGGING) Log.d(LOGTAG, "SendDeviceTokenToServer: "+response_string);
	 			            }
	                        
	                        // Only a positive number is stored, as text such as `"42"`. A reply
	                        // that fails to parse leaves `myNum` at 0, stores nothing, and still
	                        // ends with a true result.
	                        if(myNum > 0){
	                        	PreferencesManager.getInstance()._deviceIdOnServer = ""+myNum;
	                        	if(LOGGING) Log.d(LOGTAG, "SendDeviceTokenToServer: NEW DEVICE ID:"+response_string);
	                        }
	                       
	                        
	                    }			        

			    } catch (ClientProtocolException e) {
 			    	if(LOGGING) Log.e(LOGTAG, "ClientProtocolException: "+e.getMessage());
			    	return false;
			    } catch (MalformedURLException e){
 			        if(LOGGING) Log.e(LOGTAG,"Malformed URL: "+e.getMessage());
			        return false;
 			    
 			    } catch (IOException e) {
 			    	if(LOGGING) Log.e(LOGTAG, "I/O exeption: "+e.getMessage());
 			    	return false;
			    }
 			    
	           return true;
	 	    }

	 	    @Override
	 	    protected void onPostExecute(Boolean result) {
	 	    	// Records an error only when `doInBackground` returned false, that is after an
	 	    	// `Invalid` reply or a network exception.
	 	    	_alarmSendToServerError = !result;
	 	    	
	 	    	
	 	    	if(LOGGING) Log.d(LOGTAG, "SendDeviceTokenToServer: finished");
	 	    	
	 	    }
	 }

	// Async task class for SendAlarmToServer
	 private class SendAlarmToServer extends AsyncTask<String, Boolean, Boolean> {
	 	    @Override
	 	    protected Boolean doInBackground(String... urls) {
	 	    	
	 	    	// check if alarm location is set
	 	    	if(PreferencesManager.getInstance()._alarmCity == null){
	 	    		if(LOGGING) Log.w(LOGTAG, "SendAlarmToServer: No Alarm City set");
	 	    		return true;
	 	    	}
	 	    	
	 	    	
	 	    	
	 	    	String did = PreferencesManager.getInstance()._deviceIdOnServer;
		    	String token = PreferencesManager.getInstance()._deviceToken;
		    	
		    	String salt = md5(did+token+Director.MD5_KEY);
		    	// Joins the selected pollen keys with semicolons, so the keys `birch` and `grass`
		    	// become `birch;grass`.
		    	String pollen = TextUtils.join(";", PreferencesManager.getInstance().getKeysForValidPollen()); // merge valid pollen keys into a single string
		    	
		    	// send alarm settings to server
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
 			    nameValuePairs.add(new BasicNameValuePair("did", did));
 			    nameValuePairs.add(new BasicNameValuePair("token", token));
 			    nameValuePairs.add(new BasicNameValuePair("salt", salt));
 			    // Sends only the `citykey` entry of the stored alarm city map. The values for
 			    // active, threshold and when are sent as text via string concatenation.
 			    nameValuePairs.add(new BasicNameValuePair("citykey", PreferencesManager.getInstance()._alarmCity.get("citykey")));
 			    nameValuePairs.add(new BasicNameValuePair("active", ""+PreferencesManager.getInstance()._alarmActive));
 			    nameValuePairs.add(new BasicNameValuePair("threshold", ""+PreferencesManager.getInstance()._alarmThreshold));
 			    nameValuePairs.add(new BasicNameValuePair("when", ""+PreferencesManager.getInstance()._alarmWhen));
 			    nameValuePairs.add(new BasicNameValuePair("pollen", pollen));
 			    
 			    
 			    // Create a new HttpClient and Post Header
			    HttpClient httpclient = new DefaultHttpClient();
			    HttpPost httppost;
			    
			    httppost = new HttpPost("http://www.api-host.example/api/set_alarm_android.php");
			    
			    try {
			        // Add your data
			        if (nameValuePairs != null) {
            			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            		}
			        // Execute HTTP Post Request
			        HttpResponse response = httpclient.execute(httppost);
			        String response_string = EntityUtils.toString(response.getEntity(), "UTF-8");

                    if (response_string.contains("Invalid")){
	                       // Uses the same response rules as the token task, including storing a
	                       // numeric reply as the new device id.
	                       if(LOGGING) Log.w(LOGTAG, "SendAlarmToServer: "+response_string);
	                       return false;
                    }else if(response_string.contains("OK")){
	                       
	                        if(LOGGING) Log.w(LOGTAG, "SendAlarmToServer: "+response_string);
	                        
	                    }else{
	                        // Response must be the proposed device id
	                        int myNum = 0;
	                        try{
	                        	response_string = response_string.replace("'", "");
	                        	response_string = response_string.replace("\n", "");
	                        	response_string = response_string.replace("\r", "");
	                            myNum = Integer.parseInt(response_string);
	                        } catch(NumberFormatException nfe) {
	                        	if(LOGGING) Log.e(LOGTAG, "SendAlarmToServer: Could not parse" + nfe);
	                        	if(LOGGING) Log.d(LOGTAG, "SendAlarmToServer: "+response_string);
	 			            }
	                        
	                        if(myNum > 0){
	                        	PreferencesManager.getInstance()._deviceIdOnServer = ""+myNum;
	                        	if(LOGGING) Log.d(LOGTAG, "SendAlarmToServer: NEW DEVICE ID:"+response_string);
	                        }
	                       
	                        
	                    }			        

			    } catch (ClientProtocolException e) {
 			    	if(LOGGING) Log.e(LOGTAG, "ClientProtocolException: "+e.getMessage());
			    	return false;
			    } catch (MalformedURLException e){
 			        if(LOGGING) Log.e(LOGTAG,"Malformed URL: "+e.getMessage());
			        return false;
 			    
 			    } catch (IOException e) {
 			    	if(LOGGING) Log.e(LOGTAG, "I/O exeption: "+e.getMessage());
 			    	return false;
			    }
 			    
	           return true;
	 	    }

	 	    @Override
	 	    protected void onPostExecute(Boolean result) {
	 	    	_alarmSendToServerError = !result;
	 	    	// Marks the settings as changed again after a failure, so the next
	 	    	// `sendAlarmToServer` call resends them.
	 	    	_alarmSettingsChanged = !result; // reset if OK
	 	    	
	 	    	if(LOGGING) Log.d(LOGTAG, "SendAlarmToServer: finished");
	 	    	
	 	    }
	 }
	 
	 // Async task class for DownloadCurCityPollen
	 private class DownloadCurCityPollen extends AsyncTask<String, Boolean, Boolean> {
	 	    @Override
	 	    protected Boolean doInBackground(String... urls) {
	 	    	// retrieve data from api
	 	    	
	 	    	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
 			    // The citykey passed to `get_curCityPollen` is sent as the `query` form field.
 			    nameValuePairs.add(new BasicNameValuePair("query", urls[0]));
 			    
 			    
	           // The parse result is passed to `onPostExecute` but not checked there, so the
	           // finished flag is set even when parsing fails.
	           return _curCityPollen.parse("http://www.api-host.example/api/index.php/hayfev_apis/get_pollen_data_xml", nameValuePairs );
	 	    }

	 	    @Override
	 	    protected void onPostExecute(Boolean result) {
	 	    	// Set whether or not parsing succeeded. Readers of `_curCityPollen` should
	 	    	// therefore expect it may be empty.
	 	    	_curCityPollenLoadingFinished = true;
	 	    	// parsing is finished
	 	    	
	 	    	if(LOGGING) Log.d(LOGTAG, "DownloadCurCityPollen: data loaded and parsed");
	 	    	
	 	    }
	 }
	 
	// Async task class for DownloadCurCityList
	 private class DownloadCurCityList extends AsyncTask<String, Boolean, Boolean> {
	 	    @Override
	 	    protected Boolean doInBackground(String... urls) {
	 	    	// retrieve data from api
	 	    	
	 	    	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
 			    // The search text from `get_curCityList` is sent as the `query` field to the city
 			    // lookup endpoint.
 			    nameValuePairs.add(new BasicNameValuePair("query", urls[0]));
 			    
 			    
	           return _curCityList.parse("http://www.api-host.example/api/index.php/hayfev_apis/get_city_data_xml", nameValuePairs );
	 	    }

	 	    @Override
	 	    protected void onPostExecute(Boolean result) {
	 	    	_curCityListLoadingFinished = true;
	 	    	// parsing is finished
	 	    	
	 	    	if(LOGGING) Log.d(LOGTAG, "DownloadCurCityList: data loaded and parsed");
	 	    	
	 	    }
	 }

	 // Async task class for DownloadPollenData
	 private class DownloadPollenData extends AsyncTask<String, Boolean, Boolean> {
	 	    @Override
	 	    protected Boolean doInBackground(String... urls) {
	 	    	// retrieve data from api
	 	    	
	           return _pollenData.parse(urls[0], null);
	 	    }

	 	    @Override
	 	    protected void onPostExecute(Boolean result) {
	 	    	
	 	    	// Runs on the UI thread after parsing. It reads the `date` attribute of the first
	 	    	// `day` element, which is expected in `yyyy-MM-dd` form.
	 	    	String todayString;
	 	    	// retrieve latest server date
	 	    	
	 	    	try{
	 	    		
		 	    	// A missing `day` node, a missing attribute or an unparseable date all land in
		 	    	// the catch block below, keeping the previous reference date.
		 	    	Element el = (Element)(_pollenData.getNode("day").item(0));
		            todayString = el.getAttributes().getNamedItem("date").getNodeValue();
	
		            
		            if(LOGGING) Log.d(LOGTAG, "Today: " + todayString);
		            
		            // Date Format: yyyy-MM-dd
		    		 SimpleDateFormat format =
		    		 new SimpleDateFormat( "yyyy-MM-dd" );

		    		 // Parse the date attribute of the day element into
		    		 // a Date object.
		    		 Date date = format.parse( todayString );

		    		
		    		 // From here on, `getTodayFromServer` counts from the server's date rather
		    		 // than the device clock.
		    		 _todayFromServer = date;
	 	    	}catch(Exception e){
	 	    		if(LOGGING) Log.d(LOGTAG, "Could not find today date");
	 	    	}
	 	    	
	 	    	
	 	    	// Set after the date handling, so a caller that sees the flag also sees the
	 	    	// updated reference date.
	 	    	_pollenDataLoadingFinished = true;
	 	    	// parsing is finished
	 	    	
	 	    	if(LOGGING) Log.d(LOGTAG, "DownloadPollenData: data loaded and parsed");
	 	    	
	 	    }
	 }
	
	 /**
	  * Returns the digest as lowercase hex, two characters per byte, or null if MD5 is
	  * unavailable. The input is encoded with the platform default charset.
	  */
	 private String md5(String in) {
		    MessageDigest digest;
		    String ret = null;
		    try {
		        digest = MessageDigest.getInstance("MD5");
		        digest.reset();
		        digest.update(in.getBytes());
		        byte[] a = digest.digest();
		        int len = a.length;
		        // MD5 yields 16 bytes, so the builder is sized to 32 characters.
		        StringBuilder sb = new StringBuilder(len << 1);
		        for (int i = 0; i < len; i++) {
		            // Splits each byte into its high and low nibble. For example, byte 0xA3 gives
		            // 10 then 3, which `forDigit` turns into `a3`. Masking avoids the sign
		            // extension of negative bytes.
		            sb.append(Character.forDigit((a[i] & 0xf0) >> 4, 16));
		            sb.append(Character.forDigit(a[i] & 0x0f, 16));
		        }
		        ret = sb.toString();
		    } catch (NoSuchAlgorithmException e) {
		        e.printStackTrace();
		    }
		    return ret;
		}

	
	
}
