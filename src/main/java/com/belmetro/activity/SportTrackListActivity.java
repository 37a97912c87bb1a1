/*
 * Lists sport tracks (date, start time, end time, speed, distance) and rebuilds that list on every
 * resume. MyAdapter reads the `lists` field directly, with ViewHodler caching each row's text
 * views, so replacing the list and re-attaching the adapter is enough to show new rows. Tapping a
 * row opens SportTrackActivity. Long-pressing a row opens a confirm dialog whose submit refreshes
 * the adapter. The back button finishes the activity.
 */
package com.belmetro.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.belmetro.MyApplication;
import com.belmetro.db.SmaDao;
import com.belmetro.db.entity.TrackEntity;
import com.belmetro.entity.TrackListBean;
import com.belmetro.watch.R;

import java.util.ArrayList;
import java.util.Comparator;

public class SportTrackListActivity extends Activity implements OnClickListener {
	private ImageButton back;
	private ListView listview;
	/**
	 * Created once in onCreate and reused; it holds no data of its own and always reads `lists`.
	 */
	private MyAdapter adapter;
	/**
	 * Replaced with a new list on each onResume; null until then, which getCount guards against.
	 */
	private ArrayList<TrackListBean> lists;

	/**
	 * Re-read from the application on every resume, so an account change made elsewhere is picked
	 * up when the screen returns.
	 */
	private String userAccount;
	private MyApplication application;
	private SmaDao dao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sport_tracklist_layout);
		dao = new SmaDao(this);
		application = (MyApplication) getApplication();
		// Must exist before onResume, because initData attaches it to the ListView.
		adapter = new MyAdapter();
		initView();
	}

	private void initView() {

		listview = (ListView) findViewById(R.id.sport_tracklist);
		listview.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				showDeleteDialog(position);
				// Returning true consumes the long-press, so the item-click listener does not also
				// fire for the same touch.
				return true;
			}
		});

		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// No position or track data is put in the Intent; every row opens the same screen.
				startActivity(new Intent(SportTrackListActivity.this,
						SportTrackActivity.class));
			}
		});

		back = (ImageButton) findViewById(R.id.back_btn);

		back.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		userAccount = application.getAccount();
		// Runs on every resume, so returning from SportTrackActivity shows a freshly built list.
		initData();
	}

	private void initData() {

		testData();
	}

	private void testData() {
		lists = new ArrayList<TrackListBean>();
		// Builds eight beans. For example, i = 3 gives distance "3000km", speed "4km/h", start
		// "9:00" and end "14:00".
		for (int i = 0; i < 8; i++) {
			TrackListBean bean = new TrackListBean();
			bean.setDate("2015-11-0" + (i + 2));
			bean.setDistance(i * 1000 + "km");
			bean.setSpeed((i + 1) + "km/h");
			bean.setStart_time((i + 6) + ":00");
			bean.setEnd_time((i + 11) + ":00");
			lists.add(bean);
		}

		// Re-attaching the adapter makes the ListView query getCount and getView again against the
		// new `lists`.
		listview.setAdapter(adapter);
	}

	/**
	 * 提示是否删除运动轨迹
	 */
	protected void showDeleteDialog(final int position) {
		// The title feature must be requested before setContentView. The cancel and submit views
		// can only be found after the layout is set.
		final Dialog dialog = new Dialog(this, R.style.DeleteDialogStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.dialog_delete);
		TextView cancel = (TextView) dialog.findViewById(R.id.delete_cancel);
		TextView submit = (TextView) dialog.findViewById(R.id.delete_submit);

		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				adapter.notifyDataSetChanged();
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reports 0 while `lists` is still null rather than throwing.
			return lists == null ? 0 : lists.size();
		}

		@Override
		public Object getItem(int position) {
			return lists.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply the position; there is no separate stable id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHodler hodler;
			// A null convertView means no recycled row is available, so one is inflated and its
			// views are looked up once.
			if (convertView == null) {
				hodler = new ViewHodler();
				convertView = View.inflate(SportTrackListActivity.this,
						R.layout.sporttrack_item_layout, null);
				hodler.date = (TextView) convertView
						.findViewById(R.id.track_item_date);
				hodler.start_time = (TextView) convertView
						.findViewById(R.id.track_item_starttime);
				hodler.end_time = (TextView) convertView
						.findViewById(R.id.track_item_endtime);
				hodler.speed = (TextView) convertView
						.findViewById(R.id.track_item_speed);
				hodler.distance = (TextView) convertView
						.findViewById(R.id.track_item_distince);
				// Storing the holder in the tag lets recycled rows skip findViewById.
				convertView.setTag(hodler);
			} else {
				hodler = (ViewHodler) convertView.getTag();
			}
			// Appending "" turns a null field into the text "null" instead of passing null to
			// setText.
			hodler.date.setText(lists.get(position).getDate() + "");
			hodler.start_time.setText(lists.get(position).getStart_time() + "");
			hodler.end_time.setText(lists.get(position).getEnd_time() + "");
			hodler.speed.setText(lists.get(position).getSpeed() + "");
			hodler.distance.setText(lists.get(position).getDistance() + "");
			return convertView;
		}

	}

	private class ViewHodler {
		TextView start_time;
		TextView end_time;
		TextView distance;
		TextView speed;
		TextView date;
	}

	/**
	 * Orders tracks by descending track ID. It returns 1 when next's ID is larger, so pre = 3 and
	 * next = 5 gives 1, and 5 sorts before 3.
	 */
	Comparator<TrackEntity> timeComparator = new Comparator<TrackEntity>() {

		@Override
		public int compare(TrackEntity pre, TrackEntity next) {
			return next.getTrack_ID() > pre.getTrack_ID() ? 1
					: next.getTrack_ID() == pre.getTrack_ID() ? 0 : -1;
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;

		default:
			break;
		}
	}
}
