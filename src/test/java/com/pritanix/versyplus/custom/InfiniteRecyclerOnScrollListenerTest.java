/*
 * Checks that InfiniteRecyclerOnScrollListener asks for the next page only once per page while the
 * list is scrolled. An anonymous adapter and an anonymous listener share the test's fields: the
 * adapter reads itemCount and the listener bumps loadNextCalls. The test scrolls a laid-out list
 * in steps and counts the loads. It makes a failed load with onError and an arrived page by
 * growing the adapter, and checks that the next load comes only after each of them.
 */
package com.pritanix.versyplus.custom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfiniteRecyclerOnScrollListenerTest {

    private int itemCount = 20;
    /**
     * A field rather than a local, because the anonymous listener increments it and Java lets
     * inner classes change only fields, not local variables.
     */
    private int loadNextCalls = 0;

    /**
     * Scrolling near the end of a page loads the next one once: further scrolling waits until the
     * page has arrived (or failed), and then the next page can load.
     */
    @Test
    public void nextPageLoadsOnceUntilItArrivesOrFails() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        final RecyclerView list = new RecyclerView(activity);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        list.setLayoutManager(layoutManager);
        final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = new View(parent.getContext());
                // A fixed 100 px row height makes every scroll offset map straight to rows: offset
                // y shows rows y/100 to (y+800)/100 - 1.
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(view) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return itemCount;
            }
        };
        list.setAdapter(adapter);
        // hasNextToLoad always answers true, so only the listener's own pending state can hold
        // back a second load.
        InfiniteRecyclerOnScrollListener listener = new InfiniteRecyclerOnScrollListener(layoutManager, 20) {
            @Override
            public boolean hasNextToLoad() {
                return true;
            }

            @Override
            public void loadNext() {
                loadNextCalls++;
            }

            @Override
            public void loadPrevious() {
            }

            @Override
            public long getAdjustedStart() {
                return 0;
            }

            @Override
            public int getAdjustedPosition() {
                return 0;
            }
        };
        list.addOnScrollListener(listener);
        activity.setContentView(list, new ViewGroup.LayoutParams(480, 800));
        // Runs the queued layout pass so rows exist before the first scrollBy; without it the
        // scrolls below would move nothing.
        shadowOf(Looper.getMainLooper()).idle();

        // 20 rows of 100 px in 800 px: the next page loads once row 14 (the last but a quarter of
        // a page) comes into view.
        list.scrollBy(0, 500);
        // At offset 500 the 800 px viewport shows rows 5 to 12; at 800, rows 8 to 15.
        assertEquals(0, loadNextCalls);
        list.scrollBy(0, 300);
        assertEquals(1, loadNextCalls);
        list.scrollBy(0, 100);
        // Rows 9 to 16 are shown now, but a load is already pending, so no second call is made.
        assertEquals(1, loadNextCalls);

        // Reporting the failure clears the pending state, so the next scroll, showing rows 10 to
        // 17, asks again.
        listener.onError();
        list.scrollBy(0, 100);
        assertEquals(2, loadNextCalls);

        // Twenty more rows stand for the page arriving; the listener sees the larger count after
        // the idle relayout.
        itemCount = 40;
        adapter.notifyItemRangeInserted(20, 20);
        shadowOf(Looper.getMainLooper()).idle();
        list.scrollBy(0, 100);
        // At offset 1100 the view shows rows 11 to 18 of 40, far from the new end.
        assertEquals(2, loadNextCalls);
        // The list can only scroll to 4000 - 800 = 3200, so this stops at the end. Rows 32 to 39
        // come into view and the third load fires.
        list.scrollBy(0, 2000);
        assertEquals(3, loadNextCalls);
    }
}
