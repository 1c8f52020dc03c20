package com.example.hourskeep.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.obrevio.hourskeeperfree.R;

import java.util.Map;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * Pages of the invoice preview: one zoomable image per rendered PDF page, keyed 0..size-1. Each
 * page view is tagged with its position, which DetailActivity uses to find the photo to zoom.
 */
public class MyPageAdapter extends PagerAdapter {
	Activity activity;
	Map<Integer, Bitmap> map;

	public MyPageAdapter(Activity m_activity, Map<Integer, Bitmap> mmap) {
		activity = m_activity;
		map = mmap;
	}

	@Override
	public int getCount() {
		// Keys must run 0..size-1, since instantiateItem looks each page up by its position.
		return map.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page view itself is the key object instantiateItem returns.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = activity.getLayoutInflater().inflate(R.layout.edit_photo,
				null);
		ImageViewTouch image = (ImageViewTouch) view.findViewById(R.id.photo);
		image.setImageBitmap(map.get(position));
		view.setTag(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
