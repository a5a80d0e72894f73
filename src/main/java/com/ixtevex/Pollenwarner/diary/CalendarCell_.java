/*
 * Builds CalendarCell views that inflate their own layout, bind the image and date views, and then
 * run the base class's setup. Each build method constructs the cell and calls onFinishInflate
 * directly. onFinishInflate inflates cell_calendar into the cell, looks up the two child views and
 * calls initView. A flag stops a repeated onFinishInflate from inflating the layout again.
 */
package com.ixtevex.Pollenwarner.diary;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import de.brimerel.Pollenwarnung.R;

public final class CalendarCell_
        extends CalendarCell
{

    /**
     * Set on the first onFinishInflate, so a later call does not add a second copy of
     * cell_calendar to this cell.
     */
    private boolean mAlreadyInflated_ = false;

    private Context context_;

    public CalendarCell_(Context context) {
        super(context);
        init_();
    }

    public CalendarCell_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    private void init_() {
        context_ = getContext();
        if (context_ instanceof Activity) {
            Activity activity = ((Activity) context_);
        }
    }

    private void afterSetContentView_() {
        // The fields must be bound before initView runs, because updateUi skips all work while
        // mTxtDate is null and the cell would stay blank.
        mImgHealth = ((ImageView) findViewById(R.id.img_health));
        mTxtDate = ((TextView) findViewById(R.id.txt_date));
        initView();
    }

    @Override
    public void onFinishInflate() {
        if (!mAlreadyInflated_) {
            mAlreadyInflated_ = true;
            inflate(getContext(), R.layout.cell_calendar, this);
            afterSetContentView_();
        }
        super.onFinishInflate();
    }

    /**
     * A cell made in code is never inflated from XML, so build calls onFinishInflate itself;
     * without it, setDateData would find no views to fill.
     */
    public static CalendarCell build(Context context, AttributeSet attrs) {
        CalendarCell_ instance = new CalendarCell_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static CalendarCell build(Context context) {
        CalendarCell_ instance = new CalendarCell_(context);
        instance.onFinishInflate();
        return instance;
    }

}
