/*
 * Adds the layout inflation and view binding to EntriesListCell. Its content is inflated from
 * cell_entries into the cell itself, the four views are bound, and initView is run. build() calls
 * onFinishInflate itself, so a cell created in code is ready as soon as it is returned.
 */
package com.ixtevex.Pollenwarner.diary;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import de.brimerel.Pollenwarnung.R;

public final class EntriesListCell_ extends EntriesListCell {

    private Context context_;
    /**
     * Guards against inflating a second time if onFinishInflate is called again after build().
     */
    private boolean mAlreadyInflated_ = false;

    public EntriesListCell_(Context context) {
        super(context);
        init_();
    }

    private void init_() {
        context_ = getContext();
        if (context_ instanceof Activity) {
            Activity activity = ((Activity) context_);
        }
    }

    private void afterSetContentView_() {
        // Binding must finish before initView, because updateView and the fade animations use
        // these fields.
        mTxtDate = (TextView) findViewById(R.id.entries_item_date);
        mImgHealth = ((ImageView) findViewById(R.id.entries_imageView_health));
        mImgWeather = ((ImageView) findViewById(R.id.entries_imageView_weather));
        mImgPollen = ((ImageView) findViewById(R.id.entries_imageView_pollen));
        initView();
    }

    @Override
    public void onFinishInflate() {
        if (!mAlreadyInflated_) {
            mAlreadyInflated_ = true;
            // The layout is inflated with this view as its root, so its children are added
            // directly to this cell.
            inflate(getContext(), R.layout.cell_entries, this);
            afterSetContentView_();
        }
        super.onFinishInflate();
    }

    public static EntriesListCell build(Context context) {
        EntriesListCell_ instance = new EntriesListCell_(context);
        instance.onFinishInflate();
        return instance;
    }

}
