package com.valmeto.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import com.valmeto.Init;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import server.StandInServer;

public class RequestCredentialMethodThreadTest {
    /** Runs the request in a thread; completes with "success" and the message map, or "error" and the result. */
    static Object[] run() throws Exception {
        CompletableFuture<Object[]> done = new CompletableFuture<>();
        new Thread(new RequestCredentialMethodThread("email", "a@b.io", "t", new RequestCredentialMethodThreadCallback() {
            public void onSuccess(Object thread, String result, Object messageMap) {
                done.complete(new Object[] {"success", messageMap});
            }

            public void onError(Object thread, String result) {
                done.complete(new Object[] {"error", result});
            }
        })).start();
        return done.get(30, TimeUnit.SECONDS);
    }

    @Test
    public void successWithTheMessageThenErrorWithTheServerDown() throws Exception {
        HttpServer standIn = StandInServer.start(0);
        System.setProperty("com.valmeto.server", "http://127.0.0.1:" + standIn.getAddress().getPort() + "/OTPKeySVR");
        Init.Initialize();

        Object[] success = run();
        assertEquals("success", success[0]);
        Map<?, ?> message = (Map<?, ?>) success[1];
        assertEquals("requestCredentialMethod", message.get("cmd"));
        assertEquals(Map.of("method", "email", "email", "a@b.io", "token", "t"), message.get("request"));

        standIn.stop(0);
        Object[] error = run();
        assertEquals("error", error[0]);
        assertTrue(((String) error[1]).contains("\"result\":\"error\""), (String) error[1]);
    }
}
