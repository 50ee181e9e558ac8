/*
 * Wraps a possibly null file and derives a path and a resource type from it. A null file gives an
 * empty path and UNKNOWN.
 */
package com.prirero.android.ar.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prirero.android.utils.FileUtils;

import java.io.File;

public class ArResource {

  private File resourceFile;

  public ArResource(@Nullable File resourceFile) {
    this.resourceFile = resourceFile;
  }

  @NonNull
  public String getAbsolutePath() {
    return resourceFile != null
           ? resourceFile.getAbsolutePath()
           : "";
  }

  @NonNull
  public ArResourceType getArResourceType() {
    // The type is found by matching the file's extension against ArResourceType. An extension with
    // no match also gives UNKNOWN.
    return resourceFile != null
           ? ArResourceType.fromString(FileUtils.INSTANCE.getFileExtension(resourceFile.getAbsolutePath()))
           : ArResourceType.UNKNOWN;
  }
}
