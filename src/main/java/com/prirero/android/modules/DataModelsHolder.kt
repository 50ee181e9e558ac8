/*
 * Creates each data model once, on first access, around a new network data source, and shares that
 * instance for the rest of the process.
 */
package com.prirero.android.modules

import com.prirero.android.activation.ActivationDataModel
import com.prirero.android.activation.ActivationNetworkDataSource
import com.prirero.android.activation.account.AccountDataModel
import com.prirero.android.activation.account.AccountDataSource
import com.prirero.android.activation.account.AccountNetworkDataSource
import com.prirero.android.activation.password.PasswordDataModel
import com.prirero.android.activation.password.PasswordNetworkDataSource

object DataModelsHolder {
    val activationDataModel: ActivationDataModel by lazy {
        ActivationDataModel(ActivationNetworkDataSource())
    }

    /**
     * The out projection lets callers use the model without knowing its exact source type, but
     * blocks calls that take that type as input.
     */
    val passwordDataModel: PasswordDataModel<out PasswordNetworkDataSource> by lazy {
        PasswordDataModel<PasswordNetworkDataSource>(PasswordNetworkDataSource())
    }

    val accountDataModel: AccountDataModel<out AccountDataSource> by lazy {
        AccountDataModel<AccountDataSource>(AccountNetworkDataSource())
    }
}
