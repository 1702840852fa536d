/*
 * Logs each uncaught thread exception as a warning that carries a localized message with the
 * thread's name and the throwable. Before reading the name, describeThread links a call site
 * through slot 0 of LinkageCell, using the bootstrap handle cached in slot 1. bootstrap builds
 * that call site by unmixing char data with a four-word key and looking up the method it names.
 * LinkageCell's shared atomic array keeps the first value or error stored per slot, so threads
 * racing to link settle on the same result.
 */
package com._1c.license.activator.ring;

import com._1c.g5.i18n.DefaultString;
import com._1c.g5.i18n.Localizable;
import com._1c.g5.i18n.LocalizableFactory;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.slf4j.Logger;

class LoggingUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * Receives every warning; it is supplied by the caller and not checked for null.
	 */
	private final Logger logger;

	public LoggingUncaughtExceptionHandler(Logger logger) {
		this.logger = logger;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The throwable is the last argument, so SLF4J logs its stack trace after the formatted
		// message.
		logger.warn(
				IMessages.INSTANCE.uncaught_exception_in_thread__0(describeThread(thread)),
				ex);
	}

	// Decodes an encoded method reference and binds it into a constant call site.
	private static Object bootstrap(final Object lookup, final Object keyData, final Object callType, final Object encoded) {
		try {
			int mixA = 0;
			int mixB = 0;
			int mixC = 0;
			int mixD = 0;
			int i = 0;
			int[] key = null;
			char[] keyChars = null;
			char[] chars = null;
			MethodHandle handle = null;
			// The key is four ints packed from the first eight key chars, low char first; fewer
			// than eight chars throws, which ends in the BootstrapMethodError below.
			key = new int[4];
			keyChars = keyData instanceof char[] ? (char[]) keyData : ((String) keyData).toCharArray();
			key[0] = (keyChars[1] << 16 | keyChars[0]);
			key[1] = (keyChars[3] << 16 | keyChars[2]);
			key[2] = (keyChars[5] << 16 | keyChars[4]);
			key[3] = (keyChars[7] << 16 | keyChars[6]);
			chars = encoded instanceof char[] ? (char[]) encoded : ((String) encoded).toCharArray();
			for (i = 0; i < chars.length; i++)
			{
				// At the start of each eight-char block the four mix values advance 48 rounds,
				// cycling through the key words; their state carries into later blocks.
				if (i % 8 == 0) {
					for (int round = 0; round <= 47; round++) {
						mixB += mixA + (mixA << 6 ^ mixA >> 8) + (key[round % 4] + round);
						mixA += mixB + (mixB << 6 ^ mixB >> 8) + (key[round % 4] + round);
						mixD += mixC + (mixC << 6 ^ mixC >> 8) + (key[round % 4] + round);
						mixC += mixD + (mixD << 6 ^ mixD >> 8) + (key[round % 4] + round);
					}
				}
				// Even positions XOR with the high 16 bits of mixA or mixC, odd positions with the
				// low 16 bits of mixB or mixD.
				switch (i % 8) {
				case 0: 
					chars[i] = ((char)((mixA >> 16 ^ chars[i]) & 0xFFFF));
					break;
				case 1: 
					chars[i] = ((char)((mixB ^ chars[i]) & 0xFFFF));
					break;
				case 2: 
					chars[i] = ((char)((mixC >> 16 ^ chars[i]) & 0xFFFF));
					break;
				case 3: 
					chars[i] = ((char)((mixD ^ chars[i]) & 0xFFFF));
					break;
				case 4: 
					chars[i] = ((char)((mixA >> 16 ^ chars[i]) & 0xFFFF));
					break;
				case 5: 
					chars[i] = ((char)((mixB ^ chars[i]) & 0xFFFF));
					break;
				case 6: 
					chars[i] = ((char)((mixC >> 16 ^ chars[i]) & 0xFFFF));
					break;
				case 7: 
					chars[i] = ((char)((mixD ^ chars[i]) & 0xFFFF));
				}
			}
			// Layout after unmixing: chars[1] is the class name length n, stored from index 2;
			// chars[n+2] is the method name length m, stored from n+3; the rest is the descriptor.
			// With n=3 and m=2 the descriptor starts at index 8. One marker in chars[0] picks a
			// static lookup, any other a virtual one.
			switch (chars[0])
			{
			case '\u00b8': 
				handle = ((MethodHandles.Lookup) lookup).findStatic(Class.forName(new String(chars, 2, chars[1])), 
					new String(chars, chars[1] + 3, chars[(chars[1] + 2)]), MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[(chars[1] + 2)] + 3, chars.length - (chars[1] + chars[(chars[1] + 2)] + 3)), LoggingUncaughtExceptionHandler.class.getClassLoader()));
				break;
			default: 
				handle = ((MethodHandles.Lookup) lookup).findVirtual(Class.forName(new String(chars, 2, chars[1])), 
					new String(chars, chars[1] + 3, chars[(chars[1] + 2)]), MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[(chars[1] + 2)] + 3, chars.length - (chars[1] + chars[(chars[1] + 2)] + 3)), LoggingUncaughtExceptionHandler.class.getClassLoader()));
			}
			// asType adapts the found handle to the type the call site was requested with.
			return new ConstantCallSite(handle.asType((MethodType) callType));
		} catch (Exception ex) {
			throw new BootstrapMethodError();
		}
	}
	
	private static String describeThread(Object thread) {
		// Slot 0 caches the linked call site or the LinkageError raised while linking it.
		LinkageCell linked = LinkageCell.cells.get(0);
		if (linked == null) {
			try {
				linked = LinkageCell.keep(0,
						LinkageCell.site(LoggingUncaughtExceptionHandler.bootstrapHandle(),
								MethodHandles.lookup(), "",
								LoggingUncaughtExceptionHandler.describeType(),
								""), null);
			} catch (LinkageError error) {
				linked = LinkageCell.keep(0, null, error);
			}
		}
		try {
			// A non-Thread argument raises ClassCastException, which pass rethrows unchanged.
			return ((Thread) thread).getName();
		} catch (Throwable thrown) {
			throw LinkageCell.pass(thrown);
		}
	}

	private static MethodHandle bootstrapHandle() {
		// Slot 1 caches the bootstrap handle; a stored error is rethrown by get on every later
		// call.
		LinkageCell linked = LinkageCell.cells.get(1);
		if (linked == null) {
			try {
				linked = LinkageCell.keep(1,
						MethodHandles.lookup()
							.findStatic(LoggingUncaughtExceptionHandler.class,
										"",
										bootstrapType()),
						null);
			} catch (ReflectiveOperationException error) {
				linked = LinkageCell.keep(1, null,
						LinkageCell.failure(error));
			} catch (LinkageError error) {
				linked = LinkageCell.keep(1, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	private static MethodType bootstrapType() {
		Class<?>[] parameters = {Object.class, Object.class, Object.class, Object.class};

		return MethodType.methodType(Object.class, parameters);
	}

	private static MethodType describeType() {
		Class<?>[] parameters = {Object.class};

		return MethodType.methodType(String.class, parameters);
	}

	/**
	 * Holds either a linked value or the LinkageError to rethrow in its place.
	 */
	private static final class LinkageCell {
		static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<>(2);
		final Object value;
		final LinkageError error;

		LinkageCell(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		/**
		 * compareAndSet keeps the first cell written, and the stored cell is returned, which may
		 * be another thread's.
		 */
		static LinkageCell keep(int cell, Object value,
				LinkageError error) {
			LinkageCell.cells.compareAndSet(cell, null,
					new LinkageCell(value, error));
			return LinkageCell.cells.get(cell);
		}

		Object get() {
			if (this.error != null)
				throw this.error;
			return this.value;
		}

		/**
		 * Accepts the result only if it is a CallSite whose target type equals arguments[2], the
		 * requested type.
		 */
		static Object site(MethodHandle bootstrap, Object... arguments) {
			try {
				Object made = bootstrap.invokeWithArguments(arguments);
				if (!(made instanceof CallSite))
					throw new ClassCastException();
				if (!((CallSite) made).getTarget().type().equals(arguments[2]))
					throw new WrongMethodTypeException();
				return made;
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		/**
		 * The bootstrap must take a Lookup first and at least two parameters; identity on
		 * arguments[2] converts the result to that class.
		 */
		static Object constant(MethodHandle bootstrap, Object... arguments) {
			try {
				if ((bootstrap.type().parameterCount() < 2)
						|| (bootstrap.type().parameterType(0) != MethodHandles.Lookup.class))
					throw new BootstrapMethodError();
				return MethodHandles
						.identity((Class<?>) arguments[2])
						.invoke(bootstrap.invokeWithArguments(arguments));
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		/**
		 * A LinkageError cause is returned as is; otherwise the exception kind picks the matching
		 * error subclass, with IncompatibleClassChangeError as the fallback.
		 */
		static LinkageError failure(
				ReflectiveOperationException thrown) {
			if ((thrown.getCause() instanceof LinkageError))
				return (LinkageError) thrown.getCause();
			LinkageError error = new IncompatibleClassChangeError(
					thrown.getMessage());
			if ((thrown instanceof IllegalAccessException))
				error = new IllegalAccessError(
						thrown.getMessage());
			if ((thrown instanceof NoSuchMethodException))
				error = new NoSuchMethodError(
						thrown.getMessage());
			if ((thrown instanceof NoSuchFieldException))
				error = new NoSuchFieldError(
						thrown.getMessage());
			error.initCause(
					thrown.getCause() == null ? thrown
							: thrown.getCause());
			return error;
		}

		/**
		 * Rethrows any throwable without wrapping; the declared return lets callers write throw
		 * pass(...).
		 */
		@SuppressWarnings("unchecked")
		static <T extends Throwable> RuntimeException pass(
				Throwable thrown) throws T {
			throw (T) thrown;
		}
	}

	@Localizable
	interface IMessages
	{
		static final IMessages INSTANCE = LocalizableFactory.create(IMessages.class);
		
		/**
		 * The doubled apostrophes place the thread name in single quotes when the pattern is
		 * formatted.
		 */
		@DefaultString("Uncaught exception in thread ''{0}''")
		public abstract String uncaught_exception_in_thread__0(String threadName);
	}
}
