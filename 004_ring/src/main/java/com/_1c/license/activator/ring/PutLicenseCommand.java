/*
 * Installs a license permit. It reads the license text from a given file or from standard input,
 * parses it as a Base64 permit through ActivateLifecycle, and stores the raw text in a
 * LicenseStorage at the given or default path. User-facing text comes from
 * LicenseDefaultProps$IMessagesList.INSTANCE through small static helpers, each owning one slot in
 * CallSiteLinkage.cells. Each operation helper except bootstrapHandle first links its slot once
 * through bootstrapHandle and link, caching either the result or the LinkageError, and then
 * performs its operation with a direct call. The bootstrap method resolves a method handle from a
 * keyed character payload for that linking.
 */
package com._1c.license.activator.ring;

import com._1c.license.activator.data.LicensePermit;
import com._1c.license.activator.data.LicenseRequest;
import com._1c.license.activator.hard.ComputerInfoException;
import com._1c.license.activator.hard.LicensePath;
import com._1c.license.activator.storage.LicenseStorage;
import com._1c.license.activator.storage.StorageException;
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
 * The String result of execute is the success message shown to the user; every failure surfaces as
 * CommandFailedException.
 */
public final class PutLicenseCommand extends Command<String> {
  /**
   * Location handed to LicenseStorage; when null, execute fills it from LicensePath, and the value
   * then stays on this instance for later runs.
   */
  @NamedParam(name = "path")
  private File path;

  /**
   * License file to read; when null, execute prompts and reads the license text from standard
   * input instead.
   */
  @NamedParam(name = "license")
  private File input;

  @Override
  public final String execute(CommandContext commandContext) throws CommandFailedException {
    // The lifecycle is bound to the process's standard streams, so the prompt and the stdin read
    // go through the console while only logging uses the context logger.
    ActivateLifecycle lifecycle =
        new ActivateLifecycle(commandContext.getLogger(), System.in, System.out);
    String content = null;
    LicensePermit permit;
    try {
      // The raw text is kept in content because it, not the parsed permit, is what gets stored
      // later.
      content =
          input == null
              ? readSystemIn(lifecycle, messagesWaitingInput().waiting_system_in())
              : readFile(lifecycle, input);
      // Parsing shares the try with reading, so any Exception from either step is wrapped into one
      // put-failed CommandFailedException with the cause attached.
      permit = parsePermit(lifecycle, content);
    } catch (Exception e) {
      throw new CommandFailedException(messagesPutFailed().put_exception(), e);
    }
    // A permit without a request has no time to key storage with, so it is rejected like an
    // unparsable one. The message is built as header, one space, then the incorrect-license text.
    if (permit == null || permit.getRequest() == null) {
      throw new CommandFailedException(
          toText(
              appendIncorrect(
                  appendSeparator(
                      appendPutError(
                          new StringBuilder(), messagesPutHeader().put_exception()),
                      " "),
                  messagesLicenseIncorrect().license_incorrect())));
    }
    LicenseRequest request = permit.getRequest();
    try {
      // Resolving the default path can throw ComputerInfoException, which is why it sits in the
      // same try as the storage call.
      if (path == null) {
        path = new LicensePath().getPath();
      }
      LicenseStorage licenseStorage = new LicenseStorage(path);
      // The request time is the key and the original text the value; a StorageException here
      // becomes the storage-specific failure message.
      licenseStorage.addLicense(request.getTime(), content);
      return messagesLicenseAdded().license_added();
    } catch (ComputerInfoException | StorageException e) {
      throw new CommandFailedException(messagesPutFailedStorage().put_exception(), e);
    }
  }

  /**
   * Wraps the put description with the parameter name license through use_system_in, so the help
   * text tells users the license may come from standard input.
   */
  public final String getDescription() {
    return messagesUseSystemIn()
        .use_system_in(
            messagesDescription().description_put(),
            "license");
  }

  /**
   * Maps a parameter name to its help text and returns null for unknown names; index 0 stands for
   * license and 1 for path. A null name throws NullPointerException out of hashOf.
   */
  public final String getParameterDescription(String parameterName) {
    int index = -1;
    // Matching is two-step, like a string switch: the hash picks a case, then an exact equals
    // check confirms the name, so a different name with a colliding hash keeps index -1.
    switch (hashOf(parameterName)) {
      case 3433509:
        if (isPathName(parameterName, "path")) {
          index = 1;
        }
        break;
      case 166757441:
        if (isLicenseName(parameterName, "license")) {
          index = 0;
        }
        break;
      default:
        break;
    }
    switch (index) {
      case 0:
        return messagesMaybeSystemIn()
            .maybe_system_in(messagesFileLicense().file_license());
      case 1:
        return messagesPath().path();
      default:
        return null;
    }
  }

  // Resolves an encoded method reference into a constant call site.
  private static Object bootstrap(Object dynamicLookup, Object name, Object type, Object arg) {
    char[] constants = null;
    int xor0 = 0;
    int mult0 = 0;
    final Object tmp0 = null;
    // state starts at 0 and is set to 2 at the start of the attempt and to 1 on failure, so the
    // outer loop body runs exactly once either way.
    int state = 0;
    Exception cause = null;
    while (state == 0) {
      try {
        state = 2;
        int primaryXor = 0;
        int primaryMult = 0;
        int secondaryXor = 0;
        int secondaryMult = 0;
        // Four 32-bit key words, each packed from two characters of name with the lower-indexed
        // character in the low half. name must therefore hold at least eight characters, or the
        // attempt fails.
        int[] keysXor = new int[4];
        int localState0 = 0;
        Exception cause0 = null;
        char[] keyChars = null;
        // Accepts name either as a char[] used directly or, when that cast fails, as a String
        // converted to a new array.
        while (true) {
          if (localState0 != 0) {
            switch (localState0) {
              case 1:
                {
                  keyChars = ((String) name).toCharArray();
                  break;
                }
            }
            break;
          } else {
            Exception temp0 = cause0;
            try {
              localState0 = 2;
              keyChars = (char[]) name;
            } catch (Exception e0) {
              cause0 = e0;
              localState0 = 1;
              continue;
            }
          }
          break;
        }
        // For key characters k0 and k1, keysXor[0] holds k1 in bits 16-31 and k0 in bits 0-15; the
        // other three words follow the same pattern with the next pairs.
        keysXor[0] = keyChars[1] << 16 | keyChars[0];
        keysXor[1] = keyChars[3] << 16 | keyChars[2];
        keysXor[2] = keyChars[5] << 16 | keyChars[4];
        keysXor[3] = keyChars[7] << 16 | keyChars[6];
        int localState1 = 0;
        Exception cause1 = null;
        char[] contentChars = null;
        // Same dual handling for arg. A char[] argument is transformed in place below, while a
        // String yields a separate array.
        while (true) {
          if (localState1 != 0) {
            switch (localState1) {
              case 1:
                {
                  contentChars = ((String) arg).toCharArray();
                  break;
                }
            }
            break;
          } else {
            Exception temp1 = cause1;
            try {
              localState1 += 2;
              contentChars = (char[]) arg;
            } catch (Exception e1) {
              cause1 = e1;
              localState1 = 1;
              continue;
            }
          }
          break;
        }
        int contentLength = contentChars.length;
        // Each character is XORed with 16 bits taken from one of four accumulators. The
        // accumulators are never reset, so each block of eight characters continues the same
        // running sequence.
        for (int i = 0; i < contentLength; i++) {
          // At the start of each eight-character block, 48 rounds mix the four accumulators with
          // shifts, additions and the key word chosen by j % 4 plus j, giving fresh values for
          // that block.
          if (i % 8 == 0) {
            for (int j = 0; j <= 47; j++) {
              secondaryXor +=
                  primaryXor
                      + (primaryXor << 6 ^ primaryXor >> 8)
                      + (keysXor[j % 4] + j);
              primaryXor +=
                  secondaryXor
                      + (secondaryXor << 6 ^ secondaryXor >> 8)
                      + (keysXor[j % 4] + j);
              secondaryMult +=
                  primaryMult
                      + (primaryMult << 6 ^ primaryMult >> 8)
                      + (keysXor[j % 4] + j);
              primaryMult +=
                  secondaryMult
                      + (secondaryMult << 6 ^ secondaryMult >> 8)
                      + (keysXor[j % 4] + j);
            }
          }
          // Positions 0 and 4 use bits 16-31 of primaryXor, 1 and 5 the low 16 bits of
          // secondaryXor, 2 and 6 bits 16-31 of primaryMult, and 3 and 7 the low 16 bits of
          // secondaryMult. The char cast keeps only the low 16 bits of each XOR.
          switch (i % 8) {
            case 0:
              {
                contentChars[i] = (char) (primaryXor >> 16 ^ contentChars[i]);
                break;
              }
            case 1:
              {
                contentChars[i] = (char) (secondaryXor ^ contentChars[i]);
                break;
              }
            case 2:
              {
                contentChars[i] = (char) (primaryMult >> 16 ^ contentChars[i]);
                break;
              }
            case 3:
              {
                contentChars[i] = (char) (secondaryMult ^ contentChars[i]);
                break;
              }
            case 4:
              {
                contentChars[i] = (char) (primaryXor >> 16 ^ contentChars[i]);
                break;
              }
            case 5:
              {
                contentChars[i] = (char) (secondaryXor ^ contentChars[i]);
                break;
              }
            case 6:
              {
                contentChars[i] = (char) (primaryMult >> 16 ^ contentChars[i]);
                break;
              }
            case 7:
              {
                contentChars[i] = (char) (secondaryMult ^ contentChars[i]);
                break;
              }
          }
        }
        // The payload layout is: char 0 a kind selector, char 1 the class-name length n with the
        // name from index 2, char 2+n the method-name length m with the name from 3+n, and the
        // method descriptor in the rest. For n = 5 and m = 3, the class name spans 2-6, char 7
        // holds m, the name spans 8-10 and the descriptor starts at 11.
        Class<?> clazz =
            Class.forName(new String(contentChars, 2, contentChars[1]));
        MethodHandle handle;
        // A selector of 184 resolves a static method; any other value resolves a virtual one,
        // whose handle takes the receiver as an extra first parameter. Descriptor types are
        // resolved with this class's loader.
        switch (contentChars[0]) {
          case 184:
            {
              handle =
                  ((MethodHandles.Lookup) dynamicLookup)
                      .findStatic(
                          clazz,
                          new String(
                              contentChars,
                              3 + contentChars[1],
                              contentChars[2 + contentChars[1]]),
                          MethodType.fromMethodDescriptorString(
                              new String(
                                  contentChars,
                                  3
                                      + contentChars[1]
                                      + contentChars[2 + contentChars[1]],
                                  contentChars.length
                                      - (3
                                          + contentChars[1]
                                          + contentChars[2 + contentChars[1]])),
                              PutLicenseCommand.class.getClassLoader()));
              break;
            }
          default:
            {
              handle =
                  ((MethodHandles.Lookup) dynamicLookup)
                      .findVirtual(
                          clazz,
                          new String(
                              contentChars,
                              3 + contentChars[1],
                              contentChars[2 + contentChars[1]]),
                          MethodType.fromMethodDescriptorString(
                              new String(
                                  contentChars,
                                  3
                                      + contentChars[1]
                                      + contentChars[2 + contentChars[1]],
                                  contentChars.length
                                      - (3
                                          + contentChars[1]
                                          + contentChars[2 + contentChars[1]])),
                              PutLicenseCommand.class.getClassLoader()));
              break;
            }
        }
        // asType adapts the handle to the requested call type and throws if no conversion exists.
        // The ConstantCallSite never relinks afterwards.
        return new ConstantCallSite(handle.asType((MethodType) type));
      } catch (Exception e) {
        // Any failure ends the attempt, including a name or payload too short for the indices
        // above.
        cause = e;
        state = 1;
      }
    }
    Exception e = cause;
    // The recorded cause is not attached to the thrown BootstrapMethodError.
    throw new BootstrapMethodError();
  }

  /**
   * Prints the given prompt and returns what ActivateLifecycle reads from standard input. Slot 0
   * is linked first, with type (Object, Object) to String.
   */
  private static String readSystemIn(Object lifecycle, Object description) {
    CallSite callSite;
    CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
    // Only the first caller links. A LinkageError is cached in the slot instead of thrown, so
    // later calls skip linking entirely.
    if (linkage == null) {
      try {
        linkage =
            CallSiteLinkage.store(
                0,
                CallSiteLinkage.link(
                    PutLicenseCommand.bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    PutLicenseCommand.readType(),
                    ""),
                null);
      } catch (LinkageError temp0) {
        linkage = CallSiteLinkage.store(0, null, temp0);
      }
    }
    try {
      // Fails with ClassCastException unless the arguments are an ActivateLifecycle and a String.
      return ((ActivateLifecycle) lifecycle).readSystemInputWithPrintMessage((String) description);
    } catch (Throwable ex) {
      // rethrow passes the original Throwable on unchanged, whether checked or not.
      throw CallSiteLinkage.<RuntimeException>rethrow(ex);
    }
  }

  /**
   * Finds the static bootstrap handle with type bootstrapType and caches it in slot 1. A
   * ReflectiveOperationException is mapped to the matching LinkageError and cached, so get
   * rethrows that same error on every later call.
   */
  private static MethodHandle bootstrapHandle() {
    CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
    if (linkage == null) {
      try {
        linkage =
            CallSiteLinkage.store(
                1,
                MethodHandles.lookup()
                    .findStatic(
                        PutLicenseCommand.class,
                        "",
                        PutLicenseCommand.bootstrapType()),
                null);
      } catch (ReflectiveOperationException temp1) {
        linkage = CallSiteLinkage.store(1, null, CallSiteLinkage.toLinkageError(temp1));
      } catch (LinkageError temp1) {
        linkage = CallSiteLinkage.store(1, null, temp1);
      }
    }
    // get throws any cached error here. Callers invoke this inside their own LinkageError catch,
    // so that error is then cached in their slot too.
    return (MethodHandle) linkage.get();
  }

  /**
   * Four Object parameters returning Object. This matches bootstrap's declared signature, since
   * findStatic needs an exact type.
   */
  private static MethodType bootstrapType() {
    Class<?>[] ptypes =
        new Class<?>[] {Object.class, Object.class, Object.class, Object.class};
    return MethodType.methodType(Object.class, ptypes);
  }

  /**
   * Call type for both readers: two Object arguments returning String. link checks the call site's
   * target against it.
   */
  private static MethodType readType() {
    Class<?>[] ptypes = new Class<?>[] {Object.class, Object.class};
    return MethodType.methodType(String.class, ptypes);
  }

  /**
   * Slot 2. All messages helpers return the same INSTANCE and differ only in slot, so the caller
   * chooses the message by the accessor it calls next.
   */
  private static LicenseDefaultProps$IMessagesList messagesWaitingInput() {
    CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
    if (linkage == null) {
      try {
        linkage =
            CallSiteLinkage.store(
                2,
                CallSiteLinkage.link(
                    PutLicenseCommand.bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    PutLicenseCommand.messagesType(),
                    ""),
                null);
      } catch (LinkageError temp2) {
        linkage = CallSiteLinkage.store(2, null, temp2);
      }
    }
    try {
      return LicenseDefaultProps$IMessagesList.INSTANCE;
    } catch (Throwable t) {
      throw CallSiteLinkage.<RuntimeException>rethrow(t);
    }
  }

  /**
   * No arguments, returning the message list; shared by all messages helpers.
   */
  private static MethodType messagesType() {
    Class<?>[] ptypes = new Class<?>[] {};
    return MethodType.methodType(LicenseDefaultProps$IMessagesList.class, ptypes);
  }

  /**
   * Reads the license file through ActivateLifecycle.getFile, using slot 3. The second argument
   * must be a File despite its parameter name.
   */
  private static String readFile(Object lifecycle, Object description) {
    CallSite callSite;
    CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
    if (linkage == null) {
      try {
        linkage =
            CallSiteLinkage.store(
                3,
                CallSiteLinkage.link(
                    PutLicenseCommand.bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    PutLicenseCommand.readType(),
                    ""),
                null);
      } catch (LinkageError temp3) {
        linkage = CallSiteLinkage.store(3, null, temp3);
      }
    }
    try {
      return ((ActivateLifecycle) lifecycle).getFile((File) description);
    } catch (Throwable ex) {
      throw CallSiteLinkage.<RuntimeException>rethrow(ex);
    }
  }

  /**
   * Decodes the text with getLicensePermitFromBase64, using slot 4. execute checks the result for
   * null before using it.
   */
  private static LicensePermit parsePermit(Object lifecycle, Object description) {
    CallSiteLinkage linkage = CallSiteLinkage.cells.get(4);
    if (linkage == null) {
      try {
        linkage =
            CallSiteLinkage.store(
                4,
                CallSiteLinkage.link(
                    PutLicenseCommand.bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    PutLicenseCommand.permitType(),
                    ""),
                null);
      } catch (LinkageError temp4) {
        linkage = CallSiteLinkage.store(4, null, temp4);
      }
    }
    try {
      return ((ActivateLifecycle) lifecycle).getLicensePermitFromBase64((String) description);
    } catch (Throwable t) {
      throw CallSiteLinkage.<RuntimeException>rethrow(t);
    }
  }

  /**
   * Two Object arguments returning LicensePermit.
   */
  private static MethodType permitType() {
    Class<?>[] ptypes = new Class<?>[] {Object.class, Object.class};
    return MethodType.methodType(LicensePermit.class, ptypes);
  }

  /**
   * Slot 5; supplies the generic put-failed message used for reading and parsing errors.
   */
  private static LicenseDefaultProps$IMessagesList messagesPutFailed() {
    CallSite callSite;
    CallSiteLinkage linkage = CallSiteLinkage.cells.get(5);
    if (linkage == null) {
      try {
        linkage =
            CallSiteLinkage.store(
                5,
                CallSiteLinkage.link(
                    PutLicenseCommand.bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    PutLicenseCommand.messagesType(),
                    ""),
                null);
      } catch (LinkageError temp5) {
        linkage = CallSiteLinkage.store(5, null, temp5);
      }
    }
    try {
      return LicenseDefaultProps$IMessagesList.INSTANCE;
    } catch (Throwable ex) {
      throw CallSiteLinkage.<RuntimeException>rethrow(ex);
    }
  }

  /**
   * Slot 6; supplies the success text that execute returns.
   */
  private static LicenseDefaultProps$IMessagesList messagesLicenseAdded() {
    CallSiteLinkage linkage = CallSiteLinkage.cells.get(6);
    if (linkage == null) {
      try {
        linkage =
            CallSiteLinkage.store(
                6,
                CallSiteLinkage.link(
                    PutLicenseCommand.bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    PutLicenseCommand.messagesType(),
                    ""),
                null);
      } catch (LinkageError temp6) {
        linkage = CallSiteLinkage.store(6, null, temp6);
      }
    }
    try {
      return LicenseDefaultProps$IMessagesList.INSTANCE;
    } catch (Throwable t) {
      throw CallSiteLinkage.<RuntimeException>rethrow(t);
    }
  }

  /**
   * Slot 7; supplies the message used when path resolution or storage fails.
   */
  private static LicenseDefaultProps$IMessagesList messagesPutFailedStorage() {
    CallSite callSite;
    CallSiteLinkage linkage = CallSiteLinkage.cells.get(7);
    if (linkage == null) {
      try {
        linkage =
            CallSiteLinkage.store(
                7,
                CallSiteLinkage.link(
                    PutLicenseCommand.bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    PutLicenseCommand.messagesType(),
                    ""),
                null);
      } catch (LinkageError temp7) {
        linkage = CallSiteLinkage.store(7, null, temp7);
      }
    }
    try {
      return LicenseDefaultProps$IMessagesList.INSTANCE;
    } catch (Throwable ex) {
      throw CallSiteLinkage.<RuntimeException>rethrow(ex);
    }
  }

  /**
   * Turns the builder assembled by the append helpers into the final error text; slot 8, with type
   * Object to String.
   */
  private static String toText(Object description) {
    CallSiteLinkage linkage = CallSiteLinkage.cells.get(8);
    if (linkage == null) {
      try {
        linkage =
            CallSiteLinkage.store(
                8,
                CallSiteLinkage.link(
                    PutLicenseCommand.bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    PutLicenseCommand.textType(),
                    ""),
                null);
      } catch (LinkageError temp8) {
        linkage = CallSiteLinkage.store(8, null, temp8);
      }
    }
    try {
      return ((StringBuilder) description).toString();
    } catch (Throwable t) {
      throw CallSiteLinkage.<RuntimeException>rethrow(t);
    }
  }

  /**
   * One Object argument returning String.
   */
  private static MethodType textType() {
    Class<?>[] ptypes = new Class<?>[] {Object.class};
    return MethodType.methodType(String.class, ptypes);
  }

  /**
   * Appends a String to the builder and returns the same builder, which lets execute nest the
   * calls; slot 9. appendSeparator and appendPutError do the same in their own slots.
   */
  private static StringBuilder appendIncorrect(Object description, Object license) {
    CallSite callSite;
    CallSiteLinkage linkage = CallSiteLinkage.cells.get(9);
    if (linkage == null) {
      try {
        linkage =
            CallSiteLinkage.store(
                9,
                CallSiteLinkage.link(
                    PutLicenseCommand.bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    PutLicenseCommand.builderType(),
                    ""),
                null);
      } catch (LinkageError temp9) {
        linkage = CallSiteLinkage.store(9, null, temp9);
      }
    }
    try {
      return ((StringBuilder) description).append((String) license);
    } catch (Throwable ex) {
      throw CallSiteLinkage.<RuntimeException>rethrow(ex);
    }
  }

  /**
   * Two Object arguments returning StringBuilder, shared by the three append helpers.
   */
  private static MethodType builderType() {
    Class<?>[] ptypes = new Class<?>[] {Object.class, Object.class};
    return MethodType.methodType(StringBuilder.class, ptypes);
  }

  /**
   * Slot 10; execute uses it to place a single space between the header and the detail.
   */
  private static StringBuilder appendSeparator(Object description, Object license) {
    CallSite callSite;
    CallSiteLinkage linkage = CallSiteLinkage.cells.get(10);
    if (linkage == null) {
      try {
        linkage =
            CallSiteLinkage.store(
                10,
                CallSiteLinkage.link(
                    PutLicenseCommand.bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    PutLicenseCommand.builderType(),
                    ""),
                null);
      } catch (LinkageError temp10) {
        linkage = CallSiteLinkage.store(10, null, temp10);
      }
    }
    try {
      return ((StringBuilder) description).append((String) license);
    } catch (Throwable ex) {
      throw CallSiteLinkage.<RuntimeException>rethrow(ex);
    }
  }

  /**
   * Slot 11; appends the put-error header to the empty builder first.
   */
  private static StringBuilder appendPutError(Object description, Object license) {
    CallSite callSite;
    CallSiteLinkage linkage = CallSiteLinkage.cells.get(11);
    if (linkage == null) {
      try {
        linkage =
            CallSiteLinkage.store(
                11,
                CallSiteLinkage.link(
                    PutLicenseCommand.bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    PutLicenseCommand.builderType(),
                    ""),
                null);
      } catch (LinkageError temp11) {
        linkage = CallSiteLinkage.store(11, null, temp11);
      }
    }
    try {
      return ((StringBuilder) description).append((String) license);
    } catch (Throwable ex) {
      throw CallSiteLinkage.<RuntimeException>rethrow(ex);
    }
  }

  /**
   * Slot 12; provides the header text for the incorrect-license message.
   */
  private static LicenseDefaultProps$IMessagesList messagesPutHeader() {
    CallSiteLinkage linkage = CallSiteLinkage.cells.get(12);
    if (linkage == null) {
      try {
        linkage =
            CallSiteLinkage.store(
                12,
                CallSiteLinkage.link(
                    PutLicenseCommand.bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    PutLicenseCommand.messagesType(),
                    ""),
                null);
      } catch (LinkageError temp12) {
        linkage = CallSiteLinkage.store(12, null, temp12);
      }
    }
    try {
      return LicenseDefaultProps$IMessagesList.INSTANCE;
    } catch (Throwable t) {
      throw CallSiteLinkage.<RuntimeException>rethrow(t);
    }
  }

  /**
   * Slot 13; provides the detail text that follows the header.
   */
  private static LicenseDefaultProps$IMessagesList messagesLicenseIncorrect() {
    CallSite callSite;
    CallSiteLinkage linkage = CallSiteLinkage.cells.get(13);
    if (linkage == null) {
      try {
        linkage =
            CallSiteLinkage.store(
                13,
                CallSiteLinkage.link(
                    PutLicenseCommand.bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    PutLicenseCommand.messagesType(),
                    ""),
                null);
      } catch (LinkageError temp13) {
        linkage = CallSiteLinkage.store(13, null, temp13);
      }
    }
    try {
      return LicenseDefaultProps$IMessagesList.INSTANCE;
    } catch (Throwable ex) {
      throw CallSiteLinkage.<RuntimeException>rethrow(ex);
    }
  }

  /**
   * Slot 14; provides the base command description.
   */
  private static LicenseDefaultProps$IMessagesList messagesDescription() {
    CallSiteLinkage linkage = CallSiteLinkage.cells.get(14);
    if (linkage == null) {
      try {
        linkage =
            CallSiteLinkage.store(
                14,
                CallSiteLinkage.link(
                    PutLicenseCommand.bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    PutLicenseCommand.messagesType(),
                    ""),
                null);
      } catch (LinkageError temp14) {
        linkage = CallSiteLinkage.store(14, null, temp14);
      }
    }
    try {
      return LicenseDefaultProps$IMessagesList.INSTANCE;
    } catch (Throwable t) {
      throw CallSiteLinkage.<RuntimeException>rethrow(t);
    }
  }

  /**
   * Slot 15; formats that description together with the parameter name.
   */
  private static LicenseDefaultProps$IMessagesList messagesUseSystemIn() {
    CallSite callSite;
    CallSiteLinkage linkage = CallSiteLinkage.cells.get(15);
    if (linkage == null) {
      try {
        linkage =
            CallSiteLinkage.store(
                15,
                CallSiteLinkage.link(
                    PutLicenseCommand.bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    PutLicenseCommand.messagesType(),
                    ""),
                null);
      } catch (LinkageError temp15) {
        linkage = CallSiteLinkage.store(15, null, temp15);
      }
    }
    try {
      return LicenseDefaultProps$IMessagesList.INSTANCE;
    } catch (Throwable ex) {
      throw CallSiteLinkage.<RuntimeException>rethrow(ex);
    }
  }

  /**
   * Returns String.hashCode of the name, using slot 16; a non-String argument fails the cast.
   */
  private static int hashOf(Object description) {
    CallSiteLinkage linkage = CallSiteLinkage.cells.get(16);
    if (linkage == null) {
      try {
        linkage =
            CallSiteLinkage.store(
                16,
                CallSiteLinkage.link(
                    PutLicenseCommand.bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    PutLicenseCommand.hashType(),
                    ""),
                null);
      } catch (LinkageError temp16) {
        linkage = CallSiteLinkage.store(16, null, temp16);
      }
    }
    try {
      return ((String) description).hashCode();
    } catch (Throwable t) {
      throw CallSiteLinkage.<RuntimeException>rethrow(t);
    }
  }

  /**
   * One Object argument returning int.
   */
  private static MethodType hashType() {
    Class<?>[] ptypes = new Class<?>[] {Object.class};
    return MethodType.methodType(int.class, ptypes);
  }

  /**
   * Plain equals test in slot 17; the first argument must be non-null.
   */
  private static boolean isPathName(Object description, Object license) {
    CallSite callSite;
    CallSiteLinkage linkage = CallSiteLinkage.cells.get(17);
    if (linkage == null) {
      try {
        linkage =
            CallSiteLinkage.store(
                17,
                CallSiteLinkage.link(
                    PutLicenseCommand.bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    PutLicenseCommand.matchType(),
                    ""),
                null);
      } catch (LinkageError temp17) {
        linkage = CallSiteLinkage.store(17, null, temp17);
      }
    }
    try {
      return description.equals(license);
    } catch (Throwable ex) {
      throw CallSiteLinkage.<RuntimeException>rethrow(ex);
    }
  }

  /**
   * Two Object arguments returning boolean, shared by both name checks.
   */
  private static MethodType matchType() {
    Class<?>[] ptypes = new Class<?>[] {Object.class, Object.class};
    return MethodType.methodType(boolean.class, ptypes);
  }

  /**
   * The same equals test in slot 18, used for the license parameter.
   */
  private static boolean isLicenseName(Object description, Object license) {
    CallSite callSite;
    CallSiteLinkage linkage = CallSiteLinkage.cells.get(18);
    if (linkage == null) {
      try {
        linkage =
            CallSiteLinkage.store(
                18,
                CallSiteLinkage.link(
                    PutLicenseCommand.bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    PutLicenseCommand.matchType(),
                    ""),
                null);
      } catch (LinkageError temp18) {
        linkage = CallSiteLinkage.store(18, null, temp18);
      }
    }
    try {
      return description.equals(license);
    } catch (Throwable ex) {
      throw CallSiteLinkage.<RuntimeException>rethrow(ex);
    }
  }

  /**
   * Slot 19; text naming the license file parameter.
   */
  private static LicenseDefaultProps$IMessagesList messagesFileLicense() {
    CallSiteLinkage linkage = CallSiteLinkage.cells.get(19);
    if (linkage == null) {
      try {
        linkage =
            CallSiteLinkage.store(
                19,
                CallSiteLinkage.link(
                    PutLicenseCommand.bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    PutLicenseCommand.messagesType(),
                    ""),
                null);
      } catch (LinkageError temp19) {
        linkage = CallSiteLinkage.store(19, null, temp19);
      }
    }
    try {
      return LicenseDefaultProps$IMessagesList.INSTANCE;
    } catch (Throwable t) {
      throw CallSiteLinkage.<RuntimeException>rethrow(t);
    }
  }

  /**
   * Slot 20; wraps the file text to say that standard input may be used instead.
   */
  private static LicenseDefaultProps$IMessagesList messagesMaybeSystemIn() {
    CallSite callSite;
    CallSiteLinkage linkage = CallSiteLinkage.cells.get(20);
    if (linkage == null) {
      try {
        linkage =
            CallSiteLinkage.store(
                20,
                CallSiteLinkage.link(
                    PutLicenseCommand.bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    PutLicenseCommand.messagesType(),
                    ""),
                null);
      } catch (LinkageError temp20) {
        linkage = CallSiteLinkage.store(20, null, temp20);
      }
    }
    try {
      return LicenseDefaultProps$IMessagesList.INSTANCE;
    } catch (Throwable ex) {
      throw CallSiteLinkage.<RuntimeException>rethrow(ex);
    }
  }

  /**
   * Slot 21, the last of the 22 cells; help text for the path parameter.
   */
  private static LicenseDefaultProps$IMessagesList messagesPath() {
    CallSite callSite;
    CallSiteLinkage linkage = CallSiteLinkage.cells.get(21);
    if (linkage == null) {
      try {
        linkage =
            CallSiteLinkage.store(
                21,
                CallSiteLinkage.link(
                    PutLicenseCommand.bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    PutLicenseCommand.messagesType(),
                    ""),
                null);
      } catch (LinkageError temp21) {
        linkage = CallSiteLinkage.store(21, null, temp21);
      }
    }
    try {
      return LicenseDefaultProps$IMessagesList.INSTANCE;
    } catch (Throwable ex) {
      throw CallSiteLinkage.<RuntimeException>rethrow(ex);
    }
  }

  /**
   * Holds one linkage result per helper, shared across threads and set once: either a value or the
   * LinkageError met while producing it.
   */
  private static final class CallSiteLinkage {
    /**
     * 22 slots, indices 0 to 21, one per helper; a null slot means the helper has not been linked
     * yet.
     */
    static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(22);

    final Object value;

    final LinkageError error;

    CallSiteLinkage(Object object, LinkageError linkageError) {
      this.value = object;
      this.error = linkageError;
    }

    /**
     * compareAndSet lets only the first writer fill the slot. Racing callers discard their own
     * result and return whatever is stored, so every thread sees one outcome.
     */
    static CallSiteLinkage store(int i, Object object, LinkageError linkageError) {
      cells.compareAndSet(i, null, new CallSiteLinkage(object, linkageError));
      return cells.get(i);
    }

    /**
     * Replays the cached failure on every call rather than retrying the link.
     */
    Object get() {
      if (this.error != null) {
        throw this.error;
      }
      return value;
    }

    /**
     * Invokes the bootstrap handle with lookup, name, type and extra argument. The result must be
     * a CallSite whose target type equals args[2], the requested type. Errors pass through
     * unchanged, and other Throwables are wrapped in BootstrapMethodError.
     */
    static Object link(MethodHandle handle, Object... args) {
      try {
        Object result = handle.invokeWithArguments(args);

        if (!(result instanceof CallSite)) {
          throw new ClassCastException();
        }

        if (!((CallSite) result).getTarget().type().equals(args[2])) {
          throw new WrongMethodTypeException();
        }

        return result;
      } catch (Error e) {
        throw e;
      } catch (Throwable t) {
        throw new BootstrapMethodError(t);
      }
    }

    /**
     * Requires a handle with at least two parameters, the first of type Lookup. It invokes the
     * handle, then passes the result through an identity handle for the class in args[2], which
     * casts it to that class.
     */
    static Object constant(MethodHandle handle, Object... args) {
      try {
        if (handle.type().parameterCount() < 2
            || handle.type().parameterType(0)
                != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }
        return MethodHandles.identity((Class<?>) args[2])
            .invoke(handle.invokeWithArguments(args));
      } catch (Error e) {
        throw e;
      } catch (Throwable t) {
        throw new BootstrapMethodError(t);
      }
    }

    /**
     * A LinkageError cause is returned as it is. Otherwise the exception type picks
     * IllegalAccessError, NoSuchMethodError or NoSuchFieldError, with IncompatibleClassChangeError
     * as the default, keeping the message.
     */
    static LinkageError toLinkageError(ReflectiveOperationException e) {
      if (e.getCause() instanceof LinkageError) {
        return (LinkageError) e.getCause();
      }
      LinkageError linkageError = new IncompatibleClassChangeError(e.getMessage());
      if (e instanceof IllegalAccessException) {
        linkageError = new IllegalAccessError(e.getMessage());
      }
      if (e instanceof NoSuchMethodException) {
        linkageError = new NoSuchMethodError(e.getMessage());
      }
      if (e instanceof NoSuchFieldException) {
        linkageError = new NoSuchFieldError(e.getMessage());
      }
      // The cause is the original exception's own cause when present, or else the exception
      // itself.
      linkageError.initCause(e.getCause() == null ? e : e.getCause());
      return linkageError;
    }

    /**
     * Generic rethrow: T is inferred as RuntimeException at the call sites, so a checked Throwable
     * passes without a throws clause. The declared return type only lets callers write throw
     * before the call.
     */
    static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
      throw (T) e;
    }
  }
}
