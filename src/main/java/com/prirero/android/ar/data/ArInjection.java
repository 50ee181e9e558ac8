/*
 * Supplies the AR repository through the ArResourcesRepositories singleton, passing a new
 * EvvivoArResourcesServiceApi.
 */
package com.prirero.android.ar.data;

public class ArInjection {

  public static ArResourcesRepository provideArRepository() {
    return ArResourcesRepositories.getInExternalDirRepoInstance(new EvvivoArResourcesServiceApi());
  }

}
