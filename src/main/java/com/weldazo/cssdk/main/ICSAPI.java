package com.weldazo.cssdk.main;

import android.content.Context;

import com.weldazo.cssdk.main.exception.CSInitialException;
import com.weldazo.cssdk.main.exception.CSUnValidateOperationException;

/**
 * The host app's entry into customer service.
 */
public interface ICSAPI {

	/** Sets up the SDK; returns the chat user name (a null account means this device's own). */
	String init(Context context, String account) throws CSInitialException;

	/** Opens the chat screen for the user that init returned. */
	void startCS(Context context, String token) throws CSUnValidateOperationException;
}
