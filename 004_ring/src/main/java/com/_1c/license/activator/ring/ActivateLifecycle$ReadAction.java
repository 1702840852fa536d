package com._1c.license.activator.ring;

import com._1c.license.activator.file.FileCover;

import java.io.File;
import java.security.PrivilegedAction;

final class ActivateLifecycle$ReadAction implements PrivilegedAction<String> {
   private final File file;

   public ActivateLifecycle$ReadAction(File file) {
      this.file = file;
   }

   @Override
   public String run() {
      FileCover reader = new FileCover(this.file);
      return reader.getBase64File();
   }
}
