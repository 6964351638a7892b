/*
 * Slides the text horizontally. It moves left from its resting offset to beyond the content's left
 * edge during the first half, then crosses to the matching point on the right.
 */
package app.animation;

import android.graphics.PointF;

import animatable.AnimatableTextProperties;

import app.layer.LayerEntry;

import layout.maker.workitems.eTextAnimations;

public class TranslateAnimation2 extends BaseTextAnimation{

    @Override
    public String getName() {
        return eTextAnimations.TranslateLeftAndRight.toString();
    }

    @Override
    public void buildFrames(){
        //初始位置在文字中间
        PointF basePoint=new PointF(getTextCallback().getGlyphBounds().width()/2.0f,0);
        //向左偏移
        PointF fromPoint=new PointF(-(super.getTextCallback().getContentBounds().width() / 2.0f) - (super.getTextCallback().getGlyphBounds().width() / 2.0f),0);
        //向右偏移
        PointF toPoint=new PointF(super.getTextCallback().getContentBounds().width() / 2.0f + (super.getTextCallback().getGlyphBounds().width() / 2.0f),0);

        // Worked example: with content width 300 and glyph width 100, base x is 50, from x is -200
        // and to x is 200. The text therefore travels 400 units in the second segment.
        AnimatableTextProperties textProperties=new AnimatableTextProperties(layer.textModel);
        //映射时间轴
        long startTime=super.composition.getStartTime();
        long endTime=super.composition.getEndTime();
        // The midpoint of the composition span, so 0 to 4000 gives 2000.
        long middleTime=(startTime+endTime)/2;
        // The first segment runs from time 0 to middleTime. The second starts at middleTime and
        // passes null as its end time.
        textProperties.animatePosition(basePoint,fromPoint,0L,middleTime)
                .animatePosition(fromPoint,toPoint,middleTime,null);
        LayerEntry layerEntry=layer.createEntry(textProperties);
        frames.add(layerEntry);
    }
}
