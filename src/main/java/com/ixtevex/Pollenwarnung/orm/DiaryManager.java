/*
 * Singleton service over the diary DAO that stores and reads DiaryEntry rows, averages health per
 * month, and fetches pollen forecasts for the configured city from an XML web service. Each
 * database method logs a SQLException and rethrows it as a RuntimeException. Writes and lookups by
 * date pass through DateUtil.dateToMidnight, so stored keys and queried keys line up. mDiaryDao
 * must be set before any database method runs.
 */
package com.ixtevex.Pollenwarnung.orm;

import android.util.Log;

import com.ixtevex.Pollenwarner.PreferencesManager;
import com.ixtevex.Pollenwarner.XMLParser;
import com.ixtevex.Pollenwarner.util.DateUtil;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.OrmLiteDao;
import com.googlecode.androidannotations.api.Scope;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.stmt.QueryBuilder;

import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

@EBean(scope=Scope.Singleton)
public class DiaryManager
{
	/**
	 * Date-keyed DAO that the DiaryManager_ subclass assigns at construction.
	 */
	@OrmLiteDao(helper = DatabaseHelper.class, model=DiaryEntry.class)
	Dao<DiaryEntry, Date> mDiaryDao;
	
	/**
	 * inserts test data from 1.04.2012 to ...
	 */
	public void insertTestData() {
		
    Calendar cal = Calendar.getInstance();
    cal.set(Calendar.YEAR, 2012);
    cal.set(Calendar.MONTH, Calendar.APRIL);
    cal.set(Calendar.DAY_OF_MONTH, 1);
		// Writes 250 consecutive days of random values through storeDiaryEntry, so any existing
		// entries on those dates are overwritten. Health ranges from 0 to 2; weather and pollution
		// range from 0 to 3.
		for (int i=0; i<250; i++) {
			DiaryEntry entry = new DiaryEntry();
			entry.setDate(cal.getTime());
			entry.setHealth(Math.floor(Math.random()*3));
			entry.setWeather((int) (Math.random()*4));
			entry.setPollution((int)(Math.random()*4));
			this.storeDiaryEntry(entry);
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}
	}

	/**
	 * Gets the average health values for each month
	 * @param startDate
	 * @param endDate
	 */
	public double[] getMonthHealthAverages(Date startDate, Date endDate) {
		try {
  		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	  	QueryBuilder<DiaryEntry, Date> builder = this.mDiaryDao.queryBuilder();
	  	// dates are stored like this: 2012-04-07 00:00:00.000000
	  	GenericRawResults<Object[]> result = null;
			// Selects the two-digit month of each date and the mean health, then groups and orders
			// by that month.
			builder.selectRaw("strftime('%m',date) AS 'month', Avg(health) as 'avghealth'");
			builder.where().ge("date", startDate).and().lt("date", endDate);
			builder.groupByRaw("month");
			builder.orderByRaw("month");
			// Runs the built SQL raw, with both dates formatted as strings in the stored layout as
			// arguments, and maps the two columns to STRING and DOUBLE.
			result =
				this.mDiaryDao.queryRaw(builder.prepare().getStatement(), new DataType[] {DataType.STRING, DataType.DOUBLE}, 
					df.format(startDate)+" 00:00:00.000000",
					df.format(endDate)+" 00:00:00.000000");
			// Indexes 0 to 11 hold January to December, and -1 marks a month with no entries. A
			// row ("04", 2.5) sets values[3] to 2.5. The query groups rows from the same month of
			// different years together.
			double[] values = new double[12];
			Arrays.fill(values, -1);
			for (Object[] row : result.getResults()) {
				int idx = Integer.valueOf((String) row[0])-1;
				double value = (Double) row[1];
				values[idx] = value;
			}
			return values;
		} catch (SQLException e) {
			Log.e(getClass().getName(), "Error occured", e);
			throw new RuntimeException(e);
		}
	}
	
	
	/**
	 * Looks up by the same midnight-normalized key that storeDiaryEntry writes; queryForId returns
	 * null when no row matches.
	 */
	public DiaryEntry getDiaryEntryForDate(Date date) {
		date = DateUtil.dateToMidnight(date);
		try
		{
			return this.mDiaryDao.queryForId(date);
		}
		catch (SQLException e)
		{
			Log.e(getClass().getName(), "Error occured", e);
			throw new RuntimeException(e);
		}
	}
	
	public List<DiaryEntry> getAllEntries()
	{
		try
		{
			// Newest first, because ascending is false.
			return this.mDiaryDao.queryBuilder().orderBy("date", false).query();
		}
		catch (SQLException e)
		{
			Log.e(getClass().getName(), "Error occured", e);
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Upsert: first normalizes the entry's date in place, so the caller's object changes. It then
	 * updates the row if that key exists and creates it otherwise.
	 */
	public void storeDiaryEntry(DiaryEntry entry) {
		entry.setDate(DateUtil.dateToMidnight(entry.getDate()));
		try
		{
			if (this.mDiaryDao.queryForId(entry.getDate())!=null)
			{
				this.mDiaryDao.update(entry);
			}
			else
			{
				this.mDiaryDao.create(entry);
			}
		}
		catch (SQLException e)
		{
			Log.e(getClass().getName(), "Error occured", e);
			throw new RuntimeException(e);
		}

	}
	
	public List<PollenData> fetchPollenData() {
    // The city key from the preferences is sent as the single query parameter of the request.
    String city = PreferencesManager.getInstance()._alarmCity.get("citykey");
    
    
    final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
    nameValuePairs.add(new BasicNameValuePair("query", city));
    XMLParser parser = new XMLParser();
    parser.parse("http://pollen-api.example"+
        "/api/index.php/hayfev_apis/get_pollen_data_xml", nameValuePairs);
    // A missing location node means the response lacked the expected data; this is raised
    // unchecked, with an IOException as the cause.
    NodeList locations = parser.getNode("location");
    if (locations==null) {
    	throw new RuntimeException(new IOException("Location not not found in returned data"));
    }
    int locationsNr = locations.getLength();
    ArrayList<PollenData> resultList = new ArrayList<PollenData>(locationsNr);
    for (int i=0; i<locationsNr; i++) {
      Element el = (Element) locations.item(i);
      if (el!=null) {
        NodeList days = el.getElementsByTagName("day");
        // Each day element becomes one PollenData. Its date attribute must parse as yyyy-MM-dd;
        // otherwise the whole fetch fails with a RuntimeException.
        for (int k=0; k<days.getLength(); k++) {
          Element day = (Element) days.item(k);
          PollenData data = new PollenData();
          SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
          try {
            Date today = format.parse(day.getAttributes().getNamedItem("date").getNodeValue());
            data.setDate(today);
          } catch (Exception e) {
        		Log.e(getClass().getName(), "Exception while parsing date", e);
        		throw new RuntimeException(e);
          }
          
          // Added before its pollen values are filled in; the list holds the same object, so the
          // later setPollution calls still show up.
          resultList.add(data);
          NodeList pollen = day.getElementsByTagName("pollen");
          for (int j=0; j<pollen.getLength(); j++) {
            Element poll = (Element) pollen.item(j);
            if (poll!=null) {
              NamedNodeMap pollennode = poll.getAttributes();
              // Each pollen element's key and integer value go into the day's map, and a repeated
              // key keeps its last value.
              data.setPollution(pollennode.getNamedItem("key").getNodeValue(), 
                Integer.valueOf(pollennode.getNamedItem("value").getNodeValue()));
            }
            
          }
        }
      }
    }
    return resultList;
	}
}
