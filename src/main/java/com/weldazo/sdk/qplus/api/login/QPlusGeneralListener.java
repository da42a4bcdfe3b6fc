package com.weldazo.sdk.qplus.api.login;

import com.weldazo.sdk.qplus.api.session.beans.QPlusMessage;

/**
 * @brief General listener
 */
public interface QPlusGeneralListener {
	
	/**
	 * Login to QPlus service successed
	 */
	public void onLoginSuccess();
	
	/**
	 * Login to QPlus service failed
	 */
	public void onLoginFailed(LoginError err);
	
	/**
	 * Logout 
	 */
	public void onLogout(LoginError err);
	
	/**
	 * Login canceled
	 */
	public void onLoginCanceled();

	/**
	 * Get resource from server <br/>
	 * @param mesg
	 * @param isOK
	 */
	public void onGetRes(QPlusMessage mesg, boolean isOK);
}
