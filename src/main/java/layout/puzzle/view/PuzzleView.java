/*
 * Hosts an editable photo collage in which each cell is a polygon whose corners are fractions of a
 * logical canvas of widthDp by heightDp. Each cell is shown as an image view with a border view
 * stacked above it, inside one layer layout that onLayout scales to fit this view. Callers first
 * call setPics to supply the media and the cell count, then setPathCoordinate or
 * setGeneratedLayout; initLayout then builds the paths, the views and the per-cell state arrays,
 * and loads each image. Touches on the layer select a cell, pan and pinch its image through the
 * gesture detectors, or after a 500 ms long press drag it onto another cell to swap the two. Edge
 * handles move a shared border by shifting every corner on that line, and checkAndSave and
 * exportGif turn the views, matrices and clips into a GIF encoder job.
 */
package layout.puzzle.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.elrirel.R;
import com.elrirel.data.MySize;
import com.elrirel.data.maker_entity.ItemIsStringOrVideo;
import com.elrirel.data.puzzle_entity.Coordinates;
import com.elrirel.data.puzzle_entity.ImageItem;
import com.elrirel.data.puzzle_entity.PuzzleLayouts;
import com.elrirel.data.puzzle_entity.RectEdge;
import com.elrirel.data.puzzle_entity.ePuzzleShape;
import com.elrirel.gifmaker.MyGifMaker;
import com.elrirel.mode.EmojiDataLayer;
import com.elrirel.mode.MyImageManage;
import com.elrirel.utils.CancelFlag;
import com.elrirel.utils.DeviceUtils2;
import com.elrirel.utils.FileTypeUtils;
import com.elrirel.utils.LogUtil;

import app.collage.CollageStyle;
import app.collage.ImageScale;
import app.collage.PuzzleDrawable;

import app.background.ColorBackground;

import gesture.MoveGestureDetector;

import screen.ScreenUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import layout.common.SafeImageView;
import layout.puzzle.PathGifImageView;

import analytics.GifToolAnalytics;
import analytics.OperationTracker;

import app.gifdrawable.BaseFrameDrawable;
import app.gifdrawable.MatrixFrameDrawable;
import app.gifdrawable.StaticImageDrawable;

import common.FeatureCheck;

import app.lorrelin.MySetting;

import app.dialog.DialogHelper;
import app.dialog.LoadingDialog;

import pl.droidsonroids.gif.FrameDecoderDrawable;

/**
 * 拼图画布：负责单元格布局、图片变换以及保存。
 */
public class PuzzleView extends RelativeLayout {

    // ====== 布局与状态 ======

    /** 单元格数量 */
    public int cellCount;

    /** 单元格对应的媒体 */
    public List<ItemIsStringOrVideo> mediaItems;
    /** 保存单元格图片的列表 */
    public Drawable[] cellDrawables;

    /** 单元格边框路径 */
    public Path[] cellPaths;
    public int spacing;

    /** 画布逻辑宽度（dp） */
    public int widthDp;
    /** 画布逻辑高度（dp） */
    public int heightDp;

    // ====== 运行时状态 ======
    /** 单元格是否被选中 */
    public boolean[] selectedCells;

    /** 选中的单元格索引 */
    public int selectedIndex = 0;

    /** 是否水平翻转 */
    public boolean[] flippedHorizontal;

    /** 是否垂直翻转 */
    public boolean[] flippedVertical;

    /** 旋转度数 */
    public float[] rotations;

    /** 缩放比例 */
    public float[] scales;
    /** 最小缩放比例，用于限制图片缩放范围 */
    public float[] minScales;
    /** 中心点x坐标 */
    public float[] pivotX;
    /** 中心点y坐标 */
    public float[] pivotY;

    /** 图片宽高数组 */
    public MySize[] imageSizes;
    /** 单元格宽高数组 */
    public MySize[] cellSizes;

    /** 缩放监听器 */
    public ScaleGestureDetector scaleDetector;
    /** 移动监听器 */
    public MoveGestureDetector moveDetector;
    /** 单元格矩阵数组 */
    public Matrix[] cellMatrices;

    /** 当前画布风格 */
    public CollageStyle canvasStyle = CollageStyle.DEFAULT;

    /** 预览模式：只显示成图，隐藏所有交互/选中态/调整句柄 */
    public boolean previewMode;

    /** 生成模板布局；为 null 时按普通坐标布局 */
    public PuzzleLayouts.Layout layout;
    /**
     * Shape chosen by applyLayout; it supplies widthDp and heightDp, and the Rectangle value turns
     * on an extra 0.7 limit when a top or bottom edge is dragged.
     */
    public ePuzzleShape shape;
    /**
     * Per-cell geometry: corner coordinates as fractions of the canvas, from 0 to 1, plus the
     * movable edges. Edge dragging changes these Coordinates objects in place, and refreshCells
     * rebuilds the paths and views from them.
     */
    public List<ImageItem> imageItems;
    /**
     * Horizontal offset that would centre the canvas on the screen, computed in setPics from the
     * screen width and the canvas width in px.
     */
    public int offsetX;

    // ====== 单元格与句柄视图 ======
    public RelativeLayout layerLayout;

    /**
     * One image view per cell, holding the drawable and the image matrix; refreshCells and
     * long-press swaps replace these objects, so callers must not keep references to them.
     */
    public PathGifImageView[] cellViews;
    /**
     * Border view stacked above each image view at the same position and size; the selected cell
     * gets the select-border background on it.
     */
    public PathGifImageView[] cellBorders;

    /**
     * Drag handles for the selected cell's movable edges; createEdgeHandles creates at most one of
     * each type and places it at the edge midpoint.
     */
    public ImageView topHandle;
    public ImageView bottomHandle;
    public ImageView leftHandle;
    public ImageView rightHandle;

    /** 拖动句柄的尺寸，dp */
    public int handleSize = 30;

    // ====== 句柄拖动中间态 ======
    public Coordinates topStart = new Coordinates(), topEnd = new Coordinates();
    /**
     * Working segment of the dragged bottom edge; alignEdgesX widens it on ACTION_DOWN, and each
     * ACTION_MOVE shifts it together with the corners on it.
     */
    public Coordinates bottomStart = new Coordinates(), bottomEnd = new Coordinates();

    /**
     * Working segments for left and right edge drags, widened along y by alignEdgesY instead.
     */
    public Coordinates leftStart = new Coordinates(), leftEnd = new Coordinates();
    public Coordinates rightStart = new Coordinates(), rightEnd = new Coordinates();

    /**
     * References to the live corner objects that lie on the dragged segment; editing them edits
     * imageItems directly.
     */
    public List<Coordinates> movingPoints = new ArrayList<>();
    /**
     * Cells that own an edge collinear with and overlapping the dragged segment, filled by
     * alignEdgesX or alignEdgesY and read by the neighbour and moving-point collectors.
     */
    public List<ImageItem> adjacentItems = new ArrayList<>();
    /**
     * Cells on each side of the dragged line, split by which corner index of the cell lies on the
     * line; the sizes of these cells bound how far the line may move.
     */
    public List<ImageItem> topNeighbors = new ArrayList<>(), bottomNeighbors = new ArrayList<>(), rightNeighbors = new ArrayList<>(), leftNeighbors = new ArrayList<>();

    /**
     * Smallest cell height or width on each side of the dragged line, as a fraction of the canvas;
     * 1 means no neighbour limits it.
     */
    public float topMinGap = 1f, bottomMinGap = 1f, leftMinGap = 1f, rightMinGap = 1f;

    /** 长按拖拽的起止单元格下标 */
    public int startIndex, endIndex;
    /** 当前触点坐标与上一次触点坐标 */
    public float touchX, touchY;
    /**
     * Previous touch position used to turn successive events into deltas. The handle listeners
     * fill it with raw screen coordinates and the cell listener with layer-local ones, and both
     * share these fields.
     */
    public float lastX, lastY;
    /** 按下时的触点坐标 */
    private float downX, downY;

    /**
     * Context passed in at construction and used to create the cell views.
     */
    public Context context;

    // ====== 长按拖拽状态 ======
    public Timer longPressTimer;
    /**
     * Set by the long-press timer task; while true, moves drag the cell view instead of panning
     * the image, and release swaps cells.
     */
    public boolean longPressed = false;

    // ======================= 缩放/平移手势 =======================

    /**
     * 未长按时，单指移动平移选中格内的图片。
     */
    public class PanListener extends MoveGestureDetector.MoveListener {

        /**
         * Turns the finger delta into a shift of the image centre in the cell view's own, rotated,
         * axes. Example at rotation 90: a move right by dx=10 gives pivotX += 0 and pivotY -= 10,
         * because the view's y axis points left on screen. Angles that are not multiples of 90
         * match no branch and leave the pivot unchanged; rotateSelected only ever adds 90.
         */
        @Override
        public boolean onMove(MoveGestureDetector detector) {
            PointF d = detector.getDelta();
            // Every selected cell is panned, but only while no long press is active, so a dragged
            // cell keeps its image offset.
            for (int index = 0; index < cellCount; index++) {
                if (selectedCells[index] && !longPressed) {
                    if (rotations[index] % 360 == 0) {
                        pivotX[index] += (d.x * cellViews[index].getScaleX());
                        pivotY[index] += (d.y * cellViews[index].getScaleY());
                    } else if (rotations[index] % 360 == 90) {
                        pivotX[index] += (d.y * cellViews[index].getScaleY());
                        pivotY[index] += (-d.x * cellViews[index].getScaleX());
                    } else if (rotations[index] % 360 == 180) {
                        pivotX[index] += (-d.x * cellViews[index].getScaleX());
                        pivotY[index] += (-d.y * cellViews[index].getScaleY());
                    } else if (rotations[index] % 360 == 270) {
                        pivotX[index] += (-d.y * cellViews[index].getScaleY());
                        pivotY[index] += (d.x * cellViews[index].getScaleX());
                    }
                }
            }
            // The MOVE case of cellTouchListener then applies the new pivot through
            // updateCellMatrix.
            return true;
        }
    }

    /**
     * 双指缩放，缩放比例限制在最小缩放比例的 0.5～4 倍之间
     */
    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        /**
         * Multiplies the selected cell's scale by the pinch factor, then clamps it. Example:
         * minScale 0.8, scale 3.0 and factor 1.5 give 4.5, which is clamped to 3.2, that is 4 ×
         * 0.8. Scales below minScale are allowed only during the gesture; on release
         * clampCellTransform raises them back to minScale.
         */
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            for (int index = 0; index < cellCount; index++) {
                if (selectedCells[index] && !longPressed) {
                    scales[index] *= detector.getScaleFactor();
                    scales[index] = Math.max(minScales[index] * 0.5f, Math.min(scales[index], minScales[index] * 4.0f));
                }
            }
            return true;
        }
    }

    // ======================= 构造 =======================

    public PuzzleView(Context context) {
        // This constructor sets up neither gesture detector nor setWillNotDraw(false), so
        // cellTouchListener needs one of the attribute-set constructors.
        super(context);
        this.context = context;
    }

    public PuzzleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw by default; this makes onDraw run so the canvas background
        // colour is painted.
        setWillNotDraw(false);
        this.context = context;
        // The detectors write into scales and the pivots; cellTouchListener feeds them every event
        // on the layer.
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
        moveDetector = new MoveGestureDetector(getContext(), new PanListener());
    }

    public PuzzleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        this.context = context;
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
        moveDetector = new MoveGestureDetector(getContext(), new PanListener());
    }

    // ======================= 几何 / 坐标辅助 =======================

    /** 按当前画布风格计算画布尺寸与留白 */
    public final ImageScale getCanvasBounds() {
        // Canvas size in px after the current style is applied, with its margin offsets;
        // measuring, layout and export all derive their sizes from this.
        return canvasStyle.scaleFor(dpToPx(widthDp), dpToPx(heightDp));
    }

    /** dp → px */
    public final int dpToPx(float dp) {
        return DeviceUtils2.dpToPx(dp, getContext());
    }

    /**
     * Tests the point only against the path's bounding rectangle, not its exact outline; the
     * coordinates are truncated to int first.
     */
    public final boolean pathContains(Path path, float x, float y) {
        RectF rectF = new RectF();
        path.computeBounds(rectF, true);
        return rectF.contains((int) x, (int) y);
    }

    /**
     * 返回包含该点的单元格下标，没有则返回 -1
     *
     * @param x
     * @param y
     * @return
     */
    public final int findCellAt(float x, float y) {
        // With no template, cells are searched in index order and the first bounding box that
        // holds the point wins.
        if (layout == null) {
            for (int index = 0; index < cellCount; index++) {
                if (pathContains(cellPaths[index], x, y)) {
                    return index;
                }
            }
        } else {
            // With a template, the exact cell shape is tested: the Region is clipped to the whole
            // canvas in px.
            Region rect = new Region(0, 0, dpToPx(widthDp), dpToPx(heightDp));
            Region re = new Region();
            // Searching from the last index finds the cell added to the layer last, which is drawn
            // on top where shapes overlap.
            for (int index = cellCount - 1; index >= 0; index--) {
                // Inset 0 tests the full shape, not the border-inset shape used for clipping.
                Path path = getCellPath(index, 0);
                re.setPath(path, rect);
                if (re.contains((int) x, (int) y)) {
                    return index;
                }
            }
        }
        // -1 means no cell contains the point; the ACTION_DOWN handler then ignores the touch.
        return -1;
    }

    /**
     * 收集移动到的顶部或底部的图片
     *
     * @param startPoint
     * @param EndPoint
     */
    public void collectVerticalNeighbors(Coordinates startPoint, Coordinates EndPoint) {
        // Sorts the cells in adjacentItems by which of their corners lies on the dragged
        // horizontal line. Corner 0 on the line puts the cell in bottomNeighbors, and corner 2 on
        // the line puts it in topNeighbors. Both lists are cleared first, so each call reflects
        // only the current line.
        bottomNeighbors.clear();
        topNeighbors.clear();
        for (int m = 0; m < adjacentItems.size(); m++) {
            for (int n = 0; n < adjacentItems.get(m).getCoordinates().size(); n++) {
                if (RectEdge.check3PointSameOnLine(startPoint, EndPoint, adjacentItems.get(m).getCoordinates().get(n))) {
                    if (n == 0) {
                        bottomNeighbors.add(adjacentItems.get(m));
                    } else if (n == 2) {
                        topNeighbors.add(adjacentItems.get(m));
                    }
                }

            }
        }
    }

    /**
     * 水平方向的干涉图片
     *
     * @param startPoint
     * @param EndPoint
     */
    public void collectHorizontalNeighbors(Coordinates startPoint, Coordinates EndPoint) {
        // Same split for a vertical line: corner 0 on the line puts the cell in leftNeighbors and
        // corner 1 puts it in rightNeighbors, the lists naming the cell's edge that lies on the
        // line.
        leftNeighbors.clear();
        rightNeighbors.clear();
        for (int m = 0; m < adjacentItems.size(); m++) {
            for (int n = 0; n < adjacentItems.get(m).getCoordinates().size(); n++) {
                if (RectEdge.check3PointSameOnLine(startPoint, EndPoint, adjacentItems.get(m).getCoordinates().get(n))) {
                    if (n == 0) {
                        leftNeighbors.add(adjacentItems.get(m));
                    } else if (n == 1) {
                        rightNeighbors.add(adjacentItems.get(m));
                    }
                }
            }
        }
    }

    /**
     * 计算垂直方向的最小间隙
     *
     * @param startPoint
     * @param EndPoint
     */
    public void computeVerticalLimits(Coordinates startPoint, Coordinates EndPoint) {
        // Resets both limits to 1, the whole canvas, and then lowers each to the smallest
        // neighbour height on its side. It runs on every ACTION_MOVE because the neighbours'
        // heights change as the line moves.
        topMinGap = 1;
        bottomMinGap = 1;
        float[] topDistences;
        float[] bottomDIstences;
        collectVerticalNeighbors(startPoint, EndPoint);
        topDistences = new float[topNeighbors.size()];
        bottomDIstences = new float[bottomNeighbors.size()];
        for (int m = 0; m < topNeighbors.size(); m++) {
            // Cell height as a fraction of the canvas, the y difference between corners 3 and 0.
            // Example: corners at y 0.2 and 0.6 give 0.4.
            topDistences[m] = topNeighbors.get(m).getCoordinates().get(3).getY() - topNeighbors.get(m).getCoordinates().get(0).getY();
        }
        for (int m = 0; m < bottomNeighbors.size(); m++) {
            bottomDIstences[m] = bottomNeighbors.get(m).getCoordinates().get(3).getY() - bottomNeighbors.get(m).getCoordinates().get(0).getY();
        }
        for (float topDistance : topDistences) {
            if (topDistance < topMinGap) {
                topMinGap = topDistance;
            }
        }

        for (float bottomDistance : bottomDIstences) {
            if (bottomDistance < bottomMinGap) {
                bottomMinGap = bottomDistance;
            }
        }
    }

    /**
     * 计算水平方向的最小间隙
     *
     * @param startPoint
     * @param EndPoint
     */
    public void computeHorizontalLimits(Coordinates startPoint, Coordinates EndPoint) {
        // Horizontal counterpart: leftMinGap becomes the narrowest cell in rightNeighbors and
        // rightMinGap the narrowest in leftNeighbors, widths measured as corner 1 x minus corner 0
        // x. A leftward drag is bounded by leftMinGap and a rightward drag by rightMinGap.
        leftMinGap = 1;
        rightMinGap = 1;
        float[] leftDIstences;
        float[] rightDIstences;
        collectHorizontalNeighbors(startPoint, EndPoint);
        rightDIstences = new float[rightNeighbors.size()];
        leftDIstences = new float[leftNeighbors.size()];
        for (int m = 0; m < rightNeighbors.size(); m++) {
            rightDIstences[m] = rightNeighbors.get(m).getCoordinates().get(1).getX() - rightNeighbors.get(m).getCoordinates().get(0).getX();
        }
        for (int m = 0; m < leftNeighbors.size(); m++) {
            leftDIstences[m] = leftNeighbors.get(m).getCoordinates().get(1).getX() - leftNeighbors.get(m).getCoordinates().get(0).getX();
        }
        for (float rightDIstence : rightDIstences) {
            if (rightDIstence < leftMinGap) {
                leftMinGap = rightDIstence;
            }
        }

        for (float leftDistance : leftDIstences) {
            if (leftDistance < rightMinGap) {
                rightMinGap = leftDistance;
            }
        }
    }

    /**
     * 收集需要随拖动的边一起移动的点
     *
     * @param startPoint
     * @param EndPoint
     */
    public void collectMovingPoints(Coordinates startPoint, Coordinates EndPoint) {
        // Gathers the corner and movable-edge endpoint objects that are collinear with the segment
        // and inside its start-to-end box, inclusive. The box test needs start to hold the smaller
        // x and y; alignEdgesX and alignEdgesY assign min and max that way whenever they widen a
        // segment. Because the list holds the objects themselves, moving them reshapes every cell
        // and edge that shares them.
        movingPoints.clear();
        for (int m = 0; m < adjacentItems.size(); m++) {
            for (int n = 0; n < adjacentItems.get(m).getCoordinates().size(); n++) {
                Coordinates coordinates = adjacentItems.get(m).getCoordinates().get(n);
                if (RectEdge.check3PointSameOnLine(startPoint, EndPoint, coordinates)) {
                    if (coordinates.getX() >= startPoint.getX() && coordinates.getX() <= EndPoint.getX() && coordinates.getY() >= startPoint.getY() && coordinates.getY() <= EndPoint.getY()) {
                        movingPoints.add(coordinates);
                    }
                }
            }

            // Edge endpoints are collected as well as corners, so each cell's movable edges follow
            // the line along with its outline.
            for (int n = 0; n < adjacentItems.get(m).getMoveEdges().size(); n++) {
                RectEdge edge = adjacentItems.get(m).getMoveEdges().get(n);
                if (RectEdge.check3PointSameOnLine(startPoint, EndPoint, edge.point1)) {
                    if (edge.point1.getX() >= startPoint.getX() && edge.point1.getX() <= EndPoint.getX() && edge.point1.getY() >= startPoint.getY() && edge.point1.getY() <= EndPoint.getY()) {
                        movingPoints.add(edge.point1);
                    }
                }
                if (RectEdge.check3PointSameOnLine(startPoint, EndPoint, edge.point2)) {
                    if (edge.point2.getX() >= startPoint.getX() && edge.point2.getX() <= EndPoint.getX() && edge.point2.getY() >= startPoint.getY() && edge.point2.getY() <= EndPoint.getY()) {
                        movingPoints.add(edge.point2);
                    }
                }

            }
        }
    }

    // ======================= 绘制 =======================

    @Override
    public void onDraw(Canvas canvas) {
        // Fills the whole view, including the style's margins, with the style colour; the layer's
        // cells are drawn over it.
        super.onDraw(canvas);
        canvas.drawColor(canvasStyle.getColor());

        Paint mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dpToPx(1));
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.RED);
        drawCells(canvas, mPaint);
    }

    /**
     * 逐个单元格绘制边框
     *
     * @param canvas
     * @param paint
     */
    public final void drawCells(Canvas canvas, Paint paint) {
        // Each cell's border drawing is wrapped in save and restore, so any clip or transform it
        // applies cannot leak into the next cell.
        for (int i = 0; i < cellCount; i++) {
            canvas.save();
            drawCellBorder(canvas, paint, i);
            canvas.restore();
        }
    }

    /**
     * Left empty: cell borders come from the border views' backgrounds instead of being drawn
     * here.
     */
    public final void drawCellBorder(Canvas canvas, Paint paint, int index) {
        // 当前不绘制单元格边框
    }

    /**
     * 收缩/扩张：邻居点在 X 方向对齐（垂直干涉用）。
     */
    public void alignEdgesX(Coordinates startPoint, Coordinates endPoint, List<RectEdge> moveEdges) {
        // Grows the horizontal segment from start to end until it covers every collinear movable
        // edge that overlaps it along x, so the whole shared line moves as one. Example: dragging
        // an edge from x 0 to 0.5 while another collinear edge spans 0.3 to 1.0 widens the segment
        // to 0 to 1.0. The next pass then tests edges against 0 to 1.0, and recursion stops once a
        // pass leaves the endpoints unchanged in either order.
        adjacentItems.clear();
        // Snapshot of the endpoints before this pass; comparing against it at the end decides
        // whether another pass is needed.
        Coordinates initialPoint = new Coordinates();
        Coordinates endInitialpoint = new Coordinates();
        initialPoint.setX(startPoint.getX());
        initialPoint.setY(startPoint.getY());
        endInitialpoint.setX(endPoint.getX());
        endInitialpoint.setY(endPoint.getY());
        for (RectEdge moveEdge : moveEdges) {
            /*
             * 判断moveEdge的点是否在这个局部之间
             */
            if (Math.max(moveEdge.point1.getX(), moveEdge.point2.getX()) <= Math.min(startPoint.getX(), endPoint.getX()) || Math.max(startPoint.getX(), endPoint.getX()) <= Math.min(moveEdge.point1.getX(), moveEdge.point2.getX())) {
                // Edges that only touch the segment at an end, or lie beyond it, are skipped, so
                // cells that merely meet at a corner are not dragged along.
                continue;
            } else {
                /*
                 * 把所有有干涉的图片收集起来
                 */
                for (int m = 0; m < cellCount; m++) {
                    // Every cell owning an equal edge goes into adjacentItems; the list is cleared
                    // at the start of each pass, so the final pass holds the owners for the fully
                    // widened span.
                    for (RectEdge rectEdge : imageItems.get(m).getMoveEdges()) {
                        if (moveEdge.equals(rectEdge)) {
                            adjacentItems.add(imageItems.get(m));
                        }
                    }
                }

                /*
                 * 吸附
                 */
                float xMin = Math.min(Math.min(moveEdge.point1.getX(), moveEdge.point2.getX()), Math.min(startPoint.getX(), endPoint.getX()));
                // The union of both x ranges becomes the new span, and its y is taken from the
                // overlapping edge, which lies on the same line.
                float xMax = Math.max(Math.max(moveEdge.point1.getX(), moveEdge.point2.getX()), Math.max(startPoint.getX(), endPoint.getX()));
                startPoint.setX(xMin);
                startPoint.setY(moveEdge.point1.getY());
                endPoint.setX(xMax);
                endPoint.setY(moveEdge.point1.getY());

            }

        }
        /*
         * 如果有变化就需要去判断
         */
        if ((initialPoint.equals(startPoint) && endInitialpoint.equals(endPoint)) || (initialPoint.equals(endPoint) && endInitialpoint.equals(startPoint))) {
            // The endpoints are unchanged, possibly in swapped order, so the span is final.
            return;
        } else {
            // The span grew, so edges that overlap only the new part must be checked again.
            alignEdgesX(startPoint, endPoint, moveEdges);
        }
    }

    /**
     * 收缩/扩张：邻居点在 Y 方向对齐（水平干涉用）。
     */
    public void alignEdgesY(Coordinates startPoint, Coordinates endPoint, List<RectEdge> moveEdges) {
        // Vertical counterpart of alignEdgesX: widens a left or right edge's segment along y to
        // cover every collinear movable edge that overlaps it, using the same overlap rule and the
        // same repeat-until-stable loop.
        adjacentItems.clear();
        Coordinates initialPoint = new Coordinates();
        Coordinates endInitialpoint = new Coordinates();
        initialPoint.setX(startPoint.getX());
        initialPoint.setY(startPoint.getY());
        endInitialpoint.setX(endPoint.getX());
        endInitialpoint.setY(endPoint.getY());
        for (RectEdge moveEdge : moveEdges) {
            /*
             * 判断moveEdge的点是否在这个局部之间
             */
            if (Math.max(moveEdge.point1.getY(), moveEdge.point2.getY()) <= Math.min(startPoint.getY(), endPoint.getY()) || Math.max(startPoint.getY(), endPoint.getY()) <= Math.min(moveEdge.point1.getY(), moveEdge.point2.getY())) {
                continue;
            } else {
                /*
                 * 把所有有干涉的图片收集起来
                 */
                for (int m = 0; m < cellCount; m++) {
                    for (RectEdge rectEdge : imageItems.get(m).getMoveEdges()) {
                        if (moveEdge.equals(rectEdge)) {
                            adjacentItems.add(imageItems.get(m));
                        }
                    }
                }

                /*
                 * 吸附
                 */
                float yMin = Math.min(Math.min(moveEdge.point1.getY(), moveEdge.point2.getY()), Math.min(startPoint.getY(), endPoint.getY()));
                float yMax = Math.max(Math.max(moveEdge.point1.getY(), moveEdge.point2.getY()), Math.max(startPoint.getY(), endPoint.getY()));
                startPoint.setX(moveEdge.point1.getX());
                startPoint.setY(yMin);
                endPoint.setX(moveEdge.point1.getX());
                endPoint.setY(yMax);

            }

        }
        /*
         * 如果有变化就需要去判断
         */
        if ((initialPoint.equals(startPoint) && endInitialpoint.equals(endPoint)) || (initialPoint.equals(endPoint) && endInitialpoint.equals(startPoint))) {
            return;
        } else {
            alignEdgesY(startPoint, endPoint, moveEdges);
        }
    }

    /**
     * 创建可以移动的边
     *
     * @param index
     */
    public void createEdgeHandles(int index) {
        // Remembers the cell's edges for the handle listeners, then replaces the old handles. Each
        // edge type gets a new handle centred on the edge midpoint. Example: edge (0,0.5) to
        // (1,0.5) on a 300 by 300 dp canvas has its midpoint at 150 dp each way, so the handle's
        // translation is px(150) − px(15) on both axes when handleSize is 30.
        this.currentEdges = imageItems.get(index).getMoveEdges();
        // A cell with no movable edges keeps whatever handles already exist.
        if (currentEdges != null) {
            /*
             * 先把旧句柄从父视图移除
             */
            if (topHandle != null) {
                // removeViewInLayout detaches a handle without requesting a new layout pass; the
                // handle fields are then overwritten below with new views.
                layerLayout.removeViewInLayout(topHandle);
            }
            if (bottomHandle != null) {
                layerLayout.removeViewInLayout(bottomHandle);
            }
            if (leftHandle != null) {
                layerLayout.removeViewInLayout(leftHandle);
            }
            if (rightHandle != null) {
                layerLayout.removeViewInLayout(rightHandle);
            }

            for (RectEdge rectEdge : currentEdges) {
                if (rectEdge.getEdgetype().equals("top")) {
                    topHandle = new SafeImageView(getContext());
                    topHandle.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    topHandle.setImageResource(R.drawable.updown_flip);
                    topHandle.setClickable(false);
                    layerLayout.addView(topHandle);
                    LayoutParams params = new LayoutParams(dpToPx(handleSize), dpToPx(handleSize));
                    float x1 = rectEdge.point1.getX();
                    float y1 = rectEdge.point1.getY();
                    float x2 = rectEdge.point2.getX();
                    float y2 = rectEdge.point2.getY();

                    // The translation puts the handle's centre on the edge midpoint, since the
                    // handle is handleSize dp square.
                    topHandle.setTranslationX(dpToPx((x1 + x2) / 2 * widthDp) - dpToPx(handleSize / 2.0f));
                    topHandle.setTranslationY(dpToPx((y1 + y2) / 2 * heightDp) - dpToPx(handleSize / 2.0f));
                    topHandle.setVisibility(View.VISIBLE);
                    topHandle.setLayoutParams(params);
                    topHandle.setOnTouchListener(topHandleTouchListener);
                }
                if (rectEdge.getEdgetype().equals("bottom")) {
                    bottomHandle = new SafeImageView(getContext());
                    bottomHandle.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    bottomHandle.setImageResource(R.drawable.updown_flip);

                    bottomHandle.setClickable(false);
                    layerLayout.addView(bottomHandle);
                    LayoutParams params = new LayoutParams(dpToPx(handleSize), dpToPx(handleSize));
                    float x1 = rectEdge.point1.getX();
                    float y1 = rectEdge.point1.getY();
                    float x2 = rectEdge.point2.getX();
                    float y2 = rectEdge.point2.getY();

                    bottomHandle.setTranslationX(dpToPx((x1 + x2) / 2 * widthDp) - dpToPx(handleSize / 2.0f));
                    bottomHandle.setTranslationY(dpToPx((y1 + y2) / 2 * heightDp) - dpToPx(handleSize / 2.0f));
                    bottomHandle.setVisibility(View.VISIBLE);
                    bottomHandle.setLayoutParams(params);
                    bottomHandle.setOnTouchListener(bottomHandleTouchListener);
                }
                if (rectEdge.getEdgetype().equals("left")) {
                    leftHandle = new SafeImageView(getContext());
                    leftHandle.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    leftHandle.setImageResource(R.drawable.leftright_flip);
                    leftHandle.setClickable(false);
                    layerLayout.addView(leftHandle);
                    LayoutParams params = new LayoutParams(dpToPx(handleSize), dpToPx(handleSize));
                    float x1 = rectEdge.point1.getX();
                    float y1 = rectEdge.point1.getY();
                    float x2 = rectEdge.point2.getX();
                    float y2 = rectEdge.point2.getY();

                    leftHandle.setTranslationX(dpToPx((x1 + x2) / 2 * widthDp) - dpToPx(handleSize / 2.0f));
                    leftHandle.setTranslationY(dpToPx((y1 + y2) / 2 * heightDp) - dpToPx(handleSize / 2.0f));
                    leftHandle.setVisibility(View.VISIBLE);
                    leftHandle.setLayoutParams(params);
                    leftHandle.setOnTouchListener(leftHandleTouchListener);

                }
                if (rectEdge.getEdgetype().equals("right")) {
                    rightHandle = new SafeImageView(getContext());
                    rightHandle.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    rightHandle.setImageResource(R.drawable.leftright_flip);
                    rightHandle.setClickable(false);
                    layerLayout.addView(rightHandle);
                    LayoutParams params = new LayoutParams(dpToPx(handleSize), dpToPx(handleSize));
                    float x1 = rectEdge.point1.getX();
                    float y1 = rectEdge.point1.getY();
                    float x2 = rectEdge.point2.getX();
                    float y2 = rectEdge.point2.getY();

                    rightHandle.setTranslationX(dpToPx((x1 + x2) / 2 * widthDp) - dpToPx(handleSize / 2.0f));
                    rightHandle.setTranslationY(dpToPx((y1 + y2) / 2 * heightDp) - dpToPx(handleSize / 2.0f));
                    rightHandle.setVisibility(View.VISIBLE);
                    rightHandle.setLayoutParams(params);
                    rightHandle.setOnTouchListener(rightHandleTouchListener);
                }
            }
        }
    }

    /**
     * Movable edges of the selected cell, refreshed on each handle press and by updateEdgeHandles.
     */
    public List<RectEdge> currentEdges;

    /**
     * Drags the selected cell's top edge. ACTION_DOWN finds that edge, collects every collinear
     * edge from all cells and widens the working segment with alignEdgesX. Each ACTION_MOVE clamps
     * the vertical delta, then shifts the segment and all corners on it. Raw screen coordinates
     * are used because the handle itself is moved during the drag, which would shift view-local
     * coordinates.
     */
    public OnTouchListener topHandleTouchListener = new OnTouchListener() {


        @Override
        public boolean onTouch(View v, MotionEvent event) {
            touchX = event.getRawX();
            touchY = event.getRawY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = touchX;
                    lastY = touchY;
                    // Edges are read from the cell selected at press time; selectCell created this
                    // handle from the same list.
                    currentEdges = imageItems.get(selectedIndex).getMoveEdges();
                    for (RectEdge rectEdge : currentEdges) {
                        if (rectEdge.getEdgetype().equals("top")) {
                            List<RectEdge> moveEdges = new ArrayList<>();
                            for (int j = 0; j < cellCount; j++) {
                                List<RectEdge> temp = imageItems.get(j).getMoveEdges();
                                for (int m = 0; m < temp.size(); m++) {
                                    RectEdge moveEdge = temp.get(m);
                                    // Only edges on the same line as the top edge are candidates;
                                    // alignEdgesX then keeps those that overlap.
                                    if (RectEdge.check4PointSameOnLine(rectEdge.point1, rectEdge.point2, moveEdge.point1, moveEdge.point2)) {
                                        moveEdges.add(moveEdge);
                                    }
                                }
                            }
                            // The segment is copied into topStart and topEnd rather than
                            // referenced, so widening it leaves the cell's own edge unchanged.
                            topStart.setX(rectEdge.point1.getX());
                            topStart.setY(rectEdge.point1.getY());
                            topEnd.setX(rectEdge.point2.getX());
                            topEnd.setY(rectEdge.point2.getY());
                            alignEdgesX(topStart, topEnd, moveEdges);

                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Neighbour limits are recomputed for the segment's current position before
                    // the delta is clamped.
                    computeVerticalLimits(topStart, topEnd);
                    // Raw delta in screen px, divided by the layer's scale to get layer px, which
                    // dpToPx(heightDp) then turns into a canvas fraction. Example: layer scale 0.5
                    // and a 30 px move give 60 layer px, which is about 0.067 of a 900 px canvas.
                    float dy = touchY - lastY;
                    dy = dy / layerLayout.getScaleY();
                    // For rectangular canvases, a cell may not grow past 0.7 of the canvas height.
                    // Example: bottomMinGap 0.3 allows at most 0.4 of upward travel, which makes
                    // the cell below 0.7 tall.
                    if (shape.equals(ePuzzleShape.Rectangle)) {
                        if (-dy / dpToPx(heightDp) > 0.7 - bottomMinGap) {
                            dy = -(float) ((0.7 - bottomMinGap) * dpToPx(heightDp));
                        }
                        if (dy / dpToPx(heightDp) > 0.7 - topMinGap) {
                            dy = (float) ((0.7 - topMinGap) * dpToPx(heightDp));
                        }
                    }
                    // Each side keeps at least 0.1 of the canvas. Example: topMinGap 0.5 on a 900
                    // px canvas and dy = −600 gives 600/900 ≈ 0.67 > 0.4, so dy becomes −360 px.
                    if (-dy / dpToPx(heightDp) > topMinGap - 0.1) {
                        dy = -(float) ((topMinGap - 0.1) * dpToPx(heightDp));
                    }
                    if (dy / dpToPx(heightDp) > bottomMinGap - 0.1) {
                        dy = (float) ((bottomMinGap - 0.1) * dpToPx(heightDp));
                    }
                    // The last position is updated after clamping, so finger travel that was
                    // clamped away is dropped rather than carried into the next event.
                    lastX = touchX;
                    lastY = touchY;
                    // Collected on every move, because the segment's y changes and the box test in
                    // collectMovingPoints uses it.
                    collectMovingPoints(topStart, topEnd);

                    // Moving these shared objects reshapes the cells on both sides of the line at
                    // once.
                    for (Coordinates coordinates : movingPoints) {
                        coordinates.setY(coordinates.getY() + (dy) / dpToPx(heightDp));
                    }
                    // The working segment moves with the points so that the next event finds them
                    // on the line again.
                    topStart.setY(topStart.getY() + (dy) / dpToPx(heightDp));
                    topEnd.setY(topEnd.getY() + (dy) / dpToPx(heightDp));
                    // Paths, sizes and views of all cells are rebuilt from the edited coordinates,
                    // which also resets each cell's zoom and pan.
                    refreshCells();
                    // Handles follow the edited edges and are brought above the cell views that
                    // refreshCells just re-added.
                    updateEdgeHandles();
                    break;
                case MotionEvent.ACTION_UP:
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    /**
     * Same procedure as the top-edge listener, for the selected cell's bottom edge, working on
     * bottomStart and bottomEnd.
     */
    public OnTouchListener bottomHandleTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            touchX = event.getRawX();
            touchY = event.getRawY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = touchX;
                    lastY = touchY;
                    currentEdges = imageItems.get(selectedIndex).getMoveEdges();

                    for (RectEdge rectEdge : currentEdges) {
                        if (rectEdge.getEdgetype().equals("bottom")) {
                            List<RectEdge> moveEdges = new ArrayList<>();
                            for (int j = 0; j < cellCount; j++) {
                                List<RectEdge> temp = imageItems.get(j).getMoveEdges();
                                for (int m = 0; m < temp.size(); m++) {
                                    RectEdge moveEdge = temp.get(m);
                                    if (RectEdge.check4PointSameOnLine(rectEdge.point1, rectEdge.point2, moveEdge.point1, moveEdge.point2)) {
                                        moveEdges.add(moveEdge);
                                    }
                                }
                            }
                            bottomStart.setX(rectEdge.point1.getX());
                            bottomStart.setY(rectEdge.point1.getY());
                            bottomEnd.setX(rectEdge.point2.getX());
                            bottomEnd.setY(rectEdge.point2.getY());
                            alignEdgesX(bottomStart, bottomEnd, moveEdges);
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The same limits and clamps as the top edge apply, including the 0.7 cap for
                    // rectangles.
                    computeVerticalLimits(bottomStart, bottomEnd);
                    float dy = touchY - lastY;
                    dy = dy / layerLayout.getScaleY();
                    if (shape.equals(ePuzzleShape.Rectangle)) {
                        if (-dy / dpToPx(heightDp) > 0.7 - bottomMinGap) {
                            dy = -(float) ((0.7 - bottomMinGap) * dpToPx(heightDp));
                        }
                        if (dy / dpToPx(heightDp) > 0.7 - topMinGap) {
                            dy = (float) ((0.7 - topMinGap) * dpToPx(heightDp));
                        }
                    }
                    if (-dy / dpToPx(heightDp) > topMinGap - 0.1) {
                        dy = -(float) ((topMinGap - 0.1) * dpToPx(heightDp));
                    }
                    if (dy / dpToPx(heightDp) > bottomMinGap - 0.1) {
                        dy = (float) ((bottomMinGap - 0.1) * dpToPx(heightDp));
                    }
                    lastX = touchX;
                    lastY = touchY;
                    collectMovingPoints(bottomStart, bottomEnd);

                    for (Coordinates coordinates : movingPoints) {
                        coordinates.setY(coordinates.getY() + (dy) / dpToPx(heightDp));
                    }
                    bottomStart.setY(bottomStart.getY() + (dy) / dpToPx(heightDp));
                    bottomEnd.setY(bottomEnd.getY() + (dy) / dpToPx(heightDp));
                    refreshCells();
                    updateEdgeHandles();
                    break;
                case MotionEvent.ACTION_UP:
                    break;
                default:
                    break;
            }
            return true;
        }
    };


    /**
     * Horizontal counterpart of the top-edge listener for the left edge: alignEdgesY widens the
     * segment, and moves change x by a delta clamped with leftMinGap and rightMinGap. No extra
     * shape cap applies here.
     */
    public OnTouchListener leftHandleTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            touchX = event.getRawX();
            touchY = event.getRawY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = touchX;
                    lastY = touchY;
                    currentEdges = imageItems.get(selectedIndex).getMoveEdges();
                    for (RectEdge rectEdge : currentEdges) {
                        if (rectEdge.getEdgetype().equals("left")) {
                            List<RectEdge> moveEdges = new ArrayList<>();

                            for (int j = 0; j < cellCount; j++) {
                                List<RectEdge> temp = imageItems.get(j).getMoveEdges();

                                for (int m = 0; m < temp.size(); m++) {
                                    RectEdge moveEdge = temp.get(m);
                                    // 评判有干涉的或相合的所有line
                                    if (RectEdge.check4PointSameOnLine(rectEdge.point1, rectEdge.point2, moveEdge.point1, moveEdge.point2)) {
                                        moveEdges.add(moveEdge);
                                    }
                                }
                            }
                            leftStart.setX(rectEdge.point1.getX());
                            leftStart.setY(rectEdge.point1.getY());
                            leftEnd.setX(rectEdge.point2.getX());
                            leftEnd.setY(rectEdge.point2.getY());
                            alignEdgesY(leftStart, leftEnd, moveEdges);
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Example: leftMinGap 0.3 on a 900 px wide canvas caps leftward travel at 0.2
                    // × 900 = 180 px per event.
                    computeHorizontalLimits(leftStart, leftEnd);
                    float dx = touchX - lastX;
                    dx = dx / layerLayout.getScaleX();

                    if (-dx / dpToPx(widthDp) > leftMinGap - 0.1) {
                        dx = -(float) ((leftMinGap - 0.1) * dpToPx(widthDp));
                    }
                    if (dx / dpToPx(widthDp) > rightMinGap - 0.1) {
                        dx = (float) ((rightMinGap - 0.1) * dpToPx(widthDp));
                    }
                    lastX = touchX;
                    lastY = touchY;
                    collectMovingPoints(leftStart, leftEnd);
                    for (Coordinates coordinates : movingPoints) {
                        coordinates.setX(coordinates.getX() + (dx) / dpToPx(widthDp));
                    }
                    leftStart.setX(leftStart.getX() + (dx) / dpToPx(widthDp));
                    leftEnd.setX(leftEnd.getX() + (dx) / dpToPx(widthDp));
                    refreshCells();
                    updateEdgeHandles();
                    break;
                case MotionEvent.ACTION_UP:
                    break;
            }

            return true;
        }
    };

    /**
     * Same procedure as the left-edge listener, for the selected cell's right edge, working on
     * rightStart and rightEnd.
     */
    public OnTouchListener rightHandleTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            touchX = event.getRawX();
            touchY = event.getRawY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = touchX;
                    lastY = touchY;
                    currentEdges = imageItems.get(selectedIndex).getMoveEdges();
                    for (RectEdge rectEdge : currentEdges) {
                        if (rectEdge.getEdgetype().equals("right")) {
                            List<RectEdge> moveEdges = new ArrayList<>();
                            // 寻找所有干涉的边
                            for (int j = 0; j < cellCount; j++) {
                                List<RectEdge> temp = imageItems.get(j).getMoveEdges();

                                for (int m = 0; m < temp.size(); m++) {
                                    RectEdge moveEdge = temp.get(m);
                                    // 评判有干涉的或相合的所有line
                                    if (RectEdge.check4PointSameOnLine(rectEdge.point1, rectEdge.point2, moveEdge.point1, moveEdge.point2)) {
                                        moveEdges.add(moveEdge);
                                    }
                                }
                            }
                            rightStart.setX(rectEdge.point1.getX());
                            rightStart.setY(rectEdge.point1.getY());
                            rightEnd.setX(rectEdge.point2.getX());
                            rightEnd.setY(rectEdge.point2.getY());
                            alignEdgesY(rightStart, rightEnd, moveEdges);
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    computeHorizontalLimits(rightStart, rightEnd);
                    float dx = touchX - lastX;
                    dx = dx / layerLayout.getScaleX();

                    if (-dx / dpToPx(widthDp) > leftMinGap - 0.1) {
                        dx = -(float) ((leftMinGap - 0.1) * dpToPx(widthDp));
                    }
                    if (dx / dpToPx(widthDp) > rightMinGap - 0.1) {
                        dx = (float) ((rightMinGap - 0.1) * dpToPx(widthDp));
                    }
                    lastX = touchX;
                    lastY = touchY;
                    collectMovingPoints(rightStart, rightEnd);
                    for (Coordinates coordinates : movingPoints) {
                        coordinates.setX(coordinates.getX() + (dx) / dpToPx(widthDp));
                    }
                    rightStart.setX(rightStart.getX() + (dx) / dpToPx(widthDp));
                    rightEnd.setX(rightEnd.getX() + (dx) / dpToPx(widthDp));
                    refreshCells();
                    updateEdgeHandles();
                    break;
                case MotionEvent.ACTION_UP:
                    break;
                default:
                    break;
            }

            return true;
        }
    };

    /**
     * 根据单元格坐标创建路径和单元格视图
     */
    public final void initLayout() {
        // Reads cellCount and mediaItems from setPics and imageItems from applyLayout; imageItems
        // needs at least cellCount entries. Every per-cell array is replaced here, so any earlier
        // transforms are lost.
        cellPaths = new Path[cellCount];
        for (int i = 0; i < cellCount; i++) {
            cellPaths[i] = new Path();
        }
        selectedCells = new boolean[cellCount];
        flippedHorizontal = new boolean[cellCount];
        flippedVertical = new boolean[cellCount];
        cellMatrices = new Matrix[cellCount];
        cellViews = new PathGifImageView[cellCount];
        cellBorders = new PathGifImageView[cellCount];
        pivotX = new float[cellCount];
        pivotY = new float[cellCount];
        rotations = new float[cellCount];
        minScales = new float[cellCount];
        scales = new float[cellCount];
        imageSizes = new MySize[cellCount];
        cellDrawables = new Drawable[cellCount];
        cellSizes = new MySize[cellCount];
        // Each path joins the cell's corners in list order, scaled from canvas fractions to px.
        // Example: corner (0.5, 0.25) on a 300 by 400 dp canvas becomes px(150), px(100).
        for (int i = 0; i < cellCount; i++) {
            for (int j = 0; j < imageItems.get(i).getCoordinates().size(); j++) {
                float x = imageItems.get(i).getCoordinates().get(j).getX();
                float y = imageItems.get(i).getCoordinates().get(j).getY();
                if (j == 0) {
                    cellPaths[i].moveTo(dpToPx(widthDp * x), dpToPx(heightDp * y));
                } else {
                    cellPaths[i].lineTo(dpToPx(widthDp * x), dpToPx(heightDp * y));
                }
            }
            cellPaths[i].close();
        }
        // All cell views and handles live in this layer at logical canvas size in px; onLayout
        // later scales it to the measured view size.
        layerLayout = new RelativeLayout(getContext());
        LayoutParams infoBarall = new LayoutParams(dpToPx(widthDp),
                dpToPx(heightDp));
        // 有模板边框时，以边框 Drawable 作为画布层背景
        if (PuzzleDrawable.hasFrame(layout)) {
            layerLayout.setBackground(new PuzzleDrawable(layout, cellCount));
        }
        // Clipping children keeps panned or enlarged images inside the canvas.
        layerLayout.setClipChildren(true);
        layerLayout.setId(R.id.mLayerid);
        layerLayout.setLayoutParams(infoBarall);
        layerLayout.setClickable(true);
        addView(layerLayout);
        for (int i = 0; i < cellCount; i++) {
            RectF rectF = new RectF();
            // The cell's view box is the bounding rectangle of its path; cellSizes holds it
            // truncated to whole px.
            cellPaths[i].computeBounds(rectF, false);
            float viewWidth = rectF.right - rectF.left;
            float viewHeight = rectF.bottom - rectF.top;
            cellSizes[i] = new MySize((int) viewWidth, (int) viewHeight);
            LayoutParams paramsLeft = new LayoutParams((int) viewWidth, (int) viewHeight);
            LayoutParams paramsRight = new LayoutParams((int) viewWidth, (int) viewHeight);
            if (cellMatrices[i] == null) {
                cellMatrices[i] = new Matrix();
            }
            // Corner 0 gives the view's top-left position, so that corner is taken to be the
            // bounding box's top-left.
            float x = imageItems.get(i).getCoordinates().get(0).getX();
            float y = imageItems.get(i).getCoordinates().get(0).getY();
            cellViews[i] = new PathGifImageView(context);
            cellBorders[i] = new PathGifImageView(context);
            cellViews[i].setTranslationX(dpToPx(widthDp * x));
            cellViews[i].setTranslationY(dpToPx(heightDp * y));
            cellBorders[i].setTranslationX(dpToPx(widthDp * x));
            cellBorders[i].setTranslationY(dpToPx(heightDp * y));
            cellViews[i].setLayoutParams(paramsLeft);
            cellBorders[i].setLayoutParams(paramsRight);
            layerLayout.addView(cellViews[i]);
            layerLayout.addView(cellBorders[i]);
            final String url = mediaItems.get(i).getmUrl();
            // Remote images load asynchronously; the loop index is copied to a final variable for
            // the callback. A failed load leaves the cell without a drawable, and checkAndSave
            // then refuses to export.
            if (EmojiDataLayer.isRemoteUrl(url)) {
                final int cellIndex = i;
                MyImageManage.getInstance().loadImageWithToken(url, CancelFlag.DEFAULT, new MyImageManage.ImageLoadListener() {
                    @Override
                    public void onFinish(String u, String local, Drawable drawable) {
                        if (drawable != null) {
                            setCellDrawable(cellIndex, drawable);
                        }
                    }

                    @Override
                    public void onFailed(String u, Exception e, Drawable defaultImg) {}

                    @Override
                    public void onProgress(String u, float progress) {}
                });
            } else {
                // A local image is applied at once when it loads; a null result leaves the cell
                // empty.
                Drawable drawable = MyImageManage.loadDrawable(url);
                if (drawable != null) {
                    setCellDrawable(i, drawable);
                }
            }
        }
        // Touches on the layer arrive in its own coordinates, already undone from its scale and
        // translation, so findCellAt can test them against the path coordinates in px.
        layerLayout.setOnTouchListener(cellTouchListener);
        // Shows the selection border and edge handles on the cell chosen by selectedIndex, 0
        // unless set earlier.
        selectCell(selectedIndex);
    }

    /**
     * 拼图画布的手势：按下选中单元格；长按后拖动可交换两格的图片。
     */
    public OnTouchListener cellTouchListener = new OnTouchListener() {
        // Both detectors see every event first, so their listeners have already updated the pivot
        // and scale when the switch runs.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            touchX = event.getX();
            touchY = event.getY();
            moveDetector.onTouchEvent(event);
            scaleDetector.onTouchEvent(event);
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    // Deltas are taken before lastX is updated; they are used only to drag a
                    // long-pressed cell view.
                    float dx = (touchX - lastX);
                    float dy = (touchY - lastY);
                    // Moving more than 10 px from the press point cancels the pending long press,
                    // so a pan never turns into a swap.
                    if (Math.abs(touchX - downX) > 10 || Math.abs(touchY - downY) > 10) {
                        if (longPressTimer != null) {
                            longPressTimer.cancel();
                            longPressTimer = null;
                        }
                    }

                    lastX = touchX;
                    lastY = touchY;
                    // Without a long press, the detectors' pan and zoom are applied to the image
                    // matrix; with one, the whole view follows the finger.
                    for (int m = 0; m < cellCount; m++) {
                        if (selectedCells[m]) {
                            if (longPressed) {
                                translateHandle(dx, dy, cellViews[m]);
                            } else {
                                updateCellMatrix(m);
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    // A press outside every cell neither starts a long press nor changes the
                    // selection.
                    final int touchedIndex = findCellAt(touchX, touchY);
                    if (touchedIndex < 0) {
                        break;
                    }
                    lastX = touchX;
                    lastY = touchY;
                    downX = touchX;
                    downY = touchY;
                    // Starts the 500 ms long-press countdown; its task runs on the Timer's
                    // background thread and sets longPressed, then vibrates.
                    longPressTimer = new Timer();
                    TimerTask task = new TimerTask() {
                        public void run() {
                            longPressed = true;
                            for (int m = 0; m < cellCount; m++) {
                                if (selectedCells[m]) {
                                    Vibrator vibrator = (Vibrator) PuzzleView.this.getContext().getSystemService(Context.VIBRATOR_SERVICE);
                                    vibrator.vibrate(50);

                                }
                            }
                        }
                    };
                    longPressTimer.schedule(task, 500);
                    // The touched cell is flagged so that moves and release act on it.
                    selectedCells[touchedIndex] = true;
                    startIndex = touchedIndex;
                    selectedIndex = touchedIndex;
                    selectCell(touchedIndex);

                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // The timer is cancelled so that a long press cannot fire after the finger has
                    // lifted.
                    if (longPressTimer != null) {
                        longPressTimer.cancel();
                        longPressTimer = null;
                    }
                    for (int m = 0; m < cellCount; m++) {
                        cellViews[m].setAlpha(255);
                    }
                    int index;
                    // ACTION_CANCEL counts as dropping outside any cell, so it never swaps.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        index = findCellAt(touchX, touchY);
                    } else {
                        index = -1;
                    }
                    // Example: pressing cell 1 and lifting over cell 3 gives endIndex 3; lifting
                    // outside every cell gives endIndex = startIndex, so no swap happens.
                    endIndex = (index < 0) ? startIndex : index;
                    if (index >= 0) {
                        selectedCells[index] = true;
                        if (longPressed)
                            PuzzleView.this.selectedIndex = index;
                    }
                    // Cells are swapped only when a long press is active and the finger was lifted
                    // over a different cell.
                    if (startIndex != endIndex) {
                        // 如果没有使用长按，就不进行交换
                        if (longPressed) {
                            // Media, drawable, matrix, scale, pivot, image size and rotation move
                            // together, so each image keeps its own transform in the new cell.
                            ItemIsStringOrVideo mtURL = mediaItems.get(startIndex);
                            mediaItems.set(startIndex, mediaItems.get(endIndex));
                            mediaItems.set(endIndex, mtURL);
                            Drawable drawable = cellDrawables[startIndex];
                            cellDrawables[startIndex] = cellDrawables[endIndex];
                            cellDrawables[endIndex] = drawable;
                            Matrix cellMatrix = cellMatrices[startIndex];
                            cellMatrices[startIndex] = cellMatrices[endIndex];
                            cellMatrices[endIndex] = cellMatrix;
                            float scale = scales[startIndex];
                            scales[startIndex] = scales[endIndex];
                            scales[endIndex] = scale;
                            float pivotX1 = pivotX[startIndex];
                            pivotX[startIndex] = pivotX[endIndex];
                            pivotX[endIndex] = pivotX1;
                            float pivotY1 = pivotY[startIndex];
                            pivotY[startIndex] = pivotY[endIndex];
                            pivotY[endIndex] = pivotY1;
                            MySize size = imageSizes[startIndex];
                            imageSizes[startIndex] = imageSizes[endIndex];
                            imageSizes[endIndex] = size;

                            float rotation = rotations[startIndex];
                            rotations[startIndex] = rotations[endIndex];
                            rotations[endIndex] = rotation;


                        }

                    }
                    // After a long press the dragged view has been moved, so every image view is
                    // rebuilt at its cell's position with its current drawable and rotation.
                    // removeAllViews also drops the handles, which selectCell below creates again.
                    if (longPressed) {
                        layerLayout.removeAllViews();
                        for (int i = 0; i < cellCount; i++) {
                            LayoutParams paramsLeft = new LayoutParams(
                                    cellSizes[i].width,
                                    cellSizes[i].height);
                            float x = imageItems.get(i).getCoordinates().get(0).getX();
                            float y = imageItems.get(i).getCoordinates().get(0).getY();
                            cellViews[i] = new PathGifImageView(context);
                            cellViews[i].setScaleType(ImageView.ScaleType.MATRIX);
                            cellViews[i].setPivotX(0);
                            cellViews[i].setPivotY(0);
                            cellViews[i].setRotation(rotations[i]);
                            // The view rotates about its top-left corner, so it is shifted back
                            // into the cell box. Example: a 200 by 100 cell at 90 degrees gets a
                            // view laid out 100 wide and 200 tall; after rotation it covers x from
                            // −200 to 0, and shifting x by 200 puts it on the cell.
                            int shiftX = 0;
                            int shiftY = 0;
                            if (rotations[i] % 360 == 90) {
                                shiftX = cellSizes[i].width;
                                shiftY = 0;
                                paramsLeft = new LayoutParams(cellSizes[i].height, cellSizes[i].width);
                            } else if (rotations[i] % 360 == 180) {
                                shiftX = cellSizes[i].width;
                                shiftY = cellSizes[i].height;
                                paramsLeft = new LayoutParams(cellSizes[i].width, cellSizes[i].height);
                            } else if (rotations[i] % 360 == 270) {
                                shiftX = 0;
                                shiftY = cellSizes[i].height;
                                paramsLeft = new LayoutParams(cellSizes[i].height, cellSizes[i].width);
                            } else if (rotations[i] % 360 == 0) {
                                shiftX = 0;
                                shiftY = 0;
                                paramsLeft = new LayoutParams(cellSizes[i].width, cellSizes[i].height);
                            }
                            cellViews[i].setTranslationX(dpToPx(widthDp * x) + shiftX);
                            cellViews[i].setTranslationY(dpToPx(heightDp * y) + shiftY);
                            cellViews[i].setImageDrawable(cellDrawables[i]);
                            cellViews[i].setLayoutParams(paramsLeft);
                            layerLayout.addView(cellViews[i]);
                            layerLayout.addView(cellBorders[i]);
                            // With reset false, the swapped-in scale is kept but re-clamped to the
                            // new cell's size.
                            clampCellTransform(i, false);
                            updateCellMatrix(i);
                        }
                        selectCell(endIndex);

                    }
                    // Every touched cell is snapped back so its image covers the cell, its matrix
                    // is rebuilt, and its flag is cleared; selectedCells is only true during a
                    // gesture.
                    for (int m = 0; m < cellCount; m++) {
                        if (selectedCells[m]) {
                            clampCellTransform(m, false);
                            updateCellMatrix(m);
                            selectedCells[m] = false;

                        }
                    }
                    // Reset on each release or cancel so the next press starts in pan mode.
                    longPressed = false;
                    break;
                default:
                    break;
            }
            return true;
        }

    };


    /**
     * 刷新单元格
     */

    public final void refreshCells() {
        // Rebuilds all cell paths from the current corner coordinates, which edge drags change in
        // place.
        for (int i = 0; i < cellCount; i++) {
            cellPaths[i].reset();
            for (int j = 0; j < imageItems.get(i).getCoordinates().size(); j++) {
                float x = imageItems.get(i).getCoordinates().get(j).getX();
                float y = imageItems.get(i).getCoordinates().get(j).getY();
                if (j == 0) {
                    cellPaths[i].moveTo(dpToPx(widthDp * x), dpToPx(heightDp * y));
                } else {
                    cellPaths[i].lineTo(dpToPx(widthDp * x), dpToPx(heightDp * y));
                }
            }
            cellPaths[i].close();
        }


        // All image and border views are replaced with new ones at the new position and size; the
        // handles stay in the layer, which is why updateEdgeHandles brings them to the front
        // afterwards.
        for (int i = 0; i < cellCount; i++) {
            RectF rectF = new RectF();
            cellPaths[i].computeBounds(rectF, true);
            float viewWidth = rectF.right - rectF.left;
            float viewHeight = rectF.bottom - rectF.top;
            cellSizes[i] = new MySize((int) viewWidth, (int) viewHeight);
            layerLayout.removeView(cellViews[i]);
            layerLayout.removeView(cellBorders[i]);
            LayoutParams paramsLeft = new LayoutParams(cellSizes[i].width,
                    cellSizes[i].height);
            float x = imageItems.get(i).getCoordinates().get(0).getX();
            float y = imageItems.get(i).getCoordinates().get(0).getY();
            cellViews[i] = new PathGifImageView(context);
            cellViews[i].setScaleType(ImageView.ScaleType.MATRIX);
            cellViews[i].setPivotX(0);
            cellViews[i].setPivotY(0);
            // Same rotation placement as after a long-press swap: 90 and 270 degrees swap the
            // layout width and height, and the shift moves the rotated view back into the cell's
            // bounding box.
            cellViews[i].setRotation(rotations[i]);
            int dx = 0;
            int dy = 0;
            if (rotations[i] % 360 == 90) {
                dx = cellSizes[i].width;
                dy = 0;
                paramsLeft = new LayoutParams(cellSizes[i].height, cellSizes[i].width);
            } else if (rotations[i] % 360 == 180) {
                dx = cellSizes[i].width;
                dy = cellSizes[i].height;
                paramsLeft = new LayoutParams(cellSizes[i].width, cellSizes[i].height);
            } else if (rotations[i] % 360 == 270) {
                dx = 0;
                dy = cellSizes[i].height;
                paramsLeft = new LayoutParams(cellSizes[i].height, cellSizes[i].width);
            } else if (rotations[i] % 360 == 0) {
                dx = 0;
                dy = 0;
                paramsLeft = new LayoutParams(cellSizes[i].width, cellSizes[i].height);
            }
            cellViews[i].setTranslationX(dpToPx(widthDp * x) + dx);
            cellViews[i].setTranslationY(dpToPx(heightDp * y) + dy);
            cellViews[i].setImageDrawable(cellDrawables[i]);
            cellViews[i].setLayoutParams(paramsLeft);

            cellBorders[i] = new PathGifImageView(context);
            LayoutParams paramsRight = new LayoutParams(cellSizes[i].width,
                    cellSizes[i].height);
            cellBorders[i].setTranslationX(dpToPx(widthDp * x));
            cellBorders[i].setTranslationY(dpToPx(heightDp * y));
            cellBorders[i].setLayoutParams(paramsRight);
            // 被选中的单元格加上选中边框
            if (i == selectedIndex) {
                // The new border view starts bare, so only the selected cell gets the selection
                // border again.
                GradientDrawable gradientDrawable = (GradientDrawable) getContext().getResources().getDrawable(R.drawable.view_select_border);
                try {
                    cellBorders[i].setBackground(gradientDrawable);
                } catch (Exception e) {
                    // 忽略设置背景时的异常
                }
            }
            layerLayout.addView(cellViews[i]);
            layerLayout.addView(cellBorders[i]);
            // reset true sets every cell back to cover scale and centred, since the cell size may
            // have changed.
            clampCellTransform(i, true);
            updateCellMatrix(i);
        }
    }

    /**
     * 按当前旋转角度刷新单个单元格的位置、尺寸和矩阵。
     *
     * @param index
     */
    public void refreshCell(int index) {
        // Used after a rotation or a media change to re-place the existing view for its current
        // angle. Unlike refreshCells it keeps the view and its drawable, reusing the stored
        // cellSizes, and it resets zoom and pan.
        LayoutParams paramsLeft = new LayoutParams(cellSizes[index].width,
                cellSizes[index].height);
        float x = imageItems.get(index).getCoordinates().get(0).getX();
        float y = imageItems.get(index).getCoordinates().get(0).getY();
        cellViews[index].setPivotX(0);
        cellViews[index].setPivotY(0);
        // Rotation is about the view's top-left corner; the shift chosen below brings the rotated
        // view back into the cell box.
        cellViews[index].setRotation(rotations[index]);
        int dx = 0;
        int dy = 0;
        if (rotations[index] % 360 == 90) {
            dx = cellSizes[index].width;
            dy = 0;
            paramsLeft = new LayoutParams(cellSizes[index].height, cellSizes[index].width);
        } else if (rotations[index] % 360 == 180) {
            dx = cellSizes[index].width;
            dy = cellSizes[index].height;
            paramsLeft = new LayoutParams(cellSizes[index].width, cellSizes[index].height);
        } else if (rotations[index] % 360 == 270) {
            dx = 0;
            dy = cellSizes[index].height;
            paramsLeft = new LayoutParams(cellSizes[index].height, cellSizes[index].width);
        } else if (rotations[index] % 360 == 0) {
            dx = 0;
            dy = 0;
            paramsLeft = new LayoutParams(cellSizes[index].width, cellSizes[index].height);
        }
        cellViews[index].setTranslationX(dpToPx(x * widthDp) + dx);
        cellViews[index].setTranslationY(dpToPx(y * heightDp) + dy);
        cellViews[index].setLayoutParams(paramsLeft);
        clampCellTransform(index, true);
        updateCellMatrix(index);

    }

    /**
     * 长按拖拽时，按手指移动距离平移图片视图
     *
     * @param dx
     * @param dy
     * @param imageView
     */
    public void translateHandle(float dx, float dy, ImageView imageView) {
        // Raises the dragged view above the others, fades it and moves it by the finger delta in
        // layer px.
        imageView.bringToFront();
        imageView.setAlpha(100);
        imageView.setTranslationX(imageView.getTranslationX() + dx);
        imageView.setTranslationY(imageView.getTranslationY() + dy);

    }

    /**
     * Re-centres each existing handle on its edge's current midpoint without recreating it. It
     * assumes createEdgeHandles already made a handle for every edge type the selected cell has.
     */
    public final void updateEdgeHandles() {
        currentEdges = imageItems.get(selectedIndex).getMoveEdges();
        for (RectEdge rectEdge : currentEdges) {
            if (rectEdge.getEdgetype().equals("top")) {
                float x1 = rectEdge.point1.getX();
                float y1 = rectEdge.point1.getY();
                float x2 = rectEdge.point2.getX();
                float y2 = rectEdge.point2.getY();

                topHandle.setTranslationX(dpToPx((x1 + x2) / 2 * widthDp) - dpToPx(handleSize / 2.0f));
                topHandle.setTranslationY(dpToPx((y1 + y2) / 2 * heightDp) - dpToPx(handleSize / 2.0f));
                topHandle.bringToFront();
            }
            if (rectEdge.getEdgetype().equals("bottom")) {
                float x1 = rectEdge.point1.getX();
                float y1 = rectEdge.point1.getY();
                float x2 = rectEdge.point2.getX();
                float y2 = rectEdge.point2.getY();

                bottomHandle.setTranslationX(dpToPx((x1 + x2) / 2 * widthDp) - dpToPx(handleSize / 2.0f));
                bottomHandle.setTranslationY(dpToPx((y1 + y2) / 2 * heightDp) - dpToPx(handleSize / 2.0f));
                bottomHandle.bringToFront();
            }
            if (rectEdge.getEdgetype().equals("left")) {
                float x1 = rectEdge.point1.getX();
                float y1 = rectEdge.point1.getY();
                float x2 = rectEdge.point2.getX();
                float y2 = rectEdge.point2.getY();

                leftHandle.setTranslationX(dpToPx((x1 + x2) / 2 * widthDp) - dpToPx(handleSize / 2.0f));
                leftHandle.setTranslationY(dpToPx((y1 + y2) / 2 * heightDp) - dpToPx(handleSize / 2.0f));
                leftHandle.bringToFront();
            }
            if (rectEdge.getEdgetype().equals("right")) {
                float x1 = rectEdge.point1.getX();
                float y1 = rectEdge.point1.getY();
                float x2 = rectEdge.point2.getX();
                float y2 = rectEdge.point2.getY();

                rightHandle.setTranslationX(dpToPx((x1 + x2) / 2 * widthDp) - dpToPx(handleSize / 2.0f));
                rightHandle.setTranslationY(dpToPx((y1 + y2) / 2 * heightDp) - dpToPx(handleSize / 2.0f));
                rightHandle.bringToFront();
            }

        }
    }

    /**
     * 重建单元格矩阵，将原始图片按翻转、缩放并平移到单元格内。
     */
    public final void updateCellMatrix(int index) {
        // Does nothing until the cell's image size is known, that is, before setCellDrawable has
        // run.
        MySize bitmap = imageSizes[index];
        if (bitmap == null) {
            return;
        }
        // Half the scaled image size; subtracting it from the pivot puts the image centre on the
        // pivot. Example: a 400 by 300 image at scale 0.5 is 200 by 150, and pivot (100, 75) gives
        // translation (0, 0).
        float viewWdithNew = bitmap.width * scales[index] / 2;
        float viewHeightNew = bitmap.height * scales[index] / 2;
        cellMatrices[index].reset();
        float dx = 0;
        float dy = 0;
        float sx = 1;
        float sy = 1;
        // A flip mirrors the image with a negative scale and adds the scaled width or height back
        // so it stays in place. When the view is rotated 90 or 270 degrees, the view's axes are
        // turned, so a horizontal flip on screen mirrors the image's y axis and a vertical flip
        // mirrors its x axis.
        if (flippedHorizontal[index] && (rotations[index] % 180 == 0)) {
            dx = imageSizes[index].width * scales[index];
            sx = -1;
            sy = 1;
        } else if (flippedHorizontal[index] && (rotations[index] % 180 == 90)) {
            dy = imageSizes[index].height * scales[index];
            sx = 1;
            sy = -1;

        }
        if (flippedVertical[index] && (rotations[index] % 180 == 0)) {
            dy = imageSizes[index].height * scales[index];
            sx = sx;
            sy = -1;
        } else if (flippedVertical[index] && (rotations[index] % 180 == 90)) {
            dx = imageSizes[index].width * scales[index];
            sx = -1;
        }


        // Order matters: mirror, then scale, then translate, so the flip offsets and pivot are in
        // scaled px.
        cellMatrices[index].postScale(sx, sy);
        cellMatrices[index].postScale(scales[index], scales[index]);
        cellMatrices[index].postTranslate(pivotX[index] - viewWdithNew + dx, pivotY[index] - viewHeightNew + dy);
        cellViews[index].setImageMatrix(cellMatrices[index]);
    }

    /**
     * 设置单元格图片
     *
     * @param index
     * @param drawable
     */
    public void setCellDrawable(int index, Drawable drawable) {
        // Animated drawables get their ignoreVisibility flag set before being shown.
        if (drawable instanceof FrameDecoderDrawable) {
            FrameDecoderDrawable b = (FrameDecoderDrawable) drawable;
            b.ignoreVisibility = true;
        }
        // Stores the drawable, its intrinsic size and a cover scale, then centres the image in the
        // cell. Scale and minScale start equal, so the image exactly covers the cell with no gaps.
        cellDrawables[index] = drawable;
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        cellViews[index].setImageDrawable(drawable);
        imageSizes[index] = new MySize(width, height);
        // 以最小外接原则确定初始缩放比例
        scales[index] = minScales[index] = computeFitScale(cellSizes[index], imageSizes[index]);
        cellViews[index].setScaleType(ImageView.ScaleType.MATRIX);
        // The pivot is in the view's own px, so the cell centre is half the cell size.
        pivotX[index] = cellSizes[index].width / 2.0f;
        pivotY[index] = cellSizes[index].height / 2.0f;
        updateCellMatrix(index);
    }

    /**
     * 替换当前选中单元格的图片：加载新素材 → 重置变换 → 刷新显示。
     */
    public void replaceSelectedMedia(final String newUrl) {
        // Returns at once if the current cell's image has not loaded yet, or if the new URL is
        // null or empty.
        if (!hasSelectedUrl() || newUrl == null || newUrl.isEmpty()) return;
        ItemIsStringOrVideo item = new ItemIsStringOrVideo();
        item.setmUrl(newUrl);
        item.setVideo(FileTypeUtils.isVideoExtension(newUrl));
        mediaItems.set(selectedIndex, item);
        // Rotation and flips are cleared for the new media; refreshCell then re-places the view
        // unrotated.
        rotations[selectedIndex] = 0;
        flippedHorizontal[selectedIndex] = false;
        flippedVertical[selectedIndex] = false;
        // The index is copied for the asynchronous callback, so the image lands in this cell even
        // if the selection changes before it loads.
        final int index = selectedIndex;
        // Runs with the old image size until the new drawable arrives and setCellDrawable
        // recomputes the scale and pivot.
        refreshCell(selectedIndex);
        if (EmojiDataLayer.isRemoteUrl(newUrl)) {
            MyImageManage.getInstance().loadImageWithListener(newUrl, CancelFlag.DEFAULT, new MyImageManage.ImageLoadListener() {
                @Override
                public void onFinish(String u, String local, Drawable drawable) {
                    if (drawable != null) {
                        setCellDrawable(index, drawable);
                    }
                }
                @Override
                public void onFailed(String u, Exception e, Drawable defaultImg) {}
                @Override
                public void onProgress(String u, float progress) {}
            });
        } else {
            Drawable drawable = MyImageManage.loadDrawable(newUrl);
            if (drawable != null) {
                setCellDrawable(selectedIndex, drawable);
            }
        }
    }

    /**
     * 计算最小外接比例
     *
     * @param viewSize
     * @param imageSize
     * @return
     */
    public float computeFitScale(MySize viewSize, MySize imageSize) {
        // Returns the smallest scale at which the image covers the view on both axes. Example: a
        // 300 by 200 view and a 600 by 600 image give 1.5 ≥ 1, so the scale is 300/600 = 0.5 and
        // the image becomes 300 by 300, covering 300 by 200. When the aspect ratios match, the
        // first branch applies.
        int dvw = viewSize.width;
        int dvh = viewSize.height;
        int dw = imageSize.width;
        int dh = imageSize.height;
        float scale = 1.0f;
        if ((float) dvw / dvh >= (float) dw / dh) {
            scale = (float) dvw / dw;
        }
        // The view is relatively taller than the image, so height decides. Example: a 200 by 300
        // view and a 600 by 600 image give 300/600 = 0.5.
        if ((float) dvh / dvw > (float) dh / dw) {
            scale = (float) dvh / dh;
        }
        return scale;

    }

    /**
     * 选中某个操作单元，边框高亮
     *
     * @param index 单元格位置
     */
    public void selectCell(int index) {
        // 先清空所有格的选中边框
        for (int m = 0; m < cellCount; m++) {
            // Clears every border first so that exactly one cell shows the selection border;
            // errors from a missing border view are swallowed.
            try {
                cellBorders[m].setBackground(null);
            } catch (Exception e) {
                // 忽略设置背景时的异常
            }
        }

        // For the circle template the border is made oval; mutate is called first so the change
        // does not affect other drawables loaded from the same resource.
        GradientDrawable gradientDrawable = (GradientDrawable) getContext().getResources().getDrawable(R.drawable.view_select_border);
        if (layout == PuzzleLayouts.Layout.CIRCLES) {
            gradientDrawable.mutate();
            gradientDrawable.setShape(GradientDrawable.OVAL);
        }
        try {
            cellBorders[index].setBackground(gradientDrawable);
        } catch (Exception e) {
            // 忽略设置背景时的异常
        }
        // Replaces the edge handles with ones for the newly selected cell.
        createEdgeHandles(index);

    }


    /**
     * 水平翻转
     */

    public void flipHorizontal() {
        // Toggles the flag; updateCellMatrix turns it into the mirroring, so the zoom and pan are
        // kept.
        if (flippedHorizontal[selectedIndex]) {
            flippedHorizontal[selectedIndex] = false;
        } else {
            flippedHorizontal[selectedIndex] = true;
        }
        updateCellMatrix(selectedIndex);

    }

    /**
     * 垂直翻转
     */

    public void flipVertical() {
        if (flippedVertical[selectedIndex]) {
            flippedVertical[selectedIndex] = false;
        } else {
            flippedVertical[selectedIndex] = true;
        }
        updateCellMatrix(selectedIndex);
    }

    /**
     * 按单元格尺寸修正缩放比例与中心点；reset 为 true 时重置为初始状态
     *
     * @param index
     * @param reset
     */
    public void clampCellTransform(int index, boolean reset) {
        // Makes the image cover the cell: the scale is held between the cover scale and 4 times
        // it, and the pivot is kept where no image edge enters the cell. Does nothing until the
        // image size is known.
        if (imageSizes[index] == null) {
            return;
        }
        // 先计算可视区域的坐标，后面所有计算将以此为基准
        int cw = cellSizes[index].width;
        int ch = cellSizes[index].height;
        // 寻找视图旋转过后，外框对应的真实大小
        if (rotations[index] % 180 != 0 && rotations[index] % 180 == 90) {
            // At 90 or 270 degrees the view's own axes are turned, so the cell's width and height
            // are swapped before fitting.
            int temp = cw;
            cw = ch;
            ch = temp;
        }
        // 动态计算正确缩放因子，防止缩小到出现空白
        int dvw = cw;
        int dvh = ch;
        // Reset puts the image back at cover scale and centred, as setCellDrawable does.
        if (reset) {
            // 重置状态时，将界面展示调整到刚刚可以套住裁剪框的位置
            scales[index] = minScales[index] = computeFitScale(new MySize(dvw, dvh), imageSizes[index]);
            pivotX[index] = (float) dvw / 2;
            pivotY[index] = (float) dvh / 2;
        } else {
            minScales[index] = computeFitScale(new MySize(dvw, dvh), imageSizes[index]);
            // Without reset, the current scale is kept within [min, 4 × min]. Example: min 0.5 and
            // scale 0.3 give 0.5; scale 2.6 gives 2.0.
            scales[index] = Math.max(minScales[index], Math.min(scales[index], minScales[index] * 4f));
        }
        // 中心点修正
        if (dvw < imageSizes[index].width * scales[index]) {
            // The pivot is limited so the image edges stay outside the cell. Example: a 300 px
            // wide cell and a scaled image 500 px wide allow pivotX from 300 − 250 = 50 up to 250.
            if (pivotX[index] > imageSizes[index].width * scales[index] / 2) {
                pivotX[index] = imageSizes[index].width * scales[index] / 2;
            }
            if (pivotX[index] < dvw - imageSizes[index].width * scales[index] / 2) {
                pivotX[index] = dvw - imageSizes[index].width * scales[index] / 2;
            }
        } else {
            // 图片不超出单元格时居中
            if (pivotX[index] != dvw / 2f) {
                pivotX[index] = (float) dvw / 2f;
            }
        }
        // The x and y tests are written opposite ways round; when the image exactly matches the
        // cell, both end up centred.
        if (dvh > imageSizes[index].height * scales[index]) {
            // 图片不超出单元格时居中
            if (pivotY[index] != dvh / 2f) {
                pivotY[index] = (float) dvh / 2f;
            }
        } else {
            if (pivotY[index] > imageSizes[index].height * scales[index] / 2) {
                pivotY[index] = imageSizes[index].height * scales[index] / 2;
            }
            if (pivotY[index] < dvh - imageSizes[index].height * scales[index] / 2) {
                pivotY[index] = dvh - imageSizes[index].height * scales[index] / 2;
            }
        }
    }

    /**
     * 旋转选中图片（每次 90 度）
     */
    public void rotateSelected() {

        // Each call adds 90 degrees; the angle is never wrapped, and the % 360 tests elsewhere
        // handle the growing total. refreshCell re-places the view and resets the zoom and pan.
        rotations[selectedIndex] = rotations[selectedIndex] + 90;
        refreshCell(selectedIndex);

    }


    /**
     * Reads analytics helpers from the activity's intent extras; both may be null, so each report
     * is guarded.
     */
    public void exportGif(AppCompatActivity activity) {
        GifToolAnalytics gifTool = GifToolAnalytics.fromBundle(activity.getIntent().getExtras());
        OperationTracker totalEvent = (gifTool == null) ? null : gifTool.totalEvent();

        // A null encoder means some cell could not produce a frame source; that is reported as a
        // processing failure and shown as a save error.
        MyGifMaker maker = buildGifMaker();
        if (maker == null) {
            if (totalEvent != null) {
                totalEvent.finishOnce("failure", "processing_failed");
            }
            if (gifTool != null) {
                gifTool.logResult("failure");
            }
            Toast.makeText(getContext(), R.string.save_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        // A progress dialog from 0 to 100 is shown before the job starts; ExportCallback receives
        // the dialog together with the analytics handles.
        LoadingDialog loadingDialog = new LoadingDialog(getContext());
        loadingDialog.setMax(100);
        loadingDialog.setStyle(LoadingDialog.STYLE_PROGRESS);
        loadingDialog.show();
        maker.commit(true, new ExportCallback(this, totalEvent, gifTool, loadingDialog, activity), getContext());
    }

    /**
     * 组装 GIF 引擎：每格一个图像源 + 裁剪 + 导出尺寸 + 背景（不含保存）。
     * 任一单元格无法生成图像源时返回 null。
     */
    public MyGifMaker buildGifMaker() {
        // Export size comes from the styled canvas bounds sampled down to the style's maximum
        // size; sx and sy map canvas px to export px.
        ImageScale canvas = getCanvasBounds();
        int maxSize = canvasStyle.getMaxSize();
        ImageScale.Size2 target = canvas.atSampleSize(maxSize);
        float sx = (float) target.width / canvas.scaledWidth;
        float sy = (float) target.height / canvas.scaledHeight;
        // 画布背景色
        int bgColor = canvasStyle.getColor();

        // The background colour is drawn first, then the optional template frame, then each cell's
        // source with its own clip.
        MyGifMaker gifMaker = new MyGifMaker(10);
        // 先平移留白偏移，再缩放到导出尺寸
        Matrix canvasMat = new Matrix();
        // The margin offset is applied before the scale, so the offset is in canvas px and is then
        // scaled with everything else.
        canvasMat.postTranslate(canvas.offsetX, canvas.offsetY);
        canvasMat.postScale(sx, sy);

        // 有模板边框时加入边框绘制源
        if (PuzzleDrawable.hasFrame(layout)) {
            gifMaker.addDrawResource(new PuzzleDrawable(layout, cellCount)
                    .frameRenderer(canvasMat, dpToPx(widthDp), dpToPx(heightDp)));
        }

        for (int i = 0; i < cellViews.length; i++) {
            PathGifImageView view = cellViews[i];
            // The view's matrix holds the translation and rotation set on the cell view; the
            // margin offset and export scale are appended, so each frame lands where the cell
            // appears on screen.
            Matrix cmat = new Matrix(view.getMatrix());
            cmat.postTranslate(canvas.offsetX, canvas.offsetY);
            cmat.postScale(sx, sy);
            BaseFrameDrawable base = createCellSource(view, mediaItems.get(i).getmUrl(), cmat);
            // A single failed cell aborts the whole build; exportGif turns the null into a
            // failure.
            if (base == null) {
                return null;
            }
            if (layout == null) {
                // 无模板：按单元格视图的裁剪矩形裁剪
                RectF clip = new RectF(getClipRect(view));
                // The clip rect is in the view's own coordinates, so mapping it through cmat puts
                // it in export coordinates.
                cmat.mapRect(clip);
                gifMaker.addClipRect(base, clip);
            } else {
                // 有模板：按内缩半个边框宽度的单元格 Path 裁剪
                Path cp = getCellPath(i, dpToPx(canvasStyle.getCount()) / 2f);
                // Template paths are in layer coordinates, so only the canvas offset and scale are
                // applied, not the view matrix. The inset is half the border width so the clip
                // matches the preview mask set in onLayout.
                cp.transform(canvasMat);
                gifMaker.addClipPath(base, cp);
            }
        }

        // maxSize 为 0 时传入 1024x1024
        MySize maxGifResolution = (maxSize == 0) ? new MySize(1024, 1024) : null;
        gifMaker.beginWithCallback(new MySize(target.width, target.height), 0,
                bgColor, new ColorBackground(getContext(), bgColor), maxGifResolution, true);

        return gifMaker;
    }

    /**
     * Wraps a cell's current drawable as an encoder frame source that carries the export matrix,
     * the view's image matrix and the view bounds. Animated drawables reuse their frame decoder;
     * any other drawable becomes a static source.
     */
    public final BaseFrameDrawable createCellSource(PathGifImageView cellView, String url, Matrix cmat) {
        try {
            Drawable d = cellView.getDrawable();
            int viewW = cellView.getWidth();
            int viewH = cellView.getHeight();
            Matrix viewMatrix = cellView.getImageMatrix();
            Rect viewBounds = new Rect(0, 0, viewW, viewH);
            if (d instanceof FrameDecoderDrawable) {
                FrameDecoderDrawable gifDrawable = (FrameDecoderDrawable) d;

                return new MatrixFrameDrawable(url, 10, gifDrawable.getFrameDecoder(), 1, true,
                        cmat, viewMatrix, viewBounds, "collageview");
            } else {
                return new StaticImageDrawable(d, 1, cmat, viewMatrix, viewBounds);
            }
        } catch (Exception e) {
            // Any exception is logged and turned into null, which makes buildGifMaker fail the
            // export.
            LogUtil.errorThrowableOnly(e);
            return null;
        }
    }

    /**
     * 检查所有格已就绪再保存。
     */
    public void checkAndSave(final AppCompatActivity activity) {
        // Refuses to save before initLayout has built views or while a layout pass is pending,
        // because the export reads view sizes and matrices.
        if (cellViews == null || isLayoutRequested()) {
            Toast.makeText(getContext(), R.string.puzzle_canvas_wait, Toast.LENGTH_SHORT).show();
            return;
        }
        // Set when any cell holds an animation with more than one frame.
        boolean hasGif = false;
        for (PathGifImageView v : cellViews) {
            Drawable d = v.getDrawable();
            // Every cell needs a drawable and a laid-out size of at least 1 px, or the user is
            // asked to wait.
            if (d == null || v.getWidth() < 1 || v.getHeight() < 1) {
                Toast.makeText(getContext(), R.string.puzzle_canvas_wait, Toast.LENGTH_SHORT).show();
                return;
            }
            if (d instanceof FrameDecoderDrawable) {
                FrameDecoderDrawable g = (FrameDecoderDrawable) d;
                if (g.getFrameDecoder().getNumberOfFrames() > 1) {
                    hasGif = true;
                }
            }
        }
        // 没有多帧动图时，先弹出保存选项
        if (!hasGif && FeatureCheck.isChinaRegion()) {
            // Both choices export; they differ only in the extra flag saved to settings before the
            // export.
            DialogHelper.showSaveOptionsDialog(activity, new DialogHelper.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    MySetting.getInstance().setFlagExtra(false);
                    exportGif(activity);
                }

                @Override
                public void onCancel() {
                    MySetting.getInstance().setFlagExtra(true);
                    exportGif(activity);
                }
            });
        } else {
            exportGif(activity);
        }
    }

    /**
     * 单元格视图坐标下按边框宽度内缩的裁剪矩形。
     */
    public final Rect getClipRect(PathGifImageView cellView) {
        // Inset rectangle in the cell view's own px, with an inset derived by
        // ImageScale.calculateSampleSize from the style's border width in px and the view size.
        int w = cellView.getWidth();
        int h = cellView.getHeight();
        int c = ImageScale.calculateSampleSize(dpToPx(canvasStyle.getCount()), w, h);
        return new Rect(c, c, w - c, h - c);
    }

    /**
     * @return the selected URL, or null
     */
    public String getSelectUrl() {
        // A selectedIndex outside the media list, or a null item, gives null instead of throwing.
        if (mediaItems != null && selectedIndex >= 0 && selectedIndex < mediaItems.size()) {
            ItemIsStringOrVideo url = mediaItems.get(selectedIndex);
            return url == null ? null : url.getmUrl();
        }
        return null;
    }

    /**
     * @return whether a URL is set
     */
    public boolean hasSelectedUrl() {
        // True only once the selected cell's image has loaded and its size is known;
        // replaceSelectedMedia relies on this.
        return getSelectUrl() != null && imageSizes != null && selectedIndex < imageSizes.length && imageSizes[selectedIndex] != null;
    }

    /**
     * 用给定的格子坐标与形状搭建画布（无模板）。
     */
    public void setPathCoordinate(List<ImageItem> list, ePuzzleShape shape) {
        // Plain coordinate mode: findCellAt uses bounding boxes and export clips to rectangles.
        applyLayout(list, shape, null);
    }

    /**
     * 用生成的模板布局搭建画布；非创意布局不保留模板。
     *
     * @param generated 选定的 {@link PuzzleLayouts.Layout}
     * @param n         目标格子数量
     */
    public void setGeneratedLayout(PuzzleLayouts.Layout generated, int n) {
        // Only creative templates are kept as layout; for the others the cells are still laid out
        // as the template generates them, but handled as plain coordinates.
        applyLayout(generated.editableCells(n), generated.shape,
                generated.isCreative() ? generated : null);
    }

    /** 套用形状、模板与格子坐标，重建画布 */
    public final void applyLayout(List<ImageItem> list, ePuzzleShape shapeNew, PuzzleLayouts.Layout plainLayout) {
        // Sets the template, shape, canvas size and cell geometry before initLayout, which reads
        // all of them; setPics must have set cellCount and mediaItems first.
        layout = plainLayout;
        shape = shapeNew;
        widthDp = shape.widthDp;
        heightDp = shape.heightDp;
        imageItems = list;
        initLayout();
    }

    /**
     * 设置图片资源。
     * @param urls
     * @param spacing
     */

    public void setPics(List<ItemIsStringOrVideo> urls, int spacing) {
        // Copies the list into a new one, so later swaps do not alter the caller's list; a null
        // list gives zero cells.
        this.spacing = spacing;
        // Uses the widthDp in effect at this call, so the value depends on whether a layout was
        // applied earlier.
        offsetX = (ScreenUtil.getScreenWidthPx(context) - dpToPx(widthDp)) / 2;
        mediaItems = new ArrayList<>();
        if (urls != null) {
            mediaItems.addAll(urls);
        }
        cellCount = mediaItems.size();
        Log.d("xibalama", "pathNum:" + cellCount);
    }

    /**
     * 设置画布风格并重新布局。
     */
    public void setCanvasStyle(CollageStyle canvasStyle) {
        // A new style can change the canvas size and margins, so both measuring and drawing are
        // redone.
        this.canvasStyle = canvasStyle;
        requestLayout();
        invalidate();
    }

    public CollageStyle getCanvasStyle() {
        return canvasStyle;
    }

    /**
     * 预览效果模式：true = 只显示成图（隐藏选中边框 / 调整句柄，并屏蔽触摸），false = 进入编辑态。
     */
    public void setCanvasPreview(boolean preview) {
        // Hides the selection borders and any handles, and dispatchTouchEvent drops all touches
        // while previewing; false shows them again.
        this.previewMode = preview;
        int v = preview ? View.INVISIBLE : View.VISIBLE;
        if (cellBorders != null) {
            for (PathGifImageView b : cellBorders) {
                b.setVisibility(v);
            }
        }
        View[] handles = {topHandle, bottomHandle, leftHandle, rightHandle};
        for (View h : handles) {
            if (h != null) {
                h.setVisibility(v);
            }
        }
    }

    /**
     * Returns false in preview mode without dispatching, so neither cells nor handles react.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return !previewMode && super.dispatchTouchEvent(ev);
    }

    /**
     * 按画布宽高比在可用空间内测量；高度不受限时以画布高度为准。
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Before initLayout has built the layer, the default measurement is used.
        if (layerLayout == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        ImageScale b = getCanvasBounds();
        int maxW = MeasureSpec.getSize(widthMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        // An unspecified height falls back to the styled canvas height in px; fitInside then fits
        // the canvas aspect within the available width and height.
        int maxH = (hMode == MeasureSpec.UNSPECIFIED) ? b.scaledHeight : MeasureSpec.getSize(heightMeasureSpec);
        ImageScale.Size2 fit = b.fitInside(maxW, maxH);
        super.onMeasure(MeasureSpec.makeMeasureSpec(fit.width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(fit.height, MeasureSpec.EXACTLY));
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Nothing to place before initLayout.
        if (layerLayout == null) {
            return;
        }
        // 把画布层以左上角为轴缩放到视图尺寸，并平移到留白偏移处
        ImageScale s = getCanvasBounds();
        // Ratio of the measured view to the styled canvas. Example: scaledWidth 1000 and a view
        // 500 px wide give 0.5, and the handle listeners divide raw deltas by this to get layer
        // px.
        float viewScaleX = (float) getWidth() / s.scaledWidth;
        float viewScaleY = (float) getHeight() / s.scaledHeight;
        layerLayout.setPivotX(0f);
        layerLayout.setPivotY(0f);
        layerLayout.setScaleX(viewScaleX);
        layerLayout.setScaleY(viewScaleY);
        // The margin is scaled too, and the layer's own left and top are subtracted so its
        // top-left lands exactly at the scaled margin. Example: offsetX 40 at scale 0.5 places it
        // at 20 px.
        layerLayout.setTranslationX(s.offsetX * viewScaleX - layerLayout.getLeft());
        layerLayout.setTranslationY(s.offsetY * viewScaleY - layerLayout.getTop());

        // 预览裁剪与导出一致
        for (int i = 0; i < cellViews.length; i++) {
            PathGifImageView cellView = cellViews[i];
            // Preview clipping mirrors the export: rectangles without a template, inset paths with
            // one.
            if (layout == null) {
                // 无模板：边框宽度为 0 时不裁剪，否则按裁剪矩形裁剪
                cellView.setClipBounds(canvasStyle.getCount() == 0 ? null : getClipRect(cellView));
            } else {
                // 有模板：把内缩后的单元格 Path 变换到视图坐标，作为媒体遮罩
                Matrix inverse = new Matrix();
                // The cell path is in layer coordinates; the inverse of the view's matrix brings
                // it into the view's own coordinates for the mask. A view matrix that cannot be
                // inverted leaves the mask unchanged.
                if (cellView.getMatrix().invert(inverse)) {
                    Path cellPath = getCellPath(i, dpToPx(canvasStyle.getCount()) / 2f);
                    cellPath.transform(inverse);
                    cellView.setMediaMask(cellPath);
                }
            }
        }
    }

    /**
     * 按模板布局取第 index 个单元格内缩 inset 后的 Path。
     *
     * @param index 单元格下标
     * @param inset 内缩量
     * @return inset 后的 Path
     */

    public final Path getCellPath(int index, float inset) {
        // The template builds the cell's shape from its index and the bounding box of the current
        // path, shrunk by inset px; it is only called when layout is set.
        RectF rectF = new RectF();
        cellPaths[index].computeBounds(rectF, true);
        return PuzzleDrawable.cellPath(layout, index, rectF, inset);
    }
}
