/*
 * Shows a three-page swipeable intro before login. initUI inflates one page per guide image into a
 * list handed to a PagerAdapter. The page listener keeps three indicator dots in step with the
 * current page. Only the last page's button is visible, and pressing it opens LoginActivity and
 * closes the intro.
 */
package com.belmetro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belmetro.BaseActivity;
import com.belmetro.watch.R;

import java.util.ArrayList;

public class WelcomeActivity extends BaseActivity
{
	private ViewPager pager;
	private MyAdapter adapter;
	private ImageView point_one,point_two,point_three;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_layout);
		initUI();
	}

	private void initUI()
	{
		pager = (ViewPager) findViewById(R.id.viewpager);
		ArrayList<View> vlist = new ArrayList<View>();
		// Each page inflates the same item layout and gets its own background; only the third
		// page's go button is shown and wired to this activity's onClick.
		for (int j = 0; j < 3; j++)
		{
			View item_v = LinearLayout.inflate(getBaseContext(),
					R.layout.welcome_item_layout, null);
			Button go_btn = (Button) item_v.findViewById(R.id.go_btn);
			if (j == 0)
			{
				item_v.setBackgroundResource(R.drawable.lead_one);
				go_btn.setVisibility(View.GONE);
			} else if (j == 1)
			{
				item_v.setBackgroundResource(R.drawable.lead_two);
				go_btn.setVisibility(View.GONE);
			} else if (j == 2)
			{
				go_btn.setVisibility(View.VISIBLE);
				go_btn.setOnClickListener(this);
				item_v.setBackgroundResource(R.drawable.lead_three);
			}
			vlist.add(item_v);
		}
		adapter = new MyAdapter(vlist);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(listener);
		point_one=(ImageView) findViewById(R.id.point_one);
		// The first dot is selected by hand because onPageSelected does not fire for the initial
		// page.
		point_one.setSelected(true);
		point_two=(ImageView) findViewById(R.id.point_two);
		point_three=(ImageView) findViewById(R.id.point_three);
	}

	private ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener()
	{

		@Override
		public void onPageSelected(int position)
		{
			initPoint(position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{

		}

		@Override
		public void onPageScrollStateChanged(int state)
		{

		}
	};

	/**
	 * All dots are cleared first so that exactly one is lit; an index outside 0 to 2 leaves none
	 * selected.
	 */
	private void initPoint(int index)
	{
		point_one.setSelected(false);
		point_two.setSelected(false);
		point_three.setSelected(false);
		switch (index)
		{
		case 0:
			point_one.setSelected(true);
			break;
		case 1:
			point_two.setSelected(true);
			break;
		case 2:
			point_three.setSelected(true);
			break;
		default:
			break;
		}
	}

	private class MyAdapter extends PagerAdapter
	{
		private ArrayList<View> vlist;

		public MyAdapter(ArrayList<View> mlist)
		{
			this.vlist = mlist;
		}

		@Override
		public int getCount()
		{
			return vlist != null ? vlist.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object obj)
		{
			// Identity comparison works because instantiateItem returns the page View itself as
			// its key.
			return view == obj;
		}

		/**
		 * Views stay in the list and are re-added when a page comes back into range; any exception
		 * is swallowed and null is returned.
		 */
		public Object instantiateItem(ViewGroup container, int position)
		{
			Object o = null;
			try
			{
				if (vlist != null)
					container.addView(vlist.get(position));
				o = vlist != null ? vlist.get(position) : null;
			} catch (Exception e)
			{
			}
			return o;
		}

		public void destroyItem(ViewGroup container, int position, Object object)
		{
			// Only detaches the view; the list still holds it for reuse.
			container.removeView((View) (object));
		}
	}

	@Override
	public void onClick(View v)
	{
		// BaseActivity's click handling runs first.
		super.onClick(v);
		switch (v.getId())
		{
		case R.id.go_btn:
			startActivity(new Intent(getBaseContext(), LoginActivity.class));
			// Finishing keeps the intro out of the back stack once login opens.
			finish();
			break;
		default:
			break;
		}
	}
}
