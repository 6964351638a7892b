/*
 * An Android editor view that shows one FrameCollection at a time inside a centered, clipped
 * FrameLayout and routes touches to that item's handles. The FrameLayout is sized so the item's
 * shape fits inside the view. setCurrentItem pushes an UndoEntry onto the history stack. Before
 * that push it saves the outgoing item's transform and the editor and parent sizes on the previous
 * top entry, so undo, redo and restoreEntry can lay the editor out again with them.
 * createItemTransform works out each item's frame: the fitted size plus padding, either centered
 * or moved to keep its relative center when the parent size changes. initWorkSpace must run before
 * setCurrentItem, which calls clearBitmap on the host through callbackRef.
 */
package layout.maker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.common.internal.Preconditions;
import com.elrirel.R;
import com.elrirel.data.MySize;
import com.elrirel.data.maker_entity.MakerFrame;
import com.elrirel.data.maker_entity.MatrixData;
import com.elrirel.gifmaker.MyGifMaker;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.BitmapUtils;
import com.elrirel.utils.DeviceUtils2;
import com.elrirel.utils.MyUndoManager;
import com.elrirel.utils.ThreadUtils;

import app.maker.ScrollTouchListener;
import app.background.Background;
import app.background.ColorBackground;
import app.gif.frame.BaseFramesCollection;
import app.gif.frame.BaseFramesCollection2;
import app.gif.frame.FrameTransform;
import app.gif.frame.WorkItemCache;
import app.lorrelin.GifFrameCache;
import frame.range.FrameSelectRange;

import model.ClickListener;
import model.CollectionElement;
import model.Frame;
import model.EditHost;
import model.FrameCollection;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

import layout.common.SafeImageView;

/**
 * Shared state lives in public fields: currentItem is the shown item, history holds one entry per
 * item switch, and editorSize and parentSize drive every layout.
 */
public class MyEditorView extends RelativeLayout {
    public RelativeLayout workSpaceLayout;
    public CollectionElement activeItem;
    public int getHistorySize(){
        return  history.size();
    }
    public FrameCollection getCurrentItem(){
        return  currentItem;
    }
    public FrameCollection currentItem;
    /**
     * Creates managers lazily, one per item id, and caches them in undoManagers. Repeat calls for
     * the same id return the same manager, and items that share an id share one manager.
     */
    public MyUndoManager getUndoManager(FrameCollection item){
        MyUndoManager undoManager = undoManagers.get(item.getId());
        if(undoManager!=null){
            return undoManager;
        }
        else
        {
            MyUndoManager manager=new MyUndoManager(null);
            undoManagers.put(item.getId(),manager);
            return manager;
        }
    }
    public Background getBackgroundInfo(){
        return  background;
    }
    /**
     * Returns the manager stored on the top entry, which is the one for the item most recently
     * pushed by setCurrentItem. Returns null while the history is empty.
     */
    public MyUndoManager getCurrentUndoManager(){
        if(history.size()>0){
            return history.peek().undoManager;
        }
        return  null;
    }
    public List<MakerFrame> frames=new ArrayList<MakerFrame>();

    /**
     * Builds the padded frame for an element. Example with padding 20 in an 800x800 editor: if
     * showSize is 600x300, the frame is 620x320, left = (800-620)/2 = 90 and top = (800-320)/2 =
     * 240.
     */
    public FrameTransform createItemTransform(CollectionElement anyElement ,boolean reset ,boolean scaletofil){
        MySize sizeSource=new MySize(anyElement.getWidth(),anyElement.getHeight());
        int realW = editorSize.width;
        int realH = editorSize.height;
        MySize showSize = BitmapUtils.fitInside(sizeSource,realW,realH);
        // CENTER_CROP in setTopWorkItemScaleType chooses this computeFitSize path. Every other
        // scale type keeps the fitInside result.
        if(scaletofil){
            showSize = BitmapUtils.computeFitSize(new MySize(anyElement.getWidth(),anyElement.getHeight()),realW,realH);
        }
        int width = showSize.width;
        int height = showSize.height;
        // The offset includes the same padding that the returned FrameTransform adds on both axes.
        anyElement.setOffset(width + padding,height +padding );

        int left=(editorSize.width-(width+padding))/2;
        int top=(editorSize.height-(height+padding))/2;
        int originX=0;
        int originY=0;
        MatrixData matrix;
        // A saved matrix is reused only when reset is false and the element is a
        // BaseFramesCollection2 that already has a layout matrix. Otherwise the frame is centered
        // again.
        if(!reset && anyElement instanceof BaseFramesCollection2 &&((BaseFramesCollection2)anyElement).layoutState!=null
                && ((BaseFramesCollection2) anyElement).layoutState.matrixData!=null ){
            matrix=anyElement.computeLayoutState().matrixData;
            // Keeps the element's relative center when the editor size changes. A center of
            // (200,100) in a previous 400x400 editor gives fractions 0.5 and 0.25. In an 800x600
            // editor that is (400,150), and half of the padded frame is then subtracted to get the
            // top-left translation.
            if(lastParentSize!=null && lastParentSize.width>0){
                Point pt=anyElement.computeLayoutState().getCenter();
                PointF sf=new PointF(((float) pt.x)/lastParentSize.width,((float) pt.y)/lastParentSize.height);
                Point ptNew=new Point((int)(sf.x*realW),(int)(sf.y*realH));
                int centerX=ptNew.x-(width+padding)/2;
                int centery=ptNew.y-(height+padding)/2;
                originX=centerX;
                originY=centery;
                matrix.translatex=originX;
                matrix.translatey=originY;
                }
        }
        else{
            matrix=new MatrixData();
            matrix.translatex=left;
            matrix.translatey=top;
        }

         // updateResultLayout subtracts the padding again, so the result view matches the unpadded
         // content size.
         return new FrameTransform(width+padding, height+padding,matrix);
    }



    public MyGifMaker.GifTag frameGenerator;
    public Timer hideTimer;
    /**
     * One step of editor history. beforeItem is the item actually shown (possibly a delegate), and
     * afterItem is the item handed to setCurrentItem. The old* fields stay unset until another
     * entry is pushed on top of this one, and restoreEntry reads them.
     */
    public static class UndoEntry {
        public FrameSelectRange owner;
        public FrameCollection beforeItem;
        public FrameTransform transform;
        public FrameTransform oldTransform;
        public FrameCollection afterItem;
        /**
         * owner is read from beforeItem when the entry is created, and undo and redo later attach
         * and select under it.
         */
        public UndoEntry(FrameCollection beforeItem, FrameCollection afterItem, FrameTransform transform, MyUndoManager undoManager){
            this.beforeItem=beforeItem;
            this.transform=transform;
            this.afterItem=afterItem;
            owner=beforeItem.getOwner();
            this.undoManager=undoManager;
        }
        public MyUndoManager undoManager;
        public MySize oldEditorSize;
        public MySize oldParentSize;
    }
    public FrameLayout frameLayout;
    public ImageView moveLockView;//锁定项目区域
    public WeakReference<Frame> resultCallbackRef;
    /**
     * Starts at 800x800 and is replaced in setCurrentItem by the item size passed through
     * shrinkToFit with an 800x800 bound. GifFrameCache receives each new value.
     */
    public MySize parentSize=new MySize(800,800);

    /**
     * Hit test in the element's own space. The translation is moved by half the frame size so the
     * matrix maps a frame centered on the origin. The touch point is mapped back through the
     * inverse, then tested against a rectangle centered at zero. Example: a 100x50 frame at
     * translate (10,20) with no rotation maps the point (60,45) to (0,0), which is inside. A
     * matrix that cannot be inverted gives false.
     */
    public static boolean isPointInside(CollectionElement ele,float x,float y){
        FrameTransform frameInfo = ele.computeLayoutState();
        if(frameInfo==null){
            return false;
        }
        // Works on a copy so the shift by half the size never changes the element's own layout
        // matrix.
        MatrixData matrixData=new MatrixData(frameInfo.matrixData);//复制
        float w = frameInfo.size.width/2.0f;
        float h = frameInfo.size.height/2.0f;
        matrixData.translatex+=w;
        matrixData.translatey+=h;
        Matrix m=new Matrix();
        if(matrixData.getMatrix(null).invert(m)){
            float[] ffs=new float[]{x,y};
            m.mapPoints(ffs);
            RectF r=new RectF(-w,-h,w,h);
            return  r.contains(ffs[0],ffs[1]);
        }
        return  false;
    }

    /**
     * Used by the touch listener for handles that are not visible.
     */
    public static boolean containsPoint(CollectionElement ele,float x,float y){
         return  isPointInside(ele,x,y);
    }
    public float lastTouchX;
    public float lastTouchY;
    /**
     * Stays 20 only until init, which turns 20 dp into pixels.
     */
    public int padding=20;
    /**
     * activeTarget and moved persist across the events of one gesture. The down event picks the
     * target, and up or cancel clears it.
     */
    public View.OnTouchListener touchListener=new OnTouchListener() {
        public CollectionElement activeTarget;
        public boolean moved=false;
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            int action = motionEvent.getAction();
            float x=motionEvent.getX();
            float y=motionEvent.getY();
            boolean more=false;
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    Log.d(TAG,"onTouch: mParentView");
                    lastTouchX=x;
                    lastTouchY=y;
                    // A target left over from a gesture that never finished gets a synthetic
                    // cancel before a new target is chosen.
                    if(activeTarget!=null){
                        activeTarget.dispatchTouch(view, MotionEvent.obtain(motionEvent.getDownTime(), motionEvent.getEventTime(), MotionEvent.ACTION_CANCEL, x, y, 0));
                        activeTarget=null;
                    }
                    float posX = motionEvent.getX();
                    float posY = motionEvent.getY();
                    List<CollectionElement> sortedHandles = currentItem.getSortedHandles();
                    List<CollectionElement> rs=new ArrayList<CollectionElement>();
                    // Scans from the end of the sorted list, so rs.get(0) is the match latest in
                    // that order. Visible handles use their own hitTest, and hidden ones use the
                    // geometric test.
                    for(int i=sortedHandles.size()-1;i>=0;i--){
                        CollectionElement dd = sortedHandles.get(i);
                        boolean hit= dd.isVisible()?dd.hitTest((int)posX,(int)posY):containsPoint(dd,posX,posY);
                        if(hit){
                            rs.add(dd);
                        }
                    }
                    if(rs.size()>0){
                        CollectionElement target = rs.get(0);
                        activeTarget = target;
                        // A hidden handle that is hit is passed to moveHandle before it receives
                        // the down event.
                        if(!target.isVisible()){
                             currentItem.moveHandle(target,false);
                        }
                        more = activeTarget.onTouchChild(view, motionEvent);
                    }
                    // When no handle matches, the item itself becomes the target if the touch
                    // lands on it.
                    if(activeTarget==null && currentItem.hitTest((int)posX,(int)posY)){
                         activeTarget=currentItem;
                         more = activeTarget.onTouchChild(view, motionEvent);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    more=false;
                    if(activeTarget!=null){
                        more=    activeTarget.dispatchTouchEvent(view,motionEvent);
                        activeTarget=null;
                    }else{//事件没有被消费抛给上层
                        // A tap on empty space (no target, not moved) asks the host to clear its
                        // selection.
                        if(!moved){
                            callbackRef.get().clearSelection();
                        }
                        more=false;
                    }
                    moved=false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float sub_x = x - lastTouchX;
                    float sub_y = y - lastTouchY;
                    // The 3 dp threshold is measured from the previous event, because lastTouchX
                    // and lastTouchY are updated on every move, not from the down point.
                    if(Math.abs(sub_x)> DeviceUtils2.toPixels(3,getContext())||Math.abs(sub_y)>DeviceUtils2.toPixels(3,getContext())){
                        moved=true;
                    }
                    more=true;
                    if(activeTarget!=null){
                        more=    activeTarget.onTouchHandle(view,motionEvent);
                    }
                    lastTouchX=x;
                    lastTouchY=y;
                    break;
                // With a target, cancel is dispatched and the gesture is cleared. Without one,
                // control falls through to default, which returns false.
                case MotionEvent.ACTION_CANCEL:
                    if(activeTarget!=null){
                        more=    activeTarget.dispatchTouch(view,motionEvent);
                        activeTarget=null;
                        break;
                    }
                default:
                    more=false;
                    if(activeTarget!=null){
                        more=    activeTarget.onTouchHandle(view,motionEvent);
                    }
            }
            return  more;
        }
    };

    /**
     * Lets child views draw outside the editor bounds, and turns padding into pixels for this
     * screen.
     */
    public void init(Context context){
        setClipChildren(false);
        setClipToPadding(false);
        padding = DeviceUtils2.toPixels(20, context);
    }

    /**
     * Fits the requested content size into this view's current pixel size, then lays out the
     * editor frame at that size.
     */
    public void setEditorSize(int width,int height){
        MySize displaySize = new MySize(width,height);
        MySize size = BitmapUtils.fitInside(displaySize,getWidth(),getHeight());
        layoutEditor(size);
    }

    /**
     * Creates the frame layout once, then on every call sets editorSize and sizes and clips the
     * frame layout to exactly that size, centered in this view.
     */
    public final void layoutEditor(MySize size) {
        if (frameLayout == null) {
                frameLayout = new FrameLayout(getContext()){
                    @Override
                    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                        ViewGroup.LayoutParams lp= getLayoutParams();
                        // In frame preview mode, a positive size set in the layout params is
                        // forced as an exact measure instead of the size the parent offers.
                        if(framePreview && lp != null && lp.width >0 && lp.height>0){
                            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(lp.width, View.MeasureSpec.EXACTLY);
                            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY);
                        }
                        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    }
                };
                frameLayout.setBackgroundResource(R.drawable.repeat_bg);
                addView(frameLayout);
        }
        editorSize = size;
        int width = size.width;
        int height = size.height;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,height);
        frameLayout.setClipBounds(new Rect(0,0,width,height));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        frameLayout.setLayoutParams(params);
        frameLayout.setOnTouchListener(touchListener);
        frameLayout.setClickable(true);
        // The lock button is created once. It starts selected while the item is set read-only, and
        // each click flips both, so the button's selected state always equals the read-only flag.
        // currentItem must already be set the first time this runs.
        if(moveLockView==null){
            moveLockView = new SafeImageView(getContext());
            moveLockView.setVisibility(GONE);
            moveLockView.setClickable(false);
            moveLockView.setSelected(true);
            currentItem.setReadOnly(true);
            frameLayout.addView(moveLockView);
            moveLockView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            moveLockView.setImageResource(R.drawable.move_lock_bt_selector);
            moveLockView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean selected = moveLockView.isSelected();
                    moveLockView.setSelected(!selected);
                    currentItem.setReadOnly(!selected);
                }
            });
        }
        // The button is re-sized to 28 dp and placed 20 dp from the top-left corner on every
        // layout.
        int size1= DeviceUtils2.toPixels(28, getContext());
        FrameLayout.LayoutParams _params=new FrameLayout.LayoutParams(size1,size1);
        _params.gravity = Gravity.LEFT|Gravity.TOP;
        _params.topMargin = DeviceUtils2.toPixels(20, getContext());
        _params.leftMargin = DeviceUtils2.toPixels(20,getContext());
        moveLockView.setLayoutParams(_params);
    }
    public ImageView resultView;
    /**
     * Each call adds another SafeImageView to the frame layout, and the field points to the newest
     * one. setCurrentItem calls this on every item switch.
     */
    public void initResultView() {
        resultView = new SafeImageView(getContext());
        resultView.setBackgroundColor(0);
        resultView.setClickable(false);
        frameLayout.addView(resultView);
    }
    public WeakReference<EditHost> callbackRef;
    /**
     * callbackRef is assigned before the state check, so a second call replaces the host and then
     * throws.
     */
    public void initWorkSpace(EditHost editHosts) {
        callbackRef = new WeakReference<EditHost>(editHosts);
        Preconditions.checkState(workSpaceLayout==null,"initWorkSpace is called many times");
        workSpaceLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        params.addRule(CENTER_IN_PARENT);
        workSpaceLayout.setBackgroundColor(0);
        workSpaceLayout.setClipChildren(false);
        workSpaceLayout.setClipToPadding(false);
        workSpaceLayout.setId(R.id.mLayerid);
        workSpaceLayout.setLayoutParams(params);
        addView(workSpaceLayout);
        workSpaceLayout.setClickable(false);
    }

    /**
     * Removes the padding added by createItemTransform and pins the view to the top-left of the
     * frame layout.
     */
    public void updateResultLayout(FrameTransform transform){
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(transform.getWidth()-padding, transform.getHeight()-padding);
        params.gravity = Gravity.LEFT|Gravity.TOP;
        resultView.setLayoutParams(params);
        resultView.setBackgroundColor(0);
    }
    /**
     * Hides the item and renders the frame's bitmap on a background thread, then shows it on the
     * main thread. A timer hides it again after 1000 ms. resultCallbackRef is checked on both
     * threads, so a bitmap finishes only for the most recently requested frame and earlier
     * requests are dropped.
     */
    public  void showResult(Frame frame){
         this.resultCallbackRef=new WeakReference<Frame>(frame);
         if(getCurrentItem().isVisible()){
             getCurrentItem().hide();
         }
         if(hideTimer!=null) {
             hideTimer.cancel();
             hideTimer = null;
         }
        Runnable runnable = new Runnable() {
            public void run() {
                if(resultCallbackRef.get()==frame) {
                    AppLog.debug("MyEditorView", "getResultBitmap前");
                    final Bitmap bitmap = frame.getBitmap(true);
                    AppLog.debug("MyEditorView", "getResultBitmap后");
                    // A missing or recycled bitmap ends the request, leaving the item hidden and
                    // no timer scheduled.
                    if (bitmap == null || bitmap.isRecycled()) {
                        return;
                    }
                    Runnable mainRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (resultCallbackRef.get() == frame) {
                                AppLog.debug("MyEditorView", "bitmap" + bitmap.isRecycled());
                                resultView.setImageBitmap(bitmap);
                                if (hideTimer != null) {
                                    hideTimer.cancel();
                                    hideTimer = null;
                                }
                                hideTimer = new Timer();
                                // The timer runs on its own thread, so hideResult is posted back
                                // to the main thread before it touches views.
                                hideTimer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        Runnable runnable = new Runnable() {
                                            @Override
                                            public void run() {
                                                hideResult();
                                            }
                                        };
                                        ThreadUtils.runOnMainLater(runnable);
                                    }
                                }, 1000);
                            }
                        }
                    };
                    ThreadUtils.runOnMain(mainRunnable);
                }
            }
        };
        ThreadUtils.runInBackground(runnable);
    }
    /**
     * Reverses showResult: shows the item again, hides the result view and cancels any pending
     * hide.
     */
    public void hideResult() {
        if(!getCurrentItem().isVisible()) {
            getCurrentItem().show();
        }
        resultView.setVisibility(GONE);
        if(hideTimer!=null) {
            hideTimer.cancel();
            hideTimer = null;
        }
    }

    /**
     * Pops every entry and hides each entry's item. The cached undo managers are left as they are.
     */
    public void clearHistory() {
        if(history.size()>=1) {
            do {
                UndoEntry top = history.pop();
                top.beforeItem.hide();
            } while (history.size() > 0);
        }
    }
    public FrameCollection redo() {
        if(history.size()<2){
            return  null;
        }
        // Returns null unless an entry remains below the one popped, because peek is then called
        // on it.
        UndoEntry redo=history.pop();
        // The entry left on top after the pop is the state to return to. restoreEntry lays it out
        // again at the end.
        UndoEntry lastEntry = history.peek();
        FrameCollection newItem=null;
        if(redo!=null){
            // The popped item is rendered into a new item. It gets the saved owner, playing,
            // selection, the default click listener and the saved transform, and is then placed in
            // WorkItemCache.
            newItem = redo.beforeItem.render();
            if(redo.owner!=null){
                newItem.setOwner(redo.owner);
            }
            if(history.size()>0){
                newItem.setPlaying(true);
                newItem.setSelected(true);
                newItem.setClickListener(defaultLayer);
            }
            if(redo.transform!=null){
                newItem.applyLayoutState(redo.transform);
            }
            // Both the popped item and the rendered one are hidden, because restoreEntry shows
            // only the remaining top item.
            redo.beforeItem.setVisible(false);
            redo.beforeItem.hide();
            WorkItemCache.getInstance().putItem(newItem);
            if (newItem != null && newItem != redo.beforeItem) {
                newItem.setVisible(false);
                newItem.hide();
            }
            // The rendered item is attached into the remaining top item under the popped entry's
            // owner and selected there.
            history.peek().beforeItem.attachFrame(newItem,redo.owner);
            history.peek().beforeItem.selectFrame(redo.owner);
        }
        restoreEntry(lastEntry);
        return  newItem;
    }

    public FrameCollection undo(){
        // As redo: the entry popped must leave one below it, whose item takes the undone one back.
        if(history.size()<2){
            return  null;
        }
        UndoEntry undo = history.pop();
        FrameCollection newItem=null;
        if(undo!=null) {
            // Unlike redo, the item handed to setCurrentItem is reused as it is, not rendered
            // again.
            newItem = undo.afterItem;
            if(history.size()>0){
                newItem.setSelected(true);
                newItem.setPlaying(true);
                newItem.setClickListener(defaultLayer);
            }
            if (undo.transform != null) {
                newItem.applyLayoutState(undo.transform);
            }
            WorkItemCache.getInstance().putItem(newItem);
            undo.beforeItem.setVisible(false);
            undo.beforeItem.hide();
            // When a delegate was shown instead of the handed-in item, both get hidden.
            if (undo.afterItem != undo.beforeItem) {
                undo.afterItem.setVisible(false);
                undo.afterItem.hide();
            }
            history.peek().beforeItem.attachFrame(newItem,undo.owner);
            history.peek().beforeItem.selectFrame(undo.owner);
        }
        // Entries below the top always have their old sizes and transform, because pushing the
        // entry above them filled those fields.
        restoreEntry(history.peek());
        return  newItem;
    }
    /**
     * Switches the editor to a new item and records the step. The current top entry must be
     * snapshotted before the new entry is pushed, because restoreEntry later reads that snapshot
     * from the entry below.
     */
    public  void setCurrentItem(FrameCollection newItem){
        if(currentItem ==newItem){//保持设置新的item 一致性
            return;
        }
        if(currentItem !=null){
            currentItem.hide();
        }
        //原有记录
        if(history.size()>0){
            // The previous item records the new one as its child, and then the outgoing item's
            // transform, the editor size and the parent size are copied onto that entry.
            history.peek().beforeItem.setChildItem(newItem);
            UndoEntry top = history.peek();
            top.oldTransform=new FrameTransform(currentItem.computeLayoutState());
            top.oldEditorSize=new MySize(editorSize);
            top.oldParentSize=new MySize(parentSize);
        }
        // A copy of the new item's own transform, taken before any layout here changes it. Undo
        // and redo apply it again from the entry.
        FrameTransform itemTransform = newItem.computeLayoutState();
        if(itemTransform!=null){
            itemTransform = new FrameTransform(itemTransform);
        }

        callbackRef.get().clearBitmap();
        // The item shown can be a delegate rather than newItem itself. Every later step works on
        // the delegate.
        currentItem = newItem.getDelegate();
        parentSize.width = newItem.getWidth();
        parentSize.height = newItem.getHeight();
        FrameTransform transform = null;
        parentSize = BitmapUtils.shrinkToFit(parentSize,800,800);
        GifFrameCache.updateDecodeSize(parentSize);
        // The editor is sized from the item's raw size, while the decode size uses the shrunk
        // parentSize.
        setEditorSize(newItem.getWidth(),newItem.getHeight());
        initResultView();
        // A delegate keeps its own layout state. The item itself gets a freshly centered transform
        // with reset set.
        if(currentItem!=newItem){
            transform = currentItem.computeLayoutState();
            if(history.size()>0){
                history.peek().beforeItem.setChildItem(currentItem);
            }
        }
        else{
            transform =  createItemTransform(currentItem,true,false);

        }
        WorkItemCache.getInstance().putItem(currentItem);

        //新的item的操作记录;
        UndoEntry entry = new UndoEntry(currentItem,newItem,itemTransform,getUndoManager(newItem));
        history.push(entry);
        // While being edited, the item is laid out, stopped and unselected before it is shown.
        currentItem.applyLayoutState(transform);
        currentItem.setPlaying(false);
        currentItem.setSelected(false);
        currentItem.show();
        activeItem = currentItem;
        updateResultLayout(transform);
    }
    /**
     * A null entry clears currentItem and activeItem and returns. Otherwise the saved parent size,
     * editor size and item transform are applied in that order, since layoutEditor sets editorSize
     * before the transform is used.
     */
    public final void restoreEntry(UndoEntry undo){
        callbackRef.get().clearBitmap();
        currentItem = undo==null?null:undo.beforeItem;
        activeItem = currentItem;
        if(undo==null){
            return;
        }
        parentSize = undo.oldParentSize;
        GifFrameCache.updateDecodeSize(parentSize);
        layoutEditor(undo.oldEditorSize);
        currentItem.applyLayoutState(undo.oldTransform);
        updateResultLayout(undo.oldTransform);
        currentItem.show();
    }
    /**
     * Field initializers run after the superclass constructor, so getContext() already returns the
     * constructor's context here.
     */
    public Background background=new ColorBackground(getContext(),Color.TRANSPARENT);
    public MySize editorSize=new MySize();
    public void setBackground(Background background){
        this.background=background;
        // The frame layout's pixel size is divided by the default density before building the
        // drawable. It is 0 if the layout has not been measured yet.
        int wdt = (int)(frameLayout.getWidth()/DeviceUtils2.getDefaultDensity());
        int heg = (int)(frameLayout.getHeight()/DeviceUtils2.getDefaultDensity());
        frameLayout.setBackground(background.createDrawable(wdt,heg));
    }
    public ClickListener defaultLayer;
    /**
     * In eraser mode the workspace gets no touch routing. Otherwise it shares the same listener as
     * the frame layout, including its per-gesture state.
     */
    public void setEraserAction(boolean eraser){
        if(eraser){
            workSpaceLayout.setClickable(false);
            workSpaceLayout.setOnTouchListener(null);
        }
        else{
            workSpaceLayout.setClickable(true);
            workSpaceLayout.setOnTouchListener(touchListener);
        }
    }
    public MyEditorView(Context context) {
        super(context);
        init(context);
    }

    public MyEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MyEditorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    public boolean previewEnabled;
    /**
     * Clears any old image and raises the result view above the item. previewEnabled records
     * whether the current item is attached.
     */
    public void showPreview() {
        resultView.setImageBitmap(null);
        resultView.bringToFront();
        resultView.setVisibility(VISIBLE);
        previewEnabled =getCurrentItem().isAttached();
    }
    public boolean framePreview;
    /**
     * Requests a new layout only when the flag changes. The frame layout's onMeasure reads
     * framePreview.
     */
    public void setFramePreviewLayout( boolean enable) {
        if(framePreview!=enable){
           framePreview=enable;
           if(frameLayout!=null){
               frameLayout.requestLayout();
           }
        }
    }
    public final  String TAG="MyEditorView";
    public  void setGenerateFrameHandler(MyGifMaker.GifTag handler){
         this.frameGenerator=handler;
    }
    /**
     * The top entry is always the state being edited. undo and redo need at least two entries.
     */
    public Stack<UndoEntry> history=new Stack<UndoEntry>();
    public Map<String,MyUndoManager> undoManagers=new HashMap<>();
    /**
     * The editor size from before the most recent parent size change. Centers are rescaled from
     * it.
     */
    public MySize lastParentSize;
    /**
     * Both cases reset the frame to the center. Only the sizing method differs.
     */
    public void setTopWorkItemScaleType(ImageView.ScaleType scaleType) {
        FrameTransform transform;
        if(scaleType.equals(ImageView.ScaleType.CENTER_CROP)){
            transform = createItemTransform(currentItem,true,true);
        }
        else{
            transform = createItemTransform(currentItem,true,false);
        }
        currentItem.applyLayoutState(transform);
        // Groups also get presetTransform after the new frame is applied.
        if(currentItem instanceof BaseFramesCollection) {
            BaseFramesCollection group=(BaseFramesCollection)currentItem;
            group.presetTransform();
        }
        updateResultLayout(transform);
    }
    /**
     * Does nothing when the size is unchanged. lastParentSize must capture the old editorSize
     * before setEditorSize replaces it, so the old-to-new mapping below still has both sizes.
     */
    public  void setmParentViewSize(final  int width,final  int height){
        if(parentSize.width!=width || parentSize.height!=height){
           parentSize.width=width;
           parentSize.height=height;
           GifFrameCache.updateDecodeSize(parentSize);
            lastParentSize=new MySize(editorSize);
           setEditorSize(width,height);
            FrameTransform transform = createItemTransform(currentItem, false,false);
            currentItem.applyLayoutState(transform);
            updateResultLayout(transform);
            //更新item尺寸位置
            List<CollectionElement> handles = currentItem.getHandles();
            // Each handle keeps its relative center. A center at (100,200) in an old 400x400
            // editor becomes (200,300) in an 800x600 one, and half the handle's size is then
            // subtracted.
            for(CollectionElement ele:handles){
                MatrixData matrixData = ele.computeLayoutState().matrixData;
                if(matrixData!=null && lastParentSize!=null && lastParentSize.width>0){
                    Point pt=ele.computeLayoutState().getCenter();
                    PointF sf=new PointF(((float) pt.x)/lastParentSize.width,((float) pt.y)/lastParentSize.height);
                    Point ptNew=new Point((int)(sf.x*editorSize.width),(int)(sf.y*editorSize.height));
                    int centerX=ptNew.x-ele.computeLayoutState().getWidth()/2;
                    int centery=ptNew.y-ele.computeLayoutState().getHeight()/2;
                    matrixData.translatex=centerX;
                    matrixData.translatey=centery;
                }
                // Each handle keeps its own size, and only its translation changes.
                ele.applyLayoutState(new FrameTransform(ele.computeLayoutState().getWidth(),ele.computeLayoutState().getHeight(),matrixData));
            }

        }
    }

    /**
     * bringToFront keeps the button above item views added after it.
     */
    public void setMoveLockVisible(boolean hasTextFrames) {
        moveLockView.setVisibility(hasTextFrames?VISIBLE:GONE);
        moveLockView.bringToFront();
    }

    /** The editor's current state: the newest entry of its history (the item being edited), null before the first. */
    public UndoEntry getCurrentState() {
        return history.isEmpty() ? null : history.peek();
    }
}
