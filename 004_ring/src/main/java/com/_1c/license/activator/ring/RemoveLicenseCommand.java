/*
 * Removes a license by name from a license storage directory and reports the outcome as localized
 * text. execute picks the storage location, calls LicenseStorage.removeLicense with the name and
 * the all flag, and turns exceptions or an empty result into CommandFailedException. Every message
 * lookup, string append, hash and equality check goes through a private static helper. On its
 * first call, each helper tries to link a call site through the bootstrap method, records the
 * outcome in its own slot of the shared Linkage.cells array, and then performs its operation
 * directly. The slots are shared by all instances and each is filled at most once.
 */
package com._1c.license.activator.ring;

import com._1c.license.activator.hard.LicensePath;
import com._1c.license.activator.storage.LicenseStorage;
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
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * Команда удаления лицензии по имени из хранилища.
 */
public final class RemoveLicenseCommand extends Command<String> {

    /**
     * Required option; it is the name passed to removeLicense and the name formatted into the
     * success message.
     */
    @NamedParam(
            name = "name",
            required = true)
    private String name;

    /**
     * Optional storage location; when absent, execute replaces it with the default from
     * LicensePath, and the field keeps that value for later calls on the same instance.
     */
    @NamedParam(
            name = "path")
    private File path;

    /**
     * Passed unchanged as the second argument of removeLicense; stays false when the option is not
     * given.
     */
    @NamedParam(
            name = "all")
    private boolean all;

    @Override
    public String execute(CommandContext context) throws CommandFailedException {
        // Holds what removeLicense reports as removed; only its emptiness is checked, so its
        // element type does not matter here.
        List<?> removed;
        // Any exception from resolving the default path, opening the storage or removing, checked
        // or unchecked, is wrapped with the generic removal-failure message, keeping the original
        // as cause.
        try {
            if (path == null) {
                path = new LicensePath().getPath();
            }
            LicenseStorage storage = new LicenseStorage(path);
            removed = storage.removeLicense(name, this.all);
        } catch (Exception e) {
            throw new CommandFailedException(failureMessages().remove_exception(), e);
        }
        // An empty result means nothing was removed and is still a failure; the message is the
        // removal-failure text, one space, then the not-found text, so parts X and Y give "X Y".
        if (removed.isEmpty()) {
            throw new CommandFailedException(
                    toText(
                            appendMessage(
                                    appendSeparator(
                                        append(
                                            new StringBuilder(),
                                            removeMessages().remove_exception()),
                                        " "),
                                    notFoundMessages().license_not_found())));
        }
        // Reached only when at least one entry was removed; the message uses the requested name,
        // not the removed entries.
        return licenseRemovedMessages().license_removed(name);
    }

    /**
     * The description comes from the shared messages instance through cell 9.
     */
    public String getDescription() {
        return descriptionMessages().description_remove();
    }

    /**
     * Maps an option name to its help text in two steps: a hash switch plus an exact equals check
     * choose an index, then a second switch picks the message.
     */
    public String getParameterDescription(String parameterName) {
        int index = -1;
        // A null name fails here: the cast succeeds, but hashCode throws NullPointerException,
        // which hashOf rethrows unchanged.
        switch (hashOf(parameterName)) {
            // Each case constant is String.hashCode of the literal compared next; for "all",
            // 97*31*31 + 108*31 + 108 = 93217 + 3348 + 108 = 96673.
            case 96673:
                // The equals check rejects other strings that share the hash; they leave index at
                // -1.
                if (isRemoveAllKey(parameterName, "all")) {
                    index = 2;
                }
                break;
            case 3373707:
                if (isNameKey(parameterName, "name")) {
                    index = 0;
                }
                break;
            case 3433509:
                if (isPathKey(parameterName, "path")) {
                    index = 1;
                }
                break;
            default:
                break;
        }
        // Indices follow the field order: 0 name, 1 path, 2 all. Any other value, including -1 for
        // unknown or differently cased names, returns null rather than throwing.
        switch (index) {
            case 0:
                return nameMessages().license_name();
            case 1:
                return pathMessages().path();
            case 2:
                return removeAllMessages().remove_all();
            default:
                return null;
        }
    }

    /**
     * Расшифровывает описание целевого метода и связывает его с точкой вызова.
     */
    private static Object bootstrap(Object lookup, Object key, Object type, Object encoded) {
        // The loop body runs once: attempt becomes 2 before any work, so an exception that reaches
        // the continue ends the loop and the method throws BootstrapMethodError instead of
        // retrying.
        int attempt = 0;
        while (attempt == 0) {
            MethodHandle handle;
            try {
                attempt = 2;
                // The four 32-bit state words start at zero on every call, so the same key and
                // data always give the same result.
                int s0 = 0;
                int s1 = 0;
                int s2 = 0;
                int s3 = 0;
                int[] keyWords = new int[4];
                int keyAttempt = 0;
                char[] keyChars;
                // ключ передаётся либо массивом символов, либо строкой
                while (true) {
                    if (keyAttempt != 0) {
                        keyChars = ((String) key).toCharArray();
                        break;
                    }
                    // The first pass tries the char[] cast; a ClassCastException leaves keyAttempt
                    // at 2, so the retry reads the key as a String, and any other type fails there
                    // and ends the bootstrap.
                    try {
                        keyAttempt = 2;
                        keyChars = (char[]) key;
                    } catch (Exception castFailure) {
                        continue;
                    }
                    break;
                }
                // Only the first eight key characters are used, packed in pairs into four ints
                // with the odd-index character in the high 16 bits; a shorter key throws
                // ArrayIndexOutOfBoundsException and the bootstrap fails.
                keyWords[0] = keyChars[1] << 16 | keyChars[0];
                keyWords[1] = keyChars[3] << 16 | keyChars[2];
                keyWords[2] = keyChars[5] << 16 | keyChars[4];
                keyWords[3] = keyChars[7] << 16 | keyChars[6];
                int dataAttempt = 0;
                char[] data;
                // Uses the same char[]-then-String fallback as the key; a char[] argument is
                // transformed in place, so the caller's array is overwritten.
                while (true) {
                    if (dataAttempt != 0) {
                        data = ((String) encoded).toCharArray();
                        break;
                    }
                    try {
                        dataAttempt += 2;
                        data = (char[]) encoded;
                    } catch (Exception castFailure) {
                        continue;
                    }
                    break;
                }
                int length = data.length;
                // Each character is XORed with a keystream. At every eighth position the state
                // advances by 48 rounds that mix in all four key words, and the state carries on
                // from block to block rather than resetting.
                for (int position = 0; position < length; position++) {
                    if (position % 8 == 0) {
                        for (int round = 0; round <= 47; round++) {
                            // Additions and shifts wrap in 32-bit int arithmetic; >> 8 is an
                            // arithmetic shift, so sign bits feed back into the state.
                            s1 += s0 + (s0 << 6 ^ s0 >> 8) + (keyWords[round % 4] + round);
                            s0 += s1 + (s1 << 6 ^ s1 >> 8) + (keyWords[round % 4] + round);
                            s3 += s2 + (s2 << 6 ^ s2 >> 8) + (keyWords[round % 4] + round);
                            s2 += s3 + (s3 << 6 ^ s3 >> 8) + (keyWords[round % 4] + round);
                        }
                    }
                    // Positions 0 and 2 take the high 16 bits of s0 and s2, positions 1 and 3 take
                    // the low 16 bits of s1 and s3 through the char cast, and positions 4 to 7
                    // reuse the same pattern.
                    switch (position % 8) {
                        case 0:
                            data[position] = (char) (s0 >> 16 ^ data[position]);
                            break;
                        case 1:
                            data[position] = (char) (s1 ^ data[position]);
                            break;
                        case 2:
                            data[position] = (char) (s2 >> 16 ^ data[position]);
                            break;
                        case 3:
                            data[position] = (char) (s3 ^ data[position]);
                            break;
                        case 4:
                            data[position] = (char) (s0 >> 16 ^ data[position]);
                            break;
                        case 5:
                            data[position] = (char) (s1 ^ data[position]);
                            break;
                        case 6:
                            data[position] = (char) (s2 >> 16 ^ data[position]);
                            break;
                        case 7:
                            data[position] = (char) (s3 ^ data[position]);
                            break;
                        default:
                            break;
                    }
                }
                // Layout after decoding: data[1] is the length L of the class name stored from
                // index 2, data[L+2] is the length N of the member name stored from index L+3, and
                // the descriptor runs from L+N+3 to the end. With L = 5 and N = 3, the name is
                // data[8..10] and the descriptor starts at 11.
                Class<?> owner = Class.forName(new String(data, 2, data[1]));
                MethodHandle target;
                // первый символ задаёт вид вызова: 0xB8 — статический метод
                switch (data[0]) {
                    case '\u00b8':
                        // The descriptor is resolved with this class's loader, so every type it
                        // names must be visible to that loader.
                        target = ((MethodHandles.Lookup) lookup)
                                .findStatic(owner, new String(data, data[1] + 3, data[data[1] + 2]),
                                MethodType.fromMethodDescriptorString(new String(data, data[1] + data[data[1] + 2] + 3,
                                data.length - (data[1] + data[data[1] + 2] + 3)),
                                RemoveLicenseCommand.class.getClassLoader()));
                        break;
                    // Any other kind is looked up as a virtual method on the owner, so the
                    // receiver becomes the handle's first parameter.
                    default:
                        target = ((MethodHandles.Lookup) lookup)
                                .findVirtual(owner, new String(data, data[1] + 3, data[data[1] + 2]),
                                MethodType.fromMethodDescriptorString(new String(data, data[1] + data[data[1] + 2] + 3,
                                data.length - (data[1] + data[data[1] + 2] + 3)),
                                RemoveLicenseCommand.class.getClassLoader()));
                        break;
                }
                // asType adapts the found handle to the type the call site asked for; an
                // incompatible type throws WrongMethodTypeException, which is caught like any
                // lookup failure.
                handle = target.asType((MethodType) type);
            } catch (Exception e) {
                continue;
            }
            // A ConstantCallSite fixes its target permanently, so decoding runs once per linked
            // site.
            return new ConstantCallSite(handle);
        }
        throw new BootstrapMethodError();
    }

    /**
     * The first call links cell 0 and stores either the call site or the LinkageError raised;
     * later calls skip linking. The value returned is the shared INSTANCE either way, because this
     * path does not read the stored entry.
     */
    private static LicenseDefaultProps$IMessagesList failureMessages() {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", messagesType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                // A LinkageError from bootstrapHandle or site is recorded instead of thrown, so
                // the message access below still runs.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            return LicenseDefaultProps$IMessagesList.INSTANCE;
        } catch (Throwable thrown) {
            // Anything thrown while reading INSTANCE, such as an error from class initialization,
            // is rethrown unwrapped through pass.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Looks up this class's static bootstrap method once and keeps the handle in cell 1, or the
     * LinkageError explaining why the lookup failed.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(RemoveLicenseCommand.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                // Reflective failures become the matching LinkageError, so callers need only one
                // catch type.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // get rethrows a stored error on every call, so a failed lookup fails each caller the same
        // way instead of retrying.
        return (MethodHandle) linked.get();
    }

    /**
     * Must match bootstrap's signature exactly, four Object parameters returning Object, or
     * findStatic finds nothing.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, Object.class, Object.class, Object.class, Object.class);
    }

    /**
     * A zero-argument type returning the messages interface, used by every message-accessor site.
     */
    private static MethodType messagesType() {
        return MethodType.methodType(LicenseDefaultProps$IMessagesList.class, new Class<?>[0]);
    }

    /**
     * Cell 2; the argument must be a StringBuilder, or the cast throws ClassCastException, which
     * is rethrown as is.
     */
    private static String toText(Object value) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return ((StringBuilder) value).toString();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * One Object parameter and a String result, matching toText.
     */
    private static MethodType stringType() {
        return MethodType.methodType(String.class, Object.class);
    }

    /**
     * Cell 3; appends to the given builder and returns that same builder, which is what lets
     * execute nest the calls; a null message appends "null", as StringBuilder does.
     */
    private static StringBuilder appendMessage(Object builder, Object message) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringBuilderType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return ((StringBuilder) builder).append((String) message);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by the three append helpers: two Object parameters and a StringBuilder result.
     */
    private static MethodType stringBuilderType() {
        return MethodType.methodType(StringBuilder.class, Object.class, Object.class);
    }

    /**
     * Cell 4; the same operation as appendMessage with its own slot, used in execute for the
     * single space.
     */
    private static StringBuilder appendSeparator(Object builder, Object separator) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringBuilderType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return ((StringBuilder) builder).append((String) separator);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 5; the innermost append in execute, which writes the removal-failure text into a fresh
     * builder.
     */
    private static StringBuilder append(Object builder, Object message) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringBuilderType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return ((StringBuilder) builder).append((String) message);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 6; returns the same shared instance as the other message accessors, only the slot
     * differs.
     */
    private static LicenseDefaultProps$IMessagesList removeMessages() {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", messagesType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return LicenseDefaultProps$IMessagesList.INSTANCE;
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 7, which supplies the not-found text.
     */
    private static LicenseDefaultProps$IMessagesList notFoundMessages() {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", messagesType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return LicenseDefaultProps$IMessagesList.INSTANCE;
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 8, used for the success message.
     */
    private static LicenseDefaultProps$IMessagesList licenseRemovedMessages() {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", messagesType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return LicenseDefaultProps$IMessagesList.INSTANCE;
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 9, used only by getDescription.
     */
    private static LicenseDefaultProps$IMessagesList descriptionMessages() {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", messagesType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return LicenseDefaultProps$IMessagesList.INSTANCE;
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 10; returns String.hashCode, and getParameterDescription compares the result against
     * literal hash values, so any other hash here would break every case there.
     */
    private static int hashOf(Object value) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return ((String) value).hashCode();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * One Object parameter and an int result, matching hashOf.
     */
    private static MethodType intType() {
        return MethodType.methodType(int.class, Object.class);
    }

    /**
     * Cell 11; calls equals on the first argument, which is never null here because hashOf has
     * already dereferenced it.
     */
    private static boolean isRemoveAllKey(Object value, Object key) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return value.equals(key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Two Object parameters and a boolean result, shared by the three key checks.
     */
    private static MethodType booleanType() {
        return MethodType.methodType(boolean.class, Object.class, Object.class);
    }

    /**
     * Cell 12, the same check for "name".
     */
    private static boolean isNameKey(Object value, Object key) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return value.equals(key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 13, the same check for "path".
     */
    private static boolean isPathKey(Object value, Object key) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return value.equals(key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 14, the help text for name.
     */
    private static LicenseDefaultProps$IMessagesList nameMessages() {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", messagesType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return LicenseDefaultProps$IMessagesList.INSTANCE;
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 15, the help text for path.
     */
    private static LicenseDefaultProps$IMessagesList pathMessages() {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", messagesType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return LicenseDefaultProps$IMessagesList.INSTANCE;
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 16, the highest index used, which is why cells holds 17 entries.
     */
    private static LicenseDefaultProps$IMessagesList removeAllMessages() {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", messagesType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return LicenseDefaultProps$IMessagesList.INSTANCE;
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Лениво связанные точки вызова и результаты их связывания.
     */
    private static final class Linkage {
        /**
         * One slot per helper, indices 0 to 16; an empty slot means not yet linked, and a filled
         * slot is never replaced.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(17);
        /**
         * Holds either the linked object or, when linking failed, the error to rethrow; every keep
         * call passes null for one of the two.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet fills only an empty slot, so when two threads link the same index the
         * first result wins, both callers return it, and the other Linkage is dropped.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A stored error is thrown again on every call without wrapping, so callers see the
         * original LinkageError type.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * The arguments are lookup, name, type and data, in the order bootstrap expects. The
         * result must be a CallSite whose target type equals the requested type in arguments[2];
         * otherwise ClassCastException or WrongMethodTypeException is raised and wrapped below.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                // Errors, including LinkageErrors, pass through unchanged; every other throwable
                // is wrapped in BootstrapMethodError, so callers that catch LinkageError also
                // catch it.
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires a bootstrap whose first parameter is a Lookup and which takes at least two
         * parameters. Its result is passed through an identity handle for the class in
         * arguments[2], which casts it; a wrong type ends in BootstrapMethodError.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Turns a reflective failure into a LinkageError, preferring one already present as cause;
         * NoSuchMethodException becomes NoSuchMethodError, for example, and anything unmatched
         * becomes IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            // This default is overwritten by the checks below; the three exception types are
            // distinct classes, so at most one of them applies.
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            // The new error's cause is the reflective exception itself, or that exception's own
            // cause when it has one.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        // пробрасывает любое исключение без обёртки
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // Declared to return RuntimeException so callers can write throw pass(e) and satisfy
            // the compiler; the cast to T is erased, so a checked exception leaves without being
            // declared or wrapped.
            throw (T) thrown;
        }
    }
}
