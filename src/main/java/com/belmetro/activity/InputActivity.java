/*
 * Collects the user's profile (nickname, age, sex, height, weight, display unit and avatar) on a
 * form that onResume prefills from a UserEntity passed in the launching intent. Tapping the unit
 * row swaps the labels and converts any typed height and weight between metric and imperial
 * through UnitUtils. goNext copies the form into the shared entity and sends it to the cloud
 * account manager through updateUser, whose success callback writes it to the local SmaDao store.
 * goNext then opens MainActivity or BondActivity depending on whether a device is bonded. A
 * receiver registered in onCreate is unregistered in onDestroy, and the activity's class name is
 * stored in the application as the current activity while it runs.
 */
package com.belmetro.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.VoidCallback;
import com.bradalin.service.ACException;
import com.bradalin.service.ACObject;
import com.belmetro.BaseActivity;
import com.belmetro.HomeKeyEventReceiver;
import com.belmetro.HomeKeyListener;
import com.belmetro.MyApplication;
import com.belmetro.db.SmaDao;
import com.belmetro.db.entity.UserEntity;
import com.belmetro.utils.ImageHelper;
import com.belmetro.utils.UnitUtils;
import com.belmetro.watch.R;

import java.io.File;

public class InputActivity extends BaseActivity implements View.OnClickListener,HomeKeyListener{

    private EditText nickNamev, _age, high, weight;
    private Button next_btn;
    private RadioButton manRadio, womanRadio;
    private RadioGroup sexRadio;
    private String age_v;
    private String nickName,h,w;
    /**
     * 1 means man and 0 means woman, set by the radio listener; the default of 0 matches woman
     * until a button is checked.
     */
    private int sex = 0;
    private SmaDao dao;
    /**
     * account comes from the intent in onResume and can be replaced there by the entity's account,
     * while client_id and password come from the application in init.
     */
    private String client_id,account,password;
    private MyApplication application;
    /**
     * One entity is reused by every goNext call, so a form field left empty keeps whatever value
     * the entity already held.
     */
    private UserEntity user = new UserEntity();
    private ImageView header_icon;
    private String header_url;
    /**
     * 0 is metric and 1 is imperial (inch and weight labels); onClick toggles it and onResume
     * restores it from the entity or the application.
     */
    private int unit = 0;
    private TextView metricUnit;
    private TextView inchUnit,hightUnit,weightUnit;
    private LinearLayout unitSet;
    HomeKeyEventReceiver homeKeyListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.input_layout);
        init();
        // The receiver listens for ACTION_CLOSE_SYSTEM_DIALOGS, which the system broadcasts when
        // the home key is pressed; it must be unregistered in onDestroy to match this
        // registration.
        homeKeyListener = new HomeKeyEventReceiver(this);
        registerReceiver(homeKeyListener,new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    private void init() {
        nickNamev = (EditText) findViewById(R.id.nick_name);
        _age = (EditText) findViewById(R.id.age);
        sexRadio = (RadioGroup) findViewById(R.id.radiogroup);
        high = (EditText) findViewById(R.id.high);
        weight = (EditText) findViewById(R.id.weight);
        next_btn = (Button) findViewById(R.id.next_btn);

        sexRadio.setOnCheckedChangeListener(listener);
        next_btn.setOnClickListener(this);
        dao = new SmaDao(this);
        application = (MyApplication) getApplication();
        client_id = application.getClientID();
        password = application.getPwd();
        header_icon = (ImageView) findViewById(R.id.header_icon);
        header_icon.setOnClickListener(this);
        header_url = application.getHeaderIcon_url();

        manRadio = (RadioButton) findViewById(R.id.man);
        womanRadio = (RadioButton) findViewById(R.id.woman);
        unitSet = (LinearLayout) findViewById(R.id.unit_set);
        unitSet.setOnClickListener(this);
        metricUnit = (TextView) findViewById(R.id.metric_unit);
        inchUnit = (TextView) findViewById(R.id.inch_unit);
        hightUnit = (TextView) findViewById(R.id.high_unit);
        weightUnit = (TextView) findViewById(R.id.weight_unit);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.unit_set:
                // Both values are read before unit flips, so they are still in the old unit and
                // are converted into the new one.
                String mWeight = weight.getText().toString().trim();
                String mHight = high.getText().toString().trim();
                // Metric to imperial: a typed weight of 70 is replaced by convertToLbs(70.0f) and
                // a typed height by convertToInch, and the labels switch to the inch strings;
                // empty fields are left empty. Text that is not a number makes Float.valueOf
                // throw.
                if (unit == 0) {
                    unit = 1;
                    metricUnit.setTextColor(getResources().getColor(R.color.unit_gray));
                    inchUnit.setTextColor(getResources().getColor(R.color.black));
                    hightUnit.setText(getResources().getString(R.string.inch_hight_unit));
                    weightUnit.setText(getResources().getString(R.string.inch_weight_unit));

                    if (mWeight != null && !mWeight.equals("")) {
                        weight.setText("" + UnitUtils.convertToLbs(Float.valueOf(mWeight)));
                    }
                    if (mHight != null && !mHight.equals("")) {
                        high.setText("" + UnitUtils.convertToInch(Float.valueOf(mHight)));
                    }

                } else if (unit == 1) {
                    // Imperial back to metric, using convertToKg and convertToCm on whatever is
                    // currently typed.
                    unit = 0;
                    metricUnit.setTextColor(getResources().getColor(R.color.black));
                    inchUnit.setTextColor(getResources().getColor(R.color.unit_gray));
                    hightUnit.setText(getResources().getString(R.string.hight_unit));
                    weightUnit.setText(getResources().getString(R.string.weight_unit));

                    if (mWeight != null && !mWeight.equals("")) {
                        weight.setText("" + UnitUtils.convertToKg(Float.valueOf(mWeight)));
                    }
                    if (mHight != null && !mHight.equals("")) {
                        high.setText("" + UnitUtils.convertToCm(Float.valueOf(mHight)));
                    }
                }
                break;
            case R.id.next_btn:
                goNext();
                break;
            case R.id.header_icon:
                // The camera hands its photo back as the Bitmap that onActivityResult shows.
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1);
                break;
        }
    }

    @SuppressWarnings("deprecation")
    private void goNext(){
        age_v = _age.getText().toString();
        h= high.getText().toString()	;
        w= weight.getText().toString();

        user.setNickName(nickNamev.getText().toString());

        // Each numeric field is parsed only when non-empty; an empty field leaves the entity's
        // previous value in place.
        if(age_v != null && !"".equals(age_v)){
            user.setAge(Integer.parseInt(_age.getText().toString()));
        }
        if(h!=null && !"".equals(h)){
            // Height is rounded to a whole number, so "170.6" is stored as 171, while weight keeps
            // its fraction. Both stay in the unit shown on screen, which is saved with them below.
            user.setHight(Math.round(Float.valueOf(high.getText().toString())));
        }
        if(w!=null && !"".equals(w)){
            user.setWeight(Float.valueOf(weight.getText().toString()));
        }
        user.setSex(sex);
        user.setUnit(unit);
        // The application copy of the unit is what onResume falls back to when an entity has a
        // negative unit.
        application.editUnit(unit);
        user.setAccount(account);
        user.setClient_id(client_id);
        user.setHeader_url(header_url);

        // updateUser returns at once; navigation below does not wait, and the local database is
        // written only if the upload succeeds.
        updateUser(user);

        // The nickname is sent in its own call, since updateUser does not put it in the profile
        // object; both outcomes are ignored.
        AC.accountMgr().changeNickName(user.getNickName(), new VoidCallback() {
            @Override
            public void success() {

            }
            @Override
            public void error(ACException e) {

            }
        });

        boolean isBonded = application.getBonded();

        // Bonded goes straight to MainActivity, otherwise to BondActivity; finish removes the form
        // from the back stack either way.
        if(isBonded){
            startActivity(new Intent(this,MainActivity.class));
        }else{
            startActivity(new Intent(this,BondActivity.class));
        }
        finish();
    }

    /**
     * Sends height, weight, sex, age and avatar path as the cloud profile. These keys are the ones
     * LeadingActivity reads back after login, so renaming one here breaks that sync.
     */
    private void updateUser(final UserEntity user) {
        ACObject obj = new ACObject();
        obj.put("hight", user.getHight());
        obj.put("weight",user.getWeight());
        obj.put("sex",user.getSex());
        obj.put("age",user.getAge());
        obj.put("header_url", user.getHeader_url());
        obj.put("device_type", "android");

        AC.accountMgr().setUserProfile(obj, new VoidCallback() {
            @Override
            public void success() {
                Toast.makeText(context,getResources().getString(R.string.input_msg), 80).show();
                // An existing row for the account is updated with flag 0; otherwise the entity is
                // inserted as a new user.
                int rt = dao.checkUserExist(account);
                if(rt>0){
                    dao.modifyUserInfo(account,user,0);
                }else{
                    dao.addUser(user);
                }
            }

            @Override
            public void error(ACException e) {
                Log.e("InputActivity", "error : " +e.getMessage());
            }
        });
    }

    /**
     * Maps the checked radio id to the sex code; any other id leaves sex unchanged.
     */
    private RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.man:
                    sex = 1;
                    break;
                case R.id.woman:
                    sex = 0;
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        int userAge;
        int h;
        float w;

        // Runs on every resume, including after the camera returns, so the fields are refilled
        // from the intent each time an entity is present.
        Intent inputIntent = getIntent();
        UserEntity entity = (UserEntity) inputIntent.getSerializableExtra("user");
        account = inputIntent.getStringExtra("user_account");
        nickName = inputIntent.getStringExtra("nickName");
        if(nickName != null && !"".equals(nickName)){
            nickNamev.setText(nickName);
        }
        // The avatar path comes from the application in init and is decoded only when it names an
        // existing regular file.
        if(header_url != null && !"".equals(header_url)){
            File file =new File(header_url);
            if(file!=null && file.isFile()){
                Bitmap bmp= BitmapFactory.decodeFile(header_url);
                header_icon.setImageBitmap(bmp);
            }
        }

        if (entity != null) {
            nickNamev.setText(entity.getNickName());
            userAge = entity.getAge();
            // Zero or negative age, height and weight are shown as empty fields rather than as
            // numbers.
            if (userAge <= 0) {
                _age.setText("");
            } else {
                _age.setText(String.valueOf(userAge));
            }
            h = entity.getHight();
            if (h <= 0) {
                high.setText("");
            } else {
                high.setText(String.valueOf(h));
            }
            w = entity.getWeight();
            if (w <= 0) {
                weight.setText("");
            } else {
                weight.setText(String.valueOf(w));
            }
            int gende = entity.getSex();
            // Sex 0 checks woman and any other value checks man; checking a button fires the radio
            // listener, which sets the sex field to match.
            if (gende == 0) {
                womanRadio.setChecked(true);
            } else {
                manRadio.setChecked(true);
            }
            account = entity.getAccount();

            Log.e("MainActivity","input unit = "+entity.getUnit());
            // A negative unit on the entity means none was saved, so the application's stored unit
            // is used. Any value other than 0 or 1 shows the metric labels but is kept as is in
            // unit.
            if(entity.getUnit()<0) {
                unit = application.getUnit();
            }else{
                unit = entity.getUnit();
            }
            if(unit == 0) {
                metricUnit.setTextColor(getResources().getColor(R.color.black));
                inchUnit.setTextColor(getResources().getColor(R.color.unit_gray));
                hightUnit.setText(getResources().getString(R.string.hight_unit));
                weightUnit.setText(getResources().getString(R.string.weight_unit));
            }else if(unit == 1){
                metricUnit.setTextColor(getResources().getColor(R.color.unit_gray));
                inchUnit.setTextColor(getResources().getColor(R.color.black));
                hightUnit.setText(getResources().getString(R.string.inch_hight_unit));
                weightUnit.setText(getResources().getString(R.string.inch_weight_unit));
            }else {
                metricUnit.setTextColor(getResources().getColor(R.color.black));
                inchUnit.setTextColor(getResources().getColor(R.color.unit_gray));
                hightUnit.setText(getResources().getString(R.string.hight_unit));
                weightUnit.setText(getResources().getString(R.string.weight_unit));
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the stored current activity here pairs with gotoActivity setting it.
        unregisterReceiver(homeKeyListener);
        application.editCurActivity("");
    }

    @Override
    public void gotoActivity(boolean isTop) {
        // Stores this class's full name as the application's current activity; isTop is not used.
        application.editCurActivity(InputActivity.class.getName());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // 结果码为成功时
        if (resultCode == RESULT_OK) {
            // ACTION_IMAGE_CAPTURE without an output file returns a small thumbnail under the
            // "data" extra; requestCode is not checked. The rounded bitmap is only displayed, and
            // header_url is not changed.
            Bundle extras = data.getExtras();
            if (extras != null) {
                Bitmap photo = extras.getParcelable("data");
                header_icon.setImageBitmap(ImageHelper.toRoundBitmap(photo));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes this activity, then goNext still saves the form and
        // opens the next screen.
        super.onBackPressed();
        goNext();
    }

}
