/*
 * Maps the media picker layout onto sixteen typed child views and its LinearLayout root, covering
 * the header, the album tabs and pager, the media grid, and the selected-items panel with its
 * count, tip, height control and next button. inflate builds the tree and passes it straight to
 * bind. bind resolves every child in field order and constructs the object only once all of them
 * are found, so users of a built instance never see a null view.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.elrirel.R;
import com.google.android.material.tabs.TabLayout;

/**
 * Holds the views of the media picker layout (fragment_media_picker); all are required.
 */
public final class PickerBinding implements ViewBinding {

  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final TextView titleText;

  /**
   * A LinearLayout, not a Button; no click handling is attached here, so callers set it on this
   * container.
   */
  @NonNull
  public final LinearLayout selectAllButton;

  @NonNull
  public final ImageView selectAllIcon;

  @NonNull
  public final LinearLayout albumPanel;

  /**
   * tablayout and viewpager are bound next to each other but not linked in this class, so any
   * tab-to-page pairing must be made by the user of the binding.
   */
  @NonNull
  public final TabLayout tablayout;

  @NonNull
  public final ViewPager viewpager;

  /**
   * mediaGrid and selectedRecycler are separate RecyclerViews, and each needs its own adapter and
   * layout manager from the caller, because none is set here.
   */
  @NonNull
  public final RecyclerView mediaGrid;

  @NonNull
  public final TextView emptyHint;

  @NonNull
  public final LinearLayout selectedPanel;

  @NonNull
  public final TextView selectedCountText;

  @NonNull
  public final TextView selectTip;

  /**
   * A FrameLayout held together with changeHeightImage; neither is resized or given a listener by
   * this class.
   */
  @NonNull
  public final FrameLayout changeHeight;

  @NonNull
  public final ImageView changeHeightImage;

  @NonNull
  public final TextView nextButton;

  @NonNull
  public final RecyclerView selectedRecycler;

  /**
   * Assigns the views as passed without any checks; only bind guarantees they are non-null.
   */
  public PickerBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView backButton,
      @NonNull TextView titleText,
      @NonNull LinearLayout selectAllButton,
      @NonNull ImageView selectAllIcon,
      @NonNull LinearLayout albumPanel,
      @NonNull TabLayout tablayout,
      @NonNull ViewPager viewpager,
      @NonNull RecyclerView mediaGrid,
      @NonNull TextView emptyHint,
      @NonNull LinearLayout selectedPanel,
      @NonNull TextView selectedCountText,
      @NonNull TextView selectTip,
      @NonNull FrameLayout changeHeight,
      @NonNull ImageView changeHeightImage,
      @NonNull TextView nextButton,
      @NonNull RecyclerView selectedRecycler) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.titleText = titleText;
    this.selectAllButton = selectAllButton;
    this.selectAllIcon = selectAllIcon;
    this.albumPanel = albumPanel;
    this.tablayout = tablayout;
    this.viewpager = viewpager;
    this.mediaGrid = mediaGrid;
    this.emptyHint = emptyHint;
    this.selectedPanel = selectedPanel;
    this.selectedCountText = selectedCountText;
    this.selectTip = selectTip;
    this.changeHeight = changeHeight;
    this.changeHeightImage = changeHeightImage;
    this.nextButton = nextButton;
    this.selectedRecycler = selectedRecycler;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /** parent must be non-null when attachToParent is true. */
  @NonNull
  public static PickerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false so the parent only shapes the root's layout params; attaching is done
    // by the addView below when requested.
    View root = inflater.inflate(R.layout.fragment_media_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /** rootView must be a LinearLayout; the first missing view is the one reported. */
  @NonNull
  public static PickerBinding bind(@NonNull View rootView) {
    int id;
    // Each step writes its id before searching, so a break exits with id naming the failed view.
    // For example, if backButton, titleText and selectAllButton resolve but selectAllIcon does
    // not, the fourth lookup breaks and the message reports selectAllIcon, regardless of later
    // gaps.
    missingId: {
      id = R.id.backButton;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.selectAllButton;
      LinearLayout selectAllButton = ViewBindings.findChildViewById(rootView, id);
      if (selectAllButton == null) {
        break missingId;
      }

      id = R.id.selectAllIcon;
      ImageView selectAllIcon = ViewBindings.findChildViewById(rootView, id);
      if (selectAllIcon == null) {
        break missingId;
      }

      id = R.id.albumPanel;
      LinearLayout albumPanel = ViewBindings.findChildViewById(rootView, id);
      if (albumPanel == null) {
        break missingId;
      }

      id = R.id.tablayout;
      // The generic lookup is cast to TabLayout by this assignment, so a different widget under
      // tablayout throws ClassCastException instead of breaking.
      TabLayout tablayout = ViewBindings.findChildViewById(rootView, id);
      if (tablayout == null) {
        break missingId;
      }

      id = R.id.viewpager;
      ViewPager viewpager = ViewBindings.findChildViewById(rootView, id);
      if (viewpager == null) {
        break missingId;
      }

      id = R.id.mediaGrid;
      RecyclerView mediaGrid = ViewBindings.findChildViewById(rootView, id);
      if (mediaGrid == null) {
        break missingId;
      }

      id = R.id.emptyHint;
      TextView emptyHint = ViewBindings.findChildViewById(rootView, id);
      if (emptyHint == null) {
        break missingId;
      }

      id = R.id.selectedPanel;
      LinearLayout selectedPanel = ViewBindings.findChildViewById(rootView, id);
      if (selectedPanel == null) {
        break missingId;
      }

      id = R.id.selectedCountText;
      TextView selectedCountText = ViewBindings.findChildViewById(rootView, id);
      if (selectedCountText == null) {
        break missingId;
      }

      id = R.id.selectTip;
      TextView selectTip = ViewBindings.findChildViewById(rootView, id);
      if (selectTip == null) {
        break missingId;
      }

      id = R.id.changeHeight;
      FrameLayout changeHeight = ViewBindings.findChildViewById(rootView, id);
      if (changeHeight == null) {
        break missingId;
      }

      id = R.id.changeHeightImage;
      ImageView changeHeightImage = ViewBindings.findChildViewById(rootView, id);
      if (changeHeightImage == null) {
        break missingId;
      }

      id = R.id.nextButton;
      TextView nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.selectedRecycler;
      RecyclerView selectedRecycler = ViewBindings.findChildViewById(rootView, id);
      if (selectedRecycler == null) {
        break missingId;
      }

      // The LinearLayout cast runs only after all sixteen children resolve, so a wrong root type
      // surfaces here as ClassCastException.
      return new PickerBinding((LinearLayout) rootView, backButton, titleText, selectAllButton, selectAllIcon, albumPanel, tablayout, viewpager, mediaGrid, emptyHint, selectedPanel, selectedCountText, selectTip, changeHeight, changeHeightImage, nextButton, selectedRecycler);
    }
    // getResourceName expands the numeric id into its package:type/entry name so the
    // NullPointerException message identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
