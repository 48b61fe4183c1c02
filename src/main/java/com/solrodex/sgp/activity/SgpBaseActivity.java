/*
 * Base Android activity for the top screen and the web-view screen. It opens a full-screen window
 * with no title bar, sends long presses through a GestureDetector to the options menu, and turns
 * BACK into either a result for the caller or an exit prompt. The options menu shows debug, ad and
 * reset entries depending on the release and developer flags of SgpResource and on which subclass
 * is running. Purchase recovery builds receipt data for pending purchases and posts a delayed
 * sendHandler for each one; it sends through ReceiptSender, consumes on success and logs every
 * step with sendLogTask. Only one Facebook interstitial exists at a time, and its outcome is
 * forwarded to the web view, while values such as the resource, auth code, URL maker, user agent
 * and device warning are loaded from SgpApplication on first use and cached.
 */
package com.solrodex.sgp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.solrodex.sgp.R;
import com.solrodex.sgp.SgpApplication;
import com.solrodex.sgp.SgpUtility;
import com.solrodex.sgp.b.PfManager;
import com.solrodex.sgp.common.SgpResource;
import com.solrodex.sgp.common.VMHosts;
import com.solrodex.sgp.e.SgpLog;
import com.solrodex.sgp.fcm.SgpNotificationUtil;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SGPのベースActivity.
 * オプションメニュー、WebView, Tapjoyの定義とメソッドを実装
 * SgpTopActivity、SgpWebviewActivityはこのベースクラスを継承
 *
 */
public abstract  class SgpBaseActivity extends Activity 
			implements GestureDetector.OnGestureListener{
	static final String TAG = SgpBaseActivity.class.getSimpleName();

	/**
	 * Device warning codes. getWarningDevice returns one of them as a decimal string, for example
	 * "0" for an ordinary device or "9" when the modification check fires.
	 */
	private static final int WARNING_DEVICE_NORMAL = 0;	// 通常スマホ
	private static final int WARNING_DEVICE_VM_SIM = 1;	// エミ系
	private static final int WARNING_DEVICE_ROOTED = 9;	// rooted端末
	
	/**
	 * Owner for dialogs and for the ad manager. initActivity sets it to this, and setActivity can
	 * point it elsewhere, which also changes where onLongPress opens the menu.
	 */
	SgpBaseActivity mActivity = null;
	SgpApplication mApplication = null;
	GestureDetector mGestureDetector = null;
	PfManager mPfmanager;
	
	/**
	 * Read by SKU after a successful consume to get the price passed to the ad manager. When it is
	 * null, empty or lacks the SKU, a record with price 0 is used instead.
	 */
	HashMap<String, com.solrodex.sgp.b.a.SkuRecord> mPfSkuRecordHash = null;	// 現状商品を保存
	protected com.solrodex.sgp.b.PurchaseHelper mPurchaseHelper;
	/**
	 * Created lazily in makeRecovery and used by sendHandler.run. It is already set whenever a
	 * sendHandler runs, because only makeRecovery posts one.
	 */
	private com.solrodex.sgp.b.ReceiptSender mReceiptSender;
	/**
	 * mAppId through mTermId are filled lazily by paramSetting (and mAuthCode by getAuthCode);
	 * null means not loaded yet.
	 */
	protected String mAppId = null;
	protected String mAppName = null;
	protected String mSendName = null;
	protected String mAuthCode = null;
	protected String mTermId = null; 
	protected com.solrodex.sgp.common.UrlMaker mMaker = null;
	protected String mUserAgent = null;
	/**
	 * Cache for getWarningDevice, so the emulator and modification checks run at most once per
	 * activity instance.
	 */
	protected String mWarningDevice = null;
	protected boolean isTapjoyShow = false;	// Tapjoy表示中
	
	/**
	 * Set after sendCrashlytics has reported the WebView's Chrome version; while it stays true,
	 * later calls skip that step.
	 */
	public boolean isSendWebVersion;	// Webバージョンを送信済みかフラグ
	protected SgpResource mRes;
	/**
	 * Non-null while an interstitial is loading or on screen. showFBAudience refuses new requests
	 * until the listener's dismiss or error callback destroys it and sets it back to null.
	 */
	protected InterstitialAd mInterstitialAd;
	
	/**
	 * Reports false when no application reference has been set yet, so callers can use it before
	 * onCreate.
	 */
	public boolean getCrashlytics() {
		if(mApplication != null)
			return mApplication.getCrashlytics();
		return false;
	}
	
	/**
	 * スリープし無いようにする
	 */
	public void lockWake() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Counterpart of lockWake. It runs on pause, on exit and before leaving for the store, so the
	 * screen can sleep again.
	 */
	public void releaseWake() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SgpLog.warn(TAG, "onCreate");
		// Passing true requests FEATURE_NO_TITLE. Android needs requestWindowFeature before
		// setContentView, so subclasses must set their content only after super.onCreate.
		initActivity(true);
	}
	
	/**
	 * isTitle true hides the title bar; false asks for a custom title instead.
	 */
	private void initActivity(boolean isTitle) {
    	if(mGestureDetector == null) {
    		// Created once per instance. It reports to this activity's OnGestureListener methods,
    		// so a long press detected in onTouchEvent reaches onLongPress.
    		mGestureDetector = new GestureDetector(this, this);
    	}
		mActivity = this;
		mApplication = (SgpApplication)this.getApplication();
		mRes = getResouse();
		if(mApplication == null) {
			finish();
		}
		// The application's ad manager is set up only once, by the first activity that finds it
		// missing; later activities reuse it.
		if(mApplication.getAdManager() == null) {
			SgpLog.debug(TAG,  "onCreate setAdManager");
			mApplication.setAdManager(this);
		}
        // FULLSCREEN is added and FORCE_NOT_FULLSCREEN cleared so the force flag cannot override
        // full-screen mode.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        if(isTitle)
        	requestWindowFeature(Window.FEATURE_NO_TITLE);
        else
        	requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	}
	
	/**
	 * Also points the shared ad manager at the given activity. It assumes the ad manager already
	 * exists, which initActivity ensures.
	 */
	public void setActivity(SgpBaseActivity activity) {
		mActivity = activity;
		mApplication.getAdManager().setActivity(activity);
	}

	/**
	 * 認証コード取得<br>
	 * アプリ管理の認証コードを返す
	 * @return 認証コード
	 */
	public String getAuthCode() {
		// Loaded from the application on the first call and cached. A null from the application is
		// not cached, so the next call asks again.
		if(mAuthCode == null) {
			if(mApplication == null) {
				mApplication = (SgpApplication)this.getApplication();
			}
			mAuthCode = mApplication.getAuthCode();
		}
		return mAuthCode;
	}
	
    /**
     * Back key処理<br>
     * 終了ALERTをだす
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
    	SgpLog.debug(TAG,  "dispatchKeyEvent");
        // BACK is consumed on both key down and key up, so the default finish never runs. Only the
        // up event calls backCallerActivity, so one press is handled once.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
            	backCallerActivity();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

	/**
	 * Tapjoy接続
	 * @param sdkKey TapjoyのSDKキー
	 * @param authCode 認証コード
	 */
	protected void TapjoyConnect(final String sdkKey, String authCode) {
		// Does nothing when the application has no ad manager.
		SgpLog.info(TAG, "TapjoyConnect");
		if(mApplication.getAdManager() != null) {
			mApplication.getAdManager().connectTapjoy(getApplicationContext(), sdkKey, authCode);
			SgpLog.error(TAG, "connectTapjoy");
		}
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.sgp_menu_layout, menu);
        // In debug mode an item with id 1 is added. It has no branch in onOptionsItemSelected, so
        // selecting it falls to the final else and opens confirmDelete.
        if(getResouse().getDebugMode()) {
        	menu.add(Menu.NONE, 1, Menu.NONE, getString(R.string.SGP_CAPTION_INIT)).setIcon(android.R.drawable.ic_menu_delete);
        }
        
        // findItem returns null when the inflated layout lacks an id, which is why each visibility
        // change below checks for null.
        MenuItem itemToTop = menu.findItem(R.id.sgpMenuItemToTop);
        MenuItem itemHistory = menu.findItem(R.id.sgpMenuItemHistory);
        MenuItem itemPush = menu.findItem(R.id.sgpMenuItemPush);
        MenuItem itemDebugParam = menu.findItem(R.id.sgpMenuItemHost);
        
        MenuItem itemHeart = menu.findItem(R.id.sgpMenuItemHeart);
        MenuItem itemAnalyze = menu.findItem(R.id.sgpAnalyze);

        MenuItem itemOfferwall = menu.findItem(R.id.sgpMenuTapjoyOffeewall);
        MenuItem itemTapjoyCoin = menu.findItem(R.id.sgpMenuTapjoyCoin);
        MenuItem itemShowFB = menu.findItem(R.id.sgpMenuItemFB);
        
        MenuItem itemProgress = menu.findItem(R.id.sgpProgress);
        // The star icon mirrors the static SgpResource.isProgressShow flag that chengeProgress
        // flips.
        if(SgpResource.isProgressShow && itemProgress != null) 
        	itemProgress.setIcon(android.R.drawable.btn_star_big_on);
        else
        	itemProgress.setIcon(android.R.drawable.btn_star_big_off);
        
        mRes = getResouse();
        // In a release build most debug entries are hidden. The developer flag only controls the
        // heart item on the top screen.
        boolean isRelease = mRes.isRelease();
        boolean isDevelop = mRes.isDeveloper();
        int svno= mRes.getSvno();
        SgpLog.error(TAG, "isRelease = " + isRelease + " isDevelop = " + isDevelop + " svno = " + svno);   
        
        // Top screen: the to-top item and both Tapjoy items are always hidden. Push, host, analyze
        // and progress show only outside release, and heart shows only for developers.
        if(this instanceof SgpTopActivity) {
        	SgpLog.debug(TAG,  "SgpTopActivity");
            if(itemToTop != null)	itemToTop.setVisible(false);
            if(itemPush != null)	itemPush.setVisible(!isRelease);
            if(itemDebugParam != null)	itemDebugParam.setVisible(!isRelease);
            if(itemOfferwall != null) itemOfferwall.setVisible(false);
            if(itemTapjoyCoin != null) itemTapjoyCoin.setVisible(false);
            if(itemHeart != null) itemHeart.setVisible(isDevelop);
            if(itemAnalyze != null) itemAnalyze.setVisible(!isRelease);
            if(itemProgress != null) itemProgress.setVisible(!isRelease);
        }
        // Web-view screen: the host item is always hidden, and every other listed item shows only
        // outside release.
        if(this instanceof SgpWebviewActivity) {
            if(itemToTop != null)	itemToTop.setVisible(!isRelease);
            if(itemPush != null)	itemPush.setVisible(!isRelease);
            if(itemDebugParam != null)	itemDebugParam.setVisible(false);
            if(itemHeart != null)	itemHeart.setVisible(!isRelease);
            if(itemAnalyze != null)	itemAnalyze.setVisible(!isRelease);
            if(itemOfferwall != null) itemOfferwall.setVisible(!isRelease);
            if(itemTapjoyCoin != null) itemTapjoyCoin.setVisible(!isRelease);
            if(itemProgress != null) itemProgress.setVisible(!isRelease);
        }
        if(itemHistory != null)	itemHistory.setVisible(false);	// 購入履歴は非表示
        // The FB ad item shows on both screens outside release, but onOptionsItemSelected acts on
        // it only in the web view.
        if(itemShowFB != null)	itemShowFB.setVisible(!isRelease);
        
        return super.onCreateOptionsMenu(menu);
    }   
    
    @Override
    public void openOptionsMenu() {
    	// 大画面端末では一時的にLARGE扱いにしてオプションメニューを開く
        Configuration config = getResources().getConfiguration();
        // Only the size bits are compared, so only sizes above LARGE (that is, XLARGE) take this
        // path. The restore writes back the full original screenLayout, including bits outside the
        // size mask.
        if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE) {
            int originalScreenLayout = config.screenLayout;
            config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
            super.openOptionsMenu();
            config.screenLayout = originalScreenLayout;
        } else {
            super.openOptionsMenu();
        }
    }
    
    // 選択されたオプションメニューに応じた処理を行う
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	SgpLog.debug(TAG,  "onOptionsItemSelected");
    	// Each branch is chosen by item id. Any id not listed, including the debug item with id 1,
    	// reaches confirmDelete. The method always returns true, so the selection counts as
    	// handled.
    	if (item.getItemId() == R.id.sgpMenuItemAbout) { // バージョン選択
    		viewVersion();
    	} else if (item.getItemId() == R.id.sgpMenuItemExit) { // 終了選択
    		confirmExit();
    	} else if (item.getItemId() == R.id.sgpMenuItemToTop) { // TOPに戻る
			// Only from the web view: starts the top activity with NEW_TASK and CLEAR_TOP so
			// activities above it are removed, releases the drawables of both containers, then
			// finishes this activity.
			if(this instanceof SgpWebviewActivity) {
				Intent intent;
				intent = new Intent(getApplication(), SgpTopActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("TO_TOP", true);	// SgpWebviewActivityからのメニュでTOPに戻るは、ready()が２重に呼ばるのを防ぐ
				startActivity(intent);
				com.solrodex.sgp.f.ViewUtil.releaseDrawables(findViewById(R.id.container));
		        com.solrodex.sgp.f.ViewUtil.releaseDrawables(findViewById(R.id.sgpWebviewBase));
				this.finish();
	        }
    	} else if (item.getItemId() == R.id.sgpMenuItemHistory) { // 購入履歴
            // 何もしない
        } else if (item.getItemId() == R.id.sgpMenuItemFB) { // FB広告表示
        	// showFBAudience uses only the first element of this array.
        	String []PLACEMENT_ID = {
        			"YOUR_FB_PLACEMENT_ID"
        		};
        	// Requests from the top screen are ignored, because only the web view can receive the
        	// ad result callback.
        	if(this instanceof SgpWebviewActivity) {
        		showFBAudience(PLACEMENT_ID);
        	}
        } else if (item.getItemId() == R.id.sgpMenuItemPush) { // push通知
        	menuPushAction();
        } else if (item.getItemId() == R.id.sgpMenuItemHost) { // ホスト変更ダイアログ表示
        	showWebDebug();
        } else if (item.getItemId() == R.id.sgpMenuTapjoyOffeewall) {
        	// Tapjoy placements are requested by name through the application's shared ad manager.
        	mApplication.getAdManager().showPlacement("launchOfferwall");
        } else if (item.getItemId() == R.id.sgpMenuTapjoyCoin) {
        	mApplication.getAdManager().showPlacement("noCoins");
        } else if (item.getItemId() == R.id.sgpMenuItemHeart) { // Heart表示
        	menuShowCounter();
        } else if (item.getItemId() == R.id.sgpAnalyze) { // デバッグ情報表示
        	menuShowAnalyze();
        } else if (item.getItemId() == R.id.sgpProgress) {
        	chengeProgress();
        	// invalidateOptionsMenu makes onCreateOptionsMenu run again, so the star icon matches
        	// the flag that was just flipped.
        	invalidateOptionsMenu();
        } else {
        	confirmDelete();
        }
        return true;
    }

    /**
     * True while the debug fragment is visible. Only menuShowAnalyze changes it.
     */
    protected boolean showDebugFragment = false; 
    protected com.solrodex.sgp.f.DebugFragment debugFragment;
    // デバッグ情報表示
    private void menuShowAnalyze() {
        // The first show adds the fragment to R.id.container and the back stack; later calls only
        // hide or show that same instance. commitAllowingStateLoss lets the toggle work after
        // state has been saved, at the cost of not keeping it on restore.
        if(showDebugFragment) {
        	FragmentTransaction ft = getFragmentManager().beginTransaction();
        	ft.hide(debugFragment);
        	ft.commitAllowingStateLoss();
        	showDebugFragment = false;
        } else {
        	FragmentTransaction ft = getFragmentManager().beginTransaction();
        	if(debugFragment == null) {
        		SgpLog.debug(TAG,  "new debugFragment");
        		debugFragment = new com.solrodex.sgp.f.DebugFragment();
        		ft.add(R.id.container, debugFragment, "debugFragment");
        		ft.addToBackStack(null);
        	} else {
        		ft.show(debugFragment);
        	}
        	ft.commitAllowingStateLoss();
        	showDebugFragment = true;
        }
	}

	// ハートカウンター表示切替
    public static boolean isMenuShowheartCounter = false;

	/**
	 * The flag is static, so the heart counter setting is shared by every activity in the process,
	 * not per screen.
	 */
	private void menuShowCounter() {
    	isMenuShowheartCounter = !isMenuShowheartCounter;
    	SgpLog.debug(TAG,  "menuShowCounter isMenuShowheartCounter = " + isMenuShowheartCounter);
    }

	// pushメッセージ表示
	private void menuPushAction() {
    	SgpLog.debug(TAG,  "menuPushAction");
		// Raises a notification with fixed test text through SgpNotificationUtil, for checking
		// push display from the menu.
		SgpNotificationUtil.generateNotification(getApplicationContext(), "★test_push_message★");
	}
	
	// システムからの受領文字列取得
	public SgpResource getResouse() {
		// Cached after the first call. It resolves mApplication itself, so it works even when
		// called before initActivity has run.
		if(mRes == null) {
			if(mApplication == null) {
				mApplication = (SgpApplication)this.getApplication();
			}
			mRes = mApplication.getResource();
		}
		return mRes;
	}

	//バージョン情報表示
    @SuppressLint("InflateParams")
	private void viewVersion(){
    	SgpLog.debug(TAG,  "viewVersion");
    	try {
    		// Any exception while the dialog is built is only logged, and in that case no dialog
    		// is shown.
    		String appName = getResouse().getResourceString("APP_NAME");
	        LayoutInflater inflater = LayoutInflater.from(this);
	        View inflate = inflater.inflate(R.layout.sgp_version_dialog_layout, null);
	        com.solrodex.sgp.f.VersionInfo vInfo = com.solrodex.sgp.f.VersionInfo.get(this);
	        int svno = vInfo.getBuildNumber();
    		String versionStr = String.format("Version %s", vInfo.getVersionName());
	        // The build number is added only when positive. For example, version name 1.2 and
	        // build 34 give "Version 1.2  (build 34)", while build 0 gives just "Version 1.2".
	        if(svno > 0) {
	        	versionStr +=String.format(Locale.US,  "  (build %d)", svno);
	        }
	        TextView versionTV = inflate.findViewById(R.id.sgpVersionBuild);
	        versionTV.setText(versionStr);
	        
    		// The code is final so the copy button's listener can capture it. When it is empty,
    		// both its label and its row are hidden.
    		final String invitationCode = mApplication.getInvitationCode();
    		if(!TextUtils.isEmpty(invitationCode)) {
    			TextView gameIdTV = inflate.findViewById(R.id.sgpVersionInvite);
    			gameIdTV.setText(invitationCode);
    		} else {
    			TextView gameIdTV = inflate.findViewById(R.id.sgpVersionLabelInvite);
    			gameIdTV.setVisibility(View.GONE);
    			View base = inflate.findViewById(R.id.sgpVersionInvitBase);
    			base.setVisibility(View.GONE);
    		}
    		
			String googleId = mApplication.getGoogleId();
			
			TextView tvLink = inflate.findViewById(R.id.sgpVersionLinked);
			// When there is no Google id, the linked-account label and value are hidden.
			if(!TextUtils.isEmpty(googleId)) {
				tvLink.setText(googleId);
			} else {
    			TextView gameIdTV = inflate.findViewById(R.id.sgpVersionLabelLinked);
    			gameIdTV.setVisibility(View.GONE);
    			tvLink.setVisibility(View.GONE);
			}
    		Button copyButton = inflate.findViewById(R.id.sgpVersionCopyButton);
    		copyButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
	    			// クリップボードにコピーする
	    		    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
	    		    // The invitation code is used both as the clip's label and as its plain-text
	    		    // content.
	    		    ClipData.Item item = new ClipData.Item(invitationCode);
	    		    String[] mimeType = new String[1];
	    		    mimeType[0] = ClipDescription.MIMETYPE_TEXT_PLAIN;
	    		    ClipData cd = new ClipData(new ClipDescription(invitationCode, mimeType), item);
	    		    cm.setPrimaryClip(cd);
	    		    
					com.solrodex.sgp.c.SgpDialogUtil.show(mActivity, getString(R.string.SGP_MSG_INFO_COPIED_CLIPBOARD));
				}
			});
    		
    		// The dialog is titled with the app name, has one OK button and shows the inflated
    		// view as its body.
    		com.solrodex.sgp.c.SgpDialogUtil.show(this, null, null, 
    				appName, 
    				new String []{getString(android.R.string.ok)}, 
    				inflate);
    	} catch(Exception e) {
    		SgpLog.info(TAG,  e.getMessage());
    	}
    }
    
    /**
     * 終了確認
     */
    private void confirmExit() {
    	// Only the positive button leads to exitApp; any other choice does nothing here.
    	SgpLog.debug(TAG,  "confirmExit");
    	com.solrodex.sgp.c.SgpDialogUtil.confirm(this, new com.solrodex.sgp.c.SgpDialogUtil.OnClickListener() {
			
			@Override
			public void onClick(int which) {
				if(which == DialogInterface.BUTTON_POSITIVE) {
					exitApp();
				}
			}
		}, getString(R.string.SGP_MSG_CONFIRM_EXIT));
    }
    
	/**
	 * Moves the task to the back and then kills the process, so lifecycle callbacks such as
	 * onDestroy cannot be relied on after this.
	 */
	protected void exitApp() {
    	SgpLog.debug(TAG,  "exitApp");
        releaseWake();
        moveTaskToBack(true);    	
        android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	/**
	 * On confirmation it deletes the data file, the cookie file and all VM entries, then exits. If
	 * any step throws, the exception is logged and the app keeps running without exiting.
	 */
	private void confirmDelete() {
    	com.solrodex.sgp.c.SgpDialogUtil.confirm(this, new com.solrodex.sgp.c.SgpDialogUtil.OnClickListener() {
			
			@Override
			public void onClick(int which) {
				if(which == DialogInterface.BUTTON_POSITIVE) {
					try {
						SgpUtility.deleteDataFile(mActivity, null, true);	// sgp data file
						SgpUtility.deleteDataFile(mActivity, null, false);	// cookie file		
						mApplication.getVMManager().deleteAll(mActivity);
						exitApp();
					} catch(Exception e) {
						SgpLog.info(TAG, "confirmDelete " + e.getMessage());
					}
				}
			}
		}, getString(R.string.SGP_MSG_CONFIRM_INIT));
    }

    
    /**
     * BACKキー処理
     */
    private void backCallerActivity() {
    	// A caller that used startActivityForResult signals it with a positive "resultCode" extra.
    	// A value of 0 or a missing extra means a normal launch, and BACK then asks whether to
    	// exit.
    	int requestCode = this.getIntent().getIntExtra("resultCode", 0);
    	SgpLog.debug(TAG,  "backCallerActivity requestCode = " + requestCode);
		// Back処理
		if(requestCode > 0) {
			// startActivityForResultの場合
			returnCaller(RESULT_OK);
			finish();
			return;
		}
        confirmExit();
    }
    
    /**
     * startActivityForResultの呼び出し側へ結果を返す
     * @param resultCode 呼び出し先Activityのコード
     */
    private void returnCaller(int resultCode) {
		// Sets the result with no data Intent attached.
		setResult(resultCode, null);
	    finish();    	
    }
	
	protected void showMessageDialog(String msg) {
		com.solrodex.sgp.c.SgpDialogUtil.show(this, msg, null);
	}
	
	/**
	 * Every gesture callback except onLongPress returns false, so those touches are not consumed
	 * here.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	
	@Override
	public void onShowPress(MotionEvent e) {
	}
	
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}
	
	// 長押しでオプションメニューを開く
	@Override
	public void onLongPress(MotionEvent e) {
		// Goes through mActivity, so after setActivity the menu opens on the activity that was
		// set.
		mActivity.openOptionsMenu();
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches go to the gesture detector first; super.onTouchEvent is skipped only when the
		// detector reports that it consumed the event.
		if (mGestureDetector != null && 
					mGestureDetector.onTouchEvent(event)) 
			return true;
		return super.onTouchEvent(event);
	}	
	
    /**
     * Activityライフサイクル - onStart()
     */
	@Override
	protected void onStart() {
		super.onStart();
	}
	/**
     * Activityライフサイクル - onResume()
     */
	@Override
	public void onResume() {
		super.onResume();
	}
    
    /**
     * Activityライフサイクル - onStop()
     */
	@Override
	public void onStop() {
		super.onStop();
	}
    
    /**
     * Activityライフサイクル - onPause()
     */
    @Override
    public void onPause() {
    	// The keep-screen-on flag is cleared on every pause, so lockWake must be called again
    	// after resume if it is still wanted.
    	releaseWake();

        super.onPause();
    }
    

	/**
	 * Only logs here.
	 */
	public void restartPlay() {
    	SgpLog.debug(TAG,  "restartPlay");
	}
	
	protected void doExit() {
		exitApp();
	}
	
	/**
	 * The dialog listener ignores which button was pressed. Any choice opens the store page for
	 * this package with NO_HISTORY, finishes this activity and kills the process.
	 */
	public void downloadNewVersion() {
		SgpLog.debug(TAG,  "downloadNewVersion()");
		String msg;
		msg = getString(R.string.SGP_MSG_INFO_USE_NEW_VERSION);
		com.solrodex.sgp.c.SgpDialogUtil.show(this, new com.solrodex.sgp.c.SgpDialogUtil.OnClickListener() {

			@Override
			public void onClick(int which) {
				Uri uri;
				Intent i;
				uri = Uri.parse("https://play.google.com/store/apps/details?id="+getApplication().getPackageName());
				SgpLog.debug(TAG, "downloadNewVersion uri " + uri);
				i = new Intent(Intent.ACTION_VIEW, uri);
				i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(i);
				
		        releaseWake();
		        finish();
		        android.os.Process.killProcess(android.os.Process.myPid());
			}
		}, msg, mRes.getResourceString("APP_NAME"));
	}
	
	/**
	 * 表示デバイスのリフレッシュレート調査
	 */
	public void showRefreshRate() {
		// Only logs the refresh rate of the default display, in frames per second.
		WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
		float rate = wm.getDefaultDisplay().getRefreshRate();
    	SgpLog.debug(TAG,  "showRefreshRate = " + rate);
	}
	
	/**
	 * Returns null when helper or its SKU details are null. Otherwise it merges name and price per
	 * SKU into pfData, which is changed in place (or replaced by a new object when null).
	 */
	protected JSONObject googleDataJson(com.solrodex.sgp.b.PurchaseHelper helper, Bundle extras, JSONObject pfData) {
		JSONObject result = null;
		if(helper != null) {
			HashMap<String, com.solrodex.sgp.b.a.SkuDetails> googleDataMap = helper.getSkuDetails(extras);
			if(googleDataMap != null) {
				result = createCallBackList(googleDataMap, pfData);
			}
		}
		return result;
	}
	
	/**
	 * Adds one entry per product to cbList, keyed by googleData.getSku() and not by the map key; an
	 * existing entry with the same key is overwritten. cbList is changed in place and also
	 * returned.
	 */
	private JSONObject createCallBackList(HashMap<String, com.solrodex.sgp.b.a.SkuDetails> googleDataMap,
			JSONObject cbList) {
		// 品名や値段などのデータを生成
		if(googleDataMap == null) {
			SgpLog.debug(TAG,  "createCallBackList googleDataMap null");
			return cbList;
		}
		if(cbList == null)
			cbList = new JSONObject();
		
		for (String key: googleDataMap.keySet()) {
			JSONObject jObj = new JSONObject();
			com.solrodex.sgp.b.a.SkuDetails googleData = googleDataMap.get(key);
			try {
				// The title is cut before the first "(". For example, "Gems (My Game)" becomes
				// "Gems " with the trailing space kept, while a title starting with "(" (pos 0) or
				// without one stays whole.
				String nameStr = googleData.getTitle();
				// XXXX(Android,1)等のアプリ名を切り取る
				int pos = nameStr.indexOf("(");
				if(pos > 0) {
					nameStr = nameStr.substring(0, pos);
				}
				jObj.put("name", nameStr);
				jObj.put("price", googleData.getPrice());
				// Keys come from getSku(), so two map entries with the same SKU leave only the
				// last one written.
				cbList.put(googleData.getSku(), jObj);
			} catch (JSONException e1) {
				SgpLog.info(TAG, "createCallBackList JSONException");
				e1.printStackTrace();
			}
		}
		return cbList;
	}
	
	private void showWebDebug()
	{
    	// Shows no dialog when the host manager has no names.
    	SgpLog.warn(TAG, "showWebDebug");
    	final VMHosts vMgr = getVM();
		if(!vMgr.hasNames())	return;
		
		if(mSendName == null) {
			mSendName = mRes.getResourceString("LOG_SEND_NAME");
		}
		// Each host URL is built from a host name and the upper-cased send name, which is loaded
		// once and then cached in mSendName.
		final String uName = mSendName.toUpperCase();
		int memberNums = vMgr.getCount();
		SgpLog.warn(TAG, "showWebDebug memberNums = " + memberNums);
		
		final String[] urls = new String[memberNums];		// URLを一時保存
		// Dialog index 0 is "default", so choice i maps to urls[i-1] and choice 0 calls vMgr.clearHost().
		String []items = new String[memberNums+1];	//ダイアログに表示する項目リスト
		
		items[0] = "default";
		// 一覧配列
		String []names = vMgr.getNames();
		// The loop reads memberNums entries from names, so getNames must return at least
		// getCount() elements.
		for(int i=0; i<memberNums; i++) {
			// In developer mode, names without the "vm-" prefix get it. For example, "alpha" is
			// both shown and used as "vm-alpha".
			if(getResouse().isDeveloper() && !names[i].startsWith("vm-")) {
				names[i] = "vm-"+names[i];
			}
			urls[i] = "https://" + names[i] + ".game-host.example/" + uName +"/";
			items[i+1] = names[i];
			SgpLog.info(TAG, "showWebDebug names = " + names[i]);
		}
	    new AlertDialog.Builder(this)
	        .setIcon(android.R.drawable.ic_dialog_alert)
	        .setTitle("web host 選択ダイアログ")
	        .setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
	            // The host changes as soon as an item is tapped. The OK button only logs, and the
	            // dialog then closes by the default AlertDialog behaviour.
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	SgpLog.debug(TAG,  "whichButton = " + whichButton);
            		if(whichButton == 0) {
	            		vMgr.clearHost();
    	            	SgpLog.warn(TAG, "setVmHost null");
	            	} else {
	            		vMgr.setHost(urls[whichButton-1]);
	            	}	            	
	            }
	        })
	        .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	SgpLog.debug(TAG,  "OK whichButton = " + whichButton);
	            	
	            }
	        })
	        .show();
	}
	
	/**
	 * Created on first use from the resource and the VM host manager, then reused for every later
	 * URL.
	 */
	public com.solrodex.sgp.common.UrlMaker getUrlMaker() {
		if(mMaker == null) {
			mMaker = new com.solrodex.sgp.common.UrlMaker(getResouse(), mApplication.getVMManager());
		}
		return mMaker;
	}

	/**
	 * sendCrashlytics also uses this base to cut the url down to the part after it.
	 */
	public String getGsUrl() {
		return getUrlMaker().getGsUrl(); 
	}

	
	/**
	 * リカバリー処理実行
	 * @param helper 購入ヘルパー
	 * @param purchases 現在保留中の購入リスト
	 * @param priceJson 現在価格
	 */
	protected void makeRecovery(com.solrodex.sgp.b.PurchaseHelper helper, ArrayList<com.solrodex.sgp.b.Purchase> purchases
			, JSONObject priceJson) {
		String sendData;
		SgpLog.warn(TAG, "makeRecovery");
		// One ReceiptSender per activity, built with the application's auth code and term id.
		if(mReceiptSender == null) {
			mReceiptSender = new com.solrodex.sgp.b.ReceiptSender(SgpBaseActivity.this, mApplication.getAuthCode(),
					mApplication.getTermId(), "");
		}
			
			// Purchases whose SKU has no entry in priceJson are skipped, and so are those for which no
			// send data could be built. The price sent is priceJson[sku].price.
			for(com.solrodex.sgp.b.Purchase purchase: purchases) {
				try {
					String sku = purchase.getSku();
					SgpLog.warn(TAG, "makeRecovery purchase.getSku() = " + sku);
					if(!priceJson.has(sku)) {
						SgpLog.warn(TAG, "makeRecovery not sku");
						continue;
					}
					// Throws JSONException when the entry has no price. The catch below then skips
					// only that purchase, and the loop goes on.
					String price = priceJson.getJSONObject(sku).getString("price");
					sendData = com.solrodex.sgp.b.ReceiptData.create(purchase, price);
	    			if(sendData != null) {
						// paramSetting fills mSendName, mAuthCode and mTermId, which this log call
						// and the logs in sendHandler use.
						paramSetting();
						// Phase 601 is logged with the purchase's own price, not the priceJson
						// price that went into the receipt data.
						sendLogTask(mSendName, mAuthCode, purchase.getSku(), "",
								"601"
								, purchase.getPrice()
								, null, null, null);
	    				if(mReceiptSender == null)
		    				mReceiptSender = new com.solrodex.sgp.b.ReceiptSender(mActivity, mAuthCode, mTermId, "");
	    				// Each send is delayed 1000 ms on a Handler of the calling thread's
	    				// Looper, so this must run on a thread that has a Looper. All purchases in
	    				// one call are scheduled about one second from now, not one second apart.
	    				new Handler().postDelayed(
	    						new sendHandler(helper, purchase, sendData)
	    								, 1000);
					}
				} catch (JSONException e) {
					SgpLog.debug(TAG, "makeRecovery JSONException");
					e.printStackTrace();
				}
			}
	}

	String createPurchaseAPI() {
		return getUrlMaker().getPurchaseUrl();
	}

	/**
	 * Carries one purchase and its receipt body to the delayed send. On completion phase 701 is
	 * logged. If the sender reports stateFlag true and helper is set, the purchase is consumed and
	 * 801 logged, followed by 901 plus an ad-manager notice on success with status 201, otherwise
	 * 913. If stateFlag is false, 912 is logged.
	 */
	protected class sendHandler implements Runnable {
    	public com.solrodex.sgp.b.PurchaseHelper helper;
    	public com.solrodex.sgp.b.Purchase mPurchase;
    	public String mSendData;
    	public sendHandler(com.solrodex.sgp.b.PurchaseHelper helper, com.solrodex.sgp.b.Purchase purchase, String sendData) {
    		this.helper = helper; 
    		this.mPurchase = purchase;
    		this.mSendData = sendData;
		}
		@Override
		public void run() {
    		// The receipt is sent to the purchase URL built by UrlMaker.
    		mReceiptSender.sendReceipt(new com.solrodex.sgp.b.ReceiptSender.Listener() {

				@Override
				public void onReceiptAPIFinished(int status, boolean stateFlag, String info) {
	    			if (mPurchase == null) {
	    				sendLogTask(mSendName, mAuthCode
	    						, mPurchase.getSku(), ""
	    						, "911"
	    						, mPurchase.getPrice()
	    						, String.valueOf(status)
	    						, null, null);
					} else {
						SgpLog.debug(TAG,  "onReceiptSendFinished status " + status + " toConsume = " + stateFlag);
	    				sendLogTask(mSendName, mAuthCode
	    						, mPurchase.getSku(), ""
	    						, "701"
	    						, mPurchase.getPrice()
	    						, String.valueOf(status)
	    						, null, null);
						if(stateFlag) {
							// 消耗する場合だけ消耗
							if(helper == null ) {
	    			        	SgpLog.error(TAG,  "mReceiptSender.sendReceipt null == helper");
							} else {
								// stateFlag is reused from here on to hold whether the consume
								// succeeded.
								stateFlag = helper.consume(mPurchase);
			    				sendLogTask(mSendName, mAuthCode
			    						, mPurchase.getSku(), ""
			    						, "801"
			    						, mPurchase.getPrice()
			    						, String.valueOf(status)
			    						, String.valueOf(stateFlag)
			    						, null);
			    			// Needs both a successful consume and HTTP 201 Created. For example,
			    			// status 200 with a successful consume logs 913 and notifies nothing.
			    			if(stateFlag && status == HttpURLConnection.HTTP_CREATED) {
			    			    	// 商品情報がなければ価格0で作成
			    			    	com.solrodex.sgp.b.a.SkuRecord skuRecode = null;
			    			    	// Falls back to a record with price 0, so the ad manager is
			    			    	// still told the SKU even without stored product data.
			    			    	if(mPfSkuRecordHash != null && mPfSkuRecordHash.size() > 0)
			    			    		skuRecode = mPfSkuRecordHash.get(mPurchase.getSku());
			    			    	if(skuRecode == null) {
			    			    		skuRecode = new com.solrodex.sgp.b.a.SkuRecord();
			    			    		skuRecode.sku = mPurchase.getSku();
			    			    		skuRecode.price = 0;
									}
			    					if(mApplication.getAdManager() != null) {
			    						SgpLog.debug(TAG, "購入結果をAdManagerに通知 skuRecode.sku = " 
							    					+ skuRecode.sku + " skuRecode.price " + skuRecode.price);
			    						mApplication.getAdManager().notifyPurchase(mActivity
			    								, mApplication.getAuthCode()
			    								, skuRecode.sku
			    								, skuRecode.price);
			    					}
				    				sendLogTask(mSendName, mAuthCode
				    						, mPurchase.getSku(), ""
				    						, "901"
				    						, mPurchase.getPrice()
				    						, String.valueOf(status)
				    						, String.valueOf(stateFlag)
				    						, null);
			    				} else {
				    				sendLogTask(mSendName, mAuthCode
				    						, mPurchase.getSku(), ""
				    						, "913"
				    						, mPurchase.getPrice()
				    						, String.valueOf(status)
				    						, String.valueOf(stateFlag)
				    						, null);
			    				}
			    			}
						} else {
		    				sendLogTask(mSendName, mAuthCode
		    						, mPurchase.getSku(), ""
		    						, "912"
		    						, mPurchase.getPrice()
		    						, String.valueOf(status)
		    						, null, null);
						}
					}
				}
    		}, createPurchaseAPI(),	mSendData);
		}
    }
	
	/**
	 * Fills only fields that are still null, so values set earlier are kept. A missing mRes is
	 * built directly from this activity instead of being taken from the application.
	 */
	protected void paramSetting() {
    	if(mRes == null) {
    		mRes = new SgpResource(this);
    	}
		if(mAppId == null)
			mAppId = mRes.getResourceString("APPID");
		if(mAppName == null)
			mAppName = mRes.getResourceString("APP_NAME");
		if(mSendName == null)
			mSendName = mRes.getResourceString("LOG_SEND_NAME");
		SgpLog.warn(TAG, "paramSetting before mAuthCode set = " + (mAuthCode != null));
		if(mAuthCode == null) {
			mAuthCode = mApplication.getAuthCode();
		}
		SgpLog.warn(TAG, "paramSetting mAuthCode set = " + (mAuthCode != null));
		
		SgpLog.warn(TAG, "paramSetting before mTermId = " + mTermId);
		if(mTermId == null) {
			mTermId = mApplication.getTermId();
		}
		SgpLog.warn(TAG, "paramSetting mTermId = " + mTermId);
	}
			
	/**
	 * Builds the log body with LogData.create and hands it to a new LogSendTask on each call, so
	 * no task object is reused between logs.
	 */
	protected void sendLogTask(String playerName, String authCode, String category
			, String action, String phase
			, String yen
			, String result, String toc, String cartflash) {
		SgpLog.info(TAG, "sendLogTask phase : " + phase);
    	String sendData;
    	sendData = com.solrodex.sgp.e.LogData.create(playerName, authCode
    			, category, action, phase
    			, yen
    			, result, toc, cartflash
    			);
    	com.solrodex.sgp.e.LogSendTask task = new com.solrodex.sgp.e.LogSendTask();
    	task.execute(sendData);
	}
	
	/**
	 * Tapjoy表示中フラグをOffにして、Script Tapjoyコールバックを実行
	 */
	public void offTapjoyShow(String msgNo) {
		SgpLog.debug(TAG, "offTapjoyShow name = " + msgNo);
		isTapjoyShow = false;
		// Only the web view screen runs the script callback; anywhere else only the flag is
		// cleared.
		if(this instanceof SgpWebviewActivity) {
			((SgpWebviewActivity)this).execTapjoyCb(msgNo);
		}
	}

	protected String getUserAgent() {
		// Read from SgpUtility once and cached for the life of this activity.
		if(mUserAgent == null)	{
			mUserAgent = SgpUtility.getUserAgent(this);
		}
		return mUserAgent;
	}
	
	/**
	 * Computed once per activity. In debug mode an emulator gives "1"; otherwise a positive
	 * modification check gives "9"; else "0". Outside debug mode the emulator test never runs, so
	 * an emulator there gives "9" or "0".
	 */
	public String getWarningDevice() {
		if(mWarningDevice == null) {
			int value = WARNING_DEVICE_NORMAL;
			if(SgpLog.getDebugMode() && isAvm()) {
				value = WARNING_DEVICE_VM_SIM;
			} else if(SgpUtility.checkRemodeling(getApplicationContext())){
				// デバイスの無効チェック
				value = WARNING_DEVICE_ROOTED;
			}
			mWarningDevice = String.valueOf(value); 
		}
		return mWarningDevice;
	}
	
	private boolean isAvm() {
		// Matches a product name that starts with "vbox" or equals "sdk" or "google_sdk", and only
		// while debug mode is on.
		return SgpLog.getDebugMode() && (Build.PRODUCT.indexOf("vbox") == 0 || Build.PRODUCT.equals("sdk") || Build.PRODUCT.equals("google_sdk")) ;
	}

	public VMHosts getVM() {
		// Needs mApplication, which initActivity sets during onCreate.
		return mApplication.getVMManager();
	}
	
	public void chengeProgress() {
		SgpLog.debug(TAG, "chengeProgress result isShow " + (!SgpResource.isProgressShow));
		// The flag is static, so the choice is shared by every screen; onCreateOptionsMenu reads
		// it to pick the star icon.
		SgpResource.isProgressShow = !SgpResource.isProgressShow;
	}

	public void setCrashlyticsParam(String key, String value) {
		try {
			// A null or empty key or value is ignored. Any exception from Crashlytics is logged
			// and not rethrown.
			if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
				Crashlytics.setString(key, value);
				SgpLog.warn(TAG, "setString key " + key + " value " + value);
			}
		} catch (Exception e) {
			SgpLog.info(TAG, e.getMessage());
		}
	}
	
	public void sendCrashlytics(String url, String User_agent) {
		SgpLog.warn(TAG, "sendCrashlytics url " + url);
		SgpLog.warn(TAG, "sendCrashlytics uaString " + User_agent);
		// Returns early when Crashlytics is turned off in the application.
		if(mApplication == null || !mApplication.getCrashlytics()) return;	// クラッシュライティクスが無効

		String surl;
		// A url under the game server base is cut to the part after it. For example, if getGsUrl
		// returns a 20-character base that the url starts with, its first 20 characters are
		// removed. A null or empty url is sent as "".
		if(!TextUtils.isEmpty(url)) {
			surl = getGsUrl();
	        if (!TextUtils.isEmpty(surl) &&  url.startsWith(surl)) {
	        	url = url.substring(surl.length());
	        }
		} else {
			url = "";
		}
    	setCrashlyticsParam("url", url);
		SgpLog.warn(TAG, "sendCrashlytics url " + url);
		
		// The WebView version runs from "Chrome" to the next space. For example, a user agent
		// containing "Chrome/X.Y Mobile" gives "Chrome/X.Y". A user agent that starts with
		// "Chrome" (pos 0) is skipped.
		if (!isSendWebVersion && !TextUtils.isEmpty(User_agent)) {
			int chromePos = User_agent.indexOf("Chrome");
			if(chromePos > 0) {
				String chStr = User_agent.substring(chromePos, User_agent.length());
				String []chromeParams = chStr.split(" ");
				if(chromeParams != null && chromeParams.length > 0) {
					setCrashlyticsParam("webView", chromeParams[0]);
					isSendWebVersion = true;
		    		SgpLog.warn(TAG, "sendCrashlytics webView " + chromeParams[0]);
				}
			}
		}
	}
	
	/**
	 * FB Audience広告の結果をWebViewへ通知する
	 * @param id placementId
	 * @param result 表示結果
	 */
	public void webAudienceCallBack(String id, boolean result) {
		// Only the web view screen can deliver the result to its page; other screens just log.
		if(this instanceof SgpWebviewActivity) {
			((SgpWebviewActivity)this).sendWebAudienceCB(id, result);
		} else {
			SgpLog.info(TAG, "webAudienceCallBack not SgpWebViewActivity");
		}
	}
	
	// FB Audienceのインタースティシャル広告を表示する（先頭のplacementIdを使用）
	public void showFBAudience(String[] PLACEMENT_ID) {
		SgpLog.info(TAG, "showFBAudience");
		
		// A null or empty id array reports failure with an empty placement id and loads nothing.
		if (PLACEMENT_ID == null || PLACEMENT_ID.length <= 0) {
			SgpLog.debug(TAG, "unspecified PLACEMENT_ID");
			webAudienceCallBack("", false);
			return;
		}
		
		String aPLACEMENT_ID = PLACEMENT_ID[0]; 
		
		// 表示中の広告があれば処理中断する
		if (mInterstitialAd == null) {
			mInterstitialAd = new InterstitialAd(this, aPLACEMENT_ID);
			SgpLog.debug(TAG, "new InterstitialAd " + aPLACEMENT_ID);
		} else {
			SgpLog.debug(TAG, "overlap mInterstitialAd");
			// A request made while an ad exists reports failure for the new id, and the existing
			// ad is left untouched.
			webAudienceCallBack(aPLACEMENT_ID, false);
			return;
		}
		
		if (mInterstitialAd != null) {
			mInterstitialAd.setAdListener(mInterstitialAdListener);
			SgpLog.debug(TAG, "to loadAd");
			// The ad is shown in onAdLoaded, not here. onError or onInterstitialDismissed later
			// destroys it and clears the field.
			mInterstitialAd.loadAd();
		} else {
			SgpLog.debug(TAG, "null mInterstitialAd");
			webAudienceCallBack(aPLACEMENT_ID, false);
		}
		
	}
	
	/**
	 * Shared by every interstitial this activity creates. Success is reported when the ad is
	 * displayed and failure on error. The ad is destroyed and cleared on dismissal or error, so
	 * showFBAudience accepts a new request afterwards.
	 */
	InterstitialAdListener mInterstitialAdListener = new InterstitialAdListener() {

        @Override
        public void onInterstitialDisplayed(Ad ad) {
		    SgpLog.info(TAG, "FB onInterstitialDisplayed");
		    
		    // 送信する
            webAudienceCallBack(ad != null ? ad.getPlacementId() : "", true);
            
	    	if (SgpLog.getDebugMode()) {
	            toastShow("onInterstitialDisplayed");
	    	}
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
		    SgpLog.info(TAG, "FB onInterstitialDismissed");
		    
	        //画面終了なので解放処理をする
	        if(mInterstitialAd != null) {
	            // Destroying the ad and clearing the field re-enables showFBAudience. Dismissal
	            // sends no second result, since success was already sent on display.
	            mInterstitialAd.destroy();
			    mInterstitialAd = null;
	        }

	    	if (SgpLog.getDebugMode()) {
	            toastShow("onInterstitialDismissed");
	    	}
        }

        @Override
        public void onError(Ad ad, AdError adError) {
		    SgpLog.info(TAG, "FB onError " + adError.getErrorCode() + " message " + adError.getErrorMessage());
		    
		    // 送信する
            webAudienceCallBack(ad != null ? ad.getPlacementId() : "", false);
            
            //画面終了なので解放処理をする
            if(mInterstitialAd != null) {
            	// After an error the failure is reported first, then the ad is released so a new
            	// request can be made.
            	mInterstitialAd.destroy();
			    mInterstitialAd = null;
            }
             
            // Display an error message
            if (SgpLog.getDebugMode()) {
                toastShow("Error: " + adError.getErrorMessage());
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
		    SgpLog.info(TAG, "FB onAdLoaded");
		    if (mInterstitialAd != null) {
		    	// The ad is shown only if it has not been cleared since loading started.
		    	mInterstitialAd.show();
		    }
            
	    	if (SgpLog.getDebugMode()) {
	            toastShow("onAdLoaded");
	    	}
        }

        @Override
        public void onAdClicked(Ad ad) {
		    SgpLog.info(TAG, "FB onAdClicked");
            // Ad clicked callback

	    	if (SgpLog.getDebugMode()) {
	            toastShow("onAdClicked");
	    	}
        }

        @Override
        public void onLoggingImpression(Ad ad) {
		    SgpLog.info(TAG, "FB onLoggingImpression");
            // Ad impression logged callback

	    	if (SgpLog.getDebugMode()) {
	            toastShow("onLoggingImpression");
	    	}
        }
    };
    
	public void toastShow(String str) {
		if(SgpLog.getDebugMode()) {
		}
	}
}
