/*
 * Holds one process-wide repository, created lazily as an InExternalDirArResourcesRepository.
 */
package com.prirero.android.ar.data;

import androidx.annotation.NonNull;

public class ArResourcesRepositories {

  private static ArResourcesRepository repository;

  private ArResourcesRepositories() {
  }

  /**
   * Synchronized, so concurrent first calls build a single repository. After that the API argument
   * is only checked for null, and the first caller's API is kept.
   */
  public static synchronized ArResourcesRepository getInExternalDirRepoInstance(@NonNull ArResourcesServiceApi arResourcesServiceApi) {
    if (arResourcesServiceApi == null)
      throw new RuntimeException("ArResourcesServiceApi is NULL!");

    if (repository == null)
      repository = new InExternalDirArResourcesRepository(arResourcesServiceApi);

    return repository;
  }
}
