/*
 * Builds and maintains the mesh of an extruded 3D shape on top of Model3D: a body with front and
 * back caps and side walls, plus any number of border meshes keyed by caller-supplied tokens.
 * updateThickness stores the extrusion offsets, the closed flag and the texture rectangle.
 * buildCurveMesh then triangulates the outline through PathOffsetUtils, sorts each triangle into
 * front, back, left, right, top or bottom by its first vertex, and creates or updates the matching
 * parts, keeping the walls in a BorderItem under defaultToken. buildBorderMesh does the same per
 * token for rings between outer and inner contours, pushed slightly outward from the body. The
 * texture, alpha and parameter methods find faces through findBorderItem, and applyTokenFilter
 * drops items whose tokens are gone.
 */
package cube

import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import com.elrirel.utils.AppLog
import com.elrirel.utils.ListUtils
import cube.Renderable.Vertex
import app.curve.PathOffsetUtils
import app.curve.RectUtils
import layout.ae.effects.FloatSteps
import receive.VipRepository

/**
 * 带边框的3D形状层
 */
class BorderLayer(layer3dManage: Layer3DRenderer, group: RenderState, hasDoubleSideTexture: ShortArray, hasNegtiveScale: Boolean,
                  val borderCount: Int, val hasFullBorder: Boolean) : Model3D(group, hasDoubleSideTexture, borderCount + 2, layer3dManage, hasNegtiveScale) {

    /**
     * Groups the parts drawn for one token's border: token is matched with == by findBorderItem,
     * borderRc is the rectangle the border was built for, and faces holds one slot per FRONTFACE_
     * index.
     */
    inner class BorderItem (val token: Any, val borderRc: RectF) {
        /**
         * Six slots indexed by the FRONTFACE_ constants; a null slot means that face has no part,
         * for example because no triangles landed on that plane in the last build.
         */
        val faces = arrayOfNulls<Part>(6)
        /**
         * Removes each existing face part from the model but leaves the slots filled. It always
         * returns true, so applyTokenFilter can put it last in a removeAll predicate.
         */
        fun releaseFaces(): Boolean {
            faces.forEach {
                it?.let { p3d  -> removePart(p3d.id)  }
            }
            return true
        }
    }


    //是否为闭合形状
    var closed = false
    // 默认文本的边框
    val defaultToken: Any = Any()
    /**
     * One enable flag per face, passed unchanged to PathOffsetUtils.triangulateAndExtrude by both
     * mesh builders; no code in this class changes them.
     */
    val faceEnabled = booleanArrayOf(true,true,true,true,true,true)
    /**
     * Eight angles passed straight to triangulateAndExtrude by both builders; because the property
     * is a var, a caller can replace the whole array before the next build.
     */
    var angles = floatArrayOf(-45f, 45f, -45.0f, 45.0f, -45.0f, 45.0f, -45.0f, 45.0f)

    /**
     * Border items in insertion order; every lookup scans this list linearly and stops at the
     * first token match.
     */
    val borderItems = ArrayList<BorderItem>(6)

    /**
     * Stores value in alpha3 and uses it as the alpha of the body's front part, of the back part
     * if there is one and, outside full-border mode, of the four walls of the default border item.
     * The front part is read by indexing parts directly, the back part by id lookup.
     */
    override fun setScale(value: Float) {
        alpha3 = value
        // Before the first mesh build there are no parts, so only alpha3 changes.
        if(parts.size > 0) {
            // True when hasFullBorder is set and borderCount >= 1; in that mode buildCurveMesh
            // makes no walls and no default item, so the walls are skipped.
            val noBorder = hasFullBorder && borderCount >= 1
            parts[FRONTFACE_FRONT].alpha = value//front face
            if(hasPart(FRONTFACE_BACK)) {
                (findPart(FRONTFACE_BACK)).alpha = value
            }
            if(!noBorder) {
                val item = findBorderItem(defaultToken)
                item?.let {
                    if (item.faces[FRONTFACE_LEFT] != null) (item.faces[FRONTFACE_LEFT]!!).alpha = value
                    if (item.faces[FRONTFACE_RIGHT] != null) (item.faces[FRONTFACE_RIGHT]!!).alpha = value
                    if (item.faces[FRONTFACE_TOP] != null) (item.faces[FRONTFACE_TOP]!!).alpha = value
                    if (item.faces[FRONTFACE_BOTTOM] != null) (item.faces[FRONTFACE_BOTTOM]!!).alpha = value
                }
            }
        }
    }

    /**
     * Written by setScale; the setter is protected, so outside code can only read it.
     */
    var alpha3: Float = 1f
        protected set

    /**
     * Each of the six parameter setters follows one pattern: apply to the body through the
     * superclass, then to the same face slot of every border item, skipping slots with no part or
     * no material instance.
     */
    override fun setFrontParameter(name: String, value: Float) {
        super.setFrontParameter(name, value)
        for(item in borderItems) {
            val face = item.faces[FRONTFACE_FRONT]
            face?.materialInstance?.setParameter(name, value)
        }
    }

    override fun setBackParameter(name: String, value: Float) {
        super.setBackParameter(name, value)
        for(item in borderItems) {
            val face = item.faces[FRONTFACE_BACK]
            face?.materialInstance?.setParameter(name, value)
        }
    }

    override fun setLeftParameter(name: String, value: Float) {
        super.setLeftParameter(name, value)
        for(item in borderItems) {
            val face = item.faces[FRONTFACE_LEFT]
            face?.materialInstance?.setParameter(name, value)
        }
    }

    override fun setRightParameter(name: String, value: Float) {
        super.setRightParameter(name, value)
        for(item in borderItems) {
            val face = item.faces[FRONTFACE_RIGHT]
            face?.materialInstance?.setParameter(name, value)
        }
    }

    override fun setTopParameter(name: String, value: Float) {
        super.setTopParameter(name, value)
        for(item in borderItems) {
            val face = item.faces[FRONTFACE_TOP]
            face?.materialInstance?.setParameter(name, value)
        }
    }

    override fun setBottomParameter(name: String, value: Float) {
        super.setBottomParameter(name, value)
        for(item in borderItems) {
            val face = item.faces[FRONTFACE_BOTTOM]
            face?.materialInstance?.setParameter(name, value)
        }
    }

    /**
     * 修改某个文本的边框透明度
     */
    fun setTokenAlpha(token :Any, alpha: Float) {
        // An unknown token is only logged; for a known one every non-null face slot gets the
        // alpha.
        val item = findBorderItem(token)
        if(item == null) {
            AppLog.error(tag, "failed to find border on update texture")
            return
        }
        for(face in item.faces) {
            if(face != null) face.alpha = alpha
        }
    }

    /**
     * faceIdx indexes the six-slot faces array, so it has to lie in 0..5; an empty slot at that
     * index is left alone.
     */
    fun setTokenFaceAlpha(token :Any, faceIdx: Int, alpha: Float) {
        val item = findBorderItem(token)
        if(item == null) {
            AppLog.error(tag, "failed to find border on update texture")
            return
        }
        if(faceIdx >= item.faces.size) AppLog.error(tag, "faceid :$faceIdx >= size:${item.faces.size}")
        if(item.faces[faceIdx] != null) (item.faces[faceIdx])!!.alpha = alpha
    }

    /**
     * Looks only at the body part with this id, never at border item faces.
     */
    fun setFaceAlpha(faceIdx: Int, value: Float) {
        if(hasPart(faceIdx)) {
            findPart(faceIdx).alpha = value
        }
    }

    /**
     * One alpha for the body's front and back parts and, outside full-border mode, for all six
     * slots of the default border item; a missing default item is only logged.
     */
    fun setFrontAndBackAlpha(value: Float) {
        if(hasPart(FRONTFACE_FRONT)) {
            (findPart(FRONTFACE_FRONT)).alpha = value
        }
        if(hasPart(FRONTFACE_BACK)) {
            (findPart(FRONTFACE_BACK)).alpha = value
        }
        if(hasFullBorder && borderCount >= 1) return
        val item = findBorderItem(defaultToken)
        if(item != null) {
            for(face in item.faces) {
                if(face != null) face.alpha = value
            }
        } else {
            AppLog.error(tag,"failed to find border item for frontandback")
        }
    }

    /**
     * Hands the model index to every entry of parts, whichever BorderItem, if any, owns it.
     */
    override fun setModelIndex(modelIndex: Int) {
        for (part in parts) {
            part.applyModelOffset(modelIndex)
        }
    }

    /**
     * Same linear == search as findBorderItem, returning whether a match exists.
     */
    fun hasBorderItem(token: Any): Boolean {
        if (borderItems.isEmpty()) return false
        borderItems.forEach {
            if (it.token == token) {
                return true
            }
        }
        return false
    }

    /**
     * Feeds the next build: closed chooses how mergeContours joins contours, the two progress
     * values become world distances via scaleToWorld, and textureRect becomes the rectangle
     * buildCurveMesh maps UVs and texture rects from.
     */
    fun updateThickness(frontRC: RectF, posthickprogres: Float, negthickprogres: Float,isClosed: Boolean ) {
        closed = isClosed
        // frontOffset places the front plane at +frontOffset and thickness places the back plane
        // at -thickness; the builders sort cap triangles by comparing posZ with these two planes.
        frontOffset = modelManager.scaleToWorld(posthickprogres)
        thickness = modelManager.scaleToWorld(negthickprogres)
        textureRect = frontRC
    }

    /**
     * Decides by the first vertex only: true when its Z is closer to the back plane at -thickness
     * than to the front plane at frontOffset. With frontOffset 0.2 and thickness 0.1, posZ -0.1
     * gives 0 < 0.3, so true.
     */
    fun isNearLowerEdge(p1: PlaneVertex, p2: PlaneVertex, p3: PlaneVertex): Boolean {
        return Math.abs(p1.posZ + thickness) < Math.abs(p1.posZ - frontOffset)
    }

    /**
     * The reverse test on the same vertex. A Z exactly midway between the planes makes both tests
     * false, so buildCurveMesh files such a triangle as back and buildBorderMesh files it as
     * front.
     */
    fun isNearUpperEdge(p1: PlaneVertex, p2: PlaneVertex, p3: PlaneVertex): Boolean {
        return Math.abs(p1.posZ + thickness) > Math.abs(p1.posZ - frontOffset)
    }

    /**
     * Converts the vertex in place from pixels to world units and returns the same object, so a
     * builder's pt and bpt are one vertex. X is centred on half of worldWidthPx and scaled by half
     * of worldWidth: with 1080 and 2, x 810 becomes (810-540)/540*1 = 0.5. Y is flipped so up is
     * positive, with half of density as its centre and half of worldHeight as its scale.
     */
    private fun normalizeVertexCoords(vcb: Model3D.PlaneVertex): Model3D.PlaneVertex {
        val posX_base = modelManager.worldWidthPx / 2.0f
        val posY_base = modelManager.density / 2.0f
        val posX_scale = modelManager.worldWidth / 2.0f
        val posY_scale = modelManager.worldHeight / 2.0f
        //像素坐标转换到世界坐标，原点在屏幕中心，右上角正方向
        vcb.posX = ((vcb.posX - posX_base) / posX_base) * posX_scale
        vcb.posY = (-1 * (vcb.posY - posY_base) / posY_base) * posY_scale
        return vcb
    }

    /**
     * Each vertex takes nine floats: position xyz, normal xyz, u, v and plane index, so j = 18
     * reads buffer[18] through buffer[26]. The vertex comes from the pool and the caller owns it.
     */
    fun readVertex(buffer: FloatArray, j: Int): PlaneVertex {
        val vertex = RenderPools.poolVertex().obtainFullVertex()
        vertex.posX = buffer[j]
        vertex.posY = buffer[j + 1]
        vertex.posZ = buffer[j + 2]
        vertex.normalX = buffer[j + 3]
        vertex.normalY = buffer[j + 4]
        vertex.normalZ = buffer[j + 5]
        vertex.texU = buffer[j + 6]
        vertex.texV = buffer[j + 7]
        // Texture coordinates are clamped into 0..1, so u -0.2 becomes 0 and u 1.3 becomes 1.
        if (vertex.texU < 0) {
            vertex.texU = 0.0f
        } else if (vertex.texU > 1.0f) {
            vertex.texU = 1.0f
        }
        if (vertex.texV < 0) {
            vertex.texV = 0.0f
        } else if (vertex.texV > 1.0f) {
            vertex.texV = 1.0f
        }
        vertex.planeIndex = buffer[j + 8]
        return vertex
    }

    // 每个顶点占9个float
    fun countVertices(buffer: FloatArray): Int {
        // Integer division drops any trailing floats short of a full vertex; 54 floats give 6
        // vertices, or two triangles of 27 floats each.
        return buffer.size / 9
    }

    /**
     * Returns a new pooled vertex with the same position, UV and plane index and the normal
     * reversed; the input is not changed. The builders use it with reversed vertex order to emit
     * the opposite side of a triangle.
     */
    fun negatedCopy(vb: PlaneVertex): PlaneVertex {
        val negativeBuffer = RenderPools.poolVertex().obtainFullVertex()
        negativeBuffer.posX = vb.posX
        negativeBuffer.posY = vb.posY
        negativeBuffer.posZ = vb.posZ
        negativeBuffer.texU = vb.texU
        negativeBuffer.texV = vb.texV
        negativeBuffer.planeIndex = vb.planeIndex
        negativeBuffer.normalX = -vb.normalX
        negativeBuffer.normalY = -vb.normalY
        negativeBuffer.normalZ = -vb.normalZ
        return negativeBuffer
    }

    /**
     * Copies the same fields as negatedCopy; the builders call this one when isNegativeScale
     * reverses a triangle's normals, and negatedCopy when they add the opposite side.
     */
    fun negatedCopyKeepAlpha(vb: PlaneVertex): PlaneVertex {
        val negativeBuffer = RenderPools.poolVertex().obtainFullVertex()
        negativeBuffer.posX = vb.posX
        negativeBuffer.posY = vb.posY
        negativeBuffer.posZ = vb.posZ
        negativeBuffer.texU = vb.texU
        negativeBuffer.texV = vb.texV
        negativeBuffer.normalX = -vb.normalX
        negativeBuffer.normalY = -vb.normalY
        negativeBuffer.normalZ = -vb.normalZ
        negativeBuffer.planeIndex = vb.planeIndex
        return negativeBuffer
    }

    /**
     * The body's Vertex variant: same position and UV, reversed normal, taken from the pool.
     */
    fun negatedFaceCopy(vb: Vertex): Vertex {
        return RenderPools.poolVertex().obtainVertex(vb.x, vb.y, vb.z, vb.u, vb.v, -vb.normalX, -vb.normalY, -vb.normalZ)
    }

    /**
     * 把外轮廓和内轮廓合并成三角化用的轮廓
     */
    fun mergeContours(augent_pts: List<List<PointF>>, deflate_pts: List<List<PointF>>): List<List<PointF>> {
        // A closed shape keeps its contours separate and gets outer contours clockwise and inner
        // ones counter-clockwise. The winding is judged only from the first contour of each list,
        // so both lists need at least one contour.
        if (closed) {
            val augentClockwise = PathOffsetUtils.isClockwise(augent_pts[0])
            val deflateClockwise = PathOffsetUtils.isClockwise(deflate_pts[0])
            val result = ArrayList<List<PointF>>(2)
            // Outer already clockwise: if inner is already counter-clockwise both lists are
            // returned as they are, otherwise each inner contour is reversed.
            if (augentClockwise) {
                if (!deflateClockwise) {
                    result.addAll(augent_pts)
                    result.addAll(deflate_pts)
                    return result
                }
                result.addAll(augent_pts)
                for (contour in deflate_pts) {
                    val reversed = ArrayList<PointF>(contour.size)
                    PathOffsetUtils.reversePoints(contour, reversed)
                    result.add(reversed)
                }
            } else {
                // Outer counter-clockwise: every outer contour is reversed, then the inner
                // contours are reversed only if they were clockwise, giving the same winding as
                // the branch above.
                for (contour in augent_pts) {
                    val reversed = ArrayList<PointF>(contour.size)
                    PathOffsetUtils.reversePoints(contour, reversed)
                    result.add(reversed)
                }
                if (!deflateClockwise) {
                    result.addAll(deflate_pts)
                    return result
                }
                for (contour in deflate_pts) {
                    val reversed = ArrayList<PointF>(contour.size)
                    PathOffsetUtils.reversePoints(contour, reversed)
                    result.add(reversed)
                }
            }
            return result
        }
        // An open shape becomes one polyline: all outer points in order, then the inner contours
        // from last to first with each one's points reversed, then the first outer point again.
        // For outer [A,B,C] and inner [D,E] the result is [A,B,C,E,D,A].
        val result = ArrayList<List<PointF>>(1)
        val outline = ArrayList<PointF>(augent_pts.size + deflate_pts.size)
        for (contour in augent_pts) {
            outline.addAll(contour)
        }
        // Needs at least one outer point, because outline[0] is read here.
        val first = outline[0]
        //内轮廓倒序接在外轮廓后面
        for (i in deflate_pts.size - 1 downTo 0) {
            val contour = deflate_pts[i]
            for (k in contour.size - 1 downTo 0) {
                outline.add(contour[k])
            }
        }
        outline.add(first)
        result.add(outline)
        return result
    }

    /**
     * Moves a vertex one FloatSteps.smallStep away from the body: at or above frontOffset it goes
     * up, anything below goes down. buildBorderMesh applies it on top of offsets that are already
     * grown, so border surfaces do not coincide with the body's.
     */
    fun offsetVertexOutward(vertex: PlaneVertex) {
        if (vertex.posZ >= frontOffset) {
            vertex.posZ = vertex.posZ + FloatSteps.smallStep
            return
        }
        vertex.posZ = vertex.posZ - FloatSteps.smallStep
    }

    /**
     * Maps (u, v) to (1 - v, 1 - u), so (0.2, 0.7) becomes (0.3, 0.8); used on bottom walls that
     * have their own texture.
     */
    private fun invertUv(pt: PlaneVertex) {
        val u = pt.texU
        pt.texU = 1f - pt.texV
        pt.texV = 1f - u
    }

    /**
     * Exchanges u and v, so (0.2, 0.7) becomes (0.7, 0.2); used on top walls that have their own
     * texture.
     */
    private fun swapUv(pt: PlaneVertex) {
        val u = pt.texU
        pt.texU = pt.texV
        pt.texV = u
    }

    /**
     * Builds or rebuilds the body from curves. It triangulates and extrudes through
     * PathOffsetUtils, splits the triangles by plane into front, back and wall lists, then creates
     * parts on the first build and only replaces their vertices later. hasTextures marks the faces
     * with their own bitmap, which decides whether wall UVs are recomputed from textureRect.
     */
    fun buildCurveMesh(curves: List<List<PointF>>, hasTextures: BooleanArray) {
        // Total thickness in pixels sets the wall strip size. Left and right texture rects are
        // pixelHigh wide and as tall as textureRect, top and bottom ones as wide as textureRect
        // and pixelHigh tall: a 400x300 textureRect with pixelHigh 20 gives 20x300 and 400x20.
        val pixelHigh = modelManager.worldHeightToPixel(totalThickness)
        val rcarray = RectUtils.rectFToArray(textureRect)
        val rc1Array = RectUtils.rectToArray(Rect(0, 0, pixelHigh.toInt(), textureRect.height().toInt()))
        val rc2Array = RectUtils.rectToArray(Rect(0, 0, pixelHigh.toInt(), textureRect.height().toInt()))
        val rc3array = RectUtils.rectToArray(Rect(0, 0, textureRect.width().toInt(), pixelHigh.toInt()))
        val rc4array = RectUtils.rectToArray(Rect(0, 0, textureRect.width().toInt(), pixelHigh.toInt()))
        // Walls are built only outside full-border mode; otherwise triangles on the wall planes
        // are skipped in the loop below.
        val withBorder = !(hasFullBorder && borderCount >= 1)
        val float_vertices = PathOffsetUtils.triangulateAndExtrude(curves, withBorder,
                frontOffset, thickness,
                pixelHigh, rcarray, rc1Array, rc2Array, rc3array, rc4array, angles, faceEnabled)
        // A null result leaves every part as it was; with a positive thickness it also calls
        // requireVipAccess before returning.
        if(float_vertices == null) {
            if(totalThickness > 0) {
                VipRepository.requireVipAccess(modelManager.context)
                AppLog.error(tag, "need vip ")
                return
            }
            AppLog.error(tag,"triagulate return null")
            return
        }
        val vertexCount = countVertices(float_vertices)
        val emptyVertex = RenderPools.poolVertex().obtainVertex()
        // One input triangle adds at most six output vertices, one set per side, so twice the
        // input count always fits.
        val bufferSize = vertexCount * 2
        // Every slot starts as one shared empty vertex; only the first frontFaceVertices or
        // backFaceVertices entries are real, and only that many are passed on.
        val frontVertices = Array(bufferSize) { emptyVertex }
        val backVertices = Array(bufferSize) { emptyVertex }
        val borderLeft = ArrayList<PlaneVertex>(bufferSize)
        val borderRight = ArrayList<PlaneVertex>(bufferSize)
        val borderTop = ArrayList<PlaneVertex>(bufferSize)
        val borderBottom = ArrayList<PlaneVertex>(bufferSize)
        var offset = 0
        var frontFaceVertices = 0
        var backFaceVertices = 0
        var leftFaceVertices = 0
        var rightFaceVertices = 0
        var topFaceVertices = 0
        var bottomFaceVertices = 0
        // Each step consumes 27 floats, one triangle, and decides its face from the first vertex's
        // plane flags.
        while (offset < float_vertices.size) {
            val pt1 = readVertex(float_vertices, offset)
            val pt2 = readVertex(float_vertices, offset + 9)
            val pt3 = readVertex(float_vertices, offset + 18)
            offset += 27
            // Cap triangles nearer the front plane go to the front part and the rest to the back
            // part. toBorderVertex copies into new Vertex objects, so the three PlaneVertex inputs
            // are recycled afterwards.
            if (pt1.isUnassignedPlane) {
                if (isNearUpperEdge(pt1, pt2, pt3)) {
                    var fpt1 = toBorderVertex(pt1, true)
                    var fpt2 = toBorderVertex(pt2, true)
                    var fpt3 = toBorderVertex(pt3, true)
                    // Under negative scale the normals are reversed first, so the opposite-side
                    // copies made below end up with the original normals.
                    if (isNegativeScale) {
                        fpt1 = negatedFaceCopy(fpt1)
                        fpt2 = negatedFaceCopy(fpt2)
                        fpt3 = negatedFaceCopy(fpt3)
                    }
                    //front face
                    if(FaceFlags.canDrawSecondFace(doubleSideFlags[FRONTFACE_FRONT].toInt())) {
                        // The face's double-side flag decides the output: canDrawSecondFace keeps
                        // the triangle as it is and canDrawFirstFace adds a copy with reversed
                        // order and normals, so one triangle adds 0, 3 or 6 vertices.
                        frontVertices[frontFaceVertices] = fpt1
                        frontVertices[frontFaceVertices + 1] = fpt2
                        frontVertices[frontFaceVertices + 2] = fpt3
                        frontFaceVertices += 3
                    }
                    //反面的要正向
                    if(FaceFlags.canDrawFirstFace(doubleSideFlags[FRONTFACE_FRONT].toInt())) {
                        frontVertices[frontFaceVertices] = negatedFaceCopy(fpt3)
                        frontVertices[frontFaceVertices + 1] = negatedFaceCopy(fpt2)
                        frontVertices[frontFaceVertices + 2] = negatedFaceCopy(fpt1)
                        frontFaceVertices += 3
                    }
                    RenderPools.poolVertex().recycle(pt1)
                    RenderPools.poolVertex().recycle(pt2)
                    RenderPools.poolVertex().recycle(pt3)
                } else {
                    var fpt1 = toBorderVertex(pt1, false)
                    var fpt2 = toBorderVertex(pt2, false)
                    var fpt3 = toBorderVertex(pt3, false)
                    if (isNegativeScale) {
                        fpt1 = negatedFaceCopy(fpt1)
                        fpt2 = negatedFaceCopy(fpt2)
                        fpt3 = negatedFaceCopy(fpt3)
                    }
                    //back face
                    if(FaceFlags.canDrawSecondFace(doubleSideFlags[FRONTFACE_BACK].toInt())) {
                        backVertices[backFaceVertices] = fpt1
                        backVertices[backFaceVertices + 1] = fpt2
                        backVertices[backFaceVertices + 2] = fpt3
                        backFaceVertices += 3
                    }
                    //反面的要正向
                    if(FaceFlags.canDrawFirstFace(doubleSideFlags[FRONTFACE_BACK].toInt())) {
                        backVertices[backFaceVertices] = negatedFaceCopy(fpt3)
                        backVertices[backFaceVertices + 1] = negatedFaceCopy(fpt2)
                        backVertices[backFaceVertices + 2] = negatedFaceCopy(fpt1)
                        backFaceVertices += 3
                    }
                    RenderPools.poolVertex().recycle(pt1)
                    RenderPools.poolVertex().recycle(pt2)
                    RenderPools.poolVertex().recycle(pt3)
                }
            } else if (withBorder) {
                // Wall triangles keep the PlaneVertex objects themselves, converted in place, so
                // they are not recycled. The flags map as: right plane to FRONTFACE_LEFT, back
                // plane to FRONTFACE_RIGHT, top plane to FRONTFACE_TOP and front plane to
                // FRONTFACE_BOTTOM.
                if (pt1.isRightPlane) {
                    // A wall with no bitmap of its own gets its UV from its position inside
                    // textureRect, so it shows part of the front image. This has to run before
                    // normalizeVertexCoords overwrites the pixel position. With its own bitmap the
                    // triangulator's UV is kept and, for this wall, v is flipped.
                    if(!hasTextures[FRONTFACE_LEFT]) {
                        normalizeToRect(pt1, textureRect)
                        normalizeToRect(pt2, textureRect)
                        normalizeToRect(pt3, textureRect)
                    }
                    var bpt1 = normalizeVertexCoords(pt1)
                    var bpt2 = normalizeVertexCoords(pt2)
                    var bpt3 = normalizeVertexCoords(pt3)
                    if(hasTextures[FRONTFACE_LEFT]) {
                        bpt1.texV = 1.0f - bpt1.texV
                        bpt2.texV = 1.0f - bpt2.texV
                        bpt3.texV = 1.0f - bpt3.texV
                    }
                    //left
                    if(isNegativeScale) {
                        // Under negative scale the lists receive normal-reversed copies, and the
                        // converted PlaneVertex itself is not added.
                        bpt1 = negatedCopyKeepAlpha(bpt1)
                        bpt2 = negatedCopyKeepAlpha(bpt2)
                        bpt3 = negatedCopyKeepAlpha(bpt3)
                    }
                    if(FaceFlags.canDrawSecondFace(doubleSideFlags[FRONTFACE_LEFT].toInt())) {
                        borderLeft.add(bpt1)
                        borderLeft.add(bpt2)
                        borderLeft.add(bpt3)
                        leftFaceVertices += 3
                    }
                    //反面的要正向
                    if(FaceFlags.canDrawFirstFace(doubleSideFlags[FRONTFACE_LEFT].toInt())) {
                        borderLeft.add(negatedCopy(bpt3))
                        borderLeft.add(negatedCopy(bpt2))
                        borderLeft.add(negatedCopy(bpt1))
                        leftFaceVertices += 3
                    }
                } else if (pt1.isBackPlane) {
                    if(!hasTextures[FRONTFACE_RIGHT]) {
                        normalizeToRect(pt1, textureRect)
                        normalizeToRect(pt2, textureRect)
                        normalizeToRect(pt3, textureRect)
                    }
                    var bpt1 = normalizeVertexCoords(pt1)
                    var bpt2 = normalizeVertexCoords(pt2)
                    var bpt3 = normalizeVertexCoords(pt3)
                    //right
                    if(isNegativeScale) {
                        bpt1 = negatedCopyKeepAlpha(bpt1)
                        bpt2 = negatedCopyKeepAlpha(bpt2)
                        bpt3 = negatedCopyKeepAlpha(bpt3)
                    }
                    if(FaceFlags.canDrawSecondFace(doubleSideFlags[FRONTFACE_RIGHT].toInt())) {
                        borderRight.add(bpt1)
                        borderRight.add(bpt2)
                        borderRight.add(bpt3)
                        rightFaceVertices += 3
                    }
                    //反面的要正向
                    if(FaceFlags.canDrawFirstFace(doubleSideFlags[FRONTFACE_RIGHT].toInt())) {
                        borderRight.add(negatedCopy(bpt3))
                        borderRight.add(negatedCopy(bpt2))
                        borderRight.add(negatedCopy(bpt1))
                        rightFaceVertices += 3
                    }
                } else if (pt1.isTopPlane) {
                    if(!hasTextures[FRONTFACE_TOP]) {
                        normalizeToRect(pt1, textureRect)
                        normalizeToRect(pt2, textureRect)
                        normalizeToRect(pt3, textureRect)
                    }
                    var bpt1 = normalizeVertexCoords(pt1)
                    var bpt2 = normalizeVertexCoords(pt2)
                    var bpt3 = normalizeVertexCoords(pt3)
                    // Own-textured top walls swap u and v, and own-textured bottom walls invert
                    // both, so each strip reads its bitmap in its own direction.
                    if(hasTextures[FRONTFACE_TOP]) {
                        swapUv(bpt1)
                        swapUv(bpt2)
                        swapUv(bpt3)
                    }
                    //top
                    if(isNegativeScale) {
                        bpt1 = negatedCopyKeepAlpha(bpt1)
                        bpt2 = negatedCopyKeepAlpha(bpt2)
                        bpt3 = negatedCopyKeepAlpha(bpt3)
                    }
                    if(FaceFlags.canDrawSecondFace(doubleSideFlags[FRONTFACE_TOP].toInt())) {
                        borderTop.add(bpt1)
                        borderTop.add(bpt2)
                        borderTop.add(bpt3)
                        topFaceVertices += 3
                    }
                    //反面的要正向
                    if(FaceFlags.canDrawFirstFace(doubleSideFlags[FRONTFACE_TOP].toInt())) {
                        borderTop.add(negatedCopy(bpt3))
                        borderTop.add(negatedCopy(bpt2))
                        borderTop.add(negatedCopy(bpt1))
                        topFaceVertices += 3
                    }
                } else if (pt1.isFrontPlane) {
                    if(!hasTextures[FRONTFACE_BOTTOM]) {
                        normalizeToRect(pt1, textureRect)
                        normalizeToRect(pt2, textureRect)
                        normalizeToRect(pt3, textureRect)
                    }
                    var bpt1 = normalizeVertexCoords(pt1)
                    var bpt2 = normalizeVertexCoords(pt2)
                    var bpt3 = normalizeVertexCoords(pt3)
                    if(hasTextures[FRONTFACE_BOTTOM]) {
                        invertUv(bpt1)
                        invertUv(bpt2)
                        invertUv(bpt3)
                    }
                    //bottom
                    if(isNegativeScale) {
                        bpt1 = negatedCopyKeepAlpha(bpt1)
                        bpt2 = negatedCopyKeepAlpha(bpt2)
                        bpt3 = negatedCopyKeepAlpha(bpt3)
                    }
                    if(FaceFlags.canDrawSecondFace(doubleSideFlags[FRONTFACE_BOTTOM].toInt())) {
                        borderBottom.add(bpt1)
                        borderBottom.add(bpt2)
                        borderBottom.add(bpt3)
                        bottomFaceVertices += 3
                    }
                    //反面的要正向
                    if(FaceFlags.canDrawFirstFace(doubleSideFlags[FRONTFACE_BOTTOM].toInt())) {
                        borderBottom.add(negatedCopy(bpt3))
                        borderBottom.add(negatedCopy(bpt2))
                        borderBottom.add(negatedCopy(bpt1))
                        bottomFaceVertices += 3
                    }
                } else {
                    // Triangles with no recognised wall flag are added to the front part, with UV
                    // taken from textureRect.
                    normalizeToRect(pt1, textureRect)
                    normalizeToRect(pt2, textureRect)
                    normalizeToRect(pt3, textureRect)
                    var fpt1 = toBorderVertex(pt1, true)
                    var fpt2 = toBorderVertex(pt2, true)
                    var fpt3 = toBorderVertex(pt3, true)
                    if (isNegativeScale) {
                        fpt1 = negatedFaceCopy(fpt1)
                        fpt2 = negatedFaceCopy(fpt2)
                        fpt3 = negatedFaceCopy(fpt3)
                    }
                    if(FaceFlags.canDrawSecondFace(doubleSideFlags[FRONTFACE_FRONT].toInt())) {
                        frontVertices[frontFaceVertices] = fpt1
                        frontVertices[frontFaceVertices + 1] = fpt2
                        frontVertices[frontFaceVertices + 2] = fpt3
                        frontFaceVertices += 3
                    }
                    //反面的要正向
                    if(FaceFlags.canDrawFirstFace(doubleSideFlags[FRONTFACE_FRONT].toInt())) {
                        frontVertices[frontFaceVertices] = negatedFaceCopy(fpt3)
                        frontVertices[frontFaceVertices + 1] = negatedFaceCopy(fpt2)
                        frontVertices[frontFaceVertices + 2] = negatedFaceCopy(fpt1)
                        frontFaceVertices += 3
                    }
                    RenderPools.poolVertex().recycle(pt1)
                    RenderPools.poolVertex().recycle(pt2)
                    RenderPools.poolVertex().recycle(pt3)
                }
            }
        }
        // The body parts are created only when no front part exists yet; later builds keep their
        // materials and only replace the vertices.
        if (!hasPart(FRONTFACE_FRONT)) {
            val frontMaterial: PartMaterial?
            if (frontFaceVertices > 0) {
                frontMaterial = PartMaterial(placeholderTexture, false, priority, priority, false, "curvefront")
                addPartFromVertices(FRONTFACE_FRONT, FRONTFACE_FRONT, frontVertices, frontMaterial, frontFaceVertices)
            } else {
                // frontMaterial stays null when there are no front triangles, which makes the back
                // part build a placeholder material of its own.
                frontMaterial = null
            }
            if (backFaceVertices > 0) {
                // A back part without its own texture copies the front material, so both caps show
                // the same image until textures are set.
                val backMaterial = if (!hasTextures[FRONTFACE_BACK] && frontMaterial != null) PartMaterial(frontMaterial)
                        else PartMaterial(placeholderTexture, false, priority, priority, false, "curveback")
                addPartFromVertices(FRONTFACE_BACK, FRONTFACE_BACK, backVertices, backMaterial, backFaceVertices)
            }
        } else {
            // Existing parts take the new vertex counts even when they are zero.
            if (hasPart(FRONTFACE_FRONT)) {
                findPart(FRONTFACE_FRONT).updateFaceVertices(frontVertices, frontFaceVertices)
            } else if (frontFaceVertices != 0) {
                AppLog.error(tag, "frontVertexCount != 0")
            }
            if (hasPart(FRONTFACE_BACK)) {
                findPart(FRONTFACE_BACK).updateFaceVertices(backVertices, backFaceVertices)
            } else if (backFaceVertices != 0) {
                AppLog.error(tag, "frontVertexCount != 0")
            }
        }
        // Walls live in the default border item. The first build creates one part per non-empty
        // wall; later builds let updateFaceBorder create, update or remove each wall according to
        // its new count.
        if (withBorder) {
            if (findBorderItem(defaultToken) == null) {
                clearPendingParts()
                val newItem = BorderItem(defaultToken, textureRect)
                borderItems.add(newItem)
                if (leftFaceVertices > 0)
                    createBorderFace(newItem, TRANSP_OPAQUE, FRONTFACE_LEFT, borderLeft, leftFaceVertices)
                if (rightFaceVertices > 0)
                    createBorderFace(newItem, TRANSP_OPAQUE, FRONTFACE_RIGHT, borderRight, rightFaceVertices)
                if (topFaceVertices > 0)
                    createBorderFace(newItem, TRANSP_OPAQUE, FRONTFACE_TOP, borderTop, topFaceVertices)
                if (bottomFaceVertices > 0)
                    createBorderFace(newItem, TRANSP_OPAQUE, FRONTFACE_BOTTOM, borderBottom, bottomFaceVertices)
            } else {
                val item = findBorderItem(defaultToken)!!
                updateFaceBorder(item, FRONTFACE_LEFT, borderLeft, leftFaceVertices)
                updateFaceBorder(item, FRONTFACE_RIGHT, borderRight, rightFaceVertices)
                updateFaceBorder(item, FRONTFACE_TOP, borderTop, topFaceVertices)
                updateFaceBorder(item, FRONTFACE_BOTTOM, borderBottom, bottomFaceVertices)
            }
        }
    }

    /**
     * Builds or rebuilds the border for token from pairs of outer and inner contour lists, all in
     * one BorderItem with up to six faces. Each pair is merged by mergeContours, then triangulated
     * and extruded with both offsets grown by FloatSteps.smallStep. Every vertex is pushed a
     * further smallStep outward, so the border wraps just outside the body. UVs of faces without
     * their own texture come from borderRc.
     */
    fun buildBorderMesh(token: Any, borderRc: RectF, border_pairs: List<android.util.Pair<List<List<PointF>>, List<List<PointF>>>>, hasTextures: BooleanArray) {
        // checkVipAccess is called when any face other than the front has its own texture; once
        // the call returns, the build goes on.
        if(hasTextures[FRONTFACE_LEFT] || hasTextures[FRONTFACE_RIGHT] || hasTextures[FRONTFACE_TOP] || hasTextures[FRONTFACE_BOTTOM] || hasTextures[FRONTFACE_BACK]) {
            checkVipAccess()
        }
        var allVertex = 0
        val pixelHigh = modelManager.worldHeightToPixel(totalThickness)
        val rcarray = RectUtils.rectFToArray(borderRc)
        val rc1Array = RectUtils.rectToArray(Rect(0, 0, pixelHigh.toInt(), borderRc.height().toInt()))
        val rc2Array = RectUtils.rectToArray(Rect(0, 0, pixelHigh.toInt(), borderRc.height().toInt()))
        val rc3array = RectUtils.rectToArray(Rect(0, 0, borderRc.width().toInt(), pixelHigh.toInt()))
        val rc4array = RectUtils.rectToArray(Rect(0, 0, borderRc.width().toInt(), pixelHigh.toInt()))
        // Capacity hint: the total number of contour points, doubled for the two sides, so one
        // pair with 10 outer and 6 inner points gives 32.
        border_pairs.forEach {
            it.first.forEach { frontarr ->
                allVertex += frontarr.size
            }
            it.second.forEach { backarr ->
                allVertex += backarr.size
            }
        }
        allVertex *= 2
        val upperface = arrayListOf<PlaneVertex>()
        upperface.ensureCapacity(allVertex)
        val lowerface = arrayListOf<PlaneVertex>()
        lowerface.ensureCapacity(allVertex)
        val borderLeft = arrayListOf<PlaneVertex>()
        borderLeft.ensureCapacity(allVertex)
        val borderRight = arrayListOf<PlaneVertex>()
        borderRight.ensureCapacity(allVertex)
        val borderTop = arrayListOf<PlaneVertex>()
        borderTop.ensureCapacity(allVertex)
        val borderBottom = arrayListOf<PlaneVertex>()
        borderBottom.ensureCapacity(allVertex)
        var upperFaceVertices = 0
        var lowerFaceVertices = 0
        var leftFaceVertices = 0
        var rightFaceVertices = 0
        var topFaceVertices = 0
        var bottomFaceVertices = 0
        border_pairs.forEach {
            // mergeContours depends on the closed flag last set by updateThickness.
            val float_vertices = PathOffsetUtils.triangulateAndExtrude(mergeContours(it.first, it.second), true,
                    frontOffset + FloatSteps.smallStep, thickness + FloatSteps.smallStep,
                    pixelHigh, rcarray, rc1Array, rc2Array, rc3array, rc4array, angles, faceEnabled)
            // A failure on any pair returns at once: vertices gathered from earlier pairs are
            // dropped and the border item stays as it was.
            if(float_vertices == null) {
                if(totalThickness > 0) {
                    VipRepository.requireVipAccess(modelManager.context)
                    AppLog.error(tag, "need vip ")
                } else {
                    AppLog.error(tag,"triagulate return null")
                }
                return
            }

            var offset = 0
            while (offset < float_vertices.size) {
                val pt1 = readVertex(float_vertices, offset)
                val pt2 = readVertex(float_vertices, offset + 9)
                val pt3 = readVertex(float_vertices, offset + 18)
                offset += 27
                // The outward shift runs before the plane test, so isNearLowerEdge sees the
                // shifted Z.
                offsetVertexOutward(pt1)
                offsetVertexOutward(pt2)
                offsetVertexOutward(pt3)
                // Unlike in buildCurveMesh, cap triangles here stay PlaneVertex objects in world
                // units with the triangulator's UV, and they go to the border item's own front and
                // back faces.
                if (pt1.isUnassignedPlane) {
                    if (isNearLowerEdge(pt1, pt2, pt3)) {
                        var bpt1 = normalizeVertexCoords(pt1)
                        var bpt2 = normalizeVertexCoords(pt2)
                        var bpt3 = normalizeVertexCoords(pt3)
                        //back face
                        if (isNegativeScale) {
                            bpt1 = negatedCopyKeepAlpha(bpt1)
                            bpt2 = negatedCopyKeepAlpha(bpt2)
                            bpt3 = negatedCopyKeepAlpha(bpt3)
                        }
                        if(FaceFlags.canDrawSecondFace(doubleSideFlags[FRONTFACE_BACK].toInt())) {
                            lowerface.add(bpt1)
                            lowerface.add(bpt2)
                            lowerface.add(bpt3)
                            lowerFaceVertices += 3
                        }
                        if(FaceFlags.canDrawFirstFace(doubleSideFlags[FRONTFACE_BACK].toInt())) {
                            //反面的要正向
                            lowerface.add(negatedCopy(bpt3))
                            lowerface.add(negatedCopy(bpt2))
                            lowerface.add(negatedCopy(bpt1))
                            lowerFaceVertices += 3
                        }
                    } else {
                        var bpt1 = normalizeVertexCoords(pt1)
                        var bpt2 = normalizeVertexCoords(pt2)
                        var bpt3 = normalizeVertexCoords(pt3)
                        //front face
                        if (isNegativeScale) {
                            bpt1 = negatedCopyKeepAlpha(bpt1)
                            bpt2 = negatedCopyKeepAlpha(bpt2)
                            bpt3 = negatedCopyKeepAlpha(bpt3)
                        }
                        if(FaceFlags.canDrawSecondFace(doubleSideFlags[FRONTFACE_FRONT].toInt())) {
                            upperface.add(bpt1)
                            upperface.add(bpt2)
                            upperface.add(bpt3)
                            upperFaceVertices += 3
                        }
                        //反面的要正向
                        if(FaceFlags.canDrawFirstFace(doubleSideFlags[FRONTFACE_FRONT].toInt())) {
                            upperface.add(negatedCopy(bpt3))
                            upperface.add(negatedCopy(bpt2))
                            upperface.add(negatedCopy(bpt1))
                            upperFaceVertices += 3
                        }
                    }
                } else if (pt1.isRightPlane) {
                    if(!hasTextures[FRONTFACE_LEFT]) {
                        normalizeToRect(pt1, borderRc)
                        normalizeToRect(pt2, borderRc)
                        normalizeToRect(pt3, borderRc)
                    }
                    var bpt1 = normalizeVertexCoords(pt1)
                    var bpt2 = normalizeVertexCoords(pt2)
                    var bpt3 = normalizeVertexCoords(pt3)
                    if(hasTextures[FRONTFACE_LEFT]) {
                        bpt1.texV = 1.0f - bpt1.texV
                        bpt2.texV = 1.0f - bpt2.texV
                        bpt3.texV = 1.0f - bpt3.texV
                    }
                    //left
                    if(isNegativeScale) {
                        bpt1 = negatedCopyKeepAlpha(bpt1)
                        bpt2 = negatedCopyKeepAlpha(bpt2)
                        bpt3 = negatedCopyKeepAlpha(bpt3)
                    }
                    if(FaceFlags.canDrawSecondFace(doubleSideFlags[FRONTFACE_LEFT].toInt())) {
                        borderLeft.add(bpt1)
                        borderLeft.add(bpt2)
                        borderLeft.add(bpt3)
                        leftFaceVertices += 3
                    }
                    //反面的要正向
                    if(FaceFlags.canDrawFirstFace(doubleSideFlags[FRONTFACE_LEFT].toInt())) {
                        borderLeft.add(negatedCopy(bpt3))
                        borderLeft.add(negatedCopy(bpt2))
                        borderLeft.add(negatedCopy(bpt1))
                        leftFaceVertices += 3
                    }

                } else if (pt1.isBackPlane) {
                    if(!hasTextures[FRONTFACE_RIGHT]) {
                        normalizeToRect(pt1, borderRc)
                        normalizeToRect(pt2, borderRc)
                        normalizeToRect(pt3, borderRc)
                    }
                    val bpt1 = normalizeVertexCoords(pt1)
                    val bpt2 = normalizeVertexCoords(pt2)
                    val bpt3 = normalizeVertexCoords(pt3)
                    var tpt1 = bpt1
                    var tpt2 = bpt2
                    var tpt3 = bpt3
                    //right
                    if(isNegativeScale) {
                        tpt1 = negatedCopyKeepAlpha(bpt1)
                        tpt2 = negatedCopyKeepAlpha(bpt2)
                        tpt3 = negatedCopyKeepAlpha(bpt3)
                    }
                    if(FaceFlags.canDrawSecondFace(doubleSideFlags[FRONTFACE_RIGHT].toInt())) {
                        borderRight.add(tpt1)
                        borderRight.add(tpt2)
                        borderRight.add(tpt3)
                        rightFaceVertices += 3
                    }
                    //反面的要正向
                    if(FaceFlags.canDrawFirstFace(doubleSideFlags[FRONTFACE_RIGHT].toInt())) {
                        borderRight.add(negatedCopy(tpt3))
                        borderRight.add(negatedCopy(tpt2))
                        borderRight.add(negatedCopy(tpt1))
                        rightFaceVertices += 3
                    }
                } else if (pt1.isTopPlane) {
                    if(!hasTextures[FRONTFACE_TOP]) {
                        normalizeToRect(pt1, borderRc)
                        normalizeToRect(pt2, borderRc)
                        normalizeToRect(pt3, borderRc)
                    }
                    var bpt1 = normalizeVertexCoords(pt1)
                    var bpt2 = normalizeVertexCoords(pt2)
                    var bpt3 = normalizeVertexCoords(pt3)
                    if(hasTextures[FRONTFACE_TOP]) {
                        swapUv(bpt1)
                        swapUv(bpt2)
                        swapUv(bpt3)
                    }
                    //top
                    if(isNegativeScale) {
                        bpt1 = negatedCopyKeepAlpha(bpt1)
                        bpt2 = negatedCopyKeepAlpha(bpt2)
                        bpt3 = negatedCopyKeepAlpha(bpt3)
                    }

                    if(FaceFlags.canDrawSecondFace(doubleSideFlags[FRONTFACE_TOP].toInt())) {
                        borderTop.add(bpt1)
                        borderTop.add(bpt2)
                        borderTop.add(bpt3)
                        topFaceVertices += 3
                    }
                    //反面的要正向
                    if(FaceFlags.canDrawFirstFace(doubleSideFlags[FRONTFACE_TOP].toInt())) {
                        borderTop.add(negatedCopy(bpt3))
                        borderTop.add(negatedCopy(bpt2))
                        borderTop.add(negatedCopy(bpt1))
                        topFaceVertices += 3
                    }
                } else if (pt1.isFrontPlane) {
                    if(!hasTextures[FRONTFACE_BOTTOM]) {
                        normalizeToRect(pt1, borderRc)
                        normalizeToRect(pt2, borderRc)
                        normalizeToRect(pt3, borderRc)
                    }
                    var bpt1 = normalizeVertexCoords(pt1)
                    var bpt2 = normalizeVertexCoords(pt2)
                    var bpt3 = normalizeVertexCoords(pt3)
                    if(hasTextures[FRONTFACE_BOTTOM]) {
                        invertUv(bpt1)
                        invertUv(bpt2)
                        invertUv(bpt3)
                    }
                    //bottom
                    if(isNegativeScale) {
                        bpt1 = negatedCopyKeepAlpha(bpt1)
                        bpt2 = negatedCopyKeepAlpha(bpt2)
                        bpt3 = negatedCopyKeepAlpha(bpt3)
                    }

                    if(FaceFlags.canDrawSecondFace(doubleSideFlags[FRONTFACE_BOTTOM].toInt())) {
                        borderBottom.add(bpt1)
                        borderBottom.add(bpt2)
                        borderBottom.add(bpt3)
                        bottomFaceVertices += 3
                    }
                    //反面的要正向
                    if(FaceFlags.canDrawFirstFace(doubleSideFlags[FRONTFACE_BOTTOM].toInt())) {
                        borderBottom.add(negatedCopy(bpt3))
                        borderBottom.add(negatedCopy(bpt2))
                        borderBottom.add(negatedCopy(bpt1))
                        bottomFaceVertices += 3
                    }
                } else {
                    // Triangles with no recognised wall flag go to the border's front face, with
                    // UV taken from borderRc.
                    normalizeToRect(pt1, borderRc)
                    normalizeToRect(pt2, borderRc)
                    normalizeToRect(pt3, borderRc)
                    var bpt1 = normalizeVertexCoords(pt1)
                    var bpt2 = normalizeVertexCoords(pt2)
                    var bpt3 = normalizeVertexCoords(pt3)
                    if(isNegativeScale) {
                        bpt1 = negatedCopyKeepAlpha(bpt1)
                        bpt2 = negatedCopyKeepAlpha(bpt2)
                        bpt3 = negatedCopyKeepAlpha(bpt3)
                    }
                    if(FaceFlags.canDrawSecondFace(doubleSideFlags[FRONTFACE_FRONT].toInt())) {
                        upperface.add(bpt1)
                        upperface.add(bpt2)
                        upperface.add(bpt3)
                        upperFaceVertices += 3
                    }
                    //反面的要正向
                    if(FaceFlags.canDrawFirstFace(doubleSideFlags[FRONTFACE_FRONT].toInt())) {
                        upperface.add(negatedCopy(bpt3))
                        upperface.add(negatedCopy(bpt2))
                        upperface.add(negatedCopy(bpt1))
                        upperFaceVertices += 3
                    }
                }
            }
        }
        //需要把所有面都顶点重新赋值
        val findItem = findBorderItem(token)
        // A border with no triangles at all creates nothing and leaves an existing item untouched.
        val borderValid = upperFaceVertices > 0 || lowerFaceVertices > 0 || leftFaceVertices > 0 ||
                rightFaceVertices > 0 || topFaceVertices > 0 || bottomFaceVertices > 0
        // For a new item, each face that has vertices gets a part, in the order front, back, left,
        // right, top, bottom.
        if(findItem == null && borderValid) {
            clearPendingParts()
            val newItem = BorderItem(token, borderRc)
            borderItems.add(newItem)
            if (upperFaceVertices > 0)
                createBorderFace(newItem, TRANSP_OPAQUE, FRONTFACE_FRONT, upperface, upperFaceVertices)
            if (lowerFaceVertices > 0)
                createBorderFace(newItem, TRANSP_OPAQUE, FRONTFACE_BACK, lowerface, lowerFaceVertices)
            if (leftFaceVertices > 0)
                createBorderFace(newItem, TRANSP_OPAQUE, FRONTFACE_LEFT, borderLeft, leftFaceVertices)
            if (rightFaceVertices > 0)
                createBorderFace(newItem, TRANSP_OPAQUE, FRONTFACE_RIGHT, borderRight, rightFaceVertices)
            if (topFaceVertices > 0)
                createBorderFace(newItem, TRANSP_OPAQUE, FRONTFACE_TOP, borderTop, topFaceVertices)
            if (bottomFaceVertices > 0)
                createBorderFace(newItem, TRANSP_OPAQUE, FRONTFACE_BOTTOM, borderBottom, bottomFaceVertices)
        } else if (borderValid && findItem != null) {
            // For an existing item the front and back faces are only refreshed when they already
            // exist and are never created or removed here, while the four walls go through
            // updateFaceBorder.
            if ((findItem.faces[FRONTFACE_FRONT] != null)) {
                //只需要更新顶点
                findItem.faces[FRONTFACE_FRONT]!!.updateVertices(upperface, upperFaceVertices)
            }
            if ((findItem.faces[FRONTFACE_BACK] != null)) {
                findItem.faces[FRONTFACE_BACK]!!.updateVertices(lowerface, lowerFaceVertices)
            }
            updateFaceBorder(findItem, FRONTFACE_LEFT, borderLeft, leftFaceVertices)
            updateFaceBorder(findItem, FRONTFACE_RIGHT, borderRight, rightFaceVertices)
            updateFaceBorder(findItem, FRONTFACE_TOP, borderTop, topFaceVertices)
            updateFaceBorder(findItem, FRONTFACE_BOTTOM, borderBottom, bottomFaceVertices)
        }
        // refreshPartIds runs only while hasEntities is false.
        if (!this.hasEntities()) {
            this.refreshPartIds()
        }

    }

    /**
     * Returns the first item whose token is == to the key, or null; for a plain Any such as
     * defaultToken, == means the same instance.
     */
    fun findBorderItem(token: Any): BorderItem? {
        for(item in borderItems) {
            if(item.token == token) {
                return item
            }
        }
        return null
    }

    /**
     * The new part id is one above the larger of getMaxPartId and FaceFlags.capacity, plus
     * faceIdx: if the largest id were 3 and capacity 6, the left face would get 7 +
     * FRONTFACE_LEFT. Every call in this class passes TRANSP_OPAQUE, so the material is opaque,
     * and it starts with the placeholder texture until a texture update.
     */
    fun createBorderFace(borderItem: BorderItem, transp: Int, faceIdx: Int, vertexData: List<PlaneVertex>, vertexCount: Int) {
        val shapePart = addPart(getMaxPartId().coerceAtLeast(FaceFlags.capacity) + 1 + faceIdx, faceIdx, vertexData,
                PartMaterial(placeholderTexture, false, priority, priority, transp != TRANSP_OPAQUE, "border"), vertexCount)
        borderItem.faces[faceIdx] = shapePart
        shapePart.name = "border"
    }

    /**
     * Keeps one face slot in step with a new vertex list: the part is created when vertices
     * appear, refreshed when both old part and new vertices exist, and removed with its slot
     * cleared when the count drops to zero.
     */
    fun updateFaceBorder(borderItem: BorderItem, faceIdx: Int, vertexData: List<PlaneVertex>, vertexCount: Int) {
        if(vertexCount > 0) {
            if (borderItem.faces[faceIdx] == null) {
                createBorderFace(borderItem, TRANSP_OPAQUE, faceIdx, vertexData, vertexCount)
                clearPendingParts()
            } else {
                prepareBorderPart(borderItem.faces[faceIdx]!!)
                borderItem.faces[faceIdx]!!.updateVertices(vertexData, vertexCount)
            }
        } else {
            if(borderItem.faces[faceIdx] != null) {
                removePart(borderItem.faces[faceIdx]!!.id)
                borderItem.faces[faceIdx] = null
            }
        }
    }

    fun prepareBorderPart(part: Part) {
    }

    /**
     * Sets textures on a token's border faces. bitmaps and transps are indexed by the FRONTFACE_
     * constants. A face with a bitmap gets it, transparent whenever its transps entry is not
     * TRANSP_OPAQUE; a face without one borrows another face's material or refreshes its current
     * texture.
     */
    fun updateBorderTextures(token: Any, bitmaps: Array<Bitmap?>, transps: IntArray) {
        val item = findBorderItem(token)
        if(item == null) {
            AppLog.error(tag, "failed to find border on update texture")
            return
        }
        if(item.faces[FRONTFACE_FRONT] != null) {
            if(bitmaps[FRONTFACE_FRONT] != null)
                (item.faces[FRONTFACE_FRONT])!!.setBitmapTexture(transps[FRONTFACE_FRONT] != TRANSP_OPAQUE, bitmaps[FRONTFACE_FRONT]!!, "front")
            else
                (item.faces[FRONTFACE_FRONT])!!.refreshTexture()
        }
        // A back face without a bitmap shares the front face's material when there is a front
        // face.
        if(item.faces[FRONTFACE_BACK] != null) {
            if(bitmaps[FRONTFACE_BACK] != null)
                (item.faces[FRONTFACE_BACK])!!.setBitmapTexture(transps[FRONTFACE_BACK] != TRANSP_OPAQUE, bitmaps[FRONTFACE_BACK]!!, "back")
            else {
                if(item.faces[FRONTFACE_FRONT] != null) {
                    (item.faces[FRONTFACE_BACK])!!.setPartMaterial((item.faces[FRONTFACE_FRONT])!!.partMaterial)
                } else {
                    (item.faces[FRONTFACE_BACK])!!.refreshTexture()
                }
            }

        }
        // A wall without a bitmap prefers the front material unless only the back has a bitmap:
        // with the front bitmap null and the back set it takes the back face's material, and with
        // both null it takes the front's.
        if(item.faces[FRONTFACE_LEFT] != null) {
            if(bitmaps[FRONTFACE_LEFT] != null)
                (item.faces[FRONTFACE_LEFT])!!.setBitmapTexture(transps[FRONTFACE_LEFT] != TRANSP_OPAQUE, bitmaps[FRONTFACE_LEFT]!!, "left")
            else {
                if(item.faces[FRONTFACE_FRONT] != null && (bitmaps[FRONTFACE_FRONT] != null || bitmaps[FRONTFACE_BACK] == null))
                    (item.faces[FRONTFACE_LEFT])!!.setPartMaterial((item.faces[FRONTFACE_FRONT])!!.partMaterial)
                else if(item.faces[FRONTFACE_BACK] != null)
                    (item.faces[FRONTFACE_LEFT])!!.setPartMaterial((item.faces[FRONTFACE_BACK])!!.partMaterial)
                else
                    (item.faces[FRONTFACE_LEFT])!!.refreshTexture()
            }

        }
        if(item.faces[FRONTFACE_RIGHT] != null) {
            if(bitmaps[FRONTFACE_RIGHT] != null)
                (item.faces[FRONTFACE_RIGHT])!!.setBitmapTexture(transps[FRONTFACE_RIGHT] != TRANSP_OPAQUE, bitmaps[FRONTFACE_RIGHT]!!, "right")
            else {
                if(item.faces[FRONTFACE_FRONT] != null && (bitmaps[FRONTFACE_FRONT] != null || bitmaps[FRONTFACE_BACK] == null))
                    (item.faces[FRONTFACE_RIGHT])!!.setPartMaterial((item.faces[FRONTFACE_FRONT])!!.partMaterial)
                else if(item.faces[FRONTFACE_BACK] != null)
                    (item.faces[FRONTFACE_RIGHT])!!.setPartMaterial((item.faces[FRONTFACE_BACK])!!.partMaterial)
                else
                    (item.faces[FRONTFACE_RIGHT])!!.refreshTexture()
            }

        }
        if(item.faces[FRONTFACE_TOP] != null) {
            if(bitmaps[FRONTFACE_TOP] != null)
                (item.faces[FRONTFACE_TOP])!!.setBitmapTexture(transps[FRONTFACE_TOP] != TRANSP_OPAQUE, bitmaps[FRONTFACE_TOP]!!, "top")
            else {
                // As the left and right walls: the front material, else the back's, else its own.
                if(item.faces[FRONTFACE_FRONT] != null && (bitmaps[FRONTFACE_FRONT] != null || bitmaps[FRONTFACE_BACK] == null)) {
                    (item.faces[FRONTFACE_TOP])!!.setPartMaterial((item.faces[FRONTFACE_FRONT])!!.partMaterial)
                } else if(item.faces[FRONTFACE_BACK] != null) {
                    (item.faces[FRONTFACE_TOP])!!.setPartMaterial((item.faces[FRONTFACE_BACK])!!.partMaterial)
                } else {
                    (item.faces[FRONTFACE_TOP])!!.refreshTexture()
                }

            }
        }
        if(item.faces[FRONTFACE_BOTTOM] != null) {
            if(bitmaps[FRONTFACE_BOTTOM] != null)
                (item.faces[FRONTFACE_BOTTOM])!!.setBitmapTexture(transps[FRONTFACE_BOTTOM] != TRANSP_OPAQUE, (bitmaps[FRONTFACE_BOTTOM])!!, "bottom")
            else {
                if(item.faces[FRONTFACE_FRONT] != null && (bitmaps[FRONTFACE_FRONT] != null || bitmaps[FRONTFACE_BACK] == null)) {
                    (item.faces[FRONTFACE_BOTTOM])!!.setPartMaterial((item.faces[FRONTFACE_FRONT])!!.partMaterial)
                } else if(item.faces[FRONTFACE_BACK] != null) {
                    (item.faces[FRONTFACE_BOTTOM])!!.setPartMaterial((item.faces[FRONTFACE_BACK])!!.partMaterial)
                } else {
                    (item.faces[FRONTFACE_BOTTOM])!!.refreshTexture()
                }
            }
        }
    }

    /**
     * Applies bitmaps to the body's front and back parts, then, outside full-border mode, to the
     * default item's walls, with the same fallback order as updateBorderTextures.
     */
    fun updateTextures(textures: Array<Bitmap?>, transps: IntArray) {
        val withBorder = !(hasFullBorder && borderCount >= 1)
        // backPart stays null when the model has no back part, which removes the back-material
        // fallback for the walls.
        var backPart: Part? = null
        val frontPart: Part?
        if (hasPart(FRONTFACE_FRONT)) {
            frontPart = findPart(FRONTFACE_FRONT)
            if (textures[FRONTFACE_FRONT] != null) {
                frontPart.setBitmapTexture(transps[FRONTFACE_FRONT] != TRANSP_OPAQUE, textures[FRONTFACE_FRONT]!!, "front")
            } else {
                frontPart.refreshTexture()
            }
        } else {
            // Without a front part the walls cannot borrow the front material either.
            AppLog.error(tag, "no front face")
            frontPart = null
        }
        // The back part uses its own bitmap when one is given; otherwise it either shares the
        // front part's material or refreshes its own texture.
        if (hasPart(FRONTFACE_BACK)) {
            backPart = findPart(FRONTFACE_BACK)
            if (textures[FRONTFACE_BACK] != null) {
                backPart.setBitmapTexture(transps[FRONTFACE_BACK] != TRANSP_OPAQUE, textures[FRONTFACE_BACK]!!, "back")
            } else if (textures[1] == null) {
                if (frontPart != null) {
                    backPart.setPartMaterial(frontPart.partMaterial)
                } else {
                    backPart.refreshTexture()
                }
            } else {
                backPart.refreshTexture()
            }
        }
        // A missing default item is logged and ends the call after the front and back parts were
        // already updated.
        if (withBorder) {
            val item = findBorderItem(defaultToken)
            if (item == null) {
                AppLog.error(tag, "border item is null for defaulttoken")
                return
            }
            if (item.faces[FRONTFACE_LEFT] != null) {
                prepareBorderPart(item.faces[FRONTFACE_LEFT]!!)
                // Unlike updateBorderTextures, a wall with no bitmap and no body part to borrow
                // from keeps whatever material it had.
                if (textures[FRONTFACE_LEFT] != null) {
                    item.faces[FRONTFACE_LEFT]!!.setBitmapTexture(transps[FRONTFACE_LEFT] != TRANSP_OPAQUE, textures[FRONTFACE_LEFT]!!, "left")
                } else if (frontPart != null && (textures[FRONTFACE_FRONT] != null || textures[FRONTFACE_BACK] == null)) {
                    item.faces[FRONTFACE_LEFT]!!.setPartMaterial(frontPart.partMaterial)
                } else if (backPart != null) {
                    item.faces[FRONTFACE_LEFT]!!.setPartMaterial(backPart.partMaterial)
                }
            }
            if (item.faces[FRONTFACE_RIGHT] != null) {
                prepareBorderPart(item.faces[FRONTFACE_RIGHT]!!)
                if (textures[FRONTFACE_RIGHT] != null) {
                    item.faces[FRONTFACE_RIGHT]!!.setBitmapTexture(transps[FRONTFACE_RIGHT] != TRANSP_OPAQUE, textures[FRONTFACE_RIGHT]!!, "right")
                } else if (frontPart != null && (textures[FRONTFACE_FRONT] != null || textures[FRONTFACE_BACK] == null)) {
                    item.faces[FRONTFACE_RIGHT]!!.setPartMaterial(frontPart.partMaterial)
                } else if (backPart != null) {
                    item.faces[FRONTFACE_RIGHT]!!.setPartMaterial(backPart.partMaterial)
                }
            }
            if (item.faces[FRONTFACE_TOP] != null) {
                prepareBorderPart(item.faces[FRONTFACE_TOP]!!)
                if (textures[FRONTFACE_TOP] != null) {
                    item.faces[FRONTFACE_TOP]!!.setBitmapTexture(transps[FRONTFACE_TOP] != TRANSP_OPAQUE, textures[FRONTFACE_TOP]!!, "top")
                } else if (frontPart != null && (textures[FRONTFACE_FRONT] != null || textures[FRONTFACE_BACK] == null)) {
                    item.faces[FRONTFACE_TOP]!!.setPartMaterial(frontPart.partMaterial)
                } else if (backPart != null) {
                    item.faces[FRONTFACE_TOP]!!.setPartMaterial(backPart.partMaterial)
                }
            }
            if (item.faces[FRONTFACE_BOTTOM] != null) {
                prepareBorderPart(item.faces[FRONTFACE_BOTTOM]!!)
                if (textures[FRONTFACE_BOTTOM] != null) {
                    item.faces[FRONTFACE_BOTTOM]!!.setBitmapTexture(transps[FRONTFACE_BOTTOM] != TRANSP_OPAQUE, textures[FRONTFACE_BOTTOM]!!, "bottom")
                } else if (frontPart != null && (textures[FRONTFACE_FRONT] != null || textures[FRONTFACE_BACK] == null)) {
                    item.faces[FRONTFACE_BOTTOM]!!.setPartMaterial(frontPart.partMaterial)
                } else if (backPart != null) {
                    item.faces[FRONTFACE_BOTTOM]!!.setPartMaterial(backPart.partMaterial)
                }
            }
        }
    }

    /**
     * Keeps only border items whose tokens are in tokens and removes the parts of those dropped;
     * outside full-border mode the default item always stays. With items for defaultToken, A and B
     * and tokens [A], only B is dropped; in full-border mode the default item would be dropped
     * too.
     */
    fun applyTokenFilter(tokens: List<Any>) {
        if(hasFullBorder && borderCount >= 1) {
            // releaseFaces is last in the && chain, so it runs only for items already chosen for
            // removal.
            borderItems.removeAll { item -> item.token !in tokens && item.releaseFaces() }
        } else {
            borderItems.removeAll { item ->  item.token != defaultToken && item.token !in tokens && item.releaseFaces() }
        }
    }

    /**
     * 给顶点patch一个默认的纹理坐标
     */
    fun normalizeToRect(vcn: PlaneVertex, uiwhole: RectF) {
        //0-1
        vcn.texU = (vcn.posX - uiwhole.left) / uiwhole.width()
        vcn.texV = (vcn.posY - uiwhole.top) / uiwhole.height()
        // Same clamp as readVertex: with left 100 and width 200, x 150 gives u 0.25 and x 350
        // gives 1. The input is in pixels, so callers run this before normalizeVertexCoords.
        if(vcn.texU < 0) {
            vcn.texU = 0.0f
        } else if(vcn.texU > 1.0f) {
            vcn.texU = 1.0f
        }
        if(vcn.texV < 0) {
            vcn.texV = 0.0f
        } else if(vcn.texV > 1.0f) {
            vcn.texV = 1.0f
        }
    }

    /**
     * 顶点像素位置转换到uv坐标 0 - 1
     */
    private fun toUvPair(posX: Float, posY: Float): Pair<Float, Float> {
        // Same mapping and clamp as normalizeToRect, but always against textureRect, and the pair
        // is returned instead of written into a vertex.
        var posU = (posX - textureRect.left) / textureRect.width()
        var posV = (posY - textureRect.top) / textureRect.height()
        if(posU > 1) {
            posU = 1f
        } else if(posU < 0) {
            posU = 0f
        }
        if(posV > 1) {
            posV = 1f
        } else if(posV < 0) {
            posV = 0f
        }
        return Pair(posU, posV)
    }

    /**
     * 顶点像素位置转换到世界坐标
     */
    private fun toBorderVertex(vcb: PlaneVertex, front: Boolean): Vertex {
        // Builds a new pooled Vertex in world units with the same centring as
        // normalizeVertexCoords and copies Z and the normal. UV always comes from the pixel
        // position within textureRect, not from the triangulator, and the input is left unchanged
        // so the caller can recycle it.
        val posX_base = modelManager.worldWidthPx / 2.0f
        val posY_base = modelManager.density / 2.0f
        val posX_scale = modelManager.worldWidth / 2.0f
        val posY_scale = modelManager.worldHeight / 2.0f
        val floatBuffer = RenderPools.poolVertex().obtainVertex()
        floatBuffer.x = ((vcb.posX - posX_base) / posX_base) * posX_scale
        floatBuffer.y = (-1 * (vcb.posY - posY_base) / posY_base) * posY_scale
        floatBuffer.z = vcb.posZ
        floatBuffer.normalX = vcb.normalX
        floatBuffer.normalY = vcb.normalY
        floatBuffer.normalZ = vcb.normalZ
        val (u, v) = toUvPair(vcb.posX, vcb.posY)
        if(front) {
            floatBuffer.u = u
            floatBuffer.v = v
        } else {
            floatBuffer.u = u
            floatBuffer.v = v
        }
        return floatBuffer
    }

    /** Whether the border's mesh is gone (its parts were released), so it must be built again before reuse. */
    fun isFinished(): Boolean = parts.isEmpty()
}
