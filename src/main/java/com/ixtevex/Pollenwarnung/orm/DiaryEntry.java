/*
 * Stores one diary day as an ORMLite row in the diary_entries table, keyed by its date. Health
 * complaints are packed as bit flags into one long. Health, pollution, weather and notes are plain
 * columns with getters and setters.
 */
package com.ixtevex.Pollenwarnung.orm;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName="diary_entries")
public class DiaryEntry
{

  /**
   * The date is the primary key, so each stored date value has at most one entry. DiaryManager
   * passes it through DateUtil.dateToMidnight before both storing and lookup.
   */
  @DatabaseField(id=true)
  private Date date;

  /**
   * Bit set of complaint flags that starts empty; it is read and changed one flag at a time
   * through getHealthComplaint and setHealthComplaint.
   */
  @DatabaseField(canBeNull = false, dataType= DataType.LONG)
  private long healthComplaints = 0;

  @DatabaseField(canBeNull = false)
  private double health = 1;
  
  @DatabaseField(canBeNull = true)
  private double pollution;
  
  @DatabaseField(canBeNull = true)
  private int weather = 1;

  @DatabaseField(canBeNull = true)
  private String notes;

  public Date getDate() {
    return date;
  }

  public void setDate(Date date) {
    this.date = date;
  }

  public long getHealthComplaints() {
    return healthComplaints;
  }
  public void setHealthComplaints(long healthComplaints) {
    this.healthComplaints = healthComplaints;
  }
  /**
   * True if any bit of flag is set: with complaints 5 (binary 101), flag 4 gives true and flag 2
   * gives false.
   */
  public boolean getHealthComplaint(long flag) {
    return ((healthComplaints & flag)>0);
  }
  /**
   * Sets the flag bits with OR or clears them with AND NOT, and leaves all other bits as they
   * were.
   */
  public void setHealthComplaint(long flag, boolean value) {
    if (value) {
      healthComplaints |= flag;
    } else {
      healthComplaints &= ~flag;
    }
  }

  /**
   * @return the notes
   */
  public String getNotes() {
    return notes;
  }

  /**
   * @param notes the notes to set
   */
  public void setNotes(String notes) {
    this.notes = notes;
  }

  /**
   * @return the health
   */
  public double getHealth() {
    return health;
  }

  /**
   * @param health the health to set
   */
  public void setHealth(double health) {
    this.health = health;
  }

  /**
   * @return the pollution
   */
  public double getPollution() {
    return pollution;
  }

  /**
   * @param pollution the pollution to set
   */
  public void setPollution(double pollution) {
    this.pollution = pollution;
  }

	public int getWeather()
	{
		return weather;
	}

	public void setWeather(int weather)
	{
		this.weather = weather;
	}
  
  
}
