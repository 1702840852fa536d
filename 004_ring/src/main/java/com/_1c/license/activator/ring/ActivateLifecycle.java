/*
 * Drives license activation: it validates customer data and collects hardware data into a license
 * request, converts that request to and from Base64 text, sends it to a license center and
 * validates the answer, and builds license file text from the request plus that answer. Every
 * conversion goes through the shared EncryptChecker and then the shared Converter, while hardware
 * and file work run as PrivilegedAction objects under AccessController. Private static wrappers
 * each fill one slot of a shared AtomicReferenceArray with a linked call site, or with its
 * LinkageError, on first use and then make a plain call. Console prompts and reads use the
 * injected streams.
 */
package com._1c.license.activator.ring;

import com._1c.license.activator.crypt.Converter;
import com._1c.license.activator.crypt.CryptException;
import com._1c.license.activator.crypt.EncryptChecker;
import com._1c.license.activator.crypt.StreamException;
import com._1c.license.activator.data.CustomerInfo;
import com._1c.license.activator.data.CustomerInfoValidateException;
import com._1c.license.activator.data.CustomerInfoValidator;
import com._1c.license.activator.data.LicensePermit;
import com._1c.license.activator.data.LicenseRequest;
import com._1c.license.activator.file.FileCover;
import com._1c.license.activator.file.FileReadException;
import com._1c.license.activator.file.FileWriteException;
import com._1c.license.activator.hard.ComputerInfo;
import com._1c.license.activator.hard.ComputerInfoException;
import com._1c.license.activator.hard.ComputerInfoValidator;
import com._1c.license.activator.hard.HardInfo;
import com._1c.license.activator.soap.ResponseValidator;
import com._1c.license.activator.soap.ResponseValidatorException;
import com._1c.license.activator.soap.WebClient;
import com._1c.license.activator.storage.LicenseStorage;
import com._1c.license.activator.storage.StorageException;
import com._1c.ring.framework.definition.IFrameworkLogger;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.io.CharStreams;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.security.PrivilegedAction;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * Holds no mutable state of its own. Only the static CallSiteLinkage slots change, and each of
 * those is written at most once.
 */
final class ActivateLifecycle {

	/**
	 * Receives the per-error warnings from getPrepare when hardware checks are skipped, and the
	 * debug line from acquire.
	 */
	private final IFrameworkLogger logger;
	private final Converter converter = new Converter();
	private final EncryptChecker encryptChecker = new EncryptChecker();
	/**
	 * Source for readSystemInput. It is read to its end, so console input finishes only when this
	 * stream closes.
	 */
	private final InputStream systemIn;
	/**
	 * Target for the prompt and the closing line separator in readSystemInputWithPrintMessage.
	 */
	private final PrintStream systemOut;

	public ActivateLifecycle(IFrameworkLogger logger, InputStream systemIn, PrintStream systemOut) {
		this.logger = logger;
		this.systemIn = systemIn;
		this.systemOut = systemOut;
	}

	/**
	 * Collects hardware data by running a GetComputerInfo action under AccessController. That
	 * action starts a two-thread pool, hands it to HardInfo, and shuts the pool down once the
	 * result is back.
	 */
	public final ComputerInfo getComputerInfo() throws ComputerInfoException {

		return (ComputerInfo) getComputerInfo(new GetComputerInfo());
	}

	/**
	 * The customer fields are validated before any hardware is probed, so bad customer data fails
	 * fast without starting the thread pool. The request is stamped with the current time and
	 * carries both the new and the previous pin exactly as given.
	 */
	public final LicenseRequest getPrepare(CustomerInfo customerInfo, String serial, String pin, String pinOld,
			boolean skipCheckErrors) throws CustomerInfoValidateException, ComputerInfoException {

		// validate info
		CustomerInfoValidator customerInfoValidator = new CustomerInfoValidator(customerInfo);
		// Any customer field error surfaces here as CustomerInfoValidateException, and no request
		// is built.
		customerInfoValidator.validateFields();

		// get info
		ComputerInfo computerInfo = getComputerInfo();

		// validate info
		ComputerInfoValidator computerInfoValidator = new ComputerInfoValidator(computerInfo);
		// With skipCheckErrors set, hardware problems are only logged as warnings, one per error,
		// and the request is still built. Otherwise the first failing check throws
		// ComputerInfoException.
		if (skipCheckErrors) {
			List<String> errors = computerInfoValidator.validateSilent();
			for (String error : errors) {
				logger.warn(error);
			}
		} else {
			computerInfoValidator.validate();
		}

		// build license request
		return new LicenseRequest.Builder()
				.customer(customerInfo)
				.pin(pin)
				.prevPin(pinOld)
				.time(new Date())
				.serial(serial)
				.computer(computerInfo)
				.build();
	}

	/**
	 * Encodes the request as Base64 text for sending or for saving. The two true flags are passed
	 * straight to the Converter.
	 */
	public final String getRequestBase64(LicenseRequest licenseRequest) throws CryptException, StreamException {

		// The check runs before each conversion in this class, so it fires before any data is
		// converted.
		encryptChecker.checkEncryption();

		return converter.getBase64FromLicenseRequest(licenseRequest, true, true);
	}

	/**
	 * Reverses getRequestBase64 and parses Base64 text back into a LicenseRequest, after the same
	 * encryption check.
	 */
	public final LicenseRequest getLicenseRequestFromBase64(String requestBase64) throws CryptException, StreamException {

		encryptChecker.checkEncryption();

		return converter.getLicenseRequestFromBase64(requestBase64);
	}

	/**
	 * Validates the license center response before logging it, so a rejected response throws
	 * ResponseValidatorException and is never written to the debug log.
	 */
	public final String acquire(String requestBase64) throws ResponseValidatorException {

		WebClient webClient = new WebClient();
		// A new WebClient is made on each call, so nothing is shared between acquisitions.
		String responseBase64 = webClient.getLicense(requestBase64);

		ResponseValidator responseValidator = new ResponseValidator();
		responseValidator.validate(responseBase64);

		// Builds the text "License center response: " followed by the raw Base64 response. It goes
		// through the appendText, appendLicense and builderToString wrappers, which use call-site
		// slots 4, 3 and 2.
		logger.debug(builderToString(appendLicense(appendText(new StringBuilder(),
				"License center response: "),
				responseBase64)));

		return responseBase64;
	}

	/**
	 * Combines the original request with the Base64 response from acquire into the Base64 license
	 * text that putFile can write.
	 */
	public final String generateFileLicense(LicenseRequest licenseRequest, String responseBase64)
			throws CryptException, StreamException {

		encryptChecker.checkEncryption();

		return converter.getBase64License(licenseRequest, responseBase64);
	}

	/**
	 * Reads the file under AccessController through ReadAction. The result is whatever
	 * FileCover.getBase64File returns for that file.
	 */
	public final String getFile(File inputFile) throws FileReadException {

		return (String) readFile(new ActivateLifecycle.ReadAction(inputFile));
	}

	/**
	 * Passes a null date to WriteAction, which makes it use the putBase64File overload that takes
	 * no date.
	 */
	public void putFile(File outputFile, String value) throws FileWriteException {

		writeFile(new ActivateLifecycle.WriteAction(outputFile, null, value));
	}

	/**
	 * There are two sources. An empty or null name means a single permit is read as Base64 from
	 * the console. Otherwise the permits with that name are read from the storage file. A null
	 * storage throws IllegalArgumentException on both paths, even though the console path never
	 * reads it.
	 */
	public LicensePermit getLicensePermit(File storage, String name)
			throws CryptException, StreamException, StorageException, ComputerInfoException, IOException {

		Preconditions.checkArgument(null != storage, "Storage is null");

		// Only the storage branch assigns this. The console branch returns early.
		List<LicensePermit> result;
		// For example, a name of "" or null takes the console branch, while "main" looks up the
		// permits named "main" in storage.
		if (Strings.isNullOrEmpty(name)) {

			// b. read stdin
			String responseBase64 = readSystemInputWithPrintMessage(getMessages().waiting_system_in());

			// This branch returns the decoded permit directly and skips the empty-list check
			// below.
			encryptChecker.checkEncryption();

			return converter.getLicensePermitFromBase64(responseBase64);
		} else {

			// a. read storage
			LicenseStorage storageLicense = new LicenseStorage(storage);
			// The list may hold several permits with the same name, and only the first is used.
			result = storageLicense.getLicensesByName(name);
		}

		// No permit under that name gives null rather than an exception.
		if (result.isEmpty()) {
			return null;
		} else {
			return result.get(0);
		}
	}

	/**
	 * Decodes one permit from Base64 text after the encryption check. This is the same conversion
	 * the console branch of getLicensePermit uses.
	 */
	public final LicensePermit getLicensePermitFromBase64(String licensePermitBase64) throws CryptException, StreamException {

		encryptChecker.checkEncryption();

		return converter.getLicensePermitFromBase64(licensePermitBase64);
	}

	/**
	 * Prints the message on its own line, reads the console to end of stream, then prints a line
	 * separator so that later output starts on a fresh line after the user's input.
	 */
	public String readSystemInputWithPrintMessage(String message) throws IOException {

		printMessage(systemOut, message);
		String result = readSystemInput();
		printLine(systemOut, getLineSeparator());
		return result;
	}

	/**
	 * Reads every character until systemIn ends, using the platform default charset because no
	 * charset is given to InputStreamReader. The stream is left open.
	 */
	public String readSystemInput() throws IOException {

		return CharStreams.toString(new InputStreamReader(systemIn));
	}

	// Links a call site: the call site name is the key that decodes the owner class, member name and descriptor.
	private static Object bootstrap(Object lookup, Object name, Object type, Object encoded) {
		// Stays unassigned if any step below throws. In that case the catch throws
		// BootstrapMethodError instead of returning.
		MethodHandle handle;
		try {
			int hashA = 0;
			int hashB = 0;
			int hashC = 0;
			int hashD = 0;
			// Four 32-bit key words are built from the first eight characters of the name. Each
			// word packs two characters, with the odd-indexed one in the high 16 bits, so a name
			// shorter than eight characters cannot be used.
			int[] key = new int[4];
			char[] nameChars;
			// Both name and encoded may arrive as a char array or as a String. A failed cast falls
			// back to String.toCharArray.
			try {
				nameChars = (char[]) name;
			} catch (Exception e) {
				nameChars = ((String) name).toCharArray();
			}
			key[0] = nameChars[1] << 16 | nameChars[0];
			key[1] = nameChars[3] << 16 | nameChars[2];
			key[2] = nameChars[5] << 16 | nameChars[4];
			key[3] = nameChars[7] << 16 | nameChars[6];
			char[] chars;
			try {
				chars = (char[]) encoded;
			} catch (Exception e) {
				chars = ((String) encoded).toCharArray();
			}
			// The array is decoded in place, one character at a time.
			int length = chars.length;
			for (int index = 0; index < length; index++) {
				// the key stream is refreshed every eight characters
				if (index % 8 == 0) {
					// Forty-eight mixing rounds update the four accumulators, using key word round
					// % 4 plus the round number. The accumulators carry over from block to block
					// and are never reset.
					for (int round = 0; round <= 47; round++) {
						hashB += hashA + (hashA << 6 ^ hashA >> 8) + (key[round % 4] + round);
						hashA += hashB + (hashB << 6 ^ hashB >> 8) + (key[round % 4] + round);
						hashD += hashC + (hashC << 6 ^ hashC >> 8) + (key[round % 4] + round);
						hashC += hashD + (hashD << 6 ^ hashD >> 8) + (key[round % 4] + round);
					}
				}
				// Each character is XORed with 16 bits of an accumulator. Positions 0 and 4 use
				// the high half of hashA, 1 and 5 the low half of hashB, 2 and 6 the high half of
				// hashC, and 3 and 7 the low half of hashD. The cast to char keeps only the low 16
				// bits.
				switch (index % 8) {
					case 0:
						chars[index] = (char) (hashA >> 16 ^ chars[index]);
						break;
					case 1:
						chars[index] = (char) (hashB ^ chars[index]);
						break;
					case 2:
						chars[index] = (char) (hashC >> 16 ^ chars[index]);
						break;
					case 3:
						chars[index] = (char) (hashD ^ chars[index]);
						break;
					case 4:
						chars[index] = (char) (hashA >> 16 ^ chars[index]);
						break;
					case 5:
						chars[index] = (char) (hashB ^ chars[index]);
						break;
					case 6:
						chars[index] = (char) (hashC >> 16 ^ chars[index]);
						break;
					case 7:
						chars[index] = (char) (hashD ^ chars[index]);
						break;
					default:
						break;
				}
			}
			// Decoded layout: character 1 is the owner name length L, and the owner name fills
			// positions 2 to L+1. For L = 5, the owner name occupies positions 2 to 6.
			Class<?> owner = Class.forName(new String(chars, 2, chars[1]));
			MethodHandle found;
			// first character holds the invoke opcode: invokestatic or a virtual call
			switch (chars[0]) {
				case '\u00b8':
					// The member name length M is at position L+2 and the name follows it. The
					// descriptor runs from L+M+3 to the end. With L = 5 and M = 3, the name is at
					// positions 8 to 10 and the descriptor starts at 11.
					found = ((MethodHandles.Lookup) lookup)
							.findStatic(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]),
							MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3,
							chars.length - (chars[1] + chars[chars[1] + 2] + 3)), ActivateLifecycle.class.getClassLoader()));
					break;
				default:
					found = ((MethodHandles.Lookup) lookup)
							.findVirtual(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]),
							MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3,
							chars.length - (chars[1] + chars[chars[1] + 2] + 3)), ActivateLifecycle.class.getClassLoader()));
					break;
			}
			// Adapts the found handle to the call site's requested type. A mismatch that cannot be
			// adapted throws and becomes BootstrapMethodError.
			handle = found.asType((MethodType) type);
		} catch (Exception e) {
			// Any failure while decoding, looking up or adapting is reported as a
			// BootstrapMethodError without a cause.
			throw new BootstrapMethodError();
		}
		return new ConstantCallSite(handle);
	}

	/**
	 * Uses slot 0 of the outer array, which is separate from slot 0 of the array nested in
	 * GetComputerInfo. The call itself runs the given PrivilegedAction under AccessController.
	 */
	private static Object getComputerInfo(Object action) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(0,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToObjectType(),
						""),
						null);
			} catch (LinkageError error) {
				// A linkage failure is stored as well, so the first outcome in the slot stays
				// fixed for the life of the class.
				linked = CallSiteLinkage.keep(0, null, error);
			}
		}
		try {
			return java.security.AccessController.doPrivileged((java.security.PrivilegedAction<?>) action);
		} catch (Throwable thrown) {
			// Rethrows any throwable unchanged, including checked ones, with no wrapping.
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * Looks up the static bootstrap method of type (Object, Object, Object, Object) to Object and
	 * caches it in slot 1. Every wrapper calls this before linking its own slot.
	 */
	private static MethodHandle bootstrapHandle() {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(ActivateLifecycle.class, "", bootstrapType()),
						null);
			} catch (ReflectiveOperationException error) {
				// Reflective lookup failures are first converted to the matching LinkageError and
				// then cached.
				linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(1, null, error);
			}
		}
		// Once an error is cached, every later call throws that same error again.
		return (MethodHandle) linked.get();
	}

	/**
	 * Four Object parameters, returning Object: the shape shared by both bootstrap methods in this
	 * file.
	 */
	private static MethodType bootstrapType() {
		Class<?>[] parameters = {Object.class, Object.class, Object.class, Object.class};
		return MethodType.methodType(Object.class, parameters);
	}

	/**
	 * One Object in, Object out: the shape of the privileged-action wrappers in slots 0, 5 and 6.
	 */
	private static MethodType objectToObjectType() {
		Class<?>[] parameters = {Object.class};
		return MethodType.methodType(Object.class, parameters);
	}

	/**
	 * Slot 2. Casts the argument to StringBuilder and returns its contents.
	 */
	private static String builderToString(Object builder) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(2,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(),
						""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(2, null, error);
			}
		}
		try {
			return ((StringBuilder) builder).toString();
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * One Object in, String out, used for the builder-to-string slot.
	 */
	private static MethodType objectToStringType() {
		Class<?>[] parameters = {Object.class};
		return MethodType.methodType(String.class, parameters);
	}

	/**
	 * Slot 3. Appends the response text to the builder and returns the same builder, so calls can
	 * be chained.
	 */
	private static StringBuilder appendLicense(Object builder, Object value) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(3,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectsToBuilderType(),
						""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(3, null, error);
			}
		}
		try {
			return ((StringBuilder) builder).append((String) value);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * Two Objects in, StringBuilder out, shared by the two append wrappers.
	 */
	private static MethodType objectsToBuilderType() {
		Class<?>[] parameters = {Object.class, Object.class};
		return MethodType.methodType(StringBuilder.class, parameters);
	}

	/**
	 * Slot 4. Shares its linking type with appendLicense but keeps its own slot.
	 */
	private static StringBuilder appendText(Object builder, Object value) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(4,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectsToBuilderType(),
						""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(4, null, error);
			}
		}
		try {
			return ((StringBuilder) builder).append((String) value);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * Slot 5. Runs the ReadAction under AccessController and returns the text it produced.
	 */
	private static Object readFile(Object action) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(5,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToObjectType(),
						""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(5, null, error);
			}
		}
		try {
			return java.security.AccessController.doPrivileged((java.security.PrivilegedAction<?>) action);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * Slot 6. Runs the WriteAction, whose result is always null.
	 */
	private static Object writeFile(Object action) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(6,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToObjectType(),
						""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(6, null, error);
			}
		}
		try {
			return java.security.AccessController.doPrivileged((java.security.PrivilegedAction<?>) action);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * Slot 7. Returns the shared INSTANCE of the message list, which supplies the console prompt
	 * text.
	 */
	private static LicenseDefaultProps$IMessagesList getMessages() {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(7,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", messagesListType(),
						""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(7, null, error);
			}
		}
		try {
			return LicenseDefaultProps$IMessagesList.INSTANCE;
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * No parameters, returning the message list type.
	 */
	private static MethodType messagesListType() {
		Class<?>[] parameters = {};
		return MethodType.methodType(LicenseDefaultProps$IMessagesList.class, parameters);
	}

	/**
	 * Slot 8. Writes the message followed by a line terminator.
	 */
	private static void printMessage(Object out, Object message) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(8,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectsToVoidType(),
						""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(8, null, error);
			}
		}
		try {
			((PrintStream) out).println((String) message);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * Two Objects in, no result, shared by the two printing wrappers.
	 */
	private static MethodType objectsToVoidType() {
		Class<?>[] parameters = {Object.class, Object.class};
		return MethodType.methodType(void.class, parameters);
	}

	/**
	 * Slot 9. Prints the text without adding a terminator, so the caller supplies the line
	 * separator.
	 */
	private static void printLine(Object out, Object line) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(9,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectsToVoidType(),
						""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(9, null, error);
			}
		}
		try {
			((PrintStream) out).print((String) line);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * Slot 10, the highest index in the 11-slot array. Returns the platform line separator.
	 */
	private static String getLineSeparator() {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(10,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(),
						""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(10, null, error);
			}
		}
		try {
			return System.lineSeparator();
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * No parameters, returning String.
	 */
	private static MethodType stringType() {
		Class<?>[] parameters = {};
		return MethodType.methodType(String.class, parameters);
	}

	// Caches each linked call site (or its linkage failure) once per slot.
	private static final class CallSiteLinkage {

		/**
		 * One cell per wrapper, indexed 0 to 10. A new wrapper needs a new index and a larger
		 * array.
		 */
		static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(11);
		/**
		 * Holds either a linked object or an error. The code that creates it sets only one of the
		 * two.
		 */
		final Object value;
		final LinkageError error;

		CallSiteLinkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		/**
		 * compareAndSet lets only the first writer fill a cell. Later callers, including racing
		 * threads, get back whatever is already stored there, not the value they passed in.
		 */
		static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
			cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
			return cells.get(cell);
		}

		Object get() {
			if (this.error != null) {
				throw this.error;
			}
			return this.value;
		}

		/**
		 * Calls the bootstrap with lookup, name, type and payload. The result must be a CallSite
		 * whose target type equals the requested type, which is args[2]. Errors pass through
		 * unchanged, and any other throwable is wrapped in BootstrapMethodError.
		 */
		static Object site(MethodHandle bootstrap, Object... args) {
			try {
				Object site = bootstrap.invokeWithArguments(args);
				if (!(site instanceof CallSite)) {
					throw new ClassCastException();
				}
				MethodHandle target = ((CallSite)site).getTarget();
				if (!target.type().equals(args[2])) {
					throw new WrongMethodTypeException();
				}
				return site;
			}
			catch (Error err) {
				throw err;
			}
			catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		/**
		 * Accepts only bootstrap handles with at least two parameters whose first one is
		 * MethodHandles.Lookup. It then passes the bootstrap result through an identity handle of
		 * the class in args[2], which checks its type.
		 */
		static Object constant(MethodHandle bootstrap, Object... args) {
			try {
				if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
			}
			catch (Error err) {
				throw err;
			}
			catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		/**
		 * A LinkageError cause is returned as is. Otherwise the exception is mapped by kind:
		 * IllegalAccessException to IllegalAccessError, NoSuchMethodException to
		 * NoSuchMethodError, NoSuchFieldException to NoSuchFieldError, and anything else to
		 * IncompatibleClassChangeError.
		 */
		static LinkageError failure(ReflectiveOperationException cause) {
			if (cause.getCause() instanceof LinkageError) {
				return (LinkageError)cause.getCause();
			}
			LinkageError err = new IncompatibleClassChangeError(cause.getMessage());
			if (cause instanceof IllegalAccessException) {
				err = new IllegalAccessError(cause.getMessage());
			}
			if (cause instanceof NoSuchMethodException) {
				err = new NoSuchMethodError(cause.getMessage());
			}
			if (cause instanceof NoSuchFieldException) {
				err = new NoSuchFieldError(cause.getMessage());
			}
			// Keeps the deepest available cause so the original reason stays in the stack trace.
			err.initCause((cause.getCause() != null) ? cause.getCause() : cause);
			return err;
		}

		/**
		 * Generic erasure lets a checked throwable escape without a throws clause. The
		 * RuntimeException return type lets callers write throw pass(t).
		 */
		static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
			throw (T)t;
		}
	}

	/**
	 * Reads one file through FileCover and returns its contents in Base64 form.
	 */
	static final class ReadAction implements PrivilegedAction<String> {
		private final File file;

		public ReadAction(File file) {
			this.file = file;
		}

		@Override
		public String run() {
			FileCover reader = new FileCover(this.file);
			return reader.getBase64File();
		}
	}

	/**
	 * A non-null date selects the dated putBase64File overload. A null date selects the plain one.
	 */
	static final class WriteAction implements PrivilegedAction<Void> {
		private final File path;
		private final Date date;
		private final String fileLicense;

		public WriteAction(File path, Date date, String fileLicense) {
			this.path = path;
			this.date = date;
			this.fileLicense = fileLicense;
		}

		@Override
		public Void run() {
			FileCover writer = new FileCover(this.path);
			if (this.date != null) {
				writer.putBase64File(this.date, this.fileLicense);
			} else {
				writer.putBase64File(this.fileLicense);
			}

			return null;
		}
	}

	static final class GetComputerInfo implements PrivilegedAction<ComputerInfo> {
		@Override
		public ComputerInfo run() {
			// The pool has two threads, made by a DefaultThreadFactory given "computer-info". It
			// is built through the nested newExecutor wrapper.
			ExecutorService e = newExecutor(2, new DefaultThreadFactory("computer-info"));
			ComputerInfo result = new HardInfo(e).getComputerInfo();
			// shutdown only stops new tasks from being accepted. It does not wait for running ones
			// to finish.
			e.shutdown();
			return result;
		}

		// Bootstrap method: decodes the target class, member name and descriptor from the key
		// and links them into a constant call site of the requested type.
		private static Object resolveBootstrap(Object lookup, Object cipher, Object type, Object key) {
			// The state is set to 2 at the start of the first attempt. So when a failure reaches
			// continue, the outer loop ends and BootstrapMethodError is thrown; there is never a
			// retry.
			int state = 0;

			while(state == 0) {
				MethodHandle handle;
				try {
					state = 2;
					int k = 0;
					int k1d = 0;
					int k2d = 0;
					int k3d = 0;
					int[] buffer = new int[4];
					int cipherState = 0;
					char[] cipherChars;

					// The first pass tries a char array cast. If that cast fails, cipherState is
					// already 2, so the continue falls through to String.toCharArray.
					while(true) {
						if (cipherState != 0) {
							cipherChars = ((String)cipher).toCharArray();
							break;
						}

						try {
							cipherState = 2;
							cipherChars = (char[])cipher;
						} catch (Exception castError) {
							continue;
						}
						break;
					}

					// Here the cipher argument supplies the eight key characters and the key
					// argument carries the payload. This is the reverse of the argument roles in
					// the outer bootstrap.
					buffer[0] = cipherChars[1] << 16 | cipherChars[0];
					buffer[1] = cipherChars[3] << 16 | cipherChars[2];
					buffer[2] = cipherChars[5] << 16 | cipherChars[4];
					buffer[3] = cipherChars[7] << 16 | cipherChars[6];
					int keyState = 0;
					char[] dummy;

					while(true) {
						if (keyState != 0) {
							dummy = ((String)key).toCharArray();
							break;
						}

						try {
							keyState += 2;
							dummy = (char[])key;
						} catch (Exception castError) {
							continue;
						}
						break;
					}

					// The payload in dummy is decoded in place with the same block and round
					// scheme as the outer bootstrap. k, k1d, k2d and k3d play the parts of hashA,
					// hashB, hashC and hashD.
					int length = dummy.length;

					for(int index = 0; index < length; ++index) {
						if (index % 8 == 0) {
							for(int round = 0; round <= 47; ++round) {
								k1d += k + (k << 6 ^ k >> 8) + (buffer[round % 4] + round);
								k += k1d + (k1d << 6 ^ k1d >> 8) + (buffer[round % 4] + round);
								k3d += k2d + (k2d << 6 ^ k2d >> 8) + (buffer[round % 4] + round);
								k2d += k3d + (k3d << 6 ^ k3d >> 8) + (buffer[round % 4] + round);
							}
						}

						switch (index % 8) {
							case 0:
								dummy[index] = (char)(k >> 16 ^ dummy[index]);
								break;
							case 1:
								dummy[index] = (char)(k1d ^ dummy[index]);
								break;
							case 2:
								dummy[index] = (char)(k2d >> 16 ^ dummy[index]);
								break;
							case 3:
								dummy[index] = (char)(k3d ^ dummy[index]);
								break;
							case 4:
								dummy[index] = (char)(k >> 16 ^ dummy[index]);
								break;
							case 5:
								dummy[index] = (char)(k1d ^ dummy[index]);
								break;
							case 6:
								dummy[index] = (char)(k2d >> 16 ^ dummy[index]);
								break;
							case 7:
								dummy[index] = (char)(k3d ^ dummy[index]);
								break;
							default:
								break;
						}
					}

					// Uses the same layout as the outer bootstrap: character 0 is the opcode,
					// character 1 the owner name length, then the member name length and name,
					// then the descriptor.
					Class<?> klass = Class.forName(new String(dummy, 2, dummy[1]));
					MethodHandle mh;
					switch (dummy[0]) {
						case '\u00b8':
							mh = ((MethodHandles.Lookup)lookup).findStatic(klass, new String(dummy, dummy[1] + 3, dummy[dummy[1] + 2]), MethodType.fromMethodDescriptorString(new String(dummy, dummy[1] + dummy[dummy[1] + 2] + 3, dummy.length - (dummy[1] + dummy[dummy[1] + 2] + 3)), GetComputerInfo.class.getClassLoader()));
							break;
						default:
							mh = ((MethodHandles.Lookup)lookup).findVirtual(klass, new String(dummy, dummy[1] + 3, dummy[dummy[1] + 2]), MethodType.fromMethodDescriptorString(new String(dummy, dummy[1] + dummy[dummy[1] + 2] + 3, dummy.length - (dummy[1] + dummy[dummy[1] + 2] + 3)), GetComputerInfo.class.getClassLoader()));
							break;
					}

					// Adapts the handle to the requested call-site type. Failure takes the same
					// exit as a lookup failure.
					handle = mh.asType((MethodType)type);
				} catch (Exception linkError) {
					continue;
				}

				return new ConstantCallSite(handle);
			}

			throw new BootstrapMethodError();
		}

		// Links the call site on first use and caches it (or the linkage error) in slot 0.
		private static ExecutorService newExecutor(int size, Object factory) {
			// Uses the two-slot array nested in GetComputerInfo, not the outer one. This slot 0 is
			// unrelated to the outer slot 0.
			CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
			if (linked == null) {
				try {
					linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", executorType(), ""), null);
				} catch (LinkageError error) {
					linked = CallSiteLinkage.keep(0, null, error);
				}
			}

			try {
				// A fixed-size pool, so at most size tasks run at once and the rest wait in its
				// queue.
				return java.util.concurrent.Executors.newFixedThreadPool(size, (java.util.concurrent.ThreadFactory) factory);
			} catch (Throwable thrown) {
				throw CallSiteLinkage.pass(thrown);
			}
		}

		/**
		 * Caches the nested bootstrap handle in nested slot 1, with the same error caching as the
		 * outer version.
		 */
		private static MethodHandle bootstrapHandle() {
			CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
			if (linked == null) {
				try {
					linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(GetComputerInfo.class, "", bootstrapType()), null);
				} catch (ReflectiveOperationException error) {
					linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
				} catch (LinkageError error) {
					linked = CallSiteLinkage.keep(1, null, error);
				}
			}

			return (MethodHandle)linked.get();
		}

		private static MethodType bootstrapType() {
			Class<?>[] parameters = {Object.class, Object.class, Object.class, Object.class};
			return MethodType.methodType(Object.class, parameters);
		}

		/**
		 * An int and an Object in, ExecutorService out, matching newExecutor.
		 */
		private static MethodType executorType() {
			Class<?>[] parameters = {int.class, Object.class};
			return MethodType.methodType(ExecutorService.class, parameters);
		}

		private static final class CallSiteLinkage {
			/**
			 * Two cells: 0 for the executor call site and 1 for the bootstrap handle.
			 */
			static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(2);
			final Object value;
			final LinkageError error;

			CallSiteLinkage(Object value, LinkageError error) {
				this.value = value;
				this.error = error;
			}

			/**
			 * Same first-writer-wins rule as the outer keep.
			 */
			static CallSiteLinkage keep(int slot, Object value, LinkageError error) {
				cells.compareAndSet(slot, null, new CallSiteLinkage(value, error));
				return cells.get(slot);
			}

			Object get() {
				if (this.error != null) {
					throw this.error;
				} else {
					return this.value;
				}
			}

			/**
			 * Same checks as the outer site: the result must be a CallSite whose target type
			 * equals the requested type.
			 */
			static Object site(MethodHandle bootstrap, Object... arguments) {
				try {
					Object made = bootstrap.invokeWithArguments(arguments);
					if (!(made instanceof CallSite)) {
						throw new ClassCastException();
					} else if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
						throw new WrongMethodTypeException();
					} else {
						return made;
					}
				} catch (Error error) {
					throw error;
				} catch (Throwable thrown) {
					throw new BootstrapMethodError(thrown);
				}
			}

			static Object constant(MethodHandle bootstrap, Object... arguments) {
				try {
					if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
						throw new BootstrapMethodError();
					}
					return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
				} catch (Error error) {
					throw error;
				} catch (Throwable thrown) {
					throw new BootstrapMethodError(thrown);
				}
			}

			/**
			 * Same mapping as the outer failure, kept separate so this nested class stands on its
			 * own.
			 */
			static LinkageError failure(ReflectiveOperationException cause) {
				if (cause.getCause() instanceof LinkageError) {
					return (LinkageError)cause.getCause();
				}

				LinkageError result = new IncompatibleClassChangeError(cause.getMessage());
				if (cause instanceof IllegalAccessException) {
					result = new IllegalAccessError(cause.getMessage());
				}

				if (cause instanceof NoSuchMethodException) {
					result = new NoSuchMethodError(cause.getMessage());
				}

				if (cause instanceof NoSuchFieldException) {
					result = new NoSuchFieldError(cause.getMessage());
				}

				result.initCause(cause.getCause() == null ? cause : cause.getCause());
				return result;
			}

			@SuppressWarnings("unchecked")
			static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
				throw (T)throwable;
			}
		}
	}
}
