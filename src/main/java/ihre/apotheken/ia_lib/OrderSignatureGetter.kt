/*
 * Exposes IaIsolateData.CartData.orderSignature as a no-argument function, reading it again on
 * every invoke.
 */
package ihre.apotheken.ia_lib

object OrderSignatureGetter : Function0<Any?> {
    override fun invoke(): Any? = IaIsolateData.CartData.orderSignature
}
