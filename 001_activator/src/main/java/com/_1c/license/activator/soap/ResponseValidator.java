package com._1c.license.activator.soap;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Properties;

/**
 * Проверка формы ответа лицензионного центра: Base64 текста Properties с серийным номером и подписью.
 */
public class ResponseValidator {

    /**
     * @param response ответ лицензионного центра
     * @exception ResponseValidatorException если ответ пуст или искажён
     */
    public void validate(String response) throws ResponseValidatorException {
        if (response == null || response.trim().isEmpty()) {
            throw new ResponseValidatorException(IMessagesList.Messages.response_malformed());
        }
        Properties entries = new Properties();
        try {
            entries.load(new StringReader(
                    new String(Base64.getMimeDecoder().decode(response.trim()), StandardCharsets.UTF_8)));
        } catch (IOException | IllegalArgumentException e) {
            throw new ResponseValidatorException(IMessagesList.Messages.response_malformed(), e);
        }
        for (String entry : new String[] {"serial", "signature"}) {
            if (entries.getProperty(entry, "").trim().isEmpty()) {
                throw new ResponseValidatorException(IMessagesList.Messages.response_entry_missing(entry));
            }
        }
    }
}
