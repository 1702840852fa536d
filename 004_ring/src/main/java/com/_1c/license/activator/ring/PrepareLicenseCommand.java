/*
 * Collects customer, address and serial options into a license request, turns it into encoded text
 * through ActivateLifecycle, and either returns that text or writes it to a file. execute does the
 * real work. It builds a CustomerInfo and asks for the PIN on standard input when none was given.
 * Then it calls getPrepare and getRequestBase64, and calls putFile when a request file is set.
 * Each outside call and each message lookup goes through a private static helper. The helper first
 * records a linking outcome in its own cell of the shared Linkage array, then makes the direct
 * call. getDescription and getParameterDescription only read text from the shared messages
 * instance.
 */
package com._1c.license.activator.ring;

import com._1c.license.activator.data.CustomerInfo;
import com._1c.license.activator.data.LicenseRequest;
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
 * Создание запроса для получения лицензии.
 * 
 */
public final class PrepareLicenseCommand extends Command<String>
{

	/**
	 * Optional name parts. When the option is omitted they stay null and are passed to the
	 * CustomerInfo builder unchanged.
	 */
	@NamedParam(
	    name = "first-name")
	private String firstName;
	@NamedParam(
	    name = "middle-name")
	private String middleName;
	@NamedParam(
	    name = "last-name")
	private String lastName;
	@NamedParam(
	    name = "email")
	private String email;
	/**
	 * The "company" option feeds the builder's enterprise field, and its help text comes from
	 * enterpriseHelp.
	 */
	@NamedParam(
	    name = "company")
	private String company;
	/**
	 * One of the five options flagged required=true; the others are zip-code, town, street and
	 * serial.
	 */
	@NamedParam(
	    name = "country",
	    required = true)
	private String country;
	@NamedParam(
	    name = "zip-code",
	    required = true)
	private String zipCode;
	/**
	 * The "region" option lands in the builder's state field. getParameterDescription matches on
	 * the option string, not on this field name.
	 */
	@NamedParam(
	    name = "region")
	private String state;
	/**
	 * The "district" option is stored as area and reaches the builder's area method.
	 */
	@NamedParam(
	    name = "district")
	private String area;
	@NamedParam(
	    name = "town",
	    required = true)
	private String town;
	@NamedParam(
	    name = "street",
	    required = true)
	private String street;
	@NamedParam(
	    name = "house")
	private String house;
	@NamedParam(
	    name = "building")
	private String building;
	/**
	 * The "apartment" option is stored as room and reaches the builder's room method.
	 */
	@NamedParam(
	    name = "apartment")
	private String room;

	@NamedParam(
	    name = "serial",
	    required = true)
	private String serial;
	/**
	 * When this stays null, execute prompts for the PIN on standard input instead of failing.
	 */
	@NamedParam(
	    name = "pin")
	private String pin;
	/**
	 * Forwarded to getPrepare as is, so it may be null.
	 */
	@NamedParam(
	    name = "previous-pin")
	private String previousPin;
	/**
	 * Target file for the encoded request. When null, execute returns the encoded text instead of
	 * writing it.
	 */
	@NamedParam(
	    name = "request")
	private File output;
	/**
	 * A primitive, so it is false unless the option sets it; forwarded to getPrepare.
	 */
	@NamedParam(
	    name = "force")
	private boolean force;

	@Override
	public final String execute(CommandContext context) throws CommandFailedException
	{
		// Every address and name field is copied, nulls included. company maps to enterprise,
		// region to state, district to area and apartment to room.
		CustomerInfo customer = new CustomerInfo.Builder().area(area)
		        .building(building)
		        .country(country)
		        .email(email)
		        .enterprise(company)
		        .house(house)
		        .firstName(firstName)
		        .middleName(middleName)
		        .lastName(lastName)
		        .room(room)
		        .state(state)
		        .street(street)
		        .town(town)
		        .zipCode(zipCode)
		        .build();
		// The lifecycle is bound to the process's standard streams, so the PIN prompt uses the
		// console rather than anything from the command context; only the logger comes from the
		// context.
		ActivateLifecycle lifecycle = new ActivateLifecycle(context.getLogger(), System.in, System.out);
		try
		{
			// A local copy leaves the pin field untouched when the prompt supplies a value, so the
			// same command object prompts again on a later run.
			String pinValue = pin;
			if (pinValue == null)
			{
				// The prompt text comes from in_wait_pin. Whatever readSystemInputWithPrintMessage
				// returns is passed on without a check here.
				pinValue = askPin(lifecycle, promptMessages().in_wait_pin());
			}
			// getPrepare receives the built customer, the serial, the resolved PIN, the optional
			// previous PIN and the force flag.
			LicenseRequest request = buildRequest(lifecycle, customer,
			        serial, pinValue, previousPin, force);
			// getRequestBase64 produces the text that is either returned to the caller or written
			// to the request file.
			String result = activate(lifecycle, request);
			// Without a request file the encoded text is the command's result. With one, the text
			// goes to the file and the caller gets the prepare_ok message instead.
			if (output == null)
				return result;
			else
				writeRequest(lifecycle, output, result);
			return successMessages().prepare_ok();
		}
		catch (Exception e)
		{
			// Any Exception from the steps above is wrapped with the prepare_exception message,
			// including checked ones that the helpers rethrow unchecked. Errors thrown by the
			// calls are not caught here.
			throw new CommandFailedException(exceptionMessages().prepare_exception(), e);
		}
	}

	public final String getDescription()
	{
		// The prepare description is passed to use_system_in together with the parameter name
		// "pin", and that call's result is returned.
		return useSystemInMessages().use_system_in(descriptionMessages().description_prepare(),
		        "pin");
	}

	/**
	 * Works in two steps. A switch on the name's hash picks a candidate and an equals check
	 * confirms it. The resulting index then selects one help accessor.
	 */
	public final String getParameterDescription(String parameterName)
	{
		// Stays -1 for any name that matches no case, which leads to the null return in the second
		// switch.
		int index = -1;
		// hashOf calls hashCode on the name, so a null name throws NullPointerException. The
		// equals check inside each case rejects other strings that happen to share the same hash
		// value.
		switch (hashOf(parameterName))
		{
		case -1430646092:
			if (matchesBuilding(parameterName, "building"))
			{
				index = 13;
			}
			break;
		case -1118466625:
			if (matchesPreviousPin(parameterName, "previous-pin"))
			{
				index = 17;
			}
			break;
		case -934795532:
			if (matchesState(parameterName, "region"))
			{
				index = 8;
			}
			break;
		case -905839116:
			if (matchesSerial(parameterName, "serial"))
			{
				index = 15;
			}
			break;
		case -891990013:
			if (matchesStreet(parameterName, "street"))
			{
				index = 11;
			}
			break;
		case -207161464:
			if (matchesFirstName(parameterName, "first-name"))
			{
				index = 1;
			}
			break;
		case -175815399:
			if (matchesZipCode(parameterName, "zip-code"))
			{
				index = 7;
			}
			break;
		case 110997:
			if (matchesPin(parameterName, "pin"))
			{
				index = 16;
			}
			break;
		case 3433509:
			// "path" is accepted here although no field of this class declares that option name;
			// it maps to index 0.
			if (matchesPath(parameterName, "path"))
			{
				index = 0;
			}
			break;
		case 3566226:
			if (matchesTown(parameterName, "town"))
			{
				index = 10;
			}
			break;
		case 96619420:
			if (matchesEmail(parameterName, "email"))
			{
				index = 4;
			}
			break;
		case 97618667:
			if (matchesForce(parameterName, "force"))
			{
				// The boolean option "force" is described like the others, through index 19.
				index = 19;
			}
			break;
		case 99469088:
			if (matchesHouse(parameterName, "house"))
			{
				index = 12;
			}
			break;
		case 288961422:
			if (matchesArea(parameterName, "district"))
			{
				index = 9;
			}
			break;
		case 374896579:
			if (matchesMiddleName(parameterName, "middle-name"))
			{
				index = 2;
			}
			break;
		case 950484093:
			if (matchesEnterprise(parameterName, "company"))
			{
				index = 5;
			}
			break;
		case 957831062:
			if (matchesCountry(parameterName, "country"))
			{
				index = 6;
			}
			break;
		case 1095692943:
			if (matchesRequestFile(parameterName, "request"))
			{
				index = 18;
			}
			break;
		case 1959548722:
			if (matchesApartment(parameterName, "apartment"))
			{
				index = 14;
			}
			break;
		case 1966946146:
			if (matchesLastName(parameterName, "last-name"))
			{
				index = 3;
			}
			break;
		default:
			break;
		}
		// Indices run from 0 to 19 in the order the help accessors are listed, independent of the
		// hash order above.
		switch (index)
		{
		case 0:
			return pathHelp().path();
		case 1:
			return firstNameHelp().firstname();
		case 2:
			return middleNameHelp().middlename();
		case 3:
			return lastNameHelp().lastname();
		case 4:
			return emailHelp().email();
		case 5:
			return enterpriseHelp().enterprise();
		case 6:
			return countryHelp().country();
		case 7:
			return zipCodeHelp().zipCode();
		case 8:
			return stateHelp().state();
		case 9:
			return areaHelp().area();
		case 10:
			return townHelp().town();
		case 11:
			return streetHelp().street();
		case 12:
			return houseHelp().house();
		case 13:
			return buildingHelp().building();
		case 14:
			return apartmentHelp().apartment();
		case 15:
			return serialHelp().serial();
		case 16:
			// Only the PIN help is passed through maybe_system_in, matching execute, where the PIN
			// is the one value that can be read from standard input.
			return systemInHelp().maybe_system_in(pinHelp().pin());
		case 17:
			return previousPinHelp().previousPin();
		case 18:
			return requestFileHelp().file_request();
		case 19:
			return forceHelp().force();
		default:
			// Reached only with index -1, that is, an unknown name or one differing in case,
			// because equals is case-sensitive.
			return null;
		}
	}

	/**
	 * Bootstrap for the dynamic call sites: decodes the target (kind, owner class,
	 * method name and descriptor) from the encoded data, keyed by the call site name.
	 */
	private static Object resolveCallSite(Object lookup, Object name, Object type, Object encoded)
	{
		// All decoding and lookup happens inside this try, so any failure on the way ends as the
		// BootstrapMethodError below.
		MethodHandle handle;
		try
		{
			// The four mixing states start at zero on every call, so the same name and data always
			// decode to the same result.
			int state0 = 0;
			int state1 = 0;
			int state2 = 0;
			int state3 = 0;
			// The key comes only from the first eight characters of the call-site name, packed two
			// per int.
			int[] key = new int[4];
			char[] nameChars;
			try
			{
				nameChars = (char[]) name;
			}
			catch (Exception e)
			{
				nameChars = ((String) name).toCharArray();
			}
			// The odd-indexed char fills the high half. For example, chars c0 and c1 give key[0] =
			// c1<<16 | c0. A name shorter than eight characters throws here and ends as
			// BootstrapMethodError.
			key[0] = nameChars[1] << 16 | nameChars[0];
			key[1] = nameChars[3] << 16 | nameChars[2];
			key[2] = nameChars[5] << 16 | nameChars[4];
			key[3] = nameChars[7] << 16 | nameChars[6];
			char[] data;
			// A char[] argument is decoded in place, so the caller's array is changed. A String
			// argument yields a fresh copy through toCharArray.
			try
			{
				data = (char[]) encoded;
			}
			catch (Exception e)
			{
				data = ((String) encoded).toCharArray();
			}
			// Decoding is a per-position XOR, so the output has the same length as the input. An
			// empty array skips the loop and then fails when data[1] is read.
			int length = data.length;
			for (int pos = 0; pos < length; pos++)
			{
				// refresh the key stream every 8 characters
				if (pos % 8 == 0)
				{
					for (int round = 0; round <= 47; round++)
					{
						// Each of the 48 rounds folds one key word plus the round number into the
						// states. The pairs state0/state1 and state2/state3 are mixed
						// independently, and int overflow simply wraps.
						state1 += state0 + (state0 << 6 ^ state0 >> 8) + (key[round % 4] + round);
						state0 += state1 + (state1 << 6 ^ state1 >> 8) + (key[round % 4] + round);
						state3 += state2 + (state2 << 6 ^ state2 >> 8) + (key[round % 4] + round);
						state2 += state3 + (state3 << 6 ^ state3 >> 8) + (key[round % 4] + round);
					}
				}
				// The cast to char keeps only the low 16 bits. Even positions therefore take the
				// high half of state0 or state2, and odd positions take the low half of state1 or
				// state3.
				switch (pos % 8)
				{
				case 0:
					data[pos] = (char) (state0 >> 16 ^ data[pos]);
					break;
				case 1:
					data[pos] = (char) (state1 ^ data[pos]);
					break;
				case 2:
					data[pos] = (char) (state2 >> 16 ^ data[pos]);
					break;
				case 3:
					data[pos] = (char) (state3 ^ data[pos]);
					break;
				case 4:
					data[pos] = (char) (state0 >> 16 ^ data[pos]);
					break;
				case 5:
					data[pos] = (char) (state1 ^ data[pos]);
					break;
				case 6:
					data[pos] = (char) (state2 >> 16 ^ data[pos]);
					break;
				case 7:
					data[pos] = (char) (state3 ^ data[pos]);
					break;
				// Not reachable, since pos is never negative and pos % 8 is always 0 to 7.
				default:
					break;
				}
			}
			// layout: [kind][owner length][owner][name length][name][descriptor]
			Class<?> owner = Class.forName(new String(data, 2, data[1]));
			MethodHandle target;
			// The first decoded char selects the lookup kind. Every value except the static one is
			// handled as virtual.
			switch (data[0])
			{
			// 0xb8 is the invokestatic opcode
			case '\u00b8':
				// The name length sits right after the owner, at data[data[1]+2], and the name
				// starts one position later; the descriptor is the rest. Example: data[1]=5 and a
				// name length of 3 put the length at data[7], the name at data[8..10] and the
				// descriptor from data[11].
				target = ((MethodHandles.Lookup) lookup)
				        .findStatic(owner, new String(data, data[1] + 3, data[data[1] + 2]),
				                MethodType.fromMethodDescriptorString(new String(data, data[1] + data[data[1] + 2] + 3,
				                        data.length - (data[1] + data[data[1] + 2] + 3)),
				                        PrepareLicenseCommand.class.getClassLoader()));
				break;
			default:
				// For a virtual target the receiver becomes the handle's first parameter, which
				// the call-site type must account for.
				target = ((MethodHandles.Lookup) lookup)
				        .findVirtual(owner, new String(data, data[1] + 3, data[data[1] + 2]),
				                MethodType.fromMethodDescriptorString(new String(data, data[1] + data[data[1] + 2] + 3,
				                        data.length - (data[1] + data[data[1] + 2] + 3)),
				                        PrepareLicenseCommand.class.getClassLoader()));
				break;
			}
			// asType adapts the found handle to the call-site type, for instance by casting Object
			// parameters to the real types. An impossible adaptation throws and becomes
			// BootstrapMethodError.
			handle = target.asType((MethodType) type);
		}
		catch (Exception e)
		{
			// The cause is not attached, so the error does not show which step failed.
			throw new BootstrapMethodError();
		}
		// A ConstantCallSite keeps this target for its whole lifetime.
		return new ConstantCallSite(handle);
	}

	/**
	 * Uses cell 0 with the (Object,Object)String type, then calls readSystemInputWithPrintMessage
	 * on the lifecycle. Wrong argument types fail at the casts.
	 */
	private static String askPin(Object lifecycle, Object message) {
		int idx = 0;
		// A cell is read once per call. After the first stored entry, later calls skip linking
		// entirely.
		Linkage res = Linkage.cells.get(idx);
		if (res == null) {
			try {
				res = Linkage.keep(idx, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(),

						"",
						stringCallSiteType(),
						""), null);
			} catch (LinkageError le) {
				// A linking failure is stored in the cell rather than thrown, and the direct call
				// below still runs.
				res = Linkage.keep(idx, null, le);
			}
		}
		try
		{
			return ((ActivateLifecycle) lifecycle).readSystemInputWithPrintMessage((String) message);
		}
		catch (Throwable e) { throw Linkage.<RuntimeException>rethrow(e); }
	}

    /**
     * Caches the static bootstrap handle in cell 1. Each later call returns the cached handle or
     * throws the cached error.
     */
    private static MethodHandle bootstrapHandle() {
        int idx = 1;
        Linkage res = Linkage.cells.get(idx);
        if (res == null) {
            try {
                // The lookup type, four Objects in and Object out, matches resolveCallSite's
                // signature.
                res = Linkage.keep(idx,
                		MethodHandles.lookup().findStatic(PrepareLicenseCommand.class, "", resolveCallSiteType()), null);
            } catch (ReflectiveOperationException roe) {
                // Reflective failures are converted, so every failure stored in a cell is a
                // LinkageError.
                res = Linkage.keep(idx, null, Linkage.toLinkageError(roe));
            } catch (LinkageError le) {
                res = Linkage.keep(idx, null, le);
            }
        }
        // get rethrows a stored error on every call. Callers catch it as a LinkageError and store
        // it in their own cell.
        return (MethodHandle) res.get();
    }

    private static MethodType resolveCallSiteType() {
        // Used only by bootstrapHandle to find the bootstrap method.
        return MethodType.methodType(Object.class, Object.class, Object.class, Object.class, Object.class);
    }

    private static MethodType stringCallSiteType() {
        // Shared by askPin and activate, both of which take two arguments and return a String.
        return MethodType.methodType(String.class, Object.class, Object.class);
    }

	/**
	 * Cell 2. Like every message accessor here, it returns the same shared INSTANCE; only the cell
	 * index differs.
	 */
	private static LicenseDefaultProps$IMessagesList promptMessages() {
		int idx = 2;
		Linkage res = Linkage.cells.get(idx);
		if (res == null) {
			try {
				res = Linkage.keep(idx, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(),

						"",
						messagesCallSiteType(),
						""), null);
			} catch (LinkageError le) {
				res = Linkage.keep(idx, null, le);
			}
		}
		try
		{
			return LicenseDefaultProps$IMessagesList.INSTANCE;
		}
		catch (Throwable e) { throw Linkage.<RuntimeException>rethrow(e); }
	}

	private static MethodType messagesCallSiteType() {
		return MethodType.methodType(LicenseDefaultProps$IMessagesList.class);
	}

	/**
	 * Cell 3, using the same two-argument String type as askPin. It returns the lifecycle's
	 * encoded form of the request.
	 */
	private static String activate(Object lifecycle, Object request) {
		int idx = 3;
		Linkage res = Linkage.cells.get(idx);
		if (res == null) {
			try {
				res = Linkage.keep(idx, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(),

						"",
						stringCallSiteType(),
						""), null);
			} catch (LinkageError le) {
				res = Linkage.keep(idx, null, le);
			}
		}
		try
		{
			return ((ActivateLifecycle) lifecycle).getRequestBase64((LicenseRequest) request);
		}
		catch (Throwable e) { throw Linkage.<RuntimeException>rethrow(e); }
	}

	/**
	 * Cell 4. force stays a primitive boolean both in this signature and in buildRequestType.
	 */
	private static LicenseRequest buildRequest(Object lifecycle, Object customer, Object serial, Object pin, Object previousPin, boolean force) {
		int idx = 4;
		Linkage res = Linkage.cells.get(idx);
		if (res == null) {
			try {
				res = Linkage.keep(idx, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(),

						"",
						buildRequestType(),
						""), null);
			} catch (LinkageError le) {
				res = Linkage.keep(idx, null, le);
			}
		}
		try
		{
			return ((ActivateLifecycle) lifecycle).getPrepare((CustomerInfo) customer, (String) serial, (String) pin, (String) previousPin, force);
		}
		catch (Throwable e) { throw Linkage.<RuntimeException>rethrow(e); }
	}

	private static MethodType buildRequestType() {
		// Must mirror buildRequest's parameters: five Objects and a boolean, returning
		// LicenseRequest.
		return MethodType.methodType(LicenseRequest.class, Object.class, Object.class, Object.class, Object.class, Object.class, boolean.class);
	}

	/**
	 * Cell 5, a void call. putFile receives the target file and the encoded text.
	 */
	private static void writeRequest(Object lifecycle, Object file, Object text) {
		int idx = 5;
		Linkage res = Linkage.cells.get(idx);
		if (res == null) {
			try {
				res = Linkage.keep(idx, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(),

						"",
						writeRequestType(),
						""), null);
			} catch (LinkageError le) {
				res = Linkage.keep(idx, null, le);
			}
		}
		try
		{
			 ((ActivateLifecycle) lifecycle).putFile((File) file, (String) text);
		}
		catch (Throwable e) { throw Linkage.<RuntimeException>rethrow(e); }
	}

	private static MethodType writeRequestType() {
		// Three Object parameters with no result: the lifecycle, the file and the text.
		return MethodType.methodType(void.class, Object.class, Object.class, Object.class);
	}

	/**
	 * Cell 6. execute uses it for the prepare_ok result when a request file was written.
	 */
	private static LicenseDefaultProps$IMessagesList successMessages() {
		int idx = 6;
		Linkage res = Linkage.cells.get(idx);
		if (res == null) {
			try {
				res = Linkage.keep(idx, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(),

						"",
						messagesCallSiteType(),
						""), null);
			} catch (LinkageError le) {
				res = Linkage.keep(idx, null, le);
			}
		}
		try
		{
			return LicenseDefaultProps$IMessagesList.INSTANCE;
		}
		catch (Throwable e) { throw Linkage.<RuntimeException>rethrow(e); }
	}

	/**
	 * Cell 7. It supplies the text placed on the CommandFailedException in execute.
	 */
	private static LicenseDefaultProps$IMessagesList exceptionMessages() {
		int idx = 7;
		Linkage res = Linkage.cells.get(idx);
		if (res == null) {
			try {
				res = Linkage.keep(idx, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(),

						"",
						messagesCallSiteType(),
						""), null);
			} catch (LinkageError le) {
				res = Linkage.keep(idx, null, le);
			}
		}
		try
		{
			return LicenseDefaultProps$IMessagesList.INSTANCE;
		}
		catch (Throwable e) { throw Linkage.<RuntimeException>rethrow(e); }
	}

	/**
	 * Cell 8. Read only by getDescription.
	 */
	private static LicenseDefaultProps$IMessagesList descriptionMessages() {
		int idx = 8;
		Linkage res = Linkage.cells.get(idx);
		if (res == null) {
			try {
				res = Linkage.keep(idx, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(),

						"",
						messagesCallSiteType(),
						""), null);
			} catch (LinkageError le) {
				res = Linkage.keep(idx, null, le);
			}
		}
		try
		{
			return LicenseDefaultProps$IMessagesList.INSTANCE;
		}
		catch (Throwable e) { throw Linkage.<RuntimeException>rethrow(e); }
	}

	/**
	 * Cell 9. It wraps the prepare description in getDescription.
	 */
	private static LicenseDefaultProps$IMessagesList useSystemInMessages() {
		int idx = 9;
		Linkage res = Linkage.cells.get(idx);
		if (res == null) {
			try {
				res = Linkage.keep(idx, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(),

						"",
						messagesCallSiteType(),
						""), null);
			} catch (LinkageError le) {
				res = Linkage.keep(idx, null, le);
			}
		}
		try
		{
			return LicenseDefaultProps$IMessagesList.INSTANCE;
		}
		catch (Throwable e) { throw Linkage.<RuntimeException>rethrow(e); }
	}

	/**
	 * Cell 10. A non-String argument fails at the cast, and a null one fails on hashCode.
	 */
	private static int hashOf(Object value) {
		int idx = 10;
		Linkage res = Linkage.cells.get(idx);
		if (res == null) {
			try {
				res = Linkage.keep(idx, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(),

						"",
						intCallSiteType(),
						""), null);
			} catch (LinkageError le) {
				res = Linkage.keep(idx, null, le);
			}
		}
		try
		{
			return ((String) value).hashCode();
		}
		catch (Throwable e) { throw Linkage.<RuntimeException>rethrow(e); }
	}

	private static MethodType intCallSiteType() {
		// One Object in and an int out, the shape of hashOf.
		return MethodType.methodType(int.class, Object.class);
	}

	/**
	 * Cell 11. Like every matches helper, it returns value.equals(key), which is true only for an
	 * exact, case-sensitive match.
	 */
	private static boolean matchesBuilding(Object value, Object key) {
		int idx = 11;
		Linkage res = Linkage.cells.get(idx);
		if (res == null) {
			try {
				res = Linkage.keep(idx, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(),

						"",
						booleanCallSiteType(),
						""), null);
			} catch (LinkageError le) {
				res = Linkage.keep(idx, null, le);
			}
		}
		try
		{
			return value.equals(key);
		}
		catch (Throwable e) { throw Linkage.<RuntimeException>rethrow(e); }
	}

	private static MethodType booleanCallSiteType() {
		// Two Objects in and a boolean out, shared by all twenty matches helpers.
		return MethodType.methodType(boolean.class, Object.class, Object.class);
	}

	/**
	 * Cell 12. value is already known to be non-null, since hashOf would have thrown first.
	 */
	private static boolean matchesPreviousPin(Object value, Object key) {
		int idx = 12;
		Linkage res = Linkage.cells.get(idx);
		if (res == null) {
			try {
				res = Linkage.keep(idx, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(),

						"",
						booleanCallSiteType(),
						""), null);
			} catch (LinkageError le) {
				res = Linkage.keep(idx, null, le);
			}
		}
		try
		{
			return value.equals(key);
		}
		catch (Throwable e) { throw Linkage.<RuntimeException>rethrow(e); }
	}

	/**
	 * Cell 13. Called with the option string "region", not the field name state.
	 */
	private static boolean matchesState(Object value, Object key) {
		int idx = 13;
		Linkage res = Linkage.cells.get(idx);
		if (res == null) {
			try {
				res = Linkage.keep(idx, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(),

						"",
						booleanCallSiteType(),
						""), null);
			} catch (LinkageError le) {
				res = Linkage.keep(idx, null, le);
			}
		}
		try
		{
			return value.equals(key);
		}
		catch (Throwable e) { throw Linkage.<RuntimeException>rethrow(e); }
	}

	/**
	 * Cell 14. Confirms the required serial option.
	 */
	private static boolean matchesSerial(Object value, Object key) {
		int idx = 14;
		Linkage res = Linkage.cells.get(idx);
		if (res == null) {
			try {
				res = Linkage.keep(idx, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(),

						"",
						booleanCallSiteType(),
						""), null);
			} catch (LinkageError le) {
				res = Linkage.keep(idx, null, le);
			}
		}
		try
		{
			return value.equals(key);
		}
		catch (Throwable e) { throw Linkage.<RuntimeException>rethrow(e); }
	}

	/**
	 * Cell 15. Confirms the street option.
	 */
	private static boolean matchesStreet(Object value, Object key) {
		int idx = 15;
		Linkage res = Linkage.cells.get(idx);
		if (res == null) {
			try {
				res = Linkage.keep(idx, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(),

						"",
						booleanCallSiteType(),
						""), null);
			} catch (LinkageError le) {
				res = Linkage.keep(idx, null, le);
			}
		}
		try
		{
			return value.equals(key);
		}
		catch (Throwable e) { throw Linkage.<RuntimeException>rethrow(e); }
	}

	/**
	 * Cell 16. Confirms the first-name option.
	 */
	private static boolean matchesFirstName(Object value, Object key) {
		int idx = 16;
		Linkage res = Linkage.cells.get(idx);
		if (res == null) {
			try {
				res = Linkage.keep(idx, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(),

						"",
						booleanCallSiteType(),
						""), null);
			} catch (LinkageError le) {
				res = Linkage.keep(idx, null, le);
			}
		}
		try
		{
			return value.equals(key);
		}
		catch (Throwable e) { throw Linkage.<RuntimeException>rethrow(e); }
	}

	/**
	 * Cell 17. Confirms zip-code.
	 */
	private static boolean matchesZipCode(Object value, Object key) {
		int idx = 17;
		Linkage res = Linkage.cells.get(idx);
		if (res == null) {
			try {
				res = Linkage.keep(idx, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(),

						"",
						booleanCallSiteType(),
						""), null);
			} catch (LinkageError le) {
				res = Linkage.keep(idx, null, le);
			}
		}
		try
		{
			return value.equals(key);
		}
		catch (Throwable e) { throw Linkage.<RuntimeException>rethrow(e); }
	}

	/**
	 * Cell 18. Confirms pin, whose help text is built differently from the rest.
	 */
	private static boolean matchesPin(Object value, Object key) {
		int idx = 18;
		Linkage res = Linkage.cells.get(idx);
		if (res == null) {
			try {
				res = Linkage.keep(idx, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(),

						"",
						booleanCallSiteType(),
						""), null);
			} catch (LinkageError le) {
				res = Linkage.keep(idx, null, le);
			}
		}
		try
		{
			return value.equals(key);
		}
		catch (Throwable e) { throw Linkage.<RuntimeException>rethrow(e); }
	}

	/**
	 * Cell 19. Confirms "path", the one name with no matching field.
	 */
	private static boolean matchesPath(Object value, Object key) {
		int idx = 19;
		Linkage res = Linkage.cells.get(idx);
		if (res == null) {
			try {
				res = Linkage.keep(idx, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(),

						"",
						booleanCallSiteType(),
						""), null);
			} catch (LinkageError le) {
				res = Linkage.keep(idx, null, le);
			}
		}
		try
		{
			return value.equals(key);
		}
		catch (Throwable e) { throw Linkage.<RuntimeException>rethrow(e); }
	}

	/**
	 * Cell 20. Confirms town.
	 */
	private static boolean matchesTown(Object value, Object key) {
		int idx = 20;
		Linkage res = Linkage.cells.get(idx);
		if (res == null) {
			try {
				res = Linkage.keep(idx, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(),

						"",
						booleanCallSiteType(),
						""), null);
			} catch (LinkageError le) {
				res = Linkage.keep(idx, null, le);
			}
		}
		try
		{
			return value.equals(key);
		}
		catch (Throwable e) { throw Linkage.<RuntimeException>rethrow(e); }
	}

	/**
	 * Cell 21. Confirms email.
	 */
	private static boolean matchesEmail(Object value, Object key) {
		int idx = 21;
		Linkage res = Linkage.cells.get(idx);
		if (res == null) {
			try {
				res = Linkage.keep(idx, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(),

						"",
						booleanCallSiteType(),
						""), null);
			} catch (LinkageError le) {
				res = Linkage.keep(idx, null, le);
			}
		}
		try
		{
			return value.equals(key);
		}
		catch (Throwable e) { throw Linkage.<RuntimeException>rethrow(e); }
	}

	/**
	 * Cell 22. Confirms force.
	 */
	private static boolean matchesForce(Object value, Object key) {
		int idx = 22;
		Linkage res = Linkage.cells.get(idx);
		if (res == null) {
			try {
				res = Linkage.keep(idx, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(),

						"",
						booleanCallSiteType(),
						""), null);
			} catch (LinkageError le) {
				res = Linkage.keep(idx, null, le);
			}
		}
		try
		{
			return value.equals(key);
		}
		catch (Throwable e) { throw Linkage.<RuntimeException>rethrow(e); }
	}

	/**
	 * Cell 23. Confirms house.
	 */
	private static boolean matchesHouse(Object value, Object key) {
		int idx = 23;
		Linkage res = Linkage.cells.get(idx);
		if (res == null) {
			try {
				res = Linkage.keep(idx, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(),

						"",
						booleanCallSiteType(),
						""), null);
			} catch (LinkageError le) {
				res = Linkage.keep(idx, null, le);
			}
		}
		try
		{
			return value.equals(key);
		}
		catch (Throwable e) { throw Linkage.<RuntimeException>rethrow(e); }
	}

	/**
	 * Cell 24. Called with "district", the option stored in area.
	 */
	private static boolean matchesArea(Object value, Object key) {
		int idx = 24;
		Linkage res = Linkage.cells.get(idx);
		if (res == null) {
			try {
				res = Linkage.keep(idx, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(),

						"",
						booleanCallSiteType(),
						""), null);
			} catch (LinkageError le) {
				res = Linkage.keep(idx, null, le);
			}
		}
		try
		{
			return value.equals(key);
		}
		catch (Throwable e) { throw Linkage.<RuntimeException>rethrow(e); }
	}

	/**
	 * Cell 25. Confirms middle-name.
	 */
	private static boolean matchesMiddleName(Object value, Object key) {
		int idx = 25;
		Linkage res = Linkage.cells.get(idx);
		if (res == null) {
			try {
				res = Linkage.keep(idx, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(),

						"",
						booleanCallSiteType(),
						""), null);
			} catch (LinkageError le) {
				res = Linkage.keep(idx, null, le);
			}
		}
		try
		{
			return value.equals(key);
		}
		catch (Throwable e) { throw Linkage.<RuntimeException>rethrow(e); }
	}

	/**
	 * Cell 26. Called with "company", whose help comes from enterpriseHelp.
	 */
	private static boolean matchesEnterprise(Object value, Object key) {
		int idx = 26;
		Linkage res = Linkage.cells.get(idx);
		if (res == null) {
			try {
				res = Linkage.keep(idx, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(),

						"",
						booleanCallSiteType(),
						""), null);
			} catch (LinkageError le) {
				res = Linkage.keep(idx, null, le);
			}
		}
		try
		{
			return value.equals(key);
		}
		catch (Throwable e) { throw Linkage.<RuntimeException>rethrow(e); }
	}

	/**
	 * Cell 27. Confirms country.
	 */
	private static boolean matchesCountry(Object value, Object key) {
		int idx = 27;
		Linkage res = Linkage.cells.get(idx);
		if (res == null) {
			try {
				res = Linkage.keep(idx, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(),

						"",
						booleanCallSiteType(),
						""), null);
			} catch (LinkageError le) {
				res = Linkage.keep(idx, null, le);
			}
		}
		try
		{
			return value.equals(key);
		}
		catch (Throwable e) { throw Linkage.<RuntimeException>rethrow(e); }
	}

	/**
	 * Cell 28. Called with "request", the option backing the output file.
	 */
	private static boolean matchesRequestFile(Object value, Object key) {
		int idx = 28;
		Linkage res = Linkage.cells.get(idx);
		if (res == null) {
			try {
				res = Linkage.keep(idx, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(),

						"",
						booleanCallSiteType(),
						""), null);
			} catch (LinkageError le) {
				res = Linkage.keep(idx, null, le);
			}
		}
		try
		{
			return value.equals(key);
		}
		catch (Throwable e) { throw Linkage.<RuntimeException>rethrow(e); }
	}

	/**
	 * Cell 29. Called with "apartment", the option stored in room.
	 */
	private static boolean matchesApartment(Object value, Object key) {
		int idx = 29;
		Linkage res = Linkage.cells.get(idx);
		if (res == null) {
			try {
				res = Linkage.keep(idx, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(),

						"",
						booleanCallSiteType(),
						""), null);
			} catch (LinkageError le) {
				res = Linkage.keep(idx, null, le);
			}
		}
		try
		{
			return value.equals(key);
		}
		catch (Throwable e) { throw Linkage.<RuntimeException>rethrow(e); }
	}

	/**
	 * Cell 30, the last of the matches helpers. It confirms last-name.
	 */
	private static boolean matchesLastName(Object value, Object key) {
		int idx = 30;
		Linkage res = Linkage.cells.get(idx);
		if (res == null) {
			try {
				res = Linkage.keep(idx, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(),

						"",
						booleanCallSiteType(),
						""), null);
			} catch (LinkageError le) {
				res = Linkage.keep(idx, null, le);
			}
		}
		try
		{
			return value.equals(key);
		}
		catch (Throwable e) { throw Linkage.<RuntimeException>rethrow(e); }
	}

	/**
	 * Cells 31 to 51 belong to the help accessors, one per index of the second switch. This one,
	 * cell 31, serves "path".
	 */
	private static LicenseDefaultProps$IMessagesList pathHelp() {
		int idx = 31;
		Linkage res = Linkage.cells.get(idx);
		if (res == null) {
			try {
				res = Linkage.keep(idx, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(),

						"",
						messagesCallSiteType(),
						""), null);
			} catch (LinkageError le) {
				res = Linkage.keep(idx, null, le);
			}
		}
		try
		{
			return LicenseDefaultProps$IMessagesList.INSTANCE;
		}
		catch (Throwable e) { throw Linkage.<RuntimeException>rethrow(e); }
	}

	/**
	 * Cell 32, giving help for first-name.
	 */
	private static LicenseDefaultProps$IMessagesList firstNameHelp() {
		int idx = 32;
		Linkage res = Linkage.cells.get(idx);
		if (res == null) {
			try {
				res = Linkage.keep(idx, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(),

						"",
						messagesCallSiteType(),
						""), null);
			} catch (LinkageError le) {
				res = Linkage.keep(idx, null, le);
			}
		}
		try
		{
			return LicenseDefaultProps$IMessagesList.INSTANCE;
		}
		catch (Throwable e) { throw Linkage.<RuntimeException>rethrow(e); }
	}

	/**
	 * Cell 33, giving help for middle-name.
	 */
	private static LicenseDefaultProps$IMessagesList middleNameHelp() {
		int idx = 33;
		Linkage res = Linkage.cells.get(idx);
		if (res == null) {
			try {
				res = Linkage.keep(idx, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(),

						"",
						messagesCallSiteType(),
						""), null);
			} catch (LinkageError le) {
				res = Linkage.keep(idx, null, le);
			}
		}
		try
		{
			return LicenseDefaultProps$IMessagesList.INSTANCE;
		}
		catch (Throwable e) { throw Linkage.<RuntimeException>rethrow(e); }
	}

	/**
	 * Cell 34, giving help for last-name.
	 */
	private static LicenseDefaultProps$IMessagesList lastNameHelp() {
		int idx = 34;
		Linkage res = Linkage.cells.get(idx);
		if (res == null) {
			try {
				res = Linkage.keep(idx, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(),

						"",
						messagesCallSiteType(),
						""), null);
			} catch (LinkageError le) {
				res = Linkage.keep(idx, null, le);
			}
		}
		try
		{
			return LicenseDefaultProps$IMessagesList.INSTANCE;
		}
		catch (Throwable e) { throw Linkage.<RuntimeException>rethrow(e); }
	}

	/**
	 * Cell 35, giving help for email.
	 */
	private static LicenseDefaultProps$IMessagesList emailHelp() {
		int idx = 35;
		Linkage res = Linkage.cells.get(idx);
		if (res == null) {
			try {
				res = Linkage.keep(idx, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(),

						"",
						messagesCallSiteType(),
						""), null);
			} catch (LinkageError le) {
				res = Linkage.keep(idx, null, le);
			}
		}
		try
		{
			return LicenseDefaultProps$IMessagesList.INSTANCE;
		}
		catch (Throwable e) { throw Linkage.<RuntimeException>rethrow(e); }
	}

	/**
	 * Cell 36, giving help for company.
	 */
	private static LicenseDefaultProps$IMessagesList enterpriseHelp() {
		int idx = 36;
		Linkage res = Linkage.cells.get(idx);
		if (res == null) {
			try {
				res = Linkage.keep(idx, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(),

						"",
						messagesCallSiteType(),
						""), null);
			} catch (LinkageError le) {
				res = Linkage.keep(idx, null, le);
			}
		}
		try
		{
			return LicenseDefaultProps$IMessagesList.INSTANCE;
		}
		catch (Throwable e) { throw Linkage.<RuntimeException>rethrow(e); }
	}

	/**
	 * Cell 37, giving help for country.
	 */
	private static LicenseDefaultProps$IMessagesList countryHelp() {
		int idx = 37;
		Linkage res = Linkage.cells.get(idx);
		if (res == null) {
			try {
				res = Linkage.keep(idx, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(),

						"",
						messagesCallSiteType(),
						""), null);
			} catch (LinkageError le) {
				res = Linkage.keep(idx, null, le);
			}
		}
		try
		{
			return LicenseDefaultProps$IMessagesList.INSTANCE;
		}
		catch (Throwable e) { throw Linkage.<RuntimeException>rethrow(e); }
	}

	/**
	 * Cell 38, giving help for zip-code.
	 */
	private static LicenseDefaultProps$IMessagesList zipCodeHelp() {
		int idx = 38;
		Linkage res = Linkage.cells.get(idx);
		if (res == null) {
			try {
				res = Linkage.keep(idx, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(),

						"",
						messagesCallSiteType(),
						""), null);
			} catch (LinkageError le) {
				res = Linkage.keep(idx, null, le);
			}
		}
		try
		{
			return LicenseDefaultProps$IMessagesList.INSTANCE;
		}
		catch (Throwable e) { throw Linkage.<RuntimeException>rethrow(e); }
	}

	/**
	 * Cell 39, giving help for region.
	 */
	private static LicenseDefaultProps$IMessagesList stateHelp() {
		int idx = 39;
		Linkage res = Linkage.cells.get(idx);
		if (res == null) {
			try {
				res = Linkage.keep(idx, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(),

						"",
						messagesCallSiteType(),
						""), null);
			} catch (LinkageError le) {
				res = Linkage.keep(idx, null, le);
			}
		}
		try
		{
			return LicenseDefaultProps$IMessagesList.INSTANCE;
		}
		catch (Throwable e) { throw Linkage.<RuntimeException>rethrow(e); }
	}

	/**
	 * Cell 40, giving help for district.
	 */
	private static LicenseDefaultProps$IMessagesList areaHelp() {
		int idx = 40;
		Linkage res = Linkage.cells.get(idx);
		if (res == null) {
			try {
				res = Linkage.keep(idx, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(),

						"",
						messagesCallSiteType(),
						""), null);
			} catch (LinkageError le) {
				res = Linkage.keep(idx, null, le);
			}
		}
		try
		{
			return LicenseDefaultProps$IMessagesList.INSTANCE;
		}
		catch (Throwable e) { throw Linkage.<RuntimeException>rethrow(e); }
	}

	/**
	 * Cell 41, giving help for town.
	 */
	private static LicenseDefaultProps$IMessagesList townHelp() {
		int idx = 41;
		Linkage res = Linkage.cells.get(idx);
		if (res == null) {
			try {
				res = Linkage.keep(idx, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(),

						"",
						messagesCallSiteType(),
						""), null);
			} catch (LinkageError le) {
				res = Linkage.keep(idx, null, le);
			}
		}
		try
		{
			return LicenseDefaultProps$IMessagesList.INSTANCE;
		}
		catch (Throwable e) { throw Linkage.<RuntimeException>rethrow(e); }
	}

	/**
	 * Cell 42, giving help for street.
	 */
	private static LicenseDefaultProps$IMessagesList streetHelp() {
		int idx = 42;
		Linkage res = Linkage.cells.get(idx);
		if (res == null) {
			try {
				res = Linkage.keep(idx, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(),

						"",
						messagesCallSiteType(),
						""), null);
			} catch (LinkageError le) {
				res = Linkage.keep(idx, null, le);
			}
		}
		try
		{
			return LicenseDefaultProps$IMessagesList.INSTANCE;
		}
		catch (Throwable e) { throw Linkage.<RuntimeException>rethrow(e); }
	}

	/**
	 * Cell 43, giving help for house.
	 */
	private static LicenseDefaultProps$IMessagesList houseHelp() {
		int idx = 43;
		Linkage res = Linkage.cells.get(idx);
		if (res == null) {
			try {
				res = Linkage.keep(idx, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(),

						"",
						messagesCallSiteType(),
						""), null);
			} catch (LinkageError le) {
				res = Linkage.keep(idx, null, le);
			}
		}
		try
		{
			return LicenseDefaultProps$IMessagesList.INSTANCE;
		}
		catch (Throwable e) { throw Linkage.<RuntimeException>rethrow(e); }
	}

	/**
	 * Cell 44, giving help for building.
	 */
	private static LicenseDefaultProps$IMessagesList buildingHelp() {
		int idx = 44;
		Linkage res = Linkage.cells.get(idx);
		if (res == null) {
			try {
				res = Linkage.keep(idx, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(),

						"",
						messagesCallSiteType(),
						""), null);
			} catch (LinkageError le) {
				res = Linkage.keep(idx, null, le);
			}
		}
		try
		{
			return LicenseDefaultProps$IMessagesList.INSTANCE;
		}
		catch (Throwable e) { throw Linkage.<RuntimeException>rethrow(e); }
	}

	/**
	 * Cell 45, giving help for apartment.
	 */
	private static LicenseDefaultProps$IMessagesList apartmentHelp() {
		int idx = 45;
		Linkage res = Linkage.cells.get(idx);
		if (res == null) {
			try {
				res = Linkage.keep(idx, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(),

						"",
						messagesCallSiteType(),
						""), null);
			} catch (LinkageError le) {
				res = Linkage.keep(idx, null, le);
			}
		}
		try
		{
			return LicenseDefaultProps$IMessagesList.INSTANCE;
		}
		catch (Throwable e) { throw Linkage.<RuntimeException>rethrow(e); }
	}

	/**
	 * Cell 46, giving help for serial.
	 */
	private static LicenseDefaultProps$IMessagesList serialHelp() {
		int idx = 46;
		Linkage res = Linkage.cells.get(idx);
		if (res == null) {
			try {
				res = Linkage.keep(idx, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(),

						"",
						messagesCallSiteType(),
						""), null);
			} catch (LinkageError le) {
				res = Linkage.keep(idx, null, le);
			}
		}
		try
		{
			return LicenseDefaultProps$IMessagesList.INSTANCE;
		}
		catch (Throwable e) { throw Linkage.<RuntimeException>rethrow(e); }
	}

	/**
	 * Cell 47. It supplies the PIN help text that systemInHelp then wraps.
	 */
	private static LicenseDefaultProps$IMessagesList pinHelp() {
		int idx = 47;
		Linkage res = Linkage.cells.get(idx);
		if (res == null) {
			try {
				res = Linkage.keep(idx, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(),

						"",
						messagesCallSiteType(),
						""), null);
			} catch (LinkageError le) {
				res = Linkage.keep(idx, null, le);
			}
		}
		try
		{
			return LicenseDefaultProps$IMessagesList.INSTANCE;
		}
		catch (Throwable e) { throw Linkage.<RuntimeException>rethrow(e); }
	}

	/**
	 * Cell 48. Used only to wrap the PIN help in getParameterDescription.
	 */
	private static LicenseDefaultProps$IMessagesList systemInHelp() {
		int idx = 48;
		Linkage res = Linkage.cells.get(idx);
		if (res == null) {
			try {
				res = Linkage.keep(idx, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(),

						"",
						messagesCallSiteType(),
						""), null);
			} catch (LinkageError le) {
				res = Linkage.keep(idx, null, le);
			}
		}
		try
		{
			return LicenseDefaultProps$IMessagesList.INSTANCE;
		}
		catch (Throwable e) { throw Linkage.<RuntimeException>rethrow(e); }
	}

	/**
	 * Cell 49, giving help for previous-pin.
	 */
	private static LicenseDefaultProps$IMessagesList previousPinHelp() {
		int idx = 49;
		Linkage res = Linkage.cells.get(idx);
		if (res == null) {
			try {
				res = Linkage.keep(idx, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(),

						"",
						messagesCallSiteType(),
						""), null);
			} catch (LinkageError le) {
				res = Linkage.keep(idx, null, le);
			}
		}
		try
		{
			return LicenseDefaultProps$IMessagesList.INSTANCE;
		}
		catch (Throwable e) { throw Linkage.<RuntimeException>rethrow(e); }
	}

	/**
	 * Cell 50, giving help for the request file.
	 */
	private static LicenseDefaultProps$IMessagesList requestFileHelp() {
		int idx = 50;
		Linkage res = Linkage.cells.get(idx);
		if (res == null) {
			try {
				res = Linkage.keep(idx, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(),

						"",
						messagesCallSiteType(),
						""), null);
			} catch (LinkageError le) {
				res = Linkage.keep(idx, null, le);
			}
		}
		try
		{
			return LicenseDefaultProps$IMessagesList.INSTANCE;
		}
		catch (Throwable e) { throw Linkage.<RuntimeException>rethrow(e); }
	}

	/**
	 * Cell 51, the highest index and the last slot of the 52-entry array.
	 */
	private static LicenseDefaultProps$IMessagesList forceHelp() {
		int idx = 51;
		Linkage res = Linkage.cells.get(idx);
		if (res == null) {
			try {
				res = Linkage.keep(idx, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(),

						"",
						messagesCallSiteType(),
						""), null);
			} catch (LinkageError le) {
				res = Linkage.keep(idx, null, le);
			}
		}
		try
		{
			return LicenseDefaultProps$IMessagesList.INSTANCE;
		}
		catch (Throwable e) { throw Linkage.<RuntimeException>rethrow(e); }
	}

	/**
	 * Lazily linked call sites and handles, cached per index together with any linkage failure.
	 */
	private static final class Linkage {
	    /**
	     * 52 slots cover indices 0 to 51. Any other index makes AtomicReferenceArray throw
	     * IndexOutOfBoundsException.
	     */
	    static final AtomicReferenceArray<Linkage> cells =
	        new AtomicReferenceArray<>(52);

	    /**
	     * In every keep call shown, exactly one of value and error is non-null.
	     */
	    final Object value;
	    final LinkageError error;

	    Linkage(Object value, LinkageError error) {
	        this.value = value;
	        this.error = error;
	    }

	    /**
	     * compareAndSet replaces only a null slot, so the first stored entry wins. The returned
	     * entry may therefore be one another thread stored.
	     */
	    static Linkage keep(int idx, Object value, LinkageError error) {
	        cells.compareAndSet(idx, null, new Linkage(value, error));
	        return cells.get(idx);
	    }

	    /**
	     * Throws the same stored error instance on every call.
	     */
	    Object get() {
	        if (error != null) throw error;
	        return value;
	    }

	    /**
	     * args are the lookup, the name, the expected type and the data, in that order. args[2] is
	     * compared with the linked target's type.
	     */
	    static Object createSite(MethodHandle bootstrap, Object... args) {
	        try {
	            Object callSite = bootstrap.invokeWithArguments(args);
	            if (callSite instanceof CallSite) {
	                // The target must have exactly the requested type, not merely a compatible
	                // one.
	                if (((CallSite)callSite).getTarget().type().equals(args[2]))
	                    return callSite;
	                else
	                    throw new WrongMethodTypeException();
	            } else {
	                throw new ClassCastException();
	            }
	        } catch (Error e) {
	            // Errors, LinkageErrors included, pass through unchanged. Any other throwable is
	            // wrapped in BootstrapMethodError.
	            throw e;
	        } catch (Throwable t) {
	            throw new BootstrapMethodError(t);
	        }
	    }

	    static Object createConstant(MethodHandle bootstrap, Object... args) {
	        try {
	            // Requires a bootstrap with at least two parameters whose first parameter is a
	            // Lookup.
	            if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
	                throw new BootstrapMethodError();
	            // Passing the result through identity of the class in args[2] checks that it is an
	            // instance of that class.
	            return MethodHandles.identity((Class<?>)args[2]).invoke(bootstrap.invokeWithArguments(args));
	        } catch (Error e) {
	            throw e;
	        } catch (Throwable t) {
	            throw new BootstrapMethodError(t);
	        }
	    }

	    /**
	     * A cause that is already a LinkageError is returned unchanged. Otherwise the exception
	     * type picks the matching error, and IncompatibleClassChangeError is the fallback.
	     */
	    static LinkageError toLinkageError(ReflectiveOperationException roe) {
	        if (roe.getCause() instanceof LinkageError)
	            return (LinkageError)roe.getCause();
	        LinkageError err = new IncompatibleClassChangeError(roe.getMessage());
	        if (roe instanceof IllegalAccessException)
	            err = new IllegalAccessError(roe.getMessage());
	        if (roe instanceof NoSuchMethodException)
	            err = new NoSuchMethodError(roe.getMessage());
	        if (roe instanceof NoSuchFieldException)
	            err = new NoSuchFieldError(roe.getMessage());
	        // The error's cause is the exception's own cause when present, otherwise the
	        // reflective exception itself.
	        err.initCause(roe.getCause() == null ? roe : roe.getCause());
	        return err;
	    }

	    @SuppressWarnings("unchecked")
	    static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
	        throw (T)t;
	    }
	}
}
