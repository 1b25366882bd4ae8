/*
 * Checks the HTTP client against local servers. The URL test shows how a URL string is split:
 * default protocol, default port by scheme, a file without its leading slash, and a query that
 * keeps its "?". The exchange test runs a JDK HttpServer that echoes each request, answering once
 * with a fixed length and once chunked. The last test uses a raw socket peer that stops partway
 * through the header block, so reading the response must fail.
 */
package com.lanlarex.common.net.http;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.Test;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import static org.junit.jupiter.api.Assertions.*;

class HttpTest
{
    @Test
    void urlsAreSplitIntoTheirParts() throws Exception
    {
        // A full URL is split into its parts; the file loses its leading slash and the query keeps
        // its "?".
        final HttpURL url = new HttpURL("http://example.com:8080/a/b.html?x=1&y=2");
        assertEquals("http", url.getProtocol());
        assertEquals("example.com", url.getHost());
        assertEquals(8080, url.getPort());
        assertEquals("a/b.html", url.getFile());
        assertEquals("?x=1&y=2", url.getQuery());

        // Without a scheme the URL is read as http on port 80, and a missing query gives "" rather
        // than null.
        final HttpURL plain = new HttpURL("example.com/index.html");
        assertEquals("http", plain.getProtocol());
        assertEquals(80, plain.getPort());
        assertEquals("index.html", plain.getFile());
        assertEquals("", plain.getQuery());

        // The https scheme defaults to port 443, and nothing after the host gives an empty file.
        final HttpURL secure = new HttpURL("https://example.com");
        assertEquals(443, secure.getPort());
        assertEquals("example.com", secure.getHost());
        assertEquals("", secure.getFile());

        // Only the http and https schemes are accepted; any other scheme raises an IOException
        // when the URL is built.
        assertThrows(IOException.class, () -> new HttpURL("ftp://example.com/file"));

        // a colon after the path's first slash is no port
        final HttpURL timed = new HttpURL("http://example.com/log?at=12:30");
        assertEquals("example.com", timed.getHost());
        assertEquals(80, timed.getPort());
        assertEquals("log", timed.getFile());
        assertEquals("?at=12:30", timed.getQuery());
    }

    /**
     * Answers with the request line, the X-Test header and the body, with a length or chunked.
     */
    private static void answer(HttpExchange exchange, boolean chunked) throws IOException
    {
        final String body = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + exchange.getRequestHeaders().getFirst("X-Test")
                            + " " + new String(exchange.getRequestBody().readAllBytes());
        exchange.getResponseHeaders().add("X-Reply", "yes");
        // For HttpServer, a length of 0 means a chunked body and any other value is a fixed
        // Content-Length. body.length() counts chars, so it matches the bytes written only for
        // ASCII text such as the plain request's.
        exchange.sendResponseHeaders(200, chunked ? 0 : body.length());
        try(OutputStream out = exchange.getResponseBody())
        {
            out.write(body.getBytes());
        }
    }

    @Test
    void requestsAreSentAndTheirResponsesRead() throws Exception
    {
        // Port 0 lets the system pick a free port, which is read back on the next lines to build
        // the root URL.
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/plain", exchange -> answer(exchange, false));
        server.createContext("/chunked", exchange -> answer(exchange, true));
        server.start();
        final String root = "http://127.0.0.1:" + server.getAddress().getPort();
        try
        {
            final HttpRequest get = new HttpRequest(new HttpURL(root + "/plain?x=1"));
            get.addHeader("X-Test", "get");
            get.sendRequest();
            final HttpResponse getResponse = get.getResponse();
            assertEquals(200, getResponse.getResponseCode());
            assertEquals("OK", getResponse.getResponseString());
            // The header is asked for in different case than "X-Reply", so header lookup must
            // ignore case.
            assertEquals("yes", getResponse.getHeader("X-reply"));
            // The GET sends no body, so the echo ends with the separating space and nothing after
            // it.
            assertEquals("GET /plain?x=1 get ", getResponse.getData());

            final HttpRequest post = new HttpRequest(new HttpURL(root + "/chunked"));
            post.setRequestMethod("POST");
            post.addHeader("X-Test", "post");
            post.setConnectionAction("keep-alive");
            // Non-ASCII data goes through the chunked context, so getData must join the chunks and
            // decode "größe" back unchanged.
            post.setData("größe=12");
            post.sendRequest();
            final HttpResponse postResponse = post.getResponse();
            assertEquals(200, postResponse.getResponseCode());
            // The client keeps the Transfer-Encoding header, looked up here again ignoring case.
            assertEquals("chunked", postResponse.getHeader("Transfer-encoding"));
            assertEquals("POST /chunked post größe=12", postResponse.getData());
            post.close();
        }
        finally
        {
            server.stop(0);
        }
    }

    @Test
    void aConnectionClosedBeforeTheHeadersEndIsAnError() throws Exception
    {
        // The listener takes a backlog of 1 on loopback; a single client connects.
        try(ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
        {
            final Thread peer = new Thread(() -> {
                try(Socket socket = server.accept())
                {
                    final BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    // Reads header lines up to the blank line that ends the request, so the client
                    // has finished sending before the reply.
                    while(!request.readLine().isEmpty())
                    {
                        // read the whole request
                    }
                    // Sends a status line and a Content-Length but no blank line to end the
                    // headers. The socket then closes when the try block exits.
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 5\r\n".getBytes());
                }
                catch(IOException ex)
                {
                    throw new RuntimeException(ex);
                }
            });
            peer.start();
            final HttpRequest get = new HttpRequest(new HttpURL("http://127.0.0.1:" + server.getLocalPort() + "/"));
            get.sendRequest();
            // getResponse must report the early close as an IOException rather than return a
            // partial response.
            assertThrows(IOException.class, get::getResponse);
            // Joins the peer so it has finished with the socket before the ServerSocket is closed.
            peer.join();
        }
    }
}
