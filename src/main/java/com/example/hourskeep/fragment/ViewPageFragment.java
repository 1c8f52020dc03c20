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
 * Pages the timesheet by week (page 0) and by month (page 1), both weekFragment.
 */
public class ViewPageFragment extends Fragment
{
	View view;
	ViewPager pager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.view_pager, null);
		pager = (ViewPager) view.findViewById(R.id.pager);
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
		return view;
	}
}
