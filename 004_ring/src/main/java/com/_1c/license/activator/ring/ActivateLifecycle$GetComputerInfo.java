package com._1c.license.activator.ring;

import com._1c.license.activator.hard.ComputerInfo;
import com._1c.license.activator.hard.HardInfo;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.security.PrivilegedAction;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicReferenceArray;

final class ActivateLifecycle$GetComputerInfo implements PrivilegedAction<ComputerInfo> {
   @Override
   public ComputerInfo run() {
      ExecutorService e = newExecutor(2, new DefaultThreadFactory("computer-info"));
      ComputerInfo result = new HardInfo(e).getComputerInfo();
      e.shutdown();
      return result;
   }

   // Bootstrap method: decodes the target class, member name and descriptor from the key
   // and links them into a constant call site of the requested type.
   private static Object resolveBootstrap(Object lookup, Object cipher, Object type, Object key) {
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

            Class<?> klass = Class.forName(new String(dummy, 2, dummy[1]));
            MethodHandle mh;
            switch (dummy[0]) {
               case '\u00b8':
                  mh = ((MethodHandles.Lookup)lookup).findStatic(klass, new String(dummy, dummy[1] + 3, dummy[dummy[1] + 2]), MethodType.fromMethodDescriptorString(new String(dummy, dummy[1] + dummy[dummy[1] + 2] + 3, dummy.length - (dummy[1] + dummy[dummy[1] + 2] + 3)), ActivateLifecycle$GetComputerInfo.class.getClassLoader()));
                  break;
               default:
                  mh = ((MethodHandles.Lookup)lookup).findVirtual(klass, new String(dummy, dummy[1] + 3, dummy[dummy[1] + 2]), MethodType.fromMethodDescriptorString(new String(dummy, dummy[1] + dummy[dummy[1] + 2] + 3, dummy.length - (dummy[1] + dummy[dummy[1] + 2] + 3)), ActivateLifecycle$GetComputerInfo.class.getClassLoader()));
                  break;
            }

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
      CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", executorType(), ""), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(0, null, error);
         }
      }

      try {
         return java.util.concurrent.Executors.newFixedThreadPool(size, (java.util.concurrent.ThreadFactory) factory);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static MethodHandle bootstrapHandle() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(ActivateLifecycle$GetComputerInfo.class, "", bootstrapType()), null);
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

   private static MethodType executorType() {
      Class<?>[] parameters = {int.class, Object.class};
      return MethodType.methodType(ExecutorService.class, parameters);
   }

   private static final class CallSiteLinkage {
      static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(2);
      final Object value;
      final LinkageError error;

      CallSiteLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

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
