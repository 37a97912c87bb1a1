/*
 * Registers the bonded watch's MAC with WeChat's device service. On the ACTION_UPLOAD_MAC_WX
 * broadcast, with network up and a bonded address, it asks the cloud service through
 * SendMsgManager whether the address is already recorded; if not, a background task fetches an
 * access token, then a device id, then posts the authorization request. A response containing
 * successflag makes the task record the address with the cloud service and, back on the main
 * thread, set the application's upload flag and show a toast. Fields set in onReceive are shared
 * with that later work.
 */
package com.belmetro.wx.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.service.ACException;
import com.bradalin.service.ACMsg;
import com.brinomex.utils.L;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belmetro.MyApplication;
import com.belmetro.ablecloud.SendMsgManager;
import com.belmetro.tools.NetWorkHelper;
import com.belmetro.watch.R;
import com.belmetro.wx.bean.DataBean;
import com.belmetro.wx.bean.DeviceIdBean;
import com.belmetro.wx.bean.DeviceListBean;
import com.belmetro.wx.bean.TokenBean;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class UploadMacToWXReceiver extends BroadcastReceiver {
	
	public static final String TAG = UploadMacToWXReceiver.class.getSimpleName();
	public static final String ACTION_UPLOAD_MAC_WX = "ACTION_UPLOAD_MAC_WX";

	/**
	 * Set by each onReceive and read later by the callbacks and the task rather than passed to
	 * them.
	 */
	private Context mContext;
	private MyApplication application;
	private String macAddres = "";
	/** the WeChat API server's address, from the setting wx_api_url */
	private String wxApi;
	/** token url */
	private String tokenUrl = "/cgi-bin/token?grant_type=client_credential&appid=YOUR_APP_ID&secret=YOUR_APP_SECRET";
	/** device id url */
	private String deviceIDUrl = "/device/getqrcode?access_token=";
	/** mac authorization url */
	private String authDeviceUrl = "/device/authorize_device?access_token=";


	/**
	 * Success is a plain substring match on the raw response body, so this must match the server's
	 * JSON text character for character, including the absence of spaces.
	 */
	private String successflag = "\"errcode\":0,\"errmsg\":\"ok\"";

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		wxApi = context.getString(R.string.wx_api_url);
		if (intent.getAction().equals(ACTION_UPLOAD_MAC_WX)) {
			application = (MyApplication)context.getApplicationContext();
			// Skips silently when offline or when no non-empty bonded address is stored.
			if(NetWorkHelper.isNetworkAvailable(context) && application.getBondedDeviceAddress()!= null && !application.getBondedDeviceAddress().equals("")) {
				// Colons are stripped for the WeChat request, so six colon-separated hex pairs
				// become twelve hex digits; the cloud check and uploadMac2AC still use the colon
				// form.
				macAddres = application.getBondedDeviceAddress().replace(":", "");
				L.i(TAG, "mac address = " + macAddres);
				checkIfAddressUpload2AC(application.getBondedDeviceAddress().trim());
			}
		}
	}
	
	private void checkIfAddressUpload2AC(String macAddress) {
		ACMsg msg = new ACMsg();
		msg.setName("isAddressInWx");	
		msg.put("address", macAddress);
		
		SendMsgManager.getSendSerivceIntance().sendMsg(msg, new PayloadCallback<ACMsg>() {
					@Override
					public void success(ACMsg output) {
						// A null or empty address from the cloud means not yet uploaded, which is
						// the only case that starts the HTTP chain; a cloud error just logs.
						String address = output.getACObject("address").get("address");
						if (address != null && !address.equals("")) {
							L.w(TAG, "已经上传 ");
						} else {
							L.w(TAG, "未上传 ");
							new MacAddressAsync().execute();
						}
					}

					@Override
					public void error(ACException e) {
						L.e(TAG, "find mac error " + e.getErrorCode() + "/errorMsg : " + e.getMessage());
					}
				});
	}
	
	/**
	 * Each step needs the previous one's result: no token or no device id ends the chain with
	 * null, and nothing is posted.
	 */
	class MacAddressAsync extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... arg0) {
		
			TokenBean tokenBean = getToken();
			if (tokenBean != null) {
				DeviceIdBean deviceIdBean = getDeviceId(tokenBean.getAccess_token());
				if (deviceIdBean != null) {
					String macResult = postMac2WX(tokenBean.getAccess_token(), deviceIdBean.getDeviceid(), macAddres);
					if (macResult != null && !macResult.equals("") && macResult.contains(successflag)) {
						L.i(TAG, "start postMac 2 ablecloud");
						// Runs on the background thread, before onPostExecute sees the result.
						uploadMac2AC();
					}
					// Returned even on failure so onPostExecute can repeat the success check
					// itself.
					return macResult;
				}
			}
			
			
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Runs on the main thread; the flag and toast happen only when the response contains
			// successflag.
			if (result != null && !result.equals("") && result.contains(successflag)) {
				L.i(TAG, "postMac2WX result = " + result);
				application.editHasUploadMAC2WX(true);
				Toast.makeText(mContext,R.string.wx_attention, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * 须先获取token
	 */
	private TokenBean getToken() {
		 HttpGet httpGet = null; 
		try {
	
			// GET on wxApi plus tokenUrl; the whole body is parsed as TokenBean with Gson, and an
			// empty body or an HTTP or I/O exception yields null.
			httpGet = new HttpGet(wxApi + tokenUrl);
			HttpClient client = new DefaultHttpClient();
			HttpResponse response;
			response = client.execute(httpGet);
			String result = EntityUtils.toString(response.getEntity()); 
			
			if (result != null && !result.equals("")) {
				L.i(TAG, "getToken result received");
				Gson gson = new Gson();
				return gson.fromJson(result, new TypeToken<TokenBean>(){}.getType());
			}
			
			
		} catch (ClientProtocolException e) {
			L.e(TAG, "getToken CLIENT error = " + e.getMessage());
		} catch (ParseException e) {
			L.e(TAG, "getToken Parse error = " + e.getMessage());
		} catch (IOException e) {		
			L.e(TAG, "getToken IO error = " + e.getMessage());
		}				
				
		return null;
	}
	
	private DeviceIdBean getDeviceId(String token) {
		HttpGet httpGet = null; 
		// product_id is 5275 for every watch type, since the SM05 branch assigns the same value.
		int product_id = 5275;
		if (application.getWatchType().equals("SM05")) {
			product_id = 5275;
		}
		
		try {		
			// The token is appended directly after access_token= and product_id follows as a
			// second query parameter; parsing mirrors getToken.
			httpGet = new HttpGet(wxApi + deviceIDUrl+token+"&product_id="+product_id);
			HttpClient client = new DefaultHttpClient();
			HttpResponse response = client.execute(httpGet);
			String result = EntityUtils.toString(response.getEntity()); 
			
			if (result != null && !result.equals("")) {
				L.i(TAG, "getDeviceId result = " + result);
				Gson gson = new Gson();
				return gson.fromJson(result, new TypeToken<DeviceIdBean>(){}.getType());
			}
		} catch (ClientProtocolException e) {
			L.e(TAG, "getDeviceId CLIENT error = " + e.getMessage());
		} catch (ParseException e) {
			L.e(TAG, "getDeviceId PARSE error = " + e.getMessage());
		} catch (IOException e) {
			L.e(TAG, "getDeviceId IO error = " + e.getMessage());
		}	
		
				
		return null;
	}
	
	private String postMac2WX(String token, String deviceId, String macAddress) {
	
		String temp = null;	
		// The request body is a DataBean with one DeviceListBean, device_num "1" and op_type "1";
		// the device settings are fixed strings sent as given.
		DeviceListBean deviceListBean = new DeviceListBean();
		deviceListBean.setId(deviceId);
		deviceListBean.setMac(macAddress);
		deviceListBean.setConnect_protocol("3");
		deviceListBean.setAuth_key("1234567890ABCDEF1234567890ABCDEF");
		deviceListBean.setClose_strategy("1");
		deviceListBean.setConn_strategy("1");
		deviceListBean.setCrypt_method("1");
		deviceListBean.setAuth_ver("1");
		deviceListBean.setManu_mac_pos("-1");
		deviceListBean.setSer_mac_pos("-2");		
		deviceListBean.setBle_simple_protocol("1");
	
		ArrayList<DeviceListBean> list = new ArrayList<DeviceListBean>();
		list.add(deviceListBean);
		DataBean dataBean = new DataBean();
		dataBean.setDevice_num("1");
		dataBean.setDevice_list(list);
		dataBean.setOp_type("1");	
		
		try {
			Gson gson = new Gson();
			String json = gson.toJson(dataBean);
			Log.e(TAG, "json = " + json);
			HttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(wxApi + authDeviceUrl+token);
			// The body is serialized again here, giving the same JSON that was just logged, sent
			// as UTF-8 with an application/json content type.
			StringEntity entity = new StringEntity(gson.toJson(dataBean), "UTF-8");
			entity.setContentType("application/json");
			post.setEntity(entity);
			HttpResponse responString = client.execute(post);
			temp = EntityUtils.toString(responString.getEntity());
		} catch (Exception e) {
			temp = null;
			L.e(TAG, "postMac2WX error = " + e.getMessage());
		}

		return temp;
	}
	
	private void uploadMac2AC() {
		L.i(TAG, "uploadMac2AC");
        String mac = application.getBondedDeviceAddress();
        // An empty address skips the upload; the address is reread from the application, colons
        // included.
        if (!"".equals(mac)) {
            String watch_type ;
            // The type sent is SM05 or SM07 when the watch reports that, and SM0204 for any other
            // type.
            if(application.getWatchType().equals("SM05")){
                watch_type = "SM05";
            }else if (application.getWatchType().equals("SM07")) {
                watch_type = "SM07";
            }else{
                watch_type = "SM0204";
            }

            L.w(TAG,"同步MAC地址数据到服务器");
            ACMsg msg = new ACMsg();
            msg.setName("addAddresToWx");
            msg.put("address", mac);
            msg.put("type",watch_type);

            SendMsgManager.getSendSerivceIntance().sendMsg(msg, new PayloadCallback<ACMsg>() {
                @Override
                public void success(ACMsg output) {
                    L.w(TAG,"同步MAC地址数据到服务器成功");
                }

                @Override
                public void error(ACException error) {
                    L.e("同步MAC地址数据到服务器失败 error = "+error.getMessage());
                }
            });
        }
	}
}
