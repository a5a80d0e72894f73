/*
 * Supplies the view for one calendar cell, given its date and a view that may be reused.
 */
package com.ixtevex.calendar;

import android.view.View;
import android.view.ViewGroup;

import java.util.Calendar;

public interface MonthViewAdapter
{

  public View getViewForDate(Calendar date, View reusableView, ViewGroup parent); 
  
}
