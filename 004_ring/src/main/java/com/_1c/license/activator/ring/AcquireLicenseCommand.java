/*
 * Runs a license activation step as a framework command: it reads an activation request, gets a
 * response for it from an ActivateLifecycle, and either returns the response text or writes it to
 * a file. execute takes the request from standard input when no "request" file was given, and
 * returns the response directly when no "response" file was given. Each lifecycle call and each
 * message-catalog lookup goes through a private static helper that first fills one slot of a
 * shared sixteen-slot table in CallSiteLinkage, then makes its call directly. bootstrap turns an
 * encoded string into a class, method name and descriptor and links a constant call site to that
 * method.
 */
package com._1c.license.activator.ring;

import com._1c.ring.framework.definition.Command;
import com._1c.ring.framework.definition.CommandContext;
import com._1c.ring.framework.definition.CommandFailedException;
import com._1c.ring.framework.definition.NamedParam;

import java.io.File;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * Команда-обёртка для вызова команды активации лицензии получения отклика (response) на переданный файл запроса (request)
 */
public final class AcquireLicenseCommand extends Command<String> {

    /**
     *Входной файл с запросом на активацию
     */
    @NamedParam(name = "request")
    private File inputRequest;

    /**
     * Выходной файл, полученный после активации
     */
    @NamedParam(name = "response")
    private File outputResponse;

    /**
     * Выполняет команду активации лицензии
     * @param context контекст выполнения команды
     * @return содержимое ответа или сообщение об успешной записи ответа в файл
     * @throws CommandFailedException если во время выполнения команды произошла ошибка
     */
    @Override
    public final String execute(CommandContext context) throws CommandFailedException {
        // The lifecycle is bound to the process's real standard streams, so reading a request
        // without a file blocks on console input.
        ActivateLifecycle lifecycle = new ActivateLifecycle(context.getLogger(), System.in, System.out);
        String requestFileContent;
        try {
            // Прочитать запрос из стандартного ввода или из файла
            if (inputRequest == null) {
                // The waiting message is handed to the lifecycle, which prints it before reading
                // standard input.
                requestFileContent = readFromSystemIn(lifecycle, inputMessages().waiting_system_in());
            } else {
                requestFileContent = readRequestFile(lifecycle, inputRequest);
            }
            // Получить ответ на запрос
            String responseFileContent = processRequest(lifecycle, requestFileContent);
            // Вернуть ответ или записать его в файл
            if (outputResponse == null) {
                // With no response file, the response text itself is the command's result.
                return responseFileContent;
            }
            // Writing happens only when a response file was given, and the localized success
            // message then replaces the response as the result.
            writeResponse(lifecycle, outputResponse, responseFileContent);
            return successMessages().response_ok();
        } catch (Exception e) {
            // Any checked or unchecked exception from reading, acquiring or writing is wrapped
            // with the acquire error message. Errors are not caught here.
            throw new CommandFailedException(errorMessages().acquire_exception(), e);
        }
    }

    /**
     * Возвращает описание команды
     * @return локализованное описание команды
     */
    public final String getDescription() {
        // The base description is passed with the parameter name "request", so the text can
        // mention that this parameter may be replaced by standard input.
        return systemInMessages().use_system_in(descriptionMessages().description_acquire(),
                "request");
    }

    /**
     * Возвращает описание аргументов команды активации лицензии
     * @param parameterName имя аргумента
     * @return локализованное описание аргумента
     */
    public final String getParameterDescription(String parameterName) {
        // The hash is only a first filter. Each case also compares the full name with equals, so
        // another string with the same hash still leaves the index at -1.
        int index = -1;
        switch (nameHash(parameterName)) {
            case -340323263:
                if (matchesResponse(parameterName, "response")) {
                    index = 1;
                }
                break;
            case 1095692943:
                if (matchesRequest(parameterName, "request")) {
                    index = 0;
                }
                break;
            default:
                break;
        }
        // Index 0 is the request, which also says standard input may be used; index 1 is the
        // response.
        switch (index) {
            case 0:
                return optionalInputMessages().maybe_system_in(requestParameterMessages().file_request());
            case 1:
                return responseParameterMessages().file_response();
            default:
                // Unknown names give null instead of throwing.
                return null;
        }
    }

    /**
     * Связывает место вызова: расшифровывает имя класса, имя и дескриптор целевого метода и находит этот метод
     */
private static Object bootstrap(Object lookup, Object key, Object invocationType, Object encryptedParts) {
// Precondition: the key holds at least eight chars. A shorter key, a bad class name or a failed
// lookup ends in the catch below.
MethodHandle mh;
try {
	char[] keyChars = key instanceof char[] ? (char[]) key : ((String) key).toCharArray();
	int[] keyParts = new int[4];
	// Each pair of key chars forms one 32-bit word, with the second char in the high half. For
	// example, chars 0x0001 and 0x0002 give 0x00020001.
	keyParts[0] = keyChars[1] << 16 | keyChars[0];
	keyParts[1] = keyChars[3] << 16 | keyChars[2];
	keyParts[2] = keyChars[5] << 16 | keyChars[4];
	keyParts[3] = keyChars[7] << 16 | keyChars[6];

	// When a char array is passed, it is decoded in place.
	char[] chars_encryptedParts = encryptedParts instanceof char[]
			? (char[]) encryptedParts
			: ((String) encryptedParts).toCharArray();
	int s0 = 0;
	int s1 = 0;
	int s2 = 0;
	int s3 = 0;
	// Four running words s0..s3 give the keystream. They carry over between blocks, so each
	// block's gamma depends on all the earlier ones.
	for (int i = 0; i < chars_encryptedParts.length; i++) {
		// Гамма обновляется каждые 8 символов
		if (i % 8 == 0) {
			// Forty-eight rounds mix the words, with key word round % 4 plus the round number
			// added each time. Int overflow wraps silently, as the mixing needs.
			for (int round = 0; round <= 47; round++) {
				s1 += s0 + (s0 << 6 ^ s0 >> 8) + (keyParts[round % 4] + round);
				s0 += s1 + (s1 << 6 ^ s1 >> 8) + (keyParts[round % 4] + round);
				s3 += s2 + (s2 << 6 ^ s2 >> 8) + (keyParts[round % 4] + round);
				s2 += s3 + (s3 << 6 ^ s3 >> 8) + (keyParts[round % 4] + round);
			}
		}
		// Within a block of eight, positions 0/4 and 2/6 use the high 16 bits of s0 and s2.
		// Positions 1/5 and 3/7 use the low 16 bits of s1 and s3, which the char cast keeps.
		switch (i % 8) {
			case 0:
			case 4:
				chars_encryptedParts[i] = (char) (s0 >> 16 ^ chars_encryptedParts[i]);
				break;
			case 1:
			case 5:
				chars_encryptedParts[i] = (char) (s1 ^ chars_encryptedParts[i]);
				break;
			case 2:
			case 6:
				chars_encryptedParts[i] = (char) (s2 >> 16 ^ chars_encryptedParts[i]);
				break;
			case 3:
			case 7:
				chars_encryptedParts[i] = (char) (s3 ^ chars_encryptedParts[i]);
				break;
			default:
				break;
		}
	}

	// Decoded layout: char 0 is the invocation kind and char 1 is the class name length n. Then
	// come n name chars, then the method name length m, then m chars, and the rest is the
	// descriptor.
	int lenTargetClassName = chars_encryptedParts[1];
	Class<?> targetClass = Class.forName(new String(chars_encryptedParts, 2, lenTargetClassName));

	char invocation_type = chars_encryptedParts[0];
	// The method length sits right after the class name, at index n + 2. For n = 5 that is index
	// 7, and the name then starts at 8.
	int lenTargetMethodName = chars_encryptedParts[lenTargetClassName + 2];
	String targetMethodName = new String(chars_encryptedParts, lenTargetClassName + 3,
			lenTargetMethodName);

	// For n = 5 and m = 3, the descriptor starts at 5 + 3 + 3 = 11 and takes every remaining char.
	int startIndexTypes = lenTargetClassName + lenTargetMethodName + 3;
	int lenTypes = chars_encryptedParts.length - startIndexTypes;
	String targetTypes = new String(chars_encryptedParts, startIndexTypes, lenTypes);
	// Classes named in the descriptor are resolved through this class's loader.
	MethodType targetMethodInvocationType = MethodType.fromMethodDescriptorString(
			targetTypes, AcquireLicenseCommand.class.getClassLoader());

	// Only the one marked kind gives a static lookup; every other value gives a virtual lookup,
	// where the receiver becomes the first parameter.
	switch (invocation_type) {
		// Static
		case '\u00b8':
			mh = ((MethodHandles.Lookup) lookup).findStatic(targetClass, targetMethodName, targetMethodInvocationType);
			break;
		// Virtual
		default:
			mh = ((MethodHandles.Lookup) lookup).findVirtual(targetClass, targetMethodName, targetMethodInvocationType);
			break;
	}

	// asType adapts the found handle to the call site's declared type, for example taking Object
	// arguments and casting them to the target's parameter types.
	mh = mh.asType((MethodType) invocationType);
} catch (Exception e) {
	// The cause is dropped, so a failure here gives no detail on which step failed.
	throw new BootstrapMethodError();
}
// A constant call site cannot be retargeted, so the first successful link is permanent.
return new ConstantCallSite(mh);
}

private static String readFromSystemIn(Object _this, Object waitingSystemInMessage) {
// Slot 0 belongs only to this helper. A filled slot skips linking on later calls.
CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
if (linked == null) {
	try {
		// The arguments follow the bootstrap order: lookup, key, invocation type, encoded parts.
		// site then checks the returned target against the type given here.
		linked = CallSiteLinkage.keep(0,
				CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
						MethodType.methodType(String.class, Object.class, Object.class), ""),
				null);
	} catch (LinkageError e) {
		// A linkage failure is stored in the slot instead of being thrown, and the direct call
		// below still runs.
		linked = CallSiteLinkage.keep(0, null, e);
	}
}
try {
	// The call is made directly on the lifecycle, and its result is returned as is.
	return ((ActivateLifecycle) _this).readSystemInputWithPrintMessage((String) waitingSystemInMessage);
} catch (Throwable thrown) {
	// pass rethrows the original throwable unchanged, including checked I/O exceptions, which
	// execute then wraps.
	throw CallSiteLinkage.pass(thrown);
}
}

/**
 * Slot 1 caches the handle to a static method of this class with bootstrap's four-Object shape,
 * shared by every other helper.
 */
private static MethodHandle bootstrapHandle() {
CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
if (linked == null) {
	try {
		linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(AcquireLicenseCommand.class, "", 
			MethodType.methodType(Object.class, Object.class, Object.class, Object.class, Object.class)), null);
	} catch (ReflectiveOperationException e) {
		// Reflective lookup failures are first mapped to the matching LinkageError, so get()
		// always throws an Error.
		linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(e));
	} catch (LinkageError e) {
		linked = CallSiteLinkage.keep(1, null, e);
	}
}
// Throws the stored error on every call once lookup has failed, rather than retrying.
return (MethodHandle) linked.get();
}

/**
 * Every message helper returns the same INSTANCE and differs only in its slot, so moving a helper
 * to another slot index would make two helpers share one cached entry.
 */
private static LicenseDefaultProps$IMessagesList inputMessages() {
CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
if (linked == null) {
	try {
		linked = CallSiteLinkage.keep(2,
				CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
						MethodType.methodType(LicenseDefaultProps$IMessagesList.class), ""),
				null);
	} catch (LinkageError e) {
		linked = CallSiteLinkage.keep(2, null, e);
	}
}
try {
	return LicenseDefaultProps$IMessagesList.INSTANCE;
} catch (Throwable thrown) {
	throw CallSiteLinkage.pass(thrown);
}
}

private static String readRequestFile(Object _this, Object inputRequest) {
CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
if (linked == null) {
	try {
		linked = CallSiteLinkage.keep(3,
				CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
						MethodType.methodType(String.class, Object.class, Object.class), ""),
				null);
	} catch (LinkageError e) {
		linked = CallSiteLinkage.keep(3, null, e);
	}
}
try {
	// The lifecycle reads the request file's content as a string.
	return ((ActivateLifecycle) _this).getFile((File) inputRequest);
} catch (Throwable thrown) {
	throw CallSiteLinkage.pass(thrown);
}
}

private static String processRequest(Object _this, Object requestFileContent) {
CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
if (linked == null) {
	try {
		linked = CallSiteLinkage.keep(4,
				CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
						MethodType.methodType(String.class, Object.class, Object.class), ""),
				null);
	} catch (LinkageError e) {
		linked = CallSiteLinkage.keep(4, null, e);
	}
}
try {
	// The request text is turned into the response text by the lifecycle's acquire.
	return ((ActivateLifecycle) _this).acquire((String) requestFileContent);
} catch (Throwable thrown) {
	throw CallSiteLinkage.pass(thrown);
}
}

private static void writeResponse(Object _this, Object outputResponse, Object responseFileContent) {
CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
if (linked == null) {
	try {
		linked = CallSiteLinkage.keep(5,
				CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
						MethodType.methodType(void.class, Object.class, Object.class, Object.class), ""),
				null);
	} catch (LinkageError e) {
		linked = CallSiteLinkage.keep(5, null, e);
	}
}
// Writing returns nothing; failures reach execute through pass.
try {
	((ActivateLifecycle) _this).putFile((File) outputResponse, (String) responseFileContent);
} catch (Throwable thrown) {
	throw CallSiteLinkage.pass(thrown);
}
}

private static LicenseDefaultProps$IMessagesList successMessages() {
CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
if (linked == null) {
	try {
		linked = CallSiteLinkage.keep(6,
				CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
						MethodType.methodType(LicenseDefaultProps$IMessagesList.class), ""),
				null);
	} catch (LinkageError e) {
		linked = CallSiteLinkage.keep(6, null, e);
	}
}
try {
	return LicenseDefaultProps$IMessagesList.INSTANCE;
} catch (Throwable thrown) {
	throw CallSiteLinkage.pass(thrown);
}
}

private static LicenseDefaultProps$IMessagesList errorMessages() {
CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
if (linked == null) {
	try {
		linked = CallSiteLinkage.keep(7,
				CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
						MethodType.methodType(LicenseDefaultProps$IMessagesList.class), ""),
				null);
	} catch (LinkageError e) {
		linked = CallSiteLinkage.keep(7, null, e);
	}
}
try {
	return LicenseDefaultProps$IMessagesList.INSTANCE;
} catch (Throwable thrown) {
	throw CallSiteLinkage.pass(thrown);
}
}

private static LicenseDefaultProps$IMessagesList descriptionMessages() {
CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
if (linked == null) {
	try {
		linked = CallSiteLinkage.keep(8,
				CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
						MethodType.methodType(LicenseDefaultProps$IMessagesList.class), ""),
				null);
	} catch (LinkageError e) {
		linked = CallSiteLinkage.keep(8, null, e);
	}
}
try {
	return LicenseDefaultProps$IMessagesList.INSTANCE;
} catch (Throwable thrown) {
	throw CallSiteLinkage.pass(thrown);
}
}

private static LicenseDefaultProps$IMessagesList systemInMessages() {
CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
if (linked == null) {
	try {
		linked = CallSiteLinkage.keep(9,
				CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
						MethodType.methodType(LicenseDefaultProps$IMessagesList.class), ""),
				null);
	} catch (LinkageError e) {
		linked = CallSiteLinkage.keep(9, null, e);
	}
}
try {
	return LicenseDefaultProps$IMessagesList.INSTANCE;
} catch (Throwable thrown) {
	throw CallSiteLinkage.pass(thrown);
}
}

/**
 * Slot 10 serves the parameter-name switch.
 */
private static int nameHash(Object name) {
CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
if (linked == null) {
	try {
		linked = CallSiteLinkage.keep(10,
				CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
						MethodType.methodType(int.class, Object.class), ""),
				null);
	} catch (LinkageError e) {
		linked = CallSiteLinkage.keep(10, null, e);
	}
}
try {
	// A null name throws NullPointerException here, so getParameterDescription does not accept
	// null.
	return ((String) name).hashCode();
} catch (Throwable thrown) {
	throw CallSiteLinkage.pass(thrown);
}
}

private static boolean matchesResponse(Object name, Object responseName) {
CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
if (linked == null) {
	try {
		linked = CallSiteLinkage.keep(11,
				CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
						MethodType.methodType(boolean.class, Object.class, Object.class), ""),
				null);
	} catch (LinkageError e) {
		linked = CallSiteLinkage.keep(11, null, e);
	}
}
try {
	// The order matters: the caller's name is the receiver, so a null name throws instead of
	// returning false.
	return name.equals(responseName);
} catch (Throwable thrown) {
	throw CallSiteLinkage.pass(thrown);
}
}

private static boolean matchesRequest(Object name, Object requestName) {
CallSiteLinkage linked = CallSiteLinkage.cells.get(12);
if (linked == null) {
	try {
		linked = CallSiteLinkage.keep(12,
				CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
						MethodType.methodType(boolean.class, Object.class, Object.class), ""),
				null);
	} catch (LinkageError e) {
		linked = CallSiteLinkage.keep(12, null, e);
	}
}
try {
	return name.equals(requestName);
} catch (Throwable thrown) {
	throw CallSiteLinkage.pass(thrown);
}
}

private static LicenseDefaultProps$IMessagesList requestParameterMessages() {
CallSiteLinkage linked = CallSiteLinkage.cells.get(13);
if (linked == null) {
	try {
		linked = CallSiteLinkage.keep(13,
				CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
						MethodType.methodType(LicenseDefaultProps$IMessagesList.class), ""),
				null);
	} catch (LinkageError e) {
		linked = CallSiteLinkage.keep(13, null, e);
	}
}
try {
	return LicenseDefaultProps$IMessagesList.INSTANCE;
} catch (Throwable thrown) {
	throw CallSiteLinkage.pass(thrown);
}
}

private static LicenseDefaultProps$IMessagesList optionalInputMessages() {
CallSiteLinkage linked = CallSiteLinkage.cells.get(14);
if (linked == null) {
	try {
		linked = CallSiteLinkage.keep(14,
				CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
						MethodType.methodType(LicenseDefaultProps$IMessagesList.class), ""),
				null);
	} catch (LinkageError e) {
		linked = CallSiteLinkage.keep(14, null, e);
	}
}
try {
	return LicenseDefaultProps$IMessagesList.INSTANCE;
} catch (Throwable thrown) {
	throw CallSiteLinkage.pass(thrown);
}
}

private static LicenseDefaultProps$IMessagesList responseParameterMessages() {
CallSiteLinkage linked = CallSiteLinkage.cells.get(15);
if (linked == null) {
	try {
		linked = CallSiteLinkage.keep(15,
				CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
						MethodType.methodType(LicenseDefaultProps$IMessagesList.class), ""),
				null);
	} catch (LinkageError e) {
		linked = CallSiteLinkage.keep(15, null, e);
	}
}
try {
	return LicenseDefaultProps$IMessagesList.INSTANCE;
} catch (Throwable thrown) {
	throw CallSiteLinkage.pass(thrown);
}
}

/**
 * Holds one link result per helper, either a value or the LinkageError that stopped linking,
 * shared across threads through an atomic array.
 */
private static final class CallSiteLinkage {

/**
 * Sixteen slots match indexes 0 through 15 used by the helpers above. A new helper needs a larger
 * array and a free index.
 */
static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<CallSiteLinkage>(16);

final Object value;

final LinkageError error;

CallSiteLinkage(Object value, LinkageError error) {
	this.value = value;
	this.error = error;
}

/**
 * compareAndSet installs a record only into an empty slot. Threads that race all get back
 * whichever record was stored first.
 */
static CallSiteLinkage keep(int index, Object value, LinkageError error) {
	cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
	return cells.get(index);
}

/**
 * A record holds either a value or an error. The error wins, and it is thrown again on each call.
 */
Object get() {
	if (error != null) {
		throw error;
	}
	return value;
}

/**
 * args[2] must be the MethodType being linked, since the check below compares the site's target
 * type with it.
 */
static Object site(MethodHandle handle, Object... args) {
	try {
		Object result = handle.invokeWithArguments(args);
		if (!(result instanceof CallSite)) {
			throw new ClassCastException();
		}

		// A site whose target type differs from the requested one is rejected, even if the link
		// itself worked.
		if (!((CallSite)result).getTarget().type().equals(args[2])) {
			throw new WrongMethodTypeException();
		}

		return result;

	} catch(Error e) {
		throw e;
	} catch(Throwable e) {
		throw new BootstrapMethodError(e);
	}
}

/**
 * Requires a handle taking at least two parameters, the first a Lookup. Its result is passed
 * through an identity handle of type args[2], which casts it to that class.
 */
static Object constant(MethodHandle handle, Object... args) {
	try {
		if (handle.type().parameterCount() < 2 || handle.type().parameterType(0) != MethodHandles.Lookup.class) {
			throw new BootstrapMethodError();
		}

		return MethodHandles.identity((Class<?>)args[2]).invoke(handle.invokeWithArguments(args));
	} catch(Error e) {
		throw e;
	} catch(Throwable e) {
		throw new BootstrapMethodError(e);
	}
}

/**
 * A cause that is already a LinkageError is returned as is. Otherwise the exception type picks the
 * matching error, with IncompatibleClassChangeError as the fallback.
 */
static LinkageError failure(ReflectiveOperationException exception) {
	if (exception.getCause() instanceof LinkageError) {
		return (LinkageError)exception.getCause();
	}
	LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
	if (exception instanceof IllegalAccessException) {
		error = new IllegalAccessError(exception.getMessage());
	}
	if (exception instanceof NoSuchMethodException) {
		error = new NoSuchMethodError(exception.getMessage());
	}
	if (exception instanceof NoSuchFieldException) {
		error = new NoSuchFieldError(exception.getMessage());
	}
	// The original cause is kept when there is one; otherwise the reflective exception itself
	// becomes the cause.
	error.initCause(exception.getCause() == null ? exception : exception.getCause());
	return error;
}

/**
 * The cast to a type parameter is not checked at run time, so any throwable, even a checked one,
 * leaves without being declared. The RuntimeException return type lets callers write throw
 * pass(e), but the method never returns.
 */
static <T extends Throwable> RuntimeException pass(Throwable exception) throws T {
	throw (T)exception;
}

}
}
