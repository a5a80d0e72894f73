/*
 * Holds the app's user settings in one shared instance and moves them to and from
 * SharedPreferences. loadPreferences fills the public fields from stored strings and numbers,
 * applying defaults, and savePreferences writes them back; fields must be loaded before they are
 * saved or read. Maps and lists are stored as text, with ";;" between map entries, "::" between a
 * key and its value, and "&&" between list entries, and the conversion methods turn those strings
 * into maps and back. City maps are built from XML attribute nodes, and addOldCity adds to the
 * recent-cities list only cities with a new citykey.
 */
package com.ixtevex.Pollenwarner;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.w3c.dom.NamedNodeMap;

public class PreferencesManager
{
    private static final Boolean LOGGING = false;
    private static final String LOGTAG = "PreferencesManager";

    private static final String PREFS_NAME = "MyPrefsFile";

    //Singleton
    private static PreferencesManager _instance = null;

    protected PreferencesManager()
    {
    }

    /**
     * Lazily creates the single instance on the first call; every caller then shares the same
     * fields.
     */
    public static PreferencesManager getInstance()
    {
        if (_instance == null)
        {
            _instance = new PreferencesManager();
            if(LOGGING)
            	Log.d(LOGTAG,"new Instance");
        }
        return _instance;
    }


    /**
     * Keys under which each setting is stored in the MyPrefsFile preferences.
     */
    private static String Pollen_MeinePollen = "Pollen_MeinePollen"; 
    private static String Pollen_CurrentCity = "Pollen_CurrentCity";
    private static String Pollen_AlarmCity = "Pollen_AlarmCity";
    private static String Pollen_AlarmActive = "Pollen_AlarmActive";
    private static String Pollen_AlarmThreshold = "Pollen_AlarmThreshold";
    private static String Pollen_AlarmWhen = "Pollen_AlarmWhen";
    private static String Pollen_DeviceToken = "Pollen_DeviceToken";
    private static String Pollen_DeviceIdOnServer = "Pollen_DeviceIdOnServer";
    private static String Pollen_OldCities = "Pollen_OldCities";
    private static String Pollen_AppStarts = "Pollen_AppStarts";
    
    public Boolean _alarmActive;
    public HashMap<String, String> _currentCity; //node - zip, country, citykey
    public HashMap<String, String> _alarmCity; //node - zip, country, citykey
    public HashMap<String, Boolean> _pollen;
    public int _alarmThreshold;
    public int _alarmWhen;
    public String _deviceToken;
    public String _deviceIdOnServer;
    public ArrayList<HashMap<String, String>> _oldCities;
    public int _appStarts; 

    public void loadPreferences(Context context)
    {
        // Mode 0 is private mode, so the file is readable only by this app.
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        // Missing keys come back as null, and the parsers return null for them; the pollen map and
        // the city list are then replaced with defaults below, while the two city maps stay null.
        _pollen = stringToBooleanHashMap(settings.getString(Pollen_MeinePollen,null));
        _alarmActive =  settings.getBoolean(Pollen_AlarmActive, false);
        // Defaults when nothing is stored: threshold 2, alarm-when 0, zero app starts, server
        // device id "0" and an empty device token.
        _alarmThreshold = settings.getInt(Pollen_AlarmThreshold, 2);
        _alarmWhen = settings.getInt(Pollen_AlarmWhen, 0);
        _appStarts = settings.getInt(Pollen_AppStarts,0); 
        _deviceIdOnServer = settings.getString(Pollen_DeviceIdOnServer, "0");
        _deviceToken= settings.getString(Pollen_DeviceToken, "");
        _currentCity = stringToHashMap(settings.getString(Pollen_CurrentCity,null));
        _alarmCity = stringToHashMap(settings.getString(Pollen_AlarmCity,null));
        _oldCities = StringToHashMapArray(settings.getString(Pollen_OldCities,null));
        
        //set defaults if needed
        if(_oldCities == null)
        	_oldCities = new ArrayList<HashMap<String, String>>();
        
       
        // Every pollen type, and the "all" entry, starts switched on. A stored but empty string
        // yields an empty map rather than null, so these defaults are not applied in that case.
        if(_pollen == null)
        {
        	_pollen = new HashMap<String, Boolean>(); 
        	_pollen.put("ambrosia", true);
        	_pollen.put("sorrel", true);
        	_pollen.put("mugwort", true);
        	_pollen.put("birch", true);   	                        	
        	_pollen.put("beech", true);
        	_pollen.put("oak", true);
        	_pollen.put("alder", true);                	
        	_pollen.put("grass", true);                        	
        	_pollen.put("hazel", true);
        	_pollen.put("poplar", true);
        	_pollen.put("rye", true);                	
        	_pollen.put("elm", true);                        			
        	_pollen.put("plantain", true);          	        	
        	_pollen.put("willow", true);
        	_pollen.put("all", true);
        	if(LOGGING )
        		Log.d(LOGTAG,"_pollen initialized");                
        }
        if(_pollen == null && LOGGING )            	
        	Log.d(LOGTAG,"_pollen is NULL?????");                
    }
	
    public void savePreferences(Context context)
    {
        // We need an Editor object to make preference changes.
    	SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
       	SharedPreferences.Editor editor = settings.edit();
        // _pollen and _alarmActive must be non-null here (the Boolean is unboxed), which
        // loadPreferences guarantees; other null fields are skipped, so their stored values stay
        // as they were.
        editor.putString(Pollen_MeinePollen, booleanHashMapToString(_pollen));
        if (_currentCity != null)
        	editor.putString(Pollen_CurrentCity, hashMapToString(_currentCity));
        if (_alarmCity != null)
        	editor.putString(Pollen_AlarmCity, hashMapToString(_alarmCity));
        if (_deviceIdOnServer != null)
        	editor.putString(Pollen_DeviceIdOnServer, _deviceIdOnServer);
        if (_deviceToken != null)
        	editor.putString(Pollen_DeviceToken, _deviceToken);
        editor.putBoolean(Pollen_AlarmActive, _alarmActive);
        editor.putInt(Pollen_AlarmThreshold, _alarmThreshold);
        editor.putInt(Pollen_AlarmWhen, _alarmWhen);
        editor.putInt(Pollen_AppStarts, _appStarts);
        if (_oldCities != null)
        	editor.putString(Pollen_OldCities, hashMapArrayToString(_oldCities));

        // Commit the edits!
        editor.commit();
        
    }

    
    /**
     * Copies each attribute's name and value into a new map; an empty node map gives an empty map.
     */
    private HashMap<String, String> namedNodeMapToHashMap(NamedNodeMap nodemap)
    {
    	HashMap<String, String> hashMap = new HashMap<String, String>();
        
    	for (int j = 0; j < nodemap.getLength(); j++) 
        {
    		if(LOGGING)
    			Log.d(LOGTAG,nodemap.item(j).getNodeName() + " : " + nodemap.item(j).getNodeValue());
            hashMap.put(nodemap.item(j).getNodeName(),nodemap.item(j).getNodeValue());
        }        
        return hashMap;
    }    
    
// "&&" separates list entries
// ";;" separates HashMap entries (convert from HashMap to String)
// "::" nodeName::nodeValue
    

    public ArrayList<HashMap<String, String>> StringToHashMapArray(String string)
    {
    	// Null input returns null so loadPreferences can substitute an empty list. Segments that
    	// parse to null, such as empty ones, are dropped, so "&&zip::1" gives a single map.
    	if (string == null)
    		return null;
    		
    	ArrayList<HashMap<String, String>> array = new ArrayList<HashMap<String, String>>();
    	
    	String[] segments = string.split("&&");

        for (int i = 0; i < segments.length; i++)
        {
        	HashMap<String, String> hash = this.stringToHashMap(segments[i]);
        	if (hash != null)
        		array.add(hash);
        }
    	
        return array;
    }

    
    public String hashMapArrayToString(ArrayList<HashMap<String, String>> array)
    {
        String string = "";
        for (int ii = 0; ii < array.size(); ii++)
        {
        	String newString = this.hashMapToString(array.get(ii));
        	// Maps that serialize to "" are skipped. The "&&" is added based on the index rather
        	// than on whether anything has been written yet, so an empty first map yields a
        	// leading "&&". StringToHashMapArray then drops the resulting empty segment.
        	if (newString.equalsIgnoreCase("")==false)
        	{
        		if (ii > 0)
        			string += "&&";
        		string += newString;
        	}
        }
        if(LOGGING)
        	Log.d(LOGTAG,"hashMapArrayToString: '" + string +"'");
        return string;
    	
    }   
    
    
    public ArrayList<String> stringToArrayList(String string)
    {
    	if (string == null)
    		return null;
    		
    	ArrayList<String> array = new ArrayList<String>();
    	
    	// Unlike the map version, every segment is kept, including empty inner ones: "a&&&&b"
    	// gives ["a", "", "b"]. Trailing empty segments are removed by split, so "a&&" gives
    	// ["a"].
    	String[] segments = string.split("&&");

        for (int i = 0; i < segments.length; i++)
        	array.add(segments[i]);
        
        return array;
    }

    
    public String arrayListToString(ArrayList<String> array)
    {
        String string = "";
        for (int ii = 0; ii < array.size(); ii++)
        {
            if (ii > 0)
                string += "&&";
            // Entries are joined as they are, so an entry that itself contains "&&" comes back as
            // two entries.
            string += array.get(ii);
        }
        if(LOGGING)
        	Log.d(LOGTAG,"arrayListToString: '" + string +"'");
        return string;
    	
    }    
    
    public HashMap<String, String> stringToHashMap(String string)
    {
    	// Both null and "" give null, which StringToHashMapArray relies on to drop empty segments.
    	if (string == null || string.equalsIgnoreCase(""))
    		return null;
    	
    	HashMap<String, String> hashMap = new HashMap<String, String>();
    	
    	String[] segments = string.split(";;");

        for (int i = 0; i < segments.length; i++)
        {
        	String[] values = segments[i].split("::");
        	// Only exact key::value pairs are kept: "zip::12345;;country::DE;;bad" yields
        	// {zip=12345, country=DE}. A pair whose value is empty ("zip::") or contains "::" is
        	// dropped as well.
        	if (values.length == 2)
        	{
        		hashMap.put(values[0], values[1]);
        	}
        	else
        	{
        		if(LOGGING)
        			Log.w(LOGTAG,"stringToHashMap - elements could not be parsed (" + segments[i] + ")");
        	}
        }    	
        return hashMap;
    }
 

    public String hashMapToString(HashMap<String, String> hashMap)
    {
        String string = "";
        // HashMap iteration order is unspecified, so the entry order in the string can change
        // between calls; parsing does not depend on it.
        Iterator<Map.Entry<String, String>> iterator = hashMap.entrySet().iterator();
        while (iterator.hasNext())
        {
            Map.Entry<String, String> entry = iterator.next();
            String nodeName = entry.getKey();
            String value = entry.getValue();
            if (string.equals("") == false)
                string += ";;";

            // Keys and values are written unescaped, so one containing ";;" or "::" will not parse
            // back to the same entry.
            string += nodeName + "::" + value;
        }
        if(LOGGING)
        	Log.d(LOGTAG,"hashMapToString: '" + string +"'");
        return string;
    }  
    

    
    public HashMap<String, Boolean> stringToBooleanHashMap(String string)
    {
    	// Unlike stringToHashMap, an empty string gives an empty map here, not null.
    	if (string == null)
    		return null;

    	if(LOGGING)
	    	Log.d(LOGTAG,"string: " + string);

    	
    	HashMap<String, Boolean> hashMap = new HashMap<String, Boolean>();
    	
    	String[] segments = string.split(";;");

        for (int i = 0; i < segments.length; i++)
        {
        	String[] values = segments[i].split("::");
        	if (values.length == 2)
        	{
        		// The Boolean(String) constructor gives true only for "true", ignoring case; any
        		// other text, such as "yes", becomes false.
        		Boolean bool = new Boolean(values[1]);
        		hashMap.put(values[0], bool);
        	}
        	else
        	{
        		if(LOGGING)
        			Log.w(LOGTAG,"stringToBooleanHashMap - elements could not be parsed (" + segments[i] + ")");
        	}
        }    	
        return hashMap;
    }
 

    public String booleanHashMapToString(HashMap<String, Boolean> hashMap)
    {
        String string = "";
        Iterator<Map.Entry<String, Boolean>> iterator = hashMap.entrySet().iterator();
        while (iterator.hasNext())
        {
            Map.Entry<String, Boolean> entry = iterator.next();
            String nodeName = entry.getKey();
            Boolean value = entry.getValue();
            if (string.equals("") == false)
                string += ";;";

            // Values must be non-null; toString writes "true" or "false", which
            // stringToBooleanHashMap reads back.
            string += nodeName + "::" + value.toString();
        }
        if(LOGGING)
        	Log.d(LOGTAG,"booleanHashMapToString: '" + string +"'");
        return string;
    }    
    

    public void setCurrentCity(NamedNodeMap nodemap)
    {
    	// Replaces the whole map with the node's attributes, so keys absent from the new node are
    	// gone.
    	_currentCity = this.namedNodeMapToHashMap(nodemap);
    }    

    public void setAlarmCity(NamedNodeMap nodemap)
    {
    	_alarmCity = this.namedNodeMapToHashMap(nodemap);
    }    
    
    public void addOldCity (NamedNodeMap nodemap)
    {
    	HashMap<String, String> city = this.namedNodeMapToHashMap(nodemap);
    	
    	// A city is skipped if its citykey matches, ignoring case, one already in the list. A new
    	// city without a citykey never matches, because equalsIgnoreCase(null) is false.
    	for (int ii = 0; ii < _oldCities.size(); ii++)
    	{
    		String citykey = _oldCities.get(ii).get("citykey");
    		if (citykey != null)
    		{
    			if (citykey.equalsIgnoreCase(city.get("citykey")) )
    				return;
    		}
    	}
    	
    	if(LOGGING)
    		Log.d(LOGTAG,"addOldCity: " + _oldCities.size());

    	// Only cities with a citykey, zip and country are kept. They are inserted at the front, so
    	// the list runs newest first; nothing is removed here.
    	if (city.get("citykey") != null && city.get("zip") != null && city.get("country") != null)
    		getInstance()._oldCities.add(0, city);

    	if(LOGGING)
    		Log.d(LOGTAG,"addOldCity: ... " + _oldCities.size());
    }
    
    /**
     * Returns the pollen names whose switch is on in _pollen, ordered by their Director keys and
     * leaving out "all".
     */
    public ArrayList<String> getKeysForValidPollen()
    {
        ArrayList <String> validList = new ArrayList<String>();
        HashMap<String, String> hashmap = Director.getInstance().getPollenKeyHashMap();
        // Sorting the keys through a TreeSet makes the result order follow the keys, regardless of
        // HashMap order.
        SortedSet<String> set = new TreeSet<String> ( hashmap.keySet() );
        Iterator<String> it = set.iterator();
        while (it.hasNext()) 
        {
        	String key = it.next();
            // Boolean.TRUE.equals treats a name missing from _pollen as switched off rather than
            // failing on a null unbox.
            if(Boolean.TRUE.equals(_pollen.get(hashmap.get(key))) && (hashmap.get(key).equalsIgnoreCase("all") == false))
            	validList.add(hashmap.get(key));
        }
        //if there are no valid, return all
        if (validList.size() == 0)
        {
            // If every type is switched off, the method returns all names except "all" instead of
            // an empty list. For example, with every _pollen value false, the result is every
            // non-"all" name in key order.
            it = set.iterator();
            while (it.hasNext()) 
            {
            	String key = it.next();
            	if (hashmap.get(key).equalsIgnoreCase("all") == false)
            		validList.add(hashmap.get(key));
            }        	
        }
       
        return validList;
    }
    
}
