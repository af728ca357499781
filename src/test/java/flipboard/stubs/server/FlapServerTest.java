package flipboard.stubs.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FlapServerTest {
    private FlapServer server;

    @Before
    public void startServer() throws IOException {
        server = FlapServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private JsonNode get(String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return new ObjectMapper().readTree(in);
        }
    }

    @Test
    public void loginChecksThePassword() throws IOException {
        JsonNode refused = get("/v1/flipboard/login/0?username=ada&password=wrong");
        assertFalse(refused.get("success").asBoolean());
        assertEquals(1107, refused.get("errorcode").asInt());

        JsonNode accepted = get("/v1/flipboard/login/0?username=ada&password=lovelace1");
        assertTrue(accepted.get("success").asBoolean());
        assertEquals(1001, accepted.get("userid").asInt());
    }
}
