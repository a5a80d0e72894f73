/*
 * Subclass that inflates widget_calendar into itself, binds the header, title and grid fields and
 * the next/previous click handlers, then calls initViews. The build factories create an instance
 * and run the same inflation step for views made in code.
 */
package com.ixtevex.calendar;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import de.brimerel.Pollenwarnung.R;

public final class CalendarMonthView_
    extends CalendarMonthView
{

    private Context context_;
    /**
     * Prevents the layout from being inflated twice when onFinishInflate is called both by build
     * and by the framework.
     */
    private boolean mAlreadyInflated_ = false;

    public CalendarMonthView_(Context context, AttributeSet attrs) {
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
        mViewWeekDayHeaders = ((ViewGroup) findViewById(R.id.weekday_header));
        mTxtTitle = ((TextView) findViewById(R.id.title));
        // These must be bound before initViews, which reads mViewWeekDayHeaders and mGridView.
        mGridView = ((GridView) findViewById(R.id.grid_monthview));
        {
            View view = findViewById(R.id.next);
            // A layout without this button simply gets no click handler.
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        onNextClicked();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.previous);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        onPreviousClicked();
                    }

                }
                );
            }
        }
        // Runs last so that the adapter and the headers see the bound views.
        initViews();
    }

    public CalendarMonthView_(Context context) {
        super(context);
        init_();
    }

    public void onFinishInflate() {
        if (!mAlreadyInflated_) {
            mAlreadyInflated_ = true;
            // Inflates with this as the parent, which adds the layout's children to this
            // LinearLayout.
            inflate(getContext(), R.layout.widget_calendar, this);
            afterSetContentView_();
        }
        super.onFinishInflate();
    }

    public static CalendarMonthView build(Context context, AttributeSet attrs) {
        CalendarMonthView_ instance = new CalendarMonthView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static CalendarMonthView build(Context context) {
        CalendarMonthView_ instance = new CalendarMonthView_(context);
        instance.onFinishInflate();
        return instance;
    }

}
