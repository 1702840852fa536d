/*
 * Builds daemon threads named "<prefix>-<n>", with an optional context class loader, an
 * uncaught-exception handler and a priority. newThread creates each thread, then applies every
 * setting through a private static helper. On its first call, each helper links a call site
 * through the bootstrap handle and caches the result, or the LinkageError, in one slot of the
 * static array shared by all instances; it then performs the call itself. The name counter belongs
 * to each instance, while the linkage cache is shared by the whole class.
 */
package com._1c.license.activator.ring;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DefaultThreadFactory implements ThreadFactory {
   /**
    * Logger for the default uncaught-exception handler used by the one- and two-argument
    * constructors.
    */
   private static final Logger LOGGER = LoggerFactory.getLogger(DefaultThreadFactory.class);
   /**
    * Counter kept per factory, so two factories with the same prefix produce the same names.
    */
   private final AtomicInteger count;
   private final String namePrefix;
   private final ClassLoader contextClassLoader;
   private final Thread.UncaughtExceptionHandler uncaughtExceptionHandler;
   private final int priority;

   /**
    * A null loader means newThread leaves the context class loader as the new thread inherits it
    * from its creating thread.
    */
   public DefaultThreadFactory(String namePrefix) {
      this(namePrefix, null);
   }

   /**
    * Priority 5 equals Thread.NORM_PRIORITY; uncaught exceptions are logged through this class's
    * logger.
    */
   public DefaultThreadFactory(String namePrefix, ClassLoader contextClassLoader) {
      this(
         namePrefix,
         contextClassLoader,
         new LoggingUncaughtExceptionHandler(LOGGER),
         5
      );
   }

   /**
    * Like the two-argument form, but uncaught exceptions are logged under the given logger name
    * and the priority is supplied by the caller.
    */
   public DefaultThreadFactory(String namePrefix, ClassLoader contextClassLoader, String loggerName, int priority) {
      this(
         namePrefix,
         contextClassLoader,
         new LoggingUncaughtExceptionHandler(org.slf4j.LoggerFactory.getLogger(loggerName)),
         priority
      );
   }

   /**
    * Stores the settings as given; none is checked here, so an out-of-range priority only fails
    * later, in newThread.
    */
   public DefaultThreadFactory(
      String namePrefix,
      ClassLoader contextClassLoader,
      Thread.UncaughtExceptionHandler uncaughtExceptionHandler,
      int priority
   ) {
      this.count = new AtomicInteger();
      this.namePrefix = namePrefix;
      this.contextClassLoader = contextClassLoader;
      this.uncaughtExceptionHandler = uncaughtExceptionHandler;
      this.priority = priority;
   }

   @Override
   public Thread newThread(Runnable r) {
      // The name is taken before the thread is configured, so every call uses up one counter value
      // even if a later setter throws.
      Thread thread = new Thread(r, this.generateThreadName());
      // Every thread is a daemon, so running threads from this factory do not keep the JVM alive;
      // this must happen before start, which is left to the caller.
      setDaemon(thread, true);
      // Skipping a null loader keeps the inherited one rather than setting null.
      if (this.contextClassLoader != null) {
         setContextClassLoader(thread, this.contextClassLoader);
      }

      setUncaughtExceptionHandler(thread, this.uncaughtExceptionHandler);
      // Thread.setPriority rejects values outside 1 to 10 with IllegalArgumentException and lowers
      // larger values to the thread group's maximum.
      setPriority(thread, this.priority);
      return thread;
   }

   private String generateThreadName() {
      // Appends the prefix, then '-', then the incremented counter: with prefix "worker" the first
      // thread is "worker-1", the second "worker-2". A null prefix appends the text "null", and
      // after Integer.MAX_VALUE the counter wraps, giving "worker--2147483648".
      return buildName(appendInt(appendChar(appendString(new StringBuilder(), this.namePrefix), '-'), nextCount(this.count)));
   }

   // Bootstrap for the call sites below: decodes the encoded owner class, member name and descriptor,
   // then resolves the target as a static or virtual method handle.
   private static Object decodeBootstrapArgs(Object methodtype, Object methodname, Object objectMethodType, Object encoded) {
      // The state is set to 2 at once, so the loop body runs only once: it either returns a call
      // site or catches an exception and falls through to the throw below.
      int state = 0;
      Exception error = null;
      while (state == 0) {
         try {
            state = 2;
            int i = 0;
            int k = 0;
            int m = 0;
            int n = 0;
            int[] key = new int[4];
            // the key may be passed either as a char array or as a string
            int keyAttempt = 0;
            char[] keyChars;
            // First pass: keyAttempt becomes 2 and a char[] cast is tried; a ClassCastException is
            // recorded and the loop repeats, and the second pass converts the String instead.
            while (true) {
               if (keyAttempt != 0) {
                  keyChars = ((String)methodname).toCharArray();
                  break;
               }
               try {
                  keyAttempt = 2;
                  keyChars = (char[])methodname;
               } catch (Exception e) {
                  error = e;
                  continue;
               }
               break;
            }
            // Packs eight key chars into four 32-bit words, low char in the low half; a key
            // shorter than eight chars throws here and ends in BootstrapMethodError.
            key[0] = keyChars[0] | keyChars[1] << 16; key[1] = keyChars[2] | keyChars[3] << 16; key[2] = keyChars[4] | keyChars[5] << 16; key[3] = keyChars[6] | keyChars[7] << 16;

            int encodedAttempt = 0;
            char[] encodedChars;
            // Same char[]-then-String fallback as for the key; a char[] argument is decoded in
            // place, while a String is first copied by toCharArray.
            while (true) {
               if (encodedAttempt != 0) {
                  encodedChars = ((String)encoded).toCharArray();
                  break;
               }
               try {
                  encodedAttempt += 2;
                  encodedChars = (char[])encoded;
               } catch (Exception e) {
                  error = e;
                  continue;
               }
               break;
            }
            int len = encodedChars.length;
            for (int j = 0; j < len; j++) {
               // At the start of each 8-char block, 48 rounds mix the four accumulators with key
               // word i1 % 4 plus the round number; the accumulators are never reset, so each
               // block's keystream depends on all earlier blocks.
               if (j % 8 == 0)
                  for (int i1 = 0; i1 <= 47; i1 += 1) {
                     k += i + ((i << 6 ) ^ (i >> 8)) + (key[i1 % 4] + i1);
                     i += k + ((k << 6) ^ (k >> 8)) + (key[i1 % 4] + i1);
                     m += n + ((n<< 6) ^ (n>> 8)) + (key[i1 % 4] + i1);
                     n += m + ((m << 6) ^ (m >> 8)) + (key[i1 % 4] + i1);
                  }
               // Positions 0-3 and 4-7 of a block use the same four values: the high half of i,
               // the low half of k, the high half of n and the low half of m.
               switch (j % 8) {
                  case 0:
                     encodedChars[j] ^= (char) (i >> 16);
                     break;
                  case 1:
                     encodedChars[j] ^= (char) k;
                     break;
                  case 2:
                     encodedChars[j] ^= (char) (n >> 16);
                     break;
                  case 3:
                     encodedChars[j] ^= (char) m;
                     break;
                  case 4:
                     encodedChars[j] ^= (char) (i >> 16);
                     break;
                  case 5:
                     encodedChars[j] ^= (char) k;
                     break;
                  case 6:
                     encodedChars[j] ^= (char) (n >> 16);
                     break;
                  case 7:
                     encodedChars[j] ^= (char) m;
                     break;
               }
            }
            char[] output = encodedChars;
            MethodHandle methodHandle = null;
            // Decoded layout: char 0 is a tag and char 1 the class-name length, with the name
            // starting at index 2. For example, with char 1 equal to 5, the class name fills
            // indices 2 to 6, index 7 holds the member-name length, the member name starts at 8,
            // and the rest is the method descriptor.
            Class<?> clazz = Class.forName(new String(output, 2, (int) output[1]));

            // Tag 0xB8 selects a static lookup; any other tag selects a virtual one, whose handle
            // takes the receiver as an extra first parameter.
            if (output[0] == 0xB8) {
               methodHandle = ((MethodHandles.Lookup) methodtype).findStatic(clazz, new String(output, output[1] + 3, (int) output[output[1] + 2]), MethodType.fromMethodDescriptorString(new String(output, output[1] + output[output[1] + 2] + 3, output.length - (output[1] + output[output[1] + 2] + 3)), DefaultThreadFactory.class.getClassLoader()));
            } else {
               methodHandle = ((MethodHandles.Lookup) methodtype).findVirtual(clazz, new String(output, output[1] + 3, (int) output[output[1] + 2]), MethodType.fromMethodDescriptorString(new String(output, output[1] + output[output[1] + 2] + 3, output.length - (output[1] + output[output[1] + 2] + 3)), DefaultThreadFactory.class.getClassLoader()));
            }
            // Adapts the handle to the type requested by the call site, such as the Object-typed
            // signatures built below; a mismatch throws WrongMethodTypeException, which ends in
            // BootstrapMethodError.
            methodHandle = methodHandle.asType((MethodType) objectMethodType);

            // A ConstantCallSite's target cannot change, so the linked method stays fixed once
            // bootstrapSite has checked it.
            CallSite site = new ConstantCallSite(methodHandle);
            return site;
         } catch (Exception e) {
            error = e;
         }
      }
      // Thrown without a cause for any failure above, including a bad key, a missing class or a
      // failed lookup.
      throw new BootstrapMethodError();
   }

   private static void setDaemon(Object thread, boolean on) {
      // Slot 0; the link is attempted only while the slot is empty, and a LinkageError is stored
      // so it is not retried.
      CallSiteLinkage linkage = DefaultThreadFactory.CallSiteLinkage.cells.get(0);
      if (linkage == null) {
         try {
            linkage = DefaultThreadFactory.CallSiteLinkage.keep(0, DefaultThreadFactory.CallSiteLinkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", setDaemonType(), ""), null);
         } catch (LinkageError error) {
            linkage = DefaultThreadFactory.CallSiteLinkage.keep(0, null, error);
         }
      }

      try {
         ((Thread) thread).setDaemon(on);
      } catch (Throwable thrown) {
         // Rethrows whatever setDaemon throws unchanged, without wrapping.
         throw DefaultThreadFactory.CallSiteLinkage.pass(thrown);
      }
   }

   // Resolves the bootstrap method once and caches it in cell 1.
   private static MethodHandle bootstrapHandle() {
      // Slot 1 holds the bootstrap handle used by all the other slots.
      CallSiteLinkage linkage = DefaultThreadFactory.CallSiteLinkage.cells.get(1);
      if (linkage == null) {
         try {
            // Looks up a static method of this class with the four-Object signature from
            // decodeType; reflective failures are turned into LinkageErrors by failure.
            linkage = DefaultThreadFactory.CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(DefaultThreadFactory.class, "", decodeType()), null);
         } catch (ReflectiveOperationException error) {
            linkage = DefaultThreadFactory.CallSiteLinkage.keep(1, null, DefaultThreadFactory.CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            linkage = DefaultThreadFactory.CallSiteLinkage.keep(1, null, error);
         }
      }

      // Once a failure is cached, get rethrows it on every call; a caller's catch of LinkageError
      // then stores it in that caller's own slot as well.
      return (MethodHandle)linkage.get();
   }

   private static MethodType decodeType() {
      // Matches decodeBootstrapArgs: lookup, name, requested type and encoded data, all as Object,
      // returning the call site.
      Class[] param = new Class[]{Object.class, Object.class, Object.class, Object.class};
      return MethodType.methodType(Object.class, param);
   }

   private static MethodType setDaemonType() {
      // bootstrapSite requires this type to equal the linked site's target type exactly.
      Class[] param = new Class[]{Object.class, Boolean.TYPE};
      return MethodType.methodType(Void.TYPE, param);
   }

   private static void setContextClassLoader(Object thread, Object loader) {
      // Slot 2; only reached when newThread was given a non-null loader.
      CallSiteLinkage linkage = DefaultThreadFactory.CallSiteLinkage.cells.get(2);
      if (linkage == null) {
         try {
            linkage = DefaultThreadFactory.CallSiteLinkage.keep(2, DefaultThreadFactory.CallSiteLinkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", objectPairVoidType(), ""), null);
         } catch (LinkageError error) {
            linkage = DefaultThreadFactory.CallSiteLinkage.keep(2, null, error);
         }
      }

      try {
         ((Thread) thread).setContextClassLoader((ClassLoader) loader);
      } catch (Throwable thrown) {
         throw DefaultThreadFactory.CallSiteLinkage.pass(thrown);
      }
   }

   private static MethodType objectPairVoidType() {
      Class[] param = new Class[]{Object.class, Object.class};
      return MethodType.methodType(Void.TYPE, param);
   }

   private static void setUncaughtExceptionHandler(Object thread, Object handler) {
      // Slot 3; shares the two-Object type with slot 2.
      CallSiteLinkage linkage = DefaultThreadFactory.CallSiteLinkage.cells.get(3);
      if (linkage == null) {
         try {
            linkage = DefaultThreadFactory.CallSiteLinkage.keep(3, DefaultThreadFactory.CallSiteLinkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", objectPairVoidType(), ""), null);
         } catch (LinkageError error) {
            linkage = DefaultThreadFactory.CallSiteLinkage.keep(3, null, error);
         }
      }

      try {
         ((Thread) thread).setUncaughtExceptionHandler((Thread.UncaughtExceptionHandler) handler);
      } catch (Throwable thrown) {
         throw DefaultThreadFactory.CallSiteLinkage.pass(thrown);
      }
   }

   private static void setPriority(Object thread, int priority) {
      // Slot 4.
      CallSiteLinkage linkage = DefaultThreadFactory.CallSiteLinkage.cells.get(4);
      if (linkage == null) {
         try {
            linkage = DefaultThreadFactory.CallSiteLinkage.keep(4, DefaultThreadFactory.CallSiteLinkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", priorityType(), ""), null);
         } catch (LinkageError error) {
            linkage = DefaultThreadFactory.CallSiteLinkage.keep(4, null, error);
         }
      }

      try {
         ((Thread) thread).setPriority(priority);
      } catch (Throwable thrown) {
         throw DefaultThreadFactory.CallSiteLinkage.pass(thrown);
      }
   }

   private static MethodType priorityType() {
      Class[] param = new Class[]{Object.class, Integer.TYPE};
      return MethodType.methodType(Void.TYPE, param);
   }

   private static String buildName(Object builder) {
      // Slot 5; produces the final thread name from the builder.
      CallSiteLinkage linkage = DefaultThreadFactory.CallSiteLinkage.cells.get(5);
      if (linkage == null) {
         try {
            linkage = DefaultThreadFactory.CallSiteLinkage.keep(5, DefaultThreadFactory.CallSiteLinkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", buildNameType(), ""), null);
         } catch (LinkageError error) {
            linkage = DefaultThreadFactory.CallSiteLinkage.keep(5, null, error);
         }
      }

      try {
         return ((StringBuilder) builder).toString();
      } catch (Throwable thrown) {
         throw DefaultThreadFactory.CallSiteLinkage.pass(thrown);
      }
   }

   private static MethodType buildNameType() {
      Class[] param = new Class[]{Object.class};
      return MethodType.methodType(String.class, param);
   }

   private static StringBuilder appendInt(Object builder, int value) {
      // Slot 6; appends the counter value.
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(6);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.keep(6, CallSiteLinkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", appendIntType(), ""), (LinkageError)null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(6, (Object)null, error);
         }
      }

      try {
         return ((StringBuilder) builder).append(value);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static MethodType appendIntType() {
      Class[] param = new Class[]{Object.class, Integer.TYPE};
      return MethodType.methodType(StringBuilder.class, param);
   }

   private static StringBuilder appendChar(Object builder, char value) {
      // Slot 7; appends the '-' separator.
      CallSiteLinkage linkage = DefaultThreadFactory.CallSiteLinkage.cells.get(7);
      if (linkage == null) {
         try {
            linkage = DefaultThreadFactory.CallSiteLinkage.keep(7, DefaultThreadFactory.CallSiteLinkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", appendCharType(), ""), null);
         } catch (LinkageError error) {
            linkage = DefaultThreadFactory.CallSiteLinkage.keep(7, null, error);
         }
      }

      try {
         return ((StringBuilder) builder).append(value);
      } catch (Throwable thrown) {
         throw DefaultThreadFactory.CallSiteLinkage.pass(thrown);
      }
   }

   private static MethodType appendCharType() {
      Class[] param = new Class[]{Object.class, Character.TYPE};
      return MethodType.methodType(StringBuilder.class, param);
   }

   private static StringBuilder appendString(Object builder, Object value) {
      // Slot 8; appends the prefix.
      CallSiteLinkage linkage = DefaultThreadFactory.CallSiteLinkage.cells.get(8);
      if (linkage == null) {
         try {
            linkage = DefaultThreadFactory.CallSiteLinkage.keep(8, DefaultThreadFactory.CallSiteLinkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType(), ""), null);
         } catch (LinkageError error) {
            linkage = DefaultThreadFactory.CallSiteLinkage.keep(8, null, error);
         }
      }

      try {
         return ((StringBuilder) builder).append((String) value);
      } catch (Throwable thrown) {
         throw DefaultThreadFactory.CallSiteLinkage.pass(thrown);
      }
   }

   private static MethodType appendStringType() {
      Class[] param = new Class[]{Object.class, Object.class};
      return MethodType.methodType(StringBuilder.class, param);
   }

   private static int nextCount(Object counter) {
      // Slot 9; incrementAndGet is atomic, so concurrent newThread calls on one factory never
      // receive the same number.
      CallSiteLinkage linkage = DefaultThreadFactory.CallSiteLinkage.cells.get(9);
      if (linkage == null) {
         try {
            linkage = DefaultThreadFactory.CallSiteLinkage.keep(9, DefaultThreadFactory.CallSiteLinkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", nextCountType(), ""), null);
         } catch (LinkageError error) {
            linkage = DefaultThreadFactory.CallSiteLinkage.keep(9, null, error);
         }
      }

      try {
         return ((AtomicInteger) counter).incrementAndGet();
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static MethodType nextCountType() {
      Class[] param = new Class[]{Object.class};
      return MethodType.methodType(Integer.TYPE, param);
   }

   // Caches the linked call sites (or the linkage error) per call-site index.
   private static final class CallSiteLinkage {
      /**
       * Ten slots, one per index 0 to 9 used by the helpers above; a slot is filled only once and
       * never cleared.
       */
      static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(10);

      final Object value;
      final LinkageError error;

      CallSiteLinkage(Object object, LinkageError le) {
         value = object;
         error = le;
      }

      static CallSiteLinkage keep(int i, Object object, LinkageError le) {
         // compareAndSet keeps only the first result, so if two threads link the same slot at
         // once, both return the same stored record.
         cells.compareAndSet(i, null, new CallSiteLinkage(object, le));
         return cells.get(i);
      }

      Object get() {
         if (error != null) {
            // A cached failure is rethrown each time, so a slot that failed to link keeps failing.
            throw error;
         }
         return value;
      }

      static Object bootstrapSite(MethodHandle bootstrap, Object... args) {
         try {
            // args are the lookup, the member name, the requested MethodType and the encoded data,
            // in the order decodeBootstrapArgs takes them.
            Object site = bootstrap.invokeWithArguments(args);
            if (!(site instanceof CallSite)) {
               throw new ClassCastException();
            }
            // args[2] is the requested MethodType, so a site whose target has any other type is
            // rejected.
            if (!((CallSite)site).getTarget().type().equals(args[2])) {
               throw new WrongMethodTypeException();
            }
            return site;
         } catch (Error e) {
            throw e;
         } catch (Throwable e) {
            throw new BootstrapMethodError(e);
         }
      }

      static Object bootstrapConstant(MethodHandle bootstrap, Object... args) {
         try {
            // Requires at least two parameters, with a Lookup first, before invoking the
            // bootstrap.
            if (bootstrap.type().parameterCount() < 2
               || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }
            // Passing the result through an identity handle for the class in args[2] casts it to
            // that type, so a value of the wrong type fails here.
            return MethodHandles.identity((Class<?>)args[2]).invoke(bootstrap.invokeWithArguments(args));
         } catch (Error e) {
            throw e;
         } catch (Throwable e) {
            throw new BootstrapMethodError(e);
         }
      }

      static LinkageError failure(ReflectiveOperationException x) {
         // A LinkageError cause is returned as is; otherwise the exception type is mapped:
         // IllegalAccessException to IllegalAccessError, NoSuchMethodException to
         // NoSuchMethodError, NoSuchFieldException to NoSuchFieldError, and anything else to
         // IncompatibleClassChangeError.
         if (x.getCause() instanceof LinkageError) {
            return (LinkageError)x.getCause();
         }
         LinkageError error = new IncompatibleClassChangeError(x.getMessage());
         if (x instanceof IllegalAccessException) {
            error = new IllegalAccessError(x.getMessage());
         }
         if (x instanceof NoSuchMethodException) {
            error = new NoSuchMethodError(x.getMessage());
         }
         if (x instanceof NoSuchFieldException) {
            error = new NoSuchFieldError(x.getMessage());
         }
         // The cause becomes the original cause, or the exception itself when it has none.
         error.initCause(x.getCause() == null ? x : x.getCause());
         return error;
      }

      /**
       * The unchecked cast lets a checked Throwable leave without a throws clause; it never
       * returns, and the RuntimeException return type only lets callers write "throw pass(x)".
       */
      static <T extends Throwable> RuntimeException pass(Throwable x) throws T {
         throw (T)x;
      }
   }
}
