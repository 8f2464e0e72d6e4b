package com.elnorix.LotusFlowerHDWallpapersAG;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

/** Base of the app's activities: content view, action bar and the delayed ad load. */
public abstract class AndromoActivity extends AppCompatActivity {
    // how long after the first start the ad area is loaded again
    static final long DELAYED_AD_LOAD_MILLIS = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable delayedAdLoad = new Runnable() {
        @Override
        public void run() {
            onDelayedAdLoad();
        }
    };
    private boolean delayedAdLoadPosted = false;

    /** Create the activity: the subclass sets its content view, then the action bar is set up */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (isToolbarEnabled()) {
                actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
            } else {
                actionBar.hide();
            }
        }
    }

    /** Start the activity; the delayed ad load runs once after the first start */
    @Override
    protected void onStart() {
        super.onStart();
        if (!delayedAdLoadPosted) {
            delayedAdLoadPosted = true;
            handler.postDelayed(delayedAdLoad, DELAYED_AD_LOAD_MILLIS);
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(delayedAdLoad);
        super.onDestroy();
    }

    /** Set the content view of the activity */
    protected abstract void setContentView();

    public void setToolbarTitle(int titleResId) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(titleResId);
        }
    }

    /** Called once, some time after the activity has started, to load the ads again */
    public void onDelayedAdLoad() {
    }

    protected String getActivityTitleForAnalytics() {
        return String.valueOf(getTitle());
    }

    protected String getActivityTypeForAnalytics() {
        return getClass().getSimpleName();
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /** Class names of the activities this one is reached from */
    public String[] getParentClassNamesArray() {
        return new String[0];
    }

    protected boolean isDetailActivity() {
        return false;
    }

    protected boolean isParentReachable() {
        return false;
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    public static class NavigationHelper {
        /** A parent is reachable when one of the activity's parent classes is in the app */
        public boolean isParentReachable(AndromoActivity activity, String navigationStyle) {
            for (String className : activity.getParentClassNamesArray()) {
                try {
                    Class.forName(className);
                    return true;
                } catch (ClassNotFoundException e) {
                    // not in this app
                }
            }
            return false;
        }
    }
}
