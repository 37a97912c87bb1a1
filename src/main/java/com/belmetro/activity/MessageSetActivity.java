/*
 * Lists installed apps with a checkbox each and saves each app's checked state as a boolean keyed
 * by package name in the "sma" preferences. onCreate finds the views and starts a spinning loading
 * image. Each onResume starts a worker thread that runs getAppInfos, which builds the list, stores
 * it in appInfos and posts SUCCESS to the handler. The handler then runs initData on the main
 * thread, which stops the spinner and attaches MyAdapter. MyAdapter reads appInfos and the
 * preferences directly.
 */
package com.belmetro.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinomex.utils.L;
import com.belmetro.db.SmaDao;
import com.belmetro.entity.AppInfo;
import com.belmetro.watch.R;

import java.util.ArrayList;
import java.util.List;

public class MessageSetActivity extends Activity
{

	private ImageView loading;
	private RotateAnimation animation;
	private ListView applist_lv;
	private ImageButton msg_back_btn;
	private PackageManager pm;
	/**
	 * Null until the first load; the adapter indexes into it by list position.
	 */
	private List<AppInfo> appInfos;
	/**
	 * Message code that getAppInfos posts once the list is ready.
	 */
	private static final int SUCCESS = 1;
	private SmaDao dao;
	/**
	 * Keys are package names and values say whether the app is selected; a missing key reads as
	 * false.
	 */
	private SharedPreferences preferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messageset_layout);
		pm = getPackageManager();
		dao = new SmaDao(this);
		preferences = getSharedPreferences("sma", MODE_PRIVATE);
		initView();
	}

	private void initView()
	{
		loading = (ImageView) findViewById(R.id.loading);
		applist_lv = (ListView) findViewById(R.id.applist_lv);
		msg_back_btn = (ImageButton) findViewById(R.id.msg_back_btn);
		msg_back_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		// Pivots at 0.5 of the image's own width and height, so it spins about its centre, one
		// turn per 1500 ms, until initData cancels it.
		animation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(1500);
		animation.setRepeatCount(RotateAnimation.INFINITE);
		animation.setRepeatMode(RotateAnimation.RESTART);
		loading.startAnimation(animation);
	}

	/**
	 * Reached only through the handler, after getAppInfos has set appInfos. An empty list attaches
	 * no adapter, so the list stays blank with the spinner hidden.
	 */
	private void initData()
	{
		animation.cancel();
		loading.setVisibility(View.GONE);
		if (appInfos != null && appInfos.size() > 0)
		{
			applist_lv.setAdapter(new MyAdapter());
		}

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Runs on every resume, so returning to this screen reloads the apps and replaces the
		// adapter.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				appInfos = getAppInfos();
			}
		}).start();

	}

	/**
	 * Unknown packages default to unselected.
	 */
	private boolean isSelect(String packagename)
	{
		return preferences.getBoolean(packagename, false);
	}
	
	/**
	 * Created on the thread that constructs the activity, so initData runs there and not on the
	 * worker.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SUCCESS:		
				initData();	
				break;
			default:
				break;
			}			
		};
	};

	/**
	 * Skips this app's own package. It loads the icon and label for every other package before
	 * filterApp decides whether to keep it, and it logs every package either way.
	 */
	public List<AppInfo> getAppInfos()
	{
		List<AppInfo> infos = new ArrayList<AppInfo>();
		// This flag also returns packages that were uninstalled but kept their data.
		List<ApplicationInfo> applicationInfos = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
		for (ApplicationInfo info : applicationInfos)
		{
			AppInfo appInfo = new AppInfo();
			String packageName = info.packageName.trim();
			if ("com.belmetro.watch".equals(packageName))
			{
				continue;
				}
			appInfo.setPackagename(packageName);
			Drawable app_icon = info.loadIcon(pm);
			appInfo.setApp_icon(app_icon);
			String app_name = info.loadLabel(pm).toString();
			appInfo.setApp_name(app_name);
			if(filterApp(info)){
				infos.add(appInfo);
			}
			L.i("packageName = " + packageName + ",app_name = " + app_name);
		}
		appInfos = infos; // before SUCCESS: initData may run before the worker's own assignment
		Message msg = Message.obtain();
		msg.what = SUCCESS;
		handler.sendMessage(msg );
		return infos;
	}
	/**
	 * Keeps apps without FLAG_SYSTEM and system apps that have been updated. Example: flags with
	 * only FLAG_SYSTEM give false; FLAG_SYSTEM with FLAG_UPDATED_SYSTEM_APP gives true; neither
	 * flag gives true.
	 */
	public boolean filterApp(ApplicationInfo info){
        //有些系统应用是可以更新的，如果用户自己下载了一个系统的应用来更新了原来的，它还是系统应用，这个就是判断这种应用的  

        if((info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0){  
            return true;  

        //判断是不是系统应用  

        }else if((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0 ){  
            return true;  
        }  
        return false;  
    } 

	/**
	 * One row per entry of appInfos, with the checkbox bound to that package's preference.
	 */
	private  class MyAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return (appInfos != null && appInfos.size() > 0) ? appInfos.size() : 0;
		}

		@Override
		public Object getItem(int position)
		{
			return (appInfos != null && appInfos.size() > 0) ? appInfos.get(position) : null;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// A recycled row brings its holder in the tag, so the child views are looked up only
			// once per inflated row.
			ViewHodler hodler = null;
			if (convertView == null)
			{
				hodler = new ViewHodler();
				convertView = View.inflate(MessageSetActivity.this, R.layout.appinfo_item_layout, null);
				hodler.app_icon = (ImageView) convertView.findViewById(R.id.appicon);
				hodler.app_name = (TextView) convertView.findViewById(R.id.appname);
				hodler.app_select = (CheckBox) convertView.findViewById(R.id.appselect);
				convertView.setTag(hodler);
			}
			else
			{
				hodler = (ViewHodler) convertView.getTag();
			}
			hodler.app_icon.setImageDrawable(appInfos.get(position).getApp_icon());
			hodler.app_name.setText(appInfos.get(position).getApp_name());
			final int index = position;
			// The new listener must be attached before setChecked below. Otherwise setChecked on a
			// recycled row would fire the previous row's listener and save this row's state under
			// the other package.
			hodler.app_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					if(isChecked){
						// commit writes the value synchronously before returning.
						preferences.edit().putBoolean(appInfos.get(index).getPackagename(), true).commit();
					}else{
						preferences.edit().putBoolean(appInfos.get(index).getPackagename(),false).commit();
					}
				}
			});
			hodler.app_select.setChecked(isSelect(appInfos.get(position).getPackagename()));
			return convertView;
		}
	}

	private class ViewHodler
	{
		private ImageView app_icon;
		private TextView app_name;
		private CheckBox app_select;
	}
	private CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			
		}
	};
}
