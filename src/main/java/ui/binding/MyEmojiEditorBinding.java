/*
 * Binds the activity_my_emoji_editor layout to one public final field per view, so callers read
 * views directly instead of searching for them. inflate creates the view tree and hands its root
 * to bind. bind resolves thirty-two child views by id in a fixed order and passes them, with the
 * root, to the constructor. bind either returns a binding with every field filled or throws a
 * NullPointerException naming the first id it could not find. The class holds no static state, so
 * each bind call does a fresh lookup on the view it is given.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elrirel.R;
import com.quadetra.view.FrameLineView;
import com.quadetra.view.FrameRangeSeekBarView;

import layout.common.SafeImageView;
import layout.maker.MyEditorView;
import layout.maker.ShowEraserSizeView;

public final class MyEmojiEditorBinding implements ViewBinding {

  /**
   * The inflated root itself. bind casts it to RelativeLayout, so the layout's top-level element
   * must be that class.
   */
  @NonNull
  public final RelativeLayout rootView;

  /**
   * Filled from R.id.Emoji_Editor_fragment_container, whose spelling differs from the field name.
   * Renaming either side means updating the lookup in bind to keep them paired.
   */
  @NonNull
  public final FrameLayout emojiFragmentContainer;

  @NonNull
  public final RelativeLayout activityContent;

  @NonNull
  public final Button addNewRange;

  @NonNull
  public final LinearLayout assistView;

  /**
   * Filled from R.id.bg_frame_listview.
   */
  @NonNull
  public final RecyclerView bgFrameListView;

  @NonNull
  public final RecyclerView bottomSelect;

  @NonNull
  public final FrameLayout bottomSelectLy;

  @NonNull
  public final ImageButton btnCancel;

  /**
   * A FrameLayout, not a Button. If the layout declares another class under btn_ok, the typed
   * assignment in bind throws ClassCastException.
   */
  @NonNull
  public final FrameLayout btnOk;

  @NonNull
  public final MyEditorView createImage;

  @NonNull
  public final LinearLayout drawLayout;

  @NonNull
  public final RelativeLayout editBottomView;

  @NonNull
  public final ShowEraserSizeView eraserSizeView;

  @NonNull
  public final TextView frameCount;

  @NonNull
  public final FrameLineView frameLineView;

  @NonNull
  public final LinearLayout frameMode;

  @NonNull
  public final TextView frameName;

  @NonNull
  public final TextView framePosition;

  @NonNull
  public final LinearLayout frameText;

  @NonNull
  public final TextView gifSaveLabel;

  @NonNull
  public final RelativeLayout imageRelativeLayout;

  @NonNull
  public final FrameLayout previewAction;

  /**
   * Filled from R.id.previewbar.
   */
  @NonNull
  public final FrameLayout previewBar;

  @NonNull
  public final Button redo;

  @NonNull
  public final LinearLayout segmentMode;

  /**
   * Unlike the plain Buttons undo, redo, addNewRange and saveButton, this is a ToggleButton, so it
   * also carries a checked state.
   */
  @NonNull
  public final ToggleButton selectMode;

  @NonNull
  public final FrameRangeSeekBarView timeLineBar;

  /**
   * Filled from R.id.top, not from an id named after the field.
   */
  @NonNull
  public final RelativeLayout topLayout;

  @NonNull
  public final SafeImageView transparentLayer;

  @NonNull
  public final Button undo;

  /**
   * Declared as plain View, so bind accepts any view class found under R.id.action_bar.
   */
  @NonNull
  public final View actionBar;

  /**
   * Filled from R.id.save_bt.
   */
  @NonNull
  public final Button saveButton;

  public MyEmojiEditorBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout emojiFragmentContainer, @NonNull RelativeLayout activityContent,
      @NonNull Button addNewRange, @NonNull LinearLayout assistView,
      @NonNull RecyclerView bgFrameListView, @NonNull RecyclerView bottomSelect,
      @NonNull FrameLayout bottomSelectLy, @NonNull ImageButton btnCancel,
      @NonNull FrameLayout btnOk, @NonNull MyEditorView createImage,
      @NonNull LinearLayout drawLayout, @NonNull RelativeLayout editBottomView,
      @NonNull ShowEraserSizeView eraserSizeView, @NonNull TextView frameCount,
      @NonNull FrameLineView frameLineView, @NonNull LinearLayout frameMode,
      @NonNull TextView frameName, @NonNull TextView framePosition,
      @NonNull LinearLayout frameText, @NonNull TextView gifSaveLabel,
      @NonNull RelativeLayout imageRelativeLayout, @NonNull FrameLayout previewAction,
      @NonNull FrameLayout previewBar, @NonNull Button redo, @NonNull LinearLayout segmentMode,
      @NonNull ToggleButton selectMode, @NonNull FrameRangeSeekBarView timeLineBar,
      @NonNull RelativeLayout topLayout, @NonNull SafeImageView transparentLayer,
      @NonNull Button undo, @NonNull View actionBar, @NonNull Button saveButton) {
    this.rootView = rootView;
    this.emojiFragmentContainer = emojiFragmentContainer;
    this.activityContent = activityContent;
    this.addNewRange = addNewRange;
    this.assistView = assistView;
    this.bgFrameListView = bgFrameListView;
    this.bottomSelect = bottomSelect;
    this.bottomSelectLy = bottomSelectLy;
    this.btnCancel = btnCancel;
    this.btnOk = btnOk;
    this.createImage = createImage;
    this.drawLayout = drawLayout;
    this.editBottomView = editBottomView;
    this.eraserSizeView = eraserSizeView;
    this.frameCount = frameCount;
    this.frameLineView = frameLineView;
    this.frameMode = frameMode;
    this.frameName = frameName;
    this.framePosition = framePosition;
    this.frameText = frameText;
    this.gifSaveLabel = gifSaveLabel;
    this.imageRelativeLayout = imageRelativeLayout;
    this.previewAction = previewAction;
    this.previewBar = previewBar;
    this.redo = redo;
    this.segmentMode = segmentMode;
    this.selectMode = selectMode;
    this.timeLineBar = timeLineBar;
    this.topLayout = topLayout;
    this.transparentLayer = transparentLayer;
    this.undo = undo;
    this.actionBar = actionBar;
    this.saveButton = saveButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MyEmojiEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false makes the call return the layout root rather than parent, and parent
    // still provides layout params. bind therefore always receives the layout root. If
    // attachToParent is true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.activity_my_emoji_editor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MyEmojiEditorBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // The lookups run in this order, and the order decides which id is reported. For example, if
      // add_new_range and save_bt are both absent, the break happens at add_new_range and save_bt
      // is never examined.
      id = R.id.Emoji_Editor_fragment_container;
      // findChildViewById searches below rootView, and its generic result is cast to the
      // variable's type. A view that has this id but a different class therefore fails with
      // ClassCastException instead of reaching the null branch.
      FrameLayout emojiFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (emojiFragmentContainer == null) {
        break missingId;
      }

      id = R.id.activity_content;
      RelativeLayout activityContent = ViewBindings.findChildViewById(rootView, id);
      if (activityContent == null) {
        break missingId;
      }

      id = R.id.add_new_range;
      Button addNewRange = ViewBindings.findChildViewById(rootView, id);
      if (addNewRange == null) {
        break missingId;
      }

      id = R.id.assist_view;
      LinearLayout assistView = ViewBindings.findChildViewById(rootView, id);
      if (assistView == null) {
        break missingId;
      }

      id = R.id.bg_frame_listview;
      RecyclerView bgFrameListView = ViewBindings.findChildViewById(rootView, id);
      if (bgFrameListView == null) {
        break missingId;
      }

      id = R.id.bottom_select;
      RecyclerView bottomSelect = ViewBindings.findChildViewById(rootView, id);
      if (bottomSelect == null) {
        break missingId;
      }

      id = R.id.bottom_select_ly;
      FrameLayout bottomSelectLy = ViewBindings.findChildViewById(rootView, id);
      if (bottomSelectLy == null) {
        break missingId;
      }

      id = R.id.btn_cancel;
      ImageButton btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_ok;
      FrameLayout btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.create_image;
      MyEditorView createImage = ViewBindings.findChildViewById(rootView, id);
      if (createImage == null) {
        break missingId;
      }

      id = R.id.drawLayout;
      LinearLayout drawLayout = ViewBindings.findChildViewById(rootView, id);
      if (drawLayout == null) {
        break missingId;
      }

      id = R.id.edit_bottom_view;
      RelativeLayout editBottomView = ViewBindings.findChildViewById(rootView, id);
      if (editBottomView == null) {
        break missingId;
      }

      id = R.id.eraser_size_view;
      ShowEraserSizeView eraserSizeView = ViewBindings.findChildViewById(rootView, id);
      if (eraserSizeView == null) {
        break missingId;
      }

      id = R.id.frame_count;
      TextView frameCount = ViewBindings.findChildViewById(rootView, id);
      if (frameCount == null) {
        break missingId;
      }

      id = R.id.frameLineView;
      FrameLineView frameLineView = ViewBindings.findChildViewById(rootView, id);
      if (frameLineView == null) {
        break missingId;
      }

      id = R.id.frame_mode;
      LinearLayout frameMode = ViewBindings.findChildViewById(rootView, id);
      if (frameMode == null) {
        break missingId;
      }

      id = R.id.frame_name;
      TextView frameName = ViewBindings.findChildViewById(rootView, id);
      if (frameName == null) {
        break missingId;
      }

      id = R.id.frame_position;
      TextView framePosition = ViewBindings.findChildViewById(rootView, id);
      if (framePosition == null) {
        break missingId;
      }

      id = R.id.frame_text;
      LinearLayout frameText = ViewBindings.findChildViewById(rootView, id);
      if (frameText == null) {
        break missingId;
      }

      id = R.id.gif_save_label;
      TextView gifSaveLabel = ViewBindings.findChildViewById(rootView, id);
      if (gifSaveLabel == null) {
        break missingId;
      }

      id = R.id.imageRelativeLayout;
      RelativeLayout imageRelativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (imageRelativeLayout == null) {
        break missingId;
      }

      id = R.id.preview_action;
      FrameLayout previewAction = ViewBindings.findChildViewById(rootView, id);
      if (previewAction == null) {
        break missingId;
      }

      id = R.id.previewbar;
      FrameLayout previewBar = ViewBindings.findChildViewById(rootView, id);
      if (previewBar == null) {
        break missingId;
      }

      id = R.id.redo;
      Button redo = ViewBindings.findChildViewById(rootView, id);
      if (redo == null) {
        break missingId;
      }

      id = R.id.segment_mode;
      LinearLayout segmentMode = ViewBindings.findChildViewById(rootView, id);
      if (segmentMode == null) {
        break missingId;
      }

      id = R.id.select_mode;
      ToggleButton selectMode = ViewBindings.findChildViewById(rootView, id);
      if (selectMode == null) {
        break missingId;
      }

      id = R.id.timeLineBar;
      FrameRangeSeekBarView timeLineBar = ViewBindings.findChildViewById(rootView, id);
      if (timeLineBar == null) {
        break missingId;
      }

      id = R.id.top;
      RelativeLayout topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      id = R.id.transparentLayer;
      SafeImageView transparentLayer = ViewBindings.findChildViewById(rootView, id);
      if (transparentLayer == null) {
        break missingId;
      }

      id = R.id.undo;
      Button undo = ViewBindings.findChildViewById(rootView, id);
      if (undo == null) {
        break missingId;
      }

      id = R.id.action_bar;
      View actionBar = ViewBindings.findChildViewById(rootView, id);
      if (actionBar == null) {
        break missingId;
      }

      id = R.id.save_bt;
      Button saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      // The root is cast only after every lookup has succeeded, so a wrong root class surfaces as
      // ClassCastException rather than as a missing-id error.
      return new MyEmojiEditorBinding((RelativeLayout) rootView, emojiFragmentContainer,
          activityContent, addNewRange, assistView, bgFrameListView, bottomSelect, bottomSelectLy,
          btnCancel, btnOk, createImage, drawLayout, editBottomView, eraserSizeView, frameCount,
          frameLineView, frameMode, frameName, framePosition, frameText, gifSaveLabel,
          imageRelativeLayout, previewAction, previewBar, redo, segmentMode, selectMode,
          timeLineBar, topLayout, transparentLayer, undo, actionBar, saveButton);
    }
    // Reached only through a break, which leaves id set to the failed lookup. getResourceName
    // expands it into the full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A layout that drops or renames any of these ids fails here at bind time, rather than leaving
    // a null field for later code to trip over.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
