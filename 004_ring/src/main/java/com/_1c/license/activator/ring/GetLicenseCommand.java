/*
 * Implements a ring command that finds an encrypted license by the required name parameter in a
 * license storage directory, then either returns it as the command result or writes it to a file.
 * execute resolves the directory, falling back to LicensePath when path is unset, queries
 * LicenseStorage, takes the first match and hands it to ActivateLifecycle.putFile when an output
 * file is set. Messages and string operations go through static helpers that first record a
 * one-time linking outcome in a shared Linkage cell array, then do the operation directly.
 * bootstrap decodes a packed method reference with a key-driven keystream and links it as a
 * constant call site.
 */
package com._1c.license.activator.ring;

import com._1c.license.activator.file.FileWriteException;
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

public final class GetLicenseCommand extends Command<String> {

  /**
   * Kind tag compared with the first decoded character in bootstrap: this value selects
   * findStatic, and any other value falls through to findVirtual.
   */
  private static final char STATIC_METHOD = 184;

  /**
   * Путь для поиска лицензии кодом имени
   */
  @NamedParam(name = "path")
  private File path;
  /**
   * Код искомой версии лицензии
   */
  @NamedParam(name = "name", required = true)
  private String name;
  /**
   * Путь для сохранения полученной лицензии
   */
  @NamedParam(name = "license")
  private File output;

  /**
   * The result starts as the "license received" message and is returned as is when the license
   * goes to a file; with no output file the license text replaces it.
   */
  @Override
  public String execute(CommandContext context) throws CommandFailedException {

    String result = licenseReceivedMessage().license_received();
    // Wraps the context logger and the process standard streams; it is only used here to write the
    // license file.
    ActivateLifecycle activateLifecycle =
        new ActivateLifecycle(context.getLogger(), System.in, System.out);

    // Stays null only if the try below throws, and in that case execute leaves through the
    // CommandFailedException, so the isEmpty check never sees null.
    List<String> licenses = null;
    // Any exception from resolving the default path, opening the storage or searching it becomes
    // one CommandFailedException with the generic exception message, with the original as its
    // cause.
    try {
      if (path == null) {
        LicensePath licensePath = new LicensePath();
        // Assigns the field, not a local, so a later execute on the same instance reuses this
        // resolved directory.
        this.path = licensePath.getPath();
      }
      LicenseStorage storage = new LicenseStorage(path);
      // поиск шифрованной версии лицензии
      licenses = storage.getEncryptedLicensesByName(name);
    } catch (Exception e) {
      throw new CommandFailedException(exceptionMessage().get_exception(), e);
    }
    // No license with that name gives a failure whose text is built left to right: the exception
    // text, then a single space, then the "license not found" text, and toText turns the builder
    // into the message.
    if (licenses.isEmpty()) {
      String s = toText(appendNotFoundText(appendDecoded(appendExceptionText(new StringBuilder(),
          notFoundExceptionMessage().get_exception()),
          " "),
          licenseNotFoundMessage().license_not_found()));
      throw new CommandFailedException(s);
    }

    // Only FileWriteException is translated here; any other exception thrown while writing leaves
    // the method unchanged.
    try {
      // первая лицензия из списка
      final String encryptedLicense = licenses.get(0);

      if (output != null) {
        writeLicense(activateLifecycle, output, encryptedLicense);
      } else {
        result = encryptedLicense;
      }
    } catch (FileWriteException ex) {
      throw new CommandFailedException(exceptionMessageWrite().get_exception(), ex);
    }

    return result;
  }

  /**
   * The description comes from the shared messages instance reached through descriptionMessage.
   */
  public final String getDescription() {
    return descriptionMessage().description_get();
  }

  /**
   * Returns the help text for one named parameter, or null for any name that is not declared on
   * this command.
   */
  public final String getParameterDescription(String param) {
    int index = -1;
    // First narrows by the string's hash code, then confirms with equals inside each case, so
    // another string with the same hash gets null and not a wrong description; a null param throws
    // NullPointerException from hashCode.
    switch (parameterHash(param)) {
      case 3373707:
        if (isLicenseNameParam(param, "name")) {
          index = 0;
        }
        break;
      case 3433509:
        if (isPathParam(param, "path")) {
          index = 2;
        }
        break;
      case 166757441:
        if (isFileLicenseParam(param, "license")) {
          index = 1;
        }
        break;
      default:
        break;
    }
    // Maps the matched name to its message: name gives 0, license gives 1, path gives 2, and no
    // match leaves -1 and returns null.
    switch (index) {
      case 0:
        return licenseNameMessage().license_name();
      case 1:
        return fileLicenseMessage().file_license();
      case 2:
        return pathMessage().path();
      default:
        return null;
    }
  }

  /**
   * All four arguments are typed Object: lookup must be a MethodHandles.Lookup and type a
   * MethodType, while the key and the packed reference may each be a char array or a String.
   */
  private static Object bootstrap(
      final Object lookup,
      final Object encodedKey,
      final Object type,
      final Object encodedParts) {
    MethodHandle handle;
    try {
      // the key arrives either as a char array or as a string
      char[] key;
      // A failed char[] cast throws ClassCastException, which is caught so the String cast can be
      // tried; if both casts fail, the outer catch turns it into BootstrapMethodError.
      try {
        key = (char[]) encodedKey;
      } catch (Exception e) {
        key = ((String) encodedKey).toCharArray();
      }
      // Packs the first eight key characters into four 32-bit words, odd-indexed character in the
      // high half; for example key[0] = 0x0001 and key[1] = 0x0002 give 0x00020001. A key shorter
      // than eight characters throws and ends in BootstrapMethodError.
      int[] keyWords = new int[4];
      keyWords[0] = key[1] << 16 | key[0];
      keyWords[1] = key[3] << 16 | key[2];
      keyWords[2] = key[5] << 16 | key[4];
      keyWords[3] = key[7] << 16 | key[6];

      char[] parts;
      try {
        // When a char array is passed it is decoded in place, so the caller's array is
        // overwritten; a String is copied first by toCharArray.
        parts = (char[]) encodedParts;
      } catch (Exception e) {
        parts = ((String) encodedParts).toCharArray();
      }

      // The four accumulators start at zero and are never reset, so each refresh continues from
      // the previous state and the whole stream depends on the position from the start.
      int x0 = 0;
      int x1 = 0;
      int y0 = 0;
      int y1 = 0;
      int length = parts.length;
      for (int index = 0; index < length; index++) {
        // the keystream is refreshed every eight characters
        if (index % 8 == 0) {
          for (int round = 0; round <= 47; round++) {
            // Int arithmetic wraps on overflow and >> is an arithmetic shift, so the mixing is
            // defined for every value; the round number is added to the key word so each round
            // differs even with repeated words.
            x1 += x0 + (x0 << 6 ^ x0 >> 8) + (keyWords[round % 4] + round);
            x0 += x1 + (x1 << 6 ^ x1 >> 8) + (keyWords[round % 4] + round);
            y1 += y0 + (y0 << 6 ^ y0 >> 8) + (keyWords[round % 4] + round);
            y0 += y1 + (y1 << 6 ^ y1 >> 8) + (keyWords[round % 4] + round);
          }
        }
        // Each slot XORs one 16-bit half into the character: slots 0 and 4 use the high half of
        // x0, 1 and 5 the low half of x1 left by the char cast, 2 and 6 the high half of y0, and 3
        // and 7 the low half of y1. XOR makes the same routine both encode and decode.
        switch (index % 8) {
          case 0:
            parts[index] = (char) (x0 >> 16 ^ parts[index]);
            break;
          case 1:
            parts[index] = (char) (x1 ^ parts[index]);
            break;
          case 2:
            parts[index] = (char) (y0 >> 16 ^ parts[index]);
            break;
          case 3:
            parts[index] = (char) (y1 ^ parts[index]);
            break;
          case 4:
            parts[index] = (char) (x0 >> 16 ^ parts[index]);
            break;
          case 5:
            parts[index] = (char) (x1 ^ parts[index]);
            break;
          case 6:
            parts[index] = (char) (y0 >> 16 ^ parts[index]);
            break;
          case 7:
            parts[index] = (char) (y1 ^ parts[index]);
            break;
          // Never taken, because index is non-negative and index % 8 lies in 0..7.
          default:
            break;
        }
      }
      // decoded layout: kind, owner name length, owner name, method name length, method name, descriptor
      Class<?> owner = Class.forName(new String(parts, 2, parts[1]));
      MethodHandle found;
      switch (parts[0]) {
        case STATIC_METHOD:
          found = ((MethodHandles.Lookup) lookup)
              .findStatic(owner, new String(parts, parts[1] + 3, parts[parts[1] + 2]),
                  MethodType.fromMethodDescriptorString(new String(parts, parts[1] + parts[parts[1] + 2] + 3,
                      parts.length - (parts[1] + parts[parts[1] + 2] + 3)),
                      GetLicenseCommand.class.getClassLoader()));
          break;
        default:
          found = ((MethodHandles.Lookup) lookup)
              .findVirtual(owner, new String(parts, parts[1] + 3, parts[parts[1] + 2]),
                  MethodType.fromMethodDescriptorString(new String(parts, parts[1] + parts[parts[1] + 2] + 3,
                      parts.length - (parts[1] + parts[parts[1] + 2] + 3)),
                      GetLicenseCommand.class.getClassLoader()));
          break;
      }
      // Adapts the found handle to the call site type; a type that cannot be adapted throws
      // WrongMethodTypeException, caught below.
      handle = found.asType((MethodType) type);
    } catch (Exception e) {
      throw new BootstrapMethodError();
    }
    return new ConstantCallSite(handle);
  }

  /**
   * Cell 0: the first call links and stores the outcome once, and a LinkageError, including one
   * rethrown by bootstrapHandle, is stored instead of propagating. Either way the shared INSTANCE
   * is returned.
   */
  private static LicenseDefaultProps$IMessagesList licenseReceivedMessage() {
    Linkage linked = Linkage.cells.get(0);
    if (linked == null) {
      try {
        linked = Linkage.keep(0,
            Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", messagesType(), ""),
            null);
      } catch (LinkageError error) {
        linked = Linkage.keep(0, null, error);
      }
    }
    try {
      return LicenseDefaultProps$IMessagesList.INSTANCE;
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Cell 1 holds the handle that every other helper passes to Linkage.site; a reflective failure
   * is stored as the matching LinkageError, and get rethrows that stored error on every later
   * call.
   */
  private static MethodHandle bootstrapHandle() {
    Linkage linked = Linkage.cells.get(1);
    if (linked == null) {
      try {
        linked = Linkage.keep(1,
            MethodHandles.lookup().findStatic(GetLicenseCommand.class, "", bootstrapType()),
            null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(1, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(1, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  /**
   * Four Object parameters returning Object, matching the signature of bootstrap.
   */
  private static MethodType bootstrapType() {
    Class<?>[] parameters = {Object.class, Object.class, Object.class, Object.class};
    return MethodType.methodType(Object.class, parameters);
  }

  /**
   * No parameters and the messages list as return type, shared by every message helper.
   */
  private static MethodType messagesType() {
    Class<?>[] parameters = {};
    return MethodType.methodType(LicenseDefaultProps$IMessagesList.class, parameters);
  }

  private static LicenseDefaultProps$IMessagesList exceptionMessage() {
    Linkage linked = Linkage.cells.get(2);
    if (linked == null) {
      try {
        linked = Linkage.keep(2,
            Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", messagesType(), ""),
            null);
      } catch (LinkageError error) {
        linked = Linkage.keep(2, null, error);
      }
    }
    try {
      return LicenseDefaultProps$IMessagesList.INSTANCE;
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Cell 3; any throwable from the conversion is rethrown unchanged through Linkage.pass.
   */
  private static String toText(Object builder) {
    Linkage linked = Linkage.cells.get(3);
    if (linked == null) {
      try {
        linked = Linkage.keep(3,
            Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", toTextType(), ""),
            null);
      } catch (LinkageError error) {
        linked = Linkage.keep(3, null, error);
      }
    }
    try {
      return ((StringBuilder) builder).toString();
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType toTextType() {
    Class<?>[] parameters = {Object.class};
    return MethodType.methodType(String.class, parameters);
  }

  /**
   * Cells 4, 5 and 6 back three separate append helpers that share one call type but keep their
   * own linking outcome, so a failure in one cell does not affect the others.
   */
  private static StringBuilder appendNotFoundText(Object builder, Object text) {
    Linkage linked = Linkage.cells.get(4);
    if (linked == null) {
      try {
        linked = Linkage.keep(4,
            Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""),
            null);
      } catch (LinkageError error) {
        linked = Linkage.keep(4, null, error);
      }
    }
    try {
      return ((StringBuilder) builder).append((String) text);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType appendType() {
    Class<?>[] parameters = {Object.class, Object.class};
    return MethodType.methodType(StringBuilder.class, parameters);
  }

  private static StringBuilder appendDecoded(Object builder, Object text) {
    Linkage linked = Linkage.cells.get(5);
    if (linked == null) {
      try {
        linked = Linkage.keep(5,
            Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""),
            null);
      } catch (LinkageError error) {
        linked = Linkage.keep(5, null, error);
      }
    }
    try {
      return ((StringBuilder) builder).append((String) text);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static StringBuilder appendExceptionText(Object builder, Object text) {
    Linkage linked = Linkage.cells.get(6);
    if (linked == null) {
      try {
        linked = Linkage.keep(6,
            Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""),
            null);
      } catch (LinkageError error) {
        linked = Linkage.keep(6, null, error);
      }
    }
    try {
      return ((StringBuilder) builder).append((String) text);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static LicenseDefaultProps$IMessagesList notFoundExceptionMessage() {
    Linkage linked = Linkage.cells.get(7);
    if (linked == null) {
      try {
        linked = Linkage.keep(7,
            Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", messagesType(), ""),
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

  private static LicenseDefaultProps$IMessagesList licenseNotFoundMessage() {
    Linkage linked = Linkage.cells.get(8);
    if (linked == null) {
      try {
        linked = Linkage.keep(8,
            Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", messagesType(), ""),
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
   * Cell 9; Linkage.pass rethrows the original throwable unwrapped, so a FileWriteException from
   * putFile reaches the catch in execute as the declared type.
   */
  private static void writeLicense(Object lifecycle, Object file, Object license)
      throws FileWriteException {
    Linkage linked = Linkage.cells.get(9);
    if (linked == null) {
      try {
        linked = Linkage.keep(9,
            Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", writeType(), ""),
            null);
      } catch (LinkageError error) {
        linked = Linkage.keep(9, null, error);
      }
    }
    try {
      ((ActivateLifecycle) lifecycle).putFile((File) file, (String) license);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType writeType() {
    Class<?>[] parameters = {Object.class, Object.class, Object.class};
    return MethodType.methodType(void.class, parameters);
  }

  private static LicenseDefaultProps$IMessagesList exceptionMessageWrite() {
    Linkage linked = Linkage.cells.get(10);
    if (linked == null) {
      try {
        linked = Linkage.keep(10,
            Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", messagesType(), ""),
            null);
      } catch (LinkageError error) {
        linked = Linkage.keep(10, null, error);
      }
    }
    try {
      return LicenseDefaultProps$IMessagesList.INSTANCE;
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static LicenseDefaultProps$IMessagesList descriptionMessage() {
    Linkage linked = Linkage.cells.get(11);
    if (linked == null) {
      try {
        linked = Linkage.keep(11,
            Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", messagesType(), ""),
            null);
      } catch (LinkageError error) {
        linked = Linkage.keep(11, null, error);
      }
    }
    try {
      return LicenseDefaultProps$IMessagesList.INSTANCE;
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Cell 12; casts to String, so a non-String argument throws ClassCastException and a null one
   * NullPointerException, both passed through as thrown.
   */
  private static int parameterHash(Object param) {
    Linkage linked = Linkage.cells.get(12);
    if (linked == null) {
      try {
        linked = Linkage.keep(12,
            Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", hashType(), ""),
            null);
      } catch (LinkageError error) {
        linked = Linkage.keep(12, null, error);
      }
    }
    try {
      return ((String) param).hashCode();
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType hashType() {
    Class<?>[] parameters = {Object.class};
    return MethodType.methodType(int.class, parameters);
  }

  /**
   * Cells 13, 14 and 15 back three equality checks sharing matchType; each calls equals on the
   * parameter, so the parameter must be non-null.
   */
  private static boolean isLicenseNameParam(Object param, Object key) {
    Linkage linked = Linkage.cells.get(13);
    if (linked == null) {
      try {
        linked = Linkage.keep(13,
            Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", matchType(), ""),
            null);
      } catch (LinkageError error) {
        linked = Linkage.keep(13, null, error);
      }
    }
    try {
      return param.equals(key);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType matchType() {
    Class<?>[] parameters = {Object.class, Object.class};
    return MethodType.methodType(boolean.class, parameters);
  }

  private static boolean isPathParam(Object param, Object key) {
    Linkage linked = Linkage.cells.get(14);
    if (linked == null) {
      try {
        linked = Linkage.keep(14,
            Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", matchType(), ""),
            null);
      } catch (LinkageError error) {
        linked = Linkage.keep(14, null, error);
      }
    }
    try {
      return param.equals(key);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static boolean isFileLicenseParam(Object param, Object key) {
    Linkage linked = Linkage.cells.get(15);
    if (linked == null) {
      try {
        linked = Linkage.keep(15,
            Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", matchType(), ""),
            null);
      } catch (LinkageError error) {
        linked = Linkage.keep(15, null, error);
      }
    }
    try {
      return param.equals(key);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static LicenseDefaultProps$IMessagesList licenseNameMessage() {
    Linkage linked = Linkage.cells.get(16);
    if (linked == null) {
      try {
        linked = Linkage.keep(16,
            Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", messagesType(), ""),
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

  private static LicenseDefaultProps$IMessagesList fileLicenseMessage() {
    Linkage linked = Linkage.cells.get(17);
    if (linked == null) {
      try {
        linked = Linkage.keep(17,
            Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", messagesType(), ""),
            null);
      } catch (LinkageError error) {
        linked = Linkage.keep(17, null, error);
      }
    }
    try {
      return LicenseDefaultProps$IMessagesList.INSTANCE;
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static LicenseDefaultProps$IMessagesList pathMessage() {
    Linkage linked = Linkage.cells.get(18);
    if (linked == null) {
      try {
        linked = Linkage.keep(18,
            Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", messagesType(), ""),
            null);
      } catch (LinkageError error) {
        linked = Linkage.keep(18, null, error);
      }
    }
    try {
      return LicenseDefaultProps$IMessagesList.INSTANCE;
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  // lazily linked call sites, one cell per site
  private static final class Linkage {
    /**
     * One slot per helper: indices 0 through 18 are each used by exactly one method, and a slot
     * stays null until its first call.
     */
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(19);
    /**
     * Holds the linked object when linking succeeded; error holds the failure otherwise.
     */
    final Object value;
    final LinkageError error;

    Linkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    /**
     * compareAndSet keeps only the first outcome stored in a cell, so concurrent first calls all
     * read back the same entry and a later success cannot replace a stored failure.
     */
    static Linkage keep(int cell, Object value, LinkageError error) {
      cells.compareAndSet(cell, null, new Linkage(value, error));
      return cells.get(cell);
    }

    /**
     * Rethrows the stored error on every call, so a failed link fails the same way each time it is
     * asked for.
     */
    Object get() {
      if (error != null) {
        throw error;
      }
      return value;
    }

    /**
     * Invokes the bootstrap with the given arguments, then checks that it produced a CallSite
     * whose target type equals the requested type in arguments[2]; Errors pass unchanged and any
     * other throwable is wrapped in BootstrapMethodError.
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
     * Requires a bootstrap with at least two parameters whose first is MethodHandles.Lookup, then
     * passes its result through an identity handle for the class in arguments[2], so a result of
     * the wrong type fails with ClassCastException wrapped in BootstrapMethodError.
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
     * Converts a reflective exception into the matching LinkageError: a LinkageError cause is
     * returned as is, otherwise access, method and field failures map to their Error forms, and
     * anything else becomes IncompatibleClassChangeError.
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
      // The cause is the wrapped exception's own cause when it has one, otherwise the exception
      // itself.
      error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
      return error;
    }

    // rethrows any throwable without wrapping it
    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
      throw (T) thrown;
    }
  }
}
