/*
 * Localized messages for the crypt package, created once by LocalizableFactory; each default text
 * fills {0} and {1} from the method arguments in order.
 */
package com._1c.license.activator.crypt;

import com._1c.g5.i18n.DefaultString;
import com._1c.g5.i18n.Localizable;
import com._1c.g5.i18n.LocalizableFactory;

/**
 * Сообщения о преобразовании и проверке лицензий.
 */
@Localizable
interface IMessagesList {

    IMessagesList Messages = LocalizableFactory.create(IMessagesList.class);

    @DefaultString("The text is not in Base64.")
    String base64_exception();

    /**
     * Converter passes "request", "response" or "license" as kind, and a key name or a list of
     * names as entry.
     */
    @DefaultString("The text is not a {0}: \"{1}\" is missing or invalid.")
    String entry_exception(String kind, String entry);

    @DefaultString("Cannot read the text.")
    String stream_exception();

    @DefaultString("The response is for serial number \"{0}\", the request for \"{1}\".")
    String serial_mismatch(String response, String request);

    @DefaultString("Encryption \"{0}\" is not available.")
    String encryption_exception(String algorithm);
}
