package com.prirero.android.activation

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.prirero.android.PrireRoApplication
import com.prirero.android.activation.data.TplInvitationResponse
import com.prirero.android.api.AppService
import com.prirero.android.branding.manager.BrandingManagerImpl
import com.prirero.android.api.RemoteUrlLoader
import com.prirero.android.models.ActivationInfo
import com.prirero.android.models.MeDoc
import com.prirero.android.models.PrireRoEvent
import com.prirero.android.models.result.NetworkResult
import com.prirero.android.utils.ObjectMapperFactory
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.Single
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The activation data of the app: what the activation screens offer (ActivationInfo, from the app
 * service's "activation-pages" of the current branding, kept for offline starts), public-app,
 * public-login and third-party-login activation, and the installation of an event from an
 * activation code. Every call emits Loading, then one Success or Error, on the main thread.
 */
class ActivationDataModel(private val dataSource: ActivationNetworkDataSource = ActivationNetworkDataSource()) {

    /** The activation info last loaded (online or offline); null before. */
    @Volatile
    var activationInfo: ActivationInfo? = null
        private set

    /**
     * Read once, after the activation info is loaded: public-app activation needs a public app
     * outside universal mode, with a URL to get codes from.
     */
    val canActivateWithPublicApp: Lazy<Boolean> = lazy {
        activationInfo?.let { !it.universalAppMode && it.publicApp && it.publicAppUrl != null } ?: false
    }

    fun loadActivationInfoOnline(): LiveData<NetworkResult<ActivationInfo>> = request {
        val json = RemoteUrlLoader(AppService.getActivationPages(currentBrand())).get().use { response ->
            dataSource.handleResponse(response, { it.string() })
        }
        val info = parse(json)
        preferences().edit().putString(CACHED_ACTIVATION_INFO, json).apply()
        activationInfo = info
        info
    }

    /**
     * The copy kept by the last online load; an Error when there is none.
     */
    fun loadActivationInfoOffline(): LiveData<NetworkResult<ActivationInfo>> = request {
        val json = preferences().getString(CACHED_ACTIVATION_INFO, null)
                ?: throw IllegalStateException("No activation info kept for offline use")
        parse(json).also { activationInfo = it }
    }

    /**
     * A new activation code from the public app's URL.
     */
    fun activateViaPublicApp(): LiveData<NetworkResult<String>> {
        val url = activationInfo?.publicAppUrl
                ?: return error(IllegalStateException("No public app URL"))
        return fromSingle(dataSource.getPublicActivationCode(url))
    }

    /**
     * Whether the code's event is installed already (true), or has to be activated (false).
     */
    fun activatePublicAppViaCode(code: String): LiveData<NetworkResult<Boolean>> = request {
        EventActivator.findInstalledEvent(MeDoc.getMeDocSync(), code) != null
    }

    @Suppress("UNCHECKED_CAST")
    fun activateViaThirdPartyLogin(endpoint: String, params: Map<String, String>): LiveData<NetworkResult<TplInvitationResponse>> =
            dataSource.getThirdPartyActivationResponse(endpoint, params) as LiveData<NetworkResult<TplInvitationResponse>>

    /** Posts a public-login (guest) form; the answer's url carries the guest's activation code, if any. */
    @Suppress("UNCHECKED_CAST")
    fun activateViaPublicLogin(endpoint: String, params: Map<String, String>): LiveData<NetworkResult<DsPublicLoginExtraResponse>> =
            dataSource.getPublicActivationResponse(endpoint, params) as LiveData<NetworkResult<DsPublicLoginExtraResponse>>

    /**
     * Installs the code's event (or finds it installed) and makes it the active event. An Error
     * carries the HTTP status of the failed request.
     */
    fun activateByCode(code: String): LiveData<NetworkResult<PrireRoEvent>> = request { EventActivator().activate(code) }

    private fun <T> request(block: () -> T): LiveData<NetworkResult<T>> =
            MutableLiveData<NetworkResult<T>>().apply {
                CoroutineScope(Dispatchers.Main).launch {
                    value = NetworkResult.Loading
                    value = withContext(dataSource.ioDispatcher) {
                        try {
                            NetworkResult.Success(block())
                        } catch (t: Throwable) {
                            NetworkResult.Error(t, (t as? EventActivator.ActivationException)?.httpCode)
                        }
                    }
                }
            }

    private fun <T> fromSingle(single: Single<T>): LiveData<NetworkResult<T>> =
            MutableLiveData<NetworkResult<T>>().apply {
                value = NetworkResult.Loading
                single.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ value = NetworkResult.Success(it) }, { value = NetworkResult.Error(it) })
            }

    private fun <T> error(t: Throwable): LiveData<NetworkResult<T>> =
            MutableLiveData<NetworkResult<T>>().apply { value = NetworkResult.Error(t) }

    private fun parse(json: String): ActivationInfo =
            ObjectMapperFactory.getObjectMapper().readValue(json, ActivationInfo::class.java)

    private fun app(): PrireRoApplication = PrireRoApplication.getInstance()

    /** The rebranded name during a rebranding activation, else the app's branding. */
    private fun currentBrand(): String = BrandingManagerImpl.getInstance().let {
        if (it.isRebrandingActivation) it.rebranding else app().appBranding
    }

    private fun preferences() = app().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    companion object {
        const val PREFERENCES = "activation"
        const val CACHED_ACTIVATION_INFO = "activation_info"
    }
}
