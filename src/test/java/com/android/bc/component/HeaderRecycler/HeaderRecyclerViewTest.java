/*
 * Sets an adapter with no items on a HeaderRecyclerView built on the application context, then
 * sets null and checks that getAdapter returns null.
 */
package com.android.bc.component.HeaderRecycler;

import static org.junit.Assert.assertNull;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The list with the pull-down header shows what its adapter holds, and can be emptied again.
 */
@RunWith(RobolectricTestRunner.class)
public class HeaderRecyclerViewTest {

    @Test
    public void clearingTheAdapterLeavesNone() {
        // Built on its own, with no parent or layout pass, since only swapping the adapter is
        // exercised.
        HeaderRecyclerView list = new HeaderRecyclerView(RuntimeEnvironment.getApplication());
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // A view holder needs a real view; a bare View is enough because nothing is ever
                // bound.
                return new RecyclerView.ViewHolder(new View(parent.getContext())) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 0;
            }
        });

        // Passing null after a real adapter is the case under test; the assertion requires
        // getAdapter to report null rather than keep the earlier adapter.
        list.setAdapter(null);

        assertNull(list.getAdapter());
    }
}
