/*
 * Static helpers for decoding, measuring, scaling, cropping, masking, blending and encoding
 * Android bitmaps. Size calculators that return a MySize come first, and the bitmap methods then
 * create or draw into a new Bitmap with that size. resizeByMode turns an integer mode into one of
 * the layout methods. Pixel work such as masking, blending, border tracing, erasing and finding
 * opaque bounds is passed to NativeMethods, and a non-zero native return counts as failure. The
 * static initializer sets up the class-level Paint objects once, and every caller shares them, so
 * changing one changes all later draws. Some methods return the input bitmap itself in some cases,
 * so callers should check identity before recycling.
 */
package com.elrirel.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import androidx.annotation.FloatRange;

import com.badlogic.gdx.math.Matrix4;
import com.facebook.common.internal.Preconditions;
import com.elrirel.data.MySize;
import com.elrirel.natives.NativeMethods;

import app.lorrelin.BitmapPool;
import app.lorrelin.CacheDirs;
import app.lorrelin.GifFrameCache;

import pl.droidsonroids.gif.GifDrawable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapUtils {
    /**
     * CLEAR transfer mode, set in the static initializer: anything drawn with this paint erases
     * the covered pixels to transparent.
     */
    public static final Paint clearPaint = new Paint();
    public static final Paint smoothPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
    /**
     * Filtering, anti-aliasing and dithering are all turned off, so scaled pixels keep hard edges
     * instead of being blended.
     */
    public static final Paint nearestPaint = new Paint();

    public static final Matrix matrix = new Matrix();
    public static final Matrix4 matrix4=new Matrix4();

    /**
     * Used by centerOnBackground. It smooths only when test mode turns on anti-aliasing and
     * filtering; otherwise it keeps the Paint defaults.
     */
    public static Paint drawPaint = new Paint();
    public static Paint srcPaint;
    /**
     * DST_IN keeps the pixels already on the canvas only where the drawn mask has alpha, scaled by
     * that alpha. overlayMask relies on this.
     */
    public static Paint maskPaint;
    public static Paint filterPaint;
    public static int[] sampleValues;

    static {
        // The shared paints are configured here, before any method can run, so the helpers below
        // can use them without further setup.
        if ( CacheDirs.isTestMode()) {
            drawPaint.setAntiAlias( true );
            drawPaint.setFilterBitmap( true );
        }
        smoothPaint.setAntiAlias( true );
        smoothPaint.setFilterBitmap( true );
        nearestPaint.setFilterBitmap( false );
        nearestPaint.setAntiAlias(false);
        nearestPaint.setDither(false);

        clearPaint.setXfermode( new PorterDuffXfermode( PorterDuff.Mode.CLEAR ) );
        srcPaint = new Paint();
        // SRC replaces destination pixels, alpha included, instead of compositing over them.
        // drawSource depends on this.
        srcPaint.setXfermode( new PorterDuffXfermode( PorterDuff.Mode.SRC ) );
        srcPaint.setAntiAlias( true );
        srcPaint.setFilterBitmap( true );

        maskPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        filterPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
        filterPaint.setFilterBitmap( true );
        filterPaint.setAntiAlias( true );

        sampleValues = new int[]{ 100, 233, 444, 555 };
    }


    /**
     * A null bitmap gives false without reaching native code. Otherwise the answer comes entirely
     * from the native scan.
     */
    public static boolean hasAnyTransparentPixel(Bitmap b){
        if(b==null)
            return false;

        return NativeMethods.nativehasAnyTransparentPixelInBitmap(b);
    }

    public static boolean containsPixel(Bitmap bitmap)
    {
        if(bitmap == null)
            return false;
        return NativeMethods.nativeIsImageContainPixel(bitmap,0,0,0,0);
    }

    /**
     * Only the header is decoded, so no pixel memory is allocated. The stream is still read from
     * and not rewound, so a caller that decodes it afterwards must reset or reopen it.
     */
    public static MySize getStreamSize( InputStream is )
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream( is, null, options );
        return new MySize(options.outWidth, options.outHeight );
    }

    /**
     * The view needs a non-zero laid-out size, because createBitmap rejects a zero width or
     * height.
     */
    public static Bitmap captureView( View v ) {
        Bitmap bitmap = Bitmap.createBitmap( v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888 );
        bitmap.eraseColor( 0 );
        Canvas canvas = new Canvas( bitmap );
        // Shifting by the negative scroll offsets puts the scrolled-to content at the bitmap
        // origin, so the capture shows what the view currently displays.
        canvas.translate( -v.getScrollX(), -v.getScrollY() );
        v.draw( canvas );
        return bitmap;
    }

    /**
     * Two-pass decode. The first pass reads only the bounds, and the second decodes with a
     * power-of-two sample size. The result is therefore only roughly the requested size and can be
     * null.
     */
    public static Bitmap decodeSampledStream( InputStream stream, int width, int height ) throws IOException {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream( stream, null, options );
        options.inSampleSize = calculateInSampleSize( options, width, height );
        // The bounds pass consumed the stream, so the stream must support rewinding to its start.
        // Otherwise reset throws and the IOException reaches the caller.
        stream.reset();
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeStream( stream, null, options );
        return bitmap;
    }

    /**
     * 只做缩小
     */
    public static Bitmap decodeSampledFile( String path, int reqWidth, int reqHeight ) {
        Bitmap result = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile( path, options );
        // Sampling by powers of two only reduces the size. Example: a 4000x3000 file with an
        // 800x800 request gives inSampleSize 2, so the decode is 2000x1500.
        options.inSampleSize = calculateInSampleSize( options, reqWidth, reqHeight );
        options.inJustDecodeBounds = false;
        // decodeFile returns null for a missing or undecodable file, and that null is returned as
        // is.
        result = BitmapFactory.decodeFile( path, options );
        // Continuing that example, 2000x1500 is still larger than 800x800. scaleBitmap then uses
        // shrinkSize: ratio about 1.333 gives height (int)(800/1.333)=600, so the result is
        // 800x600.
        if ( result != null && ( result.getWidth() > reqWidth || result.getHeight()>reqHeight ) ) {
            Bitmap tmp = scaleBitmap( result, reqWidth, reqHeight );
            // The sampled decode is recycled once its scaled version exists, so only one large
            // bitmap stays alive.
            result.recycle();
            result = tmp;
        }
        return result;
    }

    /**
     * 用mask处理src，mask缩放到src大小内并居中，cut交给native处理
     */
    public static Bitmap maskBitmap( Bitmap src, Bitmap mask, boolean cut ) {
        // Both inputs must be non-null; Preconditions throws before any allocation otherwise.
        Preconditions.checkNotNull( src, "bitmap src is null" );
        Preconditions.checkNotNull( mask, "mask is null" );
        final int w = src.getWidth();
        final int h = src.getHeight();

        Rect container = new Rect( 0, 0, w, h );
        // The mask is fitted inside the source bounds with its aspect ratio kept. fitInside can
        // enlarge it, so a small mask grows until one side touches the source edge.
        mask = scaleFit( mask, w, h );
        Preconditions.checkNotNull( src, "result src bitmap is null" );

        // dstPos is the same Rect object as container, so the centring below edits both.
        Rect dstPos = container;

        // An odd leftover goes to the right or bottom side. Example: src 200x100 and a 50x50 mask
        // fitted to 100x100 give subW=100, so the rectangle becomes left 50, right 150, with subH
        // 0.
        int subW = dstPos.width() - mask.getWidth();
        if ( subW > 0 ) {
            dstPos.left = dstPos.left + subW / 2;
            dstPos.right = dstPos.right - ( subW - subW / 2 );
        }

        int subH = dstPos.height() - mask.getHeight();
        if ( subH > 0 ) {
            dstPos.top = dstPos.top + subH / 2;
            dstPos.bottom = dstPos.bottom - ( subH - subH / 2 );
        }

        // s2 is a new ARGB_8888 bitmap with src drawn into it, so the native masking writes into
        // s2 and never into the caller's src.
        Bitmap s2 = Bitmap.createBitmap( src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888 );

        Canvas canvas2 = new Canvas( s2 );

        Paint paintBmp = new Paint( Paint.ANTI_ALIAS_FLAG );

        paintBmp.setAntiAlias( true );
        paintBmp.setFilterBitmap( true );
        canvas2.drawBitmap( src, null, new Rect( 0, 0, src.getWidth(), src.getHeight() ), paintBmp );

        // The mask rectangle is passed in s2 coordinates. cut and the trailing 0 go to the native
        // routine unchanged.
        int ret = NativeMethods.nativeMaskBitmap( s2, mask, dstPos.left, dstPos.top, dstPos.right, dstPos.bottom, cut, 0 );
        if ( ret != 0 ) {
            LogUtil.errorDefaultTag( "Failed to mask bitmap" );
            // On failure the full-size unmasked s2 is returned, not null, so the result alone does
            // not show that masking failed.
            return s2;
        }

        // On success only the mask rectangle is kept. In the example above this is a 100x100 crop
        // starting at x 50.
        return Bitmap.createBitmap( s2, dstPos.left, dstPos.top, dstPos.width(), dstPos.height() );
    }

    public static int getExifRotation( String path) {
        try {
            File file=new File( path) ;
            // A missing file, a path rejected by FileTypeUtils.isGifPath, or an IOException while
            // reading EXIF all give 0.
            if(!file.exists())
                return 0;
            if(!FileTypeUtils.isGifPath(path))
                return 0;
            ExifInterface sourceExifInterface = new ExifInterface( path);
            int exifOrientation = sourceExifInterface.getAttributeInt( ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL );
            int degreeAngle = 0;
            // Only the three plain rotation tags map to degrees. Normal, mirrored, transposed and
            // unknown orientations all stay 0.
            switch (exifOrientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degreeAngle = 90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    degreeAngle = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    degreeAngle = 270;
                    break;
            }
            return degreeAngle;
        } catch ( IOException e ) {

        }
        return 0;
    }

    /**
     * 只做缩小，保持原比例适应到目标区域，已经放得下时返回副本
     */
    public static Bitmap scaleToFit( Bitmap b, int width, int height ) {
        // A null or recycled input gives null, not an exception.
        if ( b == null || b.isRecycled())
            return null;
        // A non-positive target side means no limit, so the bitmap is passed through
        // Bitmap.createBitmap unscaled.
        if ( height <= 0 || width <= 0) {
            return Bitmap.createBitmap( b );
        }
        int bmpWidth = b.getWidth();
        int bmpHeight = b.getHeight();
        // A bitmap that already fits is never enlarged; scaling happens only when at least one
        // side is too large.
        if ( bmpWidth <= width && bmpHeight <= height ) {
            return Bitmap.createBitmap( b );
        }
        // Because at least one side exceeds the target here, the fitted size lies inside it.
        // Example: 1000x500 into 400x400 gives ratio 2, height round(400/2)=200, so 400x200.
        MySize size2 = fitInside( new MySize( bmpWidth, bmpHeight ), width, height );

        Bitmap scaled = Bitmap.createScaledBitmap( b, size2.width, size2.height, true );
        // createScaledBitmap can hand back its source when the size is unchanged. That case goes
        // through Bitmap.createBitmap, as the other unscaled paths do.
        if ( scaled == b ) {
            return Bitmap.createBitmap( scaled );
        } else {
            return scaled;
        }
    }

    /**
     * 保持原比例，适应到目标区域，可能放大
     */
    public static MySize fitInside( MySize bmpSize, int desiredWidth, int desiredHeight ) {
        // A non-positive target returns the same MySize object that was passed in, so a caller
        // that changes the result also changes its input.
        if ( desiredHeight <= 0 || desiredWidth <= 0) {
            return bmpSize;
        }

        final float bitmapRatio = (float) bmpSize.width / (float) bmpSize.height;
        // Landscape: fit to the target width first, then fall back to the height if the result
        // would be too tall. Example: 400x200 into 100x100 gives fitHeight round(100/2)=50, so
        // 100x50.
        if ( bitmapRatio > 1 ) {
            // The aspect ratio is kept with rounding, and the size may grow. Example: 50x25 into
            // 100x100 also gives 100x50.
            int fitHeight = Math.round( desiredWidth / bitmapRatio );
            if ( fitHeight > desiredHeight ) {
                desiredWidth = Math.round( desiredHeight * bitmapRatio );
            } else {
                desiredHeight = fitHeight;
            }
        } else {
            // Portrait or square: fit to the target height first. Example: 100x400 into 300x300
            // gives ratio 0.25 and fitWidth round(300*0.25)=75, so 75x300.
            int fitWidth = Math.round( desiredHeight * bitmapRatio );
            if ( fitWidth > desiredWidth ) {
                desiredHeight = Math.round( desiredWidth / bitmapRatio );
            } else {
                desiredWidth = fitWidth;
            }
        }

        MySize result = new MySize();
        result.height = desiredHeight;
        result.width = desiredWidth;
        // Rounding can still give a very thin source a zero axis. The floor
        // of 1 keeps createBitmap/createScaledBitmap from getting a zero side.
        if ( bmpSize.width > 0 && bmpSize.height > 0 ) {
            if ( result.width == 0 ) {
                result.width = 1;
            }

            if ( result.height == 0 ) {
                result.height = 1;
            }
        }
        return result;
    }

    /**
     * 放在背景中间
     */
    public static Bitmap centerOnBackground(Bitmap b, int width, int height, Integer bkgColor) {
        // b must be non-null, since its size is read before any check.
        MySize bs=new MySize(b.getWidth(), b.getHeight()) ;
        MySize size2 = fitInside(bs,width, height);

        int desiredWidth = width;
        int desiredHeight = height;

        // When fitInside keeps the size, because the image already touches the target on one side,
        // a plain copy is returned. It has no background and no padding. Example: 100x50 into
        // 100x100 returns a 100x50 bitmap, not 100x100.
        if ( size2.width == bs.width && size2.height == bs.height) {
            return Bitmap.createBitmap( b );
        } else {
            // Example: 200x100 into 100x100 fits to 100x50, so dx=0 and dy=25, and the image fills
            // rows 25 to 75 of the canvas.
            int dx = ( desiredWidth - size2.width ) / 2;
            int dy = ( desiredHeight - size2.height ) / 2;

            Bitmap result = Bitmap.createBitmap( desiredWidth, desiredHeight, Bitmap.Config.ARGB_8888 );
            // With a null color the margins stay transparent, because the new ARGB_8888 bitmap
            // starts cleared.
            if ( bkgColor != null )
                result.eraseColor( bkgColor );

            Canvas canvas = new Canvas( result );
            Rect dstRect = new Rect( dx, dy, dx + size2.width, dy + size2.height );

            canvas.drawBitmap( b, null, dstRect, drawPaint );
            return result;
        }
    }

    public static Bitmap resizeByMode(Bitmap b, int mode,  int width, int height) {
        if ( b == null || b.isRecycled() )
            return null;

        // The modes are: 0 repeat tile, 1 mirror tile, 2 unscaled centre, 3 cover crop, 4 centred
        // fit, 5 top-left fit, 6 bottom-right fit, 7 stretch.
        if ( mode == 0 ) {
            return tileRepeat( b, width, height );
        } else if ( 1 == mode ) {
            return tileMirror( b, width, height );
        } else if ( 2 == mode ) {
            return padCenter( b, width, height );
        } else if ( 3 == mode ) {
            return centerCrop( b, width, height );
        } else if ( 4 == mode ) {
            return centerFit( b, width, height );
        } else if ( 5 == mode ) {
            return scaleIntoCanvas( b, width, height );
        } else if ( 6 == mode ) {
            return alignBottomRight( b, width, height );
        } else if ( 7 == mode ) {
            // Mode 7 stretches to the exact size and ignores the aspect ratio.
            return Bitmap.createScaledBitmap( b, width, height, true );
        } else
            return b;
    }

    /**
     * 放在中间，原比例
     */
    public static Bitmap padCenter( Bitmap b , int destWidth, int destHeight) {
        if ( b == null || b.isRecycled() )
            return null;

        // The result keeps the source config, or ARGB_8888 when the source reports none.
        Bitmap.Config config = getConfigOrDefault( b );
        Bitmap result = Bitmap.createBitmap( destWidth, destHeight, config );
        Canvas canvas = new Canvas( result );
        // No scaling is done. When the source is larger than the target the offsets go negative
        // and the canvas clips the overflow. Example: 300x100 into 200x200 gives left -50 and top
        // 50, so 50 columns are lost on each side.
        Rect dstRect = new Rect( ( destWidth - b.getWidth() ) / 2, ( destHeight - b.getHeight() ) / 2,
                ( destWidth - b.getWidth() ) / 2 + b.getWidth(),
                ( destHeight - b.getHeight() ) / 2 + b.getHeight() );

        canvas.drawBitmap( b, null, dstRect, smoothPaint );
        return result;
    }

    /**
     * 以中间为基准，原比例，至少覆盖整个目标区域
     */
    public static Bitmap centerCrop( Bitmap b , int width, int height ) {
        if ( b == null || b.isRecycled() )
            return null;

        // Unlike most layout helpers, a non-positive target gives null.
        if ( width <= 0 || height <= 0 )
            return null;

        int bmpWidth = b.getWidth();
        int bmpHeight = b.getHeight();

        // An exact size match returns b itself, so the caller must not recycle both the input and
        // the result.
        if ( bmpWidth == width && bmpHeight == height )
            return b;

        float w = (float)width / bmpWidth;
        float h = (float)height / bmpHeight;
        // The larger factor is used so that both target sides are covered. Example: 400x200 into
        // 100x100 gives factors 0.25 and 0.5, so scale 0.5, drawn at 200x100 with left -50, and
        // equal strips are cut from each side.
        float scale=Math.max( w,h );

        int desiredWidth = Math.round( bmpWidth  * scale );
        int desiredHeight = Math.round( bmpHeight * scale );
        int left=( width-desiredWidth )/2;
        int top=( height-desiredHeight )/2;

        Bitmap result = Bitmap.createBitmap( width, height, getConfigOrDefault( b ) );
        Canvas canvas = new Canvas( result );
        Rect dstRect = new Rect( left, top, left + desiredWidth, top + desiredHeight );

        canvas.drawBitmap( b, null, dstRect, smoothPaint );
        return result;
    }

    /**
     * 保持原比例，至少覆盖目标区域
     */
    public static MySize computeFitSize( MySize bmpSize, int desiredWidth, int desiredHeight ) {
        // Cover rule: the result is at least as large as the target on both sides, and the casts
        // truncate. Example: 400x200 into 100x100 gives fitHeight 50 below 100, so width
        // (int)(100*2)=200, giving 200x100. A zero height yields an infinite ratio.
        final float bitmapRatio = (float) bmpSize.width / (float) bmpSize.height;

        int fitHeight = (int) ( desiredWidth / bitmapRatio );
        if ( fitHeight < desiredHeight ) {
            desiredWidth = (int) ( desiredHeight * bitmapRatio );
        } else {
            desiredHeight = fitHeight;
        }

        MySize result = new MySize();
        result.height = desiredHeight;
        result.width = desiredWidth;
        return result;
    }

    /**
     * 原比例，至少有一条边和目标区域的边重合
     */
    public static Bitmap centerFit( Bitmap b , int width, int height ) {
        // Unlike padCenter, the image is scaled, enlarged or shrunk, until one side meets the
        // target edge. The margins are left transparent.
        return centerOnBackground( b, width, height, null );
    }

    /**
     * 右下对齐，原比例适应到目标区域
     */
    public static Bitmap alignBottomRight( Bitmap b , int width, int height ) {
        if ( b == null || b.isRecycled() )
            return null;
        int bmpWidth = b.getWidth();
        int bmpHeight = b.getHeight();

        // An exact size match returns b itself, not a copy.
        if ( bmpWidth == width && bmpHeight == height )
            return b;

        float w = (float)width / bmpWidth;
        float h = (float)height / bmpHeight;
        // The smaller factor fits the whole image inside the target. Example: 400x200 into 100x100
        // gives scale 0.25, drawn at 100x50 into the rectangle (0,50)-(100,100), so the empty
        // strip lies at the top.
        float scale=Math.min( w,h );

        Bitmap result = Bitmap.createBitmap( width, height, getConfigOrDefault( b ) );
        Canvas canvas = new Canvas( result );

        int desiredWidth = Math.round( bmpWidth  * scale );
        int desiredHeight = Math.round( bmpHeight * scale );
        canvas.drawBitmap( b, null, new Rect( width-desiredWidth, height-desiredHeight, width, height ), smoothPaint );
        return result;
    }

    /**
     * 这个结果有右边或下边为空
     */
    public static Bitmap scaleIntoCanvas( Bitmap b, int width, int height ) {
        if ( b == null || b.isRecycled() )
            return null;

        int bmpWidth = b.getWidth();
        int bmpHeight = b.getHeight();

        // An exact size match returns b itself.
        if ( bmpWidth == width && bmpHeight == height )
            return b;

        // The target is clamped to at least 1x1 so that createBitmap does not reject it.
        if ( width < 1 )
            width = 1;

        if ( height < 1 )
            height = 1;

        float w = (float)width / bmpWidth;
        float h = (float)height / bmpHeight;
        float scale = Math.min( w, h );

        Bitmap result = Bitmap.createBitmap( width, height, getConfigOrDefault( b ) );
        Canvas canvas = new Canvas( result );
        // The canvas is scaled instead of computing a destination rectangle, so the image is drawn
        // from the top-left. Example: 400x200 into 100x100 fills the top 100x50, and the lower 50
        // rows stay transparent.
        canvas.scale( scale, scale );
        canvas.drawBitmap( b, 0, 0, smoothPaint );
        return result;
    }

    /**
     * 适合目标区域， 但高清
     */
    public static Bitmap scaleBitmap(Bitmap b, int width, int height ) {
        return scaleBitmapFit( b, width, height, true );
    }

    /**
     * 适合目标区域，只做缩小
     */
    public static Bitmap scaleBitmapFit(Bitmap b, int width, int height, boolean highQuality ) {
        if ( b == null || b.isRecycled() )
            return null;

        MySize bs=new MySize(b.getWidth(), b.getHeight()) ;
        // shrinkSize decides the size. Scaling always uses filtering, whatever highQuality says.
        MySize result = shrinkSize(bs,width, height);

        return Bitmap.createScaledBitmap(b, result.width, result.height, true );
    }

    /**
     * 只做缩小，不放大
     * 适应到目标区域，保持原比例至少有一条边重合，不填充无内容的边
     */
    public static MySize shrinkSize( MySize b, int desiredWidth, int desiredHeight ) {
        // The input object itself is returned only when both target sides are strictly larger.
        // Equal sides still go through the calculation below.
        if ( desiredWidth > b.width && desiredHeight > b.height ) {
            return b;
        }

        int origW = b.width;
        int origH = b.height;

        int desiredW = 0;
        int desiredH = 0;
        final float bitmapRatio = (float)origW / (float)origH;
        // The casts truncate. Example: 300x200 into 150x150 gives ratio 1.5 and desiredH
        // (int)(150/1.5)=100, which fits, so the result is 150x100.
        if ( bitmapRatio > 1 ) {
            desiredH = (int) ( desiredWidth / bitmapRatio );
            if ( desiredH > desiredHeight ) {
                desiredW = (int) ( desiredHeight * bitmapRatio );
                desiredH = desiredHeight;
            } else {
                desiredW = desiredWidth;
            }
        } else {
            desiredW = (int) ( desiredHeight * bitmapRatio );
            if ( desiredW > desiredWidth ) {
                desiredH = (int) ( desiredWidth / bitmapRatio );
                desiredW = desiredWidth;
            } else {
                desiredH = desiredHeight;
            }
        }

        MySize result = new MySize();
        result.height = desiredH;
        result.width = desiredW;
        // A very thin source can truncate to 0 on one side. Raising it to 1 keeps
        // createScaledBitmap from getting a zero dimension.
        if ( b.width > 0 && b.height > 0 ) {
            if ( result.height == 0 ) {
                result.height = 1;
            }

            if ( result.width == 0 ) {
                result.width = 1;
            }
        }
        return result;
    }

    /**
     * 只做放大，不缩小
     * 适应到目标区域，保持原比例至少有一条边重合
     */
    public static MySize enlargeSize( MySize b, int desiredWidth, int desiredHeight ) {
        // The input is returned unchanged only when both target sides are strictly smaller.
        if ( desiredWidth < b.width && desiredHeight < b.height ) {
            return b;
        }

        int origW = b.width;
        int origH = b.height;

        int desiredW = 0;
        int desiredH = 0;
        final float bitmapRatio = (float)origW / (float)origH;

        // Cover rule with truncation, so the result can exceed the target on one side. Example:
        // 100x50 into 300x300 gives desiredH 150, which is below 300, so the width becomes
        // (int)(300*2)=600, giving 600x300.
        desiredH = (int) ( desiredWidth / bitmapRatio );
        if ( desiredH < desiredHeight ) {
            desiredW = (int) ( desiredHeight * bitmapRatio );
            desiredH = desiredHeight;
        } else {
            desiredW = desiredWidth;
        }

        MySize result = new MySize();
        result.height = desiredH;
        result.width = desiredW;
        if ( b.width > 0 && b.height > 0 ) {
            if ( result.height == 0 ) {
                result.height = 1;
            }

            if ( result.width == 0 ) {
                result.width = 1;
            }
        }
        return result;
    }

    /**
     * 平铺重复填充目标区域
     */
    public static Bitmap tileRepeat( Bitmap b, int width, int height ) {
        if ( b == null || b.isRecycled() )
            return null;

        // The target size must be positive, since it goes straight to createBitmap.
        Bitmap result = Bitmap.createBitmap( width, height, getConfigOrDefault( b ) );
        Canvas canvas = new Canvas( result );

        // The shader is anchored at the canvas origin, so the first tile starts at the top-left
        // corner, and partial tiles fall on the right and bottom edges.
        BitmapShader mBitmapShader = new BitmapShader( b, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT );

        Paint paint1=new Paint();
        paint1.setAntiAlias( true );
        paint1.setFilterBitmap( true );
        paint1.setShader( mBitmapShader );

        canvas.drawRect( 0, 0, width, height, paint1 );

        return result;
    }

    /**
     * 镜像平铺填充目标区域
     */
    public static Bitmap tileMirror( Bitmap b, int width, int height ) {
        if ( b == null || b.isRecycled() )
            return null;

        Bitmap result = Bitmap.createBitmap( width, height, getConfigOrDefault( b ) );
        Canvas canvas = new Canvas( result );

        // MIRROR flips every other tile, so the seams match instead of jumping back to the
        // opposite edge of the source.
        BitmapShader mBitmapShader = new BitmapShader( b, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR );

        Paint paint1=new Paint();
        paint1.setAntiAlias( true );
        paint1.setFilterBitmap( true );
        paint1.setShader( mBitmapShader );

        canvas.drawRect( 0, 0, width, height, paint1 );
        return result;
    }

    /**
     * 适应到目标区域，保持原比例，不填充无内容的边
     */
    public static Bitmap scaleFit( Bitmap b, int width, int height ) {
        if ( b == null || b.isRecycled())
            return null;
        // A non-positive target side means no limit, and the bitmap passes through
        // Bitmap.createBitmap unscaled.
        if ( height <= 0 || width <= 0) {
            return Bitmap.createBitmap( b );
        }
        MySize bmpSize = new MySize( b.getWidth(), b.getHeight() );
        // Unlike scaleToFit, this can enlarge. Example: 50x50 into 200x100 gives 100x100.
        MySize size2 = fitInside(bmpSize,width, height );

        Bitmap scaled = Bitmap.createScaledBitmap( b, size2.width, size2.height, true );

        if ( scaled == b ) {
            return Bitmap.createBitmap( scaled );
        } else {
            return scaled;
        }
    }

    /**
     *注意有可能放大
     */
    public static Bitmap enlargeBitmap(Bitmap b, int width, int height ) {
        if ( b == null || b.isRecycled())
            return null;
        if ( width <= 0 ||  height <= 0) {
            return Bitmap.createBitmap( b );
        }
        // enlargeSize uses the cover rule, so the result can exceed the target. Example: 100x50
        // into 300x300 becomes 600x300.
        MySize preferSize = enlargeSize( new MySize( b.getWidth(), b.getHeight() ), width, height);

        Bitmap scaled = Bitmap.createScaledBitmap( b, preferSize.width, preferSize.height, true );
        if ( scaled == b ) {
            return Bitmap.createBitmap( scaled );
        } else {
            return scaled;
        }
    }

    public static Bitmap cropToOpaqueBounds( Bitmap source, Rect sourceRect ) {
        Rect croprect = getOpaqueBounds( source );
        // An empty rectangle, which is what getOpaqueBounds returns when the native scan fails or
        // finds nothing, gives null.
        if ( croprect.width() < 1 || croprect.height() < 1 ) {
            return null;
        }

        // sourceRect is an optional output. When given, it receives the opaque bounds in source
        // coordinates.
        if ( sourceRect != null ) {
            sourceRect.left = croprect.left;
            sourceRect.top = croprect.top;
            sourceRect.right = croprect.right;
            sourceRect.bottom = croprect.bottom;
        }
        return cropRect( source, croprect.left, croprect.top, croprect.width(), croprect.height() );
    }

    /**
     * 保持原比例，适应到指定区域
     */
    public static MySize shrinkToFit( MySize bmpSize, int desiredWidth, int desiredHeight){
        // A non-positive target returns the input object itself.
        if ( desiredHeight <= 0 || desiredWidth <= 0 ) {
            return bmpSize;
        }

        //图形大小小于目标区域时保持不变
        if(bmpSize.height <=desiredHeight  && bmpSize.width<=desiredWidth)
            return bmpSize;

        final float bitmapRatio = (float)bmpSize.width / (float)bmpSize.height;

        // Same branching as fitInside, but the casts truncate instead of rounding, and an image
        // that already fits is returned untouched. Example: 1000x400 into 300x300 gives fitHeight
        // (int)(300/2.5)=120, so 300x120.
        if ( bitmapRatio > 1 ) {
            int fitHeight = (int) ( desiredWidth / bitmapRatio );
            if ( fitHeight > desiredHeight ) {
                desiredWidth = (int) ( desiredHeight * bitmapRatio );
            } else {
                desiredHeight = fitHeight;
            }
        } else {
            int fitWidth = (int) ( desiredHeight * bitmapRatio );
            if ( fitWidth > desiredWidth ) {
                desiredHeight = (int) ( desiredWidth / bitmapRatio );
            } else {
                desiredWidth = fitWidth;
            }
        }

        MySize result = new MySize();
        result.height = desiredHeight;
        result.width = desiredWidth;
        if ( bmpSize.width > 0 && bmpSize.height > 0 ) {
            if ( result.height == 0 ) {
                result.height = 1;
            }

            if ( result.width == 0 ) {
                result.width = 1;
            }
        }
        return result;
    }

    /**
     * 按mat把src绘制到新的width*height的bitmap，mat为空或单位矩阵时直接返回src
     */
    public static Bitmap transformBitmap(Bitmap src, int width, int height, Matrix mat){
        if ( mat == null || mat.isIdentity() ) {
            return src;
        }

        // The pooled bitmap is drawn onto as it comes from BitmapPool. Pixels that the transformed
        // source does not cover are not cleared here.
        Bitmap result = BitmapPool.obtainArgb8888( width, height );

        Canvas canvas = new Canvas( result );
        Paint paint = new Paint();
        canvas.drawBitmap( src, mat, paint );

        return result;
    }

    public static void saveAsPng( String path, Bitmap sourceBitmap )
    {
        FileOutputStream fOut = null;
        try{
            // The file is created or truncated before the recycled check, so a recycled source
            // leaves an empty file.
            fOut= new FileOutputStream( path);
            if(!sourceBitmap.isRecycled())
                sourceBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
        }
        catch (Exception e)
        {
            // Errors are logged and not rethrown, so callers cannot tell whether the PNG was
            // written.
            LogUtil.errorWithThrowable( "MyTmag", e );
        }
        finally{
            try {
                if(fOut != null) {
                    fOut.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static Bitmap blendBitmap(Bitmap dst, Bitmap src, Rect posindst, @FloatRange(from = 0.0D, to = 1.0D) double alpha, boolean inPlace) {
        Preconditions.checkNotNull(dst, "dst is null");
        Preconditions.checkNotNull(src, "src is null");
        // Arguments are checked before anything is drawn; Preconditions throws on a null bitmap or
        // an empty target.
        Preconditions.checkArgument((posindst.width() > 0 && posindst.height() > 0), "posindst invalid width or height");
        Rect t=new Rect(0,0,dst.getWidth(),dst.getHeight());
        // Rect.intersect clips posindst to the dst bounds in place, and the centring below edits
        // it further. The caller's Rect therefore ends up holding the area actually blended.
        Preconditions.checkState(posindst.intersect(t), "wrong posindst");
        if(src.getHeight() !=posindst.height() || src.getWidth() !=posindst.width())
        {
            // src is fitted with its aspect ratio kept and centred in the rectangle. Example: a
            // 100x100 src into a 200x100 rectangle stays 100x100, subW=100, so left moves in 50
            // and right moves in 50.
            src = scaleFit(src, posindst.width(), posindst.height());

            int subW = posindst.width() - src.getWidth();
            if ( subW > 0 ) {
                posindst.left = posindst.left + subW / 2;
                posindst.right = posindst.right - ( subW - subW / 2 );
            }

            int subH =posindst.height() - src.getHeight();
            if ( subH > 0 ) {
                posindst.top = posindst.top + subH / 2;
                posindst.bottom = posindst.bottom - ( subH - subH / 2 );
            }
        }
        Bitmap dstBitmap=null;
        // Drawing goes straight into dst only when inPlace is requested and dst is mutable.
        // Otherwise an ARGB_8888 copy receives the blend and dst is left unchanged.
        if(inPlace && dst.isMutable()) {
            dstBitmap=dst;
        }
        else
        {
            dstBitmap = Bitmap.createBitmap(dst.getWidth(), dst.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas2 = new Canvas(dstBitmap);
            canvas2.drawBitmap(dst, 0, 0, null);
        }
        // alpha is expected in 0 to 1, as the annotation says, and is passed to native code as a
        // float.
        int ret = NativeMethods.nativeBlendTwoBitmap(dstBitmap , src, posindst.left, posindst.top, posindst.width(), posindst.height(), (float)alpha);
        // A native failure is only logged. The bitmap is returned either way, possibly unblended.
        if(ret!= 0)
            LogUtil.error("MyTmag","failed to nativeBlendTwoBitmap,ret:%d",ret);

        return dstBitmap;
    }

    public static byte[] toPngBytes( Bitmap bitmap, boolean release ) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress( Bitmap.CompressFormat.PNG, 100, outputStream );
        // Recycling happens after compress, so the bytes are already in the stream. The caller
        // must not use the bitmap again when release is true.
        if(release)
            bitmap.recycle();

        byte[] res = outputStream.toByteArray();

        try{
            outputStream.close();

        }catch(Exception e){
            e.printStackTrace();
        }
        return  res;
    }
    public static byte[] toCompressedPngBytes( Bitmap bitmap, boolean recycled ) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress( Bitmap.CompressFormat.PNG, 100, outputStream );
        Log.e( "MyTmag", "length1:" + outputStream.toByteArray().length );

        // The size limit is 32 KiB, that is 32768 bytes.
        int thumbnailLength = 1024 * 32;
        int quality = 100;
        // Each pass clears the stream and compresses again with quality lowered by 10. Starting at
        // 100, the loop tries 100, 90 and so on down to 20, and stops once the output fits or
        // quality reaches 10.
        while((outputStream.toByteArray().length > thumbnailLength) && (quality != 10)) {
            outputStream.reset();
            bitmap.compress(Bitmap.CompressFormat.PNG, quality,outputStream);
            quality -= 10;
        }

        // The bitmap is recycled only after the last compress, so every pass can still read it.
        if(recycled)
            bitmap.recycle();


        Log.e( "MyTmag", "length2:" + outputStream.toByteArray().length );

        byte[] res = outputStream.toByteArray();

        try{
            outputStream.close();

        }catch(Exception e){
            e.printStackTrace();
        }
        return  res;
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // An image less than twice the request on either side keeps a sample size of 1. Example:
        // 1500x1000 with a 1000x750 request has half-height 500, which is below 750, so it returns
        // 1.
        if (height / 2 >= reqHeight && width / 2 >= reqWidth) {
            // The loop stops at the largest doubling that still meets the request. Example:
            // 4000x3000 with a 1000x750 request goes 1, 2, 4, so it returns 4 and decodes at
            // 1000x750.
            while ((height / 2) / inSampleSize >= reqHeight && (width / 2) / inSampleSize >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static void clearCanvas( Canvas canvas ) {
        // With a zero color, MULTIPLY makes every channel and the alpha zero, so the whole canvas
        // becomes transparent.
        canvas.drawColor( 0, PorterDuff.Mode.MULTIPLY );
    }

    public static Bitmap overlayMask(Bitmap source,Bitmap mask){
        // The result copies the source config, so a source that reports no config cannot be used
        // here.
        Bitmap result=Bitmap.createBitmap( source.getWidth(),source.getHeight(),source.getConfig() );
        Canvas canvas = new Canvas( result );
        canvas.drawBitmap( source, 0, 0,null );
        // The mask is drawn at the origin without scaling. Source pixels outside the mask's size,
        // or where the mask is transparent, end up transparent.
        canvas.drawBitmap( mask, 0, 0,maskPaint );
        return  result;
    }

    public static Bitmap copyBitmap(Bitmap source){
        // The copy is always ARGB_8888 and mutable, whatever the source config.
        Bitmap result=Bitmap.createBitmap( source.getWidth(),source.getHeight(), Bitmap.Config.ARGB_8888 );
        Canvas canvas = new Canvas( result );
        canvas.drawBitmap( source, 0, 0,null );
        return  result;
    }

    public static Bitmap cropRect( Bitmap bitmap, int x, int y,  int width, int height ) {
        // The width and height are turned into right and bottom, so cropBitmap's clamping also
        // applies here.
        Rect bb = new Rect( x, y, x + width, y + height );
        return cropBitmap( bitmap, bb );
    }

    /**
     * 以x,y为左上角截取的图片可能会小于posindst的宽和高，因为边界处已经没有了足够的内容
     */
    public static Bitmap cropBitmap( Bitmap bitmap, Rect posindst ) {
        // A negative left or top is clamped to 0 while right and bottom stay put, so the crop
        // shrinks. Example: a 100x100 bitmap and the rectangle (-20,10,50,200) give start (0,10)
        // and size 50x190, which is clipped to 50x90.
        int startX = 0;
        if ( posindst.left < 0 ) {
            startX = 0;
        } else if ( posindst.left < bitmap.getWidth() ) {
            startX = posindst.left;
        } else {
            // A left edge at or past the bitmap width leaves nothing to crop, so null is returned.
            return null;
        }
        int startY = 0;
        if ( posindst.top < 0 ) {
            startY = 0;
        } else if ( posindst.top < bitmap.getHeight() ) {
            startY = posindst.top;
        } else {
            return null;
        }
        //保证坐标点以后还有图片像素!!!
        int w = posindst.right - startX;
        int h = posindst.bottom - startY;
        if ( w <= 0 || h <= 0 )
            return null;

        //边界溢出时尽可能截取
        int w2 = w;
        int h2 = h;
        if ( startX + w > bitmap.getWidth() ) {
            w2 = bitmap.getWidth() - startX;
        }
        if ( startY + h > bitmap.getHeight() ) {
            h2 = bitmap.getHeight() - startY;
        }
        if ( w2 <= 0 || h2 <= 0 )
            return null;
        w = w2;
        h = h2;

        Bitmap bitmap2 = null;
        bitmap2 = Bitmap.createBitmap( bitmap, startX, startY, w, h );
        return bitmap2;
    }

    /**
     * Only the header is decoded. try-with-resources closes the file stream even when decoding
     * throws.
     */
    public static MySize getImageSize( String path ) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try( InputStream is = new FileInputStream( path ); ) {
            BitmapFactory.decodeStream( is, null, options );
            return new MySize( options.outWidth, options.outHeight );
        }
    }

    /**
     * 用smoothPaint把source的sourceRect绘制到dst的posInDst，为空时使用整个区域
     */
    public static void drawSmooth( Bitmap source, Rect sourceRect, Bitmap dst, Rect posInDst ) {
        // dst must be mutable, because a Canvas cannot wrap an immutable bitmap.
        if ( sourceRect == null )
            sourceRect = new Rect( 0, 0, source.getWidth(), source.getHeight() );
        if ( posInDst == null )
            posInDst = new Rect( 0, 0, dst.getWidth(), dst.getHeight() );

        Canvas canvas = new Canvas( dst );
        canvas.drawBitmap( source, sourceRect, posInDst, smoothPaint );
    }

    /**
     * 用SRC模式绘制，直接覆盖目标区域的像素
     */
    public static void drawSource( Bitmap source, Rect sourceRect, Bitmap dst, Rect posInDst ) {
        if ( sourceRect == null )
            sourceRect = new Rect( 0, 0, source.getWidth(), source.getHeight() );
        if ( posInDst == null )
            posInDst = new Rect( 0, 0, dst.getWidth(), dst.getHeight() );

        // A null rectangle defaults to the full bounds, as in drawSmooth. Unlike drawSmooth,
        // transparent source pixels here punch through to dst.
        Canvas canvas = new Canvas( dst );
        canvas.drawBitmap( source, sourceRect, posInDst, srcPaint );
    }

    public static void drawCentered( Bitmap source, Bitmap dst ) {
        Canvas canvas = new Canvas( dst );
        Rect sourceRect = new Rect( 0, 0, source.getWidth(), source.getHeight() );
        // Negative offsets are clamped to 0, and the destination size is capped at dst. A larger
        // source is therefore squeezed per axis, not cropped. Example: a 300x100 source into a
        // 200x200 dst draws at (0,50) with size 200x100, squeezing the width from 300 to 200.
        int n = ( dst.getWidth() - sourceRect.width() ) / 2;
        int m = ( dst.getHeight() - sourceRect.height() ) / 2;
        n = n < 0 ? 0 : n;
        m = m < 0 ? 0 : m;
        int w = Math.min( dst.getWidth(), sourceRect.width() );
        int h = Math.min( dst.getHeight(), sourceRect.height() );
        Rect dstRect = new Rect( n, m, n + w, m + h );
        canvas.drawBitmap( source, sourceRect, dstRect, smoothPaint );
        return;
    }

    /**
     * 有可能会OOM,注意release
     */
    public static Bitmap drawableToBitmap( Drawable drawable ) {
        if ( drawable == null )
            return null;
        // A bitmap-backed drawable is copied from its bitmap directly, which skips the drawable's
        // bounds and tint.
        if ( drawable instanceof BitmapDrawable ) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if ( bitmapDrawable.getBitmap() != null ) {
                return Bitmap.createBitmap( bitmapDrawable.getBitmap() );
            }
        }

        if(drawable instanceof GifDrawable){
            // For a GIF, only the frame currently shown is copied.
            Bitmap b=((GifDrawable) drawable).getCurrentFrame();
            if(b!=null){
                return Bitmap.createBitmap( b );
            }
        }

        Bitmap bitmap = null;
        // A drawable with no intrinsic size, such as a color, is drawn into a 1x1 bitmap.
        if ( drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0 ) {
            bitmap = Bitmap.createBitmap( drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888 );
            bitmap.eraseColor( Color.TRANSPARENT );
        } else {
            bitmap = Bitmap.createBitmap( 1, 1, Bitmap.Config.ARGB_8888 );
            bitmap.eraseColor( Color.TRANSPARENT );
        }

        Canvas canvas = new Canvas( bitmap );
        // The drawable's bounds are overwritten to fill the bitmap, which changes the bounds on
        // the caller's drawable.
        drawable.setBounds( 0, 0, canvas.getWidth(),
                canvas.getHeight() );
        drawable.draw( canvas );
        return bitmap;
    }

    //把bitmap中posindst区域擦成透明
    public static void eraseToTransparent( Bitmap bitmap, Rect posindst ) {
        // The native call takes the origin plus width and height, not right and bottom.
        NativeMethods.nativeEraseBitmapToTransparentColor( bitmap, posindst.left, posindst.top, posindst.width(), posindst.height() );
    }

    public static Bitmap traceBorder( Bitmap bitmap, int startX, int startY, int dx, int dy, boolean isOpaqueArea, int updateInterval ) {
        // The output gets one extra pixel on each side, so the native trace can reach the
        // outermost pixels of the source.
        Bitmap result = Bitmap.createBitmap( bitmap.getWidth() + 2, bitmap.getHeight() + 2, Bitmap.Config.ARGB_8888 );
        result.eraseColor( 0 );
        // The step values dx and dy come before the start point in this native argument order.
        int ret = NativeMethods.nativeBorderTrace( bitmap, result, dx, dy, startX, startY, isOpaqueArea, updateInterval );
        if ( ret == 0 ) {
            //去掉四周各1像素的外边界
            Bitmap result2 = Bitmap.createBitmap( result, 1, 1, result.getWidth() - 2, result.getHeight() - 2 );
            // Once the trimmed copy is made, the padded buffer is recycled. A native failure
            // returns null and leaves the buffer for garbage collection.
            result.recycle();
            result = result2;
            return result;
        }
        return null;
    }

    public static Bitmap applyAlpha( Bitmap source, int alpha ) {
        Paint paint = new Paint();
        Bitmap result = Bitmap.createBitmap( source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888 );
        Canvas canvas = new Canvas( result );
        // alpha is 0 to 255 and scales the alpha of every source pixel, so 128 gives roughly half
        // opacity.
        paint.setAlpha( alpha );
        canvas.drawBitmap( source, 0, 0, paint );
        return result;
    }

    public static Bitmap downloadBitmap( String urlstring ) {
        URL url;
        try {
            url = new URL( urlstring );
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput( true );
            conn.connect();
            InputStream in = conn.getInputStream();
            // decodeStream returns null for data it cannot decode. An IOException is printed and
            // also gives null.
            Bitmap b = BitmapFactory.decodeStream( in );
            in.close();
            return b;
        } catch ( IOException e ) {
            e.printStackTrace();
        }
        return null;
    }

    public static Bitmap.Config getConfigOrDefault( Bitmap b ) {
        // getConfig can return null, and Bitmap.createBitmap needs a concrete config.
        Bitmap.Config config = b.getConfig();
        if ( config == null ) {
            config = Bitmap.Config.ARGB_8888;
        }
        return config;
    }

    public static Rect getOpaqueBounds( Bitmap bitmap ) {
        // A four-element result is read as left, top, right, bottom. Any other result, null
        // included, gives an empty Rect, which hasOpaqueArea and cropToOpaqueBounds treat as no
        // opaque content.
        int[] issucess = NativeMethods.nativegetNonTransparentRegionOfBitmap( bitmap, 0, false );
        if ( issucess != null && issucess.length == 4 )
            return new Rect( issucess[0], issucess[1], issucess[2],issucess[3] );
        return new Rect();
    }

    public static Bitmap createColorBitmap( int width, int height, int color ) {
        RectF rectf = new RectF( 0, 0, width, height );
        Bitmap b = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
        Canvas canvas = new Canvas( b );
        Paint paint = new Paint();
        paint.setAntiAlias( true );
        paint.setFilterBitmap( true );
        // The bitmap is cleared first and then filled, so a translucent color gives translucent
        // pixels instead of blending over anything.
        canvas.drawARGB( 0, 0, 0, 0 );
        paint.setColor( color );
        canvas.drawRect( rectf, paint );
        return b;
    }

    public static Bitmap loadCachedBitmap( String path, int targetWidth, int targetHeight ) {
        try {
            if ( path != null ) {
                // Only the thumbnail cache is consulted, with no decode fallback. A miss, a null
                // path or a thrown exception all give null, and exceptions are logged.
                Bitmap b = GifFrameCache.getInstance().getThumb( path );
                if ( b != null ) {
                    return b;
                }
            }
        } catch ( Exception e ) {
            LogUtil.errorWithThrowable( "MyTmag", e );
        }
        return null;
    }

    public static boolean hasOpaqueArea( Bitmap bitmap ) {
        if(bitmap==null)
            return false;
        Rect opaqueRange=getOpaqueBounds( bitmap );
        // A zero-width or zero-height bounds rectangle, including the empty one returned on native
        // failure, counts as having no opaque area.
        if ( opaqueRange.width() > 0 && opaqueRange.height() > 0 ) {
            return true;
        }
        return false;
    }

    public static MySize getScreenSize( Context context){
        MySize size = new MySize();
        // The application context's display metrics are used, so the size does not depend on the
        // Context passed in.
        Resources res = context.getApplicationContext().getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        size.width = width;
        size.height = height;
        return size;
    }
}
