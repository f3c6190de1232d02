/*
 * Serializable pair of two LinkStyle values, named second and text.
 */
package ihre.apotheken.ia_lib

import kotlinx.serialization.Serializable

@Serializable
data class LinkStyles (
    val second: LinkStyle,
    val text: LinkStyle,
)
