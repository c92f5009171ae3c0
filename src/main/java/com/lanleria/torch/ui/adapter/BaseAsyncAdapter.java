/*
 * Provides a base list adapter that loads its items on an AsyncTask and swaps them into
 * cachedItemList on the UI thread. The constructor registers an observer that triggers refreshData
 * for command-error events, or for events listed by getUpdateEvents that refreshOnEvent accepts.
 * After each load it works out whether the contents changed, then passes that flag first to the
 * subclass's onDataLoaded and then to the optional listener. shouldAnimate is set only when a load
 * returns an empty list, and a Timer clears it after animationDuration; while it is set,
 * animateView fades views in.
 */
package com.lanleria.torch.ui.adapter;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.BaseAdapter;

import com.lanleria.torch.core.event.AppEvent;
import com.lanleria.torch.core.event.AppEventReceiver;
import com.lanleria.torch.core.event.UserTriggeredEventObserver;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseAsyncAdapter<P> extends BaseAdapter
{
    public interface DataLoadedListener
    {
        public void onDataLoaded(boolean notifyDataSetChanged);
    }
    
    /**
     * Optional; it is checked for null before each use.
     */
    protected DataLoadedListener dataLoadedListener;
    
    private final UserTriggeredEventObserver eventObserver;

    protected final Activity activity;
    /**
     * Starts empty, so getCount is 0 until the first load; each load replaces the whole list with
     * the result rather than changing it in place.
     */
    protected List<P> cachedItemList;
    /**
     * Length in milliseconds of the window after a load during which shouldAnimate may remain
     * true.
     */
    protected long animationDuration = 300;
    protected boolean shouldAnimate;

    /**
     * True from a refreshData call until its onPostExecute runs.
     */
    private boolean isDataRefreshing;
    /** The items' hash when loaded: a shown item may be changed in place since (setFavourite does). */
    private int cachedItemHash;

    protected BaseAsyncAdapter(final Activity activity)
    {
        this.cachedItemList = new ArrayList<P>();

        this.activity = activity;
        // handleEvent is final, so subclasses shape refresh behaviour through getUpdateEvents and
        // refreshOnEvent instead.
        this.eventObserver = new UserTriggeredEventObserver(activity)
        {
            @Override
            public final void handleEvent(final AppEvent event,
                    final Bundle data)
            {
                if (shouldHandleEvent(event, data))
                {
                    refreshData();
                }
            }
        };
        AppEventReceiver.registerObserver(eventObserver);
    }

    public void setDataLoadedListener(DataLoadedListener listener)
    {
        dataLoadedListener = listener;
    }

    /**
     * The default accepts every listed event; subclasses can override it to inspect the bundle.
     */
    protected boolean refreshOnEvent(AppEvent event, Bundle data)
    {
        return true;
    }

    /**
     * Runs on the AsyncTask background thread, so it must not touch views; its return value
     * becomes the new cached list.
     */
    protected abstract List<P> loadDataAsync();

    /**
     * Called on the UI thread with the new list and the flag saying whether the contents changed.
     */
    protected abstract void onDataLoaded(List<P> list,
            boolean notifyDataSetChanged);

    protected abstract AppEvent[] getUpdateEvents();

    private boolean shouldHandleEvent(AppEvent event, Bundle data)
    {
        // && binds tighter than ||, so a command error always refreshes, even when it is not
        // listed and refreshOnEvent would reject it.
        return event.isCommandError() || Arrays.asList(getUpdateEvents()).contains(event) && refreshOnEvent(event, data);
    }

    public final void refreshData()
    {
        refreshData(false);
    }

    /**
     * Passing true forces the change notification even when the loaded items match the cached
     * ones.
     */
    public final void refreshData(final boolean isOnResume)
    {
        isDataRefreshing = true;
        new AsyncTask<Void, Void, List<P>>()
        {
            @Override
            protected List<P> doInBackground(Void... params)
            {
                return loadDataAsync();
            }

            @Override
            protected void onPostExecute(List<P> result)
            {
                // The flag starts at isOnResume, and the comparison below can only raise it to
                // true, never lower it.
                boolean notifyDataSetChanged = isOnResume;
                // Contents are compared as sets in both directions; a null, empty, differently
                // sized or differently hashed result always notifies. Duplicate counts are not
                // detected.
                if (result != null && result.size() != 0
                        && cachedItemList.size() == result.size() && result.hashCode() == cachedItemHash)
                {
                    // Don't notify if adapter contents have not changed.
                    for (P item : result)
                    {
                        // For example, cached [a, b] and result [a, c] with equal size and equal
                        // hash still notify here, because c is not in the cache.
                        if (!cachedItemList.contains(item))
                        {
                            notifyDataSetChanged = true;
                            break;
                        }
                    }

                    if (!notifyDataSetChanged)
                    {
                        for (P item : cachedItemList)
                        {
                            if (!result.contains(item))
                            {
                                notifyDataSetChanged = true;
                                break;
                            }
                        }
                    }

                }
                else
                {
                    notifyDataSetChanged = true;
                }

                cachedItemList = result;
                // The hash is taken at load time; a later in-place edit to an item changes the
                // list's hash, so the next load notifies.
                cachedItemHash = result.hashCode();
                isDataRefreshing = false;
                // Only a load that returns an empty list enables the fade-in for views built
                // shortly afterwards.
                shouldAnimate = cachedItemList.isEmpty();

                // Don't animate after set duration if still shouldAnimate = true
                Timer timer = new Timer();
                timer.schedule(new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        shouldAnimate = false;
                    }
                }, animationDuration);

                // The subclass is told first and the external listener second, and both receive
                // the same flag.
                onDataLoaded(result, notifyDataSetChanged);
                
                if (dataLoadedListener != null)
                {
                    dataLoadedListener.onDataLoaded(notifyDataSetChanged);
                }
            }
        }.execute();
    }

    @Override
    public int getCount()
    {
        return cachedItemList.size();
    }

    @Override
    public boolean isEmpty()
    {
        return cachedItemList.isEmpty();
    }

    public boolean isDataRefreshing()
    {
        return isDataRefreshing;
    }

    // Allow animation to be disabled by default, but enabled temporarily by concrete adapter implementation.
    protected void animateView(final View view)
    {
        if (shouldAnimate)
        {
            // The first animation sets alpha to 0 instantly; alphaBy(1.0f) then raises it by 1 to
            // full opacity over 200ms.
            ViewPropertyAnimator.animate(view).alpha(0f).setDuration(0)
                    .start();
            ViewPropertyAnimator.animate(view).alphaBy(1.0f)
                    .setDuration(200)
                    .setInterpolator(new AccelerateInterpolator()).start();
        }
    }
}
