/*
 * Serializable value holding a link's text color, as a string, and its underline flag.
 */
package ihre.apotheken.ia_lib

import kotlinx.serialization.Serializable

@Serializable
data class LinkStyle (
    val textColor: String,
    val underline: Boolean,
)
