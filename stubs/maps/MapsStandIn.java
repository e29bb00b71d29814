/*
 * Stand-in for the Maps elevation and geocode web services that LocationHelper asks, which
 * these machines can't reach. It answers on this machine, on port 80 for http and on 443 for
 * https, with the XML that LocationHelper parses, built from the coordinates in the request:
 * the elevation is |latitude| + |longitude| metres, the address names the coordinates. The
 * tests and the launcher start it; pom.xml maps maps.googleapis.com to 127.0.0.1
 * (jdk.net.hosts.file) and has the test JVM trust its self-signed certificate.
 */
package maps;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class MapsStandIn {

    private static boolean started;

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("maps.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        InetAddress loopback = InetAddress.getLoopbackAddress();
        HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : new HttpServer[] { HttpServer.create(new InetSocketAddress(loopback, 80), 0), https }) {
            server.createContext("/maps/api/elevation/xml", MapsStandIn::elevation);
            server.createContext("/maps/api/geocode/xml", MapsStandIn::geocode);
            server.start();
        }
        started = true;
    }

    // the "lat,lng" pair of a query parameter
    private static double[] coordinates(HttpExchange exchange, String name) {
        for (String pair : exchange.getRequestURI().getQuery().split("&")) {
            if (pair.startsWith(name + "=")) {
                String[] values = pair.substring(name.length() + 1).split(",");
                return new double[] { Double.parseDouble(values[0]), Double.parseDouble(values[1]) };
            }
        }
        throw new IllegalArgumentException("no " + name);
    }

    private static void elevation(HttpExchange exchange) throws IOException {
        double[] point = coordinates(exchange, "locations");
        reply(exchange, "<ElevationResponse><status>OK</status><result><elevation>"
                + (Math.abs(point[0]) + Math.abs(point[1])) + "</elevation></result></ElevationResponse>");
    }

    private static void geocode(HttpExchange exchange) throws IOException {
        double[] point = coordinates(exchange, "latlng");
        reply(exchange, "<GeocodeResponse><status>OK</status><result><formatted_address>Konum "
                + point[0] + ", " + point[1] + "</formatted_address></result></GeocodeResponse>");
    }

    private static void reply(HttpExchange exchange, String xml) throws IOException {
        byte[] body = xml.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
