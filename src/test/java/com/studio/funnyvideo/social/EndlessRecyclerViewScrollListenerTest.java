/*
 * Feeds EndlessRecyclerViewScrollListener hand-set item counts and last visible positions. The
 * layout manager's two queries simply return the count and lastVisible fields, and Recorder writes
 * each onLoadMore as "page/total" for the assertions.
 */
package com.studio.funnyvideo.social;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EndlessRecyclerViewScrollListenerTest {

    int count;
    int lastVisible;
    final List<String> calls = new ArrayList<>();

    @Test
    public void asksOncePerPageNearTheEndAndStartsOverAfterAReload() {
        // The cast picks the LinearLayoutManager constructor, so the threshold stays at 5 even
        // though the object is a one-column grid.
        EndlessRecyclerViewScrollListener listener = new Recorder((LinearLayoutManager) layout(1));

        scroll(listener, 0, -1);
        // The first non-empty count ends the initial wait. 5 + 5 = 10 is not beyond 20, so nothing
        // is asked; at 16, 16 + 5 = 21 > 20 asks for page 2.
        scroll(listener, 20, 5);
        assertEquals("[]", calls.toString());
        scroll(listener, 20, 16);
        assertEquals("[2/20]", calls.toString());
        scroll(listener, 20, 19);
        assertEquals("no second call before the count grows", "[2/20]", calls.toString());
        scroll(listener, 30, 20);
        scroll(listener, 30, 26);
        assertEquals("[2/20, 3/30]", calls.toString());

        // 8 < 30 means a reload, so the page goes back to 1, and since 8 is not 0, loading is
        // cleared. Then 7 + 5 = 12 > 8 asks for page 2 within the same scroll.
        scroll(listener, 8, 7);
        assertEquals("[2/20, 3/30, 2/8]", calls.toString());
    }

    @Test
    public void countsTheThresholdInGridRows() {
        EndlessRecyclerViewScrollListener listener = new Recorder(layout(2));

        // The grid constructor makes the threshold 5 × 2 = 10. So 10 + 10 = 20 is not beyond 20,
        // while 11 + 10 = 21 is.
        scroll(listener, 20, 10);
        assertEquals("[]", calls.toString());
        scroll(listener, 20, 11);
        assertEquals("[2/20]", calls.toString());
    }

    /** A layout manager that reports count items with lastVisible the last one on screen. */
    GridLayoutManager layout(int spanCount) {
        return new GridLayoutManager(RuntimeEnvironment.getApplication(), spanCount) {
            @Override
            public int getItemCount() {
                return count;
            }

            @Override
            public int findLastVisibleItemPosition() {
                return lastVisible;
            }
        };
    }

    /** Records each call as page/totalItemsCount. */
    class Recorder extends EndlessRecyclerViewScrollListener {

        Recorder(LinearLayoutManager layoutManager) {
            super(layoutManager);
        }

        Recorder(GridLayoutManager layoutManager) {
            super(layoutManager);
        }

        @Override
        public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
            calls.add(page + "/" + totalItemsCount);
        }
    }

    void scroll(EndlessRecyclerViewScrollListener listener, int count, int lastVisible) {
        this.count = count;
        this.lastVisible = lastVisible;
        // The view is passed as null; the listener only hands it on to onLoadMore, which ignores
        // it here.
        listener.onScrolled(null, 0, 10);
    }
}
