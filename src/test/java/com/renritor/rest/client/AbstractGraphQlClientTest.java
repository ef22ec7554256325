/*
 * Runs a GraphQL client against a local JDK HttpServer whose /graphql handler answers status 400
 * with a format string that each test sets in reply. Tests check mapping of data, conversion of
 * GraphQL errors into DBException, header order from interceptors, and timeout and connection
 * failures routed through the exception handler.
 */
package com.renritor.rest.client;

import com.renritor.rest.client.interceptor.ApplicationInstanceInterceptor;
import com.sun.net.httpserver.HttpServer;

import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.*;

public class AbstractGraphQlClientTest {

    /**
     * Port 0 lets the system pick a free port, read back when the client URL is built.
     */
    private final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    // Formatted with the body and app id headers received; null: no answer
    private String reply;
    /**
     * Read timeout 500 ms; the test expects the header values [a, b], so the empty id adds
     * nothing.
     */
    private final AbstractGraphQlClient client = new AbstractGraphQlClient("http://127.0.0.1:" + server.getAddress().getPort(), 1000, 500,
        List.of(new ApplicationInstanceInterceptor("a"), new ApplicationInstanceInterceptor(""), new ApplicationInstanceInterceptor("b")), null) {
    };

    record Echo(String query) {
    }

    public AbstractGraphQlClientTest() throws Exception {
        server.createContext("/graphql", exchange -> {
            // With no reply the exchange is never answered, so the client hits its read timeout.
            if (reply != null) {
                // Argument 1 is the raw request body and argument 2 the header value list, such as
                // "[a, b]", or null when absent.
                byte[] answer = String.format(reply, new String(exchange.getRequestBody().readAllBytes()),
                    exchange.getRequestHeaders().get("CB-Client-App-ID")).getBytes();
                // Status 400 checks that bodies are parsed whatever the status.
                exchange.sendResponseHeaders(400, answer.length);
                exchange.getResponseBody().write(answer);
                exchange.close();
            }
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private String failure(Class<?> type) {
        DBException e = assertThrows(DBException.class, () -> client.executeGraphQl("q", type, "load"));
        // Message plus cause, e.g. "load null" when there is no cause.
        return e.getMessage() + " " + e.getCause();
    }

    @Test
    public void queryReturnsExactOrBoundData() throws DBException {
        reply = "{\"data\":%s}";
        Map<String, ?> variables = Map.of("n", new BigDecimal("0.1"));
        assertEquals(Map.of("query", "q", "variables", variables), client.executeGraphQl("q", variables, Map.class, "load"));
        assertEquals(new Echo("q"), client.executeGraphQl("q", Echo.class, "load"));
    }

    @Test
    public void graphQlFailuresBecomeDBException() {
        // Errors take precedence over data; the first message gives "load: bad", with no cause.
        reply = "{\"errors\":[{\"message\":\"bad\"},{}],\"data\":{}}";
        assertEquals("load: bad null", failure(Map.class));
        reply = "{\"errors\":[{}]}";
        assertEquals("load null", failure(Map.class));
        // An array cannot bind to the String field, so parsing fails.
        reply = "{\"data\":{\"query\":[]}}";
        assertTrue(failure(Echo.class).startsWith("Invalid GraphQL response"));
    }

    @Test
    public void interceptorsAddApplicationInstanceHeaderInOrder() throws DBException {
        reply = "{\"data\":{\"query\":\"%2$s\"}}";
        assertEquals(new Echo("[a, b]"), client.executeGraphQl("q", Echo.class, "load"));
    }

    @Test
    public void failedRequestGoesThroughExceptionHandler() {
        assertTrue(failure(Map.class).contains("HttpTimeoutException"));
        server.stop(0);
        // With the server stopped the connection is refused.
        assertTrue(failure(Map.class).contains("ConnectException"));
        // A handler that swallows the failure still leaves the call throwing DBException "load".
        client.exceptionHandler = e -> { };
        assertEquals("load null", failure(Map.class));
    }
}
