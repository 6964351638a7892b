/*
 * Builds and refreshes the six faces of a box-shaped layer as parts of the Model3D base. Each side
 * gets a vertex list and a material, and later calls either swap bitmaps or rebuild vertices in
 * place. updateGeometry is the entry point. It stores the depth offsets, the texture rect and the
 * per-face texture flags, then calls buildLayers when no parts exist yet, or updateFaceTextures
 * when parts exist and something changed. The four side faces come from the make*Face methods
 * here, while the front and back parts come from base-class builders. setFaceTextures and
 * updateFaceTextures rely on findPart returning the parts that buildLayers added.
 */
package cube

import pool.RectPool
import android.graphics.Bitmap
import android.graphics.RectF
import com.airbnb.lottie.persist.Point3DPool

/**
 * Passes 6 to Model3D, one per face. Each RenderUtils face constant is also used as that face's
 * part id.
 */
open class CubeLayer(layer3DManage: Layer3DRenderer, group: RenderState, hasDoubleSideTexture: ShortArray, hasNegtiveScale: Boolean) : Model3D(group, hasDoubleSideTexture, 6, layer3DManage, hasNegtiveScale) {
    /**
     * Per-face flag for whether that side has its own texture. updateGeometry overwrites it, and
     * both rebuild paths use it to choose between the full texture rect and a collapsed one.
     */
    val hasTextures = BooleanArray(6)

    /**
     * Builds the quad in the plane y = boundsRect.bottom, spanning z from -fthick to frontOffset.
     * The returned size follows renderFace: 1 gives 6 vertices with only this side, 2 gives 6
     * vertices holding only the reversed copy, and any other value gives 12 with both.
     */
    fun  makeBottomFace(texture_normrc: RectF, renderFace: Short, hasNegtiveScale: Boolean): Array<Renderable.Vertex> {
        // Used only as a placeholder, because a Kotlin Array needs an initial element. It goes
        // back to the pool before the result is returned.
        val placevertex = RenderPools.instance.obtainVertex()
        // The back depth is defaultDepth unless a thickness offset is set. Example: with thickness
        // 0.5 and frontOffset 0.1, the face runs from z = -0.5 to z = 0.1.
        val fthick = if ( !this.hasThicknessOffset())  this.defaultDepth    else this.thickness
        // holds the front side and, when both sides are drawn, the reversed copy after it
        val extra = if (FaceFlags.canDrawSecondFace(renderFace)) {
            if (  FaceFlags.canDrawFirstFace(renderFace)) {
                val rv: Array<Renderable.Vertex> = Array<Renderable.Vertex>(12, { placevertex })
                for (i in 0 until  12) {
                    rv[i] = placevertex
                }
                rv
            } else {
                val rv: Array<Renderable.Vertex> = Array<Renderable.Vertex>(6, { placevertex })
                for (i in 0 until  6) {
                    rv[i] = placevertex
                }
                rv
            }
        } else {
            val rv: Array<Renderable.Vertex> = Array<Renderable.Vertex>(6, { placevertex })
            for (i in 0 until  6) {
                rv[i] = placevertex
            }
            rv
        }

        val rv: Array<Renderable.Vertex> = Array<Renderable.Vertex>(6, { placevertex })
        for (i in 0  until 6) {
            rv[i] = placevertex
        }
        val nz: Float

        // This value goes into the normal's second (y) slot. It is +1 for a negatively scaled
        // layer and -1 otherwise, always the opposite sign of the one in makeTopFace.
        if (hasNegtiveScale) {
            nz = 1.0f
        } else {
            nz = -1.0f
        }
        // Vertex order is back-left, back-right, front-right, front-left. With the textured rect
        // (0,0,1,1) from buildLayers, the UVs run (0,0), (1,0), (1,1), (0,1).
        rv[0] = RenderPools.instance.obtainVertex(boundsRect.left, boundsRect.bottom, - fthick, texture_normrc.left, texture_normrc.top, 0f,nz, 0f)
        rv[1] = RenderPools.instance.obtainVertex(boundsRect.right, boundsRect.bottom, -fthick, texture_normrc.right, texture_normrc.top, 0f, nz, 0f)
        rv[2] = RenderPools.instance.obtainVertex(boundsRect.right, boundsRect.bottom, frontOffset, texture_normrc.right, texture_normrc.bottom, 0f,  nz, 0f)
        // Slots 3 and 5 repeat slots 2 and 0, so the six entries form triangles (0,1,2) and
        // (2,4,0) of one quad.
        rv[3] = rv[2]
        rv[4] = RenderPools.instance.obtainVertex(boundsRect.left, boundsRect.bottom, frontOffset, texture_normrc.left, texture_normrc.bottom, 0f, nz, 0f)
        rv[5] = rv[0]
        if (FaceFlags.canDrawSecondFace(renderFace)) {
            for (i in 0 until 6) {
                extra[i] = rv[i]
            }
            if (  FaceFlags.canDrawFirstFace(renderFace)) {
                // reverseFaceCopy receives offset 6 and the flipped normal (0, -nz, 0), so it
                // writes after the six entries copied above.
                reverseFaceCopy(extra, extra, 6, Point3DPool.getInstance().obtain(0f, -nz, 0f))
            }
        } else {
            // Reached only when renderFace is 2. The reversed side is written from offset 0, and
            // rv itself is not returned.
            if (  FaceFlags.canDrawFirstFace(renderFace)) {
                reverseFaceCopy(rv, extra,  0, Point3DPool.getInstance().obtain(0f, -nz, 0f))
            }
        }
        RenderPools.instance.recycleVertex(placevertex)

        return extra
    }
    /**
     * Same array layout and renderFace rules as makeBottomFace, for the plane x = boundsRect.left.
     * The u coordinate runs from rect left at the back edge to rect right at the front edge, and v
     * runs from rect top at the bottom edge to rect bottom at the top edge.
     */
    fun  makeLeftFace(left_texture_normrc: RectF, renderFace: Short, hasNegtiveScale: Boolean): Array<Renderable.Vertex> {

        val placevertex = RenderPools.instance.obtainVertex()
        val fthick = if ( !this.hasThicknessOffset() )  this.defaultDepth
          else this.thickness
        val extra = if (FaceFlags.canDrawSecondFace(renderFace)) {
            if (FaceFlags.canDrawFirstFace(renderFace)) {
                val rv: Array<Renderable.Vertex> = Array<Renderable.Vertex>(12, { placevertex })
                for (i in 0 until 12) {
                    rv[i] = placevertex
                }
                rv
            } else {
                val rv: Array<Renderable.Vertex> = Array<Renderable.Vertex>(6, { placevertex })
                for (i in 0 until 6) {
                    rv[i] = placevertex
                }
                rv
            }
        } else {
            val rv: Array<Renderable.Vertex> = Array<Renderable.Vertex>(6, { placevertex })
            for (i in 0 until 6) {
                rv[i] = placevertex
            }
            rv
        }

        val rv: Array<Renderable.Vertex> = Array<Renderable.Vertex>(6, { placevertex })
        for (i in 0 until 6) {
            rv[i] = placevertex
        }
        // The x normal is +1 for negative scale and -1 otherwise, the opposite sign of
        // makeRightFace.
        val nx = if (hasNegtiveScale) {
            1.0f
        } else {
            -1.0f
        }

        rv[0] = RenderPools.instance.obtainVertex(boundsRect.left, boundsRect.bottom, -fthick, left_texture_normrc.left, left_texture_normrc.top, nx, 0f,0f)
        rv[1] = RenderPools.instance.obtainVertex(boundsRect.left, boundsRect.bottom, frontOffset, left_texture_normrc.right, left_texture_normrc.top,nx, 0f, 0f)
        rv[2] = RenderPools.instance.obtainVertex(boundsRect.left, boundsRect.top,  frontOffset, left_texture_normrc.right, left_texture_normrc.bottom, nx, 0f, 0f)
        rv[3] = rv[2]
        rv[4] = RenderPools.instance.obtainVertex(boundsRect.left, boundsRect.top,   - fthick,left_texture_normrc.left, left_texture_normrc.bottom, nx, 0f, 0f)
        rv[5] = rv[0]
        if (FaceFlags.canDrawSecondFace(renderFace)) {
            for (i in 0 until 6) {
                extra[i] = rv[i]
            }
            if (FaceFlags.canDrawFirstFace(renderFace)) {
                reverseFaceCopy(extra,extra,6, Point3DPool.getInstance().obtain(-nx, 0f, 0f))
            }
        } else {
            if (FaceFlags.canDrawFirstFace(renderFace)) {
                reverseFaceCopy(rv, extra, 0, Point3DPool.getInstance().obtain(-nx, 0f, 0f))
            }
        }
        RenderPools.instance.recycleVertex(placevertex)
        return extra
    }
    /**
     * Counterpart of makeLeftFace on x = boundsRect.right. The vertex order starts at the front
     * edge, so u = rect left sits at frontOffset and u = rect right sits at -fthick.
     */
    fun  makeRightFace(texture_normrc: RectF, renderFace: Short, hasNegtiveScale: Boolean): Array<Renderable.Vertex> {
        val placevertex = RenderPools.instance.obtainVertex()
        val fthick = if ( !this.hasThicknessOffset() )  this.defaultDepth
        else this.thickness
        val extra = if (FaceFlags.canDrawSecondFace(renderFace)) {
            if (FaceFlags.canDrawFirstFace(renderFace)) {
                val rv: Array<Renderable.Vertex> = Array<Renderable.Vertex>(12, { placevertex })
                for (i in 0 until 12) {
                    rv[i] = placevertex
                }
                rv
            } else {
                val rv: Array<Renderable.Vertex> = Array<Renderable.Vertex>(6, { placevertex })
                for (i in 0 until 6) {
                    rv[i] = placevertex
                }
                rv
            }
        } else {
            val rv: Array<Renderable.Vertex> = Array<Renderable.Vertex>(6, { placevertex })
            for (i in 0 until 6) {
                rv[i] = placevertex
            }
            rv
        }

        val rv: Array<Renderable.Vertex> = Array<Renderable.Vertex>(6, { placevertex })
        for (i in 0 until 6) {
            rv[i] = placevertex
        }
        // The x normal is -1 for negative scale and +1 otherwise, opposite to the left face.
        val nx = if (hasNegtiveScale) {
            -1.0f
        } else {
            1.0f
        }
        rv[0] = RenderPools.instance.obtainVertex(boundsRect.right, boundsRect.bottom, frontOffset, texture_normrc.left, texture_normrc.top, nx, 0f, 0f)
        rv[1] = RenderPools.instance.obtainVertex(boundsRect.right, boundsRect.bottom, -fthick, texture_normrc.right, texture_normrc.top,nx, 0f,0f)
        rv[2] = RenderPools.instance.obtainVertex(boundsRect.right, boundsRect.top, -fthick, texture_normrc.right, texture_normrc.bottom, nx, 0f, 0f)
        rv[3] = rv[2]
        rv[4] = RenderPools.instance.obtainVertex(boundsRect.right, boundsRect.top, frontOffset, texture_normrc.left, texture_normrc.bottom, nx, 0f, 0f)
        rv[5] = rv[0]

        if (FaceFlags.canDrawSecondFace(renderFace)) {
            for (i in 0 until 6) {
                extra[i] = rv[i]
            }
            if ( FaceFlags.canDrawFirstFace(renderFace)) {
                reverseFaceCopy(extra, extra, 6, Point3DPool.getInstance().obtain(-nx, 0f, 0f))
            }
        } else {
            if ( FaceFlags.canDrawFirstFace(renderFace)) {
                reverseFaceCopy(rv, extra, 0, Point3DPool.getInstance().obtain(-nx, 0f, 0f))
            }
        }
        RenderPools.instance.recycleVertex(placevertex)
        return extra
    }

    /**
     * Quad in the plane y = boundsRect.top. u follows x from rect left to rect right, and v runs
     * from rect top at frontOffset to rect bottom at -fthick.
     */
    fun  makeTopFace(texture_normrc: RectF, renderFace: Short, hasNegtiveScale: Boolean): Array<Renderable.Vertex> {
        val placevertex = RenderPools.instance.obtainVertex()
        val fthick = if ( !this.hasThicknessOffset() )  this.defaultDepth
        else this.thickness
        val extra = if (FaceFlags.canDrawSecondFace(renderFace)) {
            if (FaceFlags.canDrawFirstFace(renderFace)) {
                val rv: Array<Renderable.Vertex> = Array<Renderable.Vertex>(12, { placevertex })
                for (i in 0 until 12) {
                    rv[i] = placevertex
                }
                rv
            } else {
                val rv: Array<Renderable.Vertex> = Array<Renderable.Vertex>(6, { placevertex })
                for (i in 0 until 6) {
                    rv[i] = placevertex
                }
                rv
            }
        } else {
            val rv: Array<Renderable.Vertex> = Array<Renderable.Vertex>(6, { placevertex })
            for (i in 0 until 6) {
                rv[i] = placevertex
            }
            rv
        }

        val rv: Array<Renderable.Vertex> = Array<Renderable.Vertex>(6, { placevertex })
        for (i in 0 until 6) {
            rv[i] = placevertex
        }
        // This value goes into the normal's second slot: -1 for negative scale, +1 otherwise.
        val nz = if (hasNegtiveScale) {
            -1.0f
        } else {
            1.0f
        }
        rv[0] = RenderPools.instance.obtainVertex(boundsRect.left, boundsRect.top,  frontOffset,texture_normrc.left, texture_normrc.top, 0f, nz, 0f)
        rv[1] = RenderPools.instance.obtainVertex(boundsRect.right, boundsRect.top, frontOffset,texture_normrc.right, texture_normrc.top,0f, nz, 0f)
        rv[2] = RenderPools.instance.obtainVertex(boundsRect.right, boundsRect.top, -fthick,texture_normrc.right, texture_normrc.bottom, 0f, nz, 0f)
        rv[3] = rv[2]
        rv[4] = RenderPools.instance.obtainVertex(boundsRect.left, boundsRect.top,   -fthick,texture_normrc.left, texture_normrc.bottom, 0f, nz, 0f)
        rv[5] = rv[0]
        if (FaceFlags.canDrawSecondFace(renderFace)) {
            for (i in 0 until 6) {
                extra[i] = rv[i]
            }
            if ( FaceFlags.canDrawFirstFace(renderFace)) {
                reverseFaceCopy(extra, extra, 6, Point3DPool.getInstance().obtain(0f, -nz, 0f))
            }
        } else {
            if ( FaceFlags.canDrawFirstFace(renderFace)) {
                reverseFaceCopy(rv, extra, 0, Point3DPool.getInstance().obtain(0f, -nz, 0f))
            }
        }
        RenderPools.instance.recycleVertex(placevertex)
        return extra
    }

    /**
     * Creates the parts in the order front, back, left, right, top, bottom. For face i, transps[i]
     * != RenderUtils.zero is passed to its material as the transparency flag.
     */
    fun  buildLayers(transps: IntArray) {
        // Full-range rect (left 0, top 1, right 1, bottom 0). It is shared by the front and back
        // builders and recycled only after both have used it.
        val boundsRc = RectPool.instance.obtain(0f, 1f, 1f, 0f)
        val partmaterial =  PartMaterial(placeholderTexture,false, this.textureSize, this.textureSize, transps[RenderUtils.faceFront] != RenderUtils.zero, "cubefront")
        // The front part is filled by buildBackFaceVertices, and the back part below by
        // buildFrontFaceVertices. updateFaceTextures keeps the same pairing.
        val partfaces = this.buildBackFaceVertices(boundsRc, this.doubleSideFlags[RenderUtils.faceFront], this.isNegativeScale)
        this.addPartFromVertices(RenderUtils.faceFront,  RenderUtils.faceFront, partfaces, partmaterial)
        // without its own texture the back side copies the front material
        val backmaterial = if ( hasTextures[RenderUtils.faceBack]) { PartMaterial(placeholderTexture,false, this.textureSize, this.textureSize,transps[RenderUtils.faceBack] != RenderUtils.zero, "cubeback")
        } else {
            PartMaterial(partmaterial)}

        val backfaces = this.buildFrontFaceVertices(boundsRc, this.doubleSideFlags[RenderUtils.faceBack], this.isNegativeScale)
        this.addPartFromVertices(RenderUtils.faceBack,  RenderUtils.faceBack, backfaces,  backmaterial)
        RectPool.instance.recycle(boundsRc)

        // Each side material comes from createPartMaterial, which receives that side's texture
        // flag along with the front and back materials.
        val leftmaterial = this.createPartMaterial( this.hasTextures[RenderUtils.faceLeft],transps, partmaterial,  backmaterial, "left")

        // An untextured left face gets right = 0, so every vertex samples u = 0 and only v varies.
        // The textured case spans 0..1 in both directions.
        val leftTexRect = if (this.hasTextures[RenderUtils.faceLeft]) RectPool.instance.obtain(0f, 1f, 1f, 0f)
            else RectPool.instance.obtain(0f, 1f, 0f , 0f)


        val leftFacesv = makeLeftFace( leftTexRect,this.doubleSideFlags[RenderUtils.faceLeft], this.isNegativeScale )

        this.addPartFromVertices(RenderUtils.faceLeft,  RenderUtils.faceLeft, leftFacesv, leftmaterial);
        // make*Face copies the rect's four numbers into new vertices, so the rect can return to
        // the pool right away.
        RectPool.instance.recycle(leftTexRect)

        val rightmaterial = this.createPartMaterial( this.hasTextures[RenderUtils.faceRight],transps, partmaterial,  backmaterial, "right");

        val rightTexRect = if (hasTextures[RenderUtils.faceRight]) RectPool.instance.obtain(0f, 1f, 1f, 0f)
        else RectPool.instance.obtain(1, 1, 1, 0)
        val rightFacesv = makeRightFace( rightTexRect,this.doubleSideFlags[RenderUtils.faceRight], this.isNegativeScale )
        this.addPartFromVertices(RenderUtils.faceRight,  RenderUtils.faceRight, rightFacesv, rightmaterial);
        RectPool.instance.recycle(rightTexRect)

        val topmaterial =  this.createPartMaterial( this.hasTextures[RenderUtils.faceTop],transps, partmaterial,  backmaterial, "top");

        val topTexRect = if (hasTextures[RenderUtils.faceTop]) RectPool.instance.obtain(0, 1, 1, 0)
            else RectPool.instance.obtain(0, 0, 1,0)
        val topFacesv = makeTopFace( topTexRect,this.doubleSideFlags[RenderUtils.faceTop], this.isNegativeScale)
        this.addPartFromVertices(RenderUtils.faceTop,  RenderUtils.faceTop, topFacesv, topmaterial)
        RectPool.instance.recycle(topTexRect)

        val bottommaterial = this.createPartMaterial(this.hasTextures[ RenderUtils.faceBottom],transps,  partmaterial,  backmaterial, "bottom");

        // The bottom face swaps top and bottom compared with the other faces: the textured rect is
        // (0,0,1,1), and the untextured one collapses v to 1. These rect values must stay equal to
        // the ones in updateFaceTextures, or a rebuild would shift the UVs.
        val bottomTexRect = if (hasTextures[RenderUtils.faceBottom]) RectPool.instance.obtain(0, 0, 1, 1)
        else RectPool.instance.obtain(0, 1, 1, 1)
        val bottomFacesv = makeBottomFace( bottomTexRect,this.doubleSideFlags[RenderUtils.faceBottom], this.isNegativeScale )
        this.addPartFromVertices(RenderUtils.faceBottom,  RenderUtils.faceBottom, bottomFacesv, bottommaterial)
        RectPool.instance.recycle(bottomTexRect)

    }

    /**
     * Assigns bitmaps per face, with both arrays indexed by the RenderUtils face constants. For
     * face i, the checks run in this order: a bitmap gives a bitmap texture named "place:" + i;
     * otherwise the front part gets refreshTexture; otherwise a transps[i] other than invalidIndex
     * shares the base part's material; anything else gets refreshTexture.
     */
    fun  setFaceTextures(textures: Array<Bitmap?>, transps: IntArray) {
        // The back part is the base only when the front bitmap is missing and the back one exists.
        // Example: no front bitmap, a back bitmap, no left bitmap and transps[faceLeft] !=
        // invalidIndex, so the left part takes the back part's material.
        var partbase =  if (textures[RenderUtils.faceFront] == null && textures[ RenderUtils.faceBack] != null)  findPart( RenderUtils.faceBack)   else  findPart( RenderUtils.faceFront)

        // Visits every index from faceFront through faceBottom, so textures and transps must both
        // cover that range.
        for (i in  RenderUtils.faceFront ..  RenderUtils.faceBottom) {

            val part =  findPart(i)
            val bm = textures[i]
            if (bm != null) {
                part.setBitmapTexture( transps[i] != RenderUtils.zero,bm, "place:" + i)
            } else if (i ==  RenderUtils.faceFront) {
                part.refreshTexture()
            } else if (transps[i] != RenderUtils.invalidIndex) {
                part.setPartMaterial( partbase.partMaterial)
            } else {
                part.refreshTexture()
            }
        }
    }
    /**
     * Rebuilds the vertices of all six existing parts without touching their materials, using the
     * same texture rects as buildLayers. One pooled rect is reset before each face because every
     * builder reads it.
     */
    fun  updateFaceTextures() {
        var boundsrc = RectPool.instance.obtain()

        var part =  findPart(RenderUtils.faceFront)
        boundsrc.set(0f,1f,1f,0f)
        part.updateFaceVertices(this.buildBackFaceVertices(boundsrc, this.doubleSideFlags[RenderUtils.faceFront], this.isNegativeScale))

        part =  findPart(RenderUtils.faceBack)
        // The back face reuses the rect, which still holds (0,1,1,0) from the front step.
        part.updateFaceVertices(this.buildFrontFaceVertices(boundsrc, this.doubleSideFlags[RenderUtils.faceBack],this.isNegativeScale))

        part =  findPart(RenderUtils.faceLeft)
        if (this.hasTextures[RenderUtils.faceLeft]) {
            boundsrc.set(0f, 1f,1f, 0f)
        } else {
            boundsrc.set(0f,1f,0f,0f)
        }
        part.updateFaceVertices(this.makeLeftFace(boundsrc, this.doubleSideFlags[RenderUtils.faceLeft], this.isNegativeScale))

        part =  this.findPart(RenderUtils.faceRight)
        if (this.hasTextures[RenderUtils.faceRight]) {
            boundsrc.set(0f, 1f, 1f, 0f )
        } else {
            boundsrc.set(1f, 1f, 1f, 0f)
        }
        part.updateFaceVertices(this.makeRightFace( boundsrc,this.doubleSideFlags[RenderUtils.faceRight], this.isNegativeScale))

        part = this.findPart(RenderUtils.faceTop)
        if (this.hasTextures[RenderUtils.faceTop]) {
            boundsrc.set(0f, 1f, 1f, 0f)
        } else {
            boundsrc.set(0f,0f,1f,0f)
        }
        part.updateFaceVertices(this.makeTopFace( boundsrc,this.doubleSideFlags[RenderUtils.faceTop], this.isNegativeScale))

        part = this.findPart(RenderUtils.faceBottom)
        if (this.hasTextures[RenderUtils.faceBottom]) {
            boundsrc.set(0f, 0f, 1f, 1f)
        } else {
            boundsrc.set(0f,1f,1f,1f)
        }
        part.updateFaceVertices(this.makeBottomFace(boundsrc,this.doubleSideFlags[RenderUtils.faceBottom], this.isNegativeScale))

        RectPool.instance.recycle(boundsrc)

    }

    /**
     * posthick becomes frontOffset (the front z), and negthick becomes thickness (the back depth,
     * used when a thickness offset is set). uirc becomes textureRect, and the hasTextures argument
     * replaces the per-face flags. Any difference marks the faces for rebuilding.
     */
    fun  updateGeometry(uirc: RectF,
                                 posthick: Float, negthick: Float,
                                 hasTextures: BooleanArray, transps: IntArray){

        // Used as a flag: non-zero means at least one input changed.
        var bRebuildFaces = 0
        // Exact float comparison, so even a tiny change in depth triggers a rebuild.
        if (  posthick == this.frontOffset) {
        } else {
            bRebuildFaces = 1;
            this.frontOffset = posthick;
        }
        if ( negthick == thickness) {
        } else {
            bRebuildFaces = 1;
            thickness = negthick
        }
        // RectF != compares the four coordinates. On a change, the caller's RectF object itself is
        // stored.
        if ( uirc != textureRect) {
            bRebuildFaces = 1;
            textureRect = uirc;
        }
        // Every flag is copied even after a change is found, so the field always ends equal to the
        // argument. This has to happen before building, because the face rects depend on these
        // flags.
        for (i in 0 until 6) {
            val hadTexture = this.hasTextures[i];
            this.hasTextures[i] = hasTextures[i];
            if (hasTextures[i] == hadTexture) {
            } else {
                bRebuildFaces = 1;
            }
        }
        // first call builds all parts; later calls only refresh the vertices when something changed
        if (this.parts.size > 0) {
            if ( bRebuildFaces != 0) {
                this.updateFaceTextures()
            }
        } else {
            // Builds whether or not bRebuildFaces is set. frontOffset, thickness and hasTextures
            // were already updated above, so the new parts use the new values.
            this.buildLayers(transps)
        }
    }
    /**
     * Passes the bitmaps and transparency flags on to setFaceTextures.
     */
    fun  setTextures(frontandbacktexture: Array<Bitmap?>,  transps: IntArray, hasTextures: BooleanArray){

        this.setFaceTextures(frontandbacktexture, transps);
    }
    override fun  destroy2() {

        super.destroy2();
    }
}
