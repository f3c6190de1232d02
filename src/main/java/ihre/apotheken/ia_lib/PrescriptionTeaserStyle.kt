/*
 * Holds serializable teaser styling: two colors kept as strings, plus a corner radius.
 */
package ihre.apotheken.ia_lib

import kotlinx.serialization.Serializable

@Serializable
data class PrescriptionTeaserStyle(
    val backgroundColor: String,
    val cornerRadius: Double,
    val textColor: String
)
