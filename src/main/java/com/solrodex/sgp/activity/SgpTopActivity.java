/*
 * Drives the title screen shown before play: it lays a key visual over the screen, scales the
 * my-page, movie and Facebook login buttons onto it, and turns a button press into an account
 * request. onCreate checks connectivity and storage, wires the buttons through findViews and
 * starts purchase recovery when an auth code is already stored. A press sets isEventStarted so
 * that only one request is in flight at a time. The server callbacks store the term id, auth code
 * and invitation code in the application object, then call playContinue, which opens the web view
 * screen once and finishes this activity. Failures go through afterTaskError and afterError, which
 * pick between a retry dialog, an error dialog and exiting.
 */
package com.solrodex.sgp.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.crashlytics.android.Crashlytics;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.solrodex.sgp.SgpUtility;
import com.solrodex.sgp.a.SgpAPIListener;
import com.solrodex.sgp.a.SgpCreateAPI;
import com.solrodex.sgp.a.SgpCreateOnlyFBAPI;
import com.solrodex.sgp.a.SgpLinkAPI;
import com.solrodex.sgp.R;
import com.solrodex.sgp.SgpUser;
import com.solrodex.sgp.d.VmListTask;
import com.solrodex.sgp.e.SgpLog;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class SgpTopActivity extends SgpBaseActivity{

	/** Log識別子用Tag */
	static final String TAG = SgpTopActivity.class.getSimpleName();
	/** FBログインからのアクティビティリザルト用 */
	private CallbackManager callbackManager;

	/**
	 * Request code passed when the movie screen is started for a result. onActivityResult also
	 * compares the returned result code against this value.
	 */
	public static final int REQUEST_CODE_TOP = 2;

	/**
	 * Request code for the storage permission request made in onStart; it equals REQUEST_CODE_TOP,
	 * which is the value onRequestPermissionsResult checks.
	 */
	public static final int PER_REQUEST_CODE_TOP = 2;
	
	/**
	 * PLAY_LIMIT, PLAY_STOP and PLAY_NOT_SD are only used as switch keys in terminalStatus, where
	 * each selects the message of a dialog that exits the app.
	 */
	private final int PLAY_LIMIT = 98;
	
	private final int PLAY_STOP = 99;

	private final int PLAY_NOT_SD = 97;
	
	/**
	 * Set after the first successful setupImageView call so that later layout passes never resize
	 * the buttons a second time.
	 */
	private boolean isViewSetting = false;
	
	/**
	 * Size of the top view as first measured. Each value is read only while it is still 0, so the
	 * first non-zero measurement is cached and reused.
	 */
	private int baseWidth = 0;
	private int baseHeight = 0;
	
	private RelativeLayout mTopBase;

	private ImageButton mMyPageBtn, mMoviewBtn;
	private LoginButton facebookLoginBtn = null;
	private String mFacebookId = null;

	/**
	 * Receipt data built from the platform product list during recovery; once it is set, later
	 * recoveries skip the product fetch.
	 */
	private JSONObject mWebSendJson = null;
	
	/**
	 * Both flags come from the launching intent in continueCreate and are cleared in onResume
	 * after the web view timers have been resumed.
	 */
	private boolean toTopFlg = false;
	private boolean mStartByFCM = false;

	/**
	 * isEventStarted blocks a second button press while an account request or a dialog is pending;
	 * isStarted makes playContinue launch the next screen only once.
	 */
	private boolean isEventStarted = false;
	private boolean isStarted = false;

	/**
	 * Width of the Facebook button area, cached on first read for the margin calculation used by
	 * one app id.
	 */
	private int facebookWidth = 0;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SgpLog.debug(TAG, "onCreate");
		
		// The content view must be set before layoutSetting, because that method looks up the top
		// view by id.
		setContentView(R.layout.sgp_top_layout_land);
		
		layoutSetting();
		
		// Clears any Facebook id left over from an earlier session, so that a later request does
		// not use it without a fresh login.
		mApplication.setFacebookId(null);
		
		isEventStarted = false;
		isStarted = false;
		
		// Either shows the retry dialog or goes straight on to the storage check and button
		// wiring.
		checkConnected();
		
		paramSetting();
		
        String authCode = mApplication.getAuthCode();
		SgpLog.error(TAG, "onCreate authCode " + authCode);
    	// Purchase recovery runs only for a user who already has an auth code, and only when no
    	// purchase helper exists yet.
    	if(!TextUtils.isEmpty(authCode)){
    		if(mPurchaseHelper == null) {
    			SgpLog.warn(TAG, "to setUpRecovery");
    			setUpRecovery();
    		}
    	}
    	
    	mApplication.getAdManager().setUser(authCode);
    	
    	// The VM list request runs only in non-release builds, and only when the URL maker
    	// supplies a non-empty URL.
    	if(!mRes.isRelease()){
    		String api = getUrlMaker().getVmListUrl();
        	if(!TextUtils.isEmpty(api)){
        		//VM
        		vmUrlpost(api);
        	}
    	
        }
	}
	
	/**
	 * Fetches the VM list on a background task. The names are replaced only when the task returns
	 * at least one entry, so a failed or empty fetch keeps the current list.
	 */
	private void vmUrlpost(String api){
		SgpLog.debug(TAG, "vmUrlpost api = " + api);
		VmListTask vm = new VmListTask(getUserAgent());
		vm.setListener(new VmListTask.Listener() {

			@Override
			public void onPostJsonFinished(String[] params) {
        		SgpLog.debug(TAG, "vmUrlpost onPostJsonFinished");
				if ((params != null) && (params.length > 0)) {
					getVM().setNames(params);
				}
			}
		});
		vm.execute(api);
	}
	
	private void checkConnected() {
		
		SgpLog.debug(TAG, "checkConnected");
		if( !com.solrodex.sgp.common.NetworkUtil.isConnected(this) ){
			checkConnectDialogShow();
		} else {
			continueCreate();
		}
	}
	
	/**
	 * Re-entry point for the retry dialogs and for afterError. It checks storage first and stops
	 * with an exit dialog if that check throws; otherwise it wires the buttons and reads the
	 * launch flags. The connectivity check here shows the dialog but does not return, so the steps
	 * below still run.
	 */
	private void continueCreate() {
		SgpLog.debug(TAG, "continueCreate");
		if( !com.solrodex.sgp.common.NetworkUtil.isConnected(this) ) {
			checkConnectDialogShow();
		}
		
		try{
			try {
				SgpUtility.checkStorage(this);
			} catch (Exception e) {
				terminalStatus(PLAY_NOT_SD);
				SgpLog.debug(TAG, "checkStorage false");
				return;
			}

			findViews();

			Intent i = getIntent();
			if (i != null) {
				// Both extras default to false when the intent does not carry them, so a normal
				// launch does not resume the web view timers.
				toTopFlg = i.getBooleanExtra("TO_TOP", false);
				mStartByFCM = i.getBooleanExtra("StartByFCM", false);
				SgpLog.error(TAG, "intent toTopFlg = " + toTopFlg + " mStartByFCM = " + mStartByFCM);
			}
			
		} catch (Exception e) {
			SgpLog.info(TAG, "continueCreate Exception");
			// The debug dialog is shown only in debug mode; in other builds the exception is only
			// logged.
			if(SgpLog.getDebugMode()){
        		showMessageDialog("SgpTopActivity.continueCreate : error :" + e.getMessage());
			}
		}
		
	}
		
	@Override
	public void onStart () {
		super.onStart();
		// On versions that have runtime permissions, the storage permission is checked on every
		// start. When it is already granted, checkSgpPermission wires the views straight away.
		if (com.solrodex.sgp.f.VersionInfo.hasRuntimePermissions()) {
			checkSgpPermission(PER_REQUEST_CODE_TOP);
		}
	}

	/**
	 * Maps a status constant to a startup error dialog whose button exits the app; any other value
	 * does nothing.
	 */
	private void terminalStatus(int viewNo){
		SgpLog.debug(TAG, "terminalStatus viewNo = " + viewNo);
		try {
			switch (viewNo) {
			case PLAY_LIMIT:
				startupError(R.string.SGP_MSG_ERR_LIMIT_PLAY);
				break;
			case PLAY_STOP:
				startupError(R.string.SGP_MSG_ERR_UNSUPPORTED);
				break;
			case PLAY_NOT_SD:
				startupError(R.string.SGP_MSG_ERR_EXTERNAL_STORAGE);
				break;

			default:
				break;
			}
		} catch (Exception e) {
			if(SgpLog.getDebugMode()){
        		showMessageDialog("SgpTopActivity.terminalStatus: error :" + e.getMessage());
			}
		}
	}

	/** MYPAGEボタン　機能追加 */
	@SuppressLint("ClickableViewAccessibility")
	private void createStartFunction(){
		// The button reference is looked up lazily because setupImageView may have found it
		// already.
		if(mMyPageBtn == null){
			mMyPageBtn = findViewById(R.id.sgpMyPageBtn);
		}

		mMyPageBtn.setActivated(false);
		mMyPageBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SgpLog.debug(TAG, "createStartFunction isEventStarted = " + isEventStarted);
				// Ignores presses while another request or dialog is active. The flag is reset by
				// the error paths, by the dialog callbacks and on failure inside the listeners.
				if (!isEventStarted) {
					mMyPageBtn.setActivated(true);
					isEventStarted = true;
					String authCode = mApplication.getAuthCode();
					SgpUser access = new SgpUser(mApplication.getTermId(), authCode, null, null);
					SgpLog.debug(TAG, "mMyPageBtn click user = " + access);
					com.solrodex.sgp.common.UrlMaker urlMaker = getUrlMaker();
					// With no stored auth code a new account is created; otherwise the existing
					// account is fetched with the stored term id and auth code.
					if (TextUtils.isEmpty(authCode)) {
						SgpLog.warn(TAG, "SgpCreateAPI start");
						String api = urlMaker.getCreateUrl();
						SgpCreateAPI create = new SgpCreateAPI(api, getUserAgent(), getWarningDevice());
						create.send(createAPIListener, access);
					} else {
						SgpLog.warn(TAG, "SgpGetAPI start");
						String api = urlMaker.getAccountUrl();
						com.solrodex.sgp.a.SgpGetAPI get = new com.solrodex.sgp.a.SgpGetAPI(api, getUserAgent(), getWarningDevice());
						get.send(getAPIListener, access);
					}
				}
			}
		});

	}
	
	/**
	 * Handles a newly created account: it stores the returned ids, installs the ad manager for the
	 * new auth code, connects the ad SDK if a key is configured, and continues into play. Any
	 * exception re-enables the buttons.
	 */
	private final SgpAPIListener createAPIListener = new SgpAPIListener() {
		
		@Override
		public void onFinished(int statusCode, SgpUser user) {
			SgpLog.warn(TAG, "createAPIListener onFinished status = " + statusCode);
			try {
				mApplication.setTermId(user.getTermId());
				mApplication.setAuthCode(user);
				mApplication.setInvitationCode(user.getInvitationCode());
				String newId = user.getAuthCode();
				SgpLog.debug(TAG, "新規、広告SDK installAdManager");
				installAdManager(newId);
				String sdkkey = mRes.getResourceString("TAPJOY_SDK_KEY");
				if(!TextUtils.isEmpty(sdkkey)) {
					TapjoyConnect(sdkkey,newId);
					SgpLog.error(TAG, "TapjoyConnect");
				}
				
				playContinue();
			} catch(Exception e) {
				isEventStarted = false;
				if(SgpLog.getDebugMode()){
					showMessageDialog("createAPIListener : error :" + e.getMessage());
				}
			}
		}
		
		@Override
		public void onError(int statusCode) {
			SgpLog.info(TAG, "createAPIListener onError status = " + statusCode);
			afterTaskError(statusCode, false);
		}
	};
	
	/**
	 * Handles the fetch of an existing account. A positive play limit ends in the exit dialog;
	 * otherwise the term id and invitation code are refreshed and play continues. The auth code is
	 * not stored again here, because it was already stored locally.
	 */
	private final SgpAPIListener getAPIListener = new SgpAPIListener() {

		@Override
		public void onFinished(int statusCode, SgpUser user) {
			SgpLog.error(TAG, "SgpGetAPI getAPIListener onFinished");
			try {
				int limit = user.getPlayLimit();
				if(limit > 0) {
					SgpLog.warn(TAG, "プレイ制限");
					terminalStatus(PLAY_LIMIT);
				} else {
					mApplication.setTermId(user.getTermId());
					mApplication.setInvitationCode(user.getInvitationCode());
					String sdkkey = mRes.getResourceString("TAPJOY_SDK_KEY");
					if(!TextUtils.isEmpty(sdkkey)) {
						TapjoyConnect(sdkkey,user.getAuthCode());
						SgpLog.error(TAG, "TapjoyConnect");
					}
					playContinue();
				}
			} catch(Exception e) {
				isEventStarted = false;
				if(SgpLog.getDebugMode()){
					showMessageDialog("getAPIListener error :" + e.getMessage());
				}
			}
		}

		@Override
		public void onError(int statusCode) {
			SgpLog.debug(TAG, "getAPIListener onError status = " + statusCode);
			afterTaskError(statusCode, false);
		}
	};

	/**
	 * The movie button opens the movie screen for a result; onActivityResult clears isEventStarted
	 * and the activated state when it returns.
	 */
	private void createMoviewFunction(){
		if(mMoviewBtn == null){
			mMoviewBtn = findViewById(R.id.sgpMovieBtn);
		}
		mMoviewBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SgpLog.warn(TAG, "createMoviewFunction isEventStarted = " + isEventStarted);
				if(!isEventStarted){
					mMoviewBtn.setActivated(true);
					isEventStarted = true;
					Intent intent = new Intent(SgpTopActivity.this, SgpMovieActivity.class);
					intent.putExtra("FORTOP", true);
					intent.putExtra("request_code", 1);
					startActivityForResult(intent, REQUEST_CODE_TOP);
				}
			}
		});
		
	}
	
	private void createFaceBookFunction() {
		
		// The callback manager is created once and kept for the life of the activity, because
		// onActivityResult forwards login results to it.
		if(callbackManager == null) {
			callbackManager = CallbackManager.Factory.create();
		}
		
		// The login callback is registered only when the button is first looked up, so repeated
		// findViews calls never add a second callback.
		if(facebookLoginBtn == null){
			facebookLoginBtn = findViewById(R.id.sgpTopFacebookBtn);
			facebookLoginBtn.setReadPermissions("user_friends");
			facebookLoginBtn.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
				
				@Override
				public void onSuccess(LoginResult loginResult) {
					SgpLog.warn(TAG, "onSuccess isEventStarted = " + isEventStarted);
					if (!isEventStarted) {
						isEventStarted = true;
						String facebookId = loginResult.getAccessToken().getUserId();
						mApplication.setFacebookId(facebookId);
						SgpLog.debug(TAG, "onSuccess facebookId = " + facebookId);
						// mAuthCode and mTermId are filled from the application only when still
						// null, so values already held by the activity take precedence.
						if (mAuthCode == null) {
							mAuthCode = mApplication.getAuthCode();
						}
						if (mTermId == null) {
							mTermId = mApplication.getTermId();
						}
						com.solrodex.sgp.common.UrlMaker urlMaker = getUrlMaker();
						SgpUser user = new SgpUser(mTermId, mAuthCode, null, facebookId);

						// 引継ぎを行う
						String api = urlMaker.getAccountUrl();
						// A user with an auth code sends it together with the Facebook id, so the
						// server can match or link the two; a user without one is looked up by
						// Facebook id alone.
						if (!TextUtils.isEmpty(mAuthCode)) {
							SgpLog.warn(TAG, "SgpGetWithFBAPI");
							com.solrodex.sgp.a.SgpGetWithFBAPI post = new com.solrodex.sgp.a.SgpGetWithFBAPI(api, getUserAgent(), getWarningDevice());
							post.send(getWithFBListener, user);

						} else {
							SgpLog.warn(TAG, "SgpGetOnlyFBAPI");
							com.solrodex.sgp.a.SgpGetOnlyFBAPI getOnlyAPI = new com.solrodex.sgp.a.SgpGetOnlyFBAPI(api, getUserAgent(), getWarningDevice());
							getOnlyAPI.send(getOnlyFBAPIListener, user);
						}
					}
				}

				@Override
				public void onCancel() {
					SgpLog.debug(TAG, "Facebook onCancel");
					doFacebookLogout();
				}

				@Override
				public void onError(FacebookException error) {
					SgpLog.info(TAG, "Facebook onError");
					doFacebookLogout();
				}
			});
		}
		 
	}

	/**
	 * Handles a Facebook-only lookup. A positive play limit logs out and ends in the exit dialog;
	 * 200 adopts the returned account; 404 means no account exists for this Facebook id, so a
	 * Facebook-only account is created and handled by createOnlyFBListener.
	 */
	private final SgpAPIListener getOnlyFBAPIListener = new SgpAPIListener() {

		@Override
		public void onFinished(int statusCode, SgpUser user) {
			SgpLog.warn(TAG, "getOnlyFBAPIListener onFinished pfUser = " + user);
			try {
				int limit = user.getPlayLimit();
				if(limit > 0) {   //既にプレイ制限されている
					SgpLog.warn(TAG, "getOnlyFBListener onFinished プレイ制限");
					doFacebookLogout();
					terminalStatus(PLAY_LIMIT);
					
				} else if(statusCode ==HttpURLConnection.HTTP_OK){
					mApplication.setTermId(user.getTermId());
					mApplication.setAuthCode(user);
					mApplication.setInvitationCode(user.getInvitationCode());

					String sdkkey = mRes.getResourceString("TAPJOY_SDK_KEY");
					if (!TextUtils.isEmpty(sdkkey)) {
						TapjoyConnect(sdkkey, user.getAuthCode());
						SgpLog.error(TAG, "TapjoyConnect");
					}
					playContinue();

				} else if(statusCode ==HttpURLConnection.HTTP_NOT_FOUND){

					com.solrodex.sgp.common.UrlMaker urlMaker = getUrlMaker();
					String api = urlMaker.getCreateUrl();
					SgpLog.error(TAG, "SgpGetOnlyFBAPI → 404 → SgpCreateOnlyFBAPI");
					SgpCreateOnlyFBAPI createOnlyFBAPI = new SgpCreateOnlyFBAPI(api, getUserAgent(), getWarningDevice());
					createOnlyFBAPI.send(createOnlyFBListener, user);
				}
				
			} catch (Exception e) {
				isEventStarted = false;
				doFacebookLogout();
				if(SgpLog.getDebugMode()){
					showMessageDialog("getOnlyFBListener error :" + e.getMessage());
				}
			}
		}

		@Override
		public void onError(int statusCode) {
			SgpLog.debug(TAG, "getOnlyFBListener onError status = " + statusCode);
			afterTaskError(statusCode, true);
		}
	};

	/**
	 * Handles creation of a Facebook-only account. Only a 201 response stores the new ids,
	 * installs the ad manager and continues into play.
	 */
	private final SgpAPIListener createOnlyFBListener = new SgpAPIListener() {

		@Override
		public void onFinished(int statusCode, SgpUser user) {
			SgpLog.warn(TAG, "SgpCreateOnlyFBAPI onFinished pfUser = " + user);
			try {
				int limit = user.getPlayLimit();
				if(limit > 0) {   //既にプレイ制限されている
					SgpLog.warn(TAG, "createOnlyFBListener onFinished プレイ制限");
					doFacebookLogout();
					terminalStatus(PLAY_LIMIT);
					
				} else if(statusCode == HttpURLConnection.HTTP_CREATED) {
					
					mApplication.setTermId(user.getTermId());
					mApplication.setAuthCode(user);
					mApplication.setInvitationCode(user.getInvitationCode());
					String newId = user.getAuthCode();
					SgpLog.debug(TAG, "SgpCreateOnlyFBAPI 新規、広告SDK installAdManager");
					installAdManager(newId);
					String sdkkey = mRes.getResourceString("TAPJOY_SDK_KEY");
					if(!TextUtils.isEmpty(sdkkey)) {
						TapjoyConnect(sdkkey,newId);
						SgpLog.error(TAG, "createOnlyFBListener TapjoyConnect");
					}
					playContinue();
				}
			} catch(Exception e) {
				isEventStarted = false;
				doFacebookLogout();
				if(SgpLog.getDebugMode()){
					showMessageDialog("createOnlyFBListener error :" + e.getMessage());
				}
			}
		}

		@Override
		public void onError(int statusCode) {
			SgpLog.debug(TAG, "createOnlyFBListener onError status = " + statusCode);
			afterTaskError(statusCode, true);
		}
	};
	
	/**
	 * Handles a lookup that sends both the stored auth code and the Facebook id. With 200, an auth
	 * code equal to the local one continues without a prompt; a different one asks the user before
	 * the local account is overwritten. With 404, the Facebook id is linked to the current account
	 * through the link API.
	 */
	private final SgpAPIListener getWithFBListener = new SgpAPIListener() {
		
		@Override
		public void onFinished(int statusCode, final SgpUser pfUser) {
			SgpLog.warn(TAG, "getWithFBListener onFinished pfUser = " + pfUser);
			try {
				int limit = pfUser.getPlayLimit();
				if(limit > 0) {  //既にプレイ制限されている
					SgpLog.warn(TAG, "getWithFBListener onFinished プレイ制限");
					doFacebookLogout();
					terminalStatus(PLAY_LIMIT);
					
				} else if(statusCode == HttpURLConnection.HTTP_OK) {
					
					String localAuth = mApplication.getAuthCode();
					final String newAuth = pfUser.getAuthCode();
					SgpLog.error(TAG, "SgpGetWithFBAPI getWithFBListener localAuth = " + localAuth + " newAuth = " + newAuth);
					
					// A null new auth code makes compareTo throw, which lands in the catch below:
					// the flag is reset and the user is logged out of Facebook.
					if(!TextUtils.isEmpty(localAuth)&& (localAuth.compareTo(newAuth) == 0)) {
						SgpLog.debug(TAG, "** 既存AuthCodeあり：変更なし **");
						mApplication.setTermId(pfUser.getTermId());
						mApplication.setInvitationCode(pfUser.getInvitationCode());
						String sdkkey = mRes.getResourceString("TAPJOY_SDK_KEY");
						if(!TextUtils.isEmpty(sdkkey)) {
							TapjoyConnect(sdkkey,newAuth);
							SgpLog.debug(TAG, "SgpGetWithFBAPI getWithFBListener TapjoyConnect");
						}
						playContinue();
					} else {
						SgpLog.debug(TAG, "**既存AuthCodeあり：変更あり**");
						com.solrodex.sgp.c.SgpDialogUtil.confirm(
							mActivity,
							new com.solrodex.sgp.c.SgpDialogUtil.OnClickListener() {
								@Override
								public void onClick(int which) {
									// On confirmation the returned account replaces the local one,
									// and the ad manager is switched to the new auth code before
									// the SDK connects.
									if (which == DialogInterface.BUTTON_POSITIVE) {
										mApplication.setTermId(pfUser.getTermId());
										mApplication.setAuthCode(pfUser);
										mApplication.setInvitationCode(pfUser.getInvitationCode());
										String sdkkey = mRes.getResourceString("TAPJOY_SDK_KEY");
										if (!TextUtils.isEmpty(sdkkey)) {
											if(mApplication.getAdManager() != null){
												mApplication.getAdManager().changeUser(newAuth);
											}
											TapjoyConnect(sdkkey, newAuth);
											SgpLog.error(TAG,"getWithFBListener TapjoyConnect");
										}
										playContinue();
									} else {
										SgpLog.debug(TAG, "上書きキャンセル、更新なし");
										mMyPageBtn.setActivated(false);
										isEventStarted = false;
										doFacebookLogout();
									}
								}
							}, getString(R.string.SGP_MSG_CONFIRM_FACEBOOK),
							getString(R.string.SGP_TITLE_CONFIRM_FACEBOOK));
					}
					
				} else if (statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
					//IDリンク処理
					com.solrodex.sgp.common.UrlMaker urlMaker = getUrlMaker();
					String useragent = getUserAgent();
					String api = urlMaker.getLinkUrl();
					SgpLog.warn(TAG, "SgpGetWithFBAPI → 404 → SgpLinkAPI");
					
					// The link request is built with a null third argument, where the other
					// requests pass getWarningDevice().
					SgpLinkAPI linkAPI = new SgpLinkAPI(api, useragent, null);
					linkAPI.send(linkListener, pfUser);
				}
			} catch (Exception e) {
				isEventStarted = false;
				doFacebookLogout();
				if(SgpLog.getDebugMode()){
					showMessageDialog("getWithFBListener error :" + e.getMessage());
				}
			}
		}
		
		@Override
		public void onError(int statusCode) {
			SgpLog.debug(TAG, "getWithFBListener onError status = " + statusCode);
			afterTaskError(statusCode, true);
		}
	};

	/**
	 * After a successful link the local account stays as it is; only the SDK is connected with the
	 * returned auth code before play continues.
	 */
	private final SgpAPIListener linkListener = new SgpAPIListener() {
		
		@Override
		public void onFinished(int statusCode, SgpUser pfUser) {
			SgpLog.warn(TAG, "SgpLinkAPI linkListener onFinished pfUser = " + pfUser);
			try {
				String sdkkey = mRes.getResourceString("TAPJOY_SDK_KEY");
				if(!TextUtils.isEmpty(sdkkey)) {
					TapjoyConnect(sdkkey,pfUser.getAuthCode());
					SgpLog.error(TAG, "linkListener TapjoyConnect");
				}
				
				playContinue();
			} catch(Exception e) {
				isEventStarted = false;
				doFacebookLogout();
				if(SgpLog.getDebugMode()){
					showMessageDialog("linkListener error :" + e.getMessage());
				}
			}
		}
		
		@Override
		public void onError(int statusCode) {
			SgpLog.debug(TAG, "linkListener onError status = " + statusCode);
			afterTaskError(statusCode, true);
		}
	};
	
	/**
	 * WebView.resumeTimers acts on all WebViews in the process, so a temporary instance is enough
	 * to restart timers that were paused elsewhere; it is destroyed right after.
	 */
	private void webViewResumeTimers() {
		
		SgpLog.debug(TAG, "webViewResumeTimers");

		WebView webView = new WebView(this);
		webView.stopLoading();
		webView.resumeTimers();
		webView.destroy();
	}
	
    /**
     * findViews runs first so the screen behind the dialog is wired and laid out. Any button in
     * this dialog exits the app.
     */
    private void startupError(int msgId) {
		SgpLog.debug(TAG, "startupError msgId = " + msgId);
		findViews();
		com.solrodex.sgp.c.SgpDialogUtil.show(
				mActivity, 
				new com.solrodex.sgp.c.SgpDialogUtil.OnClickListener() {

					@Override
					public void onClick(int which) {
						doExit();
					}
				} , 
				getString(msgId));
	}

	@Override
	public void onResume(){
		super.onResume();
		SgpLog.error(TAG, "onResume isEventStarted isEventStarted = " + isEventStarted + " isViewSetting = " + isViewSetting);
		// Runs once per launch that came from a TO_TOP or FCM intent; both flags are cleared so
		// later resumes skip it.
		if(toTopFlg || mStartByFCM) {
			 SgpLog.debug(TAG, "onResume = " + toTopFlg + " mStartByFCM = " + mStartByFCM);
			webViewResumeTimers();
			//初期化
			toTopFlg = false;
			mStartByFCM = false;
		}
	}
	
	@Override
	public void onPause(){
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		SgpLog.debug(TAG, "onDestroy");
		// The purchase helper is disposed before super.onDestroy and set to null, so a later null
		// check sees no live helper.
		if(mPurchaseHelper != null) {
			mPurchaseHelper.dispose();
			mPurchaseHelper = null;
		}
		super.onDestroy();

	}
	
	@Deprecated
	private void layoutSetting(){
		SgpLog.debug(TAG, "layoutSetting isViewSetting = " + isViewSetting);

		if(mTopBase == null){
			SgpLog.debug(TAG, "layoutSetting null == mTopBase");
			mTopBase = findViewById(R.id.topBaseContent);
			// mRes may still be unset on this first call from onCreate, so it is fetched here
			// before the resource lookups.
			if(mRes == null){
				mRes = getResouse();
			}
			String name = mRes.getResourceString("TOP_KEY_VISUAL"); 
			SgpLog.debug(TAG, "layoutSetting name = " + name);
			if(!TextUtils.isEmpty(name)){
				Drawable drawable = mRes.getResourceDrawable(name);
				mTopBase.setBackground(drawable);
				SgpLog.debug(TAG, "mTopBase setBackground");
			}
			
			// Software layering is set on the view that carries the key visual background.
			mTopBase.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
			
		}
		if(mTopBase != null){
			mTopBase.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				
				@Override
				public void onGlobalLayout() {
					if(!isViewSetting){
						setupImageView();
						isViewSetting = true;
					}
					// Chooses between the two removal methods according to the version check,
					// since the listener must be removed after it has run once.
					if (com.solrodex.sgp.f.VersionInfo.hasRemoveOnGlobalLayoutListener()) {
						mTopBase.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					} else {
						mTopBase.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
				}
			});
		}
		
	}

	/**
	 * Fits a 1920x1080 design area inside the measured top view by adding margins on the long
	 * sides, then places and sizes the buttons from resource ratios taken against the usable area.
	 * Sizes are given in 1920x1080 units and positions as fractions of the usable width and
	 * height.
	 */
	private void setupImageView() {
		SgpLog.debug(TAG, "setupImageView");
		
    	ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mTopBase.getLayoutParams(); 
		
		mRes = getResouse();
		if(baseWidth == 0) {
			baseWidth = mTopBase.getWidth();
		}
		if(baseHeight == 0) {
			baseHeight = mTopBase.getHeight();
		}
		
		Display disp = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		disp.getMetrics(metrics);
		float density = metrics.density;
		SgpLog.debug(TAG, "density " + density );
		
		int sideMargin = 0;
		int topMagin   = 0;
		
		double dev  = 1920d / 1080d;
		double real = (double)baseWidth / (double)baseHeight;
		
		// Example: a 1920x1200 view gives real = 1.6, below 1.777, so d = 1080 and topMagin =
		// (1200 - 1080) / 2 = 60. A 2000x1080 view gives real = 1.85, so d = 1920 and sideMargin =
		// 40. An exact 16:9 view gets no margins.
		if(dev > real){
			// 画面のアスペクト比より広い場合、上下に余白
			SgpLog.debug(TAG, "上下に余白");
			double d = baseWidth * 1080d/1920d;
			topMagin = (int)((baseHeight - d)/2);

		}else if(dev < real){
			// 画面のアスペクト比より狭い場合、左右に余白
			SgpLog.debug(TAG, "左右に余白");
			double d = baseHeight*1920d/1080d;
			sideMargin = (int)((baseWidth - d)/2);
		}
		
		params.setMargins(sideMargin, topMagin, sideMargin, topMagin);
		// 実際に使用できる幅
		int exW = baseWidth - (2 * sideMargin);
		// 実際に使用できる高さ
		int exH = baseHeight - (2 * topMagin);
		// Without both Facebook position ratios, the Facebook area is hidden but keeps its space
		// in the layout.
		if(mRes.getResourceString("FACEBOOK_BTN_X") == null || mRes.getResourceString("FACEBOOK_BTN_Y") == null){
			LinearLayout fb = findViewById(R.id.facebookSpase);
			fb.setVisibility(View.INVISIBLE);
		}else{

			double ratio_x = Double.parseDouble(mRes.getResourceString("FACEBOOK_BTN_X"));
			double ratio_y = Double.parseDouble(mRes.getResourceString("FACEBOOK_BTN_Y"));
			int x = (int) (exW * ratio_x);
			int y = (int) (exH * ratio_y);
			LinearLayout fb = findViewById(R.id.facebookSpase);
			ViewGroup.MarginLayoutParams params2 = (ViewGroup.MarginLayoutParams)fb.getLayoutParams();
			// The margin formula depends on the app id. For app id 96 the cached button width and
			// a 15dp gap are subtracted; for example, at density 3 the gap is 45 px.
			if(com.solrodex.sgp.f.VersionInfo.isAppId(mRes, "96")){
				if(facebookWidth == 0){
					facebookWidth = fb.getWidth();
				}
				SgpLog.error(TAG, "APP_NSEF facebookWidth = " + facebookWidth);
				int size = (int)(15*density);
				params2.setMargins(0, x, baseWidth - y - facebookWidth - size, 0);
				
			}else if(com.solrodex.sgp.f.VersionInfo.isAppId(mRes, "83")){
				params2.setMargins(0, baseWidth - x, y, 0);
				
			}else{
				params2.setMargins(0, baseWidth - x, y, 0);
			}
			
			fb.setLayoutParams(params2);
		}
		
		if(mMyPageBtn == null){
			mMyPageBtn = findViewById(R.id.sgpMyPageBtn);
		}
		// Example: MYPAGE_BTN_BASE_WIDTH 300 on a usable width of 1280 gives 300 * 1280 / 1920 =
		// 200 px; the height scales the same way against 1080.
		if(mRes.getResourceString("MYPAGE_BTN_BASE_WIDTH") != null && mRes.getResourceString("MYPAGE_BTN_BASE_HEIGHT") != null) {
			int btnW = Integer.parseInt(mRes.getResourceString("MYPAGE_BTN_BASE_WIDTH"));
			int btnH = Integer.parseInt(mRes.getResourceString("MYPAGE_BTN_BASE_HEIGHT"));
			
			// 1920x1080基準のサイズを実際の領域に合わせる
			double ratio = (btnW * exW / 1920d);
			double ratioH = (btnH * exH / 1080d);
			FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams((int)(ratio), (int)(ratioH));

			mMyPageBtn.setLayoutParams(params3);
		}
		
		if(mRes.getResourceString("MYPAGE_BTN_X") != null && mRes.getResourceString("MYPAGE_BTN_Y") != null) {
			double mx = Double.parseDouble(mRes.getResourceString("MYPAGE_BTN_X"));
			double my = Double.parseDouble(mRes.getResourceString("MYPAGE_BTN_Y"));
			// These layout params are re-read after the size was set above, so the position
			// margins are applied on top of the new size.
			ViewGroup.MarginLayoutParams params3 = (ViewGroup.MarginLayoutParams)mMyPageBtn.getLayoutParams();
			params3.setMargins((int) (mx * exW), (int) (my * exH), 0, 0);
			mMyPageBtn.setLayoutParams(params3);
		}
		
		if(mMoviewBtn == null){
			mMoviewBtn = findViewById(R.id.sgpMovieBtn);
		}
		if(mRes.getResourceString("MOVIE_BTN_BASE_WIDTH") != null && mRes.getResourceString("MOVIE_BTN_BASE_HEIGHT") != null){
			
			int movieBtnW = Integer.parseInt(mRes.getResourceString("MOVIE_BTN_BASE_WIDTH"));
			int movieBtnH = Integer.parseInt(mRes.getResourceString("MOVIE_BTN_BASE_HEIGHT"));
						
			// 1920x1080基準のサイズを実際の領域に合わせる
			double ratioW = (movieBtnW * exW / 1920d);
			double ratioH  = (movieBtnH * exH / 1080d);
			FrameLayout.LayoutParams movieParams = new FrameLayout.LayoutParams((int)(ratioW), (int)(ratioH));
			mMoviewBtn.setLayoutParams(movieParams);
		}
		
		// The movie button is hidden when either position ratio is missing; the size step above
		// still runs when its own keys exist.
		if(mRes.getResourceString("MOVIE_BTN_X") == null || mRes.getResourceString("MOVIE_BTN_Y") == null){
			mMoviewBtn.setVisibility(View.INVISIBLE);
		}else{
			double mx = Double.parseDouble(mRes.getResourceString("MOVIE_BTN_X"));
			double my = Double.parseDouble(mRes.getResourceString("MOVIE_BTN_Y"));
			ViewGroup.MarginLayoutParams moviParam = (ViewGroup.MarginLayoutParams)mMoviewBtn.getLayoutParams();
			moviParam.setMargins((int) (exW * mx), (int) (exH * my), 0, 0);
			mMoviewBtn.setLayoutParams(moviParam);
		}
	}
	
	
	/**
	 * Single exit point into play for all the success callbacks and for the 555 status. isStarted
	 * ensures only one web view screen is started. The drawables are released, CLEAR_TOP and
	 * NEW_TASK are set, and this activity finishes once the new one is started.
	 */
	private void playContinue() {
		SgpLog.error(TAG, "playContinue isEventStarted " + isEventStarted + " isStarted = " + isStarted );
		try {
			if (!isStarted) {
				isStarted = true;

				String topUrl = createTopUrl();
				
				Intent i = new Intent(getApplicationContext(), SgpWebviewActivity.class);
				i.putExtra("URL", topUrl);
				SgpLog.debug(TAG, "url: = " + topUrl);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				com.solrodex.sgp.f.ViewUtil.releaseDrawables(findViewById(R.id.container));
				com.solrodex.sgp.f.ViewUtil.releaseDrawables(findViewById(R.id.sgpTopBase));
				
				// Crash reports are tagged with the account ids only when the application enables
				// Crashlytics.
				if(mApplication.getCrashlytics()) {
					Crashlytics.setString("auth", mApplication.getAuthCode());
					Crashlytics.setString("term", mApplication.getTermId());
				}
				
				this.startActivity(i);
				finish();
				
			} else {
				SgpLog.debug(TAG, "playContinue return");
			}
		} catch (Exception e) {
			if (SgpLog.getDebugMode()) {
				showMessageDialog("SgpTopActivity.playContinue: error :" + e.getMessage());
			}
		}
	}
	
	/**
	 * The GS parameter string, called with "?", is appended only when an app id is configured. The
	 * app id is read from resources once and then cached in mAppId.
	 */
	private String createTopUrl() {
		com.solrodex.sgp.common.UrlMaker urlMaker = getUrlMaker();
		if(mAppId == null){
			mAppId = mRes.getResourceString("APPID");
		}
		String topUrl = "";
		if (TextUtils.isEmpty(mAppId)) {
			topUrl = urlMaker.getTopUrl();
		} else {
			topUrl = urlMaker.getTopUrl() + mApplication.getGsParam("?");
		}
		SgpLog.warn(TAG, "createTopUrl topUrl = " + topUrl);
		return topUrl;
	
	}
	
	/**
	 * Creates the ad manager on first use, then installs it for the given auth code; only the
	 * new-account paths call this.
	 */
	private void installAdManager(String authcode) {
		SgpLog.debug(TAG,
				"installAdManager authCode " + authcode);
		if (mApplication.getAdManager() == null) {
			mApplication.setAdManager(this);
		}
		mApplication.getAdManager().install(this,authcode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		SgpLog.debug(TAG, "onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode);
		// The movie branch is taken when the returned result code equals REQUEST_CODE_TOP; it
		// re-enables the buttons and clears the movie button's activated state.
		if (REQUEST_CODE_TOP == resultCode) {
			SgpLog.debug(TAG, "for SgpMovieActivity");
			isEventStarted = false;
			super.onActivityResult(requestCode, resultCode, data);
			if (mMoviewBtn == null) {
				mMoviewBtn = findViewById(R.id.sgpMovieBtn);
			}

			if (mMoviewBtn != null) {
				mMoviewBtn.setActivated(false);
			}

		} else if (requestCode == 64206) {
			// Facebookログインからの結果
			try {
				super.onActivityResult(requestCode, resultCode, data);
				callbackManager.onActivityResult(requestCode, resultCode, data);
			} catch (Exception e) {
				if (SgpLog.getDebugMode()) {
					showMessageDialog("SgpTopActivity.onActivityResult: error :" + e.getMessage());
				}
				SgpLog.debug(TAG, "afterError(AP, 500)");
				afterError("AP", 500);
			}
		}
	}

	/**
	 * Overload for errors outside the startup flow: with isStart false, a dialog that does not
	 * exit only closes.
	 */
	private void afterError(String hed, int statusCode) {
		afterError(hed, statusCode, false);
	}

	/**
	 * Builds the error text from the status and a two-letter prefix. Exits when exitFlg is set;
	 * otherwise, when isStart is true, it clears isEventStarted and reruns continueCreate so the
	 * buttons work again. Status 499 shows no dialog and goes to downloadNewVersion.
	 */
	private void afterError(String hed, int statusCode, final boolean isStart) {
		SgpLog.info(TAG, "afterError hed = " + hed + " status = " + statusCode + " isStart = " + isStart);
		findViews();
		String msg = "";
		boolean exitFlg = false;
		switch (statusCode) {
		
		case 0: //通信エラー
			// Example: status 0 with prefix GS gives the network message followed by CODE:GS000.
			// It exits only when isStart is true.
			msg = getString(R.string.SGP_MSG_ERR_NETWORK) + String.format("\nCODE:%s000", hed);
			exitFlg = isStart;
			break;
		case HttpURLConnection.HTTP_NOT_FOUND: // 404	
			msg = getString(R.string.SGP_MSG_ERR_ACCOUNT_UNKNOWN);
			SgpLog.debug(TAG, "404 msg " + msg);
			exitFlg = false;
			break;
		
		case 432://アカウント上限
			msg = getString(R.string.SGP_MSG_ERR_ACCOUNT_UPPER_LIMIT);
			exitFlg = false;
			break;
			
		case 433://紐付き登録エラー
			msg = getString(R.string.SGP_MSG_ERR_NOT_REGISTER_GOOGLEID);
			SgpLog.debug(TAG, "433 紐付き登録エラー msg " + msg);
			doFacebookLogout();
			exitFlg = false;
			break;
			
		case 434://招待コード不正エラー
			 SgpLog.debug(TAG, "招待コード不正エラー");
			 msg = getString(R.string.SGP_MSG_ERR_INVALID_INVITATION_CODE);
			 exitFlg = false;
			break;
		
		case 499: //旧バージョン
			SgpLog.debug(TAG, "旧バージョン");
			downloadNewVersion();
			return;

		default:
			msg = getString(R.string.SGP_MSG_ERR_OTHER);
			// Example: status 500 with prefix GS gives CODE:GS500, and status 7 gives CODE:GS007;
			// a negative status gives the fixed code SGPWA01. This branch always exits.
			if (statusCode > 0) {
				msg += String.format(Locale.US, "\nCODE:%s%03d", hed, statusCode);
			} else {
				msg += "\nCODE:SGPWA01";
			}
			exitFlg = true;
			break;
		}
		
		final String message = msg;
		final boolean exitFlag = exitFlg;
		SgpLog.debug(TAG, "retryFlg retryFlg = false exitFlg = " + exitFlg);
		com.solrodex.sgp.c.SgpDialogUtil.show(
			mActivity, 
			new com.solrodex.sgp.c.SgpDialogUtil.OnClickListener() {
				@Override
				public void onClick(int which) {
					if (exitFlag) {
						doExit();
					} else if (isStart) {
						isEventStarted = false;
						continueCreate();
					}
				}
			}, 
			message);
	}

	//listener
	private void findViews() {
		// Wires the three buttons and then requests the layout pass. A wiring exception is shown
		// only in debug mode and does not stop layoutSetting.
		SgpLog.debug(TAG, "findViews");
		try {
			createStartFunction();
			createMoviewFunction();
			createFaceBookFunction();
		} catch (Exception e) {
			if (SgpLog.getDebugMode()) {
				showMessageDialog("SgpTopActivity.findViews error :" + e.getMessage());
			}
		}
		
		layoutSetting();
	}
	

	/**
	 * Retry dialog for startup: retry reruns continueCreate, and any other button exits.
	 */
	private void checkConnectDialogShow() {
		
		SgpLog.debug(TAG, "checkConnectDialogShow");
		String[] item = new String[2];
		item[0] = getString(R.string.SGP_CAPTION_RERTY);
		item[1] = getString(android.R.string.cancel);

		com.solrodex.sgp.c.SgpDialogUtil.show(
			this, 
			new com.solrodex.sgp.c.SgpDialogUtil.OnClickListener() {

				@Override
				public void onClick(int which) {
					if(which == DialogInterface.BUTTON_POSITIVE){
						continueCreate();
					}else{
						doExit();
					}
				}
			}, 
			getString(R.string.SGP_MSG_ERR_NETWORK), null, item);

	}
	

	/**
	 * Retry dialog for a request that failed with status 0. Retry repeats the same kind of request
	 * the user started: Facebook with or without an auth code, or plain create or fetch. Cancel
	 * exits. isEventStarted is set again here because afterTaskError cleared it before showing the
	 * dialog.
	 */
	private void checkConnectDialogShows(final boolean isFacebook) {
		SgpLog.debug(TAG, "checkConnectDialogShows isFacebook = " + isFacebook);
		String[] item = new String[2];
		item[0] = getString(R.string.SGP_CAPTION_RERTY);
		item[1] = getString(android.R.string.cancel);

		com.solrodex.sgp.c.SgpDialogUtil.show(
			this, 
			new com.solrodex.sgp.c.SgpDialogUtil.OnClickListener() {

				@Override
				public void onClick(int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						SgpLog.info(TAG, "checkConnectDialogShows isEventStarted true");
						isEventStarted = true;
						
						if (isFacebook) {
							mFacebookId = mApplication.getFacebookId();
						} else {
							mFacebookId = null;
						}
						
						String authCode = mApplication.getAuthCode();
						if (mTermId == null) {
							mTermId = mApplication.getTermId();
						}
						SgpUser access = new SgpUser(mApplication.getTermId(), authCode, null, mFacebookId);
						com.solrodex.sgp.common.UrlMaker urlMaker = getUrlMaker();
						// The Facebook branch picks its request by the activity field mAuthCode;
						// the other branch picks by the auth code just read from the application.
						if(isFacebook){
							String api = urlMaker.getAccountUrl();
							if (!TextUtils.isEmpty(mAuthCode)) {
								SgpLog.warn(TAG, "SgpGetWithFBAPI user = " + access);
								com.solrodex.sgp.a.SgpGetWithFBAPI post = new com.solrodex.sgp.a.SgpGetWithFBAPI(api, getUserAgent(), getWarningDevice());
								post.send(getWithFBListener, access);

							} else {
								SgpLog.warn(TAG, "SgpGetOnlyFBAPI user = " + access);
								com.solrodex.sgp.a.SgpGetOnlyFBAPI getOnlyAPI = new com.solrodex.sgp.a.SgpGetOnlyFBAPI(api, getUserAgent(), getWarningDevice());
								getOnlyAPI.send(getOnlyFBAPIListener, access);
							}
						} else {
							if (TextUtils.isEmpty(authCode)) {
								SgpLog.warn(TAG, "SgpCreateAPI start");
								String api = urlMaker.getCreateUrl();
								SgpCreateAPI create = new SgpCreateAPI(api, getUserAgent(), getWarningDevice());
								create.send(createAPIListener, access);
							} else {
								SgpLog.warn(TAG, "SgpGetAPI start");
								String api = urlMaker.getAccountUrl();
								com.solrodex.sgp.a.SgpGetAPI get = new com.solrodex.sgp.a.SgpGetAPI(api, getUserAgent(), getWarningDevice());
								get.send(getAPIListener, access);
							}
						}
					} else {
						doExit();
					}
				}
			}, 
			getString(R.string.SGP_MSG_ERR_NETWORK), null, item);

	}
	
	/**
	 * Replays unfinished purchases when billing setup succeeds. The receipt JSON is either taken
	 * from mWebSendJson or built by fetching the platform product list and matching it block by
	 * block against the stored purchases. It is then passed to makeRecovery. When setup fails, an
	 * error dialog is shown and the layout pass is queued again.
	 */
	private void setUpRecovery() {
		mPurchaseHelper = new com.solrodex.sgp.b.PurchaseHelper(this);
		mPurchaseHelper.startSetup(new com.solrodex.sgp.b.PurchaseHelper.SetupListener() {

			@Override
			public void onSetupFinished(int resultCode, String message) {
				final ArrayList mPurchaseList = mPurchaseHelper.getPurchases();
				if(mPurchaseList != null) {
					int size = mPurchaseList.size();
					SgpLog.warn(TAG, "Googleデータ存在 size = " + size);
				}
				
				// A null or empty purchase list ends recovery without any network call.
				if (mPurchaseList == null || mPurchaseList.size() == 0) {
					SgpLog.warn(TAG, "Googleデータ無し リトライ処理終了");
				} else {
					SgpLog.warn(TAG, "Googleデータ存在 レシート再送信");
					//PFマネージャークラス生成
					if (mWebSendJson == null) {
						if(mPfmanager == null){
							mPfmanager = new com.solrodex.sgp.b.PfManager(mActivity);
						}
						
						mPfmanager.getPfProduct(new com.solrodex.sgp.d.PfProductTask.Listener() {
							
							@Override
							public void onPfProductGetFinished(int httpStatus, JSONObject json) {
								SgpLog.debug(TAG, "onPfProductGetFinished status = " + httpStatus);
								//1.PFProductsから全データ取得
								//2.Webとの一致検索
								switch (httpStatus) {
								case HttpURLConnection.HTTP_OK:
		
									Bundle pfSetbundle = null;
									JSONObject sendJson = null;
									//PFデータ数取得
									int length =  mPfmanager.getLength(json);
									SgpLog.warn(TAG, "onPfProductGetFinished length = " + length);
									//PFデータHash取得
									mPfSkuRecordHash = mPfmanager.getSkuRecordHash(json);
									// The loop runs loop + 1 times, from 0 up to loop inclusive.
									// For example, a length of 2.5 times BLOCK gives loop = 2 and
									// reads blocks 0, 1 and 2; a length exactly twice BLOCK also
									// reads index 2.
									int loop = (length / com.solrodex.sgp.b.PfManager.BLOCK);
									//Bundle設定
									for(int i=0; i<=loop; i++) {
										//PFデータ取得
										pfSetbundle = mPfmanager.getBundle(json, i);
										//比較
										sendJson = googleDataJson(mPurchaseHelper, pfSetbundle, sendJson);
									}
									
									// A result other than 200 leaves mWebSendJson as it was, so
									// with no earlier data makeRecovery is not called.
									mWebSendJson = sendJson;
									
									break;
		
								default:
									SgpLog.debug(TAG, "onPfProductGetFinished eroor");
									break;
								}
		
								if(mWebSendJson != null){
									SgpLog.warn(TAG,"mWebSendJson 取得  makeRecoveryData");
									makeRecovery(mPurchaseHelper, mPurchaseList, mWebSendJson);
								}
							}
						});
					} else {
						SgpLog.debug(TAG,"mWebSendJson 存在 makeRecoveryData");
						makeRecovery(mPurchaseHelper, mPurchaseList, mWebSendJson);
					}
				}
			}
			@Override
			public void onSetupFailed(final int errorCode, final String errorMsg) {

				String msg = errorMsg;
				// 3: 課金サービス利用不可
				if (errorCode == com.solrodex.sgp.b.PurchaseHelper.BILLING_UNAVAILABLE) {
					msg = getString(R.string.SGP_MSG_ERR_BILLING_UNAVAILABLE);
				}
				showBillingErrorDialog(msg);
				SgpLog.debug(TAG, "showBillingErrorDialog");
				layoutSetting();
			}
		});
	}

	/**
	 * Logs out of the Facebook SDK and clears the Facebook id in the application and in this
	 * activity. It does not reset isEventStarted; the callers do that when needed.
	 */
	public void doFacebookLogout() {
		SgpLog.warn(TAG, "doFacebookLogout isEventStarted = " + isEventStarted);
		com.facebook.login.LoginManager.getInstance().logOut();
		mApplication.setFacebookId(null);
		mFacebookId = null;
	}
	
	/**
	 * Only the positive button re-enables the other buttons; any other dismissal leaves
	 * isEventStarted as it is.
	 */
	private void showBillingErrorDialog(String msg) {
		SgpLog.debug(TAG, "showBillingErrorDialog message = " + msg);
		String[] items = new String[1];
		items[0] = "OK";
		
		com.solrodex.sgp.c.SgpDialogUtil.show(
				this, 
				new com.solrodex.sgp.c.SgpDialogUtil.OnClickListener(){

					@Override
					public void onClick(int which) {
						if(which == DialogInterface.BUTTON_POSITIVE){
							isEventStarted = false;
						}
					}
				}, 
				msg, 
				null, 
				items);
	}
	
	@Override
	@SuppressLint("Override") 
	public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {
		SgpLog.debug(TAG, "onRequestPermissionsResult requestCode = " + requestCode);
        int grantResultsLength = grantResults.length;
        SgpLog.debug(TAG, "grantResultsLength  = " + grantResultsLength);

		// A result with no grant entries, as when the request is interrupted, is ignored. A single
		// denial among the results counts as refused.
		if ((REQUEST_CODE_TOP == requestCode) && (grantResultsLength > 0)) {

			boolean isChekResult = true;
			//結果を調べる
			for (int r : grantResults) {
				if (r != PackageManager.PERMISSION_GRANTED) {
					isChekResult = false;
					break;
				}
			}
			SgpLog.debug(TAG, "isChekResult = " + isChekResult);
			if (isChekResult) {
				SgpLog.debug(TAG, "許可");
				// When every permission is granted, the parameter setup is run again now that
				// storage is available.
				paramSetting();
				return;
			} else {
				SgpLog.debug(TAG, "拒否");
				// A refusal allows no retry: the only button of this dialog exits the app.
				com.solrodex.sgp.c.SgpDialogUtil.show(
					this, 
					new com.solrodex.sgp.c.SgpDialogUtil.OnClickListener(){

						@Override
						public void onClick(int which) {
							exitApp();
						}
					}, 
					getString(R.string.SGP_MSG_ERR_EXTERNAL_STORAGE));
			}
		}
    }

	/**
	 * Android6.0以上の時使う　ストレージ　パーミッション　依頼
	 */
	@SuppressLint("NewApi")
	protected void checkSgpPermission(int requestCode) {
		int isExternal = this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		SgpLog.debug(TAG, "checkSgpPermission isExternal = " + isExternal);
		// Requests the permission if it is missing; the answer arrives in
		// onRequestPermissionsResult. If it is already granted, the buttons are wired at once.
		if (isExternal != PackageManager.PERMISSION_GRANTED) {
			//まだ許可が下りていない
			requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
			
		} else {
			SgpLog.debug(TAG, "権限有り");
			//Android6系でも許可済の場合
			findViews();
		}
	}
	
	/**
	 * Shared failure path for all account requests. Status 0 reopens the retry dialog for the same
	 * kind of request, and 555 goes straight into play. Any other status logs out of Facebook and
	 * shows the GS-prefixed error through the startup path, so a non-exit dialog reruns
	 * continueCreate.
	 */
	private void afterTaskError(int statusCode, boolean isFacebook) {
		SgpLog.debug(TAG, "afterTaskError status = " + statusCode + " isFacebook = " + isFacebook + " isEventStarted = " + isEventStarted);
		if (statusCode == 0) {
			isEventStarted = false;
			checkConnectDialogShows(isFacebook);
		} else if(statusCode ==555) {
			SgpLog.debug(TAG, "メンテナンス中");
			playContinue();
		} else {
			doFacebookLogout();
			afterError("GS", statusCode, true);
		}
	}

	
}
