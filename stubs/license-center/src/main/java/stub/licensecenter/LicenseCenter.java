/*
 * Stand-in for 1C's licensing center, a licence server that can't be had here.
 * It listens on 127.0.0.1 and answers every activation request with a SOAP fault
 * that refuses it: it never issues a licence.
 */
package stub.licensecenter;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * The licensing center stand-in: {@code java stub.licensecenter.LicenseCenter <port>}.
 */
public final class LicenseCenter {

    /** The refusal that every request gets. */
    public static final String REFUSAL = "The licensing center stand-in refuses every activation request.";

    private LicenseCenter() {
    }

    /**
     * Starts the stand-in on 127.0.0.1.
     *
     * @param port the port, 0 for a free one
     * @return the running server
     */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                in.readAllBytes();
            }
            byte[] fault = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                    + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                    + "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + REFUSAL
                    + "</faultstring></soap:Fault></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(500, fault.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(fault);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("Licensing center stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }
}
