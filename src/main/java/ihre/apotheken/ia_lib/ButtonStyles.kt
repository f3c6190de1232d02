/*
 * Bundles three ButtonStyle variants, each required when deserializing since none has a default.
 */
package ihre.apotheken.ia_lib

import kotlinx.serialization.Serializable

@Serializable
data class ButtonStyles(
    val primary: ButtonStyle,
    val secondary: ButtonStyle,
    val service: ButtonStyle
)
