/*
 * Lets the user pick one of six on-screen positions, from a grid of image buttons, for either a
 * name or a date, chosen by isNamePostion. Every selection path clears all six buttons before
 * selecting one, so at most one shows as selected. A click reports its position constant to the
 * delegate's name or date method. The four-argument constructor also preselects the current
 * position and disables the button held by the other item. The XML constructors only inflate and
 * wire the listeners, so callers must select a position themselves.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.bc.R;

public class RemoteDisplayLocationControlBubbleView extends LinearLayout {

    /**
     * The position codes run from 0 to 5. The same codes are used as input to the selectors and as
     * output to the delegate, and any other value selects or disables nothing.
     */
    public static final int LEFT_TOP = 0;
    public static final int TOP = 1;
    public static final int RIGHT_TOP = 2;
    public static final int LEFT_DOWN = 3;
    public static final int DOWN = 4;
    public static final int RIGHT_DOWN = 5;
    /**
     * namePosition and datePosition are read only by the four-argument constructor, to decide what
     * to select and which button to disable. Clicks and the setters never update them.
     */
    public int namePosition;
    public int datePosition;
    /**
     * When true, clicks go to setNamePositionData; otherwise they go to setDatePositionData.
     */
    public boolean isNamePostion;

    /**
     * The order matters. Views are looked up before listeners are attached, and both happen before
     * anything is selected or disabled, because every later step touches the six button fields.
     */
    public RemoteDisplayLocationControlBubbleView(Context context, boolean isNamePostion, int namePosition, int datePosition) {
        super(context);
        this.isNamePostion = isNamePostion;
        this.namePosition = namePosition;
        this.datePosition = datePosition;

        // With attachToRoot set to true, inflate returns this layout itself, and the buttons are
        // then found inside it.
        View view = LayoutInflater.from(context).inflate(R.layout.remote_config_display_location_control, this, true);
        initVIew(view);
        initListener();
        // Example: isNamePostion true, namePosition 1 (TOP) and datePosition 4 (DOWN). The top
        // button is selected and the down button is disabled, so the name cannot be moved onto the
        // date.
        if (isNamePostion) {
            setNamePostion(namePosition);
            initNameView();
        } else {
            setDatePostion(datePosition);
            initDateView();
        }
    }

    // The position already taken by the name cannot be chosen for the date.
    private void initDateView() {
        // If namePosition is outside 0 to 5, no button is disabled. A disabled button does not run
        // its click listener, so the taken position cannot be reported.
        if (namePosition == LEFT_TOP) {
            leftTopButton.setEnabled(false);
        } else if (namePosition == TOP) {
            topButton.setEnabled(false);
        } else if (namePosition == RIGHT_TOP) {
            rightTopButton.setEnabled(false);
        } else if (namePosition == LEFT_DOWN) {
            leftDownButton.setEnabled(false);
        } else if (namePosition == DOWN) {
            downButton.setEnabled(false);
        } else if (namePosition == RIGHT_DOWN) {
            rightDownButton.setEnabled(false);
        }
    }

    // The position already taken by the date cannot be chosen for the name.
    private void initNameView() {
        // Mirrors initDateView, keyed on datePosition. An unknown code leaves every button
        // enabled.
        if (datePosition == LEFT_TOP) {
            leftTopButton.setEnabled(false);
        } else if (datePosition == TOP) {
            topButton.setEnabled(false);
        } else if (datePosition == RIGHT_TOP) {
            rightTopButton.setEnabled(false);
        } else if (datePosition == LEFT_DOWN) {
            leftDownButton.setEnabled(false);
        } else if (datePosition == DOWN) {
            downButton.setEnabled(false);
        } else if (datePosition == RIGHT_DOWN) {
            rightDownButton.setEnabled(false);
        }
    }

    /**
     * Used when inflating from XML. Nothing is selected or disabled here, and isNamePostion stays
     * false, so clicks report through setDatePositionData until the field is changed.
     */
    public RemoteDisplayLocationControlBubbleView(Context context,
                                                  @Nullable AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.remote_config_display_location_control, this, true);
        initVIew(view);
        initListener();
    }

    /**
     * Same setup as the two-argument XML constructor, with a default style attribute passed to the
     * superclass.
     */
    public RemoteDisplayLocationControlBubbleView(Context context,
                                                  @Nullable AttributeSet attrs,
                                                  int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = LayoutInflater.from(context).inflate(R.layout.remote_config_display_location_control, this, true);
        initVIew(view);
        initListener();
    }

    /**
     * The delegate is called without a null check, so it must be assigned before any button can be
     * clicked.
     */
    private void initListener() {
        leftTopButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cleanAllSelected();
                // cleanAllSelected has just cleared this button, so the toggle always selects it.
                // Clicking an already selected button keeps it selected and reports the same
                // position again.
                leftTopButton.setSelected(!leftTopButton.isSelected());
                if (isNamePostion) {
                    delegate.setNamePositionData(LEFT_TOP);
                } else {
                    delegate.setDatePositionData(LEFT_TOP);
                }
            }
        });

        topButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cleanAllSelected();
                topButton.setSelected(!topButton.isSelected());
                if (isNamePostion) {
                    delegate.setNamePositionData(TOP);
                } else {
                    delegate.setDatePositionData(TOP);
                }
            }
        });

        rightTopButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cleanAllSelected();
                rightTopButton.setSelected(!rightTopButton.isSelected());
                if (isNamePostion) {
                    delegate.setNamePositionData(RIGHT_TOP);
                } else {
                    delegate.setDatePositionData(RIGHT_TOP);
                }
            }
        });

        leftDownButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cleanAllSelected();
                leftDownButton.setSelected(!leftDownButton.isSelected());
                if (isNamePostion) {
                    delegate.setNamePositionData(LEFT_DOWN);
                } else {
                    delegate.setDatePositionData(LEFT_DOWN);
                }
            }
        });

        downButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cleanAllSelected();
                downButton.setSelected(!downButton.isSelected());
                if (isNamePostion) {
                    delegate.setNamePositionData(DOWN);
                } else {
                    delegate.setDatePositionData(DOWN);
                }
            }
        });

        rightDownButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cleanAllSelected();
                rightDownButton.setSelected(!rightDownButton.isSelected());
                if (isNamePostion) {
                    delegate.setNamePositionData(RIGHT_DOWN);
                } else {
                    delegate.setDatePositionData(RIGHT_DOWN);
                }
            }
        });
    }

    /**
     * The inflated layout must contain all six ids, since every later step uses these fields
     * without a null check.
     */
    private void initVIew(View view) {
        leftTopButton = view.findViewById(R.id.left_top_button);
        topButton = view.findViewById(R.id.top_button);
        rightTopButton = view.findViewById(R.id.right_top_button);
        leftDownButton = view.findViewById(R.id.left_down_button);
        downButton = view.findViewById(R.id.down_button);
        rightDownButton = view.findViewById(R.id.right_down_button);
    }

    /**
     * Public and assigned by the owner after construction. It receives one call for each enabled
     * button click.
     */
    public RemoteDisplayLocationControlBubbleViewDelegate delegate;
    /**
     * Package-private callback. Only one of its two methods is called per click, chosen by
     * isNamePostion.
     */
    interface RemoteDisplayLocationControlBubbleViewDelegate {
        void setNamePositionData(int position);

        void setDatePositionData(int position);
    }

    private ImageView leftTopButton;
    private ImageView topButton;
    private ImageView rightTopButton;
    private ImageView leftDownButton;
    private ImageView downButton;
    private ImageView rightDownButton;


    /**
     * Changes only the visual selection. It neither updates namePosition nor calls the delegate.
     * An unknown code returns before cleanAllSelected, so the current selection stays as it is.
     */
    public void setNamePostion(int position) {
        if (position == LEFT_TOP) {
            cleanAllSelected();
            leftTopButton.setSelected(true);
        } else if (position == TOP) {
            cleanAllSelected();
            topButton.setSelected(true);
        } else if (position == RIGHT_TOP) {
            cleanAllSelected();
            rightTopButton.setSelected(true);
        } else if (position == LEFT_DOWN) {
            cleanAllSelected();
            leftDownButton.setSelected(true);
        } else if (position == DOWN) {
            cleanAllSelected();
            downButton.setSelected(true);
        } else if (position == RIGHT_DOWN) {
            cleanAllSelected();
            rightDownButton.setSelected(true);
        }
    }

    /**
     * Same body as setNamePostion. It does not consult isNamePostion or datePosition, so it
     * selects the same button for the same code.
     */
    public void setDatePostion(int position) {
        if (position == LEFT_TOP) {
            cleanAllSelected();
            leftTopButton.setSelected(true);
        } else if (position == TOP) {
            cleanAllSelected();
            topButton.setSelected(true);
        } else if (position == RIGHT_TOP) {
            cleanAllSelected();
            rightTopButton.setSelected(true);
        } else if (position == LEFT_DOWN) {
            cleanAllSelected();
            leftDownButton.setSelected(true);
        } else if (position == DOWN) {
            cleanAllSelected();
            downButton.setSelected(true);
        } else if (position == RIGHT_DOWN) {
            cleanAllSelected();
            rightDownButton.setSelected(true);
        }
    }

    /**
     * Resets all six buttons. Every selection path calls it first, which keeps at most one button
     * selected.
     */
    private void cleanAllSelected() {
        leftTopButton.setSelected(false);
        topButton.setSelected(false);
        rightTopButton.setSelected(false);
        leftDownButton.setSelected(false);
        downButton.setSelected(false);
        rightDownButton.setSelected(false);
    }
}
