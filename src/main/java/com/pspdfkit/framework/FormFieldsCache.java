/*
 * Extends a form provider with a fields cache that can be checked, prepared through a Completable,
 * and marked as saved to disk.
 */
package com.pspdfkit.framework;

import androidx.annotation.NonNull;

import com.pspdfkit.forms.FormProvider;

import io.reactivex.Completable;

public interface FormFieldsCache extends FormProvider {
  boolean hasFieldsCache();

  @NonNull
  Completable prepareFieldsCache();

  void markFormAsSavedToDisk();
}
