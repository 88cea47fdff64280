/*
 * A single selectable row made of a title, a mark view and a boolean state. A click listener on
 * the inner layout reports taps through DisplayAdvanceItemDelegate. The group classes set the
 * title and delegate after construction and drive the mark and state through
 * setTitleMarkVisibility and setState.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;

public class RemoteDisplayAdvanceItem extends LinearLayout {

    public static final boolean selected = true;
    public static final boolean noSelected = false;
    private LinearLayout itemLayout;
    private TextView title;
    private View titleMark;
    /**
     * Starts false; only a tap or setState changes it.
     */
    private boolean state = false;

    public DisplayAdvanceItemDelegate delegate;

    public RemoteDisplayAdvanceItem(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.remote_config_display_advnaced_item,this,true);
        initView(view);
    }

    public RemoteDisplayAdvanceItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.remote_config_display_advnaced_item,this, true);
        initView(view);
    }

    public RemoteDisplayAdvanceItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = LayoutInflater.from(context).inflate(R.layout.remote_config_display_advnaced_item,this, true);
        initView(view);
    }

    private void initView(View view){
        itemLayout = (LinearLayout) view.findViewById(R.id.remote_config_display_advance_item_layout);
        title = (TextView) view.findViewById(R.id.remote_config_display_advance_item_title);
        titleMark = view.findViewById(R.id.remote_config_display_advance_item_mark);
        itemLayout.setOnClickListener(new OnItemClickedListener());
    }

    class OnItemClickedListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // A tap can only turn state on, never off. Tapping a row that is already selected
            // keeps it selected and, since state is then true, calls the delegate again.
            if (!state){
                state = !state;
            }
            if (delegate != null){
                // doSomethingOnClicked runs before clearOtherItem. With no delegate, the row still
                // marks itself, but the other rows stay marked.
                if (state) {
                    delegate.doSomethingOnClicked();
                    delegate.clearOtherItem(RemoteDisplayAdvanceItem.this);
                }
            }
            setTitleMarkVisibility(state);
        }
    }

    public void setTitle(int res){
        title.setText(res);
    }

    public void setTitle(String text){
        title.setText(text);
    }

    /**
     * INVISIBLE rather than GONE keeps the mark's space, so the row's layout does not change when
     * the selection moves.
     */
    public void setTitleMarkVisibility(boolean visibility){
        if (visibility){
            titleMark.setVisibility(View.VISIBLE);
        }else {
            titleMark.setVisibility(View.INVISIBLE);
        }
    }

    public boolean getState(){
        return state;
    }

    /**
     * Changes only the flag. The mark is updated separately through setTitleMarkVisibility, so
     * callers such as clerOtherItem and setItems set both.
     */
    public void setState(boolean state) {
        this.state = state;
    }

    public interface DisplayAdvanceItemDelegate {
        void doSomethingOnClicked();
        void clearOtherItem(RemoteDisplayAdvanceItem thisItem);
    }
}
