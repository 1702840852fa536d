/*
 * Converts license requests, license-center responses and licenses to Base64 text and back; the
 * text is UTF-8 Properties lines. On the way out, toProperties builds the entries, toText sorts
 * them into a fixed text, and toBase64 encodes that text. On the way in, fromBase64 decodes and
 * loads the Properties, and toRequest and getLicensePermitFromBase64 rebuild the objects.
 * getSignedBytes produces the same sorted text that toBase64 encodes, with customer and hardware
 * entries always included, so the bytes checked by DigestValidator match what the license text
 * carries. Every failure is an unchecked StreamException or CryptException.
 */
package com._1c.license.activator.crypt;

import com._1c.license.activator.data.BoxInfo;
import com._1c.license.activator.data.CustomerInfo;
import com._1c.license.activator.data.LicensePermit;
import com._1c.license.activator.data.LicenseRequest;
import com._1c.license.activator.hard.CompResource;
import com._1c.license.activator.hard.ComputerInfo;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.stream.Collectors;

/**
 * Преобразование запроса, ответа лицензионного центра и лицензии в текст и обратно.
 * Текст есть Base64 от UTF-8 текста {@link Properties}: запрос хранит time, serial, pin,
 * previousPin, customer.* и hardware.*; ответ хранит code, description, serial, releaseDate,
 * permissions и signature (подпись запроса в Base64); лицензия хранит записи обоих.
 */
public class Converter {

    /**
     * Prefix for customer keys, e.g. "customer.town".
     */
    private static final String CUSTOMER = "customer.";
    /**
     * Prefix for hardware keys: toProperties appends the resource name and toRequest strips it
     * again.
     */
    private static final String HARDWARE = "hardware.";
    private static final String SERIAL = "serial";
    private static final String SIGNATURE = "signature";
    /**
     * Release dates are parsed in the default time zone, so the resulting Date is midnight local
     * time.
     */
    private static final String RELEASE_DATE_FORMAT = "yyyy-MM-dd";

    /**
     * Запрос в текст.
     * @param request запрос
     * @param withCustomer записать данные покупателя
     * @param withComputer записать аппаратные ресурсы
     * @return текст запроса
     */
    public String getBase64FromLicenseRequest(LicenseRequest request, boolean withCustomer, boolean withComputer)
            throws CryptException, StreamException {
        // With either flag false those entries are left out, so the text no longer matches the
        // bytes from getSignedBytes, which always includes them.
        return toBase64(toProperties(request, withCustomer, withComputer));
    }

    /**
     * Текст в запрос.
     * @param requestBase64 текст запроса
     * @return запрос
     */
    public LicenseRequest getLicenseRequestFromBase64(String requestBase64) throws CryptException, StreamException {
        // toRequest needs non-blank time, serial and pin entries, otherwise StreamException.
        return toRequest(fromBase64(requestBase64));
    }

    /**
     * Запрос и ответ лицензионного центра в текст лицензии.
     * @param request запрос
     * @param responseBase64 текст ответа
     * @return текст лицензии
     * @exception IllegalArgumentException если ответ выдан на другой серийный номер
     */
    public String getBase64License(LicenseRequest request, String responseBase64)
            throws CryptException, StreamException, IllegalArgumentException {
        Properties response = fromBase64(responseBase64);
        // Both entries must be present and non-blank; only the serial value is needed here.
        String serial = required(response, SERIAL, "response");
        required(response, SIGNATURE, "response");
        // A request with a null serial never matches, so it also ends in this exception.
        if (!serial.equals(request.getSerial())) {
            throw new IllegalArgumentException(IMessagesList.Messages.serial_mismatch(serial, request.getSerial()));
        }
        // The license always stores customer and hardware entries, as the signed bytes do.
        Properties license = toProperties(request, true, true);
        // A response key equal to a request key replaces the request value, e.g. serial, which was
        // just checked to be equal.
        license.putAll(response);
        String result = toBase64(license);
        // Parses the result back and discards it, so a license that cannot be read fails here
        // rather than when it is later loaded.
        getLicensePermitFromBase64(result);
        return result;
    }

    /**
     * Текст лицензии в лицензию.
     * @param licenseBase64 текст лицензии
     * @return лицензия
     */
    public LicensePermit getLicensePermitFromBase64(String licenseBase64) throws CryptException, StreamException {
        Properties license = fromBase64(licenseBase64);
        // A license without a non-blank signature is rejected before any other entry is read.
        String sign = required(license, SIGNATURE, "license");
        Date releaseDate = null;
        long permissions = 0;
        try {
            // releaseDate is optional; when absent it stays null.
            String date = license.getProperty("releaseDate");
            if (date != null) {
                releaseDate = new SimpleDateFormat(RELEASE_DATE_FORMAT).parse(date);
            }
            // Missing permissions count as 0; surrounding spaces are trimmed, so " 12 " gives 12.
            permissions = Long.parseLong(license.getProperty("permissions", "0").trim());
        } catch (ParseException | NumberFormatException e) {
            // Both parse failures produce the same message naming both entries.
            throw new StreamException(IMessagesList.Messages.entry_exception("license", "releaseDate, permissions"), e);
        }
        // code and description may be null; only the serial is required.
        BoxInfo box = new BoxInfo.Builder()
                .code(license.getProperty("code"))
                .descr(license.getProperty("description"))
                .serNumber(required(license, SERIAL, "license"))
                .releaseDate(releaseDate)
                .build();
        // The request part is rebuilt from the same merged entries, so it must carry valid time,
        // serial and pin. The signature is decoded from Base64 and throws CryptException if it is
        // not Base64.
        return new LicensePermit.Builder()
                .request(toRequest(license))
                .box(box)
                .permitions(permissions)
                .sign(decode(sign))
                .build();
    }

    /**
     * Байты запроса, над которыми лицензионный центр ставит подпись: его упорядоченный текст.
     * @param request запрос
     * @return байты UTF-8
     */
    public byte[] getSignedBytes(LicenseRequest request) throws StreamException {
        // The sorted Properties text in UTF-8, without Base64, e.g. lines "pin=..." before
        // "serial=..." before "time=...".
        return toText(toProperties(request, true, true)).getBytes(StandardCharsets.UTF_8);
    }

    private static Properties toProperties(LicenseRequest request, boolean withCustomer, boolean withComputer) {
        Properties p = new Properties();
        // time is stored as milliseconds since the epoch, so a Date at 1500 ms becomes "1500".
        put(p, "time", request.getTime() == null ? null : String.valueOf(request.getTime().getTime()));
        put(p, SERIAL, request.getSerial());
        put(p, "pin", request.getPin());
        put(p, "previousPin", request.getPreviousPin());
        CustomerInfo c = request.getCustomer();
        // A null customer writes no customer keys even when withCustomer is true.
        if (withCustomer && c != null) {
            put(p, CUSTOMER + "firstName", c.getFirstName());
            put(p, CUSTOMER + "middleName", c.getMiddleName());
            put(p, CUSTOMER + "lastName", c.getLastName());
            put(p, CUSTOMER + "email", c.getEmail());
            put(p, CUSTOMER + "enterprise", c.getEnterprise());
            put(p, CUSTOMER + "country", c.getCountry());
            put(p, CUSTOMER + "zipCode", c.getZipCode());
            put(p, CUSTOMER + "state", c.getState());
            put(p, CUSTOMER + "area", c.getArea());
            put(p, CUSTOMER + "town", c.getTown());
            put(p, CUSTOMER + "street", c.getStreet());
            put(p, CUSTOMER + "house", c.getHouse());
            put(p, CUSTOMER + "building", c.getBuilding());
            put(p, CUSTOMER + "room", c.getRoom());
        }
        if (withComputer && request.getComputer() != null) {
            // Resources with the same name overwrite each other, so only the last value is kept.
            for (CompResource r : request.getComputer().getResources()) {
                put(p, HARDWARE + r.getName(), r.getValue());
            }
        }
        return p;
    }

    private static LicenseRequest toRequest(Properties p) {
        // A CustomerInfo is always built, even if the text has no customer keys; its fields are
        // then all null.
        CustomerInfo customer = new CustomerInfo.Builder()
                .firstName(p.getProperty(CUSTOMER + "firstName"))
                .middleName(p.getProperty(CUSTOMER + "middleName"))
                .lastName(p.getProperty(CUSTOMER + "lastName"))
                .email(p.getProperty(CUSTOMER + "email"))
                .enterprise(p.getProperty(CUSTOMER + "enterprise"))
                .country(p.getProperty(CUSTOMER + "country"))
                .zipCode(p.getProperty(CUSTOMER + "zipCode"))
                .state(p.getProperty(CUSTOMER + "state"))
                .area(p.getProperty(CUSTOMER + "area"))
                .town(p.getProperty(CUSTOMER + "town"))
                .street(p.getProperty(CUSTOMER + "street"))
                .house(p.getProperty(CUSTOMER + "house"))
                .building(p.getProperty(CUSTOMER + "building"))
                .room(p.getProperty(CUSTOMER + "room"))
                .build();
        ComputerInfo computer = new ComputerInfo();
        // Sorting the keys fixes the order of resources, e.g. "hardware.cpu" is added before
        // "hardware.ram".
        for (Map.Entry<String, String> e : new TreeMap<>(toMap(p)).entrySet()) {
            if (e.getKey().startsWith(HARDWARE)) {
                computer.addResource(new CompResource.Builder()
                        .name(e.getKey().substring(HARDWARE.length())).value(e.getValue()).build());
            }
        }
        Date time;
        try {
            // A blank time fails in required; a time that is not a number, e.g. "abc", fails here;
            // both end as StreamException.
            time = new Date(Long.parseLong(required(p, "time", "request").trim()));
        } catch (NumberFormatException e) {
            throw new StreamException(IMessagesList.Messages.entry_exception("request", "time"), e);
        }
        return new LicenseRequest.Builder()
                .time(time)
                .serial(required(p, SERIAL, "request"))
                .pin(required(p, "pin", "request"))
                .prevPin(p.getProperty("previousPin"))
                .customer(customer)
                .computer(computer)
                .build();
    }

    /**
     * Null values are skipped, because Properties is a Hashtable and rejects null.
     */
    private static void put(Properties p, String key, String value) {
        if (value != null) {
            p.setProperty(key, value);
        }
    }

    /**
     * Whitespace-only values count as missing; the value itself is returned untrimmed.
     */
    private static String required(Properties p, String key, String kind) throws StreamException {
        String value = p.getProperty(key);
        if (value == null || value.trim().isEmpty()) {
            throw new StreamException(IMessagesList.Messages.entry_exception(kind, key));
        }
        return value;
    }

    /**
     * Only entries whose keys and values are both strings are taken.
     */
    private static Map<String, String> toMap(Properties p) {
        return p.stringPropertyNames().stream().collect(Collectors.toMap(k -> k, p::getProperty));
    }

    /** Упорядоченный текст Properties, без строки комментария с датой. */
    private static String toText(Properties p) throws StreamException {
        StringWriter writer = new StringWriter();
        try {
            // With a null comment, store still writes a date comment line; the filter below
            // removes it.
            p.store(writer, null);
        } catch (IOException e) {
            throw new StreamException(IMessagesList.Messages.stream_exception(), e);
        }
        // Splits on any line ending, drops blank and comment lines, sorts them and ends each with
        // "\n", so equal entries always give the same text; no entries gives "\n".
        return Arrays.stream(writer.toString().split("\r?\n|\r"))
                .filter(line -> !line.isEmpty() && !line.startsWith("#"))
                .sorted()
                .collect(Collectors.joining("\n", "", "\n"));
    }

    private static String toBase64(Properties p) {
        // The basic encoder writes one line without line breaks.
        return Base64.getEncoder().encodeToString(toText(p).getBytes(StandardCharsets.UTF_8));
    }

    private static Properties fromBase64(String text) throws CryptException, StreamException {
        Properties p = new Properties();
        try {
            p.load(new StringReader(new String(decode(text == null ? "" : text.trim()), StandardCharsets.UTF_8)));
        } catch (IOException | IllegalArgumentException e) {
            throw new StreamException(IMessagesList.Messages.stream_exception(), e);
        }
        return p;
    }

    private static byte[] decode(String text) throws CryptException {
        try {
            // The MIME decoder skips line breaks and other characters outside the Base64 alphabet,
            // so wrapped text from files decodes.
            return Base64.getMimeDecoder().decode(text);
        } catch (IllegalArgumentException e) {
            throw new CryptException(IMessagesList.Messages.base64_exception(), e);
        }
    }
}
