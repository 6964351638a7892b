/*
 * Fixed texture settings: one shared linear, clamp-to-edge sampler, and an internal format per
 * TextureType. COLOR is sRGB with alpha, while NORMAL and DATA stay linear RGBA8.
 */
package cube

import com.google.android.filament.Texture
import com.google.android.filament.TextureSampler
import layout.ae.filament.TextureType

object TextureConfig {
	private val DEFAULT_SAMPLER = TextureSampler(TextureSampler.MinFilter.LINEAR, TextureSampler.MagFilter.LINEAR, TextureSampler.WrapMode.CLAMP_TO_EDGE)

	fun getDefaultSampler(): TextureSampler = DEFAULT_SAMPLER

	fun getInternalFormat(type: TextureType): Texture.InternalFormat = when (type) {
		TextureType.COLOR -> Texture.InternalFormat.SRGB8_A8
		TextureType.NORMAL -> Texture.InternalFormat.RGBA8
		TextureType.DATA -> Texture.InternalFormat.RGBA8
	}
}
