package com.m2.m2frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.m2.sdk.ChannelAndroid;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PayDataTest extends GameTest {
    private HttpServer server;
    private final BlockingQueue<Map<String, String>> posts = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> results = new LinkedBlockingQueue<>();
    /**
     * Volatile because the server's handler thread reads these while the test thread sets them.
     */
    private volatile int status = 200;
    private volatile String answer = "";
    private final PayDataCallBack callback = (code, result) ->
            results.add(code + " " + result + " on " + Thread.currentThread().getName());

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the OS pick a free port; the actual port is read back from getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pay", exchange -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                // The limit of 2 keeps any '=' inside a value as part of that value.
                String[] kv = pair.split("=", 2);
                form.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
            }
            posts.add(form);
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(bytes);
            }
        });
        server.start();
        ChannelAndroid.getPaydataUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/pay";
        // The activity starts only after the URL is set, so the app's pay requests go to this
        // server.
        start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String result() throws InterruptedException {
        // Ten seconds bounds the wait for the network thread; on timeout this gives null and the
        // following assertEquals fails.
        return results.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void payDataPostsEscapedDataAndUnwrapsResult() throws Exception {
        answer = "{\"ret\":0,\"reslut\":\"sign=abc\"}";
        PayData.getPayData(new JSONObject().put("orderid", "o1"), callback);
        // When ret is 0 the body's reslut field is unwrapped, as the bare "sign=abc" result shows.
        assertEquals("0 sign=abc on GL", result());
        Map<String, String> form = posts.poll(1, TimeUnit.SECONDS);
        assertEquals("2121", form.get("platform"));
        // Quotes in the data arrive backslash-escaped: {"orderid":"o1"} is posted as
        // {\"orderid\":\"o1\"}.
        assertEquals("{\\\"orderid\\\":\\\"o1\\\"}", form.get("data"));
        answer = "{\"ret\":2,\"msg\":\"busy\"}";
        PayData.getPayData(new JSONObject(), callback);
        // A nonzero ret still yields code 0, but the result is the whole raw body.
        assertEquals("0 {\"ret\":2,\"msg\":\"busy\"} on GL", result());
    }

    @Test
    public void payDataNewPostsFixedAndGivenFields() throws Exception {
        answer = "{\"ret\":0,\"reslut\":\"ok\"}";
        JSONObject order = new JSONObject().put("orderid", "o2").put("subject", "gold").put("money", "6")
                .put("body", "b").put("params", "p");
        PayData.getPayDataNew(order, callback);
        assertEquals("0 ok on GL", result());
        Map<String, String> form = posts.poll(1, TimeUnit.SECONDS);
        assertEquals("zFbApp", form.get("acctype"));
        assertEquals("taptap", form.get("appv"));
        assertEquals("p", form.get("params"));
        // With money removed, params is no longer sent either, while subject still is.
        order.remove("money");
        PayData.getPayDataNew(order, callback);
        result();
        form = posts.poll(1, TimeUnit.SECONDS);
        assertEquals("gold", form.get("subject"));
        assertEquals(null, form.get("money"));
        assertEquals(null, form.get("params"));
    }

    @Test
    public void wechatPayDataHandsBackRawBodyAndFailuresReportFail() throws Exception {
        answer = "{\"ret\":0,\"reslut\":\"raw\"}";
        JSONObject order = new JSONObject().put("appid", "wx1").put("body", "b").put("orderid", "o3").put("money", "6")
                .put("attach", "a").put("acctype", "wx").put("appv", "1");
        PayData.getWechatPayData(order, callback);
        assertEquals("0 " + answer + " on GL", result());
        assertEquals("wx1", posts.poll(1, TimeUnit.SECONDS).get("appid"));
        status = 503;
        PayData.getWechatPayData(order, callback);
        // A non-200 status gives code 1, with the HTTP status line as the result.
        assertEquals("1 HTTP/1.1 503 Service Unavailable on GL", result());

        // Binding a socket and then closing it gives a port that nothing listens on, so the next
        // request gets connection refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            ChannelAndroid.getPaydataUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/pay";
        }
        PayData.getPayData(new JSONObject(), callback);
        String failure = result();
        assertTrue(failure, failure.startsWith("1 ") && failure.contains("refused") && failure.endsWith(" on GL"));
        // The toast is posted to the main looper, so the looper must run before the toast can be
        // read.
        idle(0);
        assertEquals("网络信号弱，获取数据失败，请更换网络！", ShadowToast.getTextOfLatestToast());
    }
}
