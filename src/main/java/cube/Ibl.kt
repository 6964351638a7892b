/*
 * Groups an indirect light, the texture it was built from and an optional skybox.
 */
package cube

import com.google.android.filament.IndirectLight
import com.google.android.filament.Skybox
import com.google.android.filament.Texture

data class Ibl(val indirectLight: IndirectLight, val indirectLightTexture: Texture, val skybox: Skybox?)
