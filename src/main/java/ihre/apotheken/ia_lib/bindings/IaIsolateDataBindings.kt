/*
 * Serves reads and writes of the data kept in IaIsolateData and its CartData to the Dart side of
 * any engine. callHandler maps the method name to a FlutterCall entry and runs the one matching
 * branch of a single when expression. It passes that branch's value to result.success, so each
 * call is answered once and synchronously. Getters hand back the stored value as it stands, while
 * cart changes go through CartData's own methods rather than touching its lists here.
 */
package ihre.apotheken.ia_lib.bindings

import ihre.apotheken.ia_lib.IaBindings
import ihre.apotheken.ia_lib.IaIsolateData
import ihre.apotheken.ia_lib.IaIsolateData.CartData
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * The data shared by all engines: the Dart side reads what the host set, writes what only Dart
 * produces, and changes the cart. Writes answer true; the setters notify every registered channel.
 */
@Suppress("UNCHECKED_CAST")
object IaIsolateDataBindings : IaBindings {
    /**
     * Entry names must equal the Dart method names exactly; FlutterCall.valueOf throws
     * IllegalArgumentException for any other name.
     */
    @Suppress("EnumEntryName")
    enum class FlutterCall {
        getHostAppAccessKey, getHostAppProvider, getServerEnv, getClientPharmacyId, getHostAppUserData,
        getThemeData, getLoggedIn, getPharmacyData, setPharmacyData, getProductsData, setProductsData,
        getAppActivityLogs, setAppActivityLogs, getMemoryLogs, setMemoryLogs, getNetworkLogs, addNetworkLog,
        getCartData, setOrderNumber, setDraftId, setCouponCode, getHostAppPrescriptions,
        addProduct, removeProduct, addPrescription, addEPrescription, removePrescription, removeEPrescription,
        editPrescriptionNote, editEPrescriptionNote, removeHostAppPrescription, clearCart, clearValues
    }

    override fun callHandler(call: MethodCall, result: MethodChannel.Result) {
        val args = call.arguments
        // Because the when is an expression over the whole enum, adding an entry without a branch
        // fails to compile; a cast or CartData call that throws leaves the call without any
        // success answer.
        result.success(
            when (FlutterCall.valueOf(call.method)) {
                FlutterCall.getHostAppAccessKey -> IaIsolateData.hostAppAccessKey
                FlutterCall.getHostAppProvider -> IaIsolateData.hostAppProvider
                FlutterCall.getServerEnv -> IaIsolateData.serverEnv
                FlutterCall.getClientPharmacyId -> IaIsolateData.clientPharmacyId
                FlutterCall.getHostAppUserData -> IaIsolateData.hostAppUserData
                FlutterCall.getThemeData -> IaIsolateData.themeData
                FlutterCall.getLoggedIn -> IaIsolateData.loggedIn
                FlutterCall.getPharmacyData -> IaIsolateData.pharmacyData
                // The nullable String casts accept null, so Dart can clear a value this way; a
                // non-null argument of another type throws ClassCastException.
                FlutterCall.setPharmacyData -> true.also { IaIsolateData.pharmacyData = args as String? }
                FlutterCall.getProductsData -> IaIsolateData.productsData
                FlutterCall.setProductsData -> true.also { IaIsolateData.productsData = args as String? }
                FlutterCall.getAppActivityLogs -> IaIsolateData.appActivityLogs
                // Generic types are erased, so this cast only checks that the argument is a List;
                // wrong element types pass here and surface wherever the entries are later read.
                FlutterCall.setAppActivityLogs -> true.also { IaIsolateData.appActivityLogs = args as List<Map<String, Any>> }
                FlutterCall.getMemoryLogs -> IaIsolateData.memoryLogs
                FlutterCall.setMemoryLogs -> true.also { IaIsolateData.memoryLogs = args as List<Map<String, String>> }
                FlutterCall.getNetworkLogs -> IaIsolateData.networkLogs
                // Unlike the other writes, this answers whatever networkLogs.add returns instead
                // of a fixed true, and the non-null String cast rejects null.
                FlutterCall.addNetworkLog -> IaIsolateData.networkLogs.add(args as String)
                // A new map is built on each call from the CartData fields at that moment;
                // host-app prescriptions are left out and are read through getHostAppPrescriptions
                // instead.
                FlutterCall.getCartData -> mapOf(
                    "orderNumber" to CartData.orderNumber,
                    "draftId" to CartData.draftId,
                    "products" to CartData.products,
                    "prescriptions" to CartData.prescriptions,
                    "ePrescriptions" to CartData.ePrescriptions,
                    "couponCode" to CartData.couponCode
                )
                FlutterCall.setOrderNumber -> true.also { CartData.orderNumber = args as String? }
                FlutterCall.setDraftId -> true.also { CartData.draftId = args as String? }
                FlutterCall.setCouponCode -> true.also { CartData.couponCode = args as String? }
                FlutterCall.getHostAppPrescriptions -> mapOf(
                    "prescriptions" to CartData.hostAppPrescriptions,
                    "supplementaryInfo" to CartData.hostAppSupplementaryInfo
                )
                // The argument is the item as a map, such as {pzn: "111", amount: 2}; the remove
                // calls take just the identifying String, such as "111".
                FlutterCall.addProduct -> true.also { CartData.addProduct(args as MutableMap<String, Any?>) }
                FlutterCall.removeProduct -> true.also { CartData.removeProduct(args as String) }
                FlutterCall.addPrescription -> true.also { CartData.addPrescription(args as MutableMap<String, Any?>) }
                // Expects a one-entry wrapper whose value is the prescription map, for example
                // {prescription: {id: "e1"}}.
                FlutterCall.addEPrescription -> true.also { CartData.addEPrescription(args as Map<String, Map<String, Any?>>) }
                FlutterCall.removePrescription -> true.also { CartData.removePrescription(args as String) }
                FlutterCall.removeEPrescription -> true.also { CartData.removeEPrescription(args as String) }
                // Both note edits take a map naming the item and the new note, for example {id:
                // "a.jpg", note: "twice a day"}.
                FlutterCall.editPrescriptionNote -> true.also { CartData.editPrescriptionNote(args as Map<String, Any?>) }
                FlutterCall.editEPrescriptionNote -> true.also { CartData.editEPrescriptionNote(args as Map<String, Any?>) }
                // This call takes no argument, and CartData decides which stored host-app
                // prescription is removed.
                FlutterCall.removeHostAppPrescription -> true.also { CartData.removeHostAppPrescription() }
                FlutterCall.clearCart -> true.also { IaIsolateData.clearCart() }
                FlutterCall.clearValues -> true.also { IaIsolateData.clearValues() }
            }
        )
    }
}
