/*
 * Lists every channel of the selected channel's device except the index equal to the selected
 * channel's id, each row with a check icon that shows whether the motion detector's record list
 * marks that channel. A channel with lost video is greyed out with a suffix instead of showing a
 * record state. setSelChannel must be called before the list asks for the count or for views.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.devicemanager.Channel;
import com.android.bc.sdkdata.remoteConfig.motion.MDetector;
import com.android.bc.util.Utility;

public class RemoteMDRecordingAdapter extends BaseAdapter {
    private static final String TAG = "RemoteMDRecordingAdapter";


    private Context mContext;
    /**
     * The skipped channel, and the source of the device, its channels and the motion detector.
     */
    private Channel mSelChannel;


    RemoteMDRecordingAdapter(Context c) {
        mContext = c;
    }

    public void setSelChannel(Channel channel) {
        mSelChannel = channel;
    }

    @Override
    public int getCount() {
        // One fewer than the device's channels, because the selected one is skipped: 4 channels
        // give 3 rows, and a single-channel device gives none.
        return mSelChannel.getDevice().getChannelCount() - 1;
    }

    @Override
    public Object getItem(int position) {
        // Rows read their data from mSelChannel by position, so no item object is returned.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChildItem childItem = null;
        // Holder pattern: a new row stores its child views in the tag, and a reused row reads them
        // back to skip the lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.remote_normal_item, parent, false);
            childItem = new ChildItem();
            childItem.imSel = convertView.findViewById(R.id.im_check);
            childItem.tvName = convertView.findViewById(R.id.tv_remote_normal);
            childItem.bottomLine = convertView.findViewById(R.id.v_remote_normal_line);
            convertView.setTag(childItem);
        } else {
            childItem = (ChildItem) convertView.getTag();
        }
        convertView.setVisibility(View.VISIBLE);
        // Keeps the row index before the shift, for the last-row check below. With 4 channels and
        // a selected id of 1, rows 0, 1 and 2 show indices 0, 2 and 3.
        int curPosition = position;
        // the selected channel itself is not listed, so later rows map to the next channel index
        if (position >= mSelChannel.getChannelId()) {
            position += 1;
        }
        Channel channel = mSelChannel.getDevice().getChannelAtIndexUnsorted(position);

        //set the list item data
        childItem.tvName.setText(channel.getChannelName());
        // The last row gets the shadow drawable and the other rows get the divider line.
        childItem.bottomLine.setBackgroundResource(curPosition == getCount() - 1 ? R.drawable.shadow_shape : R.drawable.shape_line_remote);

        if (channel.getIsVideoLostFromSDK()) {
            childItem.tvName.setText(channel.getChannelName() + "(" + Utility.getResString(R.string.player_views_channel_selection_page_video_loss_state) + ")");
            childItem.tvName.setTextColor(Utility.getResColor(R.color.shape_line_e1));
            childItem.imSel.setImageResource(R.drawable.select_video_unsel);
        } else {
            //change the list item status by whether it is selected or not
            MDetector detector = mSelChannel.getChannelRemoteManager().getMDDetector();
            // One byte per channel index, with 1 meaning that channel is recorded; the icon is
            // updated only for indices inside the array.
            byte[] ms = detector.getRecordChannels();
            if (position >= 0 && position < ms.length) {
                if (ms[position] != 1) {
                    // The text color depends only on night mode; the check icon alone shows the
                    // record state.
                    childItem.tvName.setTextColor(Utility.getIsNightMode() ? 0xffE1E1E1 : 0xff333333);
                    childItem.imSel.setImageResource(R.drawable.select_video_unsel);
                } else {
                    childItem.tvName.setTextColor(Utility.getIsNightMode() ? 0xffE1E1E1 : 0xff333333);
                    childItem.imSel.setImageResource(R.drawable.cloud_adddevice_checked);
                }
            }
        }
        return convertView;
    }

    public Channel getChannel() {
        return mSelChannel;
    }

    /**
     * Holds the row's views that getView fills, kept as the row's tag.
     */
    public class ChildItem {
        ImageView imSel;

        TextView tvName;
        View bottomLine;
    }

}
