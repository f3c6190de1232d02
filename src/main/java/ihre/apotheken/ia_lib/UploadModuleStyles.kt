/*
 * Serializable wrapper holding one required primary style, encoded as a nested object.
 */
package ihre.apotheken.ia_lib

import kotlinx.serialization.Serializable

@Serializable
data class UploadModuleStyles(val primary: UploadModuleStyle)
