/*
 * Renders a sectioned settings list from an ordered map of row-data objects, and builds that map
 * through an inner builder. Callers add rows to the builder in display order, each under a string
 * key. They then call notifyDataSetChanged, which copies the builder's map into the adapter's own
 * map. Every read (getCount, getItem, getItemViewType, getView) uses only that copied snapshot.
 * getView picks a layout from the row's data class and draws each non-header row's divider by
 * checking whether header rows sit next to it.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.global.GlobalApplication;
import com.android.bc.util.Utility;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Only the SectionListModelBuilder created in the constructor is ever used; reach it through
 * getSectionListModelBuilder.
 */
public class RemoteSectionListViewAdapter extends BaseAdapter {

    private static final String TAG = "RemoteSectionListViewAdapter";

    private Context mContext;

    private SectionListModelBuilder mSectionListModelBuilder;

    /**
     * getItemViewType returns one of these and getView switches on them; getViewTypeCount reports
     * 4, which covers the values 0 through 3.
     */
    public static final int BLANK_ITEM_TYPE = 0;
    public static final int NORMAL_ITEM_TYPE = 1;
    public static final int CLOUD_ITEM_TYPE = 2;
    public static final int CUSTOM_RIGHT_VIEW_ITEM_TYPE = 3;
    public static final int ITEM_VIEW_TYPE = 4;

    /**
     * Holds the snapshot shown on screen, where insertion order is display order. It starts empty
     * and is only replaced as a whole in notifyDataSetChanged, never edited in place.
     */
    private Map<String, BaseAdapterItemData> mAdapterModel;

    @Override
    public int getCount() {
        return mAdapterModel.size();
    }

    // Divider modes: 0 first in section, 1 middle, 2 last in section, 3 only item in section
    public int getLayoutDividerMode(int position) {
        // Out-of-range positions fall through with mode 3.
        int dividerMode = 3;
        if (position < getCount() && position >= 0) {
            boolean nextIsTitle;
            boolean previousIsTitle;

            if (position < mAdapterModel.size()) {

                if (getItem(position-1) instanceof RemoteHeaderItemData) {
                    previousIsTitle = true;
                } else {
                    previousIsTitle = false;
                }

                // The last row counts as followed by a title, so it closes its section.
                if (position == mAdapterModel.size() - 1) {
                    nextIsTitle = true;
                } else if (getItem(position + 1) instanceof RemoteHeaderItemData) {
                    nextIsTitle = true;
                } else {
                    nextIsTitle = false;
                }

                // Example for rows [Header, A, B, Header, C]: A has a title before it and not
                // after it, so mode 0. B has a title only after it, so mode 2. C follows a title
                // and is the last row, so mode 3.
                if (previousIsTitle) {
                    if (nextIsTitle) {
                        dividerMode = 3;
                    } else {
                        dividerMode = 0;
                    }
                } else if (nextIsTitle) {
                    dividerMode = 2;
                } else {
                    dividerMode = 1;
                }

            } else {
                dividerMode = 3;
            }
        }
        return dividerMode;
    }

    @Override
    public Object getItem(int position) {

        // Walks the linked map in insertion order and counts entries, so the cost grows with the
        // position. For example, position 2 returns the third value added. Negative or
        // past-the-end positions match no entry and return null.
        final Iterator iterator = mAdapterModel.entrySet().iterator();
        int index = 0;
        if (iterator != null) {
            while (iterator.hasNext()) {
                Map.Entry<String, BaseAdapterItemData> mPairEntry = (Map.Entry) iterator.next();
                if (index == position) {
                    return mPairEntry.getValue();
                }
                index++;
            }
        } else {
            android.util.Log.e(TAG, "(removeCallbackToAll) ---"
                    + "iterator is null");
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow a row when rows are added or removed
        // between rebuilds.
        return position;
    }

    public RemoteSectionListViewAdapter(Context context) {
        mContext = context;
        mSectionListModelBuilder = new SectionListModelBuilder();
        // The map starts empty, so getCount returns 0 until the first notifyDataSetChanged.
        mAdapterModel = Collections.synchronizedMap(new LinkedHashMap<String,
                BaseAdapterItemData>());
    }

    @Override
    public View getView(int index, View v, ViewGroup viewGroup) {
        // The view type decides both the layout and how the recycled view v is handled. ListView
        // hands back only views made for the same type, so casting the tag or the view later is
        // valid.
        int viewType = getItemViewType(index);
        View convertView = v;

        switch (viewType) {

            case BLANK_ITEM_TYPE:

                RemoteHeaderItemHolder remoteHeaderItemHolder = null;

                if (v == null) {
                    remoteHeaderItemHolder = new RemoteHeaderItemHolder();
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.remote_header_layout, null, false);
                    remoteHeaderItemHolder.headerText = convertView.findViewById(R.id.header_text);
                    convertView.setTag(remoteHeaderItemHolder);
                } else {
                    remoteHeaderItemHolder = (RemoteHeaderItemHolder) v.getTag();
                    convertView = v;
                }

                // Header rows drop any click listener and are not clickable.
                convertView.setOnClickListener(null);
                convertView.setClickable(false);

                RemoteHeaderItemData remoteHeaderItemData = (RemoteHeaderItemData) getItem(index);
                String sectionName = remoteHeaderItemData.getHeaderString();
                float height = remoteHeaderItemData.getHeaderHeight();
                // An explicit positive height wins. Otherwise a non-empty title gets the big
                // top-margin dimension and an empty or null title gets the small one, e.g. a
                // height of 0 with the title "General" uses the big margin.
                if (height > 0) {
                    setRemoteLayoutHeight(convertView, height);
                } else if (sectionName != null && !TextUtils.isEmpty(sectionName)) {
                    setRemoteLayoutHeight(convertView, mContext.getResources().getDimension(
                            R.dimen.remote_config_item_big_margin_top));
                } else {
                    setRemoteLayoutHeight(convertView, mContext.getResources().getDimension(
                            R.dimen.remote_config_item_small_margin_top));
                }
                remoteHeaderItemHolder.headerText.setText(sectionName);

                break;

            case NORMAL_ITEM_TYPE:

                RemoteItemLayout currentRemoteItemLayout;

                // If a recycled view is not a RemoteItemLayout, the branch breaks and v is
                // returned without being bound.
                if (v == null) {
                    currentRemoteItemLayout = new RemoteItemLayout(mContext);
                    convertView = currentRemoteItemLayout;
                } else if (v instanceof RemoteItemLayout) {
                    currentRemoteItemLayout = (RemoteItemLayout) v;
                    convertView = currentRemoteItemLayout;
                } else {
                    break;
                }

                Object object = getItem(index);
                if (object == null) {
                    android.util.Log.e(TAG, "(getView) ---remoteItemData is null");
                    break;
                }

                // Each data class puts the shared RemoteItemLayout into its own mode, then sets
                // the divider and the listener. An object of any other class leaves the recycled
                // layout showing its previous content.
                if (object instanceof RemoteHasSubItemData) {
                    RemoteHasSubItemData hasSubItemData = (RemoteHasSubItemData) object;

                    // INVISIBLE keeps the icon's space as left padding, while GONE collapses it.
                    if (hasSubItemData.isLeftImageGone()) {
                        currentRemoteItemLayout.setLeftIconVisibility(
                                hasSubItemData.hasLeftPadding() ? View.INVISIBLE : View.GONE);
                        currentRemoteItemLayout.setHasSubModeWithParams(
                                hasSubItemData.getLeftTopString(),
                                hasSubItemData.getLeftBottomString(),
                                hasSubItemData.getRightText());
                    } else {
                        currentRemoteItemLayout.setHasSubModeWithParams(
                                hasSubItemData.getLeftImageRes(),
                                hasSubItemData.getLeftTopString(),
                                hasSubItemData.getLeftBottomString(),
                                hasSubItemData.getRightText());
                    }

                    // A recycled layout may still be clickable from an earlier row.
                    // setOnClickListener(null) does not clear clickable, while a non-null listener
                    // sets it back to true, so this check plus the call below leaves the row
                    // matching its data.
                    if (hasSubItemData.getGoSubOnClickListener() == null) {
                        currentRemoteItemLayout.setClickable(false);
                    }

                    currentRemoteItemLayout.setDiverMode(getLayoutDividerMode(index));
                    currentRemoteItemLayout.setOnClickListener(
                            hasSubItemData.getGoSubOnClickListener());

                } else if (object instanceof RemoteToggleItemData) {
                    RemoteToggleItemData toggleItemData = (RemoteToggleItemData) object;

                    if (((RemoteToggleItemData) object).isLeftImageGone()) {
                        currentRemoteItemLayout.setCheckModeWithParams(
                                toggleItemData.getCenterTopString(),
                                toggleItemData.getCenterBottomString(),
                                toggleItemData.isSel());
                    } else {
                        currentRemoteItemLayout.setCheckModeWithParams(
                                toggleItemData.getLeftImageRes(),
                                toggleItemData.getCenterTopString(),
                                toggleItemData.getCenterBottomString(),
                                toggleItemData.isSel());
                    }

                    if (toggleItemData.getToggleOnClickListener() == null) {
                        currentRemoteItemLayout.setClickable(false);
                    }

                    currentRemoteItemLayout.setDiverMode(getLayoutDividerMode(index));
                    currentRemoteItemLayout.setOnClickListener(
                            toggleItemData.getToggleOnClickListener());

                } else if (object instanceof RemoteCustomRightItemData) {
                    RemoteCustomRightItemData customRightItemData =
                            (RemoteCustomRightItemData) object;

                    if (customRightItemData.isLeftImageGone()) {
                        currentRemoteItemLayout.setLeftIconVisibility(View.GONE);
                    }

                    currentRemoteItemLayout.setCustomImageModeWithParams(
                            customRightItemData.getLeftImageRes(),
                            customRightItemData.getCenterTopString(),
                            customRightItemData.getCenterBottomString(),
                            customRightItemData.getRightImageRes());

                    if (customRightItemData.getOnItemClickListener() == null) {
                        currentRemoteItemLayout.setClickable(false);
                    }

                    currentRemoteItemLayout.setDiverMode(getLayoutDividerMode(index));
                    currentRemoteItemLayout.setOnClickListener(
                            customRightItemData.getOnItemClickListener());

                } else if (object instanceof RemoteCustomRightHasSubItemData) {
                    RemoteCustomRightHasSubItemData customRightItemData =
                            (RemoteCustomRightHasSubItemData) object;

                    if (customRightItemData.isLeftImageGone()) {
                        currentRemoteItemLayout.setLeftIconVisibility(View.GONE);
                    }

                    currentRemoteItemLayout.setCustomHasSubModeWithParams(
                            customRightItemData.getLeftImageRes(),
                            customRightItemData.getCenterTopString(),
                            customRightItemData.getCenterBottomString(),
                            customRightItemData.getRightImageRes());

                    if (customRightItemData.getOnItemClickListener() == null) {
                        currentRemoteItemLayout.setClickable(false);
                    }

                    currentRemoteItemLayout.setDiverMode(getLayoutDividerMode(index));
                    currentRemoteItemLayout.setOnClickListener(
                            customRightItemData.getOnItemClickListener());

                } else if (object instanceof SimpleItemData) {
                    SimpleItemData simpleItemData = (SimpleItemData) object;

                    if (simpleItemData.isLeftImageGone()) {
                        currentRemoteItemLayout.setLeftIconVisibility(View.GONE);
                        currentRemoteItemLayout.setSysInfoModeWithParams(
                                simpleItemData.getLeftTopString(),
                                simpleItemData.getRightText());
                    } else {
                        currentRemoteItemLayout.setSysInfoModeWithParams(
                                simpleItemData.getLeftImageRes(),
                                simpleItemData.getLeftTopString(),
                                simpleItemData.getDescribeString(),
                                simpleItemData.getRightText());
                    }
                    if (simpleItemData.getGoSubOnClickListener() == null) {
                        currentRemoteItemLayout.setClickable(false);
                    }
                    currentRemoteItemLayout.setDiverMode(getLayoutDividerMode(index));
                    currentRemoteItemLayout.setOnClickListener(
                            simpleItemData.getGoSubOnClickListener());
                }
                break;
            case CLOUD_ITEM_TYPE:
                CloudViewHolder holder;
                // The holder is built once per inflated view and kept as its tag, so recycled
                // views skip the findViewById lookups.
                if (v == null) {
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.layout_item_cloud, viewGroup, false);
                    ImageView icon = convertView.findViewById(R.id.im_cloud_icon);
                    TextView title = convertView.findViewById(R.id.tv_cloud_item_title);
                    TextView subTitle = convertView.findViewById(R.id.tv_cloud_item_subtitle);
                    TextView titleSingle = convertView.findViewById(R.id.tv_cloud_item_title_single);
                    View cloudNewMark = convertView.findViewById(R.id.im_new);
                    holder = new CloudViewHolder();
                    holder.icon = icon;
                    holder.title = title;
                    holder.titleSingle = titleSingle;
                    holder.newView = cloudNewMark;
                    holder.subtitle = subTitle;
                    convertView.setTag(holder);

                } else {
                    convertView = v;
                    holder = (CloudViewHolder) convertView.getTag();
                }
                final RemoteCloudData data = (RemoteCloudData) getItem(index);

                // An empty or null subtitle shows only the single-line title; otherwise the
                // two-line title and subtitle pair is shown.
                boolean showSingle = TextUtils.isEmpty(data.getSubtitle());
                holder.titleSingle.setVisibility(showSingle ? View.VISIBLE : View.GONE);
                holder.title.setVisibility(!showSingle ? View.VISIBLE : View.GONE);
                holder.subtitle.setVisibility(!showSingle ? View.VISIBLE : View.GONE);
                if (showSingle) {
                    holder.titleSingle.setText(data.getTitle());
                } else {
                    holder.subtitle.setText(data.getSubtitle());
                    holder.title.setText(data.getTitle());
                }
                holder.icon.setImageResource(data.getCloudIconRes());

                // The new badge shows until this shared preference flag is true. Every cloud row
                // reads the same flag, so one click hides the badge on all of them.
                boolean isHasShow = Utility.getShareFileData(
                        GlobalApplication.getInstance(),
                        "SHARE_FILE_KEY_CLOUD_STORAGE_SHOWN", false);
                holder.newView.setVisibility(isHasShow ? View.INVISIBLE : View.VISIBLE);

                // The flag is saved before the row's own listener runs, so the next bind hides the
                // badge.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utility.setShareFileData(GlobalApplication.getInstance(),
                                "SHARE_FILE_KEY_CLOUD_STORAGE_SHOWN", true);
                        data.getListener().onClick(v);
                    }
                });
                break;
            case CUSTOM_RIGHT_VIEW_ITEM_TYPE:
                BatteryItemLayout customRightViewItemLayout;

                // A recycled view is cast to BatteryItemLayout below, which relies on ListView
                // returning only views of this type.
                if (v == null) {
                    convertView = new BatteryItemLayout(mContext);
                } else {
                    convertView = v;
                }

                Object remoteItemData = getItem(index);
                // If the data is null or of another class, the error is logged and the view is
                // returned unbound.
                if (remoteItemData != null && remoteItemData instanceof BatteryItemData) {
                    BatteryItemData customRightViewItemData = (BatteryItemData) remoteItemData;

                    convertView.setOnClickListener(customRightViewItemData.onClickListener);

                    customRightViewItemLayout = (BatteryItemLayout) convertView;

                    customRightViewItemLayout.show(customRightViewItemData.itemName,
                            customRightViewItemData.leftImgRes, customRightViewItemData.descText,
                            customRightViewItemData.pluginTypeInChargingRes,
                            customRightViewItemData.percent, customRightViewItemData.isCharging);
                    customRightViewItemLayout.setDiverMode(getLayoutDividerMode(index));
                } else {
                    android.util.Log.e(TAG, "(getView) ---remoteItemData is null");
                }
                break;
            default:
                break;
        }

        return convertView;
    }

    private void setRemoteLayoutHeight(View remoteItemLayout, float height) {
        // AbsListView.LayoutParams is used because the parent is a list view. The float height is
        // cut to whole pixels, e.g. 24.7 becomes 24.
        remoteItemLayout.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                (int) height));
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // The checks run in this order. Any other class, including a null from an out-of-range
        // position, maps to NORMAL_ITEM_TYPE.
        Object object = getItem(position);

        if (object instanceof RemoteHeaderItemData) {
            return BLANK_ITEM_TYPE;
        } else if (object instanceof RemoteCloudData) {
            return CLOUD_ITEM_TYPE;
        } else if (object instanceof BatteryItemData) {
            return CUSTOM_RIGHT_VIEW_ITEM_TYPE;
        }

        return NORMAL_ITEM_TYPE;
    }

    public SectionListModelBuilder getSectionListModelBuilder() {
        return mSectionListModelBuilder;
    }

    @Override
    public void notifyDataSetChanged() {
        // The builder's map is copied into a fresh map, so later build calls stay hidden until the
        // next call here. The row objects themselves are shared, not copied.
        mAdapterModel = mSectionListModelBuilder.getCopyModelOfBuilder();
        super.notifyDataSetChanged();
    }

    protected class RemoteHeaderItemHolder {
        public TextView headerText;
    }

    protected class RemoteItemHolder {
        public RemoteItemLayout remoteItemLayout;
    }

    private class CloudViewHolder {
        private TextView title;
        private TextView titleSingle;
        private View newView;
        private TextView subtitle;
        private ImageView icon;
    }

    /**
     * Each build method puts one row under its key. Reusing a key replaces the row but keeps its
     * original place, as LinkedHashMap does. For example, building a, b and then a again gives
     * order a, b with the new a.
     */
    public class SectionListModelBuilder {

        private Map<String, BaseAdapterItemData> adapterModel;

        /**
         * The constructor is private, so only the enclosing adapter can create a builder.
         */
        private SectionListModelBuilder() {
            adapterModel = Collections.synchronizedMap(
                    new LinkedHashMap<String, BaseAdapterItemData>());
        }

        public void buildToggleItem(String itemKey, int leftImageRes, String centerTopString,
                String centerBottomString, boolean isSel, View.OnClickListener
                toggleOnClickListener) {
            adapterModel.put(itemKey, new RemoteToggleItemData(leftImageRes, centerTopString,
                    centerBottomString, isSel, toggleOnClickListener));

        }

        public void buildToggleItem(String itemKey, String centerTopString, String centerBottomString,
                                    boolean isSel, View.OnClickListener toggleOnClickListener) {
            adapterModel.put(itemKey, new RemoteToggleItemData(centerTopString, centerBottomString,
                    isSel, toggleOnClickListener));

        }

        public void buildSectionTitle(String itemKey, String titleString) {
            adapterModel.put(itemKey, new RemoteHeaderItemData(titleString));
        }

        public void buildSectionTitle(String itemKey, String titleString, float height) {
            adapterModel.put(itemKey, new RemoteHeaderItemData(titleString, height));
        }

        public void buildGoSubItem(String itemKey,
                                   String leftTopString, String leftBottomString, String rightText,
                                   View.OnClickListener toggleOnClickListener) {
            adapterModel.put(itemKey, new RemoteHasSubItemData(leftTopString, leftBottomString,
                    rightText, toggleOnClickListener));
        }

        public void buildGoSubItem(String itemKey, int leftImageRes,
                                   String leftTopString, String leftBottomString, String rightText,
                                   View.OnClickListener toggleOnClickListener) {
            adapterModel.put(itemKey, new RemoteHasSubItemData(leftImageRes, leftTopString,
                    leftBottomString, rightText, toggleOnClickListener));
        }

        public void buildCustomRightImageItem(String itemKey, int leftImageRes,
                                              String centerTopString, String centerBottomString,
                                              int rightImageRes,
                                              View.OnClickListener onItemClickListener) {
            adapterModel.put(itemKey, new RemoteCustomRightItemData(leftImageRes, centerTopString,
                    centerBottomString, rightImageRes, onItemClickListener));
        }

        public void buildSimpleItem(String itemKey, int leftImageRes, String leftText,
                                    String describeString, String rightText,
                                    View.OnClickListener onItemClickListener) {
            adapterModel.put(itemKey, new SimpleItemData(leftImageRes, leftText, describeString,
                    rightText, onItemClickListener));
        }

        public void buildSimpleItem(String itemKey,
                                    String leftText, String rightText) {
            // This row has no listener, so getView makes it non-clickable.
            adapterModel.put(itemKey, new SimpleItemData(leftText, rightText, null));
        }

        public void buildBindAccountItem(String itemKey, int cloudIconRes,final String title, final String subtitle, View.OnClickListener listener) {
            // The key is stored in the cloud data as well as used as the map key.
            adapterModel.put(itemKey, new RemoteCloudData(itemKey, cloudIconRes, title, subtitle, listener));
        }

        public void buildBatteryItem(String itemKey, String itemName, int leftImgRes,
                                            String descText, int pluginTypeInChargingRes, int percent, boolean isCharging,
                                            View.OnClickListener listener) {
            adapterModel.put(itemKey, new BatteryItemData(itemName, leftImgRes, descText,
                    pluginTypeInChargingRes, percent, isCharging, listener));
        }

        /**
         * Reads the builder's map, not the adapter's snapshot. If the key is missing or is not a
         * toggle row, it logs an error and returns false.
         */
        public boolean getIsToggleItemOn(String itemKey) {
            boolean isSel = false;
            BaseAdapterItemData baseAdapterItemData = adapterModel.get(itemKey);
            if (baseAdapterItemData != null && baseAdapterItemData instanceof RemoteToggleItemData) {
                isSel = ((RemoteToggleItemData) baseAdapterItemData).isSel();
            } else {
                android.util.Log.e(getClass().getName(),
                        "(getIsToggleItemOn) --- itemKey error");
            }
            return isSel;
        }

        private Map<String, BaseAdapterItemData> getBuildingModel() {
            return adapterModel;
        }

        private Map<String, BaseAdapterItemData> getCopyModelOfBuilder() {

            // The copy is made into a new synchronized ordered map, so the snapshot cannot be
            // affected by later puts or clears on the builder map.
            Map<String, BaseAdapterItemData> adapterDataMap = Collections
                    .synchronizedMap(
                            new LinkedHashMap<String, BaseAdapterItemData>());
            if (adapterModel == null) {
                android.util.Log.e(SectionListModelBuilder.class.getName(),
                        "(getCopyModelOfBuilder) --- mAdapterDataMap is null");
            } else {
                final Iterator iterator = adapterModel
                        .entrySet().iterator();
                // Iterating the linked map keeps the display order in the copy.
                while (iterator.hasNext()) {
                    Map.Entry<String, BaseAdapterItemData> item = (Map.Entry) iterator.next();
                    adapterDataMap.put(item.getKey(), item.getValue());
                }
            }
            return adapterDataMap;
        }

        public void initBuilder() {
            // Empties the builder map so a new list can be built. The adapter keeps showing its
            // old snapshot until notifyDataSetChanged, so the usual order is initBuilder, then the
            // build calls, then notifyDataSetChanged.
            if (
                    mSectionListModelBuilder.getBuildingModel() != null) {
                mSectionListModelBuilder.getBuildingModel().clear();
            }
        }
    }
}
