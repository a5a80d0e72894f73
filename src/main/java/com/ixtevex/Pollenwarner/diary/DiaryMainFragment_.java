/*
 * Extends DiaryMainFragment with the wiring that the superclass's annotations call for: it injects
 * the diary manager, inflates the layout, binds click handlers and reroutes some calls onto other
 * threads. onCreate obtains mDiaryManager before the superclass runs. onCreateView keeps the root
 * view, so findViewById can search it, and then attaches the click listeners. The overrides that
 * update the screen post their super call to a Handler. The two load methods run theirs on
 * BackgroundExecutor. In every rerouted call, a RuntimeException is logged instead of reaching the
 * caller.
 */
package com.ixtevex.Pollenwarner.diary;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixtevex.Pollenwarnung.orm.DiaryManager_;
import com.ixtevex.Pollenwarnung.orm.PollenData;
import com.googlecode.androidannotations.api.BackgroundExecutor;

import de.brimerel.Pollenwarnung.R;

import java.util.Date;
import java.util.List;

public final class DiaryMainFragment_
    extends DiaryMainFragment
{

    /**
     * Root view kept from onCreateView; findViewById searches only inside it, so lookups made
     * before onCreateView return null.
     */
    private View contentView_;
    /**
     * Created when the fragment is constructed, so it is bound to the Looper of the constructing
     * thread; every posted super call runs there, in the order posted.
     */
    private Handler handler_ = new Handler();

    private void init_(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the superclass's onCreate already sees a non-null
        // manager.
        mDiaryManager = DiaryManager_.getInstance_(getActivity());
    }

    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    /**
     * Each click target is optional: a view id missing from the layout yields null and is skipped.
     * After the listeners are attached, the manager's own afterSetContentView_ is called.
     */
    private void afterSetContentView_() {
        View view = findViewById(R.id.diary_preview);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DiaryMainFragment_.this.onPreviewClicked();
                }

            });
        }
        view = findViewById(R.id.diary_month);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DiaryMainFragment_.this.onMonthOverviewClicked();
                }

            });
        }
        view = findViewById(R.id.diary_year);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DiaryMainFragment_.this.onYearOverviewClicked();
                }

            });
        }
        view = findViewById(R.id.diary_button_new_entry);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DiaryMainFragment_.this.onNewEntryClicked();
                }

            });
        }
        view = findViewById(R.id.diary_button_entries);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DiaryMainFragment_.this.onEntriesClicked();
                }

            });
        }
        view = findViewById(R.id.button_impressum);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DiaryMainFragment_.this.onImpressumClicked();
                }

            });
        }
        ((DiaryManager_) mDiaryManager).afterSetContentView_();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the superclass takes precedence; fragment_diary is inflated only when it
        // returns null, and it is not attached because the fragment host adds the returned view
        // itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_diary, container, false);
        }
        // Must follow the assignment of contentView_, because every lookup in afterSetContentView_
        // goes through findViewById.
        afterSetContentView_();
        return contentView_;
    }

    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    /**
     * Returns at once; the dialog is hidden later, when the handler's thread runs the posted call.
     */
    @Override
    public void hideProgressDialog() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    DiaryMainFragment_.super.hideProgressDialog();
                } catch (RuntimeException e) {
                    Log.e("DiaryMainFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void showAlertConnectionError() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    DiaryMainFragment_.super.showAlertConnectionError();
                } catch (RuntimeException e) {
                    Log.e("DiaryMainFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void finishedPreviewLoading(final List< PollenData>  pollenData) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    DiaryMainFragment_.super.finishedPreviewLoading(pollenData);
                } catch (RuntimeException e) {
                    Log.e("DiaryMainFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void showProgressDialog() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    DiaryMainFragment_.super.showProgressDialog();
                } catch (RuntimeException e) {
                    Log.e("DiaryMainFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void finishedLoading(final double pollutionValue, final Date serverToday) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    DiaryMainFragment_.super.finishedLoading(pollutionValue, serverToday);
                } catch (RuntimeException e) {
                    Log.e("DiaryMainFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    /**
     * The caller returns before loading starts; the superclass's loading runs on a
     * BackgroundExecutor thread, and a RuntimeException there is only logged.
     */
    @Override
    public void loadPreviewData() {
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    DiaryMainFragment_.super.loadPreviewData();
                } catch (RuntimeException e) {
                    Log.e("DiaryMainFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void loadPollenData() {
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    DiaryMainFragment_.super.loadPollenData();
                } catch (RuntimeException e) {
                    Log.e("DiaryMainFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    /**
     * Each build() creates a new fragment but passes it the same args_ Bundle, so fragments built
     * from one builder share one arguments object.
     */
    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public DiaryMainFragment build() {
            DiaryMainFragment_ fragment_ = new DiaryMainFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }

    }
}
