/*
 * Binds the album bean's file list to a RecyclerView grid, where items of type 2 become date
 * header rows and all others become thumbnail cells loaded with Glide. The list reference is taken
 * once in the constructor, so the fragment's notify calls display changes the bean makes to that
 * same list. A tap on a thumbnail either toggles its selection, updating the bean's selected count
 * and telling the delegate, or, outside select mode, asks the delegate to open the preview at that
 * position. The system date format is also read once, at construction.
 */
package com.android.bc.album;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.album.bean.AlbumInfoBean;
import com.android.bc.album.bean.FileInfoBean;
import com.android.bc.sdkdata.remoteConfig.GeneralInfo.BCSYSGeneral;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class AlbumListAdapter extends RecyclerView.Adapter {

    private ArrayList<FileInfoBean> mFileInfoList;
    private Fragment mFragment;

    private AlbumInfoBean mAlbumInfoBean;
    private GoPreviewDelegate mGoPreviewDelegate;
    /**
     * Date order for header rows, read once in the constructor, so a change made while the adapter
     * exists is not picked up.
     */
    private BCSYSGeneral.BC_DATE_TYPE_E mEnu;

    /**
     * Implemented by the hosting fragment: one call opens the preview, the other follows every
     * selection change.
     */
    interface GoPreviewDelegate {
        void onGoPicturePreviewDelegate(int position);
        void onFileSelected();
    }

    AlbumListAdapter(Fragment fragment, AlbumInfoBean albumBean, GoPreviewDelegate goPicturePreviewDelegate) {
        mFragment = fragment;
        mAlbumInfoBean = albumBean;
        mFileInfoList = mAlbumInfoBean.getFileInfoList();
        mGoPreviewDelegate = goPicturePreviewDelegate;
        mEnu = BCSYSGeneral.getSystemDateFormat();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType comes straight from getItemViewType, so any type other than 2 gets the
        // thumbnail layout.
        Context context = parent.getContext();
        RecyclerView.ViewHolder viewHolder;
        // Type 2 is a date header
        if (2 == viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.album_index_item, parent, false);
            viewHolder = new AlbumDateHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.album_normal_item, parent, false);
            viewHolder = new AlbumListHolder(view);
        }
        return viewHolder;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, final int position) {
        final FileInfoBean bean = mFileInfoList.get(position);
        if (2 == getItemViewType(position)) {
            AlbumDateHolder holder = (AlbumDateHolder) viewHolder;
            // The fallback joins the raw numbers without padding. Each known format pads every
            // part to at least two digits, so month 3 prints as 03, and the formats differ only in
            // the order of parts.
            String date = bean.getAddYear() + "/" + bean.getAddMouth() + "/" + bean.getAddDay();
            if (BCSYSGeneral.BC_DATE_TYPE_E.E_BC_OSD_YMD == mEnu)
                date = String.format("%02d/%02d/%02d", bean.getAddYear(), bean.getAddMouth(), bean.getAddDay());
            else if (BCSYSGeneral.BC_DATE_TYPE_E.E_BC_OSD_MDY == mEnu)
                date = String.format("%02d/%02d/%02d", bean.getAddMouth(), bean.getAddDay(), bean.getAddYear());
            else if (BCSYSGeneral.BC_DATE_TYPE_E.E_BC_OSD_DMY == mEnu)
                date = String.format("%02d/%02d/%02d", bean.getAddDay(), bean.getAddMouth(), bean.getAddYear());
            holder.mDateTv.setText(date);
        } else {
            // The duration label appears only for videos with a positive duration; otherwise it is
            // hidden so a recycled cell does not keep an old label.
            final AlbumListHolder holder = (AlbumListHolder) viewHolder;
            // Type 0 is a video
            if (bean.getType() == 0 && bean.getDuration() > 0) {
                holder.mTv.setVisibility(View.VISIBLE);
                holder.mTv.setText(getDurationTime(bean.getDuration()));
            } else {
                holder.mTv.setVisibility(View.GONE);
            }

            // Glide loads from the file path, fits the image inside the cell and shows black while
            // loading.
            Glide.with(mFragment)
                    .load(bean.getPath())
                    .fitCenter()
                    .placeholder(R.color.black)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning true stops Glide from updating the view itself. A failed
                            // video shows the empty-file icon, and any other failed file keeps the
                            // black placeholder. The bound file is asked, as the list may have
                            // changed (files deleted) before the load failed.
                            if (bean.getType() == 0) {
                                ((AlbumListHolder) viewHolder).mImageView.setImageResource(R.drawable.rewind_file_empty);
                            }
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Returning false lets Glide set the loaded image itself.
                            return false;
                        }
                    })
                    .into(holder.mImageView);
            // Select buttons are shown only in select mode, and their state is read from the bean
            // because recycled holders keep the previous cell's state.
            if (mAlbumInfoBean.isSelectMode()) {
                holder.mSelectButton.setVisibility(View.VISIBLE);
                holder.mSelectButton.setSelected(bean.isSelected());
            } else {
                holder.mSelectButton.setVisibility(View.GONE);
            }
            holder.mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button and the bean flag are flipped first, then the count moves by one
                    // in the same direction: with 2 selected, selecting another gives 3. The cell
                    // is then rebound at its current adapter position rather than the position
                    // captured at bind time.
                    if (mAlbumInfoBean.isSelectMode()) {
                        holder.mSelectButton.setSelected(!bean.isSelected());
                        bean.setIsSelected(!bean.isSelected());
                        if (bean.isSelected()) {
                            mAlbumInfoBean.setSelectedFileCount(mAlbumInfoBean.getSelectedFileCount() + 1);
                        } else {
                            mAlbumInfoBean.setSelectedFileCount(mAlbumInfoBean.getSelectedFileCount() - 1);
                        }
                        notifyItemChanged(viewHolder.getAdapterPosition());
                        if (mGoPreviewDelegate != null) {
                            mGoPreviewDelegate.onFileSelected();
                        }
                    } else {
                        if (mGoPreviewDelegate != null) {
                            mGoPreviewDelegate.onGoPicturePreviewDelegate(viewHolder.getAdapterPosition());
                        }
                    }
                }
            });
        }
    }

    /**
     * Whole hours, minutes and seconds are cut from the milliseconds; hours appear only when
     * nonzero and are not padded. 3,725,000 ms gives 1 h, 2 min and 5 s, shown as 1:02:05, and
     * 65,000 ms gives 01:05.
     */
    private String getDurationTime(long durationTimeMillisecond) {
        StringBuilder stringBuilder = new StringBuilder();
        DecimalFormat df = new DecimalFormat("00");
        long currentLengthHour = durationTimeMillisecond / (60 * 60 * 1000);
        long currentLengthMin = (durationTimeMillisecond / (60 * 1000)) % 60;
        long currentLengthSecond = (durationTimeMillisecond / 1000) % 60;

        if (currentLengthHour > 0) {
            stringBuilder.append(currentLengthHour);
            stringBuilder.append(":");
        }
        stringBuilder.append(df.format(currentLengthMin));
        stringBuilder.append(":");
        stringBuilder.append(df.format(currentLengthSecond));
        return stringBuilder.toString();
    }

    @Override
    public int getItemCount() {
        return mFileInfoList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The bean's type is used directly as the view type, which ties the header check here to
        // the one in onCreateViewHolder and to the fragment's span lookup.
        return mFileInfoList.get(position).getType();
    }

    /**
     * Holds the single text view of a date header row.
     */
    static class AlbumDateHolder extends RecyclerView.ViewHolder {
        private TextView mDateTv;

        AlbumDateHolder(View itemView) {
            super(itemView);
            mDateTv = itemView.findViewById(R.id.album_date_tv);
        }
    }

    /**
     * Holds the thumbnail, the select button and the duration label of a file cell.
     */
    static class AlbumListHolder extends RecyclerView.ViewHolder {
        private ImageView mImageView;
        private ImageView mSelectButton;
        private TextView mTv;

        AlbumListHolder(View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.album_normal_image_view);
            mSelectButton = itemView.findViewById(R.id.album_select_button);
            mTv = itemView.findViewById(R.id.album_type_tv);
        }
    }
}
