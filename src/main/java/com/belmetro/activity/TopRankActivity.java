/*
 * Ranking screen: onCreate inflates toprank_layout, and xUtils then fills the name, rank and list
 * views marked with @ViewInject.
 */
package com.belmetro.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.belmetro.BaseActivity;
import com.belmetro.watch.R;

/**
 * 达人榜
 * @ClassName TopRankActivity
 */
public class TopRankActivity extends BaseActivity {

	
	@ViewInject(R.id.u_name)
	TextView u_name;
	
	@ViewInject(R.id.u_rank)
	TextView u_rank;
	
	@ViewInject(R.id.rank_list)
	ListView list_v;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.toprank_layout);
		// Must run after setContentView, because the annotated ids are looked up in the view tree
		// that was just set; no adapter is attached to the list here.
		ViewUtils.inject(this);
		
		
		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * 
	 * @ClassName MyAdapter 
	 */
	class MyAdapter extends BaseAdapter{

		public MyAdapter() {
			
		}

		@Override
		public int getCount() {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return null;
		}
		
		
	}
	
}
