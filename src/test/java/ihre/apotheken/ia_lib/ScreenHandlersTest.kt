/*
 * Opens each SDK screen the way the Dart side does, through a start…Activity call on mainChannel
 * after startSdk and logIn. Each screen's own engine and channel are then used to check its method
 * handlers and its back and up navigation. The call and sent helpers on IaActivity reach a
 * screen's bindings, sending from Dart or listing what the screen sent to Dart. Results are read
 * from the screen's channel, from mainDart or dashboardDart, or from the next intent Robolectric
 * recorded.
 */
package ihre.apotheken.ia_lib

import android.content.Intent
import android.net.Uri
import ihre.apotheken.ia_lib.activities.IaCartActivity
import ihre.apotheken.ia_lib.activities.IaCheckoutActivity
import ihre.apotheken.ia_lib.activities.IaPaymentSuccessActivity
import ihre.apotheken.ia_lib.activities.IaPharmacyContactActivity
import ihre.apotheken.ia_lib.activities.IaProductDetailsActivity
import ihre.apotheken.ia_lib.activities.IaShopPageActivity
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.DartReply
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The screens' own handlers and their back and up navigation. */
class ScreenHandlersTest : SdkTest() {

    @Before
    fun start() {
        startSdk()
        logIn()
    }

    /** Opens a screen as the Dart side does; logged in, each screen has its own engine and channel. */
    private fun <T : IaActivity> open(screen: String): ActivityController<T> {
        // For example "Checkout" sends startCheckoutActivity; startedScreen then builds the
        // activity from the intent this call started.
        mainDart.callFromDart("mainChannel", "start${screen}Activity")
        return startedScreen()
    }

    private val IaActivity.dart: BinaryMessenger get() = bindings.engine.dartExecutor.binaryMessenger

    /**
     * channelId!! throws for a screen without its own channel, which is why the tests log in
     * first.
     */
    private fun IaActivity.call(method: String, arguments: Any? = null): DartReply =
        dart.callFromDart(bindings.channelId!!, method, arguments)

    private fun IaActivity.sent(): List<String> = dart.invokedOnDart(bindings.channelId!!).map { it.method }

    @Test
    fun checkoutOpensTheUrlInACustomTabAndChecksTheDraftOnReturn() {
        val controller = open<IaCheckoutActivity>("Checkout")
        val checkout = controller.get()

        // A non-string URL is answered false and nothing is started.
        assertEquals(false, checkout.call("launchCheckoutUrl", 42).value)
        assertTrue(shadowOf(app).nextStartedActivity == null)
        assertEquals(true, checkout.call("launchCheckoutUrl", "https://shop.example.org/checkout").value)
        // A URL opens an ACTION_VIEW intent on exactly that address.
        val tab = nextStarted()
        assertEquals(Intent.ACTION_VIEW to Uri.parse("https://shop.example.org/checkout"), tab.action to tab.data)

        // Two returns to the screen send checkDraftData only once; the static didLaunchCheckout
        // flag is reset in the base class so it cannot carry over between tests.
        controller.pause().resume()
        controller.pause().resume()
        assertEquals(1, checkout.sent().count { it == "checkDraftData" })
    }

    @Test
    fun paymentSuccessAnswersItsCalls() {
        val plugin = BinaryMessenger()
        // Points the plugin channel at a fresh messenger so the close notice to the host can be
        // read from it.
        IaLibPlugin.channel = MethodChannel(plugin, "ia_mobile_lib")
        IaIsolateData.CartData.addProduct(mutableMapOf("pzn" to "111", "amount" to 1))
        val screen = open<IaPaymentSuccessActivity>("PaymentSuccess").get()
        // Opening sends one "resumed", and the action bar is hidden.
        assertEquals(listOf("resumed"), screen.sent())
        assertFalse(screen.supportActionBar!!.isShowing)

        // paymentSuccess empties the cart and allows back navigation.
        assertEquals(true, screen.call("paymentSuccess").value)
        assertTrue(screen.backAllowed && IaIsolateData.CartData.products.isEmpty())
        assertEquals(false, screen.call("launchCheckoutUrl", null).value)
        assertEquals(true, screen.call("launchCheckoutUrl", "https://shop.example.org/pay").value)
        assertEquals(Uri.parse("https://shop.example.org/pay"), nextStarted().data)
        assertTrue(screen.call("unknown").notImplemented)

        // closeRequested finishes the screen and tells the host channel
        // paymentSuccessCloseRequested.
        assertEquals(true, screen.call("closeRequested").value)
        assertTrue(screen.isFinishing)
        assertEquals("paymentSuccessCloseRequested", plugin.invokedOnDart("ia_mobile_lib").last().method)
    }

    @Test
    fun paymentSuccessSwallowsBackUntilAllowedAndTellsTheMainEngineWhenClosing() {
        val controller = open<IaPaymentSuccessActivity>("PaymentSuccess")
        val screen = controller.get()
        // Back is ignored until setCheckStatus allows it.
        screen.onBackPressed()
        assertFalse(screen.isFinishing)

        assertEquals(true, screen.call("setCheckStatus").value)
        controller.pause().resume()
        // The second "resumed" comes from the pause and resume after setCheckStatus.
        assertEquals(listOf("resumed", "resumed"), screen.sent())
        screen.onBackPressed()
        assertTrue(screen.isFinishing)
        // Pausing the finishing screen sends draftCheckCancelled to the main engine.
        controller.pause()
        assertEquals("draftCheckCancelled", lastOn(mainDart, "mainChannel").method)
    }

    @Test
    fun productDetailsAndPharmacyContactShareThePzn() {
        val details = open<IaProductDetailsActivity>("ProductDetails").get()
        // The pzn is kept in the static IaProductDetailsActivity.pznArg, reset in the base class,
        // which is why the contact screen reads the same value.
        assertEquals(true, details.call("setPzn", "04150123").value)
        assertEquals("04150123", details.call("getPzn").value)

        val contact = open<IaPharmacyContactActivity>("PharmacyContact").get()
        assertEquals("04150123", contact.call("getPzn").value)
        // The contact screen can only read the pzn, so setPzn is not implemented there.
        assertTrue(contact.call("setPzn", "1").notImplemented)

        // The amount goes to the dashboard as the same string, not a number.
        assertEquals(true, details.call("updateCartAmount", "3").value)
        assertEquals("updateCartAmount" to "3", lastOn(dashboardDart, "dashboardChannel").let { it.method to it.arguments })

        // goToShop finishes both open screens and starts the shop page.
        assertEquals(true, details.call("goToShop").value)
        assertTrue(details.isFinishing && contact.isFinishing)
        assertTrue(startedScreen<IaActivity>().get() is IaShopPageActivity)
    }

    @Test
    fun backAndUpGoWhereEachScreenSays() {
        // Presses back, then the home button, checks that the screen stays open and returns what
        // it sent to Dart for each.
        fun backAndUp(screen: String): List<String> {
            val activity = open<IaActivity>(screen).get()
            activity.onBackPressed()
            shadowOf(activity).clickMenuItem(android.R.id.home)
            assertFalse(screen, activity.isFinishing)
            return activity.sent()
        }
        for (screen in listOf("Cart", "Checkout", "ProductDetails")) {
            assertEquals(screen, listOf("onBackGesture", "onBackGesture"), backAndUp(screen))
        }
        for (screen in listOf("ProductSearch", "ShopPage")) {
            assertEquals(screen, listOf("onBackInvoked", "onBackInvoked"), backAndUp(screen))
        }
        // The prescriptions service sends pop for both back and up.
        assertEquals(listOf("pop", "pop"), backAndUp("PrescriptionsService"))

        for (screen in listOf("ProductSearch", "ShopPage")) {
            val shop = open<IaActivity>(screen).get()
            // The cart icon finishes the shop screen and opens the cart.
            shadowOf(shop).clickMenuItem(R.id.cart_icon)
            assertTrue(shop.isFinishing)
            assertTrue(startedScreen<IaActivity>().get() is IaCartActivity)
        }

        // These two screens just finish: PharmacyDetails on back, TermsOfUse on up.
        val back = open<IaActivity>("PharmacyDetails").get()
        back.onBackPressed()
        val up = open<IaActivity>("TermsOfUse").get()
        shadowOf(up).clickMenuItem(android.R.id.home)
        assertTrue(back.isFinishing && up.isFinishing)
    }
}
