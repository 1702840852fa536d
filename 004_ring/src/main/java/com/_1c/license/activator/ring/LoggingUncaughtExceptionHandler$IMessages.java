package com._1c.license.activator.ring;

import com._1c.g5.i18n.DefaultString;
import com._1c.g5.i18n.Localizable;
import com._1c.g5.i18n.LocalizableFactory;

@Localizable
interface LoggingUncaughtExceptionHandler$IMessages
{
	static final LoggingUncaughtExceptionHandler$IMessages INSTANCE = (LoggingUncaughtExceptionHandler$IMessages)LocalizableFactory.create(LoggingUncaughtExceptionHandler$IMessages.class);
	
	@DefaultString("Uncaught exception in thread ''{0}''")
	public abstract String uncaught_exception_in_thread__0(String threadName);
}
