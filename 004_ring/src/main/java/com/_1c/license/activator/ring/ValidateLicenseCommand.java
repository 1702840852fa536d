/*
 * Validates an installed license from the command line. execute finds a license permit by an
 * optional name and path, compares the hardware recorded in the permit with the current machine,
 * then checks the permit's digital signature, and returns a success message only if every step
 * passes. Failures surface as CommandFailedException, with code 1 for hardware differences and
 * code 2 for a rejected signature. Nearly every library call and message lookup goes through a
 * private static accessor. On first use, each accessor tries to link a call site through
 * bootstrap, records the outcome in its own slot of the shared LinkageCell array, and then
 * performs the call directly. The first recorded outcome for each slot wins, even when threads
 * race, and it is shared by every instance of the command.
 */
package com._1c.license.activator.ring;

import com._1c.license.activator.crypt.CryptException;
import com._1c.license.activator.crypt.DigestValidator;
import com._1c.license.activator.crypt.StreamException;
import com._1c.license.activator.data.LicensePermit;
import com._1c.license.activator.hard.CompResource;
import com._1c.license.activator.hard.CompareProps;
import com._1c.license.activator.hard.ComparedComputerInfo;
import com._1c.license.activator.hard.ComputerInfo;
import com._1c.license.activator.hard.ComputerInfoException;
import com._1c.license.activator.hard.LicensePath;
import com._1c.license.activator.hard.OsFamily;
import com._1c.license.activator.hard.OsFamilyInfo;
import com._1c.ring.framework.definition.Command;
import com._1c.ring.framework.definition.CommandContext;
import com._1c.ring.framework.definition.CommandFailedException;
import com._1c.ring.framework.definition.NamedParam;
import com.google.common.base.Strings;

import java.io.File;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * Validator command.
 */
public final class ValidateLicenseCommand extends Command<String>
{
	private static final String TABS = "\t";
	private final String rsaKey = DefaultThreadFactory$ActivateLifecycle$ReadAction.decrypt("");
	
	/**
	 * Optional license name. execute treats null and empty alike when picking the success text,
	 * and passes the value on unchanged to the permit lookup.
	 */
	@NamedParam(name = "name")
	private String name;
	
	/**
	 * Optional license location. When it is null at execution, execute fills it in from
	 * LicensePath, and that default stays on this instance for later runs.
	 */
	@NamedParam(name = "path")
	private File path;

	/**
	 * Runs the validation in a fixed order: resolve the path, find the permit, check the hardware,
	 * check the signature. The success message is built before any check, so it reflects only
	 * whether a name was given. It is returned only if no step throws.
	 */
	@Override
	public final String execute(CommandContext context) throws CommandFailedException
	{
		// The lifecycle gets the command's logger plus standard input and output. It serves both
		// the permit lookup and the current-machine snapshot taken later in checkHard.
		ActivateLifecycle lifecycle = new ActivateLifecycle(context.getLogger(), System.in, System.out);
		
		// Example: name "main" yields license_correct("main"), while a null or empty name yields
		// license_unknow_correct() with no argument.
		String message = Strings.isNullOrEmpty(name) ? messagesUnknownCorrect().license_unknow_correct() : messagesCorrect().license_correct(name);

		LicensePermit permit;
		// Any exception from path resolution or permit lookup, checked or unchecked, is wrapped
		// with the generic validate_exception text, with the original as cause.
		try {
			if (Objects.isNull(path))
			{
				// Writes the default into the field itself rather than a local, so the resolved
				// location persists on the command object.
				path = new LicensePath().getPath();
			}
			// The lookup goes through the findPermit accessor. A null result is not an error here;
			// it is handled just below.
			permit = findPermit(lifecycle, path, name);
		} catch (Exception e) {
			throw new CommandFailedException(messagesException().validate_exception(), e);
		}
		
		// A null permit means nothing matched. The message is the validation-failure text, one
		// space, then the not-found text, assembled by the append accessors from the innermost
		// call outward.
		if (Objects.isNull(permit))
		{
			throw new CommandFailedException(
				stringOfFailure(
					appendNotFound(
						appendSeparator(
							appendException(
								new StringBuilder(), 
								messagesValidateFailure().validate_exception()
							), 
							" "
						), 
						messagesNotFound().license_not_found()
					)
				)
			);
		}
		
		// Hardware is checked before the signature. A permit that fails both reports the hardware
		// difference with code 1 and never reaches the digest check.
		checkHard(permit, lifecycle);
		
		// Reached only when the hardware matches. A false result from the validator ends the
		// command with code 2.
		checkSign(permit);
		
		return message;
	}

	/**
	 * Builds the description by passing the validate description and the literal parameter name
	 * "name" to the use_system_in template.
	 */
	public final String getDescription()
	{
		return messagesUseSystemIn().use_system_in(messagesDescription().description_validate(), "name");
	}

	/**
	 * Returns help text for the two known parameters and null for any other name. A null paramName
	 * fails inside hashOf with a NullPointerException, which is rethrown unchanged.
	 */
	public final String getParameterDescription(String paramName)
	{
		// string switch: hash code first, then equality
		int index = -1;
		switch (hashOf(paramName))
		{
			// 3373707 is "name".hashCode(): 110·29791 + 97·961 + 109·31 + 101 = 3277010 + 93217 +
			// 3379 + 101.
			case 3373707 :
				// The equality test guards against a different string that shares the hash. On a
				// mismatch, index stays -1 and the method returns null.
				if (isNameKey(paramName, "name"))
				{
					index = 0;
				}
				break;
			// 3433509 is "path".hashCode(): 112·29791 + 97·961 + 116·31 + 104 = 3336592 + 93217 +
			// 3596 + 104.
			case 3433509 :
				if (isPathKey(paramName, "path"))
				{
					index = 1;
				}
				break;
			default :
				break;
		}
		// The second switch maps the index found above to text, so hashing and selecting the text
		// stay separate steps.
		switch (index)
		{
			case 0 :
				// The name help text is the license_name text wrapped by the maybe_system_in
				// template.
				return messagesMaybeSystemIn().maybe_system_in(messagesLicenseName().license_name());
			case 1 :
				return messagesPath().path();
			default :
				return null;
		}
	}

	/**
	 * Compares the computer description stored in the permit's request with the current machine's,
	 * both built through CompareProps for the same detected OS family. It throws code 1 listing
	 * every added and removed resource, and returns normally when the diff has neither.
	 */
	private void checkHard(LicensePermit permit, ActivateLifecycle lifecycle) throws ComputerInfoException
	{
		// One OS family value is used for both sides, so the stored and live descriptions are
		// built under the same settings.
		OsFamily osFamily = new OsFamilyInfo().getOsFamily();
		// Which resources count as added or removed is decided by getDiff, called on the
		// permit-side props with the live machine's props as the argument.
		ComparedComputerInfo diff = new CompareProps.Builder().computerInfo(permit.getRequest().getComputer(), osFamily).build().getDiff(
				new CompareProps.Builder().computerInfo(computerInfoOf(lifecycle), osFamily).build()
			);
		
		StringBuilder added = new StringBuilder();

		if (!diff.getAdded().isEmpty())
		{
			// The double cast through a raw List treats the diff's elements as CompResource
			// without any runtime check. An element of another type would fail only when it is
			// read in the loop.
			for (CompResource resource : (List<CompResource>) (List) diff.getAdded())
			{
				// Each resource becomes one line: a tab, the name, a colon and space, the value,
				// then the line separator. For example, name "cpu" and value "x" give a tab, "cpu:
				// x", then the separator.
				appendAddedLine(
					added, 
					formatAdded(
						"%s%s: %s%s", 
						new Object [] {
							"\t",
							resource.getName(),
							resource.getValue(),
							addedMark()
						}
					)
				);
			}
		}
		
		// Removed resources are formatted exactly like added ones; only the template that later
		// wraps them differs.
		StringBuilder removed = new StringBuilder();
		if (!diff.getRemoved().isEmpty())
		{
			for (CompResource resource : (List<CompResource>) (List) diff.getRemoved())
			{
				appendRemovedLine(
					removed, 
					formatRemoved(
						"%s%s: %s%s", 
						new Object [] {
							"\t",
							resource.getName(),
							resource.getValue(),
							removedMark()
						}
					)
				);
			}
		}
		
		StringBuilder errorMessage = new StringBuilder();

		// The added block is a line separator followed by all added lines, handed to the added
		// template so that the list starts on its own line.
		if (addedLength(added) > 0)
		{
			appendAddedMessage(
				errorMessage, 
				messagesAdded().added(
					addedMessageText(
						appendAddedBody(
							appendAddedHeader(
								new StringBuilder(), 
								addedHeader()
							), 
							addedText(added)
						)
					)
				)
			);
		}

		// When both blocks exist, the removed block follows the added block in the same error
		// text.
		if (removedLength(removed) > 0)
		{
			appendRemovedMessage(
				errorMessage, 
				messagesRemoved().removed(
					removedMessageText(
						appendRemovedBody(
							appendRemovedHeader(
								new StringBuilder(), 
								removedHeader()
							), 
							removedText(removed)
						)
					)
				)
			);
		}

		// Throws only when at least one block was appended. Exit code 1 marks a hardware mismatch,
		// as distinct from code 2 for the signature.
		if (messageLength(errorMessage) > 0)
		{
			throw new CommandFailedException(
				1, 
				errorText(errorMessage)
			);
		}
	}
	
	/**
	 * Verifies the permit's signature against its request with a DigestValidator built from a key
	 * string, and throws code 2 with the digest_error text when validation returns false.
	 * Exceptions raised by the validator itself propagate to the caller.
	 */
	private void checkSign(LicensePermit permit) throws CryptException, StreamException
	{
		DigestValidator validator = new DigestValidator(DefaultThreadFactory$ActivateLifecycle$ReadAction.decrypt(""));
		{
			if (!validator.validate(permit.getRequest(), permit.getSign()))
			{
				throw new CommandFailedException(
					2, 
					messagesDigestError().digest_error()
				);
			}
		}
	}

	// Decodes the member reference held in the spec and binds it to a constant call site.
	private static Object bootstrap(Object lookup, Object name, Object type, Object spec)
	{
		// Parameters are typed Object to match bootstrapType: four Object arguments returning
		// Object. lookup must be a MethodHandles.Lookup and type a MethodType, while name and spec
		// may each be a char[] or a String.
		MethodHandle handle;
		try 
		{
			int state0 = 0;
			int state1 = 0;
			int state2 = 0;
			int state3 = 0;
			// The key takes the first eight chars of name, two per int, with the odd-index char in
			// the high 16 bits. For example, chars 0x0041 at position 0 and 0x0042 at position 1
			// give dcsKey[0] = 0x00420041. A name shorter than eight chars throws here and ends as
			// BootstrapMethodError.
			int[] dcsKey = new int[4];
			char[] keyChars;
			try 
			{
				// A failed cast throws ClassCastException, which is caught so that a String can be
				// used instead. When spec is a char[], the caller's own array is decoded in place;
				// a String is first copied by toCharArray.
				keyChars = (char[]) name;
			}
			catch (Exception notChars) 
			{
				keyChars = ((String) name).toCharArray();
			}
			dcsKey[0] = keyChars[1] << 16 | keyChars[0];
			dcsKey[1] = keyChars[3] << 16 | keyChars[2];
			dcsKey[2] = keyChars[5] << 16 | keyChars[4];
			dcsKey[3] = keyChars[7] << 16 | keyChars[6];
			char[] data;
			try 
			{
				data = (char[]) spec;
			}
			catch (Exception notChars) 
			{
				data = ((String) spec).toCharArray();
			}
			int length = data.length;
			// The four state words start at zero and advance only at every eighth char: chars 0–7
			// use the first state, 8–15 the next, and so on. Each char is XORed with the high 16
			// bits of state0 or state2, or the low 16 bits of state1 or state3, depending on its
			// position in the block.
			for (int i = 0; i < length; i++)
			{
				if (i % 8 == 0)
				{
					// Forty-eight rounds mix the key into two separate pairs of state words,
					// state0/state1 and state2/state3. Int overflow wraps silently here, and the
					// resulting mask depends on that wraparound.
					for (int k = 0; k <= 47; k++)
					{
						state1 += state0 + (state0 << 6 ^ state0 >> 8) + (dcsKey[k % 4] + k);
						state0 += state1 + (state1 << 6 ^ state1 >> 8) + (dcsKey[k % 4] + k);
						state3 += state2 + (state2 << 6 ^ state2 >> 8) + (dcsKey[k % 4] + k);
						state2 += state3 + (state3 << 6 ^ state3 >> 8) + (dcsKey[k % 4] + k);
					}
				}
				// Positions 4 to 7 reuse the same masks as positions 0 to 3, so within one block
				// chars i and i+4 are XORed with the same value.
				switch (i % 8)
				{
					case 0 : 
						data[i] = (char) (state0 >> 16 ^ data[i]);
						break;
					case 1 : 
						data[i] = (char) (state1 ^ data[i]);
						break;
					case 2 : 
						data[i] = (char) (state2 >> 16 ^ data[i]);
						break;
					case 3 : 
						data[i] = (char) (state3 ^ data[i]);
						break;
					case 4 : 
						data[i] = (char) (state0 >> 16 ^ data[i]);
						break;
					case 5 : 
						data[i] = (char) (state1 ^ data[i]);
						break;
					case 6 : 
						data[i] = (char) (state2 >> 16 ^ data[i]);
						break;
					case 7 : 
						data[i] = (char) (state3 ^ data[i]);
						break;
					default :
						break;
				}
			}
			// Layout after decoding: char 0 picks the lookup kind, char 1 is the owner class name
			// length L, chars 2..L+1 hold the class name, char L+2 is the member name length N,
			// chars L+3..L+N+2 hold the name, and the rest is a method descriptor. Example: L = 5
			// and N = 3 put the name at 8–10 and the descriptor from 11 to the end.
			Class<?> owner = Class.forName(new String(data, 2, data[1]));
			MethodHandle target;
			// Only the char value 0xB8 resolves a static method. Every other value resolves a
			// virtual method on owner, whose handle takes the receiver as its first parameter.
			switch (data[0])
			{
				case '\u00B8' :
					target = ((MethodHandles.Lookup) lookup).findStatic(
						owner, 
						new String(data, data[1] + 3, data[data[1] + 2]), 
						MethodType.fromMethodDescriptorString(
							new String(data, data[1] + data[data[1] + 2] + 3, data.length - (data[1] + data[data[1] + 2] + 3)), 
							ValidateLicenseCommand.class.getClassLoader()
						)
					);
					break;
				default :
					target = ((MethodHandles.Lookup) lookup).findVirtual(
						owner, 
						new String(data, data[1] + 3, data[data[1] + 2]), 
						MethodType.fromMethodDescriptorString(
							new String(data, data[1] + data[data[1] + 2] + 3, data.length - (data[1] + data[data[1] + 2] + 3)), 
							ValidateLicenseCommand.class.getClassLoader()
						)
					);
					break;
			}
			// asType adapts the found handle to the call site's type, inserting casts or boxing.
			// An incompatible type throws, and the exception is caught below.
			handle = target.asType((MethodType) type);
		}
		catch (Exception e) 
		{
			// Every failure, including a short key or an index outside the data, is reported as a
			// bare BootstrapMethodError with no message or cause.
			throw new BootstrapMethodError();
		}
		// A ConstantCallSite keeps its target fixed, so once linked the site is never rebound.
		return new ConstantCallSite(handle);
	}

	/**
	 * Supplies the success text used when no name is given, from slot 0. Like every accessor
	 * below, it first fills its own slot with either the linked call site or the LinkageError that
	 * stopped linking. It then returns the value of the direct expression in the try block, so the
	 * slot content does not change the result. Only a non-linkage Error raised while linking can
	 * escape before the call.
	 */
	private static com._1c.license.activator.ring.LicenseDefaultProps$IMessagesList messagesUnknownCorrect() {
	    AtomicReferenceArray<LinkageCell> __linkage_cells = LinkageCell.cells;
	    LinkageCell __cell = __linkage_cells.get(0);
	    if ((__cell == null)) {
	        try {
	            // The arguments to site are the bootstrap handle, this class's lookup, a name, the
	            // expected MethodType and a spec. site rejects any call site whose target type
	            // differs from that MethodType.
	            __cell = LinkageCell.keep(0, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", messagesType(), ""), null);
	        } catch (LinkageError __error) {
	            // Recording the error keeps the slot non-null, so linking is not retried on later
	            // calls.
	            __cell = LinkageCell.keep(0, null, __error);
	        }
	    }
	    try {
	        // Any throwable here is rethrown by pass exactly as it is, checked or not, with no
	        // wrapping.
	        return LicenseDefaultProps$IMessagesList.INSTANCE;
	    } catch (Throwable __throwable) {
	        throw LinkageCell.<RuntimeException>pass(__throwable);
	    }
	}

	/**
	 * Returns the handle of a static method in this class with the bootstrapType shape, cached in
	 * slot 1 and shared by every accessor. A lookup failure is stored as a LinkageError, and get
	 * throws that stored error on this call and every later one.
	 */
	private static MethodHandle bootstrapHandle() {
	    AtomicReferenceArray<LinkageCell> __linkage_cells = LinkageCell.cells;
	    LinkageCell __cell = __linkage_cells.get(1);
	    if ((__cell == null)) {
	        try {
	            __cell = LinkageCell.keep(1, MethodHandles.lookup().findStatic(ValidateLicenseCommand.class, "", bootstrapType()), null);
	        } catch (ReflectiveOperationException __e) {
	            // failure maps NoSuchMethodException to NoSuchMethodError, IllegalAccessException
	            // to IllegalAccessError and so on, so callers only need to catch LinkageError.
	            __cell = LinkageCell.keep(1, null, LinkageCell.failure(__e));
	        } catch (LinkageError __error) {
	            __cell = LinkageCell.keep(1, null, __error);
	        }
	    }
	    // Throws the stored LinkageError rather than returning null when the lookup failed. The
	    // calling accessor catches it and records it in its own slot.
	    return ((MethodHandle)__cell.get());
	}

	/**
	 * Matches bootstrap's signature: (Object, Object, Object, Object) returning Object.
	 */
	private static MethodType bootstrapType() {
	    return MethodType.methodType(Object.class, new Class[]{Object.class, Object.class, Object.class, Object.class});
	}

	/**
	 * The type expected for every message-list site: no arguments, returning the message list
	 * type.
	 */
	private static MethodType messagesType() {
	    return MethodType.methodType(com._1c.license.activator.ring.LicenseDefaultProps$IMessagesList.class, new Class[]{});
	}

	/**
	 * Slot 2; supplies the success text that includes the license name.
	 */
	private static com._1c.license.activator.ring.LicenseDefaultProps$IMessagesList messagesCorrect() {
	    AtomicReferenceArray<LinkageCell> __linkage_cells = LinkageCell.cells;
	    LinkageCell __cell = __linkage_cells.get(2);
	    if ((__cell == null)) {
	        try {
	            __cell = LinkageCell.keep(2, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", messagesType(), ""), null);
	        } catch (LinkageError __error) {
	            __cell = LinkageCell.keep(2, null, __error);
	        }
	    }
	    try {
	        return LicenseDefaultProps$IMessagesList.INSTANCE;
	    } catch (Throwable __throwable) {
	        throw LinkageCell.<RuntimeException>pass(__throwable);
	    }
	}

	/**
	 * Slot 3; delegates to the lifecycle's getLicensePermit with the path and name. The arguments
	 * are typed Object to match permitType and are cast back here, so a wrong type fails with a
	 * ClassCastException that is rethrown unchanged. A null result passes through to execute,
	 * which reports not found.
	 */
	private static LicensePermit findPermit(Object lifecycle, Object f, Object name) {
	    AtomicReferenceArray<LinkageCell> __linkage_cells = LinkageCell.cells;
	    LinkageCell __cell = __linkage_cells.get(3);
	    if ((__cell == null)) {
	        try {
	            __cell = LinkageCell.keep(3, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", permitType(), ""), null);
	        } catch (LinkageError __error) {
	            __cell = LinkageCell.keep(3, null, __error);
	        }
	    }
	    try {
	        return ((ActivateLifecycle) lifecycle).getLicensePermit((File) f, (String) name);
	    } catch (Throwable __throwable) {
	        throw LinkageCell.<RuntimeException>pass(__throwable);
	    }
	}

	/**
	 * Three Object parameters returning LicensePermit, the shape against which the findPermit site
	 * is checked.
	 */
	private static MethodType permitType() {
	    return MethodType.methodType(LicensePermit.class, new Class[]{Object.class, Object.class, Object.class});
	}

	/**
	 * Slot 4; supplies the wrapper text used when path resolution or permit lookup throws.
	 */
	private static com._1c.license.activator.ring.LicenseDefaultProps$IMessagesList messagesException() {
	    AtomicReferenceArray<LinkageCell> __linkage_cells = LinkageCell.cells;
	    LinkageCell __cell = __linkage_cells.get(4);
	    if ((__cell == null)) {
	        try {
	            __cell = LinkageCell.keep(4, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", messagesType(), ""), null);
	        } catch (LinkageError __error) {
	            __cell = LinkageCell.keep(4, null, __error);
	        }
	    }
	    try {
	        return LicenseDefaultProps$IMessagesList.INSTANCE;
	    } catch (Throwable __throwable) {
	        throw LinkageCell.<RuntimeException>pass(__throwable);
	    }
	}

	/**
	 * Slot 5; renders the finished not-found failure text from its builder.
	 */
	private static String stringOfFailure(Object sb) {
	    AtomicReferenceArray<LinkageCell> __linkage_cells = LinkageCell.cells;
	    LinkageCell __cell = __linkage_cells.get(5);
	    if ((__cell == null)) {
	        try {
	            __cell = LinkageCell.keep(5, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
	        } catch (LinkageError __error) {
	            __cell = LinkageCell.keep(5, null, __error);
	        }
	    }
	    try {
	        return ((StringBuilder) sb).toString();
	    } catch (Throwable __throwable) {
	        throw LinkageCell.<RuntimeException>pass(__throwable);
	    }
	}

	/**
	 * Shared type for one-argument String producers such as stringOfFailure, addedText and
	 * errorText.
	 */
	private static MethodType stringType() {
	    return MethodType.methodType(String.class, new Class[]{Object.class});
	}

	/**
	 * Slot 6; appends the not-found text last, after the separator.
	 */
	private static StringBuilder appendNotFound(Object sb, Object value) {
	    AtomicReferenceArray<LinkageCell> __linkage_cells = LinkageCell.cells;
	    LinkageCell __cell = __linkage_cells.get(6);
	    if ((__cell == null)) {
	        try {
	            __cell = LinkageCell.keep(6, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
	        } catch (LinkageError __error) {
	            __cell = LinkageCell.keep(6, null, __error);
	        }
	    }
	    try {
	        return ((StringBuilder) sb).append((String) value);
	    } catch (Throwable __throwable) {
	        throw LinkageCell.<RuntimeException>pass(__throwable);
	    }
	}
	
	/**
	 * Shared by every append accessor: a builder and a value go in and the same builder comes out,
	 * which lets the calls in execute and checkHard nest.
	 */
	private static MethodType appendType() {
	    return MethodType.methodType(StringBuilder.class, new Class[]{Object.class, Object.class});
	}

	/**
	 * Slot 7; appends the single space between the failure text and the not-found text.
	 */
	private static StringBuilder appendSeparator(Object sb, Object value) {
	    AtomicReferenceArray<LinkageCell> __linkage_cells = LinkageCell.cells;
	    LinkageCell __cell = __linkage_cells.get(7);
	    if ((__cell == null)) {
	        try {
	            __cell = LinkageCell.keep(7, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
	        } catch (LinkageError __error) {
	            __cell = LinkageCell.keep(7, null, __error);
	        }
	    }
	    try {
	        return ((StringBuilder) sb).append((String) value);
	    } catch (Throwable __throwable) {
	        throw LinkageCell.<RuntimeException>pass(__throwable);
	    }
	}

	/**
	 * Slot 8; appends the failure text first onto the fresh builder, the innermost call of the
	 * nesting in execute.
	 */
	private static StringBuilder appendException(Object sb, Object value) {
	    AtomicReferenceArray<LinkageCell> __linkage_cells = LinkageCell.cells;
	    LinkageCell __cell = __linkage_cells.get(8);
	    if ((__cell == null)) {
	        try {
	            __cell = LinkageCell.keep(8, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
	        } catch (LinkageError __error) {
	            __cell = LinkageCell.keep(8, null, __error);
	        }
	    }
	    try {
	        return ((StringBuilder) sb).append((String) value);
	    } catch (Throwable __throwable) {
	        throw LinkageCell.<RuntimeException>pass(__throwable);
	    }
	}

	/**
	 * Slot 9; supplies validate_exception for the not-found message, the same key the
	 * lookup-failure path uses.
	 */
	private static com._1c.license.activator.ring.LicenseDefaultProps$IMessagesList messagesValidateFailure() {
	    AtomicReferenceArray<LinkageCell> __linkage_cells = LinkageCell.cells;
	    LinkageCell __cell = __linkage_cells.get(9);
	    if ((__cell == null)) {
	        try {
	            __cell = LinkageCell.keep(9, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", messagesType(), ""), null);
	        } catch (LinkageError __error) {
	            __cell = LinkageCell.keep(9, null, __error);
	        }
	    }
	    try {
	        return LicenseDefaultProps$IMessagesList.INSTANCE;
	    } catch (Throwable __throwable) {
	        throw LinkageCell.<RuntimeException>pass(__throwable);
	    }
	}

	/**
	 * Slot 10; supplies the not-found text that ends the missing-permit message.
	 */
	private static com._1c.license.activator.ring.LicenseDefaultProps$IMessagesList messagesNotFound() {
	    AtomicReferenceArray<LinkageCell> __linkage_cells = LinkageCell.cells;
	    LinkageCell __cell = __linkage_cells.get(10);
	    if ((__cell == null)) {
	        try {
	            __cell = LinkageCell.keep(10, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", messagesType(), ""), null);
	        } catch (LinkageError __error) {
	            __cell = LinkageCell.keep(10, null, __error);
	        }
	    }
	    try {
	        return LicenseDefaultProps$IMessagesList.INSTANCE;
	    } catch (Throwable __throwable) {
	        throw LinkageCell.<RuntimeException>pass(__throwable);
	    }
	}

	/**
	 * Slot 11; supplies the command description that getDescription wraps.
	 */
	private static com._1c.license.activator.ring.LicenseDefaultProps$IMessagesList messagesDescription() {
	    AtomicReferenceArray<LinkageCell> __linkage_cells = LinkageCell.cells;
	    LinkageCell __cell = __linkage_cells.get(11);
	    if ((__cell == null)) {
	        try {
	            __cell = LinkageCell.keep(11, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", messagesType(), ""), null);
	        } catch (LinkageError __error) {
	            __cell = LinkageCell.keep(11, null, __error);
	        }
	    }
	    try {
	        return LicenseDefaultProps$IMessagesList.INSTANCE;
	    } catch (Throwable __throwable) {
	        throw LinkageCell.<RuntimeException>pass(__throwable);
	    }
	}

	/**
	 * Slot 12; supplies the use_system_in template for getDescription.
	 */
	private static com._1c.license.activator.ring.LicenseDefaultProps$IMessagesList messagesUseSystemIn() {
	    AtomicReferenceArray<LinkageCell> __linkage_cells = LinkageCell.cells;
	    LinkageCell __cell = __linkage_cells.get(12);
	    if ((__cell == null)) {
	        try {
	            __cell = LinkageCell.keep(12, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", messagesType(), ""), null);
	        } catch (LinkageError __error) {
	            __cell = LinkageCell.keep(12, null, __error);
	        }
	    }
	    try {
	        return LicenseDefaultProps$IMessagesList.INSTANCE;
	    } catch (Throwable __throwable) {
	        throw LinkageCell.<RuntimeException>pass(__throwable);
	    }
	}

	/**
	 * Slot 13; String.hashCode drives the first switch in getParameterDescription. A non-String
	 * argument throws ClassCastException, and a null one throws NullPointerException.
	 */
	private static int hashOf(Object paramName) {
	    AtomicReferenceArray<LinkageCell> __linkage_cells = LinkageCell.cells;
	    LinkageCell __cell = __linkage_cells.get(13);
	    if ((__cell == null)) {
	        try {
	            __cell = LinkageCell.keep(13, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", intType(), ""), null);
	        } catch (LinkageError __error) {
	            __cell = LinkageCell.keep(13, null, __error);
	        }
	    }
	    try {
	        return ((String) paramName).hashCode();
	    } catch (Throwable __throwable) {
	        throw LinkageCell.<RuntimeException>pass(__throwable);
	    }
	}

	/**
	 * One Object parameter returning int, used by hashOf and by the builder-length accessors.
	 */
	private static MethodType intType() {
	    return MethodType.methodType(int.class, new Class[]{Object.class});
	}

	/**
	 * Slot 14; the equality test that confirms the "name" case after a hash match. paramName is
	 * non-null here because hashOf has already dereferenced it.
	 */
	private static boolean isNameKey(Object paramName, Object key) {
	    AtomicReferenceArray<LinkageCell> __linkage_cells = LinkageCell.cells;
	    LinkageCell __cell = __linkage_cells.get(14);
	    if ((__cell == null)) {
	        try {
	            __cell = LinkageCell.keep(14, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanType(), ""), null);
	        } catch (LinkageError __error) {
	            __cell = LinkageCell.keep(14, null, __error);
	        }
	    }
	    try {
	        return paramName.equals(key);
	    } catch (Throwable __throwable) {
	        throw LinkageCell.<RuntimeException>pass(__throwable);
	    }
	}

	private static MethodType booleanType() {
	    return MethodType.methodType(boolean.class, new Class[]{Object.class, Object.class});
	}

	/**
	 * Slot 15; the same test for "path", kept in its own slot.
	 */
	private static boolean isPathKey(Object paramName, Object key) {
	    AtomicReferenceArray<LinkageCell> __linkage_cells = LinkageCell.cells;
	    LinkageCell __cell = __linkage_cells.get(15);
	    if ((__cell == null)) {
	        try {
	            __cell = LinkageCell.keep(15, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanType(), ""), null);
	        } catch (LinkageError __error) {
	            __cell = LinkageCell.keep(15, null, __error);
	        }
	    }
	    try {
	        return paramName.equals(key);
	    } catch (Throwable __throwable) {
	        throw LinkageCell.<RuntimeException>pass(__throwable);
	    }
	}

	/**
	 * Slot 16; supplies the license_name text for the name parameter's help.
	 */
	private static com._1c.license.activator.ring.LicenseDefaultProps$IMessagesList messagesLicenseName() {
	    AtomicReferenceArray<LinkageCell> __linkage_cells = LinkageCell.cells;
	    LinkageCell __cell = __linkage_cells.get(16);
	    if ((__cell == null)) {
	        try {
	            __cell = LinkageCell.keep(16, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", messagesType(), ""), null);
	        } catch (LinkageError __error) {
	            __cell = LinkageCell.keep(16, null, __error);
	        }
	    }
	    try {
	        return LicenseDefaultProps$IMessagesList.INSTANCE;
	    } catch (Throwable __throwable) {
	        throw LinkageCell.<RuntimeException>pass(__throwable);
	    }
	}

	/**
	 * Slot 17; supplies the maybe_system_in template that wraps the name help.
	 */
	private static com._1c.license.activator.ring.LicenseDefaultProps$IMessagesList messagesMaybeSystemIn() {
	    AtomicReferenceArray<LinkageCell> __linkage_cells = LinkageCell.cells;
	    LinkageCell __cell = __linkage_cells.get(17);
	    if ((__cell == null)) {
	        try {
	            __cell = LinkageCell.keep(17, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", messagesType(), ""), null);
	        } catch (LinkageError __error) {
	            __cell = LinkageCell.keep(17, null, __error);
	        }
	    }
	    try {
	        return LicenseDefaultProps$IMessagesList.INSTANCE;
	    } catch (Throwable __throwable) {
	        throw LinkageCell.<RuntimeException>pass(__throwable);
	    }
	}

	/**
	 * Slot 18; supplies the help text for the path parameter.
	 */
	private static com._1c.license.activator.ring.LicenseDefaultProps$IMessagesList messagesPath() {
	    AtomicReferenceArray<LinkageCell> __linkage_cells = LinkageCell.cells;
	    LinkageCell __cell = __linkage_cells.get(18);
	    if ((__cell == null)) {
	        try {
	            __cell = LinkageCell.keep(18, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", messagesType(), ""), null);
	        } catch (LinkageError __error) {
	            __cell = LinkageCell.keep(18, null, __error);
	        }
	    }
	    try {
	        return LicenseDefaultProps$IMessagesList.INSTANCE;
	    } catch (Throwable __throwable) {
	        throw LinkageCell.<RuntimeException>pass(__throwable);
	    }
	}

	/**
	 * Slot 19; takes a snapshot of the current machine from the lifecycle, which checkHard
	 * compares against the permit.
	 */
	private static com._1c.license.activator.hard.ComputerInfo computerInfoOf(Object lifecycle) {
	    AtomicReferenceArray<LinkageCell> __linkage_cells = LinkageCell.cells;
	    LinkageCell __cell = __linkage_cells.get(19);
	    if ((__cell == null)) {
	        try {
	            __cell = LinkageCell.keep(19, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", computerInfoType(), ""), null);
	        } catch (LinkageError __error) {
	            __cell = LinkageCell.keep(19, null, __error);
	        }
	    }
	    try {
	        return ((ActivateLifecycle) lifecycle).getComputerInfo();
	    } catch (Throwable __throwable) {
	        throw LinkageCell.<RuntimeException>pass(__throwable);
	    }
	}

	/**
	 * One Object parameter returning the computer description type, the shape checked for the
	 * computerInfoOf site.
	 */
	private static MethodType computerInfoType() {
	    return MethodType.methodType(com._1c.license.activator.hard.ComputerInfo.class, new Class[]{Object.class});
	}

	/**
	 * Slot 20; appends one formatted added line, so the builder grows by one entry per added
	 * resource.
	 */
	private static StringBuilder appendAddedLine(Object added, Object line) {
	    AtomicReferenceArray<LinkageCell> __linkage_cells = LinkageCell.cells;
	    LinkageCell __cell = __linkage_cells.get(20);
	    if ((__cell == null)) {
	        try {
	            __cell = LinkageCell.keep(20, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
	        } catch (LinkageError __error) {
	            __cell = LinkageCell.keep(20, null, __error);
	        }
	    }
	    try {
	        return ((StringBuilder) added).append((String) line);
	    } catch (Throwable __throwable) {
	        throw LinkageCell.<RuntimeException>pass(__throwable);
	    }
	}

	/**
	 * Slot 21; runs String.format with the given pattern and argument array. The four %s
	 * placeholders consume the four array entries in order.
	 */
	private static String formatAdded(Object line, Object[] args) {
	    AtomicReferenceArray<LinkageCell> __linkage_cells = LinkageCell.cells;
	    LinkageCell __cell = __linkage_cells.get(21);
	    if ((__cell == null)) {
	        try {
	            __cell = LinkageCell.keep(21, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", formatType(), ""), null);
	        } catch (LinkageError __error) {
	            __cell = LinkageCell.keep(21, null, __error);
	        }
	    }
	    try {
	        return String.format((String) line, args);
	    } catch (Throwable __throwable) {
	        throw LinkageCell.<RuntimeException>pass(__throwable);
	    }
	}

	/**
	 * A pattern plus an Object array returning String, shared by both formatting accessors.
	 */
	private static MethodType formatType() {
	    return MethodType.methodType(String.class, new Class[]{Object.class, Object[].class});
	}

	/**
	 * Slot 22; the line separator that ends each added line. It depends on the platform, for
	 * example "\n" on Linux and "\r\n" on Windows.
	 */
	private static String addedMark() {
	    AtomicReferenceArray<LinkageCell> __linkage_cells = LinkageCell.cells;
	    LinkageCell __cell = __linkage_cells.get(22);
	    if ((__cell == null)) {
	        try {
	            __cell = LinkageCell.keep(22, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), ""), null);
	        } catch (LinkageError __error) {
	            __cell = LinkageCell.keep(22, null, __error);
	        }
	    }
	    try {
	        return System.lineSeparator();
	    } catch (Throwable __throwable) {
	        throw LinkageCell.<RuntimeException>pass(__throwable);
	    }
	}

	/**
	 * No parameters returning String, used by every line-separator accessor.
	 */
	private static MethodType noArgStringType() {
	    return MethodType.methodType(String.class, new Class[]{});
	}

	/**
	 * Slot 23; appends one formatted removed line to the removed builder.
	 */
	private static StringBuilder appendRemovedLine(Object removed, Object line) {
	    AtomicReferenceArray<LinkageCell> __linkage_cells = LinkageCell.cells;
	    LinkageCell __cell = __linkage_cells.get(23);
	    if ((__cell == null)) {
	        try {
	            __cell = LinkageCell.keep(23, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
	        } catch (LinkageError __error) {
	            __cell = LinkageCell.keep(23, null, __error);
	        }
	    }
	    try {
	        return ((StringBuilder) removed).append((String) line);
	    } catch (Throwable __throwable) {
	        throw LinkageCell.<RuntimeException>pass(__throwable);
	    }
	}

	/**
	 * Slot 24; formats a removed line with the same pattern and argument order as added lines.
	 */
	private static String formatRemoved(Object line, Object[] args) {
	    AtomicReferenceArray<LinkageCell> __linkage_cells = LinkageCell.cells;
	    LinkageCell __cell = __linkage_cells.get(24);
	    if ((__cell == null)) {
	        try {
	            __cell = LinkageCell.keep(24, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", formatType(), ""), null);
	        } catch (LinkageError __error) {
	            __cell = LinkageCell.keep(24, null, __error);
	        }
	    }
	    try {
	        return String.format((String) line, args);
	    } catch (Throwable __throwable) {
	        throw LinkageCell.<RuntimeException>pass(__throwable);
	    }
	}

	/**
	 * Slot 25; the separator that ends each removed line.
	 */
	private static String removedMark() {
	    AtomicReferenceArray<LinkageCell> __linkage_cells = LinkageCell.cells;
	    LinkageCell __cell = __linkage_cells.get(25);
	    if ((__cell == null)) {
	        try {
	            __cell = LinkageCell.keep(25, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), ""), null);
	        } catch (LinkageError __error) {
	            __cell = LinkageCell.keep(25, null, __error);
	        }
	    }
	    try {
	        return System.lineSeparator();
	    } catch (Throwable __throwable) {
	        throw LinkageCell.<RuntimeException>pass(__throwable);
	    }
	}

	/**
	 * Slot 26; a zero length means there were no added resources, and the added block is skipped.
	 */
	private static int addedLength(Object added) {
	    AtomicReferenceArray<LinkageCell> __linkage_cells = LinkageCell.cells;
	    LinkageCell __cell = __linkage_cells.get(26);
	    if ((__cell == null)) {
	        try {
	            __cell = LinkageCell.keep(26, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", intType(), ""), null);
	        } catch (LinkageError __error) {
	            __cell = LinkageCell.keep(26, null, __error);
	        }
	    }
	    try {
	        return ((StringBuilder) added).length();
	    } catch (Throwable __throwable) {
	        throw LinkageCell.<RuntimeException>pass(__throwable);
	    }
	}

	/**
	 * Slot 27; appends the rendered added block to the shared error text.
	 */
	private static StringBuilder appendAddedMessage(Object sb, Object value) {
	    AtomicReferenceArray<LinkageCell> __linkage_cells = LinkageCell.cells;
	    LinkageCell __cell = __linkage_cells.get(27);
	    if ((__cell == null)) {
	        try {
	            __cell = LinkageCell.keep(27, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
	        } catch (LinkageError __error) {
	            __cell = LinkageCell.keep(27, null, __error);
	        }
	    }
	    try {
	        return ((StringBuilder) sb).append((String) value);
	    } catch (Throwable __throwable) {
	        throw LinkageCell.<RuntimeException>pass(__throwable);
	    }
	}

	/**
	 * Slot 28; turns the separator-plus-lines builder into the argument for the added template.
	 */
	private static String addedMessageText(Object sb) {
	    AtomicReferenceArray<LinkageCell> __linkage_cells = LinkageCell.cells;
	    LinkageCell __cell = __linkage_cells.get(28);
	    if ((__cell == null)) {
	        try {
	            __cell = LinkageCell.keep(28, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
	        } catch (LinkageError __error) {
	            __cell = LinkageCell.keep(28, null, __error);
	        }
	    }
	    try {
	        return ((StringBuilder) sb).toString();
	    } catch (Throwable __throwable) {
	        throw LinkageCell.<RuntimeException>pass(__throwable);
	    }
	}

	/**
	 * Slot 29; appends the collected added lines after the leading separator.
	 */
	private static StringBuilder appendAddedBody(Object sb, Object value) {
	    AtomicReferenceArray<LinkageCell> __linkage_cells = LinkageCell.cells;
	    LinkageCell __cell = __linkage_cells.get(29);
	    if ((__cell == null)) {
	        try {
	            __cell = LinkageCell.keep(29, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
	        } catch (LinkageError __error) {
	            __cell = LinkageCell.keep(29, null, __error);
	        }
	    }
	    try {
	        return ((StringBuilder) sb).append((String) value);
	    } catch (Throwable __throwable) {
	        throw LinkageCell.<RuntimeException>pass(__throwable);
	    }
	}

	/**
	 * Slot 30; appends the leading separator onto a fresh builder.
	 */
	private static StringBuilder appendAddedHeader(Object sb, Object value) {
	    AtomicReferenceArray<LinkageCell> __linkage_cells = LinkageCell.cells;
	    LinkageCell __cell = __linkage_cells.get(30);
	    if ((__cell == null)) {
	        try {
	            __cell = LinkageCell.keep(30, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
	        } catch (LinkageError __error) {
	            __cell = LinkageCell.keep(30, null, __error);
	        }
	    }
	    try {
	        return ((StringBuilder) sb).append((String) value);
	    } catch (Throwable __throwable) {
	        throw LinkageCell.<RuntimeException>pass(__throwable);
	    }
	}

	/**
	 * Slot 31; supplies the separator placed before the added lines.
	 */
	private static String addedHeader() {
	    AtomicReferenceArray<LinkageCell> __linkage_cells = LinkageCell.cells;
	    LinkageCell __cell = __linkage_cells.get(31);
	    if ((__cell == null)) {
	        try {
	            __cell = LinkageCell.keep(31, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), ""), null);
	        } catch (LinkageError __error) {
	            __cell = LinkageCell.keep(31, null, __error);
	        }
	    }
	    try {
	        return System.lineSeparator();
	    } catch (Throwable __throwable) {
	        throw LinkageCell.<RuntimeException>pass(__throwable);
	    }
	}

	/**
	 * Slot 32; renders the collected added lines as one string.
	 */
	private static String addedText(Object sb) {
	    AtomicReferenceArray<LinkageCell> __linkage_cells = LinkageCell.cells;
	    LinkageCell __cell = __linkage_cells.get(32);
	    if ((__cell == null)) {
	        try {
	            __cell = LinkageCell.keep(32, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
	        } catch (LinkageError __error) {
	            __cell = LinkageCell.keep(32, null, __error);
	        }
	    }
	    try {
	        return ((StringBuilder) sb).toString();
	    } catch (Throwable __throwable) {
	        throw LinkageCell.<RuntimeException>pass(__throwable);
	    }
	}

	/**
	 * Slot 33; supplies the added template that wraps the added block.
	 */
	private static com._1c.license.activator.ring.LicenseDefaultProps$IMessagesList messagesAdded() {
	    AtomicReferenceArray<LinkageCell> __linkage_cells = LinkageCell.cells;
	    LinkageCell __cell = __linkage_cells.get(33);
	    if ((__cell == null)) {
	        try {
	            __cell = LinkageCell.keep(33, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", messagesType(), ""), null);
	        } catch (LinkageError __error) {
	            __cell = LinkageCell.keep(33, null, __error);
	        }
	    }
	    try {
	        return LicenseDefaultProps$IMessagesList.INSTANCE;
	    } catch (Throwable __throwable) {
	        throw LinkageCell.<RuntimeException>pass(__throwable);
	    }
	}

	/**
	 * Slot 34; a zero length means there were no removed resources, and the removed block is
	 * skipped.
	 */
	private static int removedLength(Object removed) {
	    AtomicReferenceArray<LinkageCell> __linkage_cells = LinkageCell.cells;
	    LinkageCell __cell = __linkage_cells.get(34);
	    if ((__cell == null)) {
	        try {
	            __cell = LinkageCell.keep(34, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", intType(), ""), null);
	        } catch (LinkageError __error) {
	            __cell = LinkageCell.keep(34, null, __error);
	        }
	    }
	    try {
	        return ((StringBuilder) removed).length();
	    } catch (Throwable __throwable) {
	        throw LinkageCell.<RuntimeException>pass(__throwable);
	    }
	}

	/**
	 * Slot 35; appends the rendered removed block after any added block.
	 */
	private static StringBuilder appendRemovedMessage(Object sb, Object value) {
	    AtomicReferenceArray<LinkageCell> __linkage_cells = LinkageCell.cells;
	    LinkageCell __cell = __linkage_cells.get(35);
	    if ((__cell == null)) {
	        try {
	            __cell = LinkageCell.keep(35, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
	        } catch (LinkageError __error) {
	            __cell = LinkageCell.keep(35, null, __error);
	        }
	    }
	    try {
	        return ((StringBuilder) sb).append((String) value);
	    } catch (Throwable __throwable) {
	        throw LinkageCell.<RuntimeException>pass(__throwable);
	    }
	}

	/**
	 * Slot 36; turns the separator-plus-lines builder into the argument for the removed template.
	 */
	private static String removedMessageText(Object sb) {
	    AtomicReferenceArray<LinkageCell> __linkage_cells = LinkageCell.cells;
	    LinkageCell __cell = __linkage_cells.get(36);
	    if ((__cell == null)) {
	        try {
	            __cell = LinkageCell.keep(36, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
	        } catch (LinkageError __error) {
	            __cell = LinkageCell.keep(36, null, __error);
	        }
	    }
	    try {
	        return ((StringBuilder) sb).toString();
	    } catch (Throwable __throwable) {
	        throw LinkageCell.<RuntimeException>pass(__throwable);
	    }
	}

	/**
	 * Slot 37; appends the collected removed lines after the leading separator.
	 */
	private static StringBuilder appendRemovedBody(Object sb, Object value) {
	    AtomicReferenceArray<LinkageCell> __linkage_cells = LinkageCell.cells;
	    LinkageCell __cell = __linkage_cells.get(37);
	    if ((__cell == null)) {
	        try {
	            __cell = LinkageCell.keep(37, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
	        } catch (LinkageError __error) {
	            __cell = LinkageCell.keep(37, null, __error);
	        }
	    }
	    try {
	        return ((StringBuilder) sb).append((String) value);
	    } catch (Throwable __throwable) {
	        throw LinkageCell.<RuntimeException>pass(__throwable);
	    }
	}

	/**
	 * Slot 38; appends the leading separator onto a fresh builder.
	 */
	private static StringBuilder appendRemovedHeader(Object sb, Object value) {
	    AtomicReferenceArray<LinkageCell> __linkage_cells = LinkageCell.cells;
	    LinkageCell __cell = __linkage_cells.get(38);
	    if ((__cell == null)) {
	        try {
	            __cell = LinkageCell.keep(38, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
	        } catch (LinkageError __error) {
	            __cell = LinkageCell.keep(38, null, __error);
	        }
	    }
	    try {
	        return ((StringBuilder) sb).append((String) value);
	    } catch (Throwable __throwable) {
	        throw LinkageCell.<RuntimeException>pass(__throwable);
	    }
	}

	/**
	 * Slot 39; supplies the separator placed before the removed lines.
	 */
	private static String removedHeader() {
	    AtomicReferenceArray<LinkageCell> __linkage_cells = LinkageCell.cells;
	    LinkageCell __cell = __linkage_cells.get(39);
	    if ((__cell == null)) {
	        try {
	            __cell = LinkageCell.keep(39, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), ""), null);
	        } catch (LinkageError __error) {
	            __cell = LinkageCell.keep(39, null, __error);
	        }
	    }
	    try {
	        return System.lineSeparator();
	    } catch (Throwable __throwable) {
	        throw LinkageCell.<RuntimeException>pass(__throwable);
	    }
	}

	/**
	 * Slot 40; renders the collected removed lines as one string.
	 */
	private static String removedText(Object removed) {
	    AtomicReferenceArray<LinkageCell> __linkage_cells = LinkageCell.cells;
	    LinkageCell __cell = __linkage_cells.get(40);
	    if ((__cell == null)) {
	        try {
	            __cell = LinkageCell.keep(40, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
	        } catch (LinkageError __error) {
	            __cell = LinkageCell.keep(40, null, __error);
	        }
	    }
	    try {
	        return ((StringBuilder) removed).toString();
	    } catch (Throwable __throwable) {
	        throw LinkageCell.<RuntimeException>pass(__throwable);
	    }
	}

	/**
	 * Slot 41; supplies the removed template that wraps the removed block.
	 */
	private static com._1c.license.activator.ring.LicenseDefaultProps$IMessagesList messagesRemoved() {
	    AtomicReferenceArray<LinkageCell> __linkage_cells = LinkageCell.cells;
	    LinkageCell __cell = __linkage_cells.get(41);
	    if ((__cell == null)) {
	        try {
	            __cell = LinkageCell.keep(41, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", messagesType(), ""), null);
	        } catch (LinkageError __error) {
	            __cell = LinkageCell.keep(41, null, __error);
	        }
	    }
	    try {
	        return LicenseDefaultProps$IMessagesList.INSTANCE;
	    } catch (Throwable __throwable) {
	        throw LinkageCell.<RuntimeException>pass(__throwable);
	    }
	}

	/**
	 * Slot 42; the length is nonzero only when an added or removed block was appended, which
	 * triggers the code 1 failure.
	 */
	private static int messageLength(Object sb) {
	    AtomicReferenceArray<LinkageCell> __linkage_cells = LinkageCell.cells;
	    LinkageCell __cell = __linkage_cells.get(42);
	    if ((__cell == null)) {
	        try {
	            __cell = LinkageCell.keep(42, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", intType(), ""), null);
	        } catch (LinkageError __error) {
	            __cell = LinkageCell.keep(42, null, __error);
	        }
	    }
	    try {
	        return ((StringBuilder) sb).length();
	    } catch (Throwable __throwable) {
	        throw LinkageCell.<RuntimeException>pass(__throwable);
	    }
	}

	/**
	 * Slot 43; renders the combined hardware error text passed to the exception.
	 */
	private static String errorText(Object sb) {
	    AtomicReferenceArray<LinkageCell> __linkage_cells = LinkageCell.cells;
	    LinkageCell __cell = __linkage_cells.get(43);
	    if ((__cell == null)) {
	        try {
	            __cell = LinkageCell.keep(43, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
	        } catch (LinkageError __error) {
	            __cell = LinkageCell.keep(43, null, __error);
	        }
	    }
	    try {
	        return ((StringBuilder) sb).toString();
	    } catch (Throwable __throwable) {
	        throw LinkageCell.<RuntimeException>pass(__throwable);
	    }
	}

	/**
	 * Slot 44, the highest index; an array size of 45 covers slots 0 through 44.
	 */
	private static com._1c.license.activator.ring.LicenseDefaultProps$IMessagesList messagesDigestError() {
	    AtomicReferenceArray<LinkageCell> __linkage_cells = LinkageCell.cells;
	    LinkageCell __cell = __linkage_cells.get(44);
	    if ((__cell == null)) {
	        try {
	            __cell = LinkageCell.keep(44, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", messagesType(), ""), null);
	        } catch (LinkageError __error) {
	            __cell = LinkageCell.keep(44, null, __error);
	        }
	    }
	    try {
	        return LicenseDefaultProps$IMessagesList.INSTANCE;
	    } catch (Throwable __throwable) {
	        throw LinkageCell.<RuntimeException>pass(__throwable);
	    }
	}

	// One lazily linked entry per call site: the linked value or the linkage error.
	private static final class LinkageCell {

	    /**
	     * Slot array shared by all accessors. Each index from 0 to 44 is used by exactly one
	     * accessor, and an entry only goes from null to a cell, never back.
	     */
	    static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<LinkageCell>(45);

	    /**
	     * Only one of the two fields carries meaning: keep is always called with either a value
	     * and a null error, or a null value and an error.
	     */
	    final Object value;
	    final LinkageError error;

	    LinkageCell(Object e, LinkageError t) {
	        this.value = e;
	        this.error = t;
	    }

	    /**
	     * Publishes a cell only while the slot is still empty, then returns whatever is stored.
	     * Racing threads therefore all end up with the first cell written, and any later cell is
	     * dropped.
	     */
	    static LinkageCell keep(int site, Object value, LinkageError t) {
	        cells.compareAndSet(site, null, new LinkageCell(value, t));
	        return cells.get(site);
	    }

	    /**
	     * Rethrows the stored error on every call, so a failed link fails the same way each time
	     * instead of yielding null.
	     */
	    Object get()
	            throws LinkageError {
	        if ((this.error != null)) {
	            throw this.error;
	        } else {
	            return this.value;
	        }
	    }

	    /**
	     * Invokes the bootstrap with args spread as its parameters, then checks the result. A
	     * non-CallSite result raises ClassCastException, and a target type unequal to args[2]
	     * raises WrongMethodTypeException; both are then wrapped in BootstrapMethodError. Errors
	     * thrown by the bootstrap itself pass through unwrapped.
	     */
	    static Object site(MethodHandle bootstrap, Object... args)
	            throws BootstrapMethodError {
	        try {
	            Object site = bootstrap.invokeWithArguments(args);
	            if (!(site instanceof CallSite)) {
	                throw new ClassCastException();
	            }
	            CallSite callSite = ((CallSite)site);
	            if (!callSite.getTarget().type().equals(args[2])) {
	                throw new WrongMethodTypeException();
	            }
	            return site;
	        } catch (Error __throwable) {
	            throw __throwable;
	        } catch (Throwable __throwable) {
	            throw new BootstrapMethodError(__throwable);
	        }
	    }

	    static Object constant(MethodHandle bootstrap, Object... args)
	            throws BootstrapMethodError {
	        try {
	            if ((bootstrap.type().parameterCount() < 2)
	                    || (bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)) {
	                throw new BootstrapMethodError();
	            }
	            return MethodHandles.identity(((Class<?>)args[2])).invoke(bootstrap.invokeWithArguments(args));
	        } catch (Error __throwable) {
	            throw __throwable;
	        } catch (Throwable __throwable) {
	            throw new BootstrapMethodError(__throwable);
	        }
	    }

	    /**
	     * Converts a reflective failure into the matching LinkageError. A cause that is already a
	     * LinkageError is returned as is. Otherwise the error type follows the exception class,
	     * defaulting to IncompatibleClassChangeError, and its cause is the original cause, or the
	     * exception itself when it has none.
	     */
	    static LinkageError failure(ReflectiveOperationException e) {
	        if ((e.getCause() instanceof LinkageError)) {
	            return ((LinkageError)e.getCause());
	        } else {
	            LinkageError t = new IncompatibleClassChangeError(e.getMessage());
	            if ((e instanceof IllegalAccessException)) {
	                t = new IllegalAccessError(e.getMessage());
	            }
	            if ((e instanceof NoSuchMethodException)) {
	                t = new NoSuchMethodError(e.getMessage());
	            }
	            if ((e instanceof NoSuchFieldException)) {
	                t = new NoSuchFieldError(e.getMessage());
	            }
	            t.initCause(((e.getCause() != null))? e.getCause() : e);
	            return t;
	        }
	    }

	    /**
	     * Throws any throwable as if it were unchecked: the cast to T is erased, so nothing is
	     * checked at runtime. The RuntimeException return type only lets callers write throw
	     * pass(t), so their code reads as ending in a throw.
	     */
	    @SuppressWarnings("unchecked")
	    static <T extends Throwable>RuntimeException pass(Throwable __throwable)
	            throws T {
	        throw ((T)__throwable);
	    }

	}
}
