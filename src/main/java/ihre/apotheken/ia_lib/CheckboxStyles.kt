/*
 * Serializable pair of checkbox styles for the active and inactive states.
 */
package ihre.apotheken.ia_lib

import kotlinx.serialization.Serializable

@Serializable
data class CheckboxStyles (
    val active: CheckboxStyle,
    val inactive: CheckboxStyle
)
