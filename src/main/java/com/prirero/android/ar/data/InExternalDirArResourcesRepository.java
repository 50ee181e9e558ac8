/*
 * Repository that rejects null arguments with a RuntimeException and forwards every request to the
 * injected service API.
 */
package com.prirero.android.ar.data;

import androidx.annotation.NonNull;

public class InExternalDirArResourcesRepository implements ArResourcesRepository {

  private ArResourcesServiceApi arResourcesServiceApi;

  public InExternalDirArResourcesRepository(@NonNull ArResourcesServiceApi arResourcesServiceApi) {
    if (arResourcesServiceApi == null)
      throw new RuntimeException();

    this.arResourcesServiceApi = arResourcesServiceApi;
  }

  @Override
  public void getArResources(@NonNull String arResourceDocumentId, @NonNull LoadResourcesCallback callback) {
    if (arResourceDocumentId == null)
      throw new RuntimeException("ArResourceDocumentId is NULL!");

    if (callback == null)
      throw new RuntimeException("LoadResourcesCallback is NULL!");

    // The method reference adapts LoadResourcesCallback to ArResourcesServiceCallback, so the
    // service's list reaches onResourcesLoaded unchanged, on whatever thread the service calls
    // back.
    this.arResourcesServiceApi.getAllArResources(arResourceDocumentId, callback::onResourcesLoaded);
  }

  @Override
  public void refreshData() {
    // The boolean result from purgeArResources is not passed on, because refreshData returns
    // nothing.
    arResourcesServiceApi.purgeArResources();
  }
}
