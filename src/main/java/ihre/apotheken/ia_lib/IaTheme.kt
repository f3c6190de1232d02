/*
 * Holds one style set for each UI component kind, gathered into a single theme.
 */
package ihre.apotheken.ia_lib

import kotlinx.serialization.Serializable

/**
 * Lets kotlinx.serialization encode and decode the whole theme.
 */
@Serializable
data class IaTheme(
    val button: ButtonStyles,
    val checkbox: CheckboxStyles,
    val dropdown: InputStyles,
    val input: InputStyles,
    val link: LinkStyles,
    val prescriptionTeaser: PrescriptionTeaserStyles,
    val radioButton: RadioButtonStyles,
    val uploadModule: UploadModuleStyles
)
