/*
 * Serializable holder for a single outline color kept as a plain string.
 */
package ihre.apotheken.ia_lib

import kotlinx.serialization.Serializable

@Serializable
data class OutlineStyle(
    val outlineColor: String
)
