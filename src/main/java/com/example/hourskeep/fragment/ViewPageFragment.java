package com.example.hourskeep.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrevio.hourskeeperfree.R;

/**
 * Pages the timesheet by week (page 0) and by month (page 1), both weekFragment. SlidingActivity
 * keeps one instance; its view is kept too, because the pages live in the activity's fragment
 * manager and stay attached to this pager.
 */
public class ViewPageFragment extends Fragment
{
	View view;
	ViewPager pager;
	int page;

	/** The page to show: 0 week, 1 month. */
	public void setpage(int page)
	{
		this.page = page;
		if (pager != null)
		{
			pager.setCurrentItem(page);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		if (view != null)
		{
			// out of the frame the fragment manager wrapped it in the last time
			((ViewGroup) view.getParent()).removeView(view);
			return view;
		}
		view = inflater.inflate(R.layout.view_pager, null);
		pager = (ViewPager) view.findViewById(R.id.pager);
		// the kept view's saved state would put back the page shown before setpage
		pager.setSaveEnabled(false);
		pager.setAdapter(new FragmentPagerAdapter(getFragmentManager())
		{
			@Override
			public int getCount()
			{
				return 2;
			}

			@Override
			public Fragment getItem(int position)
			{
				weekFragment fragment = new weekFragment();
				Bundle args = new Bundle();
				args.putInt("index", position);
				fragment.setArguments(args);
				return fragment;
			}
		});
		pager.setCurrentItem(page);
		return view;
	}
}
