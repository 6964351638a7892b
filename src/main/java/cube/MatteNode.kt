/*
 * Renders a two-part Model3D, front and back faces, whose parts can blend a shared mask texture
 * over their image. buildLayers creates both parts, and updateRect either rebuilds them or only
 * refreshes their UVs. setFaceBitmaps, setMaskTexture, enableMasks and clearMasks then set images
 * and mask state on those parts. chooseMaterialInstance picks one of three mask materials by
 * transparency and sidedness, and reuses an instance when it still fits. MaskPart writes mask
 * changes straight into its material instance when it has one, and applyParameters sends the full
 * mask state again.
 */
package cube

import android.graphics.Bitmap
import android.graphics.RectF
import com.google.android.filament.Box
import com.google.android.filament.IndexBuffer
import com.google.android.filament.MaterialInstance
import com.google.android.filament.Texture
import com.google.android.filament.VertexBuffer
import pool.RectPool
import java.nio.ByteBuffer

class MatteNode(layer3dManage: Layer3DRenderer,group:RenderState,hasDoubleSideTexture:ShortArray,hasNegtiveScale:Boolean)
    : Model3D(group, hasDoubleSideTexture,2,layer3dManage,hasNegtiveScale){
    /**
     * Node-level mask texture; clearMasks hands it back to TextureCache and clears it.
     */
    var maskTexture:Texture? = null

    /**
     * Every part is built as a MaskPart, which the mask methods below rely on when they cast
     * findPart results; its material is chosen as soon as the part exists.
     */
    override fun createPart(id:Int,box:Box,faceIdx:Int,vb: VertexBuffer,vertexCount:Int,indexBuffer: IndexBuffer,partMaterial: PartMaterial): Part {
        return MaskPart(id,box,faceIdx,vb,vertexCount,indexBuffer,partMaterial).apply {
            materialInstance = chooseMaterialInstance(this)
        }
    }
    override fun chooseMaterialInstance(part:Part):MaterialInstance{
        // A part counts as transparent when its alpha is below _alphaThreshold or its PartMaterial
        // is flagged transparent.
        if(part.alpha < _alphaThreshold||part.partMaterial.transparent){ //transparent
            // An existing instance is reused only if it is already a transparent one
            // (materialDirty true) with the sidedness transparentFaces now asks for. For example,
            // twoSided false with transparentFaces[face] true drops it and builds a two-sided
            // instance.
            part.materialInstance?.let {
                if(part.materialDirty){
                    if(part.twoSided!=transparentFaces[part.faceIndex])
                        part.materialInstance = null
                    else{
                        return it
                    }
                }else{
                    part.materialInstance = null
                }
            }
            // The sidedness is stored on the part so the reuse check above can compare against it
            // next time.
            val two = transparentFaces[part.faceIndex]
            return (if(!two){
                part.twoSided = false
                modelManager.materialProvider.getMaterial("model3d_transparent_mask").createInstance()
            }else{
                part.twoSided = true
                modelManager.materialProvider.getMaterial("model3d_transparent_mask_twoside").createInstance()
            }).also {
                // materialDirty true marks a transparent instance, which the opaque branch
                // replaces rather than reuses.
                part.materialDirty = true
            }
        }else{ //opaque
            // A previous transparent instance (materialDirty true) is discarded; a previous opaque
            // one is returned unchanged.
            part.materialInstance?.let {
                if(part.materialDirty){
                    part.materialInstance = null
                    //need create
                }else{
                    return part.materialInstance!!
                }
            }
            // The opaque mask material has no two-sided variant, so twoSided is left as it was.
            return modelManager.materialProvider.getMaterial("model3d_opaque_mask").createInstance().also {
                part.materialDirty = false
            }
        }
    }

    fun buildLayers(hasBack:Boolean){
        val placehold = placeholderTexture
        // The front part takes buildBackFaceVertices and the back part buildFrontFaceVertices,
        // both over the unit rect (0, 1, 1, 0).
        val frfa = PartMaterial(placehold,false,textureSize,textureSize,false,"3dimage front")
        val rectObtain = RectPool.get().obtain(0f, 1f, 1f, 0f)
        val frontFaces = buildBackFaceVertices(rectObtain,doubleSideFlags[RenderUtils.frontFace],negativeScale)
        addPartFromVertices(RenderUtils.frontFace,RenderUtils.frontFace,frontFaces,frfa)

        // Without a back image, the back part gets a PartMaterial built from the front one.
        val bapa = if(hasBack)PartMaterial(placehold,false,textureSize,textureSize,false,"3dimage back") else PartMaterial(frfa)
        val backFaces = buildFrontFaceVertices(rectObtain,doubleSideFlags[RenderUtils.backFace],negativeScale)
        addPartFromVertices(RenderUtils.backFace,RenderUtils.backFace,backFaces, bapa)
        // The pooled rect is returned only after both vertex sets have been built from it.
        RectPool.get().release(rectObtain)
        ensureEntities()
    }

    fun clearMasks(){
        // Relies on buildLayers having created both parts; each part's maskTexture setter releases
        // that part's own cache reference.
        val part1 = findPart(RenderUtils.frontFace) as MaskPart
        val part2 = findPart(RenderUtils.backFace) as MaskPart
        part1.maskEnabled = false
        part2.maskEnabled = false
        part1.maskTexture = null
        part2.maskTexture = null
        maskTexture?.let {
            TextureCache.Instance.get().release(it,engine)
            maskTexture = null
        }

        removeMaskCallback()
    }

    fun setMaskBitmaps(front: Bitmap?, back: Bitmap?, frontTransStatus:Int, backfTransStatus:Int) {
        setFaceBitmaps(front, back, frontTransStatus, backfTransStatus)
    }

    @JvmName("setFaceMaskTexture")
    fun setMaskTexture(texture:Texture?) {
        // Both parts share one texture; each part's setter puts it into TextureCache under "mask"
        // and releases that part's previous texture.
        val part1 = findPart(RenderUtils.frontFace) as MaskPart
        val part2 = findPart(RenderUtils.backFace) as MaskPart
        part1.maskTexture = texture
        part2.maskTexture = texture
    }

    fun enableMasks(){
        val part1 = findPart(RenderUtils.frontFace)as MaskPart
        val part2 = findPart(RenderUtils.backFace) as MaskPart
        // Transparency is set before the mask flag, whose setter writes maskEnable and worldDim
        // into the instance the part holds at that moment.
        part1.setTransparent(true)
        part2.setTransparent(true)
        part1.maskEnabled = true
        part2.maskEnabled = true
    }

    fun updateUvs(){
        val rectObtain = RectPool.get().obtain(0f, 1f, 1f, 0f)
        // Unlike buildLayers, this passes 1 as the double-side argument instead of
        // doubleSideFlags.
        val frontFaces = buildBackFaceVertices(rectObtain,1,negativeScale)
        findPart(RenderUtils.frontFace).updateFaceVertices(frontFaces)

        findPart(RenderUtils.backFace).updateFaceVertices(buildFrontFaceVertices(rectObtain,1,negativeScale))

    }

    fun setFaceBitmaps(front:Bitmap?, back:Bitmap?, frontTransStatus:Int, backfTransStatus:Int){
        // A null front refreshes its existing texture. A null back makes the back part take the
        // front part's material, so the front is handled first. A status other than
        // RenderUtils.zero is passed as true.
        val part1 = findPart(RenderUtils.frontFace)
        if(front==null) part1.refreshTexture() else part1.setBitmapTexture(frontTransStatus!=RenderUtils.zero,front,"frontpart")
        val part2 = findPart(RenderUtils.backFace)
        if(back==null) part2.setPartMaterial(part1.partMaterial) else part2.setBitmapTexture(backfTransStatus!=RenderUtils.zero,back,"back")
    }

    fun updateRect(uirc:RectF,hasFront:Boolean,hasBack:Boolean){
        var updateFaces = false
        // A new rect is stored. If both parts exist, only their UVs are rebuilt. With any other
        // part count, every part is released and both are rebuilt, so the first call (no parts)
        // always builds.
        if(uirc!=textureRect){
            updateFaces = true
            textureRect = uirc
        }
        if(parts.size!=2){
            for (part in parts){ part.release() }
            parts.clear()
            buildLayers(hasBack)
        }else{
            if(updateFaces)
                updateUvs()
        }
    }

    inner class MaskPart(id: Int, box: Box, faceIdx: Int,
                         vertex: VertexBuffer, vertexCount: Int,
                         index: IndexBuffer, partMaterial: PartMaterial)
        : Part(id,box,faceIdx,vertex, vertexCount, index,partMaterial,face_materials[faceIdx]) {
        /**
         * Only real changes reach the material; worldDim, the manager's world width and height as
         * FLOAT2, is sent only when enabling.
         */
        var maskEnabled = false
            set(value) {
                if(value!=field){
                    field = value
                    materialInstance?.setParameter("maskEnable", value)
                    if(field && materialInstance!=null){
                        materialInstance!!.setParameter("worldDim", MaterialInstance.FloatElement.FLOAT2, floatArrayOf(
                            modelManager.worldWidth,modelManager.worldHeight), 0, 1)
                    }
                }
            }
        /**
         * The old texture goes back to TextureCache before the new one is put. A null value binds
         * placeholderTexture to textureMask instead.
         */
        var maskTexture:Texture? = null
            set(value) {
                if(value!=field){
                    field?.let { TextureCache.Instance.get().release(it,engine) }
                    field = value
                    value?.let {   TextureCache.Instance.get().put(it,"mask") }
                    materialInstance?.let {mi->
                        maskTexture?.let {
                            mi.setParameter("textureMask", it, TextureConfig.getDefaultSampler())
                        } ?: kotlin.run {
                            mi.setParameter("textureMask", placeholderTexture!!, TextureConfig.getDefaultSampler())
                        }
                    }
                }
            }

        override fun uploadPositions(posbuffer: ByteBuffer, uvbuffer: ByteBuffer,packedtangbuff: ByteBuffer) {
            super.uploadPositions(posbuffer, uvbuffer, packedtangbuff)
        }


        /**
         * Sends the mask state again after the base parameters; with the mask off, textureMask is
         * bound to placeholderTexture.
         */
        override fun applyParameters(){
            super.applyParameters()
            materialInstance!!.setParameter("maskEnable", maskEnabled)
            if (maskEnabled) {
                maskTexture?.let { materialInstance!!.setParameter("textureMask",it, TextureConfig.getDefaultSampler()) }
                materialInstance!!.setParameter("worldDim", MaterialInstance.FloatElement.FLOAT2, floatArrayOf(
                    modelManager.worldWidth,modelManager.worldHeight), 0, 1)
            } else {
                materialInstance!!.setParameter("textureMask", placeholderTexture!!, TextureConfig.getDefaultSampler())
            }
        }

        override fun release() {
            super.release()
            // Assigning the property instead of the field runs the setter, so the texture is
            // released to TextureCache.
            maskTexture?.let { this.maskTexture = null }
        }
    }
}
