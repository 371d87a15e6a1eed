/*
 * Tests the token renewal in cRestfulBase, through cRestfulSession, against a local SessionServer.
 * setUp stores the server URL and saved credentials in the "SIOCLOUD" preferences. run starts the
 * request and pumps the main looper until onFinished records the status and result, or 10 s pass.
 */
package com.zenvatix.siocloud.commons.restful;

import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siocloud.commons.structs.cRestError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import cloud.SessionServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class cRestfulBaseTest {

	SessionServer SERVER;

	@Before
	public void setUp() throws Exception {
		SERVER = new SessionServer(0);
		psCommon.context.getSharedPreferences("SIOCLOUD", 0).edit()
				.putString("server_url", "http://localhost:" + SERVER.getPort() + "/")
				.putString("logged_user_email", "caja1@tienda.test")
				.putString("logged_user_token", "clave-guardada").commit();
	}

	@After
	public void tearDown() {
		SERVER.stop();
	}

	private Object[] run(String sessionToken) throws Exception {
		final Object[] R = new Object[2];
		cRestfulSession S = new cRestfulSession("caja1@tienda.test", "clave-guardada");
		S.setTOKEN(sessionToken);
		S.setRequestCallback(new cRestfulBase.RequestCallback() {
			@Override
			public void onStep(String Message) {
			}

			@Override
			public void onFinished(cRestfulBase.RequestResultStatus status, Object T) {
				R[0] = status;
				R[1] = T;
			}
		});
		S.Run();
		// Idling the looper lets callbacks posted to the main thread reach onFinished.
		for (long END = System.currentTimeMillis() + 10000; R[0] == null && System.currentTimeMillis() < END; Thread.sleep(10))
			ShadowLooper.idleMainLooper();
		return R;
	}

	@Test
	public void anExpiredTokenIsRenewedOnceAndTheRequestRepeated() throws Exception {
		// A lifetime of 0 issues a token that is already expired; restoring 60000 lets the renewed
		// one stay valid.
		SERVER.LIFETIME = 0;
		String EXPIRED = SERVER.Issue();
		SERVER.LIFETIME = 60000;

		Object[] R = run(EXPIRED);

		assertEquals(cRestfulBase.RequestResultStatus.Succesful, R[0]);
		assertNotEquals(EXPIRED, R[1]);
		// Three requests: the expired call, the renewal, and the repeated call.
		assertEquals(3, SERVER.REQUESTS);
	}

	@Test
	public void aSecondExpiryReachesOnFinishedWithError() throws Exception {
		// Every token now expires at once, so the repeat fails again; still three requests, which
		// shows renewal is tried only once.
		SERVER.LIFETIME = 0;

		Object[] R = run(SERVER.Issue());

		assertEquals(cRestfulBase.RequestResultStatus.Error, R[0]);
		assertEquals("Token has expired", ((cRestError) R[1]).error);
		assertEquals(3, SERVER.REQUESTS);
	}
}
