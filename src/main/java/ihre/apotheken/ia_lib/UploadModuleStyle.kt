/*
 * Serializable style values; all three fields lack defaults, so decoding requires each.
 */
package ihre.apotheken.ia_lib

import kotlinx.serialization.Serializable

@Serializable
data class UploadModuleStyle(val backgroundColor: String, val cornerRadius: Double, val outlineColor: String)
