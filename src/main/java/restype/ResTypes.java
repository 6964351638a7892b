/*
 * Holds only constants and accessor methods. Every accessor returns one of the string constants,
 * so several names share one value, and changing a constant changes all of its aliases.
 */
package restype;

/**
 * The resource type names the store and the server use for its kinds of resources; several
 * names stand for one kind (a store tab's position, the "type" and the plain form).
 */
public class ResTypes {

    public static final String ALL = "all";
    public static final String STICKER = "sticker";
    public static final String FONT = "font";
    public static final String GREEN_SCREEN = "greenscreen";
    public static final String AUDIO = "audio";
    public static final String AUDIO_EFFECT = "audioeffect";
    public static final String VIDEO = "video";
    public static final String IMAGE = "image";
    public static final String SVG = "svg";
    public static final String EFFECT = "effect";
    public static final String SHAPE_MASK = "shapemask";
    public static final String AE_PROJECT = "aeproject";
    public static final String ON_SELL = "onsell";

    public static String all() { return ALL; }
    public static String sticker() { return STICKER; }
    public static String stickerType() { return STICKER; }
    public static String getSticker() { return STICKER; }
    /**
     * The tab positions in order: first is sticker, second is font and third is green screen.
     */
    public static String firstType() { return STICKER; }
    public static String font() { return FONT; }
    public static String fontType() { return FONT; }
    public static String getFont() { return FONT; }
    public static String secondType() { return FONT; }
    public static String greenScreen() { return GREEN_SCREEN; }
    public static String greenScreenType() { return GREEN_SCREEN; }
    public static String getGreenScreen() { return GREEN_SCREEN; }
    public static String thirdType() { return GREEN_SCREEN; }
    /**
     * Audio effects have three names, audioEffectType, getAudioEffect and fallbackType, and there
     * is no plain audioEffect().
     */
    public static String audioEffectType() { return AUDIO_EFFECT; }
    public static String getAudioEffect() { return AUDIO_EFFECT; }
    /**
     * The fallback type is the audio effect type, not plain audio.
     */
    public static String fallbackType() { return AUDIO_EFFECT; }
    public static String audio() { return AUDIO; }
    public static String audioType() { return AUDIO; }
    public static String getAudioType() { return AUDIO; }
    /** The type of the audio lists (AudioListPresenter's loads and folders). */
    public static String getResType() { return AUDIO; }
    /**
     * Video has two accessors, video() and getVideoType().
     */
    public static String video() { return VIDEO; }
    public static String getVideoType() { return VIDEO; }
    /**
     * Image, SVG, shape mask, AE project and on-sell have one accessor each.
     */
    public static String image() { return IMAGE; }
    public static String svg() { return SVG; }
    public static String effect() { return EFFECT; }
    /**
     * The default effect is the plain effect type.
     */
    public static String getDefaultEffect() { return EFFECT; }
    public static String shapeMask() { return SHAPE_MASK; }
    public static String aeProject() { return AE_PROJECT; }
    public static String getOnSell() { return ON_SELL; }
}
