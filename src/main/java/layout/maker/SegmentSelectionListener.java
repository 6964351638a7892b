/*
 * Switches the segment-editing toolbar between tools when a tool button is clicked while not
 * selected. The button's drawable id picks a branch that reports the choice, usually logs a page
 * action, and for tagged tools sets the fragment's currentText and shows that tag's ranges. Each
 * branch then makes one panel visible and hides the rest, including the fragment's
 * editToolsContainer, which only the exchange tool shows. The panels come in through the
 * constructor and do not change afterwards.
 */
package layout.maker;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrirel.R;

import java.util.List;

import app.editor.SegmentActionAdapter;

import app.lorrelin.AnalyticsTracker2;

import frame.range.FrameSelectRange;

import layout.common.EditorSegmentActionButton;

public class SegmentSelectionListener implements SegmentActionAdapter.OnSegmentClickListener {
    public final ViewSetupCallback viewSetup;
    /**
     * Each panel field is made visible by one or two tool branches and hidden by every other
     * branch, so a new tool has to set all of them in its own branch.
     */
    public final LinearLayout rangePanel;
    public final RelativeLayout reversePanel;
    public final LinearLayout speedPanel;
    public final LinearLayout addPanel;
    public final RelativeLayout colorPanel;
    public final LinearLayout cropPanel;
    public final LinearLayout deletePanel;
    /**
     * The speed and loop branches both show speedPanel, and each writes its own hint here, so the
     * hint is the only thing that tells the two modes apart on screen.
     */
    public final TextView hintText;

    public SegmentSelectionListener(ViewSetupCallback viewSetup, LinearLayout rangePanel, RelativeLayout reversePanel, LinearLayout speedPanel, LinearLayout addPanel, RelativeLayout colorPanel, LinearLayout cropPanel, LinearLayout deletePanel, TextView hintText) {
        this.viewSetup = viewSetup;
        this.rangePanel = rangePanel;
        this.reversePanel = reversePanel;
        this.speedPanel = speedPanel;
        this.addPanel = addPanel;
        this.colorPanel = colorPanel;
        this.cropPanel = cropPanel;
        this.deletePanel = deletePanel;
        this.hintText = hintText;
    }

    @Override
    public void onSegmentClick(EditorSegmentActionButton btn, boolean isSelected) {
        // When isSelected is true, the panels, tags and flags are left untouched; only the false
        // case reaches the branches below.
        if (!isSelected) {
            // index holds a drawable resource id, so tools are matched by their selector icons; a
            // value that matches none of them changes nothing.
            int index = btn.index;
            if (index == R.drawable.segment_image_selector) {
                // A button that is not attached to a window still switches panels but sends no
                // tool report; every branch sends its report before changing any state.
                if (btn.isAttachedToWindow()) {
                    MyGifMakerFragment.reportToolSelected(viewSetup.fragment, "frame_range");
                }
                // The frame-range tool edits no tagged range type, so currentText is cleared
                // instead of being set to a range name; pageCount and the range list are left
                // alone.
                viewSetup.fragment.currentText = null;
                AnalyticsTracker2.INSTANCE.trackPageAction("片段", "制作-片段编辑");
                rangePanel.setVisibility(View.VISIBLE);
                reversePanel.setVisibility(View.INVISIBLE);
                speedPanel.setVisibility(View.INVISIBLE);
                addPanel.setVisibility(View.INVISIBLE);
                // editToolsContainer belongs to the fragment rather than to this listener, but it
                // is hidden here just like the held panels.
                viewSetup.fragment.editToolsContainer.setVisibility(View.INVISIBLE);
                colorPanel.setVisibility(View.INVISIBLE);
                cropPanel.setVisibility(View.INVISIBLE);
                deletePanel.setVisibility(View.INVISIBLE);
            } else if (index == R.drawable.speed_image_selector) {
                if (btn.isAttachedToWindow()) {
                    MyGifMakerFragment.reportToolSelected(viewSetup.fragment, "speed");
                }

                // The frame-range bar is re-enabled only when the fragment is muted and not
                // editing. The reverse, crop, exchange, colour and delete branches repeat this
                // check, while the loop, add and replace branches skip it.
                if (viewSetup.fragment.isMuted && !MyGifMakerFragment.accessIsEditing(viewSetup.fragment)) {
                    viewSetup.fragment.setFrameRangeEnabled(true);
                }

                viewSetup.fragment.currentText = "Speed";
                // Lists the project's existing Speed ranges; getProject must return a project
                // here, because the call is made on it directly.
                List<FrameSelectRange> rangesByTag = viewSetup.fragment.getProject().findFramesByName("Speed");
                // showItems receives a tag together with that tag's ranges, and the same pairing
                // is used for reverse, crop, exchange, colour and delete.
                viewSetup.fragment.showItems("Speed", rangesByTag);
                AnalyticsTracker2.INSTANCE.trackPageAction("快慢", "制作-片段编辑");
                // A pageCount of 0 puts SpeedSeekBarListener in speed mode; it is set before
                // updatePlaybackControls runs.
                viewSetup.fragment.pageCount = 0;
                viewSetup.fragment.updatePlaybackControls();
                rangePanel.setVisibility(View.INVISIBLE);
                reversePanel.setVisibility(View.INVISIBLE);
                speedPanel.setVisibility(View.VISIBLE);
                addPanel.setVisibility(View.INVISIBLE);
                viewSetup.fragment.editToolsContainer.setVisibility(View.INVISIBLE);
                colorPanel.setVisibility(View.INVISIBLE);
                cropPanel.setVisibility(View.INVISIBLE);
                deletePanel.setVisibility(View.INVISIBLE);
                hintText.setText(R.string.dontincreasespeedutiltoofast);
            } else if (index == R.drawable.times_image_selector) {
                if (btn.isAttachedToWindow()) {
                    MyGifMakerFragment.reportToolSelected(viewSetup.fragment, "loop");
                }
                AnalyticsTracker2.INSTANCE.trackPageAction("循环次数", "制作-片段编辑");
                // A pageCount of 1 switches the shared seek bar to loop count in
                // SpeedSeekBarListener. Unlike the speed branch, this one leaves currentText and
                // the listed ranges as the previous tool set them.
                viewSetup.fragment.pageCount = 1;
                viewSetup.fragment.updatePlaybackControls();
                rangePanel.setVisibility(View.INVISIBLE);
                reversePanel.setVisibility(View.INVISIBLE);
                speedPanel.setVisibility(View.VISIBLE);
                addPanel.setVisibility(View.INVISIBLE);
                viewSetup.fragment.editToolsContainer.setVisibility(View.INVISIBLE);
                colorPanel.setVisibility(View.INVISIBLE);
                cropPanel.setVisibility(View.INVISIBLE);
                deletePanel.setVisibility(View.INVISIBLE);
                // getText keeps any styling in the string resource, which getString would drop.
                hintText.setText(viewSetup.fragment.getResources().getText(R.string.zeromeansloopplay));
            } else if (index == R.drawable.order_image_selector) {
                if (btn.isAttachedToWindow()) {
                    MyGifMakerFragment.reportToolSelected(viewSetup.fragment, "reverse");
                }

                if (viewSetup.fragment.isMuted && !MyGifMakerFragment.accessIsEditing(viewSetup.fragment)) {
                    viewSetup.fragment.setFrameRangeEnabled(true);
                }

                viewSetup.fragment.currentText = "Reverse";
                // Reverse ranges are listed the same way as in the speed branch.
                List<FrameSelectRange> rangesByTag = viewSetup.fragment.getProject().findFramesByName("Reverse");
                viewSetup.fragment.showItems("Reverse", rangesByTag);
                AnalyticsTracker2.INSTANCE.trackPageAction("倒序", "制作-片段编辑");
                rangePanel.setVisibility(View.INVISIBLE);
                reversePanel.setVisibility(View.VISIBLE);
                speedPanel.setVisibility(View.INVISIBLE);
                addPanel.setVisibility(View.INVISIBLE);
                viewSetup.fragment.editToolsContainer.setVisibility(View.INVISIBLE);
                colorPanel.setVisibility(View.INVISIBLE);
                cropPanel.setVisibility(View.INVISIBLE);
                deletePanel.setVisibility(View.INVISIBLE);
                // The current range decides the play-order marks: normalPlayOption is selected
                // when the range is not reversing and emojiContainer when it is, so exactly one of
                // the two ends up selected.
                FrameSelectRange currentRange = MyGifMakerFragment.getEditorView(viewSetup.fragment).getCurrentItem().getCurrentFrame();
                viewSetup.fragment.normalPlayOption.setSelected(!currentRange.isReversing());
                viewSetup.fragment.emojiContainer.setSelected(currentRange.isReversing());
            } else if (index == R.drawable.cut_image_selector) {
                if (btn.isAttachedToWindow()) {
                    MyGifMakerFragment.reportToolSelected(viewSetup.fragment, "crop");
                }

                // Crop repeats the muted-and-not-editing check, but this branch logs no page
                // action.
                if (viewSetup.fragment.isMuted && !MyGifMakerFragment.accessIsEditing(viewSetup.fragment)) {
                    viewSetup.fragment.setFrameRangeEnabled(true);
                }

                // The same FrameCrop name serves as currentText and as the lookup key for the
                // tool's ranges.
                viewSetup.fragment.currentText = "FrameCrop";
                List<FrameSelectRange> rangesByTag = viewSetup.fragment.getProject().findFramesByName("FrameCrop");
                viewSetup.fragment.showItems("FrameCrop", rangesByTag);
                rangePanel.setVisibility(View.INVISIBLE);
                reversePanel.setVisibility(View.INVISIBLE);
                speedPanel.setVisibility(View.INVISIBLE);
                addPanel.setVisibility(View.INVISIBLE);
                viewSetup.fragment.editToolsContainer.setVisibility(View.INVISIBLE);
                colorPanel.setVisibility(View.INVISIBLE);
                cropPanel.setVisibility(View.VISIBLE);
                deletePanel.setVisibility(View.INVISIBLE);
            } else if (index == R.drawable.add_image_selector) {
                if (btn.isAttachedToWindow()) {
                    MyGifMakerFragment.reportToolSelected(viewSetup.fragment, "segment_add");
                }

                AnalyticsTracker2.INSTANCE.trackPageAction("加入片段", "制作-片段编辑");
                // Add and replace share addPanel and differ only in eraserEnabled, which is true
                // for add and false for replace; neither tool changes currentText.
                viewSetup.fragment.eraserEnabled = true;
                rangePanel.setVisibility(View.INVISIBLE);
                reversePanel.setVisibility(View.INVISIBLE);
                speedPanel.setVisibility(View.INVISIBLE);
                addPanel.setVisibility(View.VISIBLE);
                viewSetup.fragment.editToolsContainer.setVisibility(View.INVISIBLE);
                colorPanel.setVisibility(View.INVISIBLE);
                cropPanel.setVisibility(View.INVISIBLE);
                deletePanel.setVisibility(View.INVISIBLE);
            } else if (index == R.drawable.replace_image_selector) {
                if (btn.isAttachedToWindow()) {
                    MyGifMakerFragment.reportToolSelected(viewSetup.fragment, "segment_replace");
                }

                AnalyticsTracker2.INSTANCE.trackPageAction("更换", "制作-片段编辑");
                // Replace only clears eraserEnabled; the panel it shows is the same one the add
                // tool uses.
                viewSetup.fragment.eraserEnabled = false;
                rangePanel.setVisibility(View.INVISIBLE);
                reversePanel.setVisibility(View.INVISIBLE);
                speedPanel.setVisibility(View.INVISIBLE);
                addPanel.setVisibility(View.VISIBLE);
                viewSetup.fragment.editToolsContainer.setVisibility(View.INVISIBLE);
                colorPanel.setVisibility(View.INVISIBLE);
                cropPanel.setVisibility(View.INVISIBLE);
                deletePanel.setVisibility(View.INVISIBLE);
            } else if (index == R.drawable.exchange_image_selector) {
                if (btn.isAttachedToWindow()) {
                    MyGifMakerFragment.reportToolSelected(viewSetup.fragment, "segment_exchange");
                }

                if (viewSetup.fragment.isMuted && !MyGifMakerFragment.accessIsEditing(viewSetup.fragment)) {
                    viewSetup.fragment.setFrameRangeEnabled(true);
                }

                AnalyticsTracker2.INSTANCE.trackPageAction("交换位置", "制作-片段编辑");
                // Exchange ranges are listed the same way as for the other tagged tools, before
                // the panels switch.
                viewSetup.fragment.currentText = "Exchange";
                List<FrameSelectRange> rangesByTag = viewSetup.fragment.getProject().findFramesByName("Exchange");
                viewSetup.fragment.showItems("Exchange", rangesByTag);
                rangePanel.setVisibility(View.INVISIBLE);
                reversePanel.setVisibility(View.INVISIBLE);
                speedPanel.setVisibility(View.INVISIBLE);
                addPanel.setVisibility(View.INVISIBLE);
                // This is the only branch that shows editToolsContainer, and the only one that
                // calls refreshSegmentSelection once the panels are set.
                viewSetup.fragment.editToolsContainer.setVisibility(View.VISIBLE);
                colorPanel.setVisibility(View.INVISIBLE);
                cropPanel.setVisibility(View.INVISIBLE);
                deletePanel.setVisibility(View.INVISIBLE);
                viewSetup.fragment.refreshSegmentSelection();
            } else if (index == R.drawable.bgcolor_image_selector) {
                if (btn.isAttachedToWindow()) {
                    MyGifMakerFragment.reportToolSelected(viewSetup.fragment, "background_color");
                }

                if (viewSetup.fragment.isMuted && !MyGifMakerFragment.accessIsEditing(viewSetup.fragment)) {
                    viewSetup.fragment.setFrameRangeEnabled(true);
                }

                viewSetup.fragment.currentText = "Background";
                List<FrameSelectRange> rangesByTag = viewSetup.fragment.getProject().findFramesByName("Background");
                // Background is the same range name that BackgroundColorAction passes to
                // findOrCreateFrame, so ranges created by colour changes appear in this list.
                viewSetup.fragment.showItems("Background", rangesByTag);
                AnalyticsTracker2.INSTANCE.trackPageAction("背景颜色", "制作-片段编辑");
                rangePanel.setVisibility(View.INVISIBLE);
                reversePanel.setVisibility(View.INVISIBLE);
                speedPanel.setVisibility(View.INVISIBLE);
                addPanel.setVisibility(View.INVISIBLE);
                colorPanel.setVisibility(View.VISIBLE);
                viewSetup.fragment.editToolsContainer.setVisibility(View.INVISIBLE);
                cropPanel.setVisibility(View.INVISIBLE);
                deletePanel.setVisibility(View.INVISIBLE);
            } else if (index == R.drawable.delete_image_selector) {
                if (btn.isAttachedToWindow()) {
                    MyGifMakerFragment.reportToolSelected(viewSetup.fragment, "frame_delete");
                }

                if (viewSetup.fragment.isMuted && !MyGifMakerFragment.accessIsEditing(viewSetup.fragment)) {
                    viewSetup.fragment.setFrameRangeEnabled(true);
                }

                // Delete ranges are listed before deletePanel is shown.
                viewSetup.fragment.currentText = "Delete";
                List<FrameSelectRange> rangesByTag = viewSetup.fragment.getProject().findFramesByName("Delete");
                viewSetup.fragment.showItems("Delete", rangesByTag);
                AnalyticsTracker2.INSTANCE.trackPageAction("删除", "制作-片段编辑");
                rangePanel.setVisibility(View.INVISIBLE);
                reversePanel.setVisibility(View.INVISIBLE);
                speedPanel.setVisibility(View.INVISIBLE);
                addPanel.setVisibility(View.INVISIBLE);
                colorPanel.setVisibility(View.INVISIBLE);
                viewSetup.fragment.editToolsContainer.setVisibility(View.INVISIBLE);
                cropPanel.setVisibility(View.INVISIBLE);
                deletePanel.setVisibility(View.VISIBLE);
            }

        }
    }
}
