/*
 * A compound view that inflates a top-row layout holding an image and a left and a right text, and
 * exposes setters for the image resource, both texts and the right text's color; only the
 * two-argument constructor inflates the layout and finds the child views that every setter uses.
 */
package com.android.bc.account.BasicPlan;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;

public class BasicPlanCardViewTop extends LinearLayout {
    private ImageView imageView;
    private TextView leftTextView;
    private TextView rightTextView;

    public BasicPlanCardViewTop(Context context) {
        super(context);
    }

    public BasicPlanCardViewTop(Context context, AttributeSet attrs) {
        super(context,attrs);
        // Attaching to this LinearLayout puts the inflated children directly inside it.
        LayoutInflater.from(context).inflate(R.layout.basic_plan_card_item_top,this,true);
        imageView = (ImageView)findViewById(R.id.BasicPlan_Top_ImageView);
        leftTextView = (TextView)findViewById(R.id.BasicPlan_Top_Left_TextView);
        rightTextView = (TextView)findViewById(R.id.BasicPlan_Top_Right_TextView);
    }

    // picture is R.drawable.xxx format
    public void setImageView(int picture){
        imageView.setImageResource(picture);
    }

    public void setLeftTextView(String title){
        leftTextView.setText(title);
    }

    public void setRightTextView(String title){
        rightTextView.setText(title);
    }

    public void setRedColorForRightTextCiew() {
        // A red tone of (255,94,98), kept until the other color setter is called.
        rightTextView.setTextColor(Color.rgb(255,94,98));
    }

    public void setWhiteColorForRightTextCiew(){
        // Sets a dark gray of (51,51,51).
        rightTextView.setTextColor(Color.rgb(51,51,51));
    }

}
