/*
 * Drives the SDK's engine channels as the Dart side would and checks what the native side does in
 * answer. Each test starts the SDK through the base class and sends calls on a channel's binary
 * messenger with callFromDart. It then inspects the reply, the intents the application started,
 * the screens opened from them, and the calls made back on each Dart channel. Calls that finish
 * through another screen, such as permission requests and image picks, follow a fixed order: the
 * call is sent first, then that screen is driven, then the reply is awaited.
 */
package ihre.apotheken.ia_lib

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Rect
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.provider.Settings
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import com.google.zxing.BarcodeFormat
import com.google.zxing.datamatrix.DataMatrixWriter
import ihre.apotheken.ia_lib.activities.IaCartActivity
import ihre.apotheken.ia_lib.activities.IaDashboardActivity
import ihre.apotheken.ia_lib.activities.IaPharmacyDetailsActivity
import ihre.apotheken.ia_lib.activities.IaProductDetailsActivity
import ihre.apotheken.ia_lib.bindings.IaActivityBindings
import ihre.apotheken.ia_lib.services.IaImagePickerActivity
import ihre.apotheken.ia_lib.services.IaPermissionsRequestActivity
import io.flutter.embedding.android.FlutterFragment
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.DartReply
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The Dart side calls the engines' channels. */
class EngineChannelsTest : SdkTest() {

    @Before
    fun start() {
        // Runs before every test, so each one begins from the state the base class's startSdk sets
        // up.
        startSdk()
    }

    /**
     * Sends a call on the main engine's mainChannel and returns the reply as the Dart side would
     * receive it.
     */
    private fun main(method: String, arguments: Any? = null): DartReply = mainDart.callFromDart("mainChannel", method, arguments)

    /**
     * Lists, in order, each method and argument the native side invoked on that channel's Dart
     * end, so pushed events can be compared as pairs.
     */
    private fun methodsOn(dart: BinaryMessenger, channel: String) = dart.invokedOnDart(channel).map { it.method to it.arguments }

    private val locationManager get() = app.getSystemService(LocationManager::class.java)

    @Test
    fun cameraAndGpsStatus() {
        assertEquals(true, main("checkCameraServiceStatus").value)

        // With GPS off, the status is false and the device's location settings screen is started
        // for the user.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        assertEquals(false, main("checkGpsServiceStatus").value)
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted().action)

        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        assertEquals(true, main("checkGpsServiceStatus").value)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun currentLocationIsTheLatestFixOrNull() {
        // Without a location permission the fused client fails, and the Dart side still gets null.
        val refused = main("getCurrentLocation")
        assertTrue(refused.answered && refused.value == null)

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // The permission alone is not enough: with no fix yet, the answer is still null.
        assertNull(main("getCurrentLocation").value)

        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 52.52
            longitude = 13.40
        })
        // Once a fix exists, the answer is a map of its latitude and longitude.
        assertEquals(mapOf("latitude" to 52.52, "longitude" to 13.40), main("getCurrentLocation").value)
    }

    @Test
    fun permissionStatusForCameraGalleryAndGps() {
        val checks = listOf("checkCameraPermissionsStatus", "checkGalleryPermissionsStatus", "checkGpsPermissionsStatus")
        assertEquals(listOf(false, false, false), checks.map { main(it).value })

        // Granting only the coarse location permission already turns the GPS check true, and the
        // gallery check is satisfied by READ_MEDIA_IMAGES.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.ACCESS_COARSE_LOCATION)
        assertEquals(listOf(true, true, true), checks.map { main(it).value })
    }

    @Test
    fun permissionRequestsAnswerWhatTheUserChose() {
        // The reply is taken before the permission screen is opened, because the answer only
        // arrives once that screen receives the user's choice and finishes; awaitAnswer then waits
        // for it.
        fun request(method: String, grant: Boolean): Pair<List<String>, Any?> {
            val reply = main(method)
            val screen = openStarted<IaPermissionsRequestActivity>()
            val asked = shadowOf(screen).lastRequestedPermission
            val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
            // Every requested permission gets the same result, so a two-permission request here is
            // either fully granted or fully denied.
            screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { result })
            assertTrue(screen.isFinishing)
            return asked.requestedPermissions.toList() to awaitAnswer(reply).value
        }

        assertEquals(listOf(Manifest.permission.CAMERA) to true, request("requestCameraPermission", true))
        assertEquals(listOf(Manifest.permission.READ_MEDIA_IMAGES) to false, request("requestGalleryPermission", false))
        // The GPS request asks for fine and coarse location together.
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION) to true,
            request("requestGpsPermission", true))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun pickedImageIsSavedAsJpegOrAnswersEmpty() {
        // This follows the same pattern as the permission requests: the picker screen starts
        // another activity for a result, and the reply comes only after that result is received.
        fun pick(resultCode: Int, data: Intent?): Any? {
            val reply = main("pickImageFile")
            val picker = openStarted<IaImagePickerActivity>()
            val request = shadowOf(picker).nextStartedActivityForResult
            shadowOf(picker).receiveResult(request.intent, resultCode, data)
            assertTrue(picker.isFinishing)
            return awaitAnswer(reply).value
        }

        val photo = File(app.cacheDir, "photo.png")
        // An 8 by 8 PNG is picked, so a JPEG answer shows the image was re-encoded rather than
        // copied.
        photo.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val saved = File(pick(Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo))) as String)
        assertTrue(saved.name.endsWith(".jpg"))
        // A JPEG file begins with the bytes FF D8.
        assertEquals(listOf(0xFF.toByte(), 0xD8.toByte()), saved.readBytes().take(2))

        // A cancelled pick answers the empty string, not null.
        assertEquals("", pick(Activity.RESULT_CANCELED, null))
    }

    @Test
    fun urlsOpenByTheirScheme() {
        // Each scheme is opened with its own intent action, and the intent carries the URL
        // unchanged as its data.
        for ((url, action) in listOf(
            "tel:+4930123" to Intent.ACTION_DIAL,
            "mailto:info@example.org" to Intent.ACTION_SENDTO,
            "https://example.org" to Intent.ACTION_VIEW
        )) {
            assertEquals(true, main("launchUrl", url).value)
            val intent = nextStarted()
            assertEquals(action to Uri.parse(url), intent.action to intent.data)
        }
        // With no app for the scheme nothing opens, and the Dart side is told so.
        shadowOf(app).checkActivities(true)
        assertEquals(false, main("launchUrl", "tel:+4930123").value)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = [ShadowYuvImageToJpeg::class])
    fun dataMatrixIsReadFromAnNv21Frame() {
        val code = DataMatrixWriter().encode("0104150123456782", BarcodeFormat.DATA_MATRIX, 0, 0)
        val scale = 8
        val width = (code.width + 4) * scale
        // Each module becomes an 8 by 8 block of pixels, with two blank modules of margin on every
        // side; a symbol 12 modules wide would give a frame width of (12+4)*8 = 128 pixels.
        val height = (code.height + 4) * scale
        // An NV21 frame holds width*height luma bytes followed by half as many chroma bytes, so a
        // 128 by 128 frame has 16384 + 8192 bytes. The chroma is set to the neutral 128, and luma
        // is 0 for dark and 255 for light. For pixel index i, x is i % width / 8 - 2, so in a
        // 128-pixel row, pixel 16 maps to module column 0 and pixels 0 to 15 fall in the margin.
        fun frame(dark: (Int, Int) -> Boolean) = ByteArray(width * height * 3 / 2) { i ->
            if (i >= width * height) 128.toByte()
            else if (dark(i % width / scale - 2, i / width / scale - 2)) 0 else 255.toByte()
        }
        val withCode = frame { x, y -> x in 0 until code.width && y in 0 until code.height && code[x, y] }

        val read = main("scanImage", mapOf("imageByteArray" to withCode, "imageWidth" to width, "imageHeight" to height))
        assertEquals("0104150123456782", read.value)
        val blank = frame { _, _ -> false }
        // A frame with no dark pixels yields null rather than an error.
        assertNull(main("scanImage", mapOf("imageByteArray" to blank, "imageWidth" to width, "imageHeight" to height)).value)
    }

    @Test
    fun stringsAreEncryptedAndDecryptedBack() {
        val encrypted = main("encryptString", "Rezept 42").value as String
        // The output must carry the marker text and must not contain the plaintext.
        assertTrue("VALUE===" in encrypted && "Rezept 42" !in encrypted)
        assertEquals("Rezept 42", main("decryptString", encrypted).value)
    }

    @Test
    fun sharedDataIsReadAcrossEnginesAndChangesReachEveryChannel() {
        logIn()
        IaModule.start(IaCartActivity::class.java)
        val cart = openStarted<IaCartActivity>().bindings
        val cartDart = cart.engine.dartExecutor.binaryMessenger

        // A write on the cart engine is read back on the dashboard engine, since both reach the
        // same shared store.
        assertEquals(true, cartDart.callFromDart("cartChannel", "setPharmacyData", "{\"id\":1}").value)
        assertEquals("{\"id\":1}", dashboardDart.callFromDart("dashboardChannel", "getPharmacyData").value)
        cartDart.callFromDart("cartChannel", "setPharmacyData", null)
        cartDart.callFromDart("cartChannel", "setProductsData", "[]")
        IaIsolateData.hostAppUserData = "{}"
        IaIsolateData.themeData = null
        // Setting a value to null is announced as a Removed event rather than a Change, and values
        // assigned natively to IaIsolateData are announced just like writes from Dart.
        val expected = listOf(
            "pharmacyDataChange" to "{\"id\":1}", "pharmacyDataRemoved" to null, "productsDataChange" to "[]",
            "hostAppUserDataProvided" to "{}", "themeDataRemoved" to null
        )
        assertEquals(expected, methodsOn(dashboardDart, "dashboardChannel"))
        assertEquals(expected, methodsOn(cartDart, "cartChannel"))

        // What the host set is read on any engine.
        val reads = listOf("getHostAppAccessKey", "getClientPharmacyId", "getHostAppUserData", "getLoggedIn")
        // These values come from what the base class set at start and at logIn.
        assertEquals(listOf("access-key", "pharmacy-1", "{}", true), reads.map { cartDart.callFromDart("cartChannel", it).value })
        cartDart.callFromDart("cartChannel", "addNetworkLog", "GET /products 200")
        assertEquals(listOf("GET /products 200"), dashboardDart.callFromDart("dashboardChannel", "getNetworkLogs").value)
    }

    @Test
    fun cartChangesPushTheAmount() {
        // Sets up the logged-in engines directly, without logIn, so the dashboard channel exists
        // for these calls.
        IaFlutterEngine.setEngines(true)
        fun cart(method: String, arguments: Any? = null) = dashboardDart.callFromDart("dashboardChannel", method, arguments)

        cart("addProduct", mapOf("pzn" to "111", "amount" to 2))
        cart("addProduct", mapOf("pzn" to "222", "amount" to 1))
        cart("addProduct", mapOf("pzn" to "111", "amount" to 5))
        cart("addPrescription", mapOf("filename" to "a.jpg"))
        cart("addEPrescription", mapOf("prescription" to mapOf("id" to "e1")))
        cart("editPrescriptionNote", mapOf("id" to "a.jpg", "note" to "twice a day"))
        cart("editEPrescriptionNote", mapOf("id" to "e1", "note" to "urgent"))
        cart("removeProduct", "222")
        cart("removeEPrescription", "e1")
        cart("removePrescription", "a.jpg")
        val amounts = dashboardDart.invokedOnDart("dashboardChannel").filter { it.method == "updateCartAmount" }.map { it.arguments }
        // The pushed amount is the product amounts plus one per prescription and e-prescription.
        // It starts at 2, then 2+1=3, then 5+1=6 because the second add of pzn 111 replaces its
        // amount 2 with 5, then 7 and 8 for the two prescriptions. The two note edits push
        // nothing, and the removals go 8-1=7, then 6, and finally 5, the five of pzn 111.
        assertEquals(listOf(2, 3, 6, 7, 8, 7, 6, 5), amounts)

        // Notes are kept with the prescription they name.
        cart("addPrescription", mapOf("filename" to "b.jpg"))
        cart("editPrescriptionNote", mapOf("id" to "b.jpg", "note" to "n"))
        assertEquals("n", IaIsolateData.CartData.prescriptions.single()["note"])

        // An item that is not in the cart cannot be removed.
        assertEquals("error", cart("removeProduct", "999").errorCode)

        cart("setOrderNumber", "A-1")
        IaModule.provideHostAppPrescriptions(listOf(byteArrayOf(1), byteArrayOf(2)), "code")
        // Of the two host-app prescriptions provided, the first is removed, leaving the one whose
        // first byte is 2.
        cart("removeHostAppPrescription")
        val hostPrescriptions = (cart("getHostAppPrescriptions").value as Map<*, *>)["prescriptions"] as List<*>
        assertEquals(2.toByte(), (hostPrescriptions.single() as ByteArray)[0])
        // clearCart empties products and prescriptions but keeps the order number, and pushes an
        // amount of 0; clearValues then drops the order number and the host-app prescriptions too.
        cart("clearCart")
        val afterClear = cart("getCartData").value as Map<*, *>
        assertEquals(listOf("A-1", emptyList<Any>(), emptyList<Any>()), listOf(afterClear["orderNumber"], afterClear["products"], afterClear["prescriptions"]))
        assertEquals(0, lastOn(dashboardDart, "dashboardChannel").arguments)
        cart("clearValues")
        assertNull((cart("getCartData").value as Map<*, *>)["orderNumber"])
        assertTrue(IaIsolateData.CartData.hostAppPrescriptions.isEmpty())
    }

    @Test
    fun loginStateFromDartSwapsTheEngines() {
        IaModule.start(IaPharmacyDetailsActivity::class.java)
        val screen = openStarted<IaPharmacyDetailsActivity>()

        // The login is sent on the main engine's channel, yet the open pharmacy screen is left
        // running.
        assertEquals(true, main("setLoggedIn", true).value)
        assertTrue(IaIsolateData.loggedIn && IaModule.isOnboarded().value!!)
        // The dashboard engine is the same object cached under the dashboardRoute key.
        assertSame(IaModule.dashboardBindings!!.engine, FlutterEngineCache.getInstance().get("dashboardRoute"))
        assertFalse(screen.isFinishing)
        // A repeated login keeps the dashboard engine and its channel.
        val dashboard = IaModule.dashboardBindings!!
        main("setLoggedIn", true)
        assertSame(dashboard, IaModule.dashboardBindings)
        assertTrue(dashboard.channel in IaModule.channels)

        // Logging out can come from the dashboard engine's own channel; afterwards no dashboard
        // bindings remain and isOnboarded is false.
        dashboardDart.callFromDart("dashboardChannel", "setLoggedIn", false)
        assertFalse(IaIsolateData.loggedIn || IaModule.isOnboarded().value!!)
        assertNull(IaModule.dashboardBindings)
        // The engine the logout dropped is destroyed when the next login builds its successor.
        val dropped = destroyedLater(dashboard.engine)
        main("setLoggedIn", true)
        assertTrue(dropped())
        assertSame(IaModule.dashboardBindings!!.engine, FlutterEngineCache.getInstance().get("dashboardRoute"))
    }

    @Test
    fun closingAScreenReleasesItsOwnEngineOnly() {
        logIn()
        IaModule.start(IaCartActivity::class.java)
        val controller = startedScreen<IaCartActivity>()
        // A rotation destroys the screen without finishing it: the old instance lets go of its
        // observer and its engine, and the new one registers and builds its own.
        val rotated = controller.get()
        val rotatedDestroyed = destroyedLater(rotated.bindings.engine)
        controller.recreate()
        assertFalse(rotated in IaIsolateData.observers || rotated.bindings.channel in IaModule.channels)
        assertTrue(rotatedDestroyed() && controller.get() in IaIsolateData.observers)
        val cart = controller.get().bindings
        assertSame(cart.engine, FlutterEngineCache.getInstance().get("cartRoute"))
        val cartDestroyed = destroyedLater(cart.engine)
        // Finishing and then pausing is enough to release the channel and the cache entry, while
        // the engine object itself is only destroyed once the screen is destroyed.
        controller.get().finish()
        controller.pause()

        assertFalse(cart.channel in IaModule.channels)
        assertNull(FlutterEngineCache.getInstance().get("cartRoute"))
        // Once released, the engine no longer routes the screen's channel, so a call on it comes
        // back not implemented.
        assertTrue(cart.engine.dartExecutor.binaryMessenger.callFromDart("cartChannel", "getLoggedIn").notImplemented)
        // The main and dashboard engines stay cached under their own keys.
        assertSame(IaModule.mainEngineBindings.engine, FlutterEngineCache.getInstance().get("mainRoute"))
        assertSame(IaModule.dashboardBindings!!.engine, FlutterEngineCache.getInstance().get("dashboardRoute"))
        controller.stop().destroy()
        assertTrue(cartDestroyed())

        // The dashboard screen shares the dashboard engine, which keeps answering after it closes.
        IaModule.start(IaDashboardActivity::class.java)
        startedScreen<IaDashboardActivity>().apply { get().finish() }.pause().stop().destroy()
        assertEquals(true, dashboardDart.callFromDart("dashboardChannel", "getLoggedIn").value)
    }

    @Test
    fun everySdkScreenOpensFromDart() {
        // The one entry without an activity, onInputBlocked, is left out, leaving twenty screens.
        val screens = IaActivityBindings.FlutterCall.entries.filter { it.activity != null }
        assertEquals(20, screens.size)
        for (call in screens) {
            assertEquals(true, main(call.name).value)
            val intent = nextStarted()
            assertEquals(call.activity!!.name, intent.component!!.className)
            // Each screen is started in a new task, because IaModule.start adds that flag.
            assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
            @Suppress("UNCHECKED_CAST")
            val screen = Robolectric.buildActivity(call.activity as Class<IaActivity>, intent).setup().get()
            // Every SDK screen puts a Toolbar as the first child of ia_linear_layout and a
            // FlutterFragment with an engine in content_frame.
            val toolbar = screen.findViewById<LinearLayout>(R.id.ia_linear_layout)!!.getChildAt(0) as Toolbar
            assertNotNull((screen.supportFragmentManager.findFragmentById(R.id.content_frame) as FlutterFragment).flutterEngine)
            idle()
            val cartItem = toolbar.menu.findItem(R.id.cart_icon)
            // The cart icon is expected to be visible only on the product search and shop screens;
            // the screen's name serves as the failure message.
            assertEquals(call.name, call.name in setOf("startProductSearchActivity", "startShopPageActivity"), cartItem?.isVisible == true)
        }
    }

    @Test
    fun blockedInputIgnoresBackAndUpAndExcludesGestures() {
        IaModule.start(IaPharmacyDetailsActivity::class.java)
        val screen = openStarted<IaPharmacyDetailsActivity>()

        // While input is blocked, back and the toolbar's up button leave the screen open, and one
        // exclusion rectangle covers the whole window, so system gestures go to the app.
        assertEquals(true, main("onInputBlocked", true).value)
        screen.onBackPressed()
        shadowOf(screen).clickMenuItem(android.R.id.home)
        assertFalse(screen.isFinishing)
        val bounds = screen.windowManager.currentWindowMetrics.bounds
        assertEquals(listOf(Rect(0, 0, bounds.width(), bounds.height())), screen.window.systemGestureExclusionRects)

        main("onInputBlocked", false)
        // Unblocking removes the exclusion, and back finishes the screen again.
        assertTrue(screen.window.systemGestureExclusionRects.isEmpty())
        screen.onBackPressed()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun broadcastReachesEveryEngine() {
        logIn()
        IaModule.start(IaCartActivity::class.java)
        val cartDart = openStarted<IaCartActivity>().bindings.engine.dartExecutor.binaryMessenger

        // The broadcast is sent from the cart engine and reaches the sender's own channel as well
        // as the dashboard's.
        assertEquals(true, cartDart.callFromDart("cartChannel", "notifyAll", mapOf("method" to "refresh", "value" to 3)).value)
        assertEquals("refresh" to 3, lastOn(dashboardDart, "dashboardChannel").let { it.method to it.arguments })
        assertEquals("refresh" to 3, lastOn(cartDart, "cartChannel").let { it.method to it.arguments })
    }

    @Test
    fun unclaimedCallsGoToTheScreensHandlerElseNotImplemented() {
        logIn()
        IaModule.start(IaProductDetailsActivity::class.java)
        val details = openStarted<IaProductDetailsActivity>().bindings.engine.dartExecutor.binaryMessenger
        // The product-details screen answers getPzn itself from the companion value, which is set
        // here after the screen has opened.
        IaProductDetailsActivity.pznArg = "04150123"

        assertEquals("04150123", details.callFromDart("productDetailsChannel", "getPzn").value)
        // A name that no handler claims comes back not implemented, whether it is sent on the
        // screen's channel or on another engine.
        assertTrue(details.callFromDart("productDetailsChannel", "unknown").notImplemented)
        assertTrue(dashboardDart.callFromDart("dashboardChannel", "getPzn").notImplemented)
    }
}
