/*
 * Maps editor action ids to analytics tool action names. toolActions lists the names. actionToName
 * translates camel-case ids and sends several ids to one name, such as the four layer-ordering ids
 * to layer_order. resolveAction looks an id up and returns null for any id not in the map.
 */
package analytics

internal object ToolActionMap {
    /**
     * Snake-case action names; some, such as eraser, frame_range and frame_group_create, have no
     * id mapped to them in actionToName.
     */
    val toolActions = setOf(
        "add_text",
        "edit_text",
        "font",
        "text_color",
        "text_gradient",
        "text_texture",
        "text_layout",
        "text_animation",
        "add_sticker",
        "edit_sticker",
        "crop_sticker",
        "replace_sticker",
        "layer_range",
        "layer_duplicate",
        "layer_select",
        "layer_opacity",
        "layer_rotate",
        "layer_flip",
        "layer_order",
        "layer_delete",
        "preview",
        "undo",
        "redo",
        "frames",
        "frame_duplicate",
        "frame_delete",
        "frame_duration",
        "frame_reorder",
        "speed",
        "trim",
        "crop",
        "reverse",
        "loop",
        "merge",
        "advanced_mode",
        "output_settings",
        "resize",
        "eraser",
        "segment_edit",
        "frame_select",
        "frame_range",
        "segment_add",
        "segment_replace",
        "segment_exchange",
        "background_color",
        "text_panel",
        "text_style",
        "frame_multi_select",
        "frame_range_adjust",
        "frame_range_snap",
        "frame_range_preview",
        "frame_group_create",
        "frame_group_open",
        "frame_group_change",
        "frame_group_delete",
    )

    /**
     * Every value here also appears in toolActions. Keys must match exactly, including case.
     * flipVertical and flipItem both give layer_flip, and frameSpeed gives speed just as speed
     * does.
     */
    private val actionToName = mapOf(
        "editText" to "edit_text",
        "font" to "font",
        "textColors" to "text_color",
        "textGradient" to "text_gradient",
        "textTexture" to "text_texture",
        "textLayout" to "text_layout",
        "objectRange" to "layer_range",
        "duplicateItem" to "layer_duplicate",
        "pickLayer" to "layer_select",
        "itemOpacity" to "layer_opacity",
        "flipVertical" to "layer_flip",
        "bringFront" to "layer_order",
        "sendBack" to "layer_order",
        "raiseItem" to "layer_order",
        "lowerItem" to "layer_order",
        "cropSticker" to "crop_sticker",
        "replaceSticker" to "replace_sticker",
        "textAnimation" to "text_animation",
        "rotateItem" to "layer_rotate",
        "flipItem" to "layer_flip",
        "editSticker" to "edit_sticker",
        "deleteItem" to "layer_delete",
        "save" to "output_settings",
        "undo" to "undo",
        "redo" to "redo",
        "play" to "preview",
        "text" to "add_text",
        "sticker" to "add_sticker",
        "speed" to "speed",
        "frames" to "frames",
        "frameSpeed" to "speed",
        "frameReverse" to "reverse",
        "frameCrop" to "crop",
        "frameInsert" to "segment_add",
        "frameReplace" to "segment_replace",
        "frameBackground" to "background_color",
        "trim" to "trim",
        "crop" to "crop",
        "reverse" to "reverse",
        "loop" to "loop",
        "merge" to "merge",
        "advanced" to "advanced_mode"
    )

    /**
     * JvmStatic lets Java call it on the object directly. For example, sendBack returns
     * layer_order and an unmapped id such as eraser returns null.
     */
    @JvmStatic
    fun resolveAction(action: String): String? = actionToName[action]
}
