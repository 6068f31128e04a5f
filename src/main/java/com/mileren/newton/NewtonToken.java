/*
 * Holds the current user's token and classifies it by prefix. The token starts as the autologin
 * token saved in preferences file "preffile", or as an anonymous token. saveAutologinToken and
 * deleteAutologinToken change only the stored preference, not currentUserToken. logout reloads the
 * current token from that store in the same way as the constructor.
 */
package com.mileren.newton;

import android.content.Context;

public class NewtonToken {
	private static String logTag = NewtonToken.class.getCanonicalName();

	public enum NewtonTokenType {
		A_TOKEN,
		U_TOKEN,
		C_TOKEN,
		N_TOKEN,
		E_TOKEN, 
	}

	private Context context = null;

    private NewtonUtils utils = null;

	private String currentUserToken = null;

	// Constructor
	NewtonToken(Context context, NewtonUtils utils) {
		Log.v(logTag, "Constructor called"); 
		this.context = context;
        this.utils = utils;

        String autologinToken = utils.getPreferenceValueStr(context, "preffile", "AUTOLOGIN_TOKEN");
        // A stored value must be at least two characters long; null, empty or one-character values
        // fall back to the anonymous token.
        if (autologinToken != null && autologinToken.length() > 1){
            currentUserToken = autologinToken;
        }else {
            currentUserToken = utils.getAnonymousToken();
        }
	}

	public void saveAutologinToken(String autologinToken) {
        // The token is trimmed before it is stored, and a null argument throws
        // NullPointerException.
        utils.setPreferenceValueStr(context, "preffile", "AUTOLOGIN_TOKEN", autologinToken.trim());
	}

	public void deleteAutologinToken() {
        utils.deletePreferences(context, "preffile", "AUTOLOGIN_TOKEN");
	}

	public void setCurrentUserToken(String token) {
		currentUserToken = token;
	}
	public String getCurrentUserToken() {
		return currentUserToken;
	}

	public NewtonTokenType getCurrentUserTokenType() {

		// Matches on the two-character prefix, and any unknown prefix also counts as A_TOKEN. A
		// null current token, set through setCurrentUserToken(null), throws NullPointerException
		// here.
		if ( currentUserToken.startsWith("A_") ) 
			return NewtonTokenType.A_TOKEN;
		else if ( currentUserToken.startsWith("U_") )
			return NewtonTokenType.U_TOKEN;
		else if ( currentUserToken.startsWith("N_") )
			return NewtonTokenType.N_TOKEN;
		else if ( currentUserToken.startsWith("C_") )
			return NewtonTokenType.C_TOKEN;
		else if ( currentUserToken.startsWith("E_") )
			return NewtonTokenType.E_TOKEN;
		else
			return NewtonTokenType.A_TOKEN;
	}

	/**
	 * Because this reloads from the store, deleteAutologinToken must run first to drop to the
	 * anonymous token; otherwise the saved token is reinstated.
	 */
	public void logout() {
        String autologinToken = utils.getPreferenceValueStr(context, "preffile", "AUTOLOGIN_TOKEN");
        if (autologinToken != null && autologinToken.length() > 1){
            currentUserToken = autologinToken;
        }else {
            currentUserToken = utils.getAnonymousToken();
        }
	}
}
