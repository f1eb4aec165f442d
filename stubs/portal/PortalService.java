/*
 * Stand-in for the KYC portal's SOAP web service (ASP.NET style, namespace http://tempuri.org/),
 * which can't be had here: a small working service that MigrationActivity migrates to. See
 * README.md. Only the JDK is needed:
 *
 *     java stubs/portal/PortalService.java <port> <users file>
 *
 * Port 0 takes a free one; the first line printed names the URL to set in the app's Settings. The
 * users file holds one username:password a line. It listens on loopback only.
 */

import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class PortalService {

    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** The users allowed to migrate, by username. */
    private static final Map<String, String> users = new HashMap<>();

    /** The KYC records received, by customer id, which the service keeps unique. */
    private static final Map<String, Map<String, String>> records = new LinkedHashMap<>();

    public static void main(String[] args) throws Exception {
        for (String line : Files.readAllLines(Paths.get(args[1]))) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                users.put(line.substring(0, colon), line.substring(colon + 1));
            }
        }
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            int status = 200;
            String body;
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setNamespaceAware(true);
                Element soapBody = (Element) factory.newDocumentBuilder().parse(exchange.getRequestBody())
                        .getElementsByTagNameNS(ENV, "Body").item(0);
                Element operation = firstElement(soapBody);
                String name = operation.getLocalName();
                String result = answer(name, parameters(operation));
                body = "<" + name + "Response xmlns=\"http://tempuri.org/\"><" + name + "Result>" + escape(result)
                        + "</" + name + "Result></" + name + "Response>";
            } catch (Exception e) {
                status = 500;
                body = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(String.valueOf(e))
                        + "</faultstring></soap:Fault>";
            }
            byte[] answer = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV
                    + "\"><soap:Body>" + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(status, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        System.out.println("Listening on http://127.0.0.1:" + server.getAddress().getPort() + "/PortalService.asmx");
    }

    private static synchronized String answer(String operation, Map<String, String> p) {
        switch (operation) {
            case "UserExists":
                String password = users.get(p.get("username"));
                return password != null && password.equals(p.get("password")) ? "True" : "False";
            case "InsertCustomerKYC":
                String customerID = p.get("customerid");
                if (records.containsKey(customerID)) {
                    return "Customer ID " + customerID + " exists already.";
                }
                records.put(customerID, p);
                System.out.println("Kept KYC " + customerID + ": " + p.get("lastname") + " " + p.get("firstname")
                        + " <" + p.get("email") + "> from " + p.get("userPrinting"));
                return "Successful";
            default:
                throw new IllegalArgumentException("Unknown operation " + operation);
        }
    }

    private static Element firstElement(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        throw new IllegalArgumentException("Empty SOAP Body");
    }

    private static Map<String, String> parameters(Element operation) {
        Map<String, String> p = new HashMap<>();
        for (Node n = operation.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                p.put(n.getLocalName(), n.getTextContent());
            }
        }
        return p;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
