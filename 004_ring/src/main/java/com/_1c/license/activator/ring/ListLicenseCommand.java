/*
 * Lists the license entries stored in a directory as one string, one entry per line, and supplies
 * the help text for the command and its path parameter. execute picks the directory, reads the
 * entries through LicenseStorage and joins them; any failure becomes a CommandFailedException.
 * Each helper such as separator, hashOf or errorMessages first records one linkage attempt in its
 * own slot of the shared Linkage cell array, then computes its value directly. The bootstrap
 * handle for those attempts comes from lookup, which is cached in cell 1. Slots are written at
 * most once, so concurrent first calls settle on one stored outcome.
 */
package com._1c.license.activator.ring;

import com._1c.license.activator.hard.LicensePath;
import com._1c.license.activator.storage.LicenseStorage;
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
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * Produces a String result: the joined license entries.
 */
public final class ListLicenseCommand extends Command<String> {

    /**
     * Optional directory to read licenses from; when it is left null, execute supplies a default.
     */
    @NamedParam(name = "path")
    private File path;

    @Override
    public String execute(CommandContext context) throws CommandFailedException {
        try {
            // The default from LicensePath is stored back into the field, so later execute calls
            // on the same instance reuse it instead of asking again.
            if (path == null) {
                path = new LicensePath().getPath();
            }
            // The list is raw, so the joiner turns each element into text with its toString.
            List licensesList = new LicenseStorage(path).getLicensesList();
            // skipNulls drops null entries: entries A, null, B give A, line separator, B. An empty
            // list gives an empty string.
            return Joiner.on(separator()).skipNulls().join(licensesList);
        } catch (Exception e) {
            // Any exception, whether from LicensePath, the storage read or joining, is wrapped
            // with the localized list error text, and the original is kept as the cause.
            throw new CommandFailedException(errorMessages().list_exception(), e);
        }
    }

    @Override
    public final String getDescription() {
        return descriptionMessages().description_list();
    }

    @Override
    public final String getParameterDescription(String paramName) {
        // index stays -1 for an unknown name, which makes the second switch return null. A null
        // paramName fails earlier, in hashOf, with a NullPointerException that is rethrown
        // unchanged.
        int index = -1;
        // string switch: hash code first, then equality
        switch (hashOf(paramName)) {
            // Two different strings can share a hash, so only the equals test confirms the name.
            case 3433509:
                if (equals(paramName, "path")) {
                    index = 0;
                }
                break;
            default:
                break;
        }
        switch (index) {
            case 0:
                return pathMessages().path();
            default:
                return null;
        }
    }

    // Decodes the owner class, member name and descriptor and binds them to a constant call site.
    private static Object bootstrapCallSite(Object lookup, Object name, Object type, Object info) {
        try {
            int check0 = 0;
            int check1 = 0;
            int check2 = 0;
            int check3 = 0;
            // check4 holds four key ints built from the first eight chars of name, two per int,
            // with the odd-index char in the high half: chars k0, k1 give k1 << 16 | k0. A name
            // shorter than eight chars fails here, and the outer catch reports it as a
            // BootstrapMethodError.
            int check4[] = new int[4];
            char[] key;
            // name and info may arrive as char arrays or strings. A failed cast falls back to
            // toCharArray, so a char array is changed in place while a string is copied.
            try {
                key = (char[]) name;
            } catch (Exception e) {
                key = ((String) name).toCharArray();
            }
            check4[0] = key[1] << 16 | key[0];
            check4[1] = key[3] << 16 | key[2];
            check4[2] = key[5] << 16 | key[4];
            check4[3] = key[7] << 16 | key[6];
            char[] chars;
            try {
                chars = (char[]) info;
            } catch (Exception e) {
                chars = ((String) info).toCharArray();
            }
            // At the start of each block of eight chars, the four running sums are mixed through
            // 48 rounds keyed by check4. Each char is then XORed with a 16-bit slice: positions 0
            // and 4 use the high half of check0, 1 and 5 the low half of check1, 2 and 6 the high
            // half of check2, 3 and 7 the low half of check3. The sums carry over between blocks.
            for (int i = 0; i < chars.length; ++i) {
                if (i % 8 == 0) {
                    for (int cycle = 0; cycle <= 47; ++cycle) {
                        check1 += check0 + (check0 << 6 ^ check0 >> 8) + (check4[cycle % 4] + cycle);
                        check0 += check1 + (check1 << 6 ^ check1 >> 8) + (check4[cycle % 4] + cycle);
                        check3 += check2 + (check2 << 6 ^ check2 >> 8) + (check4[cycle % 4] + cycle);
                        check2 += check3 + (check3 << 6 ^ check3 >> 8) + (check4[cycle % 4] + cycle);
                    }
                }
                switch (i % 8) {
                case 0:
                    chars[i] ^= (char) (check0 >> 16);
                    break;
                case 1:
                    chars[i] ^= (char) check1;
                    break;
                case 2:
                    chars[i] ^= (char) (check2 >> 16);
                    break;
                case 3:
                    chars[i] ^= (char) check3;
                    break;
                case 4:
                    chars[i] ^= (char) (check0 >> 16);
                    break;
                case 5:
                    chars[i] ^= (char) check1;
                    break;
                case 6:
                    chars[i] ^= (char) (check2 >> 16);
                    break;
                case 7:
                    chars[i] ^= (char) check3;
                    break;
                }
            }
            // Layout of the decoded text: char 0 selects the lookup kind, char 1 gives the owner
            // name length n, the owner name follows, then one char gives the member name length m,
            // then the member name; the rest is the descriptor. With n = 3, the owner name is
            // chars 2 to 4, the length char is at 5 and the member name starts at 6.
            String intm = new String(chars);
            Class<?> owner = Class.forName(intm.substring(2, 2 + intm.charAt(1)));
            String descr = intm.substring(2 + intm.charAt(1) + 1 + intm.charAt(2 + intm.charAt(1)));
            String header = intm.substring(2 + intm.charAt(1) + 1, 2 + intm.charAt(1) + 1 + intm.charAt(2 + intm.charAt(1)));
            MethodHandle mh;
            // Only the value 184 selects findStatic; any other value uses findVirtual.
            switch (intm.charAt(0)) {
            case 184:
                mh = ((MethodHandles.Lookup) lookup).findStatic(owner, header, MethodType.fromMethodDescriptorString(descr, ListLicenseCommand.class.getClassLoader()));
                break;
            default:
                mh = ((MethodHandles.Lookup) lookup).findVirtual(owner, header, MethodType.fromMethodDescriptorString(descr, ListLicenseCommand.class.getClassLoader()));
                break;
            }
            // asType adapts the handle to the requested call-site type, so a compatible but not
            // identical handle still links. A constant site is never relinked.
            return new ConstantCallSite(mh.asType((MethodType) type));
        } catch (Exception e) {
            // Every failure, from casts, indexing, class loading or lookup, becomes a
            // BootstrapMethodError with no cause attached.
            throw new BootstrapMethodError();
        }
    }

    private static String separator() {
        // Cell 0 is linked on first use only; a LinkageError during linking is stored in the cell
        // instead of propagating.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0,
                        Linkage.site(lookup(), MethodHandles.lookup(), "", sepType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // The separator itself comes straight from the platform, whatever the cell holds. Any
            // throwable is rethrown unchanged through sneakyThrow.
            return System.lineSeparator();
        } catch (Throwable thrown) {
            throw Linkage.sneakyThrow(thrown);
        }
    }

    private static MethodHandle lookup() {
        // Cell 1 holds the bootstrap handle that the other cells link through. A reflective
        // failure is converted by Linkage.failure and cached, so get throws the same error on this
        // and every later call.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(ListLicenseCommand.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // Four Object parameters and an Object result, the same shape as bootstrapCallSite.
        return MethodType.methodType(Object.class, Object.class, Object.class, Object.class, Object.class);
    }

    private static MethodType sepType() {
        return MethodType.methodType(String.class);
    }

    private static LicenseDefaultProps$IMessagesList errorMessages() {
        // Cell 2 follows the same link-once pattern; the message bundle returned is the shared
        // INSTANCE.
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2,
                        Linkage.site(lookup(), MethodHandles.lookup(), "", msgType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return LicenseDefaultProps$IMessagesList.INSTANCE;
        } catch (Throwable thrown) {
            throw Linkage.sneakyThrow(thrown);
        }
    }

    private static MethodType msgType() {
        return MethodType.methodType(LicenseDefaultProps$IMessagesList.class);
    }

    private static LicenseDefaultProps$IMessagesList descriptionMessages() {
        // Cell 3 follows the same link-once pattern, and the same shared bundle is returned.
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3,
                        Linkage.site(lookup(), MethodHandles.lookup(), "", msgType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return LicenseDefaultProps$IMessagesList.INSTANCE;
        } catch (Throwable thrown) {
            throw Linkage.sneakyThrow(thrown);
        }
    }

    private static int hashOf(Object value) {
        // Cell 4 follows the same pattern; the cast means a non-String argument fails with a
        // ClassCastException.
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4,
                        Linkage.site(lookup(), MethodHandles.lookup(), "", hashType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return ((String) value).hashCode();
        } catch (Throwable thrown) {
            throw Linkage.sneakyThrow(thrown);
        }
    }

    private static MethodType hashType() {
        return MethodType.methodType(Integer.TYPE, Object.class);
    }

    private static boolean equals(Object path, Object path2) {
        // Cell 5 follows the same pattern; the comparison calls equals on the first argument, so a
        // null first argument throws.
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5,
                        Linkage.site(lookup(), MethodHandles.lookup(), "", equalsType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return path.equals(path2);
        } catch (Throwable thrown) {
            throw Linkage.sneakyThrow(thrown);
        }
    }

    private static MethodType equalsType() {
        return MethodType.methodType(Boolean.TYPE, Object.class, Object.class);
    }

    private static LicenseDefaultProps$IMessagesList pathMessages() {
        // Cell 6 follows the same pattern, and the same shared bundle is returned.
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6,
                        Linkage.site(lookup(), MethodHandles.lookup(), "", msgType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return LicenseDefaultProps$IMessagesList.INSTANCE;
        } catch (Throwable thrown) {
            throw Linkage.sneakyThrow(thrown);
        }
    }

    // Lazily linked call sites, one cell per site; a linkage failure is cached and rethrown.
    private static final class Linkage {
        /**
         * Seven slots, indices 0 to 6, one per helper above. A slot never returns to null once
         * set.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(7);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet lets only the first writer win. Later writers get the winner's entry
            // back, so racing first calls all see one outcome.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A cached failure is thrown as the same error object on every call.
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * arguments[2] is the expected MethodType, and the produced site's target must match it
         * exactly. A mismatch or a non-CallSite result is wrapped in BootstrapMethodError, while
         * Errors pass through unchanged.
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
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * The bootstrap must have at least two parameters, the first being a Lookup. Its result is
         * passed through an identity handle for the class at arguments[2], which casts it to that
         * class.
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
         * A LinkageError cause is returned as is. Otherwise IllegalAccessException maps to
         * IllegalAccessError, NoSuchMethodException to NoSuchMethodError, NoSuchFieldException to
         * NoSuchFieldError, and anything else to IncompatibleClassChangeError, with the cause, or
         * the exception itself, attached.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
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
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Because of erasure the cast is unchecked, so a checked exception escapes without a
         * throws clause. The RuntimeException return type lets callers write throw, and the method
         * never returns normally.
         */
        static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
