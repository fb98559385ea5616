/*
 * Calls the app's Api login methods directly against the StubServer and parses each raw reply with
 * ResponEntity.fromJson. It covers guest login, password login with a right and a wrong password,
 * and a request that carries an unknown authorization token.
 */
package com.yd.kj.ebuy_u;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.fendabex.comlib.entity.ResponEntity;
import com.yd.kj.ebuy_u.cache.UserInfoCache;
import com.yd.kj.ebuy_u.netapi.Api;
import com.yd.kj.ebuy_u.to.LoginTo;

import org.junit.Test;

/** The login core through the real Api and the stand-in server (jobs 4, 5, 6). */
public class ApiLoginTest extends AppTestBase {
	private final Context c = RuntimeEnvironment.getApplication();

	@Test
	public void guestLoginGetsTokenAndGuestPhone() {
		// Guest login must return a non-empty key and the guest phone number 13800138000.
		ResponEntity<LoginTo> re = ResponEntity.fromJson(Api.loginGuest(c, null), LoginTo.class);
		assertTrue(re.isSuccess());
		assertEquals("13800138000", re.getData().phone_mob);
		assertFalse(re.getData().key.isEmpty());
	}

	@Test
	public void userLoginChecksPassword() {
		ResponEntity<LoginTo> ok = ResponEntity.fromJson(Api.login(c, "13912345678", "123456", null), LoginTo.class);
		assertTrue(ok.isSuccess());
		assertEquals("13912345678", ok.getData().phone_mob);
		assertFalse(ok.getData().key.isEmpty());

		// A wrong password is a plain failure and not an authorization failure, so isAuthoFail
		// stays false and the message is the server's text.
		ResponEntity<LoginTo> bad = ResponEntity.fromJson(Api.login(c, "13912345678", "654321", null), LoginTo.class);
		assertFalse(bad.isSuccess());
		assertFalse(bad.isAuthoFail());
		assertEquals("手机号或密码错误", bad.getMsg());
	}

	@Test
	public void unknownTokenGetsCodeMinus2() {
		// The test expects post_xgtoken to go out with the token stored here, and the reply's code
		// -2 to count as an authorization failure.
		UserInfoCache.getInstance(c).setAuthorization(c, "no-such-token");
		ResponEntity<Void> re = ResponEntity.fromJson(Api.post_xgtoken(c, "cid", null), null);
		assertEquals(-2, re.getCode());
		assertTrue(re.isAuthoFail());
	}
}
