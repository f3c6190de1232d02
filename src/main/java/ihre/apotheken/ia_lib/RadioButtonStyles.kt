/*
 * Pairs the active and inactive OutlineStyle values so that radio button states serialize
 * together.
 */
package ihre.apotheken.ia_lib

import kotlinx.serialization.Serializable

@Serializable
data class RadioButtonStyles(
    val active: OutlineStyle,
    val inactive: OutlineStyle
)
