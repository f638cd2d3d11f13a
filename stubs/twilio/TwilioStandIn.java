/*
 * Stand-in for the Twilio service behind the real Twilio SDK, which can't be reached here.
 * A com.twilio.http.HttpClient that answers the Messages create request from its form fields
 * (To, From, Body), keeps each message it accepted, and replies as the service does: 201 and a
 * JSON message with a sid and status "queued". Any other request gets 404.
 * Set it after SMSUtils.InitService(...), whose Twilio.init drops any client set before:
 *   Twilio.setRestClient(new TwilioRestClient.Builder(sid, token).httpClient(standIn).build());
 */
package twilio;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.twilio.http.HttpClient;
import com.twilio.http.HttpMethod;
import com.twilio.http.Request;
import com.twilio.http.Response;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TwilioStandIn extends HttpClient {
    private static final Pattern MESSAGES = Pattern.compile(".*/2010-04-01/Accounts/([^/]+)/Messages\\.json");

    /** The messages accepted so far, each with to, from and body. */
    public final List<Map<String, String>> messages = new CopyOnWriteArrayList<>();

    @Override
    public Response makeRequest(Request request) {
        Matcher matcher = MESSAGES.matcher(request.getUrl());
        Map<String, List<String>> form = request.getPostParams();
        if (request.getMethod() != HttpMethod.POST || !matcher.matches() || !form.containsKey("To") || !form.containsKey("Body")) {
            return new Response("{\"code\":20404,\"message\":\"The requested resource was not found\",\"status\":404}", 404);
        }
        Map<String, Object> message = new LinkedHashMap<>();
        String sid = "SM" + UUID.randomUUID().toString().replace("-", "");
        message.put("sid", sid);
        message.put("account_sid", matcher.group(1));
        message.put("to", form.get("To").get(0));
        message.put("from", form.containsKey("From") ? form.get("From").get(0) : null);
        message.put("body", form.get("Body").get(0));
        message.put("status", "queued");
        message.put("direction", "outbound-api");
        message.put("uri", "/2010-04-01/Accounts/" + matcher.group(1) + "/Messages/" + sid + ".json");
        messages.add(Map.of("to", (String) message.get("to"), "from", String.valueOf(message.get("from")), "body", (String) message.get("body")));
        try {
            return new Response(new ObjectMapper().writeValueAsString(message), 201);
        } catch (Exception e) {
            return new Response("{\"code\":20500,\"message\":\"" + e + "\",\"status\":500}", 500);
        }
    }
}
