/*
 * Singleton subclass of DiaryManager that builds the diary DAO from DatabaseHelper's connection
 * source when it is created. getInstance_ creates it on the first call and returns that same
 * instance afterwards.
 */
package com.ixtevex.Pollenwarnung.orm;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public final class DiaryManager_
    extends DiaryManager
{

    private Context context_;
    private static DiaryManager_ instance_;

    private DiaryManager_(Context context) {
        super();
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        if (!(context_ instanceof Activity)) {
            return ;
        }
    }

    public void rebind(Context context) {
    }

    public View findViewById(int id) {
        Activity activity_ = ((Activity) context_);
        return activity_.findViewById(id);
    }

    private void init_() {
        if (context_ instanceof Activity) {
            Activity activity = ((Activity) context_);
        }
        {
            // If DAO creation throws, the error is only logged, and mDiaryDao stays unset.
            ConnectionSource connectionSource_ = OpenHelperManager.getHelper(context_, DatabaseHelper.class).getConnectionSource();
            try {
                mDiaryDao = DaoManager.createDao(connectionSource_, DiaryEntry.class);
            } catch (SQLException e) {
                Log.e("DiaryManager_", "Could not create DAO", e);
            }
        }
    }

    public static DiaryManager_ getInstance_(Context context) {
        if (instance_ == null) {
            // Keeps the application context rather than the caller's, so the stored context is not
            // the caller's Activity.
            instance_ = new DiaryManager_(context.getApplicationContext());
        }
        return instance_;
    }

}
