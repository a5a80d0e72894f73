/*
 * Holds one day's pollen forecast as a map from pollen key to integer level. It reduces that map
 * over a chosen set of keys to a mean or a maximum.
 */
package com.ixtevex.Pollenwarnung.orm;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PollenData
{

  private Date mDate;
  private Map<String, Integer> mPollution = new HashMap<String, Integer>();

  /**
   * @return the date
   */
  public Date getDate()
  {
    return mDate;
  }

  /**
   * @param date the date to set
   */
  public void setDate(Date date)
  {
    this.mDate = date;
  }
  
  public int getPollution(String key) {
    return mPollution.get(key);
  }
  
  public void setPollution(String key, int pollution) {
    mPollution.put(key, pollution);
  }
  
  /**
   * Mean over the keys present both here and in validPollenKeys. With {a=2, b=3, c=1} and keys {a,
   * b} it returns 2.5; with no matching key it returns 0.0.
   */
  public double getAveragePollution(Collection<String> validPollenKeys) {
    double sum = 0;
    int nr = 0;
    for (String key : mPollution.keySet()) {
      if (validPollenKeys.contains(key)) {
        sum+= mPollution.get(key);
        nr++;
      }
    }
    return (nr>0 ? sum/(double)nr : 0.0);
  }
  
  /**
   * Starts at 0, so no matching key gives 0; the same example gives 3.
   */
  public int getMaxPollution(Collection<String> validPollenKeys) {
    int max = 0;
    for (String key : mPollution.keySet()) {
      if (validPollenKeys.contains(key)) {
        max = Math.max(max, mPollution.get(key));
      }
    }
    return max;
  }
}
