/*
 * Lists the text animation kinds with None first at ordinal 0; since positions are ordinals,
 * inserting or reordering constants changes which animation each list position selects.
 */
package layout.maker.workitems;

/**
 * The text animation effects that TextAnimationFactory builds, plus None. The order is that of the
 * animation list of the text panel (MyEditTextLayout.getFontAnimationList), whose positions are the
 * ordinals; an animator's name is its constant's name.
 */
public enum eTextAnimations {
    None,
    eShowTextLiterally,
    DropFromSky,
    ScaleCharByChar,
    ScaleWholeText,
    Jolt,
    ShowFromBottom,
    TranslateLeftAndRight,
    CharWave,
    BullitScreenFromLeftToRight,
    RotationSingleChar,
    LinearColorGradientRotation,
    LinearColorGradientTranslate
}
