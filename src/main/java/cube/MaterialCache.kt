/*
 * Loads compiled Filament materials from the app's "materials" asset folder and keeps one Material
 * per file name, so repeated requests share one object. init must set the engine and context
 * before any load, because both are lateinit. Access to the map is synchronized on the map itself.
 * releaseMaterials destroys every cached material in the engine and empties the cache.
 */
package cube

import android.content.Context
import com.google.android.filament.Engine
import com.google.android.filament.Material

class MaterialCache {
    private val materials: HashMap<String, Material> = HashMap()
    lateinit var engine: Engine
    lateinit var context: Context

    fun releaseMaterials() {
        synchronized(materials) {
            for ((key, value) in materials) {
                engine.destroyMaterial(value)
            }
            materials.clear()
        }
    }

    /**
     * On a miss, this reads the asset, builds the material from the buffer's whole remaining
     * content and stores it; for example, "blit.eff" is read from "materials/blit.eff".
     */
    fun loadMaterial(filename: String): Material {
        synchronized(materials) {
            val mat = materials[filename]
            if (mat == null) {
                val buffer = readAsset("materials/$filename", context)
                val newMaterial: Material = Material.Builder().payload(buffer, buffer.remaining()).build(engine)
                if (newMaterial != null) {
                    materials[filename] = newMaterial
                }
                return newMaterial
            }
            return mat
        }
    }

    fun loadMaterialByName(filenameWithoutExt: String): Material {
        return loadMaterial("$filenameWithoutExt.eff")
    }

    /** The material of that name (without the extension), loaded once. */
    fun getMaterial(name: String): Material = loadMaterialByName(name)

    val image2dMaterial: Material?
        get() = loadMaterial("image2dmaterial.eff")
    val image2dNoMaskMaterial: Material?
        get() = loadMaterial("image2dmaterial_nomaltexture.eff")
    val blitMaterial: Material
        get() = loadMaterial("blit.eff")

    fun init(engine: Engine, context: Context) {
        this.engine = engine
        this.context = context
    }
}
