/*
 * Stand-in for the Umeng share SDK's SSO handler, which finishes a platform sign-in from the
 * activity result. Sign-in is not rebuilt: the stand-in service never starts one, so it never
 * hands out a handler (see UMSocialService.Config.getSsoHandler).
 */
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {

	public abstract void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
