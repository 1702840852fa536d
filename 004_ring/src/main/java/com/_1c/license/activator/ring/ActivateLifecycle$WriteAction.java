package com._1c.license.activator.ring;

import com._1c.license.activator.file.FileCover;

import java.io.File;
import java.security.PrivilegedAction;
import java.util.Date;

final class ActivateLifecycle$WriteAction implements PrivilegedAction<Void> {
   private final File path;
   private final Date date;
   private final String fileLicense;

   public ActivateLifecycle$WriteAction(File path, Date date, String fileLicense) {
      this.path = path;
      this.date = date;
      this.fileLicense = fileLicense;
   }

   @Override
   public Void run() {
      FileCover activator = new FileCover(this.path);
      if (this.date != null) {
         activator.putBase64File(this.date, this.fileLicense);
      } else {
         activator.putBase64File(this.fileLicense);
      }

      return null;
   }
}
