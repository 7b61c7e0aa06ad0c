/*
 * Runs ApiClient against a stub template server on a free local port. An unknown template id gets
 * a non-zero code, and once the server is stopped the call fails with an IOException. A separate
 * test checks how RequestSigner writes a map value into the query string.
 */
package app.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.daasuu.epf.bean.TemplateParam;
import com.google.gson.Gson;
import com.obvevex.model.mini.base.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;

import stub.server.TemplateServer;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private TemplateServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server pick a free port, and the base URL is pointed at that port before
        // each test.
        server = TemplateServer.start(0);
        AppConfig.apiBaseUrl = "http://localhost:" + server.getPort();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void unknownTemplateGetsErrorCodeAndMissingServerAnError() throws Exception {
        assertNotEquals(0, call(ApiClient::getTemplate, "558").getCode());

        // Stopping the server first makes the next request fail, and that failure reaches the
        // callback's onError.
        server.stop();
        try {
            call(ApiClient::getTemplate, "559");
            fail("no server, no reply");
        } catch (ExecutionException e) {
            // CompletableFuture.get wraps the exception given to completeExceptionally in an
            // ExecutionException, so the test checks its cause.
            assertTrue(e.getCause() instanceof java.io.IOException);
        }
    }

    @Test
    public void signerTakesAMapValueAsItsJson() {
        RequestSigner signer = new RequestSigner("s").put("m", Collections.singletonMap("a", 1));
        // The secret comes first under _secret, and the map value is written as compact JSON.
        assertEquals("_secret=s&m={\"a\":1}", signer.buildQueryString().toString());
    }

    /**
     * Turns the callback API into a blocking call. It waits up to 15 seconds for the reply and
     * parses it into a TemplateParam; a timeout throws TimeoutException.
     */
    public static TemplateParam call(BiConsumer<String, ApiClient.ResultCallback> method, String id) throws Exception {
        CompletableFuture<String> reply = new CompletableFuture<>();
        method.accept(id, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(String json) {
                reply.complete(json);
            }

            @Override
            public void onError(Exception e) {
                reply.completeExceptionally(e);
            }
        });
        return new Gson().fromJson(reply.get(15, TimeUnit.SECONDS), TemplateParam.class);
    }
}
