package localserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.prirero.android.dto.ServiceErrorInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;

/**
 * The local server's own HTTP rules: what is written to the node reads back and is announced in
 * _changes, an unknown activation code gets the directory's invalid-code error, and a PIN sent by
 * mail is kept for the test and signs the person in.
 */
public class LocalServerTest {

    private final HttpClient client = HttpClient.newHttpClient();
    private final ObjectMapper json = new ObjectMapper();
    private LocalServer server;

    @Before
    public void startServer() throws Exception {
        server = new LocalServer();
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void putDocumentReadsBackAndShowsInChanges() throws Exception {
        String db = server.getEventDatabaseUrl();
        long since = call("GET", db, null).body.get("update_seq").asLong();

        Response put = call("PUT", db + "/note-1", "{\"type\":\"note\",\"text\":\"hello\"}");
        assertEquals(201, put.status);
        assertEquals("hello", call("GET", db + "/note-1", null).body.get("text").asText());
        // Writing again without the current revision is a conflict.
        assertEquals(409, call("PUT", db + "/note-1", "{\"text\":\"lost\"}").status);

        JsonNode results = call("GET", db + "/_changes?include_docs=true&since=" + since, null).body.get("results");
        assertEquals(1, results.size());
        assertEquals("note-1", results.get(0).get("id").asText());
        assertEquals(put.body.get("rev").asText(), results.get(0).get("doc").get("_rev").asText());
    }

    @Test
    public void unknownActivationCodeIsRefusedAsInvalid() throws Exception {
        String activate = server.getNodeApiUrl() + "eid/" + server.getEventId() + "/activate";

        Response unknownShortCode = call("GET", server.getDirectoryServiceUrl() + "eid/shortcode/XYZ", null);
        Response unknownCode = call("POST", activate, "{\"code\":\"DEMNOPE99\"}");
        Response knownCode = call("POST", activate, "{\"code\":\"demalice1\"}");

        assertEquals(401, unknownShortCode.status);
        assertEquals(401, unknownCode.status);
        // The app reads the code of a refused request with ServiceErrorInfo; 401 (like 400) is
        // shown as "instantiation.invalid_activation_code".
        assertEquals(Integer.valueOf(401), ServiceErrorInfo.fromErrorResponse(unknownCode.body.toString()).getErrorCode());
        assertEquals("person-alice", knownCode.body.get("pid").asText());
    }

    @Test
    public void mailedPinIsKeptAndSignsIn() throws Exception {
        String ds = server.getDirectoryServiceUrl();
        String token = call("POST", ds + "email/activate", "{\"email\":\"Bob@example.org\"}").body.get("token").asText();
        List<Map<String, Object>> mails = server.getMailRequests();
        assertEquals("bob@example.org", mails.get(0).get("to"));
        String pin = (String) mails.get(0).get("pin");

        Response wrong = call("POST", ds + "tokens/invitations/validate", "{\"code\":\"x\",\"token\":\"" + token + "\"}");
        assertEquals(Directory.ERROR_PIN_INVALID, wrong.body.get("error_code").asInt());
        String account = call("POST", ds + "tokens/invitations/validate",
                "{\"code\":\"" + pin + "\",\"token\":\"" + token + "\",\"page\":1,\"form\":{}}").body.get("token").asText();

        JsonNode invitations = call("GET", ds + "invitations?token=" + account, null).body.get("invitations");
        assertTrue(invitations.toString().contains("DEMBOB22"));
    }

    private static final class Response {
        final int status;
        final JsonNode body;

        Response(int status, JsonNode body) {
            this.status = status;
            this.body = body;
        }
    }

    private Response call(String method, String url, String body) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "application/json");
        request.method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        HttpResponse<String> response = client.send(request.build(), HttpResponse.BodyHandlers.ofString());
        return new Response(response.statusCode(), json.readTree(response.body()));
    }
}
