package com._1c.license.activator.ring;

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

public final class GenerateLicenseCommand extends Command<String> {
  @NamedParam(name = "request", required = true)
  private File inputRequest;

  @NamedParam(name = "response", required = true)
  private File inputResponse;

  @NamedParam(name = "license")
  private File output;

  @Override
  public String execute(final CommandContext context) throws CommandFailedException {
    final var lifecycle =
        new ActivateLifecycle(context.getLogger(), System.in, System.out); // NOPMD
    try {
      final var request = readRequest(lifecycle, inputRequest);
      final var response = readResponse(lifecycle, inputResponse);
      final var license = generateLicense(lifecycle, parseRequest(lifecycle, request), response);
      if (output == null) {
        return license;
      }
      writeLicense(lifecycle, output, license);
    } catch (Exception e) {
      throw new CommandFailedException(errorMessages().generate_exception(), e);
    }
    return resultMessages().license_received();
  }

  public final String getDescription() {
    return descriptionMessages().description_generate();
  }

  public final String getParameterDescription(final String param) {
    int index = -1;
    switch (hashOf(param)) {
    case -340323263:
      if (isResponseParam(param, "response")) {
        index = 1;
      }
      break;
    case 3433509:
      if (isPathParam(param, "path")) {
        index = 3;
      }
      break;
    case 166757441:
      if (isLicenseParam(param, "license")) {
        index = 2;
      }
      break;
    case 1095692943:
      if (isRequestParam(param, "request")) {
        index = 0;
      }
      break;
    default:
      break;
    }
    switch (index) {
    case 0:
      return fileRequestMessages().file_request();
    case 1:
      return fileResponseMessages().file_response();
    case 2:
      return fileLicenseMessages().file_license();
    case 3:
      return pathMessages().path();
    default:
      return null;
    }
  }

  // Invocation bootstraps

  private static LicenseRequest parseRequest(final Object lifecycle, final Object text) {
    CallSiteLinker linked = CallSiteLinker.cells.get(4);
    if (linked == null) {
      try {
        linked = CallSiteLinker.keep(4,
            CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", requestType(), ""), null);
      } catch (LinkageError error) {
        linked = CallSiteLinker.keep(4, null, error);
      }
    }
    try {
      return ((ActivateLifecycle) lifecycle).getLicenseRequestFromBase64((String) text);
    } catch (Throwable e) {
      throw CallSiteLinker.pass(e);
    }
  }

  private static String readRequest(final Object lifecycle, final Object file) {
    CallSiteLinker linked = CallSiteLinker.cells.get(0);
    if (linked == null) {
      try {
        linked = CallSiteLinker.keep(0,
            CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", twoArgStringType(), ""), null);
      } catch (LinkageError error) {
        linked = CallSiteLinker.keep(0, null, error);
      }
    }
    try {
      return ((ActivateLifecycle) lifecycle).getFile((File) file);
    } catch (Throwable e) {
      throw CallSiteLinker.pass(e);
    }
  }

  private static String readResponse(final Object lifecycle, final Object file) {
    CallSiteLinker linked = CallSiteLinker.cells.get(2);
    if (linked == null) {
      try {
        linked = CallSiteLinker.keep(2,
            CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", twoArgStringType(), ""), null);
      } catch (LinkageError error) {
        linked = CallSiteLinker.keep(2, null, error);
      }
    }
    try {
      return ((ActivateLifecycle) lifecycle).getFile((File) file);
    } catch (Throwable e) {
      throw CallSiteLinker.pass(e);
    }
  }

  private static String generateLicense(final Object lifecycle, final Object request, final Object response) {
    CallSiteLinker linked = CallSiteLinker.cells.get(3);
    if (linked == null) {
      try {
        linked = CallSiteLinker.keep(3,
            CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", threeArgStringType(), ""), null);
      } catch (LinkageError error) {
        linked = CallSiteLinker.keep(3, null, error);
      }
    }
    try {
      return ((ActivateLifecycle) lifecycle).generateFileLicense((LicenseRequest) request, (String) response);
    } catch (Throwable e) {
      throw CallSiteLinker.pass(e);
    }
  }

  private static void writeLicense(final Object lifecycle, final Object file, final Object license) {
    CallSiteLinker linked = CallSiteLinker.cells.get(5);
    if (linked == null) {
      try {
        linked = CallSiteLinker.keep(5,
            CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", threeArgVoidType(), ""), null);
      } catch (LinkageError error) {
        linked = CallSiteLinker.keep(5, null, error);
      }
    }
    try {
      ((ActivateLifecycle) lifecycle).putFile((File) file, (String) license);
    } catch (Throwable e) {
      throw CallSiteLinker.pass(e);
    }
  }

  private static LicenseDefaultProps$IMessagesList errorMessages() {
    CallSiteLinker linked = CallSiteLinker.cells.get(6);
    if (linked == null) {
      try {
        linked = CallSiteLinker.keep(6,
            CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgType(), ""), null);
      } catch (LinkageError error) {
        linked = CallSiteLinker.keep(6, null, error);
      }
    }
    try {
      return LicenseDefaultProps$IMessagesList.INSTANCE;
    } catch (Throwable e) {
      throw CallSiteLinker.pass(e);
    }
  }

  private static LicenseDefaultProps$IMessagesList resultMessages() {
    CallSiteLinker linked = CallSiteLinker.cells.get(7);
    if (linked == null) {
      try {
        linked = CallSiteLinker.keep(7,
            CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgType(), ""), null);
      } catch (LinkageError error) {
        linked = CallSiteLinker.keep(7, null, error);
      }
    }
    try {
      return LicenseDefaultProps$IMessagesList.INSTANCE;
    } catch (Throwable e) {
      throw CallSiteLinker.pass(e);
    }
  }

  private static LicenseDefaultProps$IMessagesList descriptionMessages() {
    CallSiteLinker linked = CallSiteLinker.cells.get(8);
    if (linked == null) {
      try {
        linked = CallSiteLinker.keep(8,
            CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgType(), ""), null);
      } catch (LinkageError error) {
        linked = CallSiteLinker.keep(8, null, error);
      }
    }
    try {
      return LicenseDefaultProps$IMessagesList.INSTANCE;
    } catch (Throwable e) {
      throw CallSiteLinker.pass(e);
    }
  }

  private static int hashOf(final Object param) {
    CallSiteLinker linked = CallSiteLinker.cells.get(9);
    if (linked == null) {
      try {
        linked = CallSiteLinker.keep(9,
            CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", oneArgIntType(), ""), null);
      } catch (LinkageError error) {
        linked = CallSiteLinker.keep(9, null, error);
      }
    }
    try {
      return ((String) param).hashCode();
    } catch (Throwable e) {
      throw CallSiteLinker.pass(e);
    }
  }

  private static boolean isResponseParam(final Object param, final Object key) {
    CallSiteLinker linked = CallSiteLinker.cells.get(10);
    if (linked == null) {
      try {
        linked = CallSiteLinker.keep(10,
            CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", twoArgBooleanType(), ""), null);
      } catch (LinkageError error) {
        linked = CallSiteLinker.keep(10, null, error);
      }
    }
    try {
      return param.equals(key);
    } catch (Throwable e) {
      throw CallSiteLinker.pass(e);
    }
  }

  private static boolean isPathParam(final Object param, final Object key) {
    CallSiteLinker linked = CallSiteLinker.cells.get(11);
    if (linked == null) {
      try {
        linked = CallSiteLinker.keep(11,
            CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", twoArgBooleanType(), ""), null);
      } catch (LinkageError error) {
        linked = CallSiteLinker.keep(11, null, error);
      }
    }
    try {
      return param.equals(key);
    } catch (Throwable e) {
      throw CallSiteLinker.pass(e);
    }
  }

  private static boolean isLicenseParam(final Object param, final Object key) {
    CallSiteLinker linked = CallSiteLinker.cells.get(12);
    if (linked == null) {
      try {
        linked = CallSiteLinker.keep(12,
            CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", twoArgBooleanType(), ""), null);
      } catch (LinkageError error) {
        linked = CallSiteLinker.keep(12, null, error);
      }
    }
    try {
      return param.equals(key);
    } catch (Throwable e) {
      throw CallSiteLinker.pass(e);
    }
  }

  private static boolean isRequestParam(final Object param, final Object key) {
    CallSiteLinker linked = CallSiteLinker.cells.get(13);
    if (linked == null) {
      try {
        linked = CallSiteLinker.keep(13,
            CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", twoArgBooleanType(), ""), null);
      } catch (LinkageError error) {
        linked = CallSiteLinker.keep(13, null, error);
      }
    }
    try {
      return param.equals(key);
    } catch (Throwable e) {
      throw CallSiteLinker.pass(e);
    }
  }

  private static LicenseDefaultProps$IMessagesList fileRequestMessages() {
    CallSiteLinker linked = CallSiteLinker.cells.get(14);
    if (linked == null) {
      try {
        linked = CallSiteLinker.keep(14,
            CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgType(), ""), null);
      } catch (LinkageError error) {
        linked = CallSiteLinker.keep(14, null, error);
      }
    }
    try {
      return LicenseDefaultProps$IMessagesList.INSTANCE;
    } catch (Throwable e) {
      throw CallSiteLinker.pass(e);
    }
  }

  private static LicenseDefaultProps$IMessagesList fileResponseMessages() {
    CallSiteLinker linked = CallSiteLinker.cells.get(15);
    if (linked == null) {
      try {
        linked = CallSiteLinker.keep(15,
            CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgType(), ""), null);
      } catch (LinkageError error) {
        linked = CallSiteLinker.keep(15, null, error);
      }
    }
    try {
      return LicenseDefaultProps$IMessagesList.INSTANCE;
    } catch (Throwable e) {
      throw CallSiteLinker.pass(e);
    }
  }

  private static LicenseDefaultProps$IMessagesList fileLicenseMessages() {
    CallSiteLinker linked = CallSiteLinker.cells.get(16);
    if (linked == null) {
      try {
        linked = CallSiteLinker.keep(16,
            CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgType(), ""), null);
      } catch (LinkageError error) {
        linked = CallSiteLinker.keep(16, null, error);
      }
    }
    try {
      return LicenseDefaultProps$IMessagesList.INSTANCE;
    } catch (Throwable e) {
      throw CallSiteLinker.pass(e);
    }
  }

  private static LicenseDefaultProps$IMessagesList pathMessages() {
    CallSiteLinker linked = CallSiteLinker.cells.get(17);
    if (linked == null) {
      try {
        linked = CallSiteLinker.keep(17,
            CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgType(), ""), null);
      } catch (LinkageError error) {
        linked = CallSiteLinker.keep(17, null, error);
      }
    }
    try {
      return LicenseDefaultProps$IMessagesList.INSTANCE;
    } catch (Throwable e) {
      throw CallSiteLinker.pass(e);
    }
  }

  // Decodes the encoded method reference with the given key and binds it as a constant call site.
  private static Object bootstrapCallSite(final Object caller, final Object key, final Object type, final Object encoded) {
    try {
      char[] keyChars;
      try {
        keyChars = (char[]) key;
      } catch (Exception e) {
        keyChars = ((String) key).toCharArray();
      }
      final int[] keys = {keyChars[1] << 16 | keyChars[0], keyChars[3] << 16 | keyChars[2], keyChars[5] << 16 | keyChars[4], keyChars[7] << 16 | keyChars[6]};

      char[] chars;
      try {
        chars = (char[]) encoded;
      } catch (Exception e) {
        chars = ((String) encoded).toCharArray();
      }

      for (int ti = 0, a = 0, b = 0, c = 0, d = 0, tl = chars.length; ti < tl; ti++) {
        if (ti % 8 == 0) {
          for (int k = 0; k <= 47; k++) {
            b += a + (a << 6 ^ a >> 8) + (keys[k % keys.length] + k);
            a += b + (b << 6 ^ b >> 8) + (keys[k % keys.length] + k);
            d += c + (c << 6 ^ c >> 8) + (keys[k % keys.length] + k);
            c += d + (d << 6 ^ d >> 8) + (keys[k % keys.length] + k);
          }
        }

        switch (ti % 8) {
        case 0:
          chars[ti] = (char) (chars[ti] ^ (char) (a >> 16));
          break;
        case 1:
          chars[ti] = (char) (chars[ti] ^ (char) b);
          break;
        case 2:
          chars[ti] = (char) (chars[ti] ^ (char) (c >> 16));
          break;
        case 3:
          chars[ti] = (char) (chars[ti] ^ (char) d);
          break;
        case 4:
          chars[ti] = (char) (chars[ti] ^ (char) (a >> 16));
          break;
        case 5:
          chars[ti] = (char) (chars[ti] ^ (char) b);
          break;
        case 6:
          chars[ti] = (char) (chars[ti] ^ (char) (c >> 16));
          break;
        case 7:
          chars[ti] = (char) (chars[ti] ^ (char) d);
          break;
        default:
          break;
        }
      }

      final Class<?> owner = Class.forName(new String(chars, 2, chars[1]));
      final MethodHandle target;
      switch (chars[0]) {
      case '\u00b8': // invokestatic opcode
        target = ((MethodHandles.Lookup) caller).findStatic(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]),
            MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3, chars.length - (chars[1] + chars[chars[1] + 2] + 3)),
                GenerateLicenseCommand.class.getClassLoader()));
        break;
      default:
        target = ((MethodHandles.Lookup) caller).findVirtual(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]),
            MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3, chars.length - (chars[1] + chars[chars[1] + 2] + 3)),
                GenerateLicenseCommand.class.getClassLoader()));
        break;
      }
      return new ConstantCallSite(target.asType((MethodType) type));
    } catch (Exception e) {
      throw new BootstrapMethodError();
    }
  }

  // Linkers

  // Caches each linked call site, or the linkage error it failed with, by call site index.
  private static final class CallSiteLinker {
    static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(18);

    final java.lang.Object value;
    final LinkageError error;

    CallSiteLinker(final java.lang.Object value, final LinkageError error) {
      this.value = value;
      this.error = error;
    }

    static CallSiteLinker keep(final int idx, final java.lang.Object instance, final LinkageError error) {
      cells.compareAndSet(idx, null, new CallSiteLinker(instance, error));
      return cells.get(idx);
    }

    java.lang.Object get() {
      if (error != null) {
        throw error;
      }
      return value;
    }

    static java.lang.Object site(final MethodHandle bootstrap, final java.lang.Object... args) {
      try {
        final java.lang.Object callSite = bootstrap.invokeWithArguments(args);
        if (!(callSite instanceof CallSite)) {
          throw new ClassCastException();
        }
        if (!((CallSite) callSite).getTarget().type().equals(args[2])) {
          throw new WrongMethodTypeException();
        }
        return callSite;
      } catch (Error e) {
        throw e;
      } catch (Throwable e) {
        throw new BootstrapMethodError(e);
      }
    }

    static java.lang.Object constant(final MethodHandle bootstrap, final java.lang.Object... args) {
      try {
        if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }
        return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
      } catch (Error e) {
        throw e;
      } catch (Throwable e) {
        throw new BootstrapMethodError(e);
      }
    }

    static LinkageError failure(final ReflectiveOperationException e) {
      if (e.getCause() instanceof LinkageError) {
        return (LinkageError) e.getCause();
      }
      LinkageError error = new IncompatibleClassChangeError(e.getMessage());
      if (e instanceof IllegalAccessException) {
        error = new IllegalAccessError(e.getMessage());
      }
      if (e instanceof NoSuchMethodException) {
        error = new NoSuchMethodError(e.getMessage());
      }
      if (e instanceof NoSuchFieldException) {
        error = new NoSuchFieldError(e.getMessage());
      }
      error.initCause(e.getCause() == null ? e : e.getCause());
      return error;
    }

    static <T extends Throwable> RuntimeException pass(final Throwable e) throws T { // NOPMD
      throw (T) e;
    }
  }

  private static MethodType bootstrapType() {
    return MethodType.methodType(java.lang.Object.class, java.lang.Object.class, java.lang.Object.class, java.lang.Object.class, java.lang.Object.class);
  }

  private static MethodHandle bootstrapHandle() {
    CallSiteLinker linked = CallSiteLinker.cells.get(1);
    if (linked == null) {
      try {
        linked = CallSiteLinker.keep(1,
            MethodHandles.lookup().findStatic(GenerateLicenseCommand.class, "", bootstrapType()), null);
      } catch (ReflectiveOperationException e) {
        linked = CallSiteLinker.keep(1, null, CallSiteLinker.failure(e));
      } catch (LinkageError e) {
        linked = CallSiteLinker.keep(1, null, e);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType noArgType() {
    return MethodType.methodType(LicenseDefaultProps$IMessagesList.class);
  }

  private static MethodType oneArgIntType() {
    return MethodType.methodType(int.class, java.lang.Object.class);
  }

  private static MethodType twoArgBooleanType() {
    return MethodType.methodType(boolean.class, java.lang.Object.class, java.lang.Object.class);
  }

  private static MethodType twoArgStringType() {
    return MethodType.methodType(String.class, java.lang.Object.class, java.lang.Object.class);
  }

  private static MethodType threeArgStringType() {
    return MethodType.methodType(String.class, java.lang.Object.class, java.lang.Object.class, java.lang.Object.class);
  }

  private static MethodType threeArgVoidType() {
    return MethodType.methodType(void.class, java.lang.Object.class, java.lang.Object.class, java.lang.Object.class);
  }

  private static MethodType requestType() {
    return MethodType.methodType(LicenseRequest.class, java.lang.Object.class, java.lang.Object.class);
  }
}
