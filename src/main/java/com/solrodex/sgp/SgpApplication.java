/*
 * Sets up app-wide services when the process starts and keeps the player's identity values for the
 * rest of the process. onCreate sets the SgpLog debug mode, initializes the Facebook SDK and
 * optionally starts Fabric with Crashlytics. The getters for terminal ID, auth code and Google ID
 * read from SgpUtility storage on first use and then serve the cached fields. The setters update
 * those fields and write them back. In staging mode with VMManager enabled, auth-code reads and
 * writes go to VMManager instead of storage. getGsParam builds a query string from the cached
 * identity.
 */
package com.solrodex.sgp;

import android.app.Application;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.solrodex.sgp.activity.SgpBaseActivity;
import com.solrodex.sgp.common.SgpResource;
import com.solrodex.sgp.common.SoundManager;
import com.solrodex.sgp.common.VMManager;
import com.solrodex.sgp.e.SgpLog;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class SgpApplication extends Application {
static final String TAG = SgpApplication.class.getSimpleName();
	
	/** 端末ID */
	private String	mTermId = null;
	/** 認証コード */
	private String	mAuthCode = null;
	/** 招待コード */
	private String	mInvitationCode = null;
	/** GoogleID */
	private String	mGoogleId = null;

	private String	mFacebookId = null;
	
	private SgpResource mRes;

	private boolean isCrashlytics = false;
	/**
	 * When true, forces SgpLog debug mode whatever the resource setting says, and selects the
	 * Crashlytics-only Fabric kit list in onCreate.
	 */
	public boolean isDebug = false;

	/** 広告マネージャ */
	private AdManager mAdManager = null;

	/** 端末毎パラメータマネージャ */
	private VMManager mVMManager = null;

	/** サウンドマネージャ */
	private SoundManager mSoundManager = null;
	
	@Override
	public void onCreate() {
		super.onCreate();

		SgpLog.info(TAG, "onCreate");

		// Shares lazy creation with getResource, so whichever runs first creates the single
		// SgpResource that both use.
		if (mRes == null) {
			mRes = new SgpResource(this);
			
			if (isDebug) {
				SgpLog.setDebugMode(true);
			} else {
				SgpLog.setDebugMode(mRes.getDebugMode());
			}
		}

		// The Facebook SDK is initialized before AppEventsLogger.activateApp, which needs an
		// initialized SDK. activateApp runs only when a FACEBOOK_APPID resource string is
		// configured.
		FacebookSdk.sdkInitialize(getApplicationContext());
		

		//Facebook の初期化の為追加
		if (!TextUtils.isEmpty(mRes.getResourceString("FACEBOOK_APPID"))) {
			AppEventsLogger.activateApp(this);
			SgpLog.info(TAG, "Facebook 初期化");
		}

		//Crashlytics の起動
		boolean isFabricMode = mRes.getFabricMode();
		SgpLog.debug(TAG, "isFabricMode = " + isFabricMode);
		
		if (isFabricMode) {
			
			String packageName = getPackageName();
			
			// The two branches differ only in the extra Kit instance added outside debug.
			if (isDebug) {
				Fabric.with(new Fabric.Builder(this)
					.kits(new Crashlytics())
					.appIdentifier(packageName)
					.build());
				
			} else {
				Fabric.with(new Fabric.Builder(this)
					.kits(new Crashlytics())
					.kits(new Kit())
					.appIdentifier(packageName)
					.build());
			}
			
			// Set only after Fabric.with returns; getCrashlytics reports this flag.
			isCrashlytics  = true;
		}
	}
	
	/**
	 * Crashlytics起動確認
	 * @return 起動確認
	 */
	public boolean getCrashlytics() {
		return isCrashlytics;
	}

	/**
	 * Resourceを取得.
	 * @return Resource resource
	 */
	public SgpResource getResource() {
		if (mRes == null) {
			mRes = new SgpResource(this);
		}
		return mRes;
	}
	
	/**
	 * 端末IDを取得.
	 * @return String 端末ID
	 */
	public String getTermId() {
		
		// A failed or null read is cached as "". Later calls then return "" without reading
		// storage again, until setTermId stores a real value.
		if (mTermId == null) {
			try {
				mTermId = SgpUtility.getTermId(this);
			} catch (Exception e) {
				mTermId = null;
			}
			
			if(mTermId == null){
				mTermId = "";
			}
		}
		
		SgpLog.info(TAG, "getTermId = " + mTermId);
		return mTermId;
	}
	
	/**
	 * 端末IDを更新.
	 * @param termId 端末ID
	 */
	public void setTermId(String termId) {
		
		// Null, empty and whitespace-only IDs are ignored. An identical ID skips the storage
		// write.
		if(termId == null || termId.trim().length() == 0) {
			SgpLog.warn(TAG, "setTermId null");
			
		} else if(mTermId != null && mTermId.compareTo(termId) == 0) {
			SgpLog.warn(TAG, "setTermId 更新なし");
			
		} else {
			mTermId = termId;
			
			try {
				SgpUtility.setTermId(this, mTermId);
				SgpLog.info(TAG, "setTermId 更新 = " + mTermId);
			} catch (Exception e) {
				SgpLog.error(TAG, e.getMessage());
			}
		}
	}
	
	/**
	 * 認証コードを取得.
	 * @return String 認証コード
	 */
	public String getAuthCode() {
		
		//疑似体験モードの場合は、以降の認証情報を無視して疑似体験モード用の物に差し替える
		if(getResource().isStaging()) {
			// In staging with VMManager enabled, the VM pair is [auth code, Facebook ID]. For
			// example, {"abc", ""} returns "abc" and leaves mFacebookId unchanged. An array
			// shorter than two, or an empty first entry, returns null rather than "". mAuthCode is
			// never touched on this path.
			mVMManager = getVMManager();
			
			if(mVMManager.isEnabled()) {
				String[] authCodes = mVMManager.getAuthCodes(this);
				if(authCodes != null && authCodes.length > 1) {
					if(!TextUtils.isEmpty(authCodes[1])) {
						mFacebookId = authCodes[1];
					}
					if(!TextUtils.isEmpty(authCodes[0])) {
						return authCodes[0];
					}
				}
				return null;
			}
		}
		
		// The stored array is laid out as [auth code, Google ID, Facebook ID], and missing entries
		// become null. For example, {"a", "g"} gives mAuthCode "a", mGoogleId "g" and mFacebookId
		// null. A failed read clears all three and caches "" as the auth code.
		if (mAuthCode == null) {
			String [] tmpAuthCode;
			try {
				tmpAuthCode = SgpUtility.getAuthCode(this);
				mAuthCode = tmpAuthCode[0];
				if (tmpAuthCode.length > 1) {
					mGoogleId = tmpAuthCode[1];
				}else{
					mGoogleId = null;
				}
				if (tmpAuthCode.length > 2) {
					mFacebookId = tmpAuthCode[2];
				}else{
					mFacebookId = null;
				}
			} catch (Exception e) {
				mAuthCode = null;
				mGoogleId = null;
				mFacebookId = null;
			}
			
			if(mAuthCode == null){
				mAuthCode = "";
			}
		}
		return mAuthCode;
	}
	

	/**
	 * 認証コードを更新
	 * @param authCode 認証コード
	 */
	public void setAuthCode(String authCode){
		// Passes the currently cached Google and Facebook IDs, so only the auth code changes.
		// Those IDs are not reloaded here.
		setAuthCode(authCode, mGoogleId, mFacebookId);
	}
	
	/**
	 * 認証コードを更新
	 * @param info 認証情報
	 */
	public void setAuthCode(AuthInfo info) {
		setAuthCode(info.getAuthCode(), info.getGoogleId(),info.getFacebookId());
	}	
	
	/**
	 * FacebookIDの設定
	 * @param facebookId FacebookID
	 */
	public void setFacebookId(String facebookId){
		mFacebookId = facebookId;
	}
	/**
	 *FacebookIDを取得 
	 */
	public String getFacebookId(){
		return this.mFacebookId;
	}

	/**
	 * 認証コードを保存
	 * @param authCode		認証コード
	 * @param googleId		GoogleID
	 * @param facebookId	FacebookID
	 */
	private void setAuthCode(String authCode, String googleId, String facebookId) {
		//疑似体験モードの場合は、以降の認証保存処理を無視して疑似体験用に差し替える
		if(getResource().isStaging()) {
			// The staging redirect stores only authCode and facebookId in VMManager. googleId is
			// dropped, and no cached field changes.
			mVMManager = getVMManager();
			
			if(mVMManager.isEnabled()) {
				mVMManager.setAuthCode(this, authCode, facebookId);
				return;
			}
		}
		
		// An empty auth code is never saved, even when the IDs passed with it differ.
		if (TextUtils.isEmpty(authCode)) {
			SgpLog.warn(TAG, "setAuthCode:authCode is empty");
			return;
		}
		
		boolean updateFlg = false;
		
		// A new auth code replaces all three values, including null IDs. With the same auth code,
		// an ID changes only when the incoming value is non-empty and different, so an empty value
		// never clears a stored ID. For example, cached ("a", "g1", "") with a call of ("a", "g2",
		// null) updates the Google ID to g2 and then saves.
		if (mAuthCode == null || !mAuthCode.equals(authCode)) {
			mAuthCode = authCode;
			mGoogleId = googleId;
			mFacebookId = facebookId;
			updateFlg = true;
		} else {
			SgpLog.warn(TAG, "setAuthCode:authCode is not change");
			
			if(!TextUtils.isEmpty(googleId)) {
				if(TextUtils.isEmpty(mGoogleId)) {
					SgpLog.warn(TAG, "setAuthCode:new GoogleId "+ googleId);
					mGoogleId = googleId;
					updateFlg = true;
				} else if(!mGoogleId.equals(googleId)) {
					SgpLog.warn(TAG, "setAuthCode:new GoogleId update before " + mGoogleId + " after " + googleId);
					mGoogleId = googleId;
					updateFlg = true;
				}
			}
			if(!TextUtils.isEmpty(facebookId)) {
				if(TextUtils.isEmpty(mFacebookId)) {
					SgpLog.warn(TAG, "setAuthCode:new facebookID "+ facebookId);
					mFacebookId = facebookId;
					updateFlg = true;
				} else if(!mFacebookId.equals(facebookId)) {
					SgpLog.warn(TAG, "setAuthCode:new facebookID update before " + mFacebookId + " after " + facebookId);
					mFacebookId = facebookId;
					updateFlg = true;
				}
			}
			
			if (updateFlg == false) {
				SgpLog.warn(TAG, "!updateFlg return");
				return;
			}
		}
		
		// Nulls are turned into "" before saving, so the stored record always holds three strings.
		if(mGoogleId == null){
			mGoogleId ="";
		}
		
		if(mFacebookId == null){
			mFacebookId ="";
		}
		try {
			SgpLog.warn(TAG, "setAuthCode:set googleID:"+mGoogleId+" facebookID:"+mFacebookId);
			SgpUtility.setAuthCode(this, mAuthCode, mGoogleId, mFacebookId);
		} catch (Exception e) {
			SgpLog.error(TAG, e.getMessage());
		}
	}
	
	/**
	 * 招待コードの取得.
	 * @return String 招待コード
	 */
	public String getInvitationCode() {
		return mInvitationCode;
	}
	
	/**
	 * 招待コードの更新.
	 * @param invitationCode 招待コード
	 */
	public void setInvitationCode(String invitationCode) {
		mInvitationCode = invitationCode;
	}
	
	/**
	 * googleIDの取得.
	 * @return String googleID
	 */
	public String getGoogleId() {
		// Runs the same storage load as getAuthCode, but without the staging redirect. Once
		// getAuthCode has cached a non-null auth code, this load is skipped.
		if (mAuthCode == null) {
			String [] tmpAuthCode;
			try {
				tmpAuthCode = SgpUtility.getAuthCode(this);
				mAuthCode = tmpAuthCode[0];
				if (tmpAuthCode.length > 1) {
					mGoogleId = tmpAuthCode[1];
				}else{
					mGoogleId = null;
				}
				if (tmpAuthCode.length > 2) {
					mFacebookId = tmpAuthCode[2];
				}else{
					mFacebookId = null;
				}
			} catch (Exception e) {
				mAuthCode = null;
				mGoogleId = null;
			}
			
			if(mGoogleId == null){
				mGoogleId ="";
			}
		}
		
		return mGoogleId;
	}
	
	/**
	 * googleIDのセット
	 * 即時に端末ストレージに保存
	 * @param googleId GoogleID
	 */
	public void setGoogleId(String googleId) {
		// 前回と同じ＆NULLの場合は、処理を戻す
		if(TextUtils.isEmpty(googleId)) {
			// An empty ID is ignored. A different ID is saved at once, together with whatever auth
			// code and Facebook ID are cached at that moment.
			return;
		}else if(mGoogleId == null || mGoogleId.compareTo(googleId) != 0) {
			mGoogleId = googleId;
			
			try {
				SgpUtility.setAuthCode(this, mAuthCode, mGoogleId, mFacebookId);
				
			} catch(Exception e) {
				SgpLog.error(TAG, "setGoogleId Exception");
			}
		}
	}
	
	/**
	 * 新id生成可能判定
	 * 現在の状態でnewIdを作成してよいかどうか
	 * 未登録で空文字を保持している場合のみ可能
	 * @return 新IDの生成可能→true/エラー→false
	 */
	public boolean canCreateNewId() {
		// True when getAuthCode returns null or "". In staging with VMManager enabled, this also
		// covers a VM store that holds no code.
		boolean ret = TextUtils.isEmpty(this.getAuthCode());
		SgpLog.info(TAG, "canCreateNewId = " + ret);
		
		return ret;
	}
	
	
	/**
	 * gsアクセス用のパラメータ生成
	 * 認証コードを元に、ペイロードを作成
	 * @param prefix	ペイロードの先頭に付く文字列。nullOK
	 * @return	ペイロード
	 */
	public String getGsParam(String prefix) {
		
		// Both values go through the lazy getters, so calling this alone loads the identity.
		// Values are appended without URL encoding. For example, prefix "?", auth "a1" and term
		// "t9" produce "?opensocial_owner_id=a1&sgp_term_id=t9&sgp_market_type=2".
		String authCode = this.getAuthCode();
		String termId = this.getTermId();
		StringBuilder param = new StringBuilder();
		if (prefix != null && prefix.length() > 0) {
			param.append(prefix);
		}
		param.append("opensocial_owner_id");
		param.append("=");
		param.append(authCode);
		param.append("&");
		param.append("sgp_term_id");
		param.append("=");
		param.append(termId);
		
		param.append("&").append("sgp_market_type")
			.append("=").append("2");
		
		return param.toString();
	}	

	/**
	 * 広告マネージャの取得.
	 * @return AdManager
	 */
	public AdManager getAdManager() {
		return mAdManager;
	}

	/**
	 * 広告マネージャの生成.
	 * @param activity
	 */
	public void setAdManager(SgpBaseActivity activity) {
		// The manager is created and initialized only once, with the first activity passed in.
		// Later calls from other activities do nothing.
		if(mAdManager == null) {
			mAdManager = new AdManager();
			mAdManager.init(activity);
		}
	}
	


	/**
	 * サウンドマネージャの取得
	 * @param activity
	 * @return サウンドマネージャ
	 */
	public SoundManager getSoundManager(SgpBaseActivity activity) {
		// Built with the first activity given. Later calls ignore their activity argument and
		// return the same instance.
		if(mSoundManager == null) {
			mSoundManager = new SoundManager(activity);
			SgpLog.info(TAG, "new SgpSoundManager");
		}
		
		return mSoundManager;
	}

	/**
	 * 端末毎パラメータマネージャを取得
	 * @return 端末毎パラメータマネージャ
	 */
	public VMManager getVMManager() {
		// Created lazily. getAuthCode and setAuthCode also obtain it through here when staging is
		// active.
		if(mVMManager == null) {
			mVMManager = new VMManager();
		}
		
		return mVMManager;
	}
}
