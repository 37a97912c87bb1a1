/*
 * Runs a three-page help pager, where each page inflates the same item layout with its own
 * background. Only the last page shows the go button, which opens LoginActivity and closes this
 * screen. Three indicator dots follow the pager through a page-change listener that selects the
 * dot for the current page. The adapter keeps the three prebuilt views and adds or removes them
 * from the pager's container as pages come and go.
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

/**
 * Help Activity
 *
 */
public class HelpActivity extends BaseActivity {
    private ViewPager pager;
    private MyAdapter adapter;
    /**
     * One dot per page; the selected state marks the page on screen.
     */
    private ImageView point_one,point_two,point_three;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_layout);
        initUI();
    }
    
    private void initUI() {
        pager = (ViewPager) findViewById(R.id.viewpager);
        ArrayList<View> vlist = new ArrayList<View>();
        for (int j = 0 ; j < 3 ; j++) {
            View item_v = LinearLayout.inflate(getBaseContext(), R.layout.welcome_item_layout, null);
            Button go_btn = (Button) item_v.findViewById(R.id.go_btn);
            if (j == 0) {
            	item_v.setBackgroundResource(R.drawable.help_1);
            	go_btn.setVisibility(View.GONE);
			} else if (j == 1) {
				item_v.setBackgroundResource(R.drawable.help_2);
				go_btn.setVisibility(View.GONE);
			} else if (j == 2) {
				// Only the third page gets a visible button and a click listener, so onClick can
				// receive go_btn only from there.
				go_btn.setVisibility(View.VISIBLE);
				go_btn.setOnClickListener(this);
	            item_v.setBackgroundResource(R.drawable.help_3);
			} 
            
            vlist.add(item_v);
        }
        adapter = new MyAdapter(vlist);
        pager.setAdapter(adapter);
        
        // The listener only updates the dots; scroll callbacks are left empty.
        pager.setOnPageChangeListener(listener);
        point_one = (ImageView) findViewById(R.id.point_one);
        // The first dot is selected up front, since the listener runs only when the page changes.
        point_one.setSelected(true);
        point_two = (ImageView) findViewById(R.id.point_two);
        point_three = (ImageView) findViewById(R.id.point_three);;
    }
    
    @SuppressWarnings("deprecation")
    private void initPoint(int position) {
        point_one.setSelected(false);
        point_two.setSelected(false);
        point_three.setSelected(false);
        switch (position) {
        case 0:
            point_one.setSelected(true);
            break;
        case 1:
            point_two.setSelected(true);
            break;
        case 2:
            point_three.setSelected(true);
            break;
        }
        
    }
    
    private ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
        
        @Override
        public void onPageSelected(int position) {
            initPoint(position);
        }
        
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            
        }
        
        @Override
        public void onPageScrollStateChanged(int state) {
            
        }
    };
    
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.go_btn:
            // Help is finished after starting login, so Back from the login screen does not return
            // here.
            startActivity(new Intent(getBaseContext(), LoginActivity.class));
            finish();
            break;
        }
    }
    
    /**
     * Pages are views built once in initUI; instantiateItem adds a view to the container and
     * returns the view itself as the page key, which isViewFromObject compares by identity.
     */
    private class MyAdapter extends PagerAdapter {
        
        private ArrayList<View> vlist;
        
        public MyAdapter(ArrayList<View> mlist) {
            this.vlist = mlist;
            
        }
        
        @Override
        public int getCount() {
            
            return vlist == null ? 0 : vlist.size();
        }
        
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
        
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = null;
            try {
                
                if (vlist != null) {
                    container.addView(vlist.get(position));
                }
                item = vlist == null ? null : vlist.get(position);
                
            } catch (Exception e) {
            }
            
            return item;
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the view lets the same view be added again when the pager brings its page
            // back.
            container.removeView((View) object);
        }
        
    }
    
}
