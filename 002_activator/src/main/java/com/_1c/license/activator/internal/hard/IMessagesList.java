/*
 * Holds the localizable message for failures while reading hardware information; Messages is the
 * proxy through which callers get its default text.
 */
package com._1c.license.activator.internal.hard;

import com._1c.g5.i18n.DefaultString;
import com._1c.g5.i18n.Localizable;
import com._1c.g5.i18n.LocalizableFactory;

/**
 * Messages of the hardware information package.
 */
@Localizable
interface IMessagesList {

    IMessagesList Messages = LocalizableFactory.create(IMessagesList.class);

    @DefaultString("Cannot get information about the computer hardware.")
    String information_exception();
}
