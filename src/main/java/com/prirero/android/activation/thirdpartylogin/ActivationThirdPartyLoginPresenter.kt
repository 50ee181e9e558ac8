/*
 * Runs a third-party login activation page: init builds form inputs from the activation type's
 * fields, shows policy checkboxes from the shared legal requirements, and sets the page texts. A
 * button click checks mandatory fields, records accepted policies and posts tag-value pairs to the
 * type's endpoint, observing results on the view's lifecycle. formHashMap is filled by init and
 * then read by validation and value collection, so init must run before buttonClicked. On success
 * with an account name, the account is stored, then the invitation URL's query is activated and
 * one event is installed or the event list is shown.
 */
package com.prirero.android.activation.thirdpartylogin

import androidx.annotation.VisibleForTesting
import androidx.lifecycle.Observer
import com.prirero.android.activation.activationpage.ActivationPagePresenter
import com.prirero.android.activation.data.TplInvitationResponse
import com.prirero.android.models.ActivationInfo.ActivationType
import com.prirero.android.models.ActivationInfo.Field
import com.prirero.android.models.ActivationInfo.Field.FieldType
import com.prirero.android.models.ActivationInfo.Type
import com.prirero.android.models.InvitationResponse
import com.prirero.android.models.MeDoc
import com.prirero.android.models.result.NetworkResult
import com.prirero.android.modules.DataModelsHolder
import com.prirero.android.utils.analytics.properties.LoginProperty
import io.reactivex.android.schedulers.AndroidSchedulers
import timber.log.Timber

class ActivationThirdPartyLoginPresenter(val view: ActivationThirdPartyLoginContract.View
) : ActivationPagePresenter(view) , ActivationThirdPartyLoginContract.Presenter {


    /**
     * Resolved once at construction; its form, endpoint and labels drive every later step.
     */
    private val activationType = getActivationType (Type.ThirdPartyLogin.id)
    /**
     * Keys are the tags used to read values back from the view.
     */
    private val formHashMap = HashMap<String, Field>()

    override fun init() {
        addInputFields(activationType)
        clearAllPrireRoPolicies()
        addPrireRoPolicies()

        view.hideProgressBar()
        // Each text falls back to a fixed translation key when the activation type gives none.
        view.displayTitleText(findTranslation(activationType.title ?: "activation.tpl_login_screen.title"))
        view.displayDescriptionText(findTranslation(activationType.text ?: "activation.tpl_login_screen.text"))
        view.displayButtonText(findTranslation(activationType.continueLabel ?: "instantiation.continue_button_title"))

    }

    override fun sendForm(endPoint: String?, params: Map<String, String>) {

        // A null or empty endpoint sends nothing, and the button and progress bar stay as they
        // are.
        if (!endPoint.isNullOrEmpty()) {
            DataModelsHolder.activationDataModel.activateViaThirdPartyLogin(endPoint, params).observe(view.lifecycleOwner, Observer { result ->
                when (result) {
                    is NetworkResult.Success -> newActivationSuccess(result.data, endPoint, params)
                    is NetworkResult.Error -> {
                        Timber.e("thirdParty activation failed with: " + result + ".exception")
                        newActivationError(result.httpCode)
                    }
                    is NetworkResult.Loading -> {
                        Timber.i("loading thirdParty activation...")
                        // Loading hides the button and shows progress; the success and error paths
                        // both restore them.
                        view.hideButton()
                        view.showProgressBar()
                    }

                }

            })
        }

    }

    @VisibleForTesting
    fun newActivationError(httpCode: Int?) {
        // A null code tracks a failure without an error code and shows no error message.
        // Otherwise, for example, 401 maps to 1704 and 500 to 1703.
        if (httpCode != null) {
            // analytics error code: 1704 for unauthorized, 1703 otherwise
            val errorCode = when (httpCode) {
                401 -> 1704
                else -> 1703
            }
            trackAnalyticLoginEvent(Type.ThirdPartyLogin, LoginProperty.State.Ko, errorCode)
            view.showActivationError(httpCode)
        } else {
            trackAnalyticLoginEvent(Type.ThirdPartyLogin, LoginProperty.State.Ko)
        }
        view.showButton()
        view.hideProgressBar()
    }

    @VisibleForTesting
    fun newActivationSuccess(tplInvitationResponse: TplInvitationResponse, endPoint: String, params: Map<String, String>) {
        trackAnalyticLoginEvent(Type.ThirdPartyLogin, LoginProperty.State.Ok)
        view.showButton()
        view.hideProgressBar()
        // Runs after the UI is restored, so later storage failures leave the button visible.
        storeThirdPartyLoginAccountEventually(tplInvitationResponse, endPoint, params)
    }

    override fun policyCheckBoxClicked() {
        // The button is enabled only once every policy is accepted.
        if (areAllPrireRoPoliciesAccepted()) {
            view.enableButton()
        } else {
            view.disableButton()
        }
    }

    override fun buttonClicked() {

        // An invalid form stops before policies are stored or anything is sent.
        if (validateTextInputFields()) {
            storePrireRoPoliciesIdsAccepted()
            val tagValueMap = getTagValueMap()
            sendForm(activationType.endpoint, tagValueMap)
        }

    }

    @VisibleForTesting
    fun validateTextInputFields(): Boolean {
        // Stops at the first mandatory blank field and marks only that one; which field is first
        // follows HashMap iteration order, not the sorted form order.
        formHashMap.forEach {
            val tag = it.key
            val field = it.value

            val value = view.getValueFromViewWithTag(tag)

            if (!field.optional && value.isBlank()) {
                view.showErrorOnTextInputFieldWithTag(tag,
                        trHelper.findBundled("activation.mandatory_field_error"))
                return false
            }
        }
        return true
    }

    @VisibleForTesting
    fun getTagValueMap(): Map<String, String> {
        val resMap = HashMap<String, String>()
        // Every tag is read, optional ones included, so blank optional values are sent as they
        // are.
        formHashMap.forEach {
            val tag = it.key
            resMap[tag] = view.getValueFromViewWithTag(tag)
        }
        return resMap
    }

    @VisibleForTesting
    fun addInputFields(page: ActivationType) {
        // Sorting by key adds fields in tag order, e.g. tags "b" and "a" are added as "a" then
        // "b".
        page.form.toList().sortedBy { it.first }.toMap().forEach {
            val tag = it.key
            val field = it.value
            formHashMap[tag] = field

            // Only the Select type becomes a spinner; every other type becomes a text input.
            if (FieldType.fromString(field.type) == FieldType.Select) {
                view.addSpinnerInputField(tag, field.values, field.label)
            } else {
                view.addTextInputField(FieldType.fromString(field.type), tag, field.placeholder)
            }
        }
    }

    @VisibleForTesting
    fun addPrireRoPolicies() {
        // With policies present, the button starts disabled until policyCheckBoxClicked sees them
        // all accepted.
        if (ActivationPagePresenter.legalRequirements.isNotEmpty()) {
            view.addPrireRoPolicies(ActivationPagePresenter.legalRequirements)
            view.disableButton()
        } else {
            view.enableButton()
        }
    }


    @VisibleForTesting
    fun storeThirdPartyLoginAccountEventually(tplInvitationResponse: TplInvitationResponse, endPoint: String, params: Map<String, String>) {
        // An empty account name stores nothing and triggers no navigation.
        if (tplInvitationResponse.accountName.isNotEmpty()) {
            // The store waits for MeDoc.get(), and navigation runs on the main thread after the
            // store completes; errors at either stage are only logged.
            MeDoc.get().subscribe({
                it.storeThirdPartyLoginAccount(tplInvitationResponse.accountName, endPoint, params)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            activateWithPublicExtraEventually(tplInvitationResponse)
                            installEventOrOpenEventList(tplInvitationResponse)
                        }, { Timber.e(it) })
            }, { Timber.e(it) })
        }

    }

    @VisibleForTesting
    fun activateWithPublicExtraEventually(invitationResponse: InvitationResponse?) {

        // A null response or URL becomes empty and skips activation. For "a?b=1", activateByCode
        // gets "b=1"; a URL without "?" is passed whole.
        val publicExtra = invitationResponse?.url ?: ""
        if (publicExtra.isNotEmpty()) {
            val parsedPublicExtra = publicExtra.substringAfter("?")
            activateByCode (parsedPublicExtra )
        }

    }

    @VisibleForTesting
    fun installEventOrOpenEventList(invitationResponse: TplInvitationResponse) {
        // Exactly one invitation installs its event by actcode; a null list, zero or several
        // invitations open the event list for the account name.
        if (invitationResponse.invitations?.size == 1) {
            view.installEvent(invitationResponse.invitations[0].actcode)
        } else {
            view.showEventListFragment(invitationResponse.accountName)
        }
    }

}
