/*
 * Lets the user choose a daily step goal on a circular seek bar and previews the distance,
 * calories and effort rating it implies. The bar reports progress in units of 1000 steps.
 * onProgressChange converts it, recomputes the estimates from the user's profile and posts
 * sport_aim, whose handler refreshes every label. onResume loads the stored goal, or stores one
 * built from the label's initial number if none exists. Submit saves the goal in the database and
 * the application's progress, sends it out by broadcast and to the cloud profile, then finishes,
 * which makes SportActivity reload.
 */
package com.belmetro.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.VoidCallback;
import com.bradalin.service.ACException;
import com.bradalin.service.ACObject;
import com.belmetro.MyApplication;
import com.belmetro.db.SmaDao;
import com.belmetro.db.entity.AimEntity;
import com.belmetro.db.entity.UserEntity;
import com.belmetro.utils.CircularSeekBarNew;
import com.belmetro.utils.UnitUtils;
import com.belmetro.watch.R;

import java.text.DecimalFormat;

public class SportAimActivity extends Activity implements CircularSeekBarNew.OnSeekChangeListener, View.OnClickListener {
	private TextView steps_v, distence, calories, sport_num, sport_rt;
	private final int sport_aim = 0x00;
	private UserEntity user;
	private SmaDao dao;
	/**
	 * Replaced by the stored goal in onResume or by the seek bar.
	 */
	private int steps = 100000;
	private ImageButton submit_btn;
	private CircularSeekBarNew circularSeekBarNew;
	private MyApplication application;
	private ImageView back_btn;
	private String account;
	/**
	 * Goal in thousands of steps. It stays 0 until a stored goal is loaded or the bar moves.
	 */
	private int progress = 0;
	/**
	 * A default entity, so submit can save even when no goal was stored.
	 */
	private AimEntity aimEntity = new AimEntity();
	float mcalories, mdistance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sport_aim_layout);
		initUI();
	}

	@Override
	public void onProgressChange(CircularSeekBarNew view, int newProgress) {
		// Example: progress 12 gives a goal of 12000 steps.
		steps = view.getProgress() * 1000;
		progress = view.getProgress();

		countDistanceAndCalories(steps);
		handler.sendEmptyMessage(sport_aim);
	}

	/**
	 * The factors already include the division by 1000 done in SportActivity. Sex 1, weight 70 and
	 * 10000 steps give 385. If the profile is missing, the previous estimates stay.
	 */
	private void countDistanceAndCalories(int steps) {
		if (user != null) {
			if (user.getSex() == 1) {
				if(application.getUnit() == 0){
				    mcalories = (float) (0.00055 * user.getWeight() * steps);
				}else{
				    float weightKg = UnitUtils.convertToKg(user.getWeight());
				    mcalories = (float) (0.00055 * weightKg * steps);
				}
			} else {
				if(application.getUnit() == 0){
				    mcalories = (float) (0.00046 * user.getWeight() * steps);
				}else{
				    float weightKg = UnitUtils.convertToKg(user.getWeight());
				    mcalories = (float) (0.00046 * weightKg * steps);
				}
			}
			// Height 200 and 10000 steps give 9 km. The divisor is 1000 times the one in
			// SportActivity.
			mdistance = user.getHight() * steps * 45 / 10000000f;
		}

	}

	private void initUI() {
		application = (MyApplication) getApplication();
		account = application.getAccount();
		circularSeekBarNew = (CircularSeekBarNew) findViewById(R.id.seek_bar);
		circularSeekBarNew.setSeekBarChangeListener(this);
		dao = new SmaDao(this);
		distence = (TextView) findViewById(R.id.distance);
		steps_v = (TextView) findViewById(R.id.steps);
		calories = (TextView) findViewById(R.id.calories);
		sport_num = (TextView) findViewById(R.id.step_aim);
		sport_rt = (TextView) findViewById(R.id.sport_rt);
		back_btn = (ImageView) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		submit_btn = (ImageButton) findViewById(R.id.submit_btn);
		submit_btn.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		user = dao.getUserInfo(account);
		AimEntity aimObject = getAimValue();
		if (aimObject != null) {
			aimEntity = aimObject;
			sport_num.setText(String.valueOf(aimEntity.getSteps()));
			steps = aimEntity.getSteps();
			countDistanceAndCalories(steps);
			// The ring is restored from the application's saved progress, not from the step count.
			// A goal of 0 shows 20.
			if (aimEntity != null && aimEntity.getSteps() > 0) {
				circularSeekBarNew.setProgress(application.getProgress());
			} else {
				circularSeekBarNew.setProgress(20);
			}
			// Submitting without touching the ring keeps the stored goal.
			progress = steps / 1000;
			handler.sendEmptyMessage(sport_aim);
		} else {
			// First visit: the label's initial text must parse as an integer. That number is
			// stored as the goal, and the ring starts at 20.
			int initSteps = Integer.valueOf(sport_num.getText().toString());
			countDistanceAndCalories(initSteps);
			aimEntity.setAccount(account);
			aimEntity.setCalories(mcalories);
			aimEntity.setDistance(mdistance);
			aimEntity.setSteps(initSteps);
			dao.addAim(account, aimEntity);
			application.editProgress(20);
			circularSeekBarNew.setProgress(20);
			DecimalFormat fnum = new DecimalFormat("##0.0");
	        if (application.getUnit() == 0) {
	            distence.setText(fnum.format(mdistance)
	                    + getResources().getString(R.string.distance_unit));
	        } else if (application.getUnit() == 1) {
	            distence.setText(fnum.format(UnitUtils.convertToMile(mdistance))
	                    + getResources().getString(R.string.distance_mile));
	        }

			steps_v.setText(String.valueOf(initSteps) + getResources().getString(R.string.step_unit));
			calories.setText(fnum.format(mcalories) + getResources().getString(R.string.caloire_unit));
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case sport_aim:
				DecimalFormat fnum = new DecimalFormat("##0.0");
				if(application.getUnit() == 0){
	                distence.setText(fnum.format(mdistance) + getResources().getString(R.string.distance_unit));
	            }else if(application.getUnit() == 1){
	                distence.setText(
	                        fnum.format(UnitUtils.convertToMile(mdistance)) + getResources().getString(R.string.distance_mile));
	            }
	              
				steps_v.setText(String.valueOf(steps) + getResources().getString(R.string.step_unit));
				calories.setText(fnum.format(mcalories) + getResources().getString(R.string.caloire_unit));
				sport_num.setText(String.valueOf(steps));
				// Bands by goal: up to 20000, up to 40000, up to 50000, up to 80000, and above.
				// For example, 45000 falls in the third band.
				if (steps <= 20000) {
					sport_rt.setText(getResources().getString(R.string.sport_easy));
				} else if (steps > 20000 && steps <= 40000) {
					sport_rt.setText(getResources().getString(R.string.sport_noral));
				} else if (steps > 40000 && steps <= 50000) {
					sport_rt.setText(getResources().getString(R.string.sport_lively));
				} else if (steps > 50000 && steps <= 80000) {
					sport_rt.setText(getResources().getString(R.string.sport_blood));
				} else if (steps > 80000) {
					sport_rt.setText(getResources().getString(R.string.sport_ballistic));
				}
				break;
			}
		}
	};

	private AimEntity getAimValue() {
		return dao.getAim(account);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			this.finish();
			break;
		case R.id.submit_btn:
			// Without a stored goal, progress stays 0 until the seek bar reports a change. The
			// saved goal is then 20 units, which is 20000 steps.
			if (progress == 0)
			{
				progress = 20;
				steps = 20000;
			}
			// Saved so that onResume can put the ring back at this position.
			application.editProgress(progress);
			aimEntity.setAccount(account);
			aimEntity.setCalories(mcalories);
			aimEntity.setDistance(mdistance);
			aimEntity.setSteps(steps);
			dao.modifyAim(account, aimEntity);
			
			Intent intent = new Intent("AskAction");
            // Carries the new step goal. The cloud profile receives the same value under
            // steps_Aim.
            intent.putExtra("action_key", 39);
            intent.putExtra("steps", steps);
            sendBroadcast(intent);
            ACObject obj = new ACObject();
            obj.put("steps_Aim", steps);
            syncAim(obj);
			// SportActivity reloads based on its request code alone, so the value 0 is not read
			// there.
			setResult(0);
			finish();
			break;
		}
	}

	private void syncAim(ACObject aimObj) {
		// Only success is logged. A failed upload leaves the goal that was already saved locally.
		AC.accountMgr().setUserProfile( aimObj 
        		, new VoidCallback() {

					@Override
					public void success() {
						Log.i("SportAim", "sync sport aim successful");
					}

					@Override
					public void error(ACException exception) {
					}
		
				});
	}

}
