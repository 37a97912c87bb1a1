/*
 * Shows a step-count leaderboard for the logged-in user. On every resume, if the network is
 * reachable and the user is logged in, it reads today's step total from the local database and
 * submits it with AC.rankingMgr().set. Only after that call succeeds does it request a ranking
 * page with scan, and it hands the returned list to the adapter on the UI thread. The adapter
 * shows each entry's place, nick name, score and avatar. Avatars load through a Volley ImageLoader
 * whose cache is the activity's mMap, and getView also reads that map directly.
 */
package com.belmetro.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;
import com.bradalin.service.ACException;
import com.bradalin.service.ACRankingValue;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.brinomex.utils.L;
import com.brinomex.utils.NetWorkManager;
import com.belmetro.MyApplication;
import com.belmetro.db.SmaDao;
import com.belmetro.db.entity.SportEntity;
import com.belmetro.watch.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.WeakHashMap;

public class RankActivity extends Activity implements View.OnClickListener{
	
	private ListView lv;
	/**
	 * Created in init and stopped in onDestroy; the avatar requests of mImageLoader all go through
	 * this queue.
	 */
	private RequestQueue mRequestQueue;
	private ImageLoader mImageLoader;
	private SmaDao mSmaDao;
	private RankAdapter mAdapter;
	private MyApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rank);
		init();
		initView();
	}

	/**
	 * Must run before initView, which attaches mAdapter to the list view; the adapter starts over
	 * an empty list, so the empty view shows until a ranking arrives.
	 */
	private void init() {
		application = (MyApplication) getApplication();
		mRequestQueue = Volley.newRequestQueue(this);
		// mMap is assigned by its field initializer when the activity is constructed, before
		// onCreate calls init, so these callbacks never see it as null.
		mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
			
			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				// Volley stores each downloaded avatar here under its URL, which is how getView
				// can later find the bitmap in mMap without a request.
				mMap.put(url, bitmap);
				
			}
			
			@Override
			public Bitmap getBitmap(String url) {
				return mMap.get(url);
			}
		});
		mAdapter = new RankAdapter(new ArrayList<ACRankingValue>());
		mSmaDao = new SmaDao(this);
		
	}
	
	private void initView() {
		lv = (ListView) findViewById(R.id.lv);
		lv.setAdapter(mAdapter);
		// Shown whenever the adapter's count is zero: before the first scan result, and when the
		// user is offline or logged out.
		lv.setEmptyView(findViewById(R.id.tv_empty));
		
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.tv_title).setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		// Runs on every return to the screen, so the score is submitted again and the ranking
		// refreshed each time; offline or logged out, nothing is sent and the previous list stays.
		super.onResume();
		String account = ((MyApplication)getApplication()).getAccount();
		// Key of today's record in the database: four-digit year, month and day joined by hyphens,
		// in the default locale.
		String date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
		if(NetWorkManager.isNetworkAvailable(this)) {
			boolean hasLogin = application.getHasLogin();
			if(hasLogin){
				// The day's total, as the sport screen shows it (getTodaySteps reads one 15-minute slot).
				SportEntity today = mSmaDao.getCurDaySportData(date, account);
				// With no record for today the score submitted is 0, not skipped.
				int steps = today == null ? 0 : today.getSteps();
				L.i("steps = " + steps);
				AC.rankingMgr().set("china", 0, steps, new VoidCallback() {
					@Override
					public void error(ACException e) {
						L.i("error >>>> " + e.toString());
					}
					@Override
					public void success() {
						// Chained inside set's success so the page already counts the score just
						// submitted; if set fails, scan is never called and the list is not
						// refreshed.
						AC.rankingMgr().scan("china", "day", 0, 1, 10, "desc", new PayloadCallback<List<ACRankingValue>>() {
							@Override
							public void error(ACException e) {
								L.i("error >>>> " + e.toString());
							}
							
							@Override
							public void success(final List<ACRankingValue> rankings) {
								L.i("success >>>> " + rankings.toString());
								// Posting to the list view runs setData, and so
								// notifyDataSetChanged, on the UI thread whichever thread delivers
								// this callback.
								lv.post(new Runnable() {
									@Override
									public void run() {
										mAdapter.setData(rankings);
									}
								});
							}
						});
						
					}
				});
			} 
		}
				
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the queue's dispatcher threads started in init.
		mRequestQueue.stop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			// Drops requests still queued under this activity as their tag before the screen
			// closes.
			mRequestQueue.cancelAll(RankActivity.this);
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 头像图片的内存缓存
	 */
	private WeakHashMap<String, Bitmap> mMap = new WeakHashMap<String, Bitmap>();
	
	/**
	 * Holds a reference to the list given to it; setData swaps in a new list rather than copying
	 * into the old one.
	 */
	class RankAdapter extends BaseAdapter {
		private List<ACRankingValue> mList;
		private LayoutInflater mInflater;
		
		public RankAdapter(List<ACRankingValue> list) {
			mList = list;
		}
		
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			ViewHolder vh;
			// A new row is inflated and gets a ViewHolder, which tags itself on the row; a
			// recycled row takes its holder back from that tag.
			if (v == null) {
				if (mInflater == null)
					mInflater = LayoutInflater.from(parent.getContext());
				v = mInflater.inflate(R.layout.item_rank, parent, false);
				vh = new ViewHolder(v);
			} else
				vh = (ViewHolder) v.getTag();
			// The place is joined to an empty string so setText gets text; an int alone would be
			// read as a string resource id.
			vh.tv_ranking.setText(mList.get(position).getPlace() + "");
			vh.tv_name.setText(mList.get(position).getProfile().getString("nick_name"));
			vh.tv_steps.setText("" + mList.get(position).getScore());
			String url = mList.get(position).getProfile().getString("header_icon_url");
			// A cache hit sets the bitmap at once; on a miss the NetworkImageView fetches the URL
			// through mImageLoader, which then fills mMap.
			Bitmap bitmap = mMap.get(url);
			if(bitmap == null){
				vh.iv_icon.setImageUrl(mList.get(position).getProfile().getString("header_icon_url"), mImageLoader);
			} else {
				vh.iv_icon.setImageBitmap(bitmap);		
			}
			return v;
		}

		public void setData(List<ACRankingValue> list) {
			mList = list;
			notifyDataSetChanged();
		}

		class ViewHolder {
			private TextView tv_ranking, tv_name, tv_steps;
			private NetworkImageView iv_icon;

			public ViewHolder(View v) {
				tv_ranking = (TextView) v.findViewById(R.id.tv_ranking);
				tv_name = (TextView) v.findViewById(R.id.tv_name);
				tv_steps = (TextView) v.findViewById(R.id.tv_steps);
				iv_icon = (NetworkImageView) v.findViewById(R.id.iv_icon);
				v.setTag(this);
			}
		}
	}
}
