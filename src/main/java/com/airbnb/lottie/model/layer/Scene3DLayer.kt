/*
 * A layer that owns the scene's lights and cameras, keeping each in a local list and in the saved
 * Scene3DLayerState. Every timing getter forwards to the composition, so the layer spans the whole
 * composition. On construction, lights and cameras are rebuilt from the saved states. Later
 * additions go through addLight and addCamera, which also register them with the state and set
 * them to the current progress. Rendering reads the lights active at the current frame through
 * collectActiveLights and the camera through getActiveCamera, while setLightAndCameraProgress
 * moves all of them together.
 */
package com.airbnb.lottie.model.layer

import camera.SnapshotRef
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.persist.CameraState
import com.airbnb.lottie.persist.LightState
import com.airbnb.lottie.persist.Scene3DLayerState
import com.elrirel.R
import com.elrirel.utils.AppLog
import light.DrawCommand
import light.LightCommand

class Scene3DLayer(comp: LottieComposition, scene3DLayerState: Scene3DLayerState) : Layer(comp, LayerType.Scene3D) {
    @JvmField
    val TAG: String = "LightLayer"
    @JvmField
    val lights: ArrayList<DrawCommand> = ArrayList(5)
    @JvmField
    val sceneState: Scene3DLayerState = scene3DLayerState
    @JvmField
    val cameras = ArrayList<SnapshotRef>(5)

    /**
     * Converts the composition's current frame to progress; addLight and addCamera hand this value
     * to each new light or camera.
     */
    public override fun getCurrentTime(): Float {
        return composition.frameToProgress(composition.getCurrentFrame())
    }

    public override fun getEndFrame(): Long {
        return composition.getEndFrame()
    }

    public override fun getStartFrame(): Long {
        return composition.getStartFrame()
    }

    public override fun getDurationTime(): Long {
        return composition.getDuration()
    }

    public override fun getCurrentFrame(): Long {
        return composition.getCurrentFrame()
    }

    public override fun getTotalDuration(): Long {
        return composition.getDuration().toLong()
    }

    public override fun getDurationFrames(): Long {
        return composition.getFrameCount().toLong()
    }

    public override fun getStartTime(): Long {
        return composition.getStartTime()
    }

    /**
     * 有的话就不创建了
     */
    fun getOrCreateSunLight(): LightCommand {
        val l = lights
        for (i in l) {
            // The sun light is reused, so repeated calls never add a second one.
            if (i.lightType() == LightState.kLightType_Sun) {
                return i as LightCommand
            }
        }
        // Created only when none exists; addLight registers it with the layer state.
        val linfo = LightCommand(this@Scene3DLayer, LightState())
        linfo.setup()
        addLight(linfo)
        return linfo
    }

    /**
     * 如果有多个camera，目前先拿第一个
     */
    fun getActiveCamera(): SnapshotRef? {
        // With no camera yet, one is created; has3DLayers() picks a perspective camera over an ortho one.
        if (cameras.size < 1) {
            if (composition.has3DLayers()) {
                // The new camera is also stored in cameras, so later calls find it in the list
                // instead of creating another.
                return addCamera(CameraState.kCameraType_Perspective)
            }
            return addCamera(CameraState.kCameraType_Ortho)
        }
        // Cameras are checked in insertion order, so the first one active at the current time
        // wins.
        val getT: Long = composition.getCurrentFrame()
        for (i in cameras) {
            if (i.isActiveAt(getT)) {
                return i
            }
        }
        // Null only when cameras exist and none is active now.
        return null
    }

    /**
     * Resets the light to start at time 0 with no target before saving it, so any earlier start
     * time or target set on the object is dropped.
     */
    fun addLight(light: DrawCommand) {
        // Duplicates are logged and skipped, so the state never holds the same light twice.
        if (!lights.contains(light)) {
            lights.add(light)
            light.setStartTime(0)
            light.setTarget(null)
            sceneState.addLight(light)
            light.setProgress(getCurrentTime())
            // Signals the change after the light is in both lists and matches the current
            // progress.
            composition.notifyRedraw(2, null)
        } else {
            AppLog.error(TAG, "light already exists")
        }
    }

    /**
     * Unlike addLight, there is no duplicate check: every call makes a new camera starting at time
     * 0 with no target and appends it, so getActiveCamera still prefers older cameras that are
     * active at the same frame.
     */
    fun addCamera(@CameraState.CameraType type: Int): SnapshotRef {
        val new = SnapshotRef(this@Scene3DLayer, type)
        new.setStartTime(0)
        new.setTarget(null)
        cameras.add(new)
        sceneState.addCamera(new)
        // Set after registration so the new camera starts at the layer's current progress.
        new.setProgress(getCurrentTime())
        return new
    }

    /*
     * 根据时间取出灯光显存，用于主渲染
     */
    fun collectActiveLights(outlights: ArrayList<DrawCommand>) {
        // outlights is only appended to and never cleared, so a caller reusing one list across
        // frames must empty it first.
        val time: Long = composition.getCurrentFrame()
        val ls = lights
        for (i in ls) {
            if (i.isActiveAt(time)) {
                outlights.add(i)
            }
        }
    }

    /**
     * Sets the same progress on every light and camera, lights first; this method itself requests
     * no redraw and saves nothing.
     */
    fun setLightAndCameraProgress(progress: Float) {
        val ls = lights
        for (i in ls) {
            i.setProgress(progress)
        }
        for (i in cameras) {
            i.setProgress(progress)
        }
    }

    /**
     * Returns the composition's end time, so the layer ends with the composition.
     */
    public override fun getEndOffset(): Long {
        return composition.getEndTime()
    }

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so lights and
     * cameras are already empty lists when this block runs.
     */
    init {
        setLayerName(comp.context.getString(R.string.light))
        // Lights restored from state are set up but not re-added to sceneState, which already holds them.
        if (scene3DLayerState.getLightStates().size > 0) {
            for (state in scene3DLayerState.getLightStates()) {
                // States that fromState cannot turn into a light are skipped.
                val light: DrawCommand? = DrawCommand.fromState(state, this@Scene3DLayer)
                if (light != null) {
                    light.setup()
                    lights.add(light)
                }
            }
        }
        // Every camera state becomes a camera, with no null check as on the light path; like the
        // lights, they are not added to sceneState again.
        if (scene3DLayerState.getCameraStates().size > 0) {
            for (state in scene3DLayerState.getCameraStates()) {
                val ref = SnapshotRef(this@Scene3DLayer, state)
                cameras.add(ref)
            }
        }
    }
}
