/*
 * Custom row with an icon, title and trailing image, filled through simple setters on the
 * looked-up child views.
 */
package com.android.bc.account.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;

/**
 * Row view with an icon, a title and a trailing image. Only the constructors taking a LinearLayout,
 * a View or an AttributeSet look up those children. With the others, the setters below act on null fields.
 */
public class BaseCameraRecyclerViewItem extends LinearLayout {

    private ImageView leftImageView;
    private TextView title;
    private ImageView rightImageView;

    public BaseCameraRecyclerViewItem(Context context) {
        super(context);

    }
    /**
     * Inflates into addCameraLayout with attachToRoot set, so inflate returns that parent and the
     * children are found inside it rather than in this item.
     */
    public BaseCameraRecyclerViewItem(Context context, LinearLayout addCameraLayout) {
        super(context);
        View  view= LayoutInflater.from(context).inflate(R.layout.base_carmera_list_recyclerview_item, addCameraLayout,true);
        leftImageView=view.findViewById(R.id.base_camera_list_item_left_image);
        title=view.findViewById(R.id.base_carmera_list_item_tile);
        rightImageView=view.findViewById(R.id.base_carmera_list_item_right_image);

    }
    /**
     * Only looks up children in an already inflated view; nothing is added to this item.
     */
    public BaseCameraRecyclerViewItem(Context context, View inflateView) {
        super(context);
        leftImageView=inflateView.findViewById(R.id.base_camera_list_item_left_image);
        title=inflateView.findViewById(R.id.base_carmera_list_item_tile);
        rightImageView=inflateView.findViewById(R.id.base_carmera_list_item_right_image);
    }

    /**
     * Inflates the row layout into this view itself, so the item and its children form one
     * hierarchy.
     */
    public BaseCameraRecyclerViewItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.base_carmera_list_recyclerview_item,this,true);
        leftImageView=findViewById(R.id.base_camera_list_item_left_image);
        title=findViewById(R.id.base_carmera_list_item_tile);
        rightImageView=findViewById(R.id.base_carmera_list_item_right_image);
    }

    public BaseCameraRecyclerViewItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    /**
     * Takes a drawable resource id.
     */
    public void setLeftImageView(int v){
        leftImageView.setImageResource(v);
    }
    public void setRightImageView(int v){
        rightImageView.setImageResource(v);
    }
    public void setTitle(String string){
        title.setText(string);
    }

    /**
     * Expects a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public void setRightImageViewVisible(int i) {
        rightImageView.setVisibility(i);
    }
}
