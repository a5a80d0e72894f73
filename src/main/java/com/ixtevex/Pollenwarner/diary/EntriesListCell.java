/*
 * Draws one list row for a diary entry: its short-format date plus pollen, health and weather
 * images chosen by drawable level. Rows alternate background by position, and the three images
 * fade in one after another when the views are first bound. Passing a null entry blanks the row.
 */
package com.ixtevex.Pollenwarner.diary;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtevex.Pollenwarnung.orm.DiaryEntry;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EViewGroup;
import com.googlecode.androidannotations.annotations.ViewById;

import de.brimerel.Pollenwarnung.R;

import java.text.DateFormat;

@EViewGroup(R.layout.cell_entries)
public class EntriesListCell extends FrameLayout {
	@ViewById(R.id.entries_item_date)
	public TextView mTxtDate;
	@ViewById(R.id.entries_imageView_health)
	public ImageView mImgHealth;
	@ViewById(R.id.entries_imageView_pollen)
	public ImageView mImgPollen;
	@ViewById(R.id.entries_imageView_weather)
	public ImageView mImgWeather;

	private DiaryEntry mEntry;

	private int mPosition;

	public EntriesListCell( Context context ) {
		super( context );
	}

	@AfterViews
	void initView( ) {
		// Example: the pollen image starts fading at 0 ms, health at 100 ms and weather at 200 ms,
		// each over 300 ms.
		updateView( );
		fadeIn( mImgPollen, 0 );
		fadeIn( mImgHealth, 100 );
		fadeIn( mImgWeather, 200 );
	}

	private void fadeIn( View view , int startOffset) {
		Animation anim = AnimationUtils.loadAnimation( this.getContext( ), R.anim.fadein );
		anim.setStartOffset( startOffset );
		anim.setDuration( 300 );
		view.startAnimation( anim );
	}

	private void updateView( ) {
		DateFormat df = DateFormat.getDateInstance( DateFormat.SHORT );

		if ( mEntry != null ) {
			// Only mTxtDate is checked; the four views are bound together, so a null here means
			// binding has not happened yet, and the row is drawn later from initView.
			if ( mTxtDate != null ) {
				mTxtDate.setText( df.format( mEntry.getDate( ) ) );

				mImgPollen.setImageResource( R.drawable.level_pollen );
				// Scaled by 10 and truncated: a pollution of 2.37 gives image level 23.
				mImgPollen.setImageLevel( (int) ( mEntry.getPollution( ) * 10 ) );

				mImgHealth.setImageResource( R.drawable.level_health );
				mImgHealth.setImageLevel( (int) mEntry.getHealth( ) );

				mImgWeather.setImageResource( R.drawable.level_weather );
				mImgWeather.setImageLevel( mEntry.getWeather( ) );
			}
		} else {
			if ( mTxtDate != null ) {
				mTxtDate.setText( null );
				mImgPollen.setImageBitmap( null );
				mImgHealth.setImageBitmap( null );
				mImgWeather.setImageBitmap( null );
			}
		}
		if ( mTxtDate != null ) {
			// Even positions get the blue cell colour and odd ones are transparent, so row 0 is
			// blue.
			int bgResource = mPosition % 2 == 0 ? R.color.table_blue_cell : android.R.color.transparent;
			mTxtDate.setBackgroundResource( bgResource );
			mImgPollen.setBackgroundResource( bgResource );
			mImgHealth.setBackgroundResource( bgResource );
			mImgWeather.setBackgroundResource( bgResource );
		}
	}

	/**
	 * The position is stored along with the entry because it alone decides the stripe colour.
	 */
	public void setEntry( DiaryEntry entry , int position) {
		mEntry = entry;
		mPosition = position;
		updateView( );
	}

}
