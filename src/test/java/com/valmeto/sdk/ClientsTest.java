package com.valmeto.sdk;

import static org.junit.jupiter.api.Assertions.*;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;
import com.valmeto.Init;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import server.StandInServer;

public class ClientsTest {
	static HttpServer standIn;
	static HttpServer recorder;
	static volatile String path;
	static volatile String reply;

	@BeforeAll
	static void start() throws Exception {
		standIn = StandInServer.start(0);
		System.setProperty("com.valmeto.server", "http://127.0.0.1:" + standIn.getAddress().getPort() + "/OTPKeySVR");
		Init.Initialize();

		// answers with whatever reply holds, and keeps the path it was sent to
		recorder = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		recorder.createContext("/", exchange -> {
			path = exchange.getRequestURI().getPath();
			byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		recorder.start();
	}

	@AfterAll
	static void stop() {
		standIn.stop(0);
		recorder.stop(0);
	}

	/** The body that the stand-in received for cmd, from its reply. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> request(String cmd, String reply) throws Exception {
		ObjectMapper mapper = new ObjectMapper();
		Map<String, Object> outer = mapper.readValue(reply, Map.class);
		assertEquals("success", outer.get("result"), reply);
		Map<String, Object> message = mapper.readValue((String) outer.get("message"), Map.class);
		assertEquals(cmd, message.get("cmd"));
		return (Map<String, Object>) message.get("request");
	}

	static Map<String, Object> map(Object... pairs) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], pairs[i + 1]);
		return map;
	}

	@Test
	public void credentialCallsSendTheBodiesTheyBuild() throws Exception {
		CredentialRequest credential = CredentialRequest.Instance();
		Map<String, Object> factors = map("factor1", "svc", "factor2", "dom", "factor3", "계정", "factor4", "dev", "factor5", null);
		assertEquals(factors, request("genUUID", credential.genUUID("svc", "dom", "계정", "dev", null)));
		assertEquals(map("factor", factors, "uuid", "u-1"), request("checkUUID", credential.checkUUID("svc", "dom", "계정", "dev", null, "u-1")));
		assertEquals(map("uuid", "u-1", "email", "a@b.io"), request("queryCredential", credential.queryCredential("u-1", null, "a@b.io", null)));

		Map<String, Object> withOptions = new LinkedHashMap<>(factors);
		withOptions.put("options", map("type", "totp", "digits", 6));
		assertEquals(withOptions, request("addCredential", credential.addCredential("svc", "dom", "계정", "dev", null, map("type", "totp", "digits", 6))));

		assertEquals(map("email", "a@b.io", "code", "123456"), request("verifyOTP", credential.verifyOTP("a@b.io", "123456")));
		assertEquals(map("uuid", "u-1", "code", "012345", "verify", "v"), request("verifyOTP", credential.verifyOTP("u-1", "012345", "v")));
		assertEquals(map("token", "t"), request("signout", credential.signout("t")));
	}

	@Test
	public void otherClientsReachTheStandIn() throws Exception {
		assertEquals(map("idx", 1), request("getFactors", ConfigurationRequest.Instance().getFactors(map("idx", 1))));
		assertEquals(map("page", 2), request("listCredentials", AdminRequest.Instance().listCredentials(map("page", 2))));
		assertEquals(map("uuid", "u", "ucid", null, "token", "t", "email", "e", "csr", "c"), request("createCert", CertRequest.Instance().createCert("u", null, "t", "e", "c")));
		assertEquals(map("sig", "s", "enc", "e"), request("approvePUSH", PushRequest.Instance().approvePUSH("s", "e")));
		assertEquals(map("sig", "s", "enc", "e"), request("denyQRS", QRSRequest.Instance().denyQRS("s", "e")));
	}

	@Test
	public void eachClientPostsUnderItsAreaAndReturnsTheReply() {
		String host = "http://127.0.0.1:" + recorder.getAddress().getPort() + "/svr";
		reply = "{\"result\":\"success\",\"message\":\"done\"}";
		assertEquals(reply, new CredentialRequest(host, null).genSecret());
		assertEquals("/svr/credential/genSecret", path);
		assertEquals(reply, new ConfigurationRequest(host, null).getServiceInfo(map()));
		assertEquals("/svr/configuration/getServiceInfo", path);
		assertEquals(reply, new AdminRequest(host, null).countCredentials(map()));
		assertEquals("/svr/admin/countCredentials", path);
		assertEquals(reply, new CertRequest(host, null).queryCert("u", "c", "t", "e"));
		assertEquals("/svr/cert/queryCert", path);
		assertEquals(reply, new PushRequest(host, null).denyPUSH("s", "e"));
		assertEquals("/svr/push/denyPUSH", path);
		assertEquals(reply, new QRSRequest(host, null).approveQRS("s", "e"));
		assertEquals("/svr/qrs/approveQRS", path);

		reply = "{\"result\":{\"nested\":true}}";
		assertTrue(new AdminRequest(host, null).countCredentials(map()).startsWith("{\"result\":\"error\""));
		reply = "<html>";
		assertTrue(new CredentialRequest(host, null).genSecret().contains("\"result\":\"error\""));
	}

	@Test
	public void serverDownGivesAnErrorResult() throws Exception {
		int closed;
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		String reply = new ConfigurationRequest("http://127.0.0.1:" + closed, null).getDefined(map());
		assertEquals("error", new ObjectMapper().readValue(reply, Map.class).get("result"), reply);
		assertTrue(new CredentialRequest("https://127.0.0.1:" + closed, null).genSecret().contains("\"result\":\"error\""));
	}

	@Test
	public void koreanTextArrivesIntact() throws Exception {
		Map<String, Object> sent = request("updName", CredentialRequest.Instance().updName("u-1", "홍길동"));
		assertEquals("홍길동", sent.get("name"), "default charset " + Charset.defaultCharset());
	}
}
