// Stand-in for the PDF SDK's FormProvider (the form fields of a document).
package com.pspdfkit.forms;

import androidx.annotation.NonNull;

import java.util.List;

public interface FormProvider {
    @NonNull
    List<FormField> getFormFields();
}
