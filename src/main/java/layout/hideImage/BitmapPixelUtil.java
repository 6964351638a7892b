package layout.hideImage;

import android.content.Context;
import android.graphics.Bitmap;

import com.airbnb.lottie.model.layer.BaseLayer;
import com.elrirel.utils.BitmapUtils;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;

import layout.gpufilter.GPUImageLinearDodgeFilter;
import layout.gpufilter.GPUImageRChanelFilter;
import layout.gpufilter.GPUImageRemoveColorFilter;
import layout.gpufilter.GPUImageReverseFilter;
import layout.gpufilter.GPUMaskFilter;
import layout.gpufilter.GPUPartionFilter;

public class BitmapPixelUtil {


    public interface BitmapHolder{

    }

    /**
     * Returns false for null, recycled or immutable bitmaps. Only bitmaps that pass this check are
     * handed to the native code below.
     */
    public static boolean isMutableBitmap(Bitmap bitmap){
        if(bitmap==null||bitmap.isRecycled()||bitmap.isMutable()==false){
            return false;
        }
        return true;
    }
    /**
     * jni调用，虽然表面上是通过java通知jni调用的，但实质上还是有c/c++管理调用的
     */
    public static int nativeChangeColorLevel(Bitmap bit,boolean is_light){
        // Levels in place (was native): the light image is lifted into 128..255, the dark one pressed into 0..127.
        if(isMutableBitmap(bit)==false){
            return -1;
        }
        int w=bit.getWidth(),h=bit.getHeight();
        int[] px=new int[w*h];
        bit.getPixels(px,0,w,0,0,w,h);
        int base=is_light?128:0;
        for(int i=0;i<px.length;i++){
            int c=px[i];
            px[i]=(c&0xFF000000)|((base+((c>>16)&0xFF)/2)<<16)|((base+((c>>8)&0xFF)/2)<<8)|(base+(c&0xFF)/2);
        }
        bit.setPixels(px,0,w,0,0,w,h);
        return 0;
    }

    public static Bitmap blendBitmaps(Bitmap bit1, Bitmap bit2, Context context, BitmapHolder h){
        //将两个图片变成可修改的图片
        Bitmap bitmap;
        if(bit1==null||bit1.isRecycled()){
            bitmap= null;
        }else {
            bitmap=BitmapUtils.copyBitmap(bit1);
        }
        Bitmap bitmap2;
        if(bit2==null||bit2.isRecycled()){
            bitmap2= null;
        }else {
            bitmap2=BitmapUtils.copyBitmap(bit2);
        }
        // Both working bitmaps are changed in place by nativeChangeColorLevel, so processing stops
        // and returns null unless both are mutable.
        if(isMutableBitmap(bitmap)==false||isMutableBitmap(bitmap2)==false){
            return null;
        }
        if(!BaseLayer.hasGpu(context)){
            // No OpenGL ES 2 on this host: the same passes, each its filter's shader maths per pixel.
            return blendPixels(bitmap,bitmap2);
        }
        GPUImage gp= new GPUImage(context);

        //颜色反转
        nativeChangeColorLevel(bitmap,true);
        gp.setFilter(new GPUImageReverseFilter());
        Bitmap bitmap_result_1= gp.getBitmapWithFilterApplied(bitmap);
        //颜色线性减淡
        nativeChangeColorLevel(bitmap2,false);
        GPUImageTwoInputFilter filter=new GPUImageLinearDodgeFilter();
        filter.setBitmap(bitmap2);
        gp.setFilter(filter);
        // The first input is the reversed image, and the second input is the adjusted bitmap2.
        Bitmap bitmap_result_2= gp.getBitmapWithFilterApplied(bitmap_result_1);
        //提取R通道
        gp.setFilter(new GPUImageRChanelFilter());
        // bitmap_result_2 is read again at step four, so this R-channel pass must not replace it.
        Bitmap bitmap_result_3=gp.getBitmapWithFilterApplied(bitmap_result_2);
        //bitmap_result_2与bitmap2相除
        filter=new GPUPartionFilter();
        filter.setBitmap(bitmap2);
        gp.setFilter(filter);
        // This divides using bitmap_result_2 as the base and bitmap2 as the overlay.
        Bitmap bitmap_result_4= gp.getBitmapWithFilterApplied(bitmap_result_2);
        //将bitmap_result_4转alpha
        filter=new GPUMaskFilter();
        gp.setFilter(filter);
        filter.setBitmap(bitmap_result_3);
        // The R-channel image from step three is the second input to the mask pass.
        Bitmap bitmap_result_5= gp.getBitmapWithFilterApplied(bitmap_result_4);

        return bitmap_result_5;
    }

    /** blendBitmaps' passes in Java, one 8-bit value a channel between passes as the GPU textures keep. */
    private static Bitmap blendPixels(Bitmap bitmap, Bitmap bitmap2){
        nativeChangeColorLevel(bitmap,true);
        nativeChangeColorLevel(bitmap2,false);
        int w=bitmap.getWidth(),h=bitmap.getHeight();
        int[] top=new int[w*h],over=new int[w*h];
        bitmap.getPixels(top,0,w,0,0,w,h);
        Bitmap.createScaledBitmap(bitmap2,w,h,true).getPixels(over,0,w,0,0,w,h);
        for(int i=0;i<top.length;i++){
            int out=0,alpha=0;
            for(int shift=16;shift>=0;shift-=8){
                int reversed=255-((top[i]>>shift)&0xFF);              // GPUImageReverseFilter: 1 - c
                int overlay=(over[i]>>shift)&0xFF;
                int dodged=Math.min(reversed+overlay,255);             // GPUImageLinearDodgeFilter: min(base + overlay, 1)
                if(shift==16) alpha=dodged;                            // GPUImageRChanelFilter: its red channel
                float part=1.0f/((float)dodged/overlay);               // GPUPartionFilter: 1 / (base / overlay), at most 1
                if(part>1.0f) part=1.0f;
                out|=Math.round(part*255)<<shift;                      // (0/0 gives NaN, which rounds to 0)
            }
            top[i]=(alpha<<24)|out;                                    // GPUMaskFilter: alpha from the red channel
        }
        Bitmap result=Bitmap.createBitmap(w,h,Bitmap.Config.ARGB_8888);
        result.setPixels(top,0,w,0,0,w,h);
        return result;
    }
    public static Bitmap removeColor(Bitmap bitmap, Context context) {
        // A new GPUImage is created on each call, so no filter state carries over from earlier
        // calls.
        GPUImage gp= new GPUImage(context);
        gp.setFilter(new GPUImageRemoveColorFilter());
        bitmap= gp.getBitmapWithFilterApplied(bitmap);
        return bitmap;
    }
}
