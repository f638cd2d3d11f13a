package com.valmeto.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.twilio.Twilio;
import com.twilio.http.TwilioRestClient;

import java.util.Map;

import org.junit.jupiter.api.Test;

import twilio.TwilioStandIn;

public class SMSUtilsTest {
    static final String SID = "AC00000000000000000000000000000001";

    static TwilioStandIn init(String service, String events) {
        assertEquals("twiliosms".equals(service) ? 0 : -1, SMSUtils.InitService(service, SID, "token", "+15550001", "+15550009", events));
        TwilioStandIn standIn = new TwilioStandIn();
        Twilio.setRestClient(new TwilioRestClient.Builder(SID, "token").httpClient(standIn).build());
        return standIn;
    }

    @Test
    public void sendsToANumberAndToTheAdmin() {
        TwilioStandIn standIn = init("twiliosms", null);
        assertEquals(0, SMSUtils.SendMessage("+821012345678", "OTP 123456"));
        assertEquals(0, SMSUtils.SendAdmin("new sign-up"));
        assertEquals(Map.of("to", "+821012345678", "from", "+15550001", "body", "OTP 123456"), standIn.messages.get(0));
        assertEquals(Map.of("to", "+15550009", "from", "+15550001", "body", "new sign-up"), standIn.messages.get(1));

        assertEquals(-1, SMSUtils.SendMessage("", "body"));
        assertEquals(-1, SMSUtils.SendMessage("+821012345678", null));
        assertEquals(2, standIn.messages.size());
    }

    @Test
    public void otherServiceSendsNothing() {
        TwilioStandIn standIn = init("othersms", null);
        assertEquals(-1, SMSUtils.SendMessage("+821012345678", "OTP"));
        assertTrue(standIn.messages.isEmpty());
    }

    @Test
    public void eventFilter() {
        init("twiliosms", "signup,pwsreset");
        assertTrue(SMSUtils.isEvent("signup"));
        assertFalse(SMSUtils.isEvent("login"));
        assertFalse(SMSUtils.isEvent(""));
        assertFalse(SMSUtils.isEvent(null));
        init("twiliosms", null);
        assertFalse(SMSUtils.isEvent("signup"));
    }
}
