/*
 * Puts three models into the adapter: a normal row with a click delegate, a blank spacer, and a
 * switch row with a switch delegate. The adapter is attached to a RecyclerView in a bare activity,
 * and the list is laid out at a fixed 1080 by 1920 so that all three rows are bound without a real
 * screen. The test then reads the bound views and taps both rows. Each delegate writes to one
 * shared event list, which is checked at the end.
 */
package com.android.bc.remoteConfig.RemoteConfigList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.remoteConfig.RemoteConfigList.Model.RemoteBlankModel;
import com.android.bc.remoteConfig.RemoteConfigList.Model.RemoteListAbstractModel;
import com.android.bc.remoteConfig.RemoteConfigList.Model.RemoteListNormalModel;
import com.android.bc.remoteConfig.RemoteConfigList.Model.RemoteListSwitchModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The generic settings list shows a normal row, a spacer and a switch row, and reports the
 * user's taps to the rows' delegates.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigItemRecyclerViewAdapterTest {

    @Test
    public void rowsShowTheirModelsAndReportTaps() {
        final List<String> events = new ArrayList<>();
        ArrayList<RemoteListAbstractModel> models = new ArrayList<>();
        // Title, description, the flag false, then the click delegate; the bottom line of this row
        // is expected to be visible.
        models.add(new RemoteListNormalModel("Quality", "Clear", false,
                new RemoteListNormalModel.RemoteListNormalModelDelegate() {
                    @Override
                    public void onItemClick() {
                        events.add("quality");
                    }
                }));
        models.add(new RemoteBlankModel());
        // Built with false then true; the tap below makes this delegate report true, and this
        // row's bottom line is expected to be gone.
        models.add(new RemoteListSwitchModel("Rotation", false, true,
                new RemoteListSwitchModel.RemoteListSwitchModelDelegate() {
                    @Override
                    public void onSwitchButtonClick(boolean isOpen) {
                        events.add("rotation " + isOpen);
                    }
                }));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        RemoteConfigItemRecyclerViewAdapter adapter = new RemoteConfigItemRecyclerViewAdapter();
        adapter.setModels(models);
        recyclerView.setAdapter(adapter);
        activity.setContentView(recyclerView);
        // Exact specs give the list a real size; without measure and layout the RecyclerView would
        // create no child views to inspect.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 1080, 1920);

        // One child for each of the three models, since the 1920 height fits them all.
        assertEquals(3, recyclerView.getChildCount());
        // Position 1 holds the RemoteBlankModel, so its view type is the blank holder constant.
        assertEquals(RemoteListAbstractModel.REMOTE_BLANK_HOLDER, adapter.getItemViewType(1));

        View normalRow = recyclerView.getChildAt(0);
        assertEquals("Quality", ((TextView) normalRow.findViewById(R.id.remote_config_normal_item_title_tv)).getText().toString());
        assertEquals("Clear", ((TextView) normalRow.findViewById(R.id.remote_config_normal_item_description_tv)).getText().toString());
        assertEquals(View.VISIBLE, normalRow.findViewById(R.id.remote_config_bottom_line).getVisibility());
        // A click on the whole normal row reaches its delegate as "quality".
        normalRow.performClick();

        View switchRow = recyclerView.getChildAt(2);
        assertEquals(View.GONE, switchRow.findViewById(R.id.remote_config_bottom_line).getVisibility());
        // On the switch row the tap goes to the switch_button view, not to the row itself.
        switchRow.findViewById(R.id.switch_button).performClick();

        // Exactly one event per tap: "quality" must come first, while for the rotation event only
        // its presence and value are checked.
        assertEquals(2, events.size());
        assertEquals("quality", events.get(0));
        assertTrue(events.contains("rotation true"));
    }
}
