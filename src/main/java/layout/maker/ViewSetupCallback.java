package layout.maker;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.SegmentActionAdapter;
import app.segment.SegmentAdapter;
import app.segment.SegmentTouchCallback;
import callback.ResultCallback;
import com.elrirel.R;
import com.elrirel.utils.ColorPickerView;
import com.elrirel.utils.DeviceUtils2;
import display.ScreenUtil;

/**
 * Runs once the panel layout has been inflated: it looks up views, wires the listeners and stores
 * shared views on the fragment.
 */
public class ViewSetupCallback implements ResultCallback<View> {
    public final MyGifMakerFragment fragment;

    public ViewSetupCallback(MyGifMakerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(View frameLayout) {
        final LinearLayout segmentLayout = frameLayout.findViewById(R.id.segment_layout);
        final LinearLayout seekBarLayout = frameLayout.findViewById(R.id.seekBar_layout);
        final RelativeLayout orderLayout = frameLayout.findViewById(R.id.order_layout);
        final LinearLayout pictureChoose = frameLayout.findViewById(R.id.picture_choose_where);
        fragment.editToolsContainer = frameLayout.findViewById(R.id.exchange_layout);
        final LinearLayout cutLayout = frameLayout.findViewById(R.id.cut_layout);
        final LinearLayout deleteLayout = frameLayout.findViewById(R.id.delete_layout);
        final FrameLayout cutButton = frameLayout.findViewById(R.id.cut_action);
        final FrameLayout deleteButton = frameLayout.findViewById(R.id.delete_action);
        // Both action buttons start out selected.
        cutButton.setSelected(true);
        deleteButton.setSelected(true);
        cutButton.setOnClickListener(new CropClickListener(this));
        deleteButton.setOnClickListener(new DeleteFrameClickListener(this));

        final RelativeLayout bgChooseLayout = frameLayout.findViewById(R.id.picture_bg_colorchoose);
        final LinearLayout bgPickContainer = frameLayout.findViewById(R.id.picture_bg_colorpick);
        int displayWidth = fragment.getActivity().getWindowManager().getDefaultDisplay().getWidth();
        // The colour picker is 125 dp tall and as wide as the display.
        final ColorPickerView colorPicker = new ColorPickerView(fragment.getActivity(), DeviceUtils2.toPixels(125, fragment.getActivity()), displayWidth);
        colorPicker.setmListener(fragment.backgroundColorListener);
        bgPickContainer.addView(colorPicker);
        LinearLayout transparentColorBtn = frameLayout.findViewById(R.id.picture_bg_colortransparent);
        // Brought to the front so the transparent-colour button is drawn over the colour picker
        // added just above.
        transparentColorBtn.bringToFront();
        transparentColorBtn.setOnClickListener(new BackgroundColorClickListener(this));

        RecyclerView actionRecycler = frameLayout.findViewById(R.id.action_recycler);
        LinearLayoutManager actionManager = new LinearLayoutManager(fragment.getContext());
        actionManager.setOrientation(RecyclerView.HORIZONTAL);
        actionRecycler.setLayoutManager(actionManager);
        actionRecycler.setHasFixedSize(true);
        DisplayMetrics dm = new DisplayMetrics();
        fragment.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Each item in the action strip is one seventh of the screen width; for example, a 1080 px
        // display gives 154 px items, since integer division drops the remainder.
        fragment.overlayView = new SegmentActionAdapter(fragment.getContext(), dm.widthPixels / 7);
        fragment.overlayView.setItems(fragment.buildSegmentItems());
        actionRecycler.setAdapter(fragment.overlayView);

        fragment.normalPlayOption = frameLayout.findViewById(R.id.normal_order);
        fragment.emojiContainer = frameLayout.findViewById(R.id.reverse_order);
        fragment.frameCountText = frameLayout.findViewById(R.id.segmentcount);
        // Normal order is selected at start, so that option and reverse start in opposite states.
        fragment.normalPlayOption.setSelected(true);
        fragment.normalPlayOption.setOnClickListener(new NormalOrderClickListener(this));
        fragment.emojiContainer.setOnClickListener(new ReverseOrderClickListener(this));

        RecyclerView segmentRecycler = frameLayout.findViewById(R.id.segment_recycle);
        // The segment adapter must exist before the remove, click, add and move listeners are
        // attached to it below.
        fragment.editListener = new SegmentAdapter(frameLayout.getContext(), segmentRecycler, MyGifMakerFragment.getEditorView(fragment).getFrameCollection());
        fragment.editListener.setRemoveListener(new SegmentInsertListener(this));
        fragment.editListener.setSegmentClickListener(new SegmentSelectClickListener(this));

        View.OnClickListener addActionClick = new CutModeClickListener(this, segmentLayout, orderLayout, seekBarLayout, pictureChoose, bgChooseLayout, cutLayout, deleteLayout);

        fragment.editListener.setAddClickListener(addActionClick);
        fragment.editListener.setCanMoveChecker(new SegmentMoveListener(this));
        // The 4-column grid is not attached here; it is handed to the show-more listener together
        // with the linear manager.
        GridLayoutManager getGridLayoutManager = new GridLayoutManager(frameLayout.getContext(), 4);
        LinearLayoutManager getLinearLayoutManager = new LinearLayoutManager(fragment.getActivity());
        getLinearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        segmentRecycler.setLayoutManager(getLinearLayoutManager);
        SegmentTouchCallback segmentTouchCallback = new SegmentTouchCallback(fragment.editListener);
        segmentTouchCallback.setClearListener(fragment.editListener);
        // Drag and swipe are handled by the touch callback, which reports back to the segment
        // adapter.
        new ItemTouchHelper(segmentTouchCallback).attachToRecyclerView(segmentRecycler);
        segmentRecycler.setAdapter(fragment.editListener);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) segmentRecycler.getLayoutParams();
        // The segment list is a quarter of the value returned by the screen-size helper.
        params.height = ScreenUtil.getScreenSize(frameLayout.getContext()) / 4;

        segmentRecycler.setLayoutParams(params);

        // The seek bar and order panels take the segment panel's height, so the three can replace
        // one another in the same space.
        int linHeight = ((FrameLayout.LayoutParams) segmentLayout.getLayoutParams()).height;
        FrameLayout.LayoutParams params12 = (FrameLayout.LayoutParams) seekBarLayout.getLayoutParams();
        params12.height = linHeight;
        seekBarLayout.setLayoutParams(params12);
        FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) orderLayout.getLayoutParams();
        params1.height = linHeight;
        orderLayout.setLayoutParams(params1);
        LinearLayout changeHeight = frameLayout.findViewById(R.id.change_height);
        ImageView changeHeightDirection = frameLayout.findViewById(R.id.change_height_image);
        changeHeight.setOnClickListener(new ShowMoreClickListener(this, segmentRecycler, changeHeightDirection, getLinearLayoutManager, getGridLayoutManager, actionRecycler));

        fragment.speedSeekBar = frameLayout.findViewById(R.id.seekBar);
        // The seek bar range is 0 to 38, which gives 39 speed steps.
        fragment.speedSeekBar.setMax(38);
        fragment.delayText = frameLayout.findViewById(R.id.value);
        fragment.loopCountText = frameLayout.findViewById(R.id.name);
        TextView remindText = frameLayout.findViewById(R.id.remind_text);
        remindText.setText(fragment.getResources().getText(R.string.dontincreasespeedutiltoofast));
        fragment.speedSeekBar.setOnSeekBarChangeListener(new SpeedSeekBarListener(this));
        (frameLayout.findViewById(R.id.rladd_blank_bg)).setOnClickListener(new BlankBackgroundClickListener(this));
        (frameLayout.findViewById(R.id.rlcustom_camera)).setOnClickListener(new CameraClickListener(this));
        (frameLayout.findViewById(R.id.rlcustom_Gallery)).setOnClickListener(new AlbumClickListener(this));
        (frameLayout.findViewById(R.id.rlNet_Picture)).setOnClickListener(new NetworkImageClickListener(this));
        // Binding fragment views comes after the listeners and views it may read have been set up.
        fragment.bindViews(frameLayout);

        // Attached last because the listener needs every panel, including the reminder text
        // created above.
        fragment.overlayView.setOnSegmentClickListener(new SegmentSelectionListener(this, segmentLayout, orderLayout, seekBarLayout, pictureChoose, bgChooseLayout, cutLayout, deleteLayout, remindText));
    }
}
