/*
 * Declares the localizable messages that WebClient and ResponseValidator put into
 * ResponseValidatorException; each method returns its default string with the argument placed at
 * {0}.
 */
package com._1c.license.activator.soap;

import com._1c.g5.i18n.DefaultString;
import com._1c.g5.i18n.Localizable;
import com._1c.g5.i18n.LocalizableFactory;

/**
 * Сообщения обмена с лицензионным центром.
 */
@Localizable
interface IMessagesList {

    /**
     * A single proxy built by LocalizableFactory from this interface; callers reach every message
     * through it.
     */
    IMessagesList Messages = LocalizableFactory.create(IMessagesList.class);

    @DefaultString("The licensing center address is not set (system property \"{0}\").")
    String address_not_set(String property);

    @DefaultString("The licensing center is not available: {0}")
    String center_not_available(String reason);

    @DefaultString("The licensing center refused the request: {0}")
    String center_refused(String text);

    @DefaultString("The licensing center response is empty or malformed.")
    String response_malformed();

    @DefaultString("The licensing center response has no \"{0}\".")
    String response_entry_missing(String entry);
}
