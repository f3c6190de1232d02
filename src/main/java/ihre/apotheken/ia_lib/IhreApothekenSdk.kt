/*
 * Initializes the IaModule singleton with the key, an optional pharmacy and a theme, then returns
 * it as the SDK.
 */
package ihre.apotheken.ia_lib

import android.content.Context

fun initIhreApothekenSdk(accessKey: String, appContext: Context, pharmacyId:String?=null, theme:Int = R.style.Theme_IaModule): IhreApothekenSdk {
   IaModule.init(accessKey, pharmacyId, appContext, theme)
    return IaModule
}
