/*
 * Keeps one asynchronous and one synchronous HTTP client as static state. Both share a single
 * persistent cookie store, which whichever init method runs first creates and later calls reuse.
 * The client getters create their client lazily, and doGet and doPost go through getHttpClient, so
 * a request works before any explicit init. Every GET or POST URL passes through getAppendUrl,
 * which adds app version, platform, device model, channel and OS version. getInstance records a
 * context only on its first call, and getAppendUrl and getAsyncHttpClient use that stored context.
 */
package com.seltaro.yundongker.network;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;
import com.seltaro.yundongker.utils.DeviceUtil;
import com.seltaro.yundongker.utils.LogUtil;
import com.seltaro.yundongker.utils.PackageUtil;
import com.seltaro.yundongker.utils.Utils;

import java.io.File;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

/**
 * AsyncHttpClient的封装类，内部使用单例，供全局保持同一个HttpClient
 */
public class AsyncHttpUtil {
	private static final String TAG="AsyncHttpUtil";
	private static AsyncHttpUtil mInstance = null;
	private static AsyncHttpClient asyncHttpClient = null;
	private static Context mContext = null;
    /**
     * Shared by both clients and null until initAsync, initSync or getAsyncHttpClient creates it,
     * so getCookieStore can return null before then.
     */
    private static CookieStore mCookie = null;
    private static AsyncHttpClient syncHttpClient=null;
    
    public static CookieStore getCookieStore(){
    	return mCookie;
    }
    /**
     * 同步请求和异步请求的Cookie都是同一个,本来异步和同步可以分别设置Cookie
     * 但是由于Cookie是存在SharePrefrence中的所以还是同一个
     */
    private AsyncHttpUtil() {
    	
    }
    /**
     * Each call replaces the async client with a new one, but the cookie store is built only while
     * still null, so saved cookies carry over.
     */
    public static synchronized void initAsync(Context c){
    	if(mCookie==null){
    		mCookie = new PersistentCookieStore(c);
    	}
    	asyncHttpClient=new AsyncHttpClient();
        asyncHttpClient.setCookieStore(mCookie);
    }
    public static synchronized void initSync(Context c){
    	if(mCookie==null){
    		mCookie = new PersistentCookieStore(c);
    	}
    	syncHttpClient=new SyncHttpClient();
    	syncHttpClient.setCookieStore(mCookie);
    }
    public static AsyncHttpClient getHttpClient(Context c){
    	if(asyncHttpClient==null){
    		initAsync(c);
    	}
    	return asyncHttpClient;
    }
    public static AsyncHttpClient getSyncHttpClient(Context c){
    	if(syncHttpClient==null){
    		initSync(c);
    	}
    	return syncHttpClient;
    }
    /**
     * The context is stored only on the first call; later calls return the same instance and
     * ignore their argument.
     */
    public static synchronized AsyncHttpUtil getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AsyncHttpUtil();
            mContext = context;
        }
        return mInstance;
    }
    
    public void doGet(Context context,String url ,ResponseHandlerInterface handler){
    	getHttpClient(context);
    	asyncHttpClient.get(context, getAppendUrl(context, url), handler);
    }
    public void doPost(Context context, String url,
			RequestParams params, ResponseHandlerInterface handler){
    	
    	getHttpClient(context);
    	
    	asyncHttpClient.post(context, getAppendUrl(context, url), params, handler);
    }
    // 尚未发起上传请求，只根据路径创建文件对象
    public void doPostImage(String filePath, String url, RequestParams params,
            ResponseHandlerInterface handler) {
        if (!TextUtils.isEmpty(filePath)) {
            try {
                File file = new File(filePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
    
    /**
     * When no client exists yet, this builds a new cookie store from the context saved by
     * getInstance rather than reusing an existing one.
     */
    public synchronized AsyncHttpClient getAsyncHttpClient() {
        if (asyncHttpClient == null) {
            asyncHttpClient = new AsyncHttpClient();
            mCookie = new PersistentCookieStore(mContext);
            asyncHttpClient.setCookieStore(mCookie);
        }
        return asyncHttpClient;
    }
    /**
     * 清除Cookie
     */
    public void clearCookie() {
        if (mCookie != null) {
            mCookie.clear();
        }
    }
    private void printCookie() {
        if (mCookie != null) {
            List<Cookie> list = mCookie.getCookies();
            for (Cookie c : list) {
            	LogUtil.e(TAG," Cookie ---  " + c.getName()
                        + "   =   " + c.getValue() + "\n");
            }
        }
    }
   
	/**
	 * Cancels every request started with this context, allowing running ones to be interrupted,
	 * and creates the client first if needed.
	 */
	public void cancelRequests(Context context){
		getHttpClient(context).cancelRequests(context, true);
	}
	/*
     URL 追加参数
     */
  private String getAppendUrl(Context context ,String url) {
      // Each parameter starts with "&", so the url is expected to carry a query string already;
      // for example "...?a=1" becomes "...?a=1&version=...&platform=Android&...". Values are
      // appended without URL encoding.
      StringBuffer sb = new StringBuffer(url);
      sb.append("&version=" + Utils.getAppVersionName(mContext));
      sb.append("&platform=Android");
      sb.append("&device_name=" + DeviceUtil.getDeviceModel());
      sb.append("&channel=" + PackageUtil.getNXChannel(context));
      sb.append("&sys_version=" + DeviceUtil.getDeviceOSVersionCode()+"_"+DeviceUtil.getDeviceOSVersionName());
      LogUtil.i(TAG, sb.toString());
      return sb.toString();
  }
}
