/*
 * Shows and dismisses the picker at once, without animation, and adds no title or confirm and
 * cancel buttons of its own, so the builder's submit and cancel texts are never used.
 * Android-PickerView's own layout has those buttons and a title, and it slides the picker in and
 * out. Only two linked wheels exist here, while the library also takes a third list.
 */
package com.bigkoo.pickerview.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;

import java.util.List;

/**
 * Stands in for Android-PickerView's OptionsPickerView (com.bigkoo.pickerview): a small working
 * picker of linked options. The builder's layout is inflated (its wheels are the WheelViews with
 * ids options1 and options2; when the layout has none, two are added under it), the first wheel
 * shows the first list, the second the list that belongs to the first wheel's item, and
 * returnData() tells the listener the selected indexes. show() lays the picker over the bottom of
 * the activity's content, dismiss() takes it away; a tap outside the picker dismisses it.
 */
public class OptionsPickerView<T> {

    private final OptionsPickerBuilder mBuilder;
    private final FrameLayout mRootView;
    private final View mContentView;
    private final WheelView mWheel1;
    private final WheelView mWheel2;
    private List<T> mOptions1Items;
    private List<List<T>> mOptions2Items;

    public OptionsPickerView(OptionsPickerBuilder builder) {
        mBuilder = builder;
        Context context = builder.context;
        mRootView = new FrameLayout(context);
        mRootView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mRootView.setClickable(true);
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(builder.bgColorWheel);
        container.setClickable(true);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        mRootView.addView(container, params);

        View custom = null;
        if (builder.layoutRes != 0) {
            custom = LayoutInflater.from(context).inflate(builder.layoutRes, container, false);
            container.addView(custom);
        }
        mContentView = container;

        WheelView wheel1 = findWheel(custom, "options1");
        WheelView wheel2 = findWheel(custom, "options2");
        if (wheel1 == null || wheel2 == null) {
            LinearLayout wheels = new LinearLayout(context);
            wheels.setOrientation(LinearLayout.HORIZONTAL);
            wheel1 = new WheelView(context);
            wheel2 = new WheelView(context);
            wheels.addView(wheel1, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            wheels.addView(wheel2, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            container.addView(wheels);
        }
        mWheel1 = wheel1;
        mWheel2 = wheel2;
        for (WheelView wheel : new WheelView[]{mWheel1, mWheel2}) {
            wheel.setCyclic(false);
            wheel.setTextColorOut(builder.textColorOut);
            wheel.setTextColorCenter(builder.textColorCenter);
        }
        mWheel1.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // The second wheel follows the first: it shows the list of the first wheel's item.
                int option2 = mWheel2.getCurrentItem();
                setOptions2(index);
                mWheel2.setCurrentItem(option2);
            }
        });

        if (builder.customListener != null && custom != null) {
            builder.customListener.customLayout(custom);
        }
    }

    private WheelView findWheel(View layout, String idName) {
        if (layout == null) {
            return null;
        }
        Context context = layout.getContext();
        int id = context.getResources().getIdentifier(idName, "id", context.getPackageName());
        View view = id != 0 ? layout.findViewById(id) : null;
        return view instanceof WheelView ? (WheelView) view : null;
    }

    public View findViewById(int id) {
        return mContentView.findViewById(id);
    }

    /** The lists of the two wheels: options2Items.get(i) belongs to options1Items.get(i). */
    public void setPicker(List<T> options1Items, List<List<T>> options2Items) {
        mOptions1Items = options1Items;
        mOptions2Items = options2Items;
        mWheel1.setAdapter(new ListWheelAdapter<>(options1Items));
        mWheel1.setCurrentItem(mBuilder.option1);
        setOptions2(mWheel1.getCurrentItem());
        mWheel2.setCurrentItem(mBuilder.option2);
    }

    private void setOptions2(int option1) {
        List<T> items = null;
        if (mOptions2Items != null && option1 >= 0 && option1 < mOptions2Items.size()) {
            items = mOptions2Items.get(option1);
        }
        mWheel2.setAdapter(new ListWheelAdapter<>(items));
    }

    /** Tells the listener the selected items (-1 for a wheel with nothing to select). */
    public void returnData() {
        if (mBuilder.optionsSelectListener == null) {
            return;
        }
        int option1 = mOptions1Items == null || mOptions1Items.isEmpty() ? -1 : mWheel1.getCurrentItem();
        int option2 = mWheel2.getAdapter() == null || mWheel2.getAdapter().getItemsCount() == 0 ? -1 : mWheel2.getCurrentItem();
        // The third index is always -1 and the view is always null here, unlike
        // Android-PickerView, which passes the view that was clicked.
        mBuilder.optionsSelectListener.onOptionsSelect(option1, option2, -1, null);
    }

    public void show() {
        if (isShowing()) {
            return;
        }
        Activity activity = findActivity(mBuilder.context);
        if (activity == null) {
            return;
        }
        ViewGroup decor = (ViewGroup) activity.findViewById(android.R.id.content);
        if (decor != null) {
            decor.addView(mRootView);
        }
    }

    public void dismiss() {
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
    }

    public boolean isShowing() {
        return mRootView.getParent() != null;
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private static final class ListWheelAdapter<T> implements WheelAdapter<T> {
        private final List<T> mItems;

        ListWheelAdapter(List<T> items) {
            mItems = items;
        }

        @Override
        public int getItemsCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public T getItem(int index) {
            return mItems != null && index >= 0 && index < mItems.size() ? mItems.get(index) : null;
        }

        @Override
        public int indexOf(T o) {
            return mItems == null ? -1 : mItems.indexOf(o);
        }
    }
}
