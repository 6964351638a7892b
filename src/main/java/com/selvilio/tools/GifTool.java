/*
 * Catalogue of GIF tools. Each tool pairs a title string resource, a description string resource,
 * an icon drawable, and a space-separated alias string of Chinese and English keywords. The tools
 * view iterates all() in declaration order, resolves the resources to build tool cards, and passes
 * the aliases to SearchMatcher along with the localised title and description.
 */
package com.selvilio.tools;

import com.selvilio.R;

import java.util.Arrays;
import java.util.List;

public enum GifTool {
    CREATE(R.string.cc_s_title, R.string.cc_s_desc, R.drawable.home_menu_giflibrary,
            "图片 照片 动图 制作 photo image create"),
    VIDEO(R.string.f_s_title, R.string.f_s_desc, R.drawable.icon_play_data,
            "视频转GIF 批量 视频 转换 mp4 video convert batch"),
    MERGE(R.string.fx_s_title, R.string.fx_s_desc, R.drawable.pos_sel_gray,
            "合并 拼接 连接 多个 顺序 merge join combine"),
    COMPRESS(R.string.t2_s_title, R.string.t2_s_desc, R.drawable.pos_unsel_gray,
            "压缩 缩小 减小 体积 微信 compress size"),
    RESIZE(R.string.y_s_title, R.string.y_s_desc, R.drawable.remake_crop,
            "尺寸 分辨率 宽高 缩放 resize resolution"),
    SPEED(R.string.c_s_title, R.string.c_s_desc, R.drawable.remake_sel_speed,
            "变速 加速 减速 快慢 speed faster slower"),
    REVERSE(R.string.cp_s_title, R.string.cp_s_desc, R.drawable.remake_reverse,
            "倒放 倒序 反向 reverse backwards"),
    TRIM(R.string.cq_s_title, R.string.cq_s_desc, R.drawable.sel_gif_trim,
            "截取 片段 时间 删帧 trim cut duration"),
    CROP(R.string.b_s_title, R.string.b_s_desc, R.drawable.remake_gray_crop,
            "裁剪 画面 裁切 crop"),
    TEXT(R.string.cv_s_title, R.string.cv_s_desc, R.drawable.sel_gif_textedit,
            "加字 文字 字幕 手动 text caption"),
    COLLAGE(R.string.emoji_jigsaw, R.string.s, R.drawable.sy_free,
            "拼图 并排 collage grid"),
    CUTOUT(R.string.cu_s_title, R.string.r_s_desc, R.drawable.cartton_gray,
            "抠图 人像 透明 背景 cutout background transparent"),
    WATERMARK(R.string.cw_s_title, R.string.cw_s_desc, R.drawable.warter_gray,
            "去水印 擦除 修复 watermark remove inpaint");

    public final int title;
    public final int description;
    public final int icon;
    /**
     * Space-separated keywords handed to the search matcher together with title and description,
     * so a tool can be reached by terms that appear in neither.
     */
    public final String aliases;

    GifTool(final int title, final int description, final int icon, final String aliases) {
        this.title = title;
        this.description = description;
        this.icon = icon;
        this.aliases = aliases;
    }

    /**
     * Builds a new array on each call listing all 13 constants in their declaration order, so a
     * caller can change its copy without affecting others.
     */
    public static GifTool[] toArray() {
        return new GifTool[]{
                CREATE,
                VIDEO,
                MERGE,
                COMPRESS,
                RESIZE,
                SPEED,
                REVERSE,
                TRIM,
                CROP,
                TEXT,
                COLLAGE,
                CUTOUT,
                WATERMARK,
        };
    }

    /**
     * values() returns a fresh array, and Arrays.asList makes a fixed-size list over it: set
     * works, but add and remove throw UnsupportedOperationException.
     */
    public static List<GifTool> all() {
        return Arrays.asList(values());
    }
}
