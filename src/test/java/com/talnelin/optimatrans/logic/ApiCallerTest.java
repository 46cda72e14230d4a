/*
 * Logs a driver in against a fresh stub backend and reads the token that login left in ACache. It
 * then calls one endpoint through ApiCaller with a handler that writes into two one-element slots
 * from onOk and onFailure. The test idles until either slot is set, then checks the reply. After
 * that it stops the server and repeats the call to reach the failure path.
 */
package com.talnelin.optimatrans.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.loopj.android.http.RequestParams;
import com.talnelin.optimatrans.util.ACache;
import com.talnelin.optimatrans.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ApiCallerTest {
    /**
     * These slots are filled by the handler: `ok` gets the raw reply text and `failed` gets the
     * error. Whichever is set first ends the wait in the test.
     */
    private final String[] ok = new String[1];
    private final Throwable[] failed = new Throwable[1];

    private void callTransportsLast(String token) {
        RequestParams params = new RequestParams();
        params.put("token", token);
        ApiCaller.call(RuntimeEnvironment.getApplication(), "v2/transports/last", params, false, false, true,
                new ApiCaller.AHandler(RuntimeEnvironment.getApplication(), true, null, null) {
                    @Override
                    protected void onOk(String result) {
                        ok[0] = result;
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        // The base handler's own failure handling runs first, then the error is
                        // recorded for the test.
                        super.onFailure(error, content);
                        failed[0] = error;
                    }
                });
    }

    @Test
    public void goodReplyReachesOnOkAndNoServerReachesOnFailure() throws Exception {
        BackendServer server = TestSupport.freshServer();
        TestSupport.login("13800000001", "123456");
        String token = ACache.get(RuntimeEnvironment.getApplication()).getAsString(UniqueKey.TOKEN.toString());

        callTransportsLast(token);
        TestSupport.idleUntil(() -> ok[0] != null || failed[0] != null);
        // The reply text is the assertion message, so a failure prints what the server actually
        // sent.
        assertTrue(ok[0], ok[0].contains("\"code\":\"1000\"") && ok[0].contains("AB000001SCTH"));

        server.stop();
        // `ok` is cleared so that the next wait can end only on the second call's outcome.
        ok[0] = null;
        callTransportsLast(token);
        TestSupport.idleUntil(() -> ok[0] != null || failed[0] != null);
        assertNotNull(failed[0]);
        assertEquals(null, ok[0]);
    }
}
