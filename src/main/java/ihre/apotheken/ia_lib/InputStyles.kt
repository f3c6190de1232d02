/*
 * Bundles four required, non-null InputStyle values, one per named state, serialized as a single
 * object.
 */
package ihre.apotheken.ia_lib

import kotlinx.serialization.Serializable

@Serializable
data class InputStyles(
    val active: InputStyle,
    val primary: InputStyle,
    val error: InputStyle,
    val filled: InputStyle
)
