/*
 * Localized messages for the file package, created by LocalizableFactory; each default text puts
 * the file path passed in place of {0}.
 */
package com._1c.license.activator.file;

import com._1c.g5.i18n.DefaultString;
import com._1c.g5.i18n.Localizable;
import com._1c.g5.i18n.LocalizableFactory;

/**
 * Сообщения о работе с файлами лицензий.
 */
@Localizable
interface IMessagesList {

    IMessagesList Messages = LocalizableFactory.create(IMessagesList.class);

    @DefaultString("Cannot read \"{0}\".")
    String read_exception(String file);

    @DefaultString("Cannot write \"{0}\".")
    String write_exception(String file);
}
