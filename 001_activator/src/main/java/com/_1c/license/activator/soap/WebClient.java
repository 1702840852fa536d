/*
 * Posts a request text to the licensing center as a SOAP call and returns the trimmed content of
 * the reply's response element. The address comes from a system property, and the reply body is
 * parsed into a namespace-aware DOM. Both parse and text turn an unreadable body into null, so
 * getLicense can tell a fault, a missing response and success apart.
 */
package com._1c.license.activator.soap;

import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Клиент лицензионного центра: отправляет запрос в SOAP-конверте и возвращает ответ из него.
 * Адрес центра задаёт системное свойство {@value #ADDRESS_PROPERTY}.
 */
public class WebClient {

    /** Системное свойство с адресом лицензионного центра */
    public static final String ADDRESS_PROPERTY = "license.center.url";

    private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String SERVICE_NS = "urn:1c-license-activation";

    /**
     * Получить ответ лицензионного центра на запрос.
     * @param request текст запроса
     * @return текст ответа
     * @exception ResponseValidatorException если центр недоступен, отказал или ответил не по форме
     */
    public String getLicense(String request) throws ResponseValidatorException {
        // The property is read on every call, so setting or clearing it between calls takes effect
        // at once; WebClientTest relies on this.
        String address = System.getProperty(ADDRESS_PROPERTY);
        if (address == null || address.trim().isEmpty()) {
            throw new ResponseValidatorException(IMessagesList.Messages.address_not_set(ADDRESS_PROPERTY));
        }
        // The request text is trimmed and inserted unescaped, so it is expected to contain no XML
        // markup characters.
        String envelope = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<soap:Envelope xmlns:soap=\"" + SOAP_NS + "\"><soap:Body>"
                + "<getLicense xmlns=\"" + SERVICE_NS + "\"><request>" + request.trim() + "</request></getLicense>"
                + "</soap:Body></soap:Envelope>";
        HttpResponse<String> answer;
        try {
            answer = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(address.trim()))
                    .header("Content-Type", "text/xml; charset=utf-8")
                    .header("SOAPAction", "\"getLicense\"")
                    .POST(HttpRequest.BodyPublishers.ofString(envelope, StandardCharsets.UTF_8)).build(),
                    HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        } catch (IOException | IllegalArgumentException e) {
            // URI.create throws IllegalArgumentException for a malformed address, so that case is
            // reported as an unavailable center along with network errors.
            throw new ResponseValidatorException(IMessagesList.Messages.center_not_available(e.toString()), e);
        } catch (InterruptedException e) {
            // The interrupt flag is restored before the interruption is turned into the common
            // exception, so callers can still see it.
            Thread.currentThread().interrupt();
            throw new ResponseValidatorException(IMessagesList.Messages.center_not_available(e.toString()), e);
        }
        Document document = parse(answer.body());
        String fault = text(document, "faultstring");
        // The SOAP fault is checked before the status code, so its faultstring text is reported
        // even on a non-200 reply.
        if (fault != null) {
            throw new ResponseValidatorException(IMessagesList.Messages.center_refused(fault));
        }
        String response = text(document, "response");
        // With no fault, success needs both status 200 and a response element. The raw body is
        // appended only when it was not XML: status 404 with body Not found gives HTTP 404 Not
        // found.
        if (answer.statusCode() != 200 || response == null) {
            throw new ResponseValidatorException(IMessagesList.Messages.center_refused(
                    "HTTP " + answer.statusCode() + " " + (document == null ? answer.body() : "")));
        }
        return response.trim();
    }

    private static Document parse(String body) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            return factory.newDocumentBuilder().parse(new InputSource(new StringReader(body)));
        } catch (Exception e) {
            return null;
        }
    }

    private static String text(Document document, String element) {
        if (document == null) {
            return null;
        }
        // This matches the local name in any namespace and takes the first hit, so a faultstring
        // or response anywhere in the envelope counts.
        NodeList nodes = document.getElementsByTagNameNS("*", element);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
    }
}
