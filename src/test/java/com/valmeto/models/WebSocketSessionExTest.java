package com.valmeto.models;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jakarta.websocket.OnMessage;
import jakarta.websocket.server.ServerEndpoint;

import org.apache.catalina.Context;
import org.apache.catalina.servlets.DefaultServlet;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.websocket.server.WsSci;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketSession;
import org.springframework.web.socket.client.standard.StandardWebSocketClient;
import org.springframework.web.socket.handler.TextWebSocketHandler;

public class WebSocketSessionExTest {
	static final BlockingQueue<String> received = new LinkedBlockingQueue<>();

	@ServerEndpoint("/ws")
	public static class Receiver {
		@OnMessage
		public void onMessage(String text) {
			received.add(text);
		}
	}

	@Test
	public void keepsAttributesAndSendsTextOnARealSession(@TempDir Path dir) throws Exception {
		Tomcat tomcat = new Tomcat();
		tomcat.setBaseDir(dir.toString());
		tomcat.setPort(0);
		tomcat.getConnector().setProperty("address", "127.0.0.1");
		Context context = tomcat.addContext("", dir.toString());
		context.addServletContainerInitializer(new WsSci(), Set.of(Receiver.class));
		// the upgrade filter runs only for a request that maps to a servlet
		Tomcat.addServlet(context, "default", new DefaultServlet());
		context.addServletMappingDecoded("/", "default");
		tomcat.start();
		try {
			String uri = "ws://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/ws";
			WebSocketSession session = new StandardWebSocketClient().execute(new TextWebSocketHandler(), uri).get(10, TimeUnit.SECONDS);
			WebSocketSessionEx sessionEx = new WebSocketSessionEx(session.getId(), session);
			sessionEx.addAttribute("uuid", "u-1");
			assertEquals("u-1", sessionEx.getAttribute("uuid"));
			assertNull(sessionEx.getAttribute("other"));

			sessionEx.sendMessage(new TextMessage("안녕 hello"));
			assertEquals("안녕 hello", received.poll(10, TimeUnit.SECONDS));

			session.close();
			assertThrows(Exception.class, () -> sessionEx.sendMessage(new TextMessage("late")));
		} finally {
			tomcat.stop();
			tomcat.destroy();
		}
	}
}
