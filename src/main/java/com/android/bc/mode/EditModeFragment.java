/*
 * Lets the user create a new mode or edit a stored one: which channels it covers (through a
 * RecyclerView adapter), its icon and its name, with delete for existing modes. A static factory
 * loads the saved mode list and picks the working ModeInfo and a baseline copy. onCreateView then
 * binds views, wires the adapter and listeners, and fills the screen from the adapter's ModeInfo.
 * Save, delete and back all write the shared modeInfoList back to shared preferences before
 * leaving. Back first compares the working ModeInfo with the baseline to decide whether to ask
 * about saving.
 */
package com.android.bc.mode;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.global.GlobalApplication;
import com.android.bc.mode.bean.ModeInfo;
import com.android.bc.mode.bean.ModeInfoList;
import com.android.bc.mode.bean.ModeResourceIndex;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class EditModeFragment extends BCFragment
{

    /**
     * Values for currentType; they pick the page title, the delete button's visibility and whether
     * saving appends a new entry or keeps the one already in the list.
     */
    public static final int     CREATE_TYPE = 0;
    public static final int     EDIT_TYPE   = 1;
    private ModeInfoList        modeInfoList;
    /**
     * Position of the mode being edited in modeInfoList; the create factory sets it to 0, and
     * delete and the edit save paths read it.
     */
    private int                 modeInfoListIndex;
    /**
     * Baseline that onBackPressed compares the working ModeInfo against to detect unsaved changes.
     */
    private ModeInfo            originalModeInfo;
    /**
     * Icon views in the order initView adds them; a view's position here is the value stored as
     * the mode's image index and used to look up ModeResourceIndex.modeImageResources.
     */
    private List<ImageView>     imageViewList;
    private int                 currentType;

    private RecyclerView        recyclerView;

    private BCNavigationBar     navigationBar;

    private ImageView           homeModeImageLayout;
    private ImageView           workModeImageLayout;
    private ImageView           restModeImageLayout;
    private ImageView           nightModeImageLayout;
    private ImageView           storeModeImageLayout;
    private ImageView           travelModeImageLayout;
    private ImageView           campModeImageLayout;
    private ImageView           petModeImageLayout;
    private ImageView           hillModeImageLayout;
    private ImageView           commonModeImageLayout;


    private View                modeTipsTv;
    private TextView            modeNameTv;
    private CardView            deleteButton;
    private ImageView           selectModeIconImageView;
    private ImageView           currentSelectImageView;
    private LinearLayout        selectModeIconLayout;
    private View                noDeviceTipsLayout;
    private ModeTipsView        modeTipsLayout;
    private TextView            setEmailFirstTipsTv;
    private CardView            selectModeIconButtonLayout;
    private EditModeTipsDialog  mEditModeTipsDialog;

    private EditModeRecyclerViewAdapter recyclerViewAdapter;

    /**
     * Builds a create-mode fragment; the baseline and the adapter's working ModeInfo come from two
     * separate getCreateModeInfo calls, so the adapter does not hold the baseline object.
     */
    public static EditModeFragment newCreateInstance()
    {
        EditModeFragment editModeFragment = new EditModeFragment();
        editModeFragment.currentType = CREATE_TYPE;
        editModeFragment.modeInfoList = ModeInfoList.getModeInfoListFromSp();
        editModeFragment.modeInfoListIndex = 0;
        editModeFragment.originalModeInfo = ModeInfo.getCreateModeInfo();
        editModeFragment.recyclerViewAdapter = new EditModeRecyclerViewAdapter(ModeInfo
                .getCreateModeInfo(), CREATE_TYPE);

        return editModeFragment;
    }

    // Returns null when the index is out of range
    public static EditModeFragment newEditInstance(int selectIndex)
    {
        // The list is read from shared preferences on every call, so each fragment works on its
        // own loaded list.
        EditModeFragment editModeFragment = new EditModeFragment();
        editModeFragment.modeInfoList = ModeInfoList.getModeInfoListFromSp();
        editModeFragment.modeInfoListIndex = selectIndex;
        // Accepts only 0 <= selectIndex < size; with 3 stored modes, index 2 passes while 3 or -1
        // returns null.
        if(selectIndex + 1 <= editModeFragment.modeInfoList.getModeInfoList().size
                () && selectIndex >= 0)
        {
            ModeInfo tmpModeInfo = editModeFragment.modeInfoList
                    .getModeInfoList().get(selectIndex);
            // Puts the value from getCurrentEditModeInfo().getNotVideoLossModeInfo() into the list
            // before the baseline is cloned, so the baseline matches what the user starts editing.
            editModeFragment.modeInfoList.getModeInfoList().set(selectIndex,tmpModeInfo
                    .getCurrentEditModeInfo().getNotVideoLossModeInfo());
            editModeFragment.originalModeInfo = (ModeInfo)editModeFragment.modeInfoList
                    .getModeInfoList().get(selectIndex).clone();
            // The adapter gets the same object the list holds at selectIndex, so edits made
            // through it are in modeInfoList when the list is saved.
            editModeFragment.recyclerViewAdapter = new EditModeRecyclerViewAdapter
                    (editModeFragment.modeInfoList
                            .getModeInfoList().get(selectIndex), EDIT_TYPE);
            editModeFragment.currentType = EDIT_TYPE;
        }
        else
        {
            editModeFragment = null;
        }


        return editModeFragment;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        // initView must run first because every later step reads the views it looks up; loadData
        // needs imageViewList and the adapter.
        View view = inflater.inflate(R.layout.edit_mode_fragment, container, false);
        initView(view);
        initRecyclerView();
        initListener();
        loadData();
        setHideKeyboardListener(view);
        if(currentType == CREATE_TYPE)
        {
            reportEvent("sceneEnterCreatePage");
        }
        else if(EDIT_TYPE == currentType)
        {
            reportEvent("sceneEnterEditPage");
        }

        return view;
    }

    /**
     * Only delegates to the superclass; all setup happens in onCreateView.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable final Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        if (getView() != null)
        {
            final ViewTreeObserver observer = getView().getViewTreeObserver();
            // Waits for the first layout pass before deciding about the tips overlay, then removes
            // itself, so the check runs once per view.
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout()
                {
                    // The first-visit flag defaults to true when it has never been stored; it is
                    // written false right after the tips are shown, so they appear only on the
                    // first visit.
                    boolean isFirstTimeVisit = (Boolean) Utility
                            .getShareFileData(GlobalApplication.getInstance(),
                                    "SHARE_FILE_KEY_IS_FIRST_TIME_VISIT_MODE_FRAGMENT", true);
                    if(isFirstTimeVisit)
                    {
                        modeTipsLayout.setVisibility(View.VISIBLE);
                        modeTipsLayout.showAnimationView();
                        Log.d(this.getClass().toString(),"onGlobalLayout: ");
                        Utility.setShareFileData(GlobalApplication.getInstance(),
                                "SHARE_FILE_KEY_IS_FIRST_TIME_VISIT_MODE_FRAGMENT",
                                false);
                    }
                    else
                    {
                        modeTipsLayout.setVisibility(View.GONE);
                    }
                    // A ViewTreeObserver that is no longer alive throws when methods are called on
                    // it, so removal is skipped in that case.
                    if(observer.isAlive())
                    {
                        observer.removeOnGlobalLayoutListener(this);
                    }

                }
            });
        }
    }

    private void loadData()
    {
        // The stored image index selects both the drawable and the icon view, so it has to be a
        // valid position in modeImageResources and in the ten-entry imageViewList.
        int index = recyclerViewAdapter.getModeInfo().getImageResIndex();


        currentSelectImageView.setImageResource(ModeResourceIndex.modeImageResources[index]);
        selectModeIcon(index);


        modeNameTv.setText(recyclerViewAdapter.getModeInfo().getModeName());

        // Any type other than CREATE_TYPE is handled as editing and shows the delete button.
        if(currentType == CREATE_TYPE)
        {
            navigationBar.setTitle(R.string.device_scene_page_title);
            deleteButton.setVisibility(View.GONE);
        }
        else
        {
            navigationBar.setTitle(R.string.device_scene_page_title_edit);
            deleteButton.setVisibility(View.VISIBLE);
        }
    }

    private void initRecyclerView()
    {
        // When the channel button is tapped, a hint is shown only if the operate description was
        // never shown, the remote email page was never visited and the working mode has email set.
        recyclerViewAdapter.setDelegate(new EditModeRecyclerViewAdapter
                .EditModeRecyclerViewAdapterDelegate()
        {
            @Override
            public void onSelectChannelButtonClick()
            {
                boolean isFirstTimeCreateMode = Utility.getShareFileData
                        (getContext(),
                                "SHARE_FILE_KEY_IS_FIRST_TIME_SHOW_MODE_OPERATE_DESCRIPTION"
                                ,true);
                boolean isNeverVisitEmailFragment = Utility.getShareFileData
                        (getContext(),"SHARE_FILE_KEY_IS_NEVER_VISIT_REMOTE_EMAIL_FRAGMENT",
                                true);

                if(isFirstTimeCreateMode && isNeverVisitEmailFragment && recyclerViewAdapter
                        .getModeInfo().isEmailSet())
                {
                    setEmailFirstTipsTv.setVisibility(View.VISIBLE);
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(recyclerViewAdapter);


        // With no channels the mode cannot cover any camera, so the no-device hint is shown and
        // the save action on the navigation bar is disabled.
        if(recyclerViewAdapter.getModeInfo().getChannelModeInfoList().size() == 0)
        {
            noDeviceTipsLayout.setVisibility(View.VISIBLE);
            navigationBar.setRightTvClickable(false);
        }
        else
        {
            noDeviceTipsLayout.setVisibility(View.GONE);
        }
    }

    private void initListener()
    {
        // finalI captures each position so every listener writes its own index; for example,
        // tapping the rest image, the second one added, stores index 1.
        for(int i = 0; i< imageViewList.size(); i++)
        {
            final int finalI = i;
            imageViewList.get(i).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Clears every icon first so exactly one stays selected, then closes the icon
                    // picker and resets its toggle button.
                    cleanAllSelectedImage();
                    imageViewList.get(finalI).setSelected(true);
                    recyclerViewAdapter.getModeInfo().setImageResIndex(finalI);
                    currentSelectImageView.setImageResource(ModeResourceIndex.modeImageResources[finalI]);
                    selectModeIconImageView.setSelected(false);
                    selectModeIconLayout.setVisibility(View.GONE);

                }
            });

        }

        modeTipsTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showModeDescription();
            }
        });
        View.OnClickListener cancelOnClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        };

        View.OnClickListener saveOnClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Saving with no channel selected goes through a confirmation dialog whose skip
                // button still saves.
                if(recyclerViewAdapter.getModeInfo().isSelectAnyChannel())
                {
                    saveModeData();
                }
                else
                {
                   showNoChannelSelectedDialog();
                }

            }
        };

        // The left button runs the same path as the back key, including the unsaved-changes check.
        navigationBar.showEditMode(cancelOnClickListener,saveOnClickListener);

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });

        selectModeIconButtonLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // Toggles the picker; only VISIBLE and GONE are handled, so an INVISIBLE layout is
                // left as it is.
                selectModeIconImageView.setSelected(!selectModeIconImageView.isSelected());
                if(selectModeIconLayout.getVisibility() == View.VISIBLE)
                {
                    selectModeIconLayout.setVisibility(View.GONE);
                }
                else if(View.GONE == selectModeIconLayout.getVisibility())
                {
                    selectModeIconLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // Checked again after showEditMode so the save action stays disabled for a mode without
        // channels, whatever showEditMode sets.
        if(recyclerViewAdapter.getModeInfo().getChannelModeInfoList().size() == 0)
        {

            navigationBar.setRightTvClickable(false);
        }
    }

    private void showDeleteDialog()
    {
        // The message names the entry at modeInfoListIndex, which is why this dialog is only
        // reachable in edit mode, where the delete button is visible.
        AlertDialog mDeleteDialog = new BCDialogBuilder(getContext())
                .setMessage(String.format(Utility.
                        getResString(R.string.device_scene_page_delete_tip),modeInfoList
                        .getModeInfoList().get(modeInfoListIndex).getModeName()))
                .setPositiveButton(R.string.common_view_delete_button, new DialogInterface
                        .OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        reportEvent("sceneRemove");
                        // Removes the entry and writes the list at once; onBackPressed then runs
                        // its usual comparison of the working ModeInfo with the baseline.
                        modeInfoList.getModeInfoList().remove(modeInfoListIndex);
                        modeInfoList.saveObjectToSp();
                        onBackPressed();

                    }
                })
                .setNegativeButton(R.string.common_dialog_cancel_button, new DialogInterface.OnClickListener() {
                    // Cancel does nothing beyond closing the dialog.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create();

        mDeleteDialog.show();
    }

    private void showNoChannelSelectedDialog()
    {
        // The positive OK button only closes the dialog so the user can pick a camera; the
        // negative skip button saves anyway.
        AlertDialog mDeleteDialog = new BCDialogBuilder(getContext())
                .setMessage(Utility.getResString(R.string.device_scene_page_not_selecte_camera_tip))
                .setPositiveButton(R.string.common_dialog_ok_button, new DialogInterface
                        .OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {

                    }
                })
                .setNegativeButton(R.string.common_skip, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        saveModeData();
                    }
                })
                .create();

        mDeleteDialog.show();
    }


    private void saveModeData()
    {
        // The name is copied from the text view only here and in onBackPressed, so the ModeInfo
        // holds the typed name only after one of these runs.
        recyclerViewAdapter.getModeInfo().setModeName(modeNameTv.getText().toString());
        if(currentType == CREATE_TYPE)
        {
            // In create mode the object returned by getWasSetModeInfo is appended as a new entry
            // at the end of the list.
            modeInfoList.getModeInfoList().add(recyclerViewAdapter.getModeInfo()
                    .getWasSetModeInfo());
            reportEvent("sceneSaveNewScene");
        }
        else
        {
            // In edit mode the list already holds the object the adapter edited, so writing the
            // whole list below stores the changes.
            modeInfoList.getModeInfoList().get(modeInfoListIndex)
                    .getWasSetModeInfo();
        }
        // Persists the whole list, then leaves the page without going through the unsaved-changes
        // prompt.
        modeInfoList.saveObjectToSp();
        backToLastFragment();
    }

    private void selectModeIcon(int index)
    {
        // Clears all icons so only the one at index ends up selected.
        cleanAllSelectedImage();
        imageViewList.get(index).setSelected(true);
    }

    private void initView(View view)
    {

        homeModeImageLayout = (ImageView)view.findViewById(R.id.mode_home_image);
        restModeImageLayout = (ImageView)view.findViewById(R.id.mode_rest_image);
        workModeImageLayout = (ImageView)view.findViewById(R.id.mode_work_image);
        nightModeImageLayout = (ImageView)view.findViewById(R.id.mode_night_image);
        storeModeImageLayout = (ImageView)view.findViewById(R.id.mode_store_image);
        travelModeImageLayout = (ImageView)view.findViewById(R.id.mode_travel_image);
        campModeImageLayout = (ImageView)view.findViewById(R.id.mode_camp_image);
        petModeImageLayout = (ImageView)view.findViewById(R.id.mode_pet_image);
        hillModeImageLayout = (ImageView)view.findViewById(R.id.mode_hill_image);
        commonModeImageLayout = (ImageView)view.findViewById(R.id.mode_common_image);
        modeTipsTv = view.findViewById(R.id.mode_tips_tv);

        navigationBar = (BCNavigationBar)view.findViewById(R.id.edit_mode_navigationBar);

        recyclerView = (RecyclerView)view.findViewById(R.id.edit_mode_recyclerView);

        modeNameTv = (TextView)view.findViewById(R.id.mode_name_tv);

        deleteButton = (CardView)view.findViewById(R.id.mode_delete_button);

        selectModeIconImageView = (ImageView)view.findViewById(R.id
                .show_select_mode_icon_button);
        selectModeIconLayout = (LinearLayout)view.findViewById(R.id.select_mode_icon_layout);
        currentSelectImageView = (ImageView)view.findViewById(R.id
                .current_select_icon_image_view);
        setEmailFirstTipsTv = (TextView)view.findViewById(R.id.set_email_first_tips_tv);

        selectModeIconButtonLayout = (CardView)view.findViewById(R.id
                .select_mode_icon_button_layout);
        modeTipsLayout = (ModeTipsView)view.findViewById(R.id.mode_tips_layout);
        noDeviceTipsLayout = view.findViewById(R.id.no_device_tips_layout);

        // Adding order defines the icon indices (home 0, rest 1, work 2 and so on up to common 9)
        // and differs from the field declaration order, so reordering these lines changes which
        // icon a stored index points to.
        imageViewList = new ArrayList<>();

        imageViewList.add(homeModeImageLayout);
        imageViewList.add(restModeImageLayout);
        imageViewList.add(workModeImageLayout);
        imageViewList.add(nightModeImageLayout);
        imageViewList.add(storeModeImageLayout);
        imageViewList.add(travelModeImageLayout);
        imageViewList.add(campModeImageLayout);
        imageViewList.add(petModeImageLayout);
        imageViewList.add(hillModeImageLayout);
        imageViewList.add(commonModeImageLayout);
    }

    private void cleanAllSelectedImage()
    {
        for(ImageView tmpImageView : imageViewList)
        {
            tmpImageView.setSelected(false);
        }
    }

    @Override
    public boolean onBackPressed()
    {
        // Copies the typed name first so a change to the name alone also counts as an unsaved
        // change in the equals check.
        recyclerViewAdapter.getModeInfo().setModeName(modeNameTv.getText().toString());
        if(!recyclerViewAdapter.getModeInfo().equals(originalModeInfo))
        {
            // Yes saves the same way saveModeData does, but without an analytics event and without
            // the channel check; No leaves without saving.
            AlertDialog mDeleteDialog = new BCDialogBuilder(getContext())
                    .setMessage(R.string.remote_config_page_back_to_save_dialog_message)
                    .setPositiveButton(R.string.common_dialog_yes_button, new DialogInterface
                            .OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            if(currentType == CREATE_TYPE)
                            {
                                modeInfoList.getModeInfoList()
                                        .add(recyclerViewAdapter.getModeInfo()
                                                .getWasSetModeInfo());
                                modeInfoList.saveObjectToSp();
                                backToLastFragment();
                            }
                            else
                            {
                                // In edit mode a failure while reading the entry or writing the
                                // list is only logged, and the page is left either way.
                                try
                                {
                                    modeInfoList.getModeInfoList()
                                            .get(modeInfoListIndex).getWasSetModeInfo();
                                    modeInfoList.saveObjectToSp();
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                                backToLastFragment();
                            }



                        }
                    })
                    .setNegativeButton(R.string.common_dialog_no_button, new DialogInterface
                            .OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            backToLastFragment();
                        }
                    })
                    .create();

            mDeleteDialog.show();
        }
        else
        {
            backToLastFragment();
        }
        // Returns the superclass result straight away in every branch, even while the save dialog
        // is still open.
        return super.onBackPressed();
    }

    /**
     * Changes only which branches the fragment takes; the adapter keeps the type it was built with
     * in the factory.
     */
    public void setCurrentType(int currentType)
    {
        this.currentType = currentType;
    }

    @Override
    public String getModuleName()
    {
        // Module name reported by this fragment through getModuleName.
        return "DeviceList";
    }

    /**
     * Builds the tips dialog lazily and reuses it on later taps; with no context, for example when
     * detached, it returns without showing anything.
     */
    private void showModeDescription()
    {
        if(mEditModeTipsDialog == null)
        {
            if(getContext() == null)
            {
                return;
            }
            mEditModeTipsDialog = new EditModeTipsDialog(getContext());
        }

        mEditModeTipsDialog.show();
    }
}
