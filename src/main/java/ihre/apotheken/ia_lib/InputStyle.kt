/*
 * Serializable bundle of five color strings, in which only labelTextColor accepts null.
 */
package ihre.apotheken.ia_lib

import kotlinx.serialization.Serializable

@Serializable
data class InputStyle(
    val backgroundColor: String,
    val iconColor: String,
    val outlineColor: String,
    val textColor: String,
    val labelTextColor: String?
)
