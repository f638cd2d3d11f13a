/*
 * Keeps SMS settings in static fields set by InitService and sends text messages through the
 * Twilio client library. "twiliosms" is the only service name accepted, and both sending methods
 * return Defined.SUCCESS or Defined.ERROR. InitService must run first, because SendMessage reads
 * the stored service name and the Twilio client needs its account credentials.
 */
package com.valmeto.utils;

import com.twilio.Twilio;
import com.twilio.rest.api.v2010.account.Message;
import com.twilio.type.PhoneNumber;
import com.valmeto.Defined;

public class SMSUtils {
    private static String smsService = null;
    private static String smsFrom = null;
    private static String smsAdmin = null;
    private static String smsEvents = null;

    public static int InitService(String smsService, String smsSid, String smsToken, String smsFrom, String smsAdmin, String smsEvents) {
        SMSUtils.smsService = smsService;
        SMSUtils.smsFrom = smsFrom;
        SMSUtils.smsAdmin = smsAdmin;
        SMSUtils.smsEvents = smsEvents;

        // The settings are stored before the service name is checked, so they stay set even when
        // ERROR is returned.
        if (SMSUtils.smsService.equals("twiliosms")) {
            Twilio.init(smsSid, smsToken);
            return Defined.SUCCESS;
        } else return Defined.ERROR;
    }

    public static boolean isEvent(String event) {
        if (Utils.isEmpty(SMSUtils.smsEvents) || Utils.isEmpty(event))
            return false;
        // This is a substring test: the event "LOG" matches a list such as "LOGIN,LOGOUT".
        return SMSUtils.smsEvents.contains(event);
    }

    public static int SendAdmin(String smsBody) {
        // Sends to the admin number stored by InitService.
        return SendMessage(SMSUtils.smsAdmin, smsBody);
    }

    public static int SendMessage(String smsTo, String smsBody) {
        if (Utils.isEmpty(smsTo) || Utils.isEmpty(smsBody)) {
            return Defined.ERROR;
        }
        // Empty recipients or bodies are rejected above, before the service name is checked.
        if (SMSUtils.smsService.equals("twiliosms")) {
            try {
                Message message = Message.creator(
                        new PhoneNumber(smsTo),
                        new PhoneNumber(SMSUtils.smsFrom),
                        smsBody).create();

                // The status is only printed; SUCCESS is returned whatever its value, as long as
                // create() did not throw.
                Message.Status status = message.getStatus();
                System.out.println("SMSUtils: SendMessage: status:"+status.toString());
                return Defined.SUCCESS;
            } catch (Exception e) {
                e.printStackTrace();
                return Defined.ERROR;
            }
        } else return Defined.ERROR;
    }
}
