/*
 * Shows time-lapse tasks as grid cards, each backed by an item model that wraps a
 * TimeLapseTaskData with edit-mode, file-info-fetched and downloading flags. A full bind fills the
 * name, the date or a generating label, the duration, the delete button and the thumbnail. Video
 * thumbnails come from the task's YUV cover as an RGB565 bitmap, and other thumbnails come from an
 * image file through Glide. Clicks, attach and detach are forwarded to a delegate, and attach asks
 * for file info until notifyItemChanged(data) marks the item as fetched. Edit-mode changes use a
 * payload bind that updates only the delete button and the card.
 */
package com.android.bc.remoteConfig.TimeLapse;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.remoteConfig.Model.TimeLapseTaskData;
import com.android.bc.remoteConfig.Model.TimeLapseVideoPlayerModel;
import com.android.bc.util.Utility;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TimeLapseAlbumAdapter extends RecyclerView.Adapter<TimeLapseAlbumAdapter.TimeLapseAlbumItemHolder>
{
	/**
	 * The list is held by reference, as given to setModel and returned by getModels, so a caller
	 * that changes it must also notify the adapter.
	 */
	private ArrayList<TimeLapseAlbumItemModel> mModels = new ArrayList<>();
	private TimeLapseAlbumItemHolderDelegate   mDelegate;

	public TimeLapseAlbumAdapter(TimeLapseAlbumItemHolderDelegate delegate)
	{
		mDelegate = delegate;
	}

	@NonNull
	@Override
	public TimeLapseAlbumItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
	{
		View view = LayoutInflater.from(parent.getContext())
		                          .inflate(R.layout.time_lapse_album_item_layout, parent, false);
		return new TimeLapseAlbumItemHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull final TimeLapseAlbumItemHolder holder, final int position)
	{
		// Full bind: every view is rewritten because a recycled holder still carries the last
		// item's state.
		String itemName = mModels.get(position).getData().getNameFormProperty();
		final boolean isVideoType = mModels.get(position).getData().isVideoType();
		final boolean isGenerating = mModels.get(position).getData().isGenerating();

		String date;
		if (isGenerating)
		{
			date = Utility.getResString(R.string.timelapse_scene_generating);
		}
		else
		{
			date = mModels.get(position).getData().getStartTimeFormProperty(true);
		}

		// A zero duration gives empty text, and the check below shows the text only for one second
		// or more. For example, 75 is formatted by getFileTimeStrFromSecond and shown, while 0 or
		// a negative value hides the view.
		long duration = mModels.get(position).getData().getVideoDuration();
		String durationString;
		if (duration == 0)
		{
			durationString = "";
		}
		else
		{
			durationString = Utility.getFileTimeStrFromSecond(duration);
		}
		if (1 <= duration)
		{
			holder.mDurationTv.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.mDurationTv.setVisibility(View.GONE);
		}

		holder.mDurationTv.setText(durationString);

		holder.mDateTv.setText(date);
		holder.mItemNameTv.setText(itemName);

		// The delete button appears only in edit mode and only for tasks that are not generating,
		// so a generating task cannot be deleted from here.
		holder.mDeleteButton.setVisibility(mModels.get(position).isEditMode()
		                                   && !isGenerating ? View.VISIBLE : View.GONE);
		if (mModels.get(position).isEditMode() && isGenerating)
		{
			holder.mCardView.setAlpha(0.6F);
			holder.mCardView.setClickable(false);
		}
		else
		{
			holder.mCardView.setAlpha(1);
			holder.mCardView.setClickable(true);
		}

		holder.mCardView.setAlpha(isGenerating && mModels.get(position).isEditMode() ? 0.6F : 1);
		// The duration strip is shown for video tasks only, even when a duration is set.
		holder.mDurationLayout.setVisibility(isVideoType ? View.VISIBLE : View.GONE);
		holder.mCardView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The position is read at click time rather than captured from the bind, so later
				// inserts and removals still resolve to the tapped item. Taps are ignored in edit
				// mode, where only the delete button acts.
				if (mDelegate != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION)
				{
					if (!mModels.get(holder.getAdapterPosition()).mIsEditMode)
					{
						mDelegate.onItemClick(mModels.get(holder.getAdapterPosition()));
					}
				}
			}
		});

		holder.mDeleteButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mDelegate != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION)
				{
					mDelegate.onDeleteClick(mModels.get(holder.getAdapterPosition()).getData());
				}
			}
		});

		// The overlay follows the downloading flag, which is computed once when the model is
		// built.
		holder.mDownloadingLayout.setVisibility(mModels.get(position).mIsDownloading ? View.VISIBLE : View.GONE);

		if (mModels.get(position).getData().isVideoType())
		{
			// When a video task has no YUV cover, no thumbnail load is started.
			if (mModels.get(position).getData().getVideoCoverYUV() != null)
			{
				final TimeLapseTaskData taskData = mModels.get(position).getData();
				// The thread only posts a runnable to the image view, so the conversion and the
				// Glide load run on the main thread. At that point the view's current width and
				// height size the bitmap.
				Thread thread = new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						holder.mThumbnailImageView.post(new Runnable()
						{
							@Override
							public void run()
							{
								// The holder may have been recycled or moved before this runs.
								int currentPosition = holder.getAdapterPosition();
								if (currentPosition == RecyclerView.NO_POSITION || currentPosition >= mModels.size()
								    || mModels.get(currentPosition).getData() != taskData)
								{
									return;
								}
								// The bitmap is made at the image view's current size. If the view
								// has not been laid out, that size can be zero.
								Bitmap bitmap = taskData.getVideoCoverYUV()
								                       .getRgb565Bitmap(holder.mThumbnailImageView.getWidth(),
								                                        holder.mThumbnailImageView.getHeight());
								Glide.with(holder.mThumbnailImageView).load(bitmap).into(holder.mThumbnailImageView);
							}
						});
					}
				});
				thread.start();
			}
		}
		else
		{
			// Non-video tasks load their thumbnail from a local file path, and a null or empty
			// path skips the load.
			if (!TextUtils.isEmpty(mModels.get(position).getData().getThumbnailImagePath()))
			{
				Glide.with(holder.mThumbnailImageView).load(new File(mModels.get(position).getData()
				                                                            .getThumbnailImagePath())).into(
						holder.mThumbnailImageView);
			}
		}
	}

	@Override
	public void onViewAttachedToWindow(@NonNull TimeLapseAlbumItemHolder holder)
	{
		// File info is requested on each attach until the item's fetched flag is set by
		// notifyItemChanged(TimeLapseTaskData), so items scrolled into view fetch lazily.
		if (mDelegate != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION)
		{
			if (!mModels.get(holder.getAdapterPosition()).isIsHaveGetFileInfo())
			{
				mDelegate.ViewAttached(mModels.get(holder.getAdapterPosition()).getData());
			}
		}
		super.onViewAttachedToWindow(holder);
	}

	@Override
	public void onBindViewHolder(
			@NonNull final TimeLapseAlbumItemHolder holder, final int position, @NonNull List<Object> payloads)
	{

		// With no payload this falls back to the full bind. Any payload, such as the 0 sent by
		// setEditMode, updates only the edit-mode views, so thumbnails are not reloaded.
		if (payloads.isEmpty())
		{
			onBindViewHolder(holder, position);
		}
		else
		{
			final boolean isGenerating = mModels.get(position).getData().isGenerating();
			holder.mDeleteButton.setVisibility(mModels.get(position).isEditMode()
			                                   && !isGenerating ? View.VISIBLE : View.GONE);
			if (mModels.get(position).isEditMode() && isGenerating)
			{
				holder.mCardView.setAlpha(0.6F);
				holder.mCardView.setClickable(false);
			}
			else
			{
				holder.mCardView.setAlpha(1);
				holder.mCardView.setClickable(true);
			}

			holder.mCardView.setAlpha(isGenerating && mModels.get(position).isEditMode() ? 0.6F : 1);
		}
	}

	@Override
	public void onViewDetachedFromWindow(@NonNull TimeLapseAlbumItemHolder holder)
	{
		super.onViewDetachedFromWindow(holder);
		int position = holder.getAdapterPosition();
		// A holder with no adapter position (NO_POSITION is -1) has no model to report, so nothing
		// is sent to the delegate.
		if (position < 0)
		{
			return;
		}
		if (mDelegate != null)
		{
			mDelegate.onViewDetached(mModels.get(holder.getAdapterPosition()).getData());
		}
	}

	@Override
	public int getItemCount()
	{
		return mModels.size();
	}

	public void setModel(ArrayList<TimeLapseAlbumItemModel> model)
	{
		mModels = model;
	}

	public ArrayList<TimeLapseAlbumItemModel> getModels()
	{
		return mModels;
	}

	/**
	 * Each item is notified with payload 0, which routes it to the partial bind.
	 */
	public void setEditMode(boolean isEditMode)
	{
		for (int i = 0; i < mModels.size(); i++)
		{
			mModels.get(i).setIsEditMode(isEditMode);
			notifyItemChanged(i, 0);
		}
	}

	/**
	 * Matches by id with TextUtils.equals, so two null ids also match, and stops at the first
	 * match. Because no payload is passed, the item gets a full rebind and reloads its thumbnail.
	 */
	public void notifyItemChanged(TimeLapseTaskData data)
	{
		if (mModels == null || mModels.size() == 0)
		{
			return;
		}
		for (int i = 0; i < mModels.size(); i++)
		{
			TimeLapseAlbumItemModel model = mModels.get(i);
			if (TextUtils.equals(model.getData().getId(), data.getId()))
			{
				model.setIsHaveGetFileInfo(true);
				notifyItemChanged(i);
				break;
			}
		}
	}

	/**
	 * Removes only the first model whose id matches and notifies a removal of one item at that
	 * index. If nothing matches, nothing happens.
	 */
	public void deleteTaskData(TimeLapseTaskData taskData)
	{
		for (int i = 0; i < mModels.size(); i++)
		{
			if (TextUtils.equals(mModels.get(i).getData().getId(), taskData.getId()))
			{
				mModels.remove(i);
				notifyItemRangeRemoved(i, 1);
				return;
			}
		}
	}

	/**
	 * Removes every model whose task data reports it was deleted, one id lookup per hit.
	 */
	public void deleteItemIfTaskHaveDeleted()
	{
		if (mModels == null || mModels.size() == 0)
		{
			return;
		}
		// walk backwards so removing an item does not skip the one after it
		for (int i = mModels.size() - 1; i >= 0; i--)
		{
			if (mModels.get(i).getData().isHaveDeleted())
			{
				deleteTaskData(mModels.get(i).getData());
			}
		}
	}

	/**
	 * Looks up the card's child views once per holder so that binding does not search the layout
	 * again.
	 */
	public static class TimeLapseAlbumItemHolder extends RecyclerView.ViewHolder
	{
		private final View mDurationLayout;
		private final TextView mDurationTv;
		private final ImageView mThumbnailImageView;
		private final View mDeleteButton;
		private final View mCardView;
		private final TextView mItemNameTv;
		private final TextView mDateTv;
		private final View mDownloadingLayout;

		public TimeLapseAlbumItemHolder(View itemView)
		{
			super(itemView);
			mThumbnailImageView = itemView.findViewById(R.id.thumbnail_image_view);
			mDownloadingLayout = itemView.findViewById(R.id.download_layout);
			mDateTv = itemView.findViewById(R.id.date_text_view);
			mCardView = itemView.findViewById(R.id.time_lapse_album_item_card_view);
			mDurationTv = itemView.findViewById(R.id.time_lapse_duration_tv);
			mDurationLayout = itemView.findViewById(R.id.time_lapse_duration_layout);
			mDeleteButton = itemView.findViewById(R.id.time_lapse_album_item_delete_button);
			mItemNameTv = itemView.findViewById(R.id.time_lapse_album_item_name_tv);
		}
	}

	public static class TimeLapseAlbumItemModel
	{
		private TimeLapseTaskData mData;
		private boolean           mIsEditMode;
		private boolean           mIsHaveGetFileInfo;
		private boolean           mIsDownloading;

		public TimeLapseAlbumItemModel(TimeLapseTaskData data, boolean mIsEditMode)
		{
			this.mIsHaveGetFileInfo = false;
			this.mData = data;
			this.mIsEditMode = mIsEditMode;
			// An item counts as downloading when the shared static progress is strictly between 0
			// and 100 and the shared task id matches this task's id, ignoring case. For example,
			// progress 40 for the same id gives true, while 0 or 100 gives false.
			this.mIsDownloading = (TimeLapseVideoPlayerModel.sLastProgress > 0
			                       && TimeLapseVideoPlayerModel.sLastProgress < 100) && TimeLapseVideoPlayerModel.sTaskID.equalsIgnoreCase(data.getId());
		}

		public boolean isIsHaveGetFileInfo()
		{
			return mIsHaveGetFileInfo;
		}

		public void setIsHaveGetFileInfo(boolean mIsHaveGetFileInfo)
		{
			this.mIsHaveGetFileInfo = mIsHaveGetFileInfo;
		}

		public boolean isEditMode()
		{
			return mIsEditMode;
		}

		public void setIsEditMode(boolean mIsEditMode)
		{
			this.mIsEditMode = mIsEditMode;
		}

		public TimeLapseTaskData getData()
		{
			return mData;
		}

		public void setData(TimeLapseTaskData mData)
		{
			this.mData = mData;
		}
	}

	/**
	 * Callbacks from the adapter: a tap outside edit mode, a delete tap, an attach of an item
	 * without file info, and any detach that has a position.
	 */
	public interface TimeLapseAlbumItemHolderDelegate
	{
		void onItemClick(TimeLapseAlbumItemModel timeLapseAlbumItemModel);
		void onDeleteClick(TimeLapseTaskData taskInfo);
		void ViewAttached(TimeLapseTaskData data);
		void onViewDetached(TimeLapseTaskData data);
	}
}
