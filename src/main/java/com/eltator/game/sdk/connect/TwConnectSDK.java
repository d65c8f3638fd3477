/*
 * Singleton holding the SDK's connection state. init stores the activity and copies the app ID,
 * key and channel ID from the SDK params into TwBaseInfo's static fields, along with three
 * meta-data values. Later requests, such as the announcement fetch here and TwWorker's order
 * check, read those fields. The instance also owns one AuthenticationBean and one TwWorker, can
 * switch the request host, and shows login errors either as a dialog or as a toast. init must run
 * before showErrorAuthResult and startAnnouncementDia, which use the stored activity.
 */
package com.eltator.game.sdk.connect;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;

import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.TWSDKParams;
import com.eltator.game.sdk.utils.TWHttpUtils;
import com.eltator.gamesdk.net.http.CommomCallBack;
import com.eltator.gamesdk.net.http.TwHttpRequest;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.LogUtil;

import org.json.JSONObject;

public class TwConnectSDK {
	private static TwConnectSDK instance;
	private Activity activity;
	private boolean showDialogForLoginResultError;
	private final AuthenticationBean authenticationBean = new AuthenticationBean();
	private final TwWorker twWorker = new TwWorker();

	public static TwConnectSDK getInstance() {
		if (instance == null) {
			instance = new TwConnectSDK();
		}
		return instance;
	}

	/**
	 * 从SDK参数和meta-data填充TwBaseInfo
	 */
	public void init(Activity activity) {
		// Replaced on each call; dialogs and toasts use whichever activity was stored last.
		this.activity = activity;
		TWSDKParams params = TWSDK.getInstance().getSDKParams();
		TwBaseInfo.gContext = activity;
		TwBaseInfo.gAppId = params.getString("eltator_app_id");
		TwBaseInfo.gAppKey = params.getString("eltator_app_key");
		TwBaseInfo.gChannelId = params.getString("eltator_channel_id");
		// getStringFromMateData yields "" for a missing key, so these three fields are never null;
		// the params-based fields above are null when their key is absent.
		TwBaseInfo.gTencentMtype = TWHttpUtils.getStringFromMateData(activity, "ELTATOR_TENCENT_MTYPE");
		TwBaseInfo.gWXAppId = TWHttpUtils.getStringFromMateData(activity, "ELTATOR_WXAPPID");
		TwBaseInfo.gQQAppId = TWHttpUtils.getStringFromMateData(activity, "ELTATOR_QQAPPID");
	}

	public Activity getActivity() {
		return activity;
	}

	public static boolean isEltator() {
		// A missing or empty isEltator param counts as false.
		return TWSDK.getInstance().getSDKParams().getBoolean("isEltator", false);
	}

	/**
	 * 配置了备用域名时，之后的请求都发往它
	 */
	public void initBackupDomain() {
		String backupDomain = TWSDK.getInstance().getSDKParams().getString("backup_domain");
		if (!TextUtils.isEmpty(backupDomain)) {
			TwHttpUtils.getInstance().setHost(backupDomain);
		}
		// The init result, code 1, is sent whether or not a backup domain was set.
		TWSDK.getInstance().onResult(1, "init success");
	}

	public void setShowDialogForLoginResultError(boolean show) {
		this.showDialogForLoginResultError = show;
	}

	public void showErrorAuthResult(int code, String msg) {
		// The flag starts false, so errors appear as a toast unless
		// setShowDialogForLoginResultError(true) was called. The dialog message appends the code,
		// so msg "expired" with code 1002 shows "expired(1002)".
		if (showDialogForLoginResultError) {
			new AlertDialog.Builder(activity).setTitle("登录失败").setMessage(msg + "(" + code + ")")
					.setPositiveButton("确定", null).show();
		} else {
			ToastUtils.toastShow(activity, msg);
		}
	}

	/**
	 * 登录后拉取公告，有内容时弹出
	 */
	public void startAnnouncementDia() {
		// With no user, an empty userID is sent; otherwise the int is turned into text, so 10001
		// becomes "10001".
		String userId = TWSDK.getInstance().getUser() == null ? "" : "" + TWSDK.getInstance().getUser().getUserID();
		TwHttpUtils.getInstance().post()
				.url(TwHttpUtils.getInstance().getHost() + "announcement")
				.addParams("appID", TwBaseInfo.gAppId)
				.addParams("channelID", TwBaseInfo.gChannelId)
				.addParams("userID", userId)
				.build().execute(new CommomCallBack() {
			@Override
			public void onSucceed(String result, String url, TwHttpRequest request) {
				try {
					// A dialog appears only when the response holds a data object with a non-empty
					// content. The title may be empty, and parse errors are only printed.
					JSONObject data = new JSONObject(result).optJSONObject("data");
					if (data != null && !TextUtils.isEmpty(data.optString("content"))) {
						new AlertDialog.Builder(activity).setTitle(data.optString("title"))
								.setMessage(data.optString("content")).setPositiveButton("确定", null).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int code, String msg) {
				LogUtil.e("announcement fail " + code + " " + msg);
			}
		});
	}

	/**
	 * Returns the same instance on every call, so a change made through one caller is seen by all
	 * the others.
	 */
	public AuthenticationBean getAuthenticationBean() {
		return authenticationBean;
	}

	public TwWorker getTwWorker() {
		return twWorker;
	}
}
