/*
 * A fragment wired through annotations: they set its layout, bind its navigation bar field, and
 * attach back-button click and long-click handlers that both go back to the last fragment.
 */
package com.android.bc.InjectUtil;

import android.util.Log;
import android.view.View;

import com.android.bc.R;
import com.android.bc.component.BCNavigationBar;

@ContentView(R.layout.base_help)
public class TestFragment extends BCInjectFragment {

    @FindView(R.id.navigation_help)
    private BCNavigationBar bar;

    private int index;

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        // Counts how many times the fragment has become visible and shows that count as the bar
        // title, so the third showing sets the title to "3".
        index++;
        bar.setTitle(""+index);
    }

    @OnClick(R.id.btn_back)
    private void onBack(View view) {
        Log.d(getClass().getName(), "fortest (onBack) --- ");
        backToLastFragment();
    }

    @OnLongClick(R.id.btn_back)
    private void onLongClick(View view) {
        Log.d(getClass().getName(), "fortest (onBack) --- ");
        backToLastFragment();
    }

}
