/*
 * Acts as a process-wide singleton that links the host's Application and Activity to the SDK
 * plugins and runs the server-side check of a channel login token. onAppAttachBaseContext loads
 * channel params and metadata and creates the proxy application listeners named there. onAppCreate
 * then sets up the context holder, logging, one-login and log reporting, so one-login starts only
 * if metadata was already loaded. init(Activity) stores the activity and starts the user and pay
 * plugins, and each Activity lifecycle method fans out to the registered TWActivityCallback
 * objects. Login tokens go through onLoginResult, which signs and posts them; a successful reply
 * reaches onAuthResult, which stores the user and notifies listeners.
 */
package com.eltator.game.sdk;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.game.sdk.plugin.EltatorPay;
import com.eltator.game.sdk.plugin.EltatorUser;
import com.eltator.game.sdk.utils.TWEncryptUtils;
import com.eltator.game.sdk.verify.GetTokenResult;
import com.eltator.game.sdk.verify.TwUser;
import com.eltator.gamesdk.callback.LoginForResultListern;
import com.eltator.gamesdk.callbackadapter.ExtraChangedCallBackAdapter;
import com.eltator.gamesdk.floatView.TwFloatView;
import com.eltator.gamesdk.manager.ChannelControlManager;
import com.eltator.gamesdk.net.http.Callback;
import com.eltator.gamesdk.net.http.PostFormBuilder;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.LoginReturn;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.onelogin.TwOneLoginManager;
import com.eltator.gamesdk.sql.dao.Order;
import com.eltator.gamesdk.sql.utils.OrderDbUtils;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.ContextHolder;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.gamesdk.utils.LogUtil;
import com.eltator.gamesdk.utils.SafeLibUtil;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.widget.TwLoadingDialog;
import com.eltator.logreport.LogReportUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class TWSDK {
	/**
	 * Metadata key whose value is a comma-separated list of TWApplicationListener class names to
	 * instantiate in onAppAttachBaseContext.
	 */
	private static final String APP_PROXY_NAME = "ELTATOR_APPLICATION_PROXY_NAME";
	/**
	 * Prefix put before class names in that list that start with ".", so ".Foo" becomes
	 * "com.a.b.c.a.Foo".
	 */
	private static final String DEFAULT_PKG_NAME = "com.a.b.c.a";


	/**
	 * Created lazily in getInstance with no locking, so the first call should come from a single
	 * thread.
	 */
	private static TWSDK instance;
	private Activity context;
	public TWSDKParams developInfo;
	public Application application;

	/**
	 * Optional callback told whether token verification produced a user; onAuthResult decides when
	 * it fires.
	 */
	private GetToketResultCallBack getToketResultCallBack;
	private ExtraChangedCallBackAdapter extraChangedCallBackAdapter;
	/**
	 * Metadata bundle read from the package in onAppAttachBaseContext; it stays null until then.
	 */
	private Bundle metaData;
	/**
	 * Copied from the verified user in onAuthResult and never cleared in this class.
	 */
	private String sdkUserID = null;
	private TwUser user = null;
	private LoginForResultListern loginForResultListern;
	/**
	 * Bound to the main looper at construction, so posts always run on the UI thread whatever
	 * thread calls runOnMainThread.
	 */
	private Handler mainThreadHandler = new Handler(Looper.getMainLooper());

	/**
	 * All three lists are plain ArrayLists with no removal method here, so registrations last for
	 * the life of the singleton.
	 */
	private List<TWSDKListener> listeners = new ArrayList<TWSDKListener>();
	private List<TWActivityCallback> activityCallbacks = new ArrayList<TWActivityCallback>(1);
	private List<TWApplicationListener> applicationListeners = new ArrayList<TWApplicationListener>(2);

	private TWSDK(){

	}

	public static TWSDK getInstance(){
		if(instance == null){
			instance = new TWSDK();
		}
		return instance;
	}


	public TWSDKParams getSDKParams() {
        return developInfo;
    }

	public Handler getMainThreadHandler() {
		return mainThreadHandler;
	}

	/**
	 * Ignores null and a listener already in the list, so registering twice does not
	 * double-deliver results.
	 */
	public void setSDKListener(TWSDKListener listener){
		if(!listeners.contains(listener) && listener != null){
			listeners.add(listener);
		}
	}
	
	public void setActivityCallback(TWActivityCallback callback){
		if(!activityCallbacks.contains(callback) && callback != null){
			activityCallbacks.add(callback);
		}
	}

	/**
	 * Falls back to ContextHolder's context when onAppCreate has not yet stored the Application;
	 * the cast assumes that context is the Application itself.
	 */
	public Application getApplication() {
		if(application == null) {
			application = (Application) ContextHolder.getContext();
		}
		return application;
	}
	
	public String getSDKUserID(){
		return this.sdkUserID;
	}
	
	public TwUser getUser(){
		return this.user;
	}
	
	public void setUser(TwUser user){
    	this.user = user;
    }

	/**
	 * 初始化Application，通知Application监听器，并初始化一键登录和日志上报。
	 * @param application
	 */
	public void onAppCreate(Application application) {
		this.application = application;
		// ContextHolder and LogUtil are set up before the listeners run, so listener code can
		// already use them.
		ContextHolder.init(application);
		LogUtil.init(application);
		for (TWApplicationListener applicationListener : applicationListeners) {
			applicationListener.onTwProxyCreate();
		}

		// One-login is initialized only when metadata exists and carries a non-empty
		// ELTATOR_ONELOGIN_APPID.
		if(metaData != null){
			String appId = metaData.getString("ELTATOR_ONELOGIN_APPID");
			if(!TextUtils.isEmpty(appId)) {
				TwOneLoginManager.getInstance().init();
				TwOneLoginManager.getInstance().getHelper().init(application, appId);
			}
		}

		LogReportUtils.getDefault().initLogReport(application);
	}

	/**
	 * 读取渠道参数，加载Application监听器。
	 * @param base
	 */
	public void onAppAttachBaseContext(Application app, Context base) {
		// Cleared first so that a repeated attach does not add duplicate proxy listeners.
		applicationListeners.clear();
		this.developInfo = TWPluginFactory.getInstance().getSDKParams(base);
		this.metaData = TWPluginFactory.getInstance().getMetaData(base);
		// Assumes getMetaData returned a bundle; each comma-separated entry becomes one listener,
		// and empty entries such as the middle of "a,,b" are skipped.
		if(metaData.containsKey(APP_PROXY_NAME)){
			String[] proxyApps =  metaData.getString(APP_PROXY_NAME).split(",");
			for(String proxyApp : proxyApps){
				if (!TextUtils.isEmpty(proxyApp)) {
					LogUtil.d("add a new application listener:" + proxyApp);
					TWApplicationListener applicationListener = newApplicationInstance(proxyApp);
					if(applicationListener != null)
						applicationListeners.add(applicationListener);
				}
			}
		}
		// Listeners created above receive the base context here, before onAppCreate calls their
		// onTwProxyCreate.
		for (TWApplicationListener applicationListener : applicationListeners) {
			applicationListener.onTwProxyAttachBaseContext(base);
		}
	}

	/**
	 * 通知Application监听器配置变化
	 * @param app
	 * @param newConfig
	 */
	public void onAppConfigurationChanged(Application app, Configuration newConfig) {
		for (TWApplicationListener applicationListener : applicationListeners) {
			applicationListener.onTwProxyConfigurationChanged(newConfig);
		}
	}

	/**
	 * 按类名创建Application监听器的实现类，以"."开头的类名补全默认包名。<br>
	 * 
	 * @param strApplicationName
	 */
	private TWApplicationListener newApplicationInstance(String strApplicationName) {
		// Blank names yield null, and the caller skips null results.
		if (strApplicationName == null || strApplicationName.trim().length() == 0) {
			return null;
		}
		String className = strApplicationName;
		if (className.startsWith(".")) {
			className = DEFAULT_PKG_NAME + className;
		}
		try {
			// Reflection needs a public no-arg constructor; failures are printed and return null,
			// but a class that is not a TWApplicationListener throws ClassCastException to the
			// caller.
			Class<?> delegateClass = Class.forName(className);
			return (TWApplicationListener) delegateClass.newInstance();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return null;
	}


	/**
	 * Exceptions from either plugin's init are only printed, so a failed user init still leaves
	 * the activity stored and pay init attempted.
	 */
	public void init(Activity activity) {
		this.context = activity;
		try {
			EltatorUser.getInstance().init();
			EltatorPay.getInstance().init();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	/**
	 * mainThreadHandler is set at construction, so the activity fallback is reached only if that
	 * field is cleared.
	 */
	public void runOnMainThread(Runnable runnable) {
		if (mainThreadHandler != null) {
			mainThreadHandler.post(runnable);
		} else if (context != null) {
			context.runOnUiThread(runnable);
		}
	}

	@Deprecated
	public Activity getContext(){
		return this.context;
	}

	public void onResult(int resultCode, String desc) {
		for (TWSDKListener listener : listeners){
			listener.onResult(resultCode, desc);
		}
	}

	public void onResultByChannel(int resultCode, String desc) {
		// Reads developInfo, so onAppAttachBaseContext must have loaded the params first.
		boolean isInit = this.developInfo.getBoolean("isAdvanceInitChannel", false);
		LogUtil.e("GameSDK", "onResultByChannel isAdvanceInitChannel = " + isInit);
		// When resultCode is 1 and the channel is flagged for advance init, listeners get no
		// result; backup-domain init runs instead, and every other code is broadcast as in
		// onResult.
		if (resultCode == 1 && isInit) {
			TwConnectSDK.getInstance().initBackupDomain();
		} else {
			for (TWSDKListener listener : listeners) {
				listener.onResult(resultCode, desc);
			}
		}

	}


	/**
	 * Passing an empty channel ID makes onLoginResult use the global channel ID.
	 */
	public void onLoginResultQudao(final String tokenStr, boolean needLoading) {
		this.onLoginResult(tokenStr, "", needLoading);
	}

	public void onLoginResult(final String tokenStr, String channelID) {
		this.onLoginResult(tokenStr, channelID, true);
	}

	public void onLoginResult(final String tokenStr, String channelID, final boolean needLoading) {
		try {
			// Guard against overlapping verifications: a second call while a request is in flight
			// returns at once and is dropped, not queued.
			if(mIsLogin) {
				return;
			}
			mIsLogin = true;
			if (TWConstants.ISUPDATA_ACCOUNT) {
				TWConstants.ISUPDATA_ACCOUNT = false;
			}

			// The signature uses the URL-decoded token while the extension parameter sends
			// tokenStr unchanged.
			String decoderesult = URLDecoder.decode(tokenStr, "utf-8");
			String control_channelid = "";
			// A null or empty channelID falls back to TwBaseInfo.gChannelId, and the value chosen
			// is also handed to onAuthResult.
			if (TextUtils.isEmpty(channelID)) {
				control_channelid = TwBaseInfo.gChannelId;
			} else {
				control_channelid = channelID;
			}
			String control_appId = "" + TwBaseInfo.gAppId;
			// For appId 100, channel "5" and token "abc" the signed string is
			// "appID=100channelID=5extension=abc" followed by the app key, with no separators.
			String sign = "appID=" + control_appId + "channelID=" + control_channelid
					+ "extension=" + decoderesult + TwBaseInfo.gAppKey;
			// The MD5 hex is lowercased so the sign is the same whatever case the encrypt helper
			// returns.
			sign = TWEncryptUtils.md5(sign);
			sign = sign.toLowerCase();

			PostFormBuilder formBuilder = TwHttpUtils.getInstance().postURL_GETTOKEN()
					.addParams("appID",
							"" + TwBaseInfo.gAppId)
					.addParams("channelID",
							control_channelid)
					.addParams("extension", tokenStr)
					.addParams("sign", sign);

			// Non-Eltator builds add isForceCheck=1 and post to the host's user/lyToken/ path
			// instead of the default get-token URL.
			if (!TwConnectSDK.isEltator()) {
				formBuilder.addParams("isForceCheck", "1");
				formBuilder.url(TwHttpUtils.getInstance().getHost() + "user/lyToken/");
			}

			// Final copy of the resolved channel ID for use inside the anonymous callback.
			final String channelID_back = control_channelid;
			// Casts the global context to Activity to show the progress dialog when needLoading is
			// true.
			formBuilder.isShowprogressDia(needLoading, (Activity) TwBaseInfo.gContext, "正在登录服务器")
					.build().execute(new Callback<GetTokenResult>(GetTokenResult.class) {
				@Override
				protected void onError(int ret, String msg) {
					// Each callback path clears mIsLogin, so the next login attempt can start
					// after any outcome.
					mIsLogin = false;
					TwLoadingDialog.cancelDialogForLoading();
					TwConnectSDK.getInstance().showErrorAuthResult(ret, msg);
					if (loginForResultListern != null) {
						loginForResultListern.onError(ret, msg);
					}
				}

				@Override
				public void onFailShowOnUi(int ret, final String errorMsg) {
					super.onFailShowOnUi(ret, errorMsg);
					mIsLogin = false;
					if (TwBaseInfo.gContext != null && ret != 70) { // 错误码70不弹出提示
						ToastUtils.toastShow(TwBaseInfo.gContext, errorMsg);
					}
				}

				@Override
				protected void onNext(GetTokenResult reponseData) {
					// The guard is cleared before the reply is checked, so a reply rejected below
					// still allows a retry.
					mIsLogin = false;
					// A reply with an empty token or a user ID of 0 is treated as a failure: the
					// dialog closes, error 1 is shown and reported, and onAuthResult is skipped.
					if (TextUtils.isEmpty(reponseData.getData().getToken())
							|| reponseData.getData().getUserID() == 0) {
						TwLoadingDialog.cancelDialogForLoading();
						TwConnectSDK.getInstance().showErrorAuthResult(1, "账号异常或不存在");
						if (loginForResultListern != null) {
							loginForResultListern.onError(1, "账号异常或不存在");
						}
						LogReportUtils.getDefault().onLoginErrorReport(1, 1, "uid或token为空", "", "");
						return;
					}

					if (loginForResultListern != null) {
						loginForResultListern.onSucceed(reponseData);
					}

					// The result listener sees the raw reply before onAuthResult stores the user
					// and notifies the SDK listeners.
					onAuthResult(reponseData.getData(),channelID_back, needLoading);

					// && binds tighter than ||, so ChannelControlManager.isEltator() alone enables
					// these reports, without the null check on getData() or the channel-id match.
					if (null != reponseData.getData() && TwBaseInfo.gChannelId != null && (TwBaseInfo.gChannelId.equals("1") || TwBaseInfo.gChannelId.equals("56") || TwBaseInfo.gChannelId.equals("122"))
							|| ChannelControlManager.isEltator()) {
						// Looks up the registration-success dialog by tag through TwConnectSDK's
						// activity.
						DialogFragment dialogFragmentSuccess = (DialogFragment) TwConnectSDK.getInstance().getActivity().getFragmentManager().findFragmentByTag("twRegisterSuccessDialog");
						// 注册成功弹窗正在显示时不上报
						if (dialogFragmentSuccess == null || !dialogFragmentSuccess.isVisible()) {
							LogReportUtils.getDefault().onLoginResult(reponseData.getData().getUsername(), reponseData.getData().getUserID() + "");
							LogReportUtils.getDefault().onRetainedReport(reponseData.getData().getUsername(), reponseData.getData().getUserID() + "");
						}
					}
					LogUtil.e("二次认证成功");
				}

				@Override
				public void onErrorData(int ret_code, String ret_msg, String url, String parameters) {
					super.onErrorData(ret_code, ret_msg, url, parameters);
					mIsLogin = false;
					LogReportUtils.getDefault().onLoginErrorReport(1, ret_code, ret_msg, url, parameters);
				}

				@Override
				public void onErrorReportCode(int ret_code, String ret_msg) {
					super.onErrorReportCode(ret_code, ret_msg);
					mIsLogin = false;
				}
			});
		} catch (Throwable e) {
			// Any throwable while building or sending the request, including a bad token encoding,
			// clears the guard and reports code 1 with the exception message.
			e.printStackTrace();
			mIsLogin = false;
			TwLoadingDialog.cancelDialogForLoading();
			if (loginForResultListern != null) {
				loginForResultListern.onError(1, e.getMessage());
			}
		}
	}

	/**
	 * True while a token verification request is in flight.
	 */
	private boolean mIsLogin;

	/**
	 * Shows a cancelable loading dialog with the server-entering string, then verifies the token
	 * with loading enabled by the two-argument overload.
	 */
	public void onWXQQLoginResult(String tokenStr, String channelId){
		TwLoadingDialog.showDialogForLoading((Activity) TwBaseInfo.gContext,
				TwBaseInfo.gContext.getString(TwUtils.addRInfo("string", "eltator_serverentering")),
				true);

		onLoginResult(tokenStr, channelId);
	}
	
	/*******************************************Activity LifeCycle***********************************************************/
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The callback list is created at construction, so this null check never fails in
		// practice; each lifecycle method below forwards in registration order.
		if(activityCallbacks != null){
			for(TWActivityCallback callback : activityCallbacks){
				callback.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	public void onBackPressed(){
		if(activityCallbacks != null){
			for(TWActivityCallback callback : activityCallbacks){
				callback.onBackPressed();
			}
		}
	}
	
	public void onCreate(Bundle savedInstanceState){
		if(activityCallbacks != null){
			for(TWActivityCallback callback : activityCallbacks){
				callback.onCreate(savedInstanceState);
			}
		}
	}
	
	public void onStart(){
		// Resumes the Unity player through the stored activity before the callbacks run; onResume
		// does the same for Cocos2d-x.
		SafeLibUtil.resumeUnityPlayer(getContext());
		if(activityCallbacks != null){
			for(TWActivityCallback callback : activityCallbacks){
				callback.onStart();
			}
		}
	}
	
	public void onPause(){
		if(activityCallbacks != null){
			for(TWActivityCallback callback : activityCallbacks){
				callback.onPause();
			}
		}
	}
	
	public void onResume(){
		SafeLibUtil.resumeCocos2dx(getContext());
		if(activityCallbacks != null){
			for(TWActivityCallback callback : activityCallbacks){
				callback.onResume();
			}
		}
	}
	
	public void onNewIntent(Intent newIntent){
		if(activityCallbacks != null){
			for(TWActivityCallback callback : activityCallbacks){
				callback.onNewIntent(newIntent);
			}
		}
	}
	
	public void onStop(){
		if(activityCallbacks != null){
			for(TWActivityCallback callback : activityCallbacks){
				callback.onStop();
			}
		}
	}
	
	public void onDestroy(){
		if(activityCallbacks != null){
			for(TWActivityCallback callback : activityCallbacks){
				callback.onDestroy();
			}
		}
	}
	
	public void onConfigurationChanged(Configuration newConfig){
		if(activityCallbacks != null){
			for(TWActivityCallback callback : activityCallbacks){
				callback.onConfigurationChanged(newConfig);
			}
		}
	}
	
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		if(activityCallbacks != null){
			for(TWActivityCallback callback : activityCallbacks){
				callback.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}
	}
	
	public void onSaveInstanceState(Bundle outState){
		if(activityCallbacks != null){
			for(TWActivityCallback callback : activityCallbacks){
				callback.onSaveInstanceState(outState);
			}
		}
	}
	
	public void onRestart(){
		if(activityCallbacks != null){
			for(TWActivityCallback callback : activityCallbacks){
				callback.onRestart();
			}
		}
	}
	
	public void onWindowFocusChanged(boolean hasFocus){
		if(activityCallbacks != null){
			for(TWActivityCallback callback : activityCallbacks){
				callback.onWindowFocusChanged(hasFocus);
			}
		}
	}

	public void setExtraChangedCallBack(ExtraChangedCallBackAdapter extraChangedCallBackAdapter) {
        this.extraChangedCallBackAdapter = extraChangedCallBackAdapter;
    }

	/**
	 * Dropped silently when no adapter is set; only the last adapter set receives changes.
	 */
	public void extraChanged(int extraType, String extraData, Bundle extraHud) {
        if (this.extraChangedCallBackAdapter != null) {
            this.extraChangedCallBackAdapter.onExtraChanged(extraType, extraData, extraHud);
        }
    }
	
	/**
	 * Closes the loading dialog, stores a non-null user as the current one, restarts checks for
	 * pending orders, and then informs callbacks and listeners.
	 */
	private void onAuthResult(TwUser clientUserInfo, String channelId, boolean needLoading){
		// 处理认证结果，保存登录用户并通知监听器
		TwLoadingDialog.cancelDialogForLoading();
		if (clientUserInfo != null) {
			this.sdkUserID = clientUserInfo.getSdkUserID();
			this.user = clientUserInfo;
			this.user.setSuc(true);

			// Only the first pay-failed order is checked per login, keyed by the hash of its order
			// ID and retried with 5000L.
			Order order = OrderDbUtils.getDefault().queryFirstOrderInfoByPayFail(context);
			if(order != null){
				LogUtil.e("有支付订单,发起查询" );
				TwConnectSDK.getInstance().getTwWorker().checkOrderResult(order.getOrderId().hashCode(),order.getPayParams(), 5000L);
			}
			// 查询上报失败的订单
			TwConnectSDK.getInstance().getTwWorker().queryFailReportOrderInfo();

		}
		// Announcement and red-packet setup run even when clientUserInfo is null.
		TwConnectSDK.getInstance().startAnnouncementDia();
		TwFloatView.getInstance().initHongBao();
		// Fires here only when no user is stored, as after a null result with no earlier login.
		if (getToketResultCallBack != null && TWSDK.getInstance().getUser() == null) {
			getToketResultCallBack.getTokenResult(clientUserInfo != null);
		}

		for (TWSDKListener listener : listeners){
			listener.onAuthResult(clientUserInfo, needLoading);
		}

		// When a user is stored, getToketResultCallBack is called here instead, once, after the
		// listeners.
		if(getToketResultCallBack != null) {
			if (TWSDK.getInstance().getUser() != null) {
				getToketResultCallBack.getTokenResult(clientUserInfo != null);
				if (clientUserInfo != null) {
					// For the Tencent channel, the user's extension JSON is parsed into the global
					// session object; a parse failure is logged, and the float view starts anyway.
					if(channelId.equals(TwBaseInfo.gTencentMtype)){
						try {
							TwBaseInfo.gSessionObj = JsonUtils.fromJson(TWSDK.getInstance().getUser().getExtension(), LoginReturn.class);
						}catch (Exception e) {
							LogUtil.e("类转换异常");
							e.printStackTrace();
						}
						TwFloatView.getInstance().startFloatView((Activity) TwBaseInfo.gContext);
					}
				}
			}
		}
	}

	public interface GetToketResultCallBack {
		void getTokenResult(boolean isSuccess);
	}

	public void setGetToketResultCallBack(GetToketResultCallBack callBack){
		this.getToketResultCallBack = callBack;
	}

	public void setLoginForResultListern(LoginForResultListern callBack) {
		this.loginForResultListern = callBack;
	}

	public void setShowDialogForLoginResultError(boolean show){
		TwConnectSDK.getInstance().setShowDialogForLoginResultError(show);
	}

	/**
	 * 添加一个媒体上报失败的订单
	 *
	 * @param tWPayParams 支付参数
	 */
	public void addMediaReportOrderInfoToDBForFail(TWPayParams tWPayParams) {
		LogUtil.e("添加一个媒体失败订单" );
		// Looks up an order with this ID and report-fail flag 1 so that the same order is not
		// stored twice.
		Order orderInfo = OrderDbUtils.getDefault()
				.queryFirstOrderInfoByOrderId(
						TwConnectSDK.getInstance().getActivity(), tWPayParams.getOrderID(), 1);

		// New records keep the whole pay params as JSON so a later retry can rebuild the report.
		if (orderInfo == null) {
			orderInfo = new Order();
			orderInfo.setOrderId(tWPayParams.getOrderID());
			orderInfo.setIsReportFail(1);
			String payParams = JsonUtils.toJson(tWPayParams);
			orderInfo.setPayParams(payParams);
			OrderDbUtils.getDefault().saveOrderInfo(
					TwConnectSDK.getInstance().getActivity(), orderInfo);

			LogUtil.e("添加一个媒体失败订单,  添加成功" );
		}

		// 查询上报失败的订单
		TwConnectSDK.getInstance().getTwWorker().queryFailReportOrderInfo();
	}

	/**
	 * 移除一个媒体失败订单记录
	 *
	 * @param orderId 订单编号
	 */
	public void removeMediaReportOrderInfoToDB(String orderId) {
		LogUtil.e("删除一个媒体失败订单" );
		Order orderInfo = OrderDbUtils
				.getDefault()
				.queryFirstOrderInfoByOrderId(
						TwConnectSDK.getInstance().getActivity(), orderId, 1);

		// Deletes by ID and flag 1 only when a matching record exists; the retry query below runs
		// either way.
		if (orderInfo != null) {
			OrderDbUtils.getDefault().delOrderInfo(TWSDK.getInstance().application,
                    orderId, 1);
		}

		// 查询上报失败的订单
		TwConnectSDK.getInstance().getTwWorker().queryFailReportOrderInfo();
	}
}
