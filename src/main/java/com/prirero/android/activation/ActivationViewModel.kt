/*
 * Runs a three-step activation through the public app and exposes the result to the UI as
 * LiveData. The chain starts the first time publicAppActivationState is read. It loads activation
 * info, fetches an activation code, then submits that code. Each step is joined with switchMap,
 * and every branch returns the same _publicAppActivationState, so observers follow a single
 * LiveData. The fetched code is also published through activationCode.
 */
package com.prirero.android.activation

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.prirero.android.helpers.NetworkHelper
import com.prirero.android.models.ActivationInfo
import com.prirero.android.models.result.NetworkResult
import timber.log.Timber

class ActivationViewModel: ViewModel() {

    /**
     * Built on first use, which is when the chain below first asks for a network call.
     */
    private val activationDataModel: ActivationDataModel by lazy {
        ActivationDataModel()
    }

    private fun activatePublicAppViaCode(activationCode: String): LiveData<out NetworkResult<Boolean>> {
        return activationDataModel.activatePublicAppViaCode(activationCode)
    }

    private fun activateViaPublicApp(): LiveData<out NetworkResult<String>> {
        return activationDataModel.activateViaPublicApp()
    }

    /**
     * ACTIVATE or ALREADY_ACTIVATED comes from the boolean the code submission returns. FAILED
     * covers every error, an empty code, and public-app activation being disallowed.
     */
    enum class ActivationState {
        ACTIVATE,
        ALREADY_ACTIVATED,
        FAILED
    }

    //region Public App Activation State

    private val _publicAppActivationState by lazy {
        MutableLiveData<ActivationState>()
    }

    /**
     * Because this is lazy, the network chain is built only once per ViewModel, on the first read.
     * Later reads get the same switchMap result.
     */
    val publicAppActivationState: LiveData<ActivationState> by lazy {
        activateWithPublicApp()
    }

    private val _activationCode by lazy {
        MutableLiveData<String>()
    }

    /**
     * Set only when the code submission succeeds, and before the state changes, so an observer
     * reacting to the state can already read the code here.
     */
    val activationCode: LiveData<String> = _activationCode

    // Loads the activation info, then fetches an activation code from the public app and activates with it;
    // every step reports its outcome through _publicAppActivationState.
    private fun activateWithPublicApp(): LiveData<ActivationState> {
        return Transformations.switchMap(loadActivationInfo()) { loadingResult ->
            when (loadingResult) {
                is NetworkResult.Success -> {
                    // The flag comes from a Lazy, so it is computed once. If it is false, the
                    // chain ends with FAILED and no code is requested.
                    if (canActivateWithPublicApp().value) {
                        Transformations.switchMap(activateViaPublicApp()) { activatedResult ->
                            when (activatedResult) {
                                is NetworkResult.Success -> {
                                    // A code with no characters is marked FAILED and never
                                    // submitted.
                                    if (activatedResult.data.isNotEmpty()) {
                                        Transformations.switchMap(activatePublicAppViaCode(activatedResult.data)) { loggedInResult ->
                                            when (loggedInResult) {
                                                is NetworkResult.Success -> {
                                                    // The code is stored before the state is updated, so
                                                    // it is in place by the time the state observers
                                                    // run.
                                                    _activationCode.value = activatedResult.data
                                                    if (!loggedInResult.data) {
                                                        _publicAppActivationState.value = ActivationState.ACTIVATE
                                                    } else {
                                                        _publicAppActivationState.value = ActivationState.ALREADY_ACTIVATED
                                                    }
                                                    _publicAppActivationState
                                                }
                                                is NetworkResult.Error -> {
                                                    _publicAppActivationState.value = ActivationState.FAILED
                                                    Timber.e(loggedInResult.exception)
                                                    _publicAppActivationState
                                                }
                                                is NetworkResult.Loading -> {
                                                    // Loading results only log. The state keeps its
                                                    // previous value, so observers get nothing new until
                                                    // Success or Error arrives.
                                                    Timber.i("loading activation...")
                                                    _publicAppActivationState
                                                }
                                            }
                                        }
                                    } else {
                                        _publicAppActivationState
                                            .value = ActivationState.FAILED
                                        _publicAppActivationState
                                    }
                                }
                                is NetworkResult.Error -> {
                                    _publicAppActivationState
                                        .value = ActivationState.FAILED
                                    Timber.e(activatedResult.exception)
                                    _publicAppActivationState
                                }
                                is NetworkResult.Loading -> {
                                    Timber.i("loading activation code...")
                                    _publicAppActivationState
                                }
                            }
                        }
                    } else {
                        _publicAppActivationState
                            .value = ActivationState.FAILED
                        _publicAppActivationState
                    }
                }
                is NetworkResult.Error -> {
                    // A failed info load ends the chain here, so the code is never fetched or
                    // submitted.
                    _publicAppActivationState
                        .value = ActivationState.FAILED
                    Timber.e(loadingResult.exception)
                    _publicAppActivationState
                }
                is NetworkResult.Loading -> {
                    Timber.i("loading activation info...")
                    _publicAppActivationState
                }
            }
        }
    }

    /**
     * Returns the data model's Lazy itself, so callers must read value to get the flag.
     */
    private fun canActivateWithPublicApp(): Lazy<Boolean> = activationDataModel.canActivateWithPublicApp

    /**
     * Connectivity is checked only once, when the lazy chain is built. Going online later does not
     * move a pending offline load to the online source.
     */
    private fun loadActivationInfo(): LiveData<out NetworkResult<ActivationInfo>> {
        return if (NetworkHelper.isOnline()) {
            activationDataModel.loadActivationInfoOnline()
        } else {
            activationDataModel.loadActivationInfoOffline()
        }
    }
    //endregion
}
