/*
 * The three account identifiers; SgpUser implements them.
 */
package com.solrodex.sgp;

/**
 * 認証情報. SgpApplication.setAuthCode(AuthInfo) が保存する値.
 */
public interface AuthInfo {
	String getAuthCode();
	String getGoogleId();
	String getFacebookId();
}
