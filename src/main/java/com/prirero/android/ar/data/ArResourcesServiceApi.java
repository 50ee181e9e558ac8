/*
 * Source used by the repository: it loads a document's resources into a typed callback and purges
 * stored resources, returning a boolean.
 */
package com.prirero.android.ar.data;

import java.util.List;

public interface ArResourcesServiceApi {

  void getAllArResources(String arResourceDocumentId, ArResourcesServiceCallback<List<ArResource>> callback);

  boolean purgeArResources();

  interface ArResourcesServiceCallback<T> {
    void onLoaded(T arResources);
  }
}
