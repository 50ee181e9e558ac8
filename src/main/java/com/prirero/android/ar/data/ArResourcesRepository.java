/*
 * Asynchronous access to a document's AR resources, which come back through LoadResourcesCallback,
 * plus a refresh hook.
 */
package com.prirero.android.ar.data;

import androidx.annotation.NonNull;

import java.util.List;

public interface ArResourcesRepository {

  void getArResources(@NonNull String arResourceDocumentId, @NonNull LoadResourcesCallback callback);

  void refreshData();

  interface LoadResourcesCallback {
    void onResourcesLoaded(List<ArResource> arResources);
  }
}
