/*
 * Serializable value for one button's look, with colors held as unparsed strings.
 */
package ihre.apotheken.ia_lib

import kotlinx.serialization.Serializable

@Serializable
data class ButtonStyle(
    val backgroundColor: String,
    val cornerRadius: Double,
    val outlineColor: String,
    val textColor: String,
    val underline: Boolean
)
