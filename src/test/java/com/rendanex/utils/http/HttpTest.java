/*
 * Exercises Http's asynchronous get and post, its synchronous post and its failure paths against a
 * local TestServer that answers every request with one fixed status and body. Each recorded
 * request is a line of method, path with query, content type and body, which the asserts match
 * exactly. Async calls are awaited by polling the callback fields, while sync calls must have
 * filled them before they return.
 */
package com.rendanex.utils.http;

import static com.rendanex.TestLogs.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rendanex.TestServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {
    private TestServer server;

    /**
     * Keeps the last message of each kind; the fields are volatile because async answers may be
     * written on another thread while the test thread polls them.
     */
    private static class Answer implements HttpCallback {
        volatile String success;
        volatile String failure;

        @Override
        public void onSuccess(String msg) {
            success = msg;
        }

        @Override
        public void onFailure(String msg) {
            // A null failure message is stored as "null", so an await on failure != null still
            // ends when the callback is handed null.
            failure = msg == null ? "null" : msg;
        }
    }

    private static Map<String, Object> params() {
        // The space in "a b" appears form-encoded as "a+b" in the recorded requests.
        return new HashMap<String, Object>(Collections.singletonMap("name", "a b"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void asyncGetAndPostsReachTheServer() throws Exception {
        server = new TestServer(0, 200, "ok");
        final Answer get = new Answer();
        final Answer form = new Answer();
        final Answer json = new Answer();
        Http.get(server.url("/get"), params(), get);
        Http.post(server.url("/form"), params(), form);
        // This overload takes a Context and a JSON string and sends it with an application/json
        // content type.
        Http.post(RuntimeEnvironment.getApplication(), server.url("/json"), "{\"k\":1}", json);
        await(() -> get.success != null && form.success != null && json.success != null);
        // All three bodies are "ok", and "ok".substring(2) is empty, so the sum is "ok" + "" + ""
        // = "ok".
        assertEquals("ok", get.success + form.success.substring(2) + json.success.substring(2));
        // A GET has no content type, recorded as null, and an empty body, which leaves the
        // trailing space.
        assertTrue(server.requests.contains("GET /get?name=a+b null "));
        // The form content type may carry a charset suffix, so only the start and the end of the
        // line are matched.
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("POST /form application/x-www-form-urlencoded")
                && r.endsWith(" name=a+b")));
        assertTrue(server.requests.contains("POST /json application/json {\"k\":1}"));
    }

    @Test
    public void syncPostsAnswerBeforeReturning() throws Exception {
        server = new TestServer(0, 200, "done");
        Answer form = new Answer();
        Answer json = new Answer();
        // No await follows: postSync must call the callback before it returns.
        Http.postSync(server.url("/form"), params(), form);
        Http.postSync(RuntimeEnvironment.getApplication(), server.url("/json"), "[1]", json);
        assertEquals("done", form.success);
        assertEquals("done", json.success);
        assertTrue(server.requests.contains("POST /json application/json [1]"));
    }

    @Test
    public void failuresReachTheCallback() throws Exception {
        server = new TestServer(0, 500, "broken");
        final Answer error = new Answer();
        Http.get(server.url("/get"), params(), error);
        await(() -> error.failure != null);
        // On status 500 the callback receives the server's body as the failure message.
        assertEquals("broken", error.failure);
        Answer postNull = new Answer();
        Answer getNull = new Answer();
        Answer syncNull = new Answer();
        // Null params fail at once with a fixed message; these asserts run without waiting, so
        // even the async calls must report this failure on the calling thread.
        Http.post(server.url("/"), null, postNull);
        Http.get(server.url("/"), null, getNull);
        Http.postSync(server.url("/"), null, syncNull);
        assertEquals("Post exception", postNull.failure);
        assertEquals("Get exception", getNull.failure);
        assertEquals("Post sync exception", syncNull.failure);
        Answer syncError = new Answer();
        Http.postSync(server.url("/"), params(), syncError);
        assertEquals("broken", syncError.failure);
    }
}
