/*
 * Maps the store detail layout onto twenty-one typed child views plus its ConstraintLayout root,
 * so screen code can fill text, wire buttons and host playback without repeated lookups. inflate
 * creates the tree and immediately hands it to bind. bind resolves every child in field order and
 * calls the constructor only after all lookups succeed, so a built instance never holds a null
 * view. A layout lacking any of these ids, or with a different root class, fails at bind time
 * instead of later during use.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.elrirel.R;
import com.google.android.exoplayer2.ui.PlayerView;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;
import layout.common.views.MyImageView;

/**
 * Holds the views of R.layout.fragment_detail, a store resource's detail page: preview, player,
 * media facts, owner and actions.
 */
public final class FragmentDetailBinding implements ViewBinding {

  /**
   * Filled by bind casting its argument to ConstraintLayout, and returned unchanged by getRoot.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final FrameLayout bannerContainer;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView descriptionText;

  /**
   * Typed as a TextView rather than an ImageView, so callers set a text label and click handler on
   * it directly.
   */
  @NonNull
  public final TextView downloadButton;

  @NonNull
  public final ImageView likeButton;

  @NonNull
  public final TextView likeCountText;

  @NonNull
  public final ImageView moreButton;

  @NonNull
  public final ImageView reportButton;

  @NonNull
  public final ImageView userAvatar;

  /**
   * A custom image view class; bind assigns the lookup result to this type, so a plain ImageView
   * under previewImage would throw ClassCastException.
   */
  @NonNull
  public final MyImageView previewImage;

  /**
   * A recycler from the pull-load-more library, held exactly as found with no adapter or listeners
   * set in this class.
   */
  @NonNull
  public final PullLoadMoreRecyclerView previewRecycler;

  /**
   * ExoPlayer's PlayerView; this binding only holds it and never attaches a player, so playback
   * setup belongs to whoever uses the binding.
   */
  @NonNull
  public final PlayerView playerView;

  @NonNull
  public final ImageView playButton;

  @NonNull
  public final LinearLayout mediaInfoLayout;

  @NonNull
  public final TextView resolutionText;

  @NonNull
  public final TextView formatText;

  @NonNull
  public final TextView ratioText;

  @NonNull
  public final TextView fileSizeText;

  @NonNull
  public final TextView durationText;

  @NonNull
  public final TextView fpsText;

  /**
   * Stores the views as given and checks nothing; the non-null guarantee comes from bind, so
   * anyone calling this directly must pass real views.
   */
  public FragmentDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView backButton,
      @NonNull FrameLayout bannerContainer,
      @NonNull TextView titleText,
      @NonNull TextView descriptionText,
      @NonNull TextView downloadButton,
      @NonNull ImageView likeButton,
      @NonNull TextView likeCountText,
      @NonNull ImageView moreButton,
      @NonNull ImageView reportButton,
      @NonNull ImageView userAvatar,
      @NonNull MyImageView previewImage,
      @NonNull PullLoadMoreRecyclerView previewRecycler,
      @NonNull PlayerView playerView,
      @NonNull ImageView playButton,
      @NonNull LinearLayout mediaInfoLayout,
      @NonNull TextView resolutionText,
      @NonNull TextView formatText,
      @NonNull TextView ratioText,
      @NonNull TextView fileSizeText,
      @NonNull TextView durationText,
      @NonNull TextView fpsText) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.bannerContainer = bannerContainer;
    this.titleText = titleText;
    this.descriptionText = descriptionText;
    this.downloadButton = downloadButton;
    this.likeButton = likeButton;
    this.likeCountText = likeCountText;
    this.moreButton = moreButton;
    this.reportButton = reportButton;
    this.userAvatar = userAvatar;
    this.previewImage = previewImage;
    this.previewRecycler = previewRecycler;
    this.playerView = playerView;
    this.playButton = playButton;
    this.mediaInfoLayout = mediaInfoLayout;
    this.resolutionText = resolutionText;
    this.formatText = formatText;
    this.ratioText = ratioText;
    this.fileSizeText = fileSizeText;
    this.durationText = durationText;
    this.fpsText = fpsText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false so the parent, when given, only supplies layout params for the root;
    // with a null parent, those attributes on the root are dropped.
    View root = inflater.inflate(R.layout.fragment_detail, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws a NullPointerException here, before any
      // lookup.
      parent.addView(root);
    }
    return bind(root);
  }

  /** Looks each view up by id; the first one missing ends the search with its id. */
  @NonNull
  public static FragmentDetailBinding bind(@NonNull View rootView) {
    int id;
    // Because id is updated just before each lookup, a break leaves it pointing at the failing
    // view. For example, if the layout has backButton through reportButton but no userAvatar, the
    // tenth lookup breaks and the message names userAvatar, whatever else is missing after it.
    missingId: {
      id = R.id.backButton;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.bannerContainer;
      FrameLayout bannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerContainer == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.descriptionText;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.downloadButton;
      TextView downloadButton = ViewBindings.findChildViewById(rootView, id);
      if (downloadButton == null) {
        break missingId;
      }

      id = R.id.likeButton;
      ImageView likeButton = ViewBindings.findChildViewById(rootView, id);
      if (likeButton == null) {
        break missingId;
      }

      id = R.id.likeCountText;
      TextView likeCountText = ViewBindings.findChildViewById(rootView, id);
      if (likeCountText == null) {
        break missingId;
      }

      id = R.id.moreButton;
      ImageView moreButton = ViewBindings.findChildViewById(rootView, id);
      if (moreButton == null) {
        break missingId;
      }

      id = R.id.reportButton;
      ImageView reportButton = ViewBindings.findChildViewById(rootView, id);
      if (reportButton == null) {
        break missingId;
      }

      id = R.id.userAvatar;
      ImageView userAvatar = ViewBindings.findChildViewById(rootView, id);
      if (userAvatar == null) {
        break missingId;
      }

      id = R.id.previewImage;
      // The lookup is generic, so the assignment casts to MyImageView; a type mismatch throws
      // ClassCastException rather than reaching the missing-id path.
      MyImageView previewImage = ViewBindings.findChildViewById(rootView, id);
      if (previewImage == null) {
        break missingId;
      }

      id = R.id.previewRecycler;
      PullLoadMoreRecyclerView previewRecycler = ViewBindings.findChildViewById(rootView, id);
      if (previewRecycler == null) {
        break missingId;
      }

      id = R.id.playerView;
      PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.playButton;
      ImageView playButton = ViewBindings.findChildViewById(rootView, id);
      if (playButton == null) {
        break missingId;
      }

      id = R.id.mediaInfoLayout;
      LinearLayout mediaInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (mediaInfoLayout == null) {
        break missingId;
      }

      id = R.id.resolutionText;
      TextView resolutionText = ViewBindings.findChildViewById(rootView, id);
      if (resolutionText == null) {
        break missingId;
      }

      id = R.id.formatText;
      TextView formatText = ViewBindings.findChildViewById(rootView, id);
      if (formatText == null) {
        break missingId;
      }

      id = R.id.ratioText;
      TextView ratioText = ViewBindings.findChildViewById(rootView, id);
      if (ratioText == null) {
        break missingId;
      }

      id = R.id.fileSizeText;
      TextView fileSizeText = ViewBindings.findChildViewById(rootView, id);
      if (fileSizeText == null) {
        break missingId;
      }

      id = R.id.durationText;
      TextView durationText = ViewBindings.findChildViewById(rootView, id);
      if (durationText == null) {
        break missingId;
      }

      id = R.id.fpsText;
      TextView fpsText = ViewBindings.findChildViewById(rootView, id);
      if (fpsText == null) {
        break missingId;
      }

      // The root cast comes last, so a layout whose root is not a ConstraintLayout fails only
      // after all twenty-one children were found.
      return new FragmentDetailBinding((ConstraintLayout) rootView, backButton, bannerContainer, titleText, descriptionText, downloadButton, likeButton, likeCountText, moreButton, reportButton, userAvatar, previewImage, previewRecycler, playerView, playButton, mediaInfoLayout, resolutionText, formatText, ratioText, fileSizeText, durationText, fpsText);
    }
    // getResourceName turns the stored numeric id into its full package:type/entry name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
