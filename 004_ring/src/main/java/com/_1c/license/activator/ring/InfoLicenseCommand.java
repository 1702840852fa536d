/*
 * Prints the details of an installed license as text for a "ring" command that takes an optional
 * license name and file path. execute builds an ActivateLifecycle on the console streams, falls
 * back to a default license path, fetches a LicensePermit and turns any failure or a missing
 * permit into CommandFailedException. getInfo then joins labelled lines for the customer and box
 * sections. Each private static helper performs one plain call (a message lookup, a StringBuilder
 * step, a string test) and, the first time it runs, records a linkage result in its own slot of
 * the CallSiteLink.cells table. Slot 1 holds the handle of resolveMethodHandle, which the other
 * helpers pass to CallSiteLink.site.
 */
package com._1c.license.activator.ring;

import com._1c.license.activator.data.BoxInfo;
import com._1c.license.activator.data.CustomerInfo;
import com._1c.license.activator.data.LicensePermit;
import com._1c.license.activator.hard.LicensePath;
import com._1c.ring.framework.definition.Command;
import com._1c.ring.framework.definition.CommandContext;
import com._1c.ring.framework.definition.CommandFailedException;
import com._1c.ring.framework.definition.NamedParam;
import com.google.common.base.Joiner;

import java.io.File;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.text.SimpleDateFormat;
import java.util.concurrent.atomic.AtomicReferenceArray;

public class InfoLicenseCommand extends Command<String> {

    /**
     * Pattern for the box release date, giving a four-digit year, two-digit month and two-digit
     * day joined by dashes.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    @NamedParam(name = "name")
    private String name;
    @NamedParam(name = "path")
    private File path;

    /**
     * Locates the permit, then renders it. Every exception from resolving the path or reading the
     * permit is wrapped with the info_exception text, and its cause is kept. A null permit gets a
     * separate message: the failure text, one space, then the license_not_found text. The command
     * result is the string from getInfo.
     */
    @Override
    public final String execute(CommandContext ctx) throws CommandFailedException, RuntimeException {
        // The lifecycle gets the context logger together with System.in and System.out, which lets
        // the permit lookup use the console.
        final ActivateLifecycle lifecycle = new ActivateLifecycle(ctx.getLogger(), System.in, System.out);
        LicensePermit permit;
        try {
            // Defaulting inside the try means a failure of LicensePath is reported the same way as
            // a failed lookup.
            if (this.path == null) {
                this.path = new LicensePath().getPath();
            }
            // findPermit takes Object parameters and casts them back to ActivateLifecycle, File
            // and String before it calls getLicensePermit.
            permit = findPermit(lifecycle, this.path, this.name);
        } catch (Exception exc) {
            throw new CommandFailedException(exceptionMessages().info_exception(), exc);
        }
        // A missing permit is checked outside the try, so this CommandFailedException is not
        // wrapped a second time by the catch above.
        if (permit == null) {
            throw new CommandFailedException(
                toText(
                    appendText(
                        appendSeparator(
                            appendMessage(
                                new StringBuilder(),
                                failureMessages().info_exception()
                            ),
                            " "
                        ),
                        notFoundMessages().license_not_found()
                    )
                )
            );
        }
        // Reached only with a non-null permit. Sections for which the permit has no data are left
        // out of the text.
        return getInfo(permit);
    }

    /**
     * Fills the use_system_in template with the description_info text and the literal parameter
     * name "name".
     */
    public final String getDescription() {
        return systemInMessages().use_system_in(
            descriptionMessages().description_info(),
            "name"
        );
    }

    /**
     * Maps a parameter name to its help text: "name" gets license_name wrapped by maybe_system_in,
     * "path" gets the plain path text, and any other name gets null. A null name fails inside
     * hashOf, because it casts to String and calls hashCode. That exception is rethrown unchanged.
     */
    public final String getParameterDescription(String name) {
        int index = -1;
        // switch on the hash code first, then confirm the match by equality
        switch (hashOf(name)) {
            // 3373707 is "name".hashCode(): ((110*31+97)*31+109)*31+101. Two strings can share a
            // hash, so the equals test that follows is still required.
            case 3373707:
                if (matchesName(name, "name")) {
                    index = 0;
                }
                break;
            // 3433509 is "path".hashCode(): ((112*31+97)*31+116)*31+104.
            case 3433509:
                if (matchesPath(name, "path")) {
                    index = 1;
                }
                break;
            default:
                break;
        }
        // The index stays -1 when the hash matched but equals failed, so that case falls to the
        // null default below.
        switch (index) {
            case 0:
                return maybeMessages().maybe_system_in(nameMessages().license_name());
            case 1:
                return pathMessages().path();
            default:
                return null;
        }
    }

    /**
     * Builds the report in one StringBuilder. Each section goes in through a single appendTo call,
     * so blank fields vanish because getLine returns null for them and the joiner skips nulls.
     */
    private String getInfo(LicensePermit permit) {
        // skipNulls drops only null parts. Empty strings remain and still get a separator before
        // them.
        final Joiner joiner = Joiner.on(lineSeparator()).skipNulls();
        final StringBuilder builder = new StringBuilder();
        // The customer section needs both a request and a customer. Without either, the output
        // starts with the box section.
        if (permit.getRequest() != null) {
            if (permit.getRequest().getCustomer() != null) {
                final CustomerInfo customer = permit.getRequest().getCustomer();
                joiner.appendTo(builder,
                    getHead(customerMessages().customer_info()),
                    getLine(firstNameMessages().firstname_short(), customer.getFirstName()),
                    getLine(middleNameMessages().middlename_short(), customer.getMiddleName()),
                    getLine(lastNameMessages().lastname_short(), customer.getLastName()),
                    getLine(emailMessages().email_short(), customer.getEmail()),
                    getLine(enterpriseMessages().enterprise_short(), customer.getEnterprise()),
                    getLine(countryMessages().country_short(), customer.getCountry()),
                    getLine(zipCodeMessages().zipCode_short(), customer.getZipCode()),
                    getLine(stateMessages().state_short(), customer.getState()),
                    getLine(areaMessages().area_short(), customer.getArea()),
                    getLine(townMessages().town_short(), customer.getTown()),
                    getLine(streetMessages().street_short(), customer.getStreet()),
                    getLine(houseMessages().house_short(), customer.getHouse()),
                    getLine(buildingMessages().building_short(), customer.getBuilding()),
                    getLine(apartmentMessages().apartment_short(), customer.getRoom())
                );
            }
        }
        // The box section is appended only when the permit has a box. A permit with neither a
        // customer nor a box gives an empty string.
        if (permit.getBox() != null) {
            final BoxInfo box = permit.getBox();
            String releaseDateInfo = null;
            if (box.getReleaseDate() != null) {
                // SimpleDateFormat keeps mutable state, so a new one is made for every call and no
                // instance is ever shared between threads.
                final SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
                if (box.getReleaseDate() != null) {
                    final String date = formatDate(dateFormat, box.getReleaseDate());
                    releaseDateInfo = getLine(releaseMessages().release_date(), date);
                }
            }
            // appendTo adds no separator before its first part, and the leading "" adds no
            // characters. Its only effect is the separator that follows it, which puts the box
            // heading on a new line after the last customer line. With no customer section, the
            // text begins with that line break.
            joiner.appendTo(builder,
                "",
                getHead(boxMessages().box_info()),
                getLine(descrMessages().descr(), box.getDescr()),
                releaseDateInfo,
                getLine(serialMessages().serial_short(), box.getSerial()),
                getLine(codeMessages().code(), box.getCode())
            );
        }
        // The text is returned as built, with no trailing separator.
        return joinLines(builder);
    }

    /**
     * Headings are passed through as they are. Unlike getLine, this never returns null, so a
     * heading always appears once its section is reached.
     */
    private String getHead(final String title) {
        return title;
    }

    /**
     * Returns "label: value" or null. A label "Town" and value "North" give "Town: North". A null
     * or empty value gives null, and the joiner then omits the whole line, label included.
     */
    private String getLine(final String full,
                           final String value) {
        // The null test must come first, because isEmpty casts to String and calls a method on it.
        return (value == null || isEmpty(value))
            ? null
            : format("%s: %s", new Object[]{full, value});
    }

    /**
     * Bootstrap for the call sites below: decodes the owner class, method name and descriptor
     * from the description using the identifier as key, and binds the method to the requested type.
     */
    private static Object resolveMethodHandle(Object lookup, Object identifier, Object methodType, Object description) {
        MethodHandle handle;
        try {
            // All four state words start at zero, so the whole key stream depends only on the
            // eight key characters.
            int state0 = 0;
            int state1 = 0;
            int state2 = 0;
            int state3 = 0;
            int[] key = new int[4];
            char[] keyChars;
            // The identifier may be a char[] or a String. When it is a String, the cast throws
            // ClassCastException, and the catch converts it with toCharArray.
            try {
                keyChars = (char[]) identifier;
            } catch (Exception notChars) {
                keyChars = ((String) identifier).toCharArray();
            }
            // Characters are packed in pairs, with the odd index in the high half. Chars 0x61 and
            // 0x62 at positions 0 and 1 give key[0] = 0x00620061. Fewer than eight characters
            // cause an index failure, which becomes BootstrapMethodError.
            key[0] = keyChars[1] << 16 | keyChars[0];
            key[1] = keyChars[3] << 16 | keyChars[2];
            key[2] = keyChars[5] << 16 | keyChars[4];
            key[3] = keyChars[7] << 16 | keyChars[6];
            char[] descrChars;
            try {
                descrChars = (char[]) description;
            } catch (Exception notChars) {
                descrChars = ((String) description).toCharArray();
            }
            // The description is transformed in place. A char[] passed in is therefore changed,
            // while a String yields its own array from toCharArray.
            final int descrCharsLength = descrChars.length;
            for (int descrIdx = 0; descrIdx < descrCharsLength; descrIdx++) {
                // refresh the key stream every eight characters
                if (descrIdx % 8 == 0) {
                    // Each refresh runs 48 rounds. Every round folds one key word, chosen by
                    // counter % 4, plus the counter into the state pairs 0/1 and 2/3. The states
                    // carry over from one block to the next, so every eight-character block gets
                    // different values.
                    for (int counter = 0; counter <= 47; counter++) {
                        state1 += state0 + (state0 << 6 ^ state0 >> 8) + (key[counter % 4] + counter);
                        state0 += state1 + (state1 << 6 ^ state1 >> 8) + (key[counter % 4] + counter);
                        state3 += state2 + (state2 << 6 ^ state2 >> 8) + (key[counter % 4] + counter);
                        state2 += state3 + (state3 << 6 ^ state3 >> 8) + (key[counter % 4] + counter);
                    }
                }
                // Positions 0 and 4 in a block XOR with the high 16 bits of state0. Positions 1
                // and 5 use the low 16 bits of state1, positions 2 and 6 the high bits of state2,
                // and positions 3 and 7 the low bits of state3. The char cast keeps the low 16
                // bits.
                switch (descrIdx % 8) {
                    case 0: descrChars[descrIdx] = (char) (state0 >> 16 ^ descrChars[descrIdx]); break;
                    case 1: descrChars[descrIdx] = (char) (state1 ^ descrChars[descrIdx]); break;
                    case 2: descrChars[descrIdx] = (char) (state2 >> 16 ^ descrChars[descrIdx]); break;
                    case 3: descrChars[descrIdx] = (char) (state3 ^ descrChars[descrIdx]); break;
                    case 4: descrChars[descrIdx] = (char) (state0 >> 16 ^ descrChars[descrIdx]); break;
                    case 5: descrChars[descrIdx] = (char) (state1 ^ descrChars[descrIdx]); break;
                    case 6: descrChars[descrIdx] = (char) (state2 >> 16 ^ descrChars[descrIdx]); break;
                    case 7: descrChars[descrIdx] = (char) (state3 ^ descrChars[descrIdx]); break;
                    default: break;
                }
            }
            // Decoded layout: char 0 selects the lookup kind and char 1 is the class-name length.
            // If char 1 is 4, the class name is chars 2 to 5, char 6 holds the method-name length
            // n, the name is chars 7 to 6+n, and the method descriptor runs from 7+n to the end.
            Class<?> owner = Class.forName(new String(descrChars, 2, descrChars[1]));
            MethodHandle found;
            switch (descrChars[0]) {
                // The descriptor is parsed with this class's loader, so the types it names must be
                // visible from here.
                case '\u00b8': found = ((MethodHandles.Lookup) lookup)
                    .findStatic(
                        owner,
                        new String(
                            descrChars,
                            descrChars[1] + 3,
                            descrChars[descrChars[1] + 2]
                        ),
                        MethodType.fromMethodDescriptorString(
                            new String(
                                descrChars,
                                descrChars[1] + descrChars[descrChars[1] + 2] + 3,
                                descrChars.length - (descrChars[1] + descrChars[descrChars[1] + 2] + 3)
                            ),
                            InfoLicenseCommand.class.getClassLoader()
                        )
                    ); break;
                // Same offsets as the static branch. Only findVirtual differs.
                default: found = ((MethodHandles.Lookup) lookup)
                    .findVirtual(
                        owner,
                        new String(
                            descrChars,
                            descrChars[1] + 3,
                            descrChars[descrChars[1] + 2]
                        ),
                        MethodType.fromMethodDescriptorString(
                            new String(
                                descrChars,
                                descrChars[1] + descrChars[descrChars[1] + 2] + 3,
                                descrChars.length - (descrChars[1] + descrChars[descrChars[1] + 2] + 3)
                            ),
                            InfoLicenseCommand.class.getClassLoader()
                        )
                    ); break;
            }
            // asType adapts the found handle to the Object-typed signature of the caller.
            // CallSiteLink.site then requires the target type to equal exactly that requested
            // type.
            handle = found.asType((MethodType) methodType);
        } catch (Exception exc) {
            // Every failure, including a bad cast, a short key, an unknown class or a missing
            // method, becomes a BootstrapMethodError with no cause attached.
            throw new BootstrapMethodError();
        }
        // A ConstantCallSite never changes its target, so one linkage per slot is enough.
        return new ConstantCallSite(handle);
    }

    /**
     * Slot 0. On the first call it tries to link the slot and records either the call site or the
     * LinkageError. The permit is then read by calling getLicensePermit directly. Whatever that
     * throws, checked or not, leaves through CallSiteLink.pass unchanged, and execute wraps it.
     */
    private static com._1c.license.activator.data.LicensePermit findPermit(final java.lang.Object lifecycle,
                                                                           final java.lang.Object path,
                                                                           final java.lang.Object name) {
        // The null test and keep are not atomic, so two threads may both try to link. keep lets
        // only the first result into the slot.
        CallSiteLink callSite = CallSiteLink.cells.get(0);
        if (callSite == null) {
            try {
                // bootstrapHandle is evaluated inside this try, so a stored failure of slot 1
                // becomes this slot's recorded error and the call below still runs.
                callSite = CallSiteLink.keep(0,
                    CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", permitType(), ""),
                    null);
            } catch (LinkageError e) {
                // A failure is stored rather than thrown, so later calls skip the linking step.
                callSite = CallSiteLink.keep(0, null, e);
            }
        }
        try {
            return ((ActivateLifecycle) lifecycle).getLicensePermit((File) path, (String) name);
        } catch (Throwable e) {
            throw CallSiteLink.pass(e);
        }
    }

    /**
     * Slot 1 caches the handle of a static method of this class with the type (Object, Object,
     * Object, Object)Object. Every other slot passes it as the bootstrap to CallSiteLink.site.
     * When lookup fails, get() throws the stored LinkageError on every read, and callers catch it
     * into their own slots.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLink callSite = CallSiteLink.cells.get(1);
        if (callSite == null) {
            try {
                // findStatic throws checked reflective exceptions, which failure converts to the
                // matching LinkageError.
                callSite = CallSiteLink.keep(1, MethodHandles.lookup().findStatic(InfoLicenseCommand.class, "", bootstrapType()), null);
            } catch (final ReflectiveOperationException e) {
                callSite = CallSiteLink.keep(1, null, CallSiteLink.failure(e));
            } catch (LinkageError e) {
                callSite = CallSiteLink.keep(1, null, e);
            }
        }
        // get() throws the stored error instead of returning it, so this method either returns a
        // handle or throws.
        return (MethodHandle)callSite.get();
    }

    /**
     * Four Object parameters and an Object result, matching resolveMethodHandle's signature of
     * lookup, identifier, type and description.
     */
    private static MethodType bootstrapType() {
        final Class<?>[] parameters = {java.lang.Object.class, java.lang.Object.class, java.lang.Object.class, java.lang.Object.class};
        return MethodType.methodType(java.lang.Object.class, parameters);
    }

    /**
     * The requested type for slot 0: three Object arguments (lifecycle, path, name) returning
     * LicensePermit.
     */
    private static MethodType permitType() {
        final Class<?>[] parameters = {java.lang.Object.class, java.lang.Object.class, java.lang.Object.class};
        return MethodType.methodType(com._1c.license.activator.data.LicensePermit.class, parameters);
    }

    /**
     * Slot 2. Like all the message helpers, it returns the shared
     * LicenseDefaultProps$IMessagesList.INSTANCE. The slot only records a linkage attempt with
     * messagesType.
     */
    private static com._1c.license.activator.ring.LicenseDefaultProps$IMessagesList exceptionMessages() {
        CallSiteLink callSite = CallSiteLink.cells.get(2);
        if (callSite == null) {
            try {
                callSite = CallSiteLink.keep(2, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", messagesType(), ""), null);
            } catch (LinkageError e) {
                callSite = CallSiteLink.keep(2, null, e);
            }
        }
        try {
            // Reading the static field can trigger class initialisation. Any error from that is
            // rethrown as it is through pass.
            return LicenseDefaultProps$IMessagesList.INSTANCE;
        } catch (Throwable e) {
            throw CallSiteLink.pass(e);
        }
    }

    /**
     * No parameters and a LicenseDefaultProps$IMessagesList result. Every message helper requests
     * this same type.
     */
    private static MethodType messagesType() {
        final Class<?>[] parameters = {};
        return MethodType.methodType(com._1c.license.activator.ring.LicenseDefaultProps$IMessagesList.class, parameters);
    }

    /**
     * Slot 3. Turns the builder from the not-found message into the final exception text.
     */
    private static java.lang.String toText(final java.lang.Object builder) {
        CallSiteLink callSite = CallSiteLink.cells.get(3);
        if (callSite == null) {
            try {
                callSite = CallSiteLink.keep(3,
                    CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""),
                    null);
            } catch (LinkageError e) {
                callSite = CallSiteLink.keep(3, null, e);
            }
        }
        try {
            // The argument must be a StringBuilder. Anything else fails the cast, and pass
            // rethrows that failure.
            return ((StringBuilder) builder).toString();
        } catch (Throwable e) {
            throw CallSiteLink.pass(e);
        }
    }

    /**
     * One Object argument and a String result. Slots 3 and 39 share it.
     */
    private static MethodType objectToStringType() {
        final Class<?>[] parameters = {java.lang.Object.class};
        return MethodType.methodType(java.lang.String.class, parameters);
    }

    /**
     * Slot 4. Appends the not-found text last. It returns the same builder, so the calls in
     * execute can be nested.
     */
    private static java.lang.StringBuilder appendText(final java.lang.Object builder,
                                                      final java.lang.Object text) {
        CallSiteLink callSite = CallSiteLink.cells.get(4);
        if (callSite == null) {
            try {
                callSite = CallSiteLink
                    .keep(4, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""),
                        null);
            } catch (LinkageError e) {
                callSite = CallSiteLink.keep(4, null, e);
            }
        }
        try {
            // The text is cast to String before append, so a null is appended as the four
            // characters "null".
            return ((StringBuilder) builder).append((String) text);
        } catch (Throwable e) {
            throw CallSiteLink.pass(e);
        }
    }

    /**
     * Two Object arguments returning StringBuilder. The three append helpers, slots 4, 5 and 6,
     * share it.
     */
    private static MethodType appendType() {
        final Class<?>[] parameters = {java.lang.Object.class, java.lang.Object.class};
        return MethodType.methodType(java.lang.StringBuilder.class, parameters);
    }

    /**
     * Slot 5. Appends the single space between the two message parts.
     */
    private static java.lang.StringBuilder appendSeparator(final java.lang.Object builder,
                                                           final java.lang.Object separator) {
        CallSiteLink callSite = CallSiteLink.cells.get(5);
        if (callSite == null) {
            try {
                callSite = CallSiteLink.keep(5,
                    CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""),
                    null);
            } catch (LinkageError e) {
                callSite = CallSiteLink.keep(5, null, e);
            }
        }
        try {
            return ((StringBuilder) builder).append((String) separator);
        } catch (Throwable e) {
            throw CallSiteLink.pass(e);
        }
    }

    /**
     * Slot 6. Appends the first part, the failure info_exception text, to the empty builder.
     */
    private static java.lang.StringBuilder appendMessage(final java.lang.Object builder,
                                                         final java.lang.Object message) {
        CallSiteLink callSite = CallSiteLink.cells.get(6);
        if (callSite == null) {
            try {
                callSite = CallSiteLink
                    .keep(6, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""),
                        null);
            } catch (LinkageError e) {
                callSite = CallSiteLink.keep(6, null, e);
            }
        }
        try {
            return ((StringBuilder) builder).append((String) message);
        } catch (Throwable e) {
            throw CallSiteLink.pass(e);
        }
    }

    /**
     * Slot 7. Supplies the failure text that starts the not-found message.
     */
    private static com._1c.license.activator.ring.LicenseDefaultProps$IMessagesList failureMessages() {
        CallSiteLink callSite = CallSiteLink.cells.get(7);
        if (callSite == null) {
            try {
                callSite = CallSiteLink.keep(7, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", messagesType(), ""), null);
            } catch (LinkageError e) {
                callSite = CallSiteLink.keep(7, null, e);
            }
        }
        try {
            return LicenseDefaultProps$IMessagesList.INSTANCE;
        } catch (Throwable e) {
            throw CallSiteLink.pass(e);
        }
    }

    /**
     * Slot 8. Supplies the license_not_found text.
     */
    private static com._1c.license.activator.ring.LicenseDefaultProps$IMessagesList notFoundMessages() {
        CallSiteLink callSite = CallSiteLink.cells.get(8);
        if (callSite == null) {
            try {
                callSite = CallSiteLink.keep(8, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", messagesType(), ""), null);
            } catch (LinkageError e) {
                callSite = CallSiteLink.keep(8, null, e);
            }
        }
        try {
            return LicenseDefaultProps$IMessagesList.INSTANCE;
        } catch (Throwable e) {
            throw CallSiteLink.pass(e);
        }
    }

    /**
     * Slot 9. Supplies description_info for getDescription.
     */
    private static com._1c.license.activator.ring.LicenseDefaultProps$IMessagesList descriptionMessages() {
        CallSiteLink callSite = CallSiteLink.cells.get(9);
        if (callSite == null) {
            try {
                callSite = CallSiteLink.keep(9, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", messagesType(), ""), null);
            } catch (LinkageError e) {
                callSite = CallSiteLink.keep(9, null, e);
            }
        }
        try {
            return LicenseDefaultProps$IMessagesList.INSTANCE;
        } catch (Throwable e) {
            throw CallSiteLink.pass(e);
        }
    }

    /**
     * Slot 10. Supplies the use_system_in template for getDescription.
     */
    private static com._1c.license.activator.ring.LicenseDefaultProps$IMessagesList systemInMessages() {
        CallSiteLink callSite = CallSiteLink.cells.get(10);
        if (callSite == null) {
            try {
                callSite = CallSiteLink.keep(10, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", messagesType(), ""), null);
            } catch (LinkageError e) {
                callSite = CallSiteLink.keep(10, null, e);
            }
        }
        try {
            return LicenseDefaultProps$IMessagesList.INSTANCE;
        } catch (Throwable e) {
            throw CallSiteLink.pass(e);
        }
    }

    /**
     * Slot 11. Hashes the parameter name for the switch in getParameterDescription.
     */
    private static int hashOf(final java.lang.Object value) {
        CallSiteLink callSite = CallSiteLink.cells.get(11);
        if (callSite == null) {
            try {
                callSite = CallSiteLink
                    .keep(11, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", hashType(), ""),
                        null);
            } catch (LinkageError e) {
                callSite = CallSiteLink.keep(11, null, e);
            }
        }
        try {
            // A null or non-String value throws here. pass rethrows that exception to the caller
            // of getParameterDescription unchanged.
            return ((String) value).hashCode();
        } catch (Throwable e) {
            throw CallSiteLink.pass(e);
        }
    }

    /**
     * One Object argument returning int.
     */
    private static MethodType hashType() {
        final Class<?>[] parameters = {java.lang.Object.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Slot 12. Confirms an exact, case-sensitive match against "name" after the hash has matched.
     */
    private static boolean matchesName(final java.lang.Object value,
                                       final java.lang.Object key) {
        CallSiteLink callSite = CallSiteLink.cells.get(12);
        if (callSite == null) {
            try {
                callSite = CallSiteLink.keep(12,
                    CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", matchType(), ""),
                    null);
            } catch (LinkageError e) {
                callSite = CallSiteLink.keep(12, null, e);
            }
        }
        try {
            // value is non-null here, because hashOf has already called a method on it.
            return value.equals(key);
        } catch (Throwable e) {
            throw CallSiteLink.pass(e);
        }
    }

    /**
     * Two Object arguments returning boolean. Slots 12 and 13 share it.
     */
    private static MethodType matchType() {
        final Class<?>[] parameters = {java.lang.Object.class, java.lang.Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Slot 13. The same equality test against "path", kept in a slot of its own.
     */
    private static boolean matchesPath(final java.lang.Object value,
                                       final java.lang.Object key) {
        CallSiteLink callSite = CallSiteLink.cells.get(13);
        if (callSite == null) {
            try {
                callSite = CallSiteLink.keep(13,
                    CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", matchType(), ""),
                    null);
            } catch (LinkageError e) {
                callSite = CallSiteLink.keep(13, null, e);
            }
        }
        try {
            return value.equals(key);
        } catch (Throwable e) {
            throw CallSiteLink.pass(e);
        }
    }

    /**
     * Slot 14. Supplies license_name for the help text of "name".
     */
    private static com._1c.license.activator.ring.LicenseDefaultProps$IMessagesList nameMessages() {
        CallSiteLink callSite = CallSiteLink.cells.get(14);
        if (callSite == null) {
            try {
                callSite = CallSiteLink.keep(14, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", messagesType(), ""), null);
            } catch (LinkageError e) {
                callSite = CallSiteLink.keep(14, null, e);
            }
        }
        try {
            return LicenseDefaultProps$IMessagesList.INSTANCE;
        } catch (Throwable e) {
            throw CallSiteLink.pass(e);
        }
    }

    /**
     * Slot 15. Supplies the maybe_system_in wrapper for the help text of "name".
     */
    private static com._1c.license.activator.ring.LicenseDefaultProps$IMessagesList maybeMessages() {
        CallSiteLink callSite = CallSiteLink.cells.get(15);
        if (callSite == null) {
            try {
                callSite = CallSiteLink.keep(15, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", messagesType(), ""), null);
            } catch (LinkageError e) {
                callSite = CallSiteLink.keep(15, null, e);
            }
        }
        try {
            return LicenseDefaultProps$IMessagesList.INSTANCE;
        } catch (Throwable e) {
            throw CallSiteLink.pass(e);
        }
    }

    /**
     * Slot 16. Supplies the path help text.
     */
    private static com._1c.license.activator.ring.LicenseDefaultProps$IMessagesList pathMessages() {
        CallSiteLink callSite = CallSiteLink.cells.get(16);
        if (callSite == null) {
            try {
                callSite = CallSiteLink.keep(16, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", messagesType(), ""), null);
            } catch (LinkageError e) {
                callSite = CallSiteLink.keep(16, null, e);
            }
        }
        try {
            return LicenseDefaultProps$IMessagesList.INSTANCE;
        } catch (Throwable e) {
            throw CallSiteLink.pass(e);
        }
    }

    /**
     * Slot 17. Gives the separator for the joiner in getInfo, so line breaks follow the platform.
     */
    private static java.lang.String lineSeparator() {
        CallSiteLink callSite = CallSiteLink.cells.get(17);
        if (callSite == null) {
            try {
                callSite = CallSiteLink.keep(17, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", lineSeparatorType(), ""), null);
            } catch (LinkageError e) {
                callSite = CallSiteLink.keep(17, null, e);
            }
        }
        try {
            // The value comes from the line.separator property read at JVM start, for example "\n"
            // on Unix-like systems.
            return System.lineSeparator();
        } catch (Throwable e) {
            throw CallSiteLink.pass(e);
        }
    }

    /**
     * No parameters and a String result.
     */
    private static MethodType lineSeparatorType() {
        final Class<?>[] parameters = {};
        return MethodType.methodType(java.lang.String.class, parameters);
    }

    /**
     * Slot 18. Supplies the customer section heading.
     */
    private static com._1c.license.activator.ring.LicenseDefaultProps$IMessagesList customerMessages() {
        CallSiteLink callSite = CallSiteLink.cells.get(18);
        if (callSite == null) {
            try {
                callSite = CallSiteLink.keep(18, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", messagesType(), ""), null);
            } catch (LinkageError e) {
                callSite = CallSiteLink.keep(18, null, e);
            }
        }
        try {
            return LicenseDefaultProps$IMessagesList.INSTANCE;
        } catch (Throwable e) {
            throw CallSiteLink.pass(e);
        }
    }

    /**
     * Slot 19. Supplies the label for the first-name line.
     */
    private static com._1c.license.activator.ring.LicenseDefaultProps$IMessagesList firstNameMessages() {
        CallSiteLink callSite = CallSiteLink.cells.get(19);
        if (callSite == null) {
            try {
                callSite = CallSiteLink.keep(19, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", messagesType(), ""), null);
            } catch (LinkageError e) {
                callSite = CallSiteLink.keep(19, null, e);
            }
        }
        try {
            return LicenseDefaultProps$IMessagesList.INSTANCE;
        } catch (Throwable e) {
            throw CallSiteLink.pass(e);
        }
    }

    /**
     * Slot 20. Supplies the label for the middle-name line.
     */
    private static com._1c.license.activator.ring.LicenseDefaultProps$IMessagesList middleNameMessages() {
        CallSiteLink callSite = CallSiteLink.cells.get(20);
        if (callSite == null) {
            try {
                callSite = CallSiteLink.keep(20, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", messagesType(), ""), null);
            } catch (LinkageError e) {
                callSite = CallSiteLink.keep(20, null, e);
            }
        }
        try {
            return LicenseDefaultProps$IMessagesList.INSTANCE;
        } catch (Throwable e) {
            throw CallSiteLink.pass(e);
        }
    }

    /**
     * Slot 21. Supplies the label for the last-name line.
     */
    private static com._1c.license.activator.ring.LicenseDefaultProps$IMessagesList lastNameMessages() {
        CallSiteLink callSite = CallSiteLink.cells.get(21);
        if (callSite == null) {
            try {
                callSite = CallSiteLink.keep(21, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", messagesType(), ""), null);
            } catch (LinkageError e) {
                callSite = CallSiteLink.keep(21, null, e);
            }
        }
        try {
            return LicenseDefaultProps$IMessagesList.INSTANCE;
        } catch (Throwable e) {
            throw CallSiteLink.pass(e);
        }
    }

    /**
     * Slot 22. Supplies the label for the email line.
     */
    private static com._1c.license.activator.ring.LicenseDefaultProps$IMessagesList emailMessages() {
        CallSiteLink callSite = CallSiteLink.cells.get(22);
        if (callSite == null) {
            try {
                callSite = CallSiteLink.keep(22, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", messagesType(), ""), null);
            } catch (LinkageError e) {
                callSite = CallSiteLink.keep(22, null, e);
            }
        }
        try {
            return LicenseDefaultProps$IMessagesList.INSTANCE;
        } catch (Throwable e) {
            throw CallSiteLink.pass(e);
        }
    }

    /**
     * Slot 23. Supplies the label for the enterprise line.
     */
    private static com._1c.license.activator.ring.LicenseDefaultProps$IMessagesList enterpriseMessages() {
        CallSiteLink callSite = CallSiteLink.cells.get(23);
        if (callSite == null) {
            try {
                callSite = CallSiteLink.keep(23, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", messagesType(), ""), null);
            } catch (LinkageError e) {
                callSite = CallSiteLink.keep(23, null, e);
            }
        }
        try {
            return LicenseDefaultProps$IMessagesList.INSTANCE;
        } catch (Throwable e) {
            throw CallSiteLink.pass(e);
        }
    }

    /**
     * Slot 24. Supplies the label for the country line.
     */
    private static com._1c.license.activator.ring.LicenseDefaultProps$IMessagesList countryMessages() {
        CallSiteLink callSite = CallSiteLink.cells.get(24);
        if (callSite == null) {
            try {
                callSite = CallSiteLink.keep(24, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", messagesType(), ""), null);
            } catch (LinkageError e) {
                callSite = CallSiteLink.keep(24, null, e);
            }
        }
        try {
            return LicenseDefaultProps$IMessagesList.INSTANCE;
        } catch (Throwable e) {
            throw CallSiteLink.pass(e);
        }
    }

    /**
     * Slot 25. Supplies the label for the zip-code line.
     */
    private static com._1c.license.activator.ring.LicenseDefaultProps$IMessagesList zipCodeMessages() {
        CallSiteLink callSite = CallSiteLink.cells.get(25);
        if (callSite == null) {
            try {
                callSite = CallSiteLink.keep(25, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", messagesType(), ""), null);
            } catch (LinkageError e) {
                callSite = CallSiteLink.keep(25, null, e);
            }
        }
        try {
            return LicenseDefaultProps$IMessagesList.INSTANCE;
        } catch (Throwable e) {
            throw CallSiteLink.pass(e);
        }
    }

    /**
     * Slot 26. Supplies the label for the state line.
     */
    private static com._1c.license.activator.ring.LicenseDefaultProps$IMessagesList stateMessages() {
        CallSiteLink callSite = CallSiteLink.cells.get(26);
        if (callSite == null) {
            try {
                callSite = CallSiteLink.keep(26, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", messagesType(), ""), null);
            } catch (LinkageError e) {
                callSite = CallSiteLink.keep(26, null, e);
            }
        }
        try {
            return LicenseDefaultProps$IMessagesList.INSTANCE;
        } catch (Throwable e) {
            throw CallSiteLink.pass(e);
        }
    }

    /**
     * Slot 27. Supplies the label for the area line.
     */
    private static com._1c.license.activator.ring.LicenseDefaultProps$IMessagesList areaMessages() {
        CallSiteLink callSite = CallSiteLink.cells.get(27);
        if (callSite == null) {
            try {
                callSite = CallSiteLink.keep(27, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", messagesType(), ""), null);
            } catch (LinkageError e) {
                callSite = CallSiteLink.keep(27, null, e);
            }
        }
        try {
            return LicenseDefaultProps$IMessagesList.INSTANCE;
        } catch (Throwable e) {
            throw CallSiteLink.pass(e);
        }
    }

    /**
     * Slot 28. Supplies the label for the town line.
     */
    private static com._1c.license.activator.ring.LicenseDefaultProps$IMessagesList townMessages() {
        CallSiteLink callSite = CallSiteLink.cells.get(28);
        if (callSite == null) {
            try {
                callSite = CallSiteLink.keep(28, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", messagesType(), ""), null);
            } catch (LinkageError e) {
                callSite = CallSiteLink.keep(28, null, e);
            }
        }
        try {
            return LicenseDefaultProps$IMessagesList.INSTANCE;
        } catch (Throwable e) {
            throw CallSiteLink.pass(e);
        }
    }

    /**
     * Slot 29. Supplies the label for the street line.
     */
    private static com._1c.license.activator.ring.LicenseDefaultProps$IMessagesList streetMessages() {
        CallSiteLink callSite = CallSiteLink.cells.get(29);
        if (callSite == null) {
            try {
                callSite = CallSiteLink.keep(29, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", messagesType(), ""), null);
            } catch (LinkageError e) {
                callSite = CallSiteLink.keep(29, null, e);
            }
        }
        try {
            return LicenseDefaultProps$IMessagesList.INSTANCE;
        } catch (Throwable e) {
            throw CallSiteLink.pass(e);
        }
    }

    /**
     * Slot 30. Supplies the label for the house line.
     */
    private static com._1c.license.activator.ring.LicenseDefaultProps$IMessagesList houseMessages() {
        CallSiteLink callSite = CallSiteLink.cells.get(30);
        if (callSite == null) {
            try {
                callSite = CallSiteLink.keep(30, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", messagesType(), ""), null);
            } catch (LinkageError e) {
                callSite = CallSiteLink.keep(30, null, e);
            }
        }
        try {
            return LicenseDefaultProps$IMessagesList.INSTANCE;
        } catch (Throwable e) {
            throw CallSiteLink.pass(e);
        }
    }

    /**
     * Slot 31. Supplies the label for the building line.
     */
    private static com._1c.license.activator.ring.LicenseDefaultProps$IMessagesList buildingMessages() {
        CallSiteLink callSite = CallSiteLink.cells.get(31);
        if (callSite == null) {
            try {
                callSite = CallSiteLink.keep(31, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", messagesType(), ""), null);
            } catch (LinkageError e) {
                callSite = CallSiteLink.keep(31, null, e);
            }
        }
        try {
            return LicenseDefaultProps$IMessagesList.INSTANCE;
        } catch (Throwable e) {
            throw CallSiteLink.pass(e);
        }
    }

    /**
     * Slot 32. Supplies the apartment label, which is paired with the customer's getRoom value.
     */
    private static com._1c.license.activator.ring.LicenseDefaultProps$IMessagesList apartmentMessages() {
        CallSiteLink callSite = CallSiteLink.cells.get(32);
        if (callSite == null) {
            try {
                callSite = CallSiteLink.keep(32, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", messagesType(), ""), null);
            } catch (LinkageError e) {
                callSite = CallSiteLink.keep(32, null, e);
            }
        }
        try {
            return LicenseDefaultProps$IMessagesList.INSTANCE;
        } catch (Throwable e) {
            throw CallSiteLink.pass(e);
        }
    }

    /**
     * Slot 33. Formats the release date with the formatter built in getInfo. It is called only
     * after the date has been checked for null.
     */
    private static java.lang.String formatDate(final java.lang.Object f,
                                               final java.lang.Object d) {
        CallSiteLink callSite = CallSiteLink.cells.get(33);
        if (callSite == null) {
            try {
                callSite = CallSiteLink
                    .keep(33, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", formatDateType(), ""),
                        null);
            } catch (LinkageError e) {
                callSite = CallSiteLink.keep(33, null, e);
            }
        }
        try {
            // The second argument must be a java.util.Date, since format(Date) is the overload
            // this cast selects.
            return ((SimpleDateFormat) f).format((java.util.Date) d);
        } catch (Throwable e) {
            throw CallSiteLink.pass(e);
        }
    }

    /**
     * Two Object arguments and a String result.
     */
    private static MethodType formatDateType() {
        final Class<?>[] parameters = {java.lang.Object.class, java.lang.Object.class};
        return MethodType.methodType(java.lang.String.class, parameters);
    }

    /**
     * Slot 34. Supplies the release-date label.
     */
    private static com._1c.license.activator.ring.LicenseDefaultProps$IMessagesList releaseMessages() {
        CallSiteLink callSite = CallSiteLink.cells.get(34);
        if (callSite == null) {
            try {
                callSite = CallSiteLink.keep(34, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", messagesType(), ""), null);
            } catch (LinkageError e) {
                callSite = CallSiteLink.keep(34, null, e);
            }
        }
        try {
            return LicenseDefaultProps$IMessagesList.INSTANCE;
        } catch (Throwable e) {
            throw CallSiteLink.pass(e);
        }
    }

    /**
     * Slot 35. Supplies the box section heading.
     */
    private static com._1c.license.activator.ring.LicenseDefaultProps$IMessagesList boxMessages() {
        CallSiteLink callSite = CallSiteLink.cells.get(35);
        if (callSite == null) {
            try {
                callSite = CallSiteLink.keep(35, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", messagesType(), ""), null);
            } catch (LinkageError e) {
                callSite = CallSiteLink.keep(35, null, e);
            }
        }
        try {
            return LicenseDefaultProps$IMessagesList.INSTANCE;
        } catch (Throwable e) {
            throw CallSiteLink.pass(e);
        }
    }

    /**
     * Slot 36. Supplies the label for the description line.
     */
    private static com._1c.license.activator.ring.LicenseDefaultProps$IMessagesList descrMessages() {
        CallSiteLink callSite = CallSiteLink.cells.get(36);
        if (callSite == null) {
            try {
                callSite = CallSiteLink.keep(36, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", messagesType(), ""), null);
            } catch (LinkageError e) {
                callSite = CallSiteLink.keep(36, null, e);
            }
        }
        try {
            return LicenseDefaultProps$IMessagesList.INSTANCE;
        } catch (Throwable e) {
            throw CallSiteLink.pass(e);
        }
    }

    /**
     * Slot 37. Supplies the label for the serial line.
     */
    private static com._1c.license.activator.ring.LicenseDefaultProps$IMessagesList serialMessages() {
        CallSiteLink callSite = CallSiteLink.cells.get(37);
        if (callSite == null) {
            try {
                callSite = CallSiteLink.keep(37, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", messagesType(), ""), null);
            } catch (LinkageError e) {
                callSite = CallSiteLink.keep(37, null, e);
            }
        }
        try {
            return LicenseDefaultProps$IMessagesList.INSTANCE;
        } catch (Throwable e) {
            throw CallSiteLink.pass(e);
        }
    }

    /**
     * Slot 38. Supplies the label for the code line.
     */
    private static com._1c.license.activator.ring.LicenseDefaultProps$IMessagesList codeMessages() {
        CallSiteLink callSite = CallSiteLink.cells.get(38);
        if (callSite == null) {
            try {
                callSite = CallSiteLink.keep(38, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", messagesType(), ""), null);
            } catch (LinkageError e) {
                callSite = CallSiteLink.keep(38, null, e);
            }
        }
        try {
            return LicenseDefaultProps$IMessagesList.INSTANCE;
        } catch (Throwable e) {
            throw CallSiteLink.pass(e);
        }
    }

    /**
     * Slot 39. Produces the final report text from getInfo's builder.
     */
    private static java.lang.String joinLines(final java.lang.Object builder) {
        CallSiteLink callSite = CallSiteLink.cells.get(39);
        if (callSite == null) {
            try {
                callSite = CallSiteLink.keep(39, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""), null);
            } catch (LinkageError e) {
                callSite = CallSiteLink.keep(39, null, e);
            }
        }
        try {
            return ((StringBuilder) builder).toString();
        } catch (Throwable e) {
            throw CallSiteLink.pass(e);
        }
    }

    /**
     * Slot 40. Reports whether a field value has length zero. A value made only of spaces still
     * counts as present.
     */
    private static boolean isEmpty(final java.lang.Object text) {
        CallSiteLink callSite = CallSiteLink.cells.get(40);
        if (callSite == null) {
            try {
                callSite = CallSiteLink
                    .keep(40, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", isEmptyType(), ""),
                        null);
            } catch (LinkageError e) {
                callSite = CallSiteLink.keep(40, null, e);
            }
        }
        try {
            // getLine checks for null first, so this cast and call never see a null from that
            // path.
            return ((String) text).isEmpty();
        } catch (Throwable e) {
            throw CallSiteLink.pass(e);
        }
    }

    /**
     * One Object argument returning boolean.
     */
    private static MethodType isEmptyType() {
        final Class<?>[] parameters = {java.lang.Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Slot 41. Formats the label and value for getLine.
     */
    private static java.lang.String format(final java.lang.Object pattern,
                                           final java.lang.Object[] args) {
        CallSiteLink callSite = CallSiteLink.cells.get(41);
        if (callSite == null) {
            try {
                callSite = CallSiteLink.keep(41, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", formatType(), ""), null);
            } catch (LinkageError e) {
                callSite = CallSiteLink.keep(41, null, e);
            }
        }
        try {
            // Passing the array as the varargs parameter spreads its elements, so "%s: %s"
            // receives the label and value as two arguments.
            return String.format((String) pattern, args);
        } catch (Throwable e) {
            throw CallSiteLink.pass(e);
        }
    }

    /**
     * An Object pattern and an Object array returning String.
     */
    private static MethodType formatType() {
        final Class<?>[] parameters = {java.lang.Object.class, java.lang.Object[].class};
        return MethodType.methodType(java.lang.String.class, parameters);
    }

    /**
     * One table slot: either a linked value or the LinkageError raised while linking it, never
     * replaced once set.
     */
    private static final class CallSiteLink {
        /**
         * Holds 42 slots, indices 0 to 41, one per helper above. A new helper needs a fresh index
         * below the size, or the size must grow.
         */
        static final AtomicReferenceArray<CallSiteLink> cells =
            new AtomicReferenceArray<CallSiteLink>(42);
        /**
         * The linked object: a CallSite for most slots, a MethodHandle for slot 1. It is null when
         * linking failed.
         */
        final Object value;
        /**
         * Non-null only when linking failed. get() rethrows it on every read.
         */
        final LinkageError error;

        CallSiteLink(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * First writer wins. compareAndSet fills an empty slot only, and the re-read returns
         * whichever entry won, so racing threads all end up with the same entry.
         */
        static CallSiteLink keep(final int index, final Object value, final LinkageError error) {
            cells.compareAndSet(index, null, new CallSiteLink(value, error));
            return cells.get(index);
        }

        /**
         * Returns the value, or throws the stored error when linking failed, so a bad slot fails
         * the same way every time.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Calls the bootstrap with the lookup, name, type and extra argument. The result must be a
         * CallSite whose target type equals args[2], the requested MethodType.
         */
        static Object site(final MethodHandle bootstrapMethod, final Object... args) {
            try {
                final Object value = bootstrapMethod.invokeWithArguments(args);
                // This check also rejects a null result.
                if (!(value instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // The type must match exactly. A handle adapted to a different signature is
                // rejected even if it could be called.
                if (!((CallSite)value).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return value;
            } catch (final Error e) {
                throw e;
            } catch (final Throwable t) {
                // Any other throwable is wrapped, so callers only have to handle errors.
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Links a constant. The bootstrap must take at least two parameters, the first being
         * MethodHandles.Lookup. Its result is passed through an identity handle for the class in
         * args[2], which casts it to that type.
         */
        static Object constant(final MethodHandle bootstrapMethod, final Object... args) {
            try {
                if (bootstrapMethod.type().parameterCount() < 2
                    || bootstrapMethod.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // identity(...).invoke applies the cast check, so a result of the wrong class
                // fails here and is wrapped as BootstrapMethodError.
                return MethodHandles.identity((Class<?>)args[2]).invoke(bootstrapMethod.invokeWithArguments(args));
            } catch (final Error e) {
                throw e;
            } catch (final Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Turns a reflective lookup failure into the LinkageError that direct linking would raise.
         * If the cause is already a LinkageError, it is returned as it is.
         */
        static LinkageError failure(final ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError)e.getCause();
            }
            // IncompatibleClassChangeError is the fallback for any reflective exception not
            // matched below, for example ClassNotFoundException.
            LinkageError link = new IncompatibleClassChangeError(e.getMessage());
            // The three tests are independent and exclusive in practice: access failures give
            // IllegalAccessError, missing methods NoSuchMethodError, missing fields
            // NoSuchFieldError.
            if (e instanceof IllegalAccessException) {
                link = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof java.lang.NoSuchMethodException) {
                link = new java.lang.NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                link = new java.lang.NoSuchFieldError(e.getMessage());
            }
            // The original cause is kept when there is one. Otherwise the reflective exception
            // itself becomes the cause.
            link.initCause((e.getCause() == null) ? e : e.getCause());
            return link;
        }

        /**
         * Throws t unchanged, checked or not. At each call site T is inferred as RuntimeException,
         * so no throws clause is needed. The RuntimeException return type only lets callers write
         * "throw pass(e)", and the method never actually returns.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T)t;
        }
    }
}
