/*
 * Sends payment-data requests as UTF-8 form posts to ChannelAndroid.getPaydataUrl and hands the
 * outcome to a PayDataCallBack. Each public method queues its work on the Cocos2dx GL thread, so
 * the HTTP call and the callback run there, not on the caller's thread. If no GL surface view
 * exists, nothing is sent and the callback is never called. Any exception during the post shows a
 * short toast through showTip and reports PAYDATA_FAIL with the exception text.
 */
package com.m2.m2frame;

import android.widget.Toast;

import com.m2.sdk.ChannelAndroid;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;

public class PayData {
	/**
	 * Status codes passed as the first callback argument; the second argument is the result text
	 * or the error description.
	 */
	public static final int PAYDATA_SUCCESS = 0;
	public static final int PAYDATA_FAIL =1;

	/**
	 * Posts the platform id and the whole JSON object as one "data" field.
	 */
	public static void getPayData(final JSONObject jsonObj, final PayDataCallBack callback) {
		Cocos2dxGLSurfaceView v = Cocos2dxGLSurfaceView.getInstance();
		if(v != null){
			v.queueEvent(new Runnable(){
				@Override
				public void run() {
					HttpPost httpRequest = new HttpPost(ChannelAndroid.getPaydataUrl);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("platform",ChannelAndroid.getCurrentPlatform()+""));
					//data 中的双引号需要转义
					String data = jsonObj.toString().replace("\"", "\\\"");
					params.add(new BasicNameValuePair("data",data));
					String strResult = "";
					try {
						httpRequest.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
		    	        HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
		    	        // Only status 200 counts as success; any other status reports PAYDATA_FAIL
		    	        // with the status line.
		    	        if (httpResponse.getStatusLine().getStatusCode() == 200) {
		    	        	strResult = EntityUtils.toString(httpResponse.getEntity());
		    	        	try {
								JSONObject jsonObject = new JSONObject(strResult);
								// When the body is JSON with ret 0, the callback gets only the
								// "reslut" field. A non-JSON body, another ret value or a missing
								// key leaves the raw body. Example: {"ret":0,"reslut":"abc"}
								// yields abc, while {"ret":1} yields the whole text.
								if(jsonObject.getInt("ret") == 0){
									strResult = jsonObject.getString("reslut");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
		    	        	System.out.println(strResult);
		    	        	callback.getPayDataResult(PAYDATA_SUCCESS,strResult);
		    	        } else {
		    	        	System.out.println("Error Response" + httpResponse.getStatusLine().toString());
		    	        	callback.getPayDataResult(PAYDATA_FAIL,httpResponse.getStatusLine().toString());
		    	        }
					} catch (Exception e) {
						showTip("网络信号弱，获取数据失败，请更换网络！");
						callback.getPayDataResult(PAYDATA_FAIL,e.toString());
						e.printStackTrace();
					}
				}
			});
		}

	}
	/**
	 * Same flow as getPayData, but the form carries the platform, two fixed values and five fields
	 * copied from jsonObj.
	 */
	public static void getPayDataNew(final JSONObject jsonObj, final PayDataCallBack callback) {
		Cocos2dxGLSurfaceView v = Cocos2dxGLSurfaceView.getInstance();
		if(v != null){
			v.queueEvent(new Runnable(){
				@Override
				public void run() {
					HttpPost httpRequest = new HttpPost(ChannelAndroid.getPaydataUrl);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					
					try {
						params.add(new BasicNameValuePair("platform",ChannelAndroid.getCurrentPlatform()+""));
						params.add(new BasicNameValuePair("acctype","zFbApp")); //参数先写死zhifubaoo
						params.add(new BasicNameValuePair("appv","taptap"));
						
						// A missing key throws here and is only printed, so the request is still
						// sent with the parameters added before it.
						params.add(new BasicNameValuePair("orderid",jsonObj.getString("orderid")));
						params.add(new BasicNameValuePair("subject",jsonObj.getString("subject")));
						params.add(new BasicNameValuePair("money",jsonObj.getString("money"))); 
						params.add(new BasicNameValuePair("body",jsonObj.getString("body"))); 
						params.add(new BasicNameValuePair("params",jsonObj.getString("params"))); 
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					String strResult = "";
					try {
						httpRequest.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
		    	        HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
		    	        if (httpResponse.getStatusLine().getStatusCode() == 200) {
		    	        	strResult = EntityUtils.toString(httpResponse.getEntity());
		    	        	try {
								JSONObject jsonObject = new JSONObject(strResult);
								if(jsonObject.getInt("ret") == 0){
									strResult = jsonObject.getString("reslut");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
		    	        	System.out.println(strResult);
		    	        	callback.getPayDataResult(PAYDATA_SUCCESS,strResult);
		    	        } else {
		    	        	System.out.println("Error Response" + httpResponse.getStatusLine().toString());
		    	        	callback.getPayDataResult(PAYDATA_FAIL,httpResponse.getStatusLine().toString());
		    	        }
					} catch (Exception e) {
						showTip("网络信号弱，获取数据失败，请更换网络！");
						callback.getPayDataResult(PAYDATA_FAIL,e.toString());
						e.printStackTrace();
					}
				}
			});
		}

	}

	/**
	 * Sends seven fields taken from jsonObj and no platform id. On status 200 the raw body goes to
	 * the callback without the ret unwrapping used above.
	 */
	public static void getWechatPayData(final JSONObject jsonObj, final PayDataCallBack callback) {
		Cocos2dxGLSurfaceView v = Cocos2dxGLSurfaceView.getInstance();
		if(v != null){
			v.queueEvent(new Runnable(){
				@Override
				public void run() {
					HttpPost httpRequest = new HttpPost(ChannelAndroid.getPaydataUrl);
					List<NameValuePair> params = new ArrayList<NameValuePair>();

					try {
						params.add(new BasicNameValuePair("appid",jsonObj.getString("appid")));
						params.add(new BasicNameValuePair("body",jsonObj.getString("body")));
						params.add(new BasicNameValuePair("orderid",jsonObj.getString("orderid")));

						params.add(new BasicNameValuePair("money",jsonObj.getString("money")));
						params.add(new BasicNameValuePair("attach",jsonObj.getString("attach")));
						params.add(new BasicNameValuePair("acctype",jsonObj.getString("acctype")));
						params.add(new BasicNameValuePair("appv",jsonObj.getString("appv")));

					} catch (JSONException e) {
						e.printStackTrace();
					}

					String strResult = "";
					try {
						httpRequest.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
						HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							strResult = EntityUtils.toString(httpResponse.getEntity());

							System.out.println(strResult);
							callback.getPayDataResult(PAYDATA_SUCCESS,strResult);
						} else {
							System.out.println("Error Response" + httpResponse.getStatusLine().toString());
							callback.getPayDataResult(PAYDATA_FAIL,httpResponse.getStatusLine().toString());
						}
					} catch (Exception e) {
						showTip("网络信号弱，获取数据失败，请更换网络！");
						callback.getPayDataResult(PAYDATA_FAIL,e.toString());
						e.printStackTrace();
					}
				}
			});
		}

	}

	/**
	 * A toast must be shown on the UI thread while callers run on the GL thread, hence
	 * runOnUiThread.
	 */
	private static void showTip(final String message){

		AppActivity.getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {

				Toast toast = Toast.makeText(AppActivity.getActivity(), message, Toast.LENGTH_SHORT);
				toast.show();
			}
		});
		
	}
}
