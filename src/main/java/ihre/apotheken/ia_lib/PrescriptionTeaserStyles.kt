/*
 * Wraps the single primary teaser style so that kotlinx serialization can read it.
 */
package ihre.apotheken.ia_lib

import kotlinx.serialization.Serializable

@Serializable
data class PrescriptionTeaserStyles(
    val primary: PrescriptionTeaserStyle
)
