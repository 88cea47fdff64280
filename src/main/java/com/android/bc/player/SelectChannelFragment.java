/*
 * Lets the user choose which channels, across every device in DeviceManager, are selected, by
 * changing each Channel's selection flag in place. When the fragment becomes visible it records
 * each available channel's flag in a snapshot. Cancel, or answering no on back, writes those flags
 * back; Done, or answering yes, persists all channels through GlobalAppManager and calls the
 * delegate. Every toggle (one channel, a whole device, or select-all) changes the flags, rebuilds
 * the whole item list with getItems, reloads the adapter and recomputes the count and the
 * select-all label. The delegate must be set before any save, because saveIt calls onSave on it
 * directly.
 */
package com.android.bc.player;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.deviceList.BCRecyclerAdapter;
import com.android.bc.deviceList.bean.SelChannelItem;
import com.android.bc.deviceList.bean.SelDeviceItem;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class SelectChannelFragment extends BCFragment {

	private BCNavigationBar mNav;
	private TextView mSelectBtn;
	/**
	 * Holds one entry per available channel, taken when the fragment became visible; dataNoChange
	 * compares against it and restoreSnapShot writes it back.
	 */
	private ArrayList<SelBean> mSelSnapShot;
	private BCRecyclerAdapter bcRecyclerAdapter;
	/**
	 * True means the select-all button will set every flag to 1, and false means it will clear
	 * them; setTotalCountAndSelectAllButton recomputes it after every change.
	 */
	private boolean mAllSel = true;
	private TextView mTvCount;
	private SelectChannelFragmentDelegate mSelectChannelFragmentDelegate;
	/**
	 * Appended to the names of devices that have no ability data, as the resource string wrapped
	 * in " (" and ")".
	 */
	private final String NEVER_CONNECTED = " (" + Utility.getResString(R.string.player_views_channel_selection_page_not_ever_login) + ")";

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.select_channel_layout, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// mSelectBtn must exist before setTotalCountAndSelectAllButton sets its text, so
		// initSelectAllButton has to run before that call.
		initRecyclerView();
		initNavigation();
		initSelectAllButton();
		setTotalCountAndSelectAllButton();

	}

	@Override
	protected void onFragmentVisible() {
		super.onFragmentVisible();

		// initialize select snap shot
		this.mSelSnapShot = new ArrayList<>();

		// Devices without ability data are included here, so restoreSnapShot also resets their
		// channels.
		for (Device device : DeviceManager.getInstance().getDeviceList()) {
			for (Channel channel : device.getAvailableChannelListSorted()) {
				SelBean selBean = new SelBean(device.getDeviceId(), channel.getChannelId(), channel.getIsSelected() > 0);
				mSelSnapShot.add(selBean);
			}
		}
	}

	private void initSelectAllButton() {
		this.mSelectBtn = (TextView) getView().findViewById(R.id.tv_select_all);
		this.mSelectBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (Device device : DeviceManager.getInstance().getDeviceList()) {
					// Devices without ability data are skipped, so their channels keep whatever
					// flag they already had.
					if(device.isHasAbilityData()) {
						for (Channel channel : device.getAvailableChannelListSorted()) {
							channel.setIsSelected(mAllSel ? 1 : 0);
						}
					}
				}

				bcRecyclerAdapter.loadData(getItems());
				setTotalCountAndSelectAllButton();
			}
		});
	}

	/**
	 * The count covers the available channels of every device, but the all-selected test only
	 * looks at devices with ability data. For example, if two of three channels on connected
	 * devices are selected, isAllSelected becomes false, mAllSel becomes true and the button reads
	 * "select all".
	 */
	private void setTotalCountAndSelectAllButton() {
		int count = 0;
		for (Device device : DeviceManager.getInstance().getDeviceList()) {
			for (Channel channel : device.getAvailableChannelListSorted()) {
				if (channel.getIsSelected() > 0) {
					count++;
				}
			}
		}
		this.mTvCount = (TextView) getView().findViewById(R.id.tv_selected_count);
		mTvCount.setText(String.format(Utility.getResString(R.string.player_views_channel_selection_page_seleted), count));

		boolean isAllSelected = true;
		for (Device device : DeviceManager.getInstance().getDeviceList()) {
			if(device.isHasAbilityData()) {
				for (Channel channel : device.getAvailableChannelListSorted()) {
					isAllSelected &= channel.getIsSelected() == 1;
					// The break only leaves the inner loop; later devices are still visited, but
					// &= keeps the result false once it is false.
					if (!isAllSelected)
						break;
				}
			}
		}

		// If no device has ability data, isAllSelected stays true, so the button offers "unselect
		// all".
		mAllSel = !isAllSelected;
		mSelectBtn.setText(mAllSel ? R.string.player_views_channel_selection_page_select_all : R.string.player_views_channel_selection_page_unselect_all);
	}

	private void initNavigation() {
		mNav = (BCNavigationBar) getView().findViewById(R.id.nav_sel_channel);
		mNav.setTitle(R.string.player_views_channel_selection_page_titile);
		mNav.showLeftTv(Utility.getResString(R.string.common_dialog_cancel_button), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				restoreSnapShot();
			}
		});
		mNav.getLeftTv().setTextColor(Utility.getResColor(R.color.blue_gray_text_color_selector));

		mNav.showConfirmTv(Utility.getResString(R.string.common_dialog_done_button), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveIt();
			}
		});
	}

	private void initRecyclerView() {
		RecyclerView rcy = (RecyclerView) getView().findViewById(R.id.select_channel_recycle);
		rcy.setLayoutManager(new LinearLayoutManager(getActivity()));
		rcy.setHasFixedSize(true);
		rcy.setNestedScrollingEnabled(false);

		bcRecyclerAdapter = new BCRecyclerAdapter(getItems());
		rcy.setAdapter(bcRecyclerAdapter);
	}

	/**
	 * Builds a flat row list. An IPC device becomes one row bound to its first unsorted channel.
	 * Any other device becomes a header row, followed by one row per available channel when it has
	 * ability data.
	 */
	private List<Viewable> getItems() {
		ArrayList<Viewable> list = new ArrayList<>();
		ArrayList<Device> deviceList = DeviceManager.getInstance().getDeviceList();
		for (int i = 0; i < deviceList.size(); i++) {
			Device device = deviceList.get(i);
			if (device.getIsIPCDevice()) {
				Channel channel = device.getChannelAtIndexUnsorted(0);
				Device lastDevice = null;
				if (i > 0) {
					lastDevice = deviceList.get(i - 1);
				}

				int selectType;
				// -1 marks an IPC device that has no ability data; otherwise the channel's raw
				// selection value is passed through.
				if (!device.isHasAbilityData()) {
					selectType = -1;
				} else {
					selectType = channel.getIsSelected();
				}

				// The fourth argument is true only when the previous device in the list is not an
				// IPC device. The last argument is 1 with ability data and 2 without.
				SelDeviceItem selDeviceItem = new SelDeviceItem(
						new ChannelSelListener(channel),
						!device.isHasAbilityData() ? device.getName() + NEVER_CONNECTED : device.getName(),
						selectType,
						lastDevice != null && !lastDevice.getIsIPCDevice(),
						device.isHasAbilityData(),
						device.isHasAbilityData() ? 1 : 2
				);

				list.add(selDeviceItem);
			} else {
				// A non-IPC header always passes 2, true and false. Clicking it toggles all of the
				// device's available channels through DeviceSelListener.
				SelDeviceItem selDeviceItem = new SelDeviceItem(
						new DeviceSelListener(device),
						!device.isHasAbilityData() ? device.getName() + NEVER_CONNECTED : device.getName(),
						2,
						true,
						false,
						device.isHasAbilityData() ? 0 : 2
				);
				list.add(selDeviceItem);

				if (device.isHasAbilityData()) {
					for (Channel c : device.getAvailableChannelListSorted()) {
						String name = c.getName();

						// A channel that reports video loss gets the video-loss text appended to
						// its displayed name.
						if (c.getIsVideoLostFromSDK()) {
							name += " (" + Utility.getResString(R.string.player_views_channel_selection_page_video_loss_state) + ")";
						}

						SelChannelItem channelItem;
						SelChannelItem selChannelItem = channelItem = new SelChannelItem(
								new ChannelSelListener(c),
								name,
								c.getIsSelected() > 0
						);
						list.add(selChannelItem);
					}
				}
			}
		}
		return list;
	}

	/**
	 * ANDs the raw selection ints together, so flags 1, 1, 0 give 0 and the result is false. With
	 * no available channels the value stays 1 and the method returns true.
	 */
	private boolean isDeviceAllChannelSelected(Device device) {
		boolean result = false;
		if (device.getChannelListSorted() != null && device.isHasAbilityData()) {
			int isAllSelected = 1;
			for (Channel c : device.getAvailableChannelListSorted()) {
				int isSelected = c.getIsSelected();
				isAllSelected &= isSelected;
			}
			if (isAllSelected > 0) {
				result = true;
			}
		}
		return result;
	}

	@Override
	public boolean onBackPressed() {
		super.onBackPressed();
		if (dataNoChange()) {
			backToLastFragment();
		} else {
			new AlertDialog.Builder(getActivity())
					.setTitle(R.string.player_views_channel_selection_page_titile)
					.setMessage(R.string.remote_config_page_back_to_save_dialog_message)
					.setPositiveButton(R.string.common_dialog_yes_button, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							saveIt();
						}
					}).setNegativeButton(R.string.common_dialog_no_button, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							restoreSnapShot();
						}
					}).show();
		}
		return true;
	}

	/**
	 * Looks up each snapshot entry by device and channel id; channels that appeared after the
	 * snapshot was taken are not compared.
	 */
	private boolean dataNoChange() {
		boolean result = true;
		for (SelBean selBean : this.mSelSnapShot) {
			Channel channel = DeviceManager.getInstance().getChannelByDeviceIdAndChannelId(selBean.deviceID, selBean.channelID);
			if (channel.getIsSelected() > 0 != selBean.selected) {
				result = false;
				break;
			}
		}
		return result;
	}

	/**
	 * Writes the snapshot flags back, then goes to the bottom fragment, whereas saveIt only goes
	 * back one fragment.
	 */
	private void restoreSnapShot() {
		for (SelBean selBean : this.mSelSnapShot) {
			Channel channel = DeviceManager.getInstance().getChannelByDeviceIdAndChannelId(selBean.deviceID, selBean.channelID);
			channel.setIsSelected(selBean.selected ? 1 : 0);
		}
		backToBottomFragment();
	}

	private void saveIt() {
		// Persists first, then notifies the delegate, then navigates away, so the delegate sees
		// data that has already been saved.
		GlobalAppManager.getInstance().updateDBAllChannels();

		mSelectChannelFragmentDelegate.onSave();

		backToLastFragment();
	}

	public void setSelectChannelFragmentDelegate(SelectChannelFragmentDelegate selectChannelFragmentDelegate) {
		this.mSelectChannelFragmentDelegate = selectChannelFragmentDelegate;
	}

	interface SelectChannelFragmentDelegate {
		void onSave();
	}

	private class ChannelSelListener implements View.OnClickListener {
		private final Channel channel;

		private ChannelSelListener(Channel channel) {
			this.channel = channel;
		}

		@Override
		public void onClick(View v) {
			// On a device that is missing or has no ability data, an unselected channel cannot be
			// selected, but a selected one can still be cleared.
			if ((channel.getDevice() == null || !channel.getDevice().isHasAbilityData()) && channel.getIsSelected() == 0) {
				return;
			}
			channel.setIsSelected(channel.getIsSelected() == 0 ? 1 : 0);
			bcRecyclerAdapter.loadData(getItems());
			setTotalCountAndSelectAllButton();
		}
	}

	private class DeviceSelListener implements View.OnClickListener {
		private final Device device;

		private DeviceSelListener(Device device) {
			this.device = device;
		}

		@Override
		public void onClick(View v) {
			// The all-selected test and the toggle below both look only at available channels.
			boolean allSelected = isDeviceAllChannelSelected(device);

			// If any available channel is clear, all of them are set; for example, 1 of 3 selected
			// gives all three set to 1. Only when all are set are they all cleared.
			for (Channel c : device.getAvailableChannelListSorted()) {
				c.setIsSelected(allSelected ? 0 : 1);
			}
			bcRecyclerAdapter.loadData(getItems());
			setTotalCountAndSelectAllButton();
		}
	}
}
