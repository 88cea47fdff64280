/*
 * Generic view holder that keeps an image view of type T and a volatile sequence number, readable
 * through getters.
 */
package com.android.bc.remoteConfig.TimeLapse;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

public class TimeLapseBaseImageHolder<T extends ImageView> extends RecyclerView.ViewHolder
{
	protected T mImageView;
	
	protected volatile int seq = 0;

	public TimeLapseBaseImageHolder(View itemView)
	{
		super(itemView);
	}

	public int getSeq()
	{
		return seq;
	}

	public T getImageView()
	{
		return mImageView;
	}
}
