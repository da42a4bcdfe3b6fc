/*
 * PLACEHOLDER until the chat screen lands; replaced by the sdk-screen branch.
 * getCSAPI returns an ICSAPI that does nothing.
 */
package com.weldazo.cssdk.main;

import android.content.Context;

public class CSAPIFactory {

	public static ICSAPI getCSAPI() {
		return new ICSAPI() {
			@Override
			public String init(Context context, String account) {
				return account;
			}

			@Override
			public void startCS(Context context, String token) {
			}
		};
	}
}
