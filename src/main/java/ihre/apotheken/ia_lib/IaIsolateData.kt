/*
 * Holds the library's process-wide session state: host configuration, login flag, JSON strings for
 * pharmacy, product, user and theme data, logs, and the cart. Assigning loggedIn calls every
 * registered observer, and assigning any of the four JSON strings broadcasts an event through
 * IaModule.notifyAll whose name depends on whether the new value is null. CartData keeps cart
 * items as loose maps, and every mutation that changes item counts ends in updateCartAmount, which
 * pushes the new total over up to two method channels. clearValues resets session and cart
 * together, while clearCart empties only the items and draft.
 */
package ihre.apotheken.ia_lib

import android.util.Log

import androidx.lifecycle.MutableLiveData

object IaIsolateData {
    var hostAppAccessKey: String? = null
    var hostAppProvider: String? = null
    var serverEnv: String? = null
    var clientPharmacyId: String? = null

    /**
     * Observers registered with addObserver receive onAuthStateChange each time loggedIn is
     * assigned, even if the value is unchanged.
     */
    val observers: MutableList<IaViewObserver> = ArrayList()

    var loggedIn: Boolean = false
        set(value) {
            field = value

            for (o in observers) o.onAuthStateChange(value)
        }

    var pharmacyData: String? = null
        set(value) {
            // The event carries the new value as its argument, and the field is assigned only
            // after notifyAll returns; the same order applies to productsData below.
            IaModule.notifyAll(if (value == null) "pharmacyDataRemoved" else "pharmacyDataChange", value)

            field = value
        }
    var productsData: String? = null
        set(value) {
            IaModule.notifyAll(if (value == null) "productsDataRemoved" else "productsDataChange", value)

            field = value
        }
    var appActivityLogs: List<Map<String, Any>> = ArrayList()
    var memoryLogs: List<Map<String, String>> = ArrayList()
    val networkLogs: MutableList<String> = ArrayList()
    var hostAppUserData: String? = null
        set(value) {
            // Unlike pharmacyData, the field is set before the broadcast, so the stored value is
            // already the new one when notifyAll runs.
            field = value

            IaModule.notifyAll(
                if (value == null) "hostAppUserDataRemoved" else "hostAppUserDataProvided",
                value
            )
        }
    var themeData: String? = null
        set(value) {
            field = value

            IaModule.notifyAll(
                if (value == null) "themeDataRemoved" else "themeDataChanged",
                value
            )
        }

    fun addObserver(observer: IaViewObserver) {
        observers.add(observer)
    }

    /**
     * Goes through the property setters, so clearing hostAppUserData, pharmacyData and
     * productsData broadcasts their "Removed" events. The access key, server environment, theme,
     * login flag and logs are kept.
     */
    fun clearValues() {
        clientPharmacyId = null
        hostAppUserData = null
        pharmacyData = null
        productsData = null

        CartData.apply {
            orderNumber = null
            draftId = null
            products.clear()
            prescriptions.clear()
            ePrescriptions.clear()
            couponCode = null
            hostAppPrescriptions.clear()
            updateCartAmount()
        }
    }

    fun removeObserver(observer: IaViewObserver) {
        observers.remove(observer)
    }

    /**
     * Unlike clearValues, this keeps orderNumber, couponCode and hostAppPrescriptions.
     */
    fun clearCart() {
        CartData.apply {
            products.clear()
            prescriptions.clear()
            ePrescriptions.clear()
            draftId = null
            updateCartAmount()
        }
    }

    object CartData {
        var orderNumber: String? = null
        var draftId: String? = null
        var products: MutableList<MutableMap<String, Any?>> = ArrayList()
        var prescriptions: MutableList<MutableMap<String, Any?>> = ArrayList()
        var ePrescriptions: MutableList<Map<String, Map<String, Any?>>> = ArrayList()
        var couponCode: String? = null
        var hostAppPrescriptions: MutableList<ByteArray> = ArrayList()
        var hostAppSupplementaryInfo: String? = null
        var hostAppPrescriptionsCode: String? = null
        var orderSignature = MutableLiveData<IhreApothekenSdk.SignatureCodes?>(null)

        /**
         * Entries are matched by their "pzn" value. A match only has its "amount" overwritten, not
         * summed: a cart holding pzn A with amount 2, given A with amount 5, ends with amount 5.
         * The incoming map must hold an Int under "amount".
         */
        fun addProduct(product: MutableMap<String, Any?>) {
            val index = products.indexOfFirst { productMap ->
                productMap["pzn"] == product["pzn"]
            }
            if (index == -1) {
                products.add(product)
            } else {
                products[index]["amount"] = product["amount"] as Int
            }

            updateCartAmount()
        }

        fun removeProduct(pzn: String) {
            val index = products.indexOfFirst { productMap ->
                productMap["pzn"] == pzn
            }

            products.removeAt(index)

            updateCartAmount()
        }

        fun addPrescription(prescription: MutableMap<String, Any?>) {
            prescriptions.add(prescription)
            Log.d("prescriptionCount", "Prescription count: ${prescriptions.count()}")
            updateCartAmount()
        }

        fun addEPrescription(ePrescription: Map<String, Map<String, Any?>>) {
            ePrescriptions.add(ePrescription)
            updateCartAmount()
        }

        /**
         * Paper prescriptions are identified by their "filename" entry.
         */
        fun removePrescription(filename: String) {
            val index = prescriptions.indexOfFirst { prescriptionMap ->
                prescriptionMap["filename"] == filename
            }

            prescriptions.removeAt(index)

            updateCartAmount()
        }

        /**
         * Each e-prescription entry is a map whose "prescription" key holds the inner map carrying
         * "id" and "note".
         */
        fun removeEPrescription(id: String) {
            val index = ePrescriptions.indexOfFirst { prescriptionMap ->
                prescriptionMap["prescription"]!!["id"] == id
            }

            ePrescriptions.removeAt(index)

            updateCartAmount()
        }

        /**
         * The caller's "id" is compared against the stored "filename", not an id field. The count
         * is unchanged, so no cart update is sent.
         */
        fun editPrescriptionNote(data: Map<String, Any?>) {
            val index = prescriptions.indexOfFirst { prescriptionMap ->
                prescriptionMap["filename"] == data["id"]
            }

            prescriptions[index]["note"] = data["note"]
        }

        fun editEPrescriptionNote(data: Map<String, Any?>) {
            val index = ePrescriptions.indexOfFirst { prescriptionMap ->
                prescriptionMap["prescription"]!!["id"] == data["id"]
            }

            (ePrescriptions[index]["prescription"] as MutableMap<String, Any?>)["note"] =
                data["note"]
        }

        fun addHostAppPrescription(prescription: ByteArray) {
            hostAppPrescriptions.add(prescription)
        }

        /**
         * Host app prescriptions are taken off in insertion order, oldest first. They are not part
         * of the cart amount.
         */
        fun removeHostAppPrescription() {
            hostAppPrescriptions.removeAt(0)
        }

        /**
         * The total is the sum of product amounts plus one per paper prescription and
         * e-prescription. For example, amounts 2 and 3 with one prescription and two
         * e-prescriptions give 2 + 3 + 1 + 2 = 8. Each channel that is null is skipped.
         */
        fun updateCartAmount() {
            val productCount = products.sumOf { productMap -> productMap["amount"] as Int }
            val productAndPrescriptionCount = productCount + prescriptions.size
            val cartAmount = productAndPrescriptionCount + ePrescriptions.size

            IaModule.dashboardBindings?.channel?.invokeMethod("updateCartAmount", cartAmount)
            IaLibPlugin.channel?.invokeMethod("updateCartAmount", cartAmount)
        }
    }
}
