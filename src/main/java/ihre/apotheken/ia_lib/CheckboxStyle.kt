/*
 * Serializable colors for one checkbox state: background, icon and outline.
 */
package ihre.apotheken.ia_lib

import kotlinx.serialization.Serializable

@Serializable
data class CheckboxStyle (
    val backgroundColor: String,
    val iconColor: String,
    val outlineColor: String
)
