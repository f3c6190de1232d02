/*
 * Initializes the IaModule singleton with the key, an optional pharmacy and a theme, then returns
 * it as the SDK.
 */
package ihre.apotheken.ia_lib

import android.content.Context
import androidx.lifecycle.LiveData
import kotlinx.serialization.Serializable

fun initIhreApothekenSdk(accessKey: String, appContext: Context, pharmacyId:String?=null, theme:Int = R.style.Theme_IaModule): IhreApothekenSdk {
   IaModule.init(accessKey, pharmacyId, appContext, theme)
    return IaModule
}

/**
 * What the host app calls on the SDK that initIhreApothekenSdk returns.
 */
interface IhreApothekenSdk {
    fun isOnboarded(): LiveData<Boolean>
    fun startOnboardingActivity()
    fun startDashboardActivity()
    fun clearCartData()
    fun logout()
    fun finishAllActivities()

    /**
     * Hands in the host's prescriptions with their code; the code comes back in the order
     * signature once the payment success screen receives the order ids.
     */
    fun provideHostAppPrescriptions(prescriptions: List<ByteArray>, code: String, supplementaryInfo: String? = null)

    /**
     * The order signature, null until the payment success screen has received the order ids.
     */
    fun getOrderSignature(): LiveData<SignatureCodes?>

    @Serializable
    data class PersonalData(
        val salutation: String?,
        val firstName: String,
        val lastName: String,
        val email: String?,
        val mobilePrefix: String?,
        val phone: String?,
        val address: Address?
    )

    @Serializable
    data class Address(
        val streetNumber: String?,
        val streetName: String?,
        val zipCode: String?,
        val city: String?
    )

    data class SignatureCodes(val orderIds: String, val prescriptionsCode: String)
}
