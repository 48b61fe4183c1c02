/*
 * Holds an account's identifiers, plus an invitation code and play limit that only a server reply
 * sets. toJson sends the four identifiers and the JSON constructor reads them back.
 */
package com.solrodex.sgp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ゲームサーバーのアカウント. リクエストで送り、返信から作る.
 */
public class SgpUser implements AuthInfo {
	private final String mTermId;
	private final String mAuthCode;
	private final String mGoogleId;
	private final String mFacebookId;
	/**
	 * Not final because only the JSON constructor sets it; a user built from ids has null here and
	 * a limit of 0.
	 */
	private String mInvitationCode;
	private int mLimit;

	public SgpUser(String termId, String authCode, String googleId, String facebookId) {
		mTermId = termId;
		mAuthCode = authCode;
		mGoogleId = googleId;
		mFacebookId = facebookId;
	}

	/** サーバーの返信から */
	public SgpUser(JSONObject json) {
		// optString with a null fallback keeps absent keys as null instead of empty strings.
		this(json.optString("term_id", null), json.optString("auth_code", null),
				json.optString("google_id", null), json.optString("facebook_id", null));
		mInvitationCode = json.optString("invitation_code", null);
		// A missing limit reads as 0, i.e. not limited.
		mLimit = json.optInt("limit");
	}

	/** 送信用JSON (null の項目は入らない) */
	public JSONObject toJson() throws JSONException {
		// JSONObject.put with a null value removes the key, so an unset id is left out of the body
		// rather than sent as null.
		return new JSONObject().put("term_id", mTermId).put("auth_code", mAuthCode)
				.put("google_id", mGoogleId).put("facebook_id", mFacebookId);
	}

	/** 端末ID */
	public String getTermId() { return mTermId; }
	/** 招待コード */
	public String getInvitationCode() { return mInvitationCode; }
	/** プレイ制限 (0より大きいと制限中) */
	public int getPlayLimit() { return mLimit; }

	@Override public String getAuthCode() { return mAuthCode; }
	@Override public String getGoogleId() { return mGoogleId; }
	@Override public String getFacebookId() { return mFacebookId; }
}
