/*
 * Abstract binding for a lobby screen layout: it holds final references to 28 views, namely
 * buttons, images, guidelines, four JpSurfaceView surfaces, five Lottie animations, two
 * RecyclerViews and several plain overlay views. It also holds two variables that subclasses
 * store: a MobileGameDetailView that receives clicks and a LobbyViewModel whose LiveData drives
 * text, visibility and animation state. GameLobbyBindingImpl fills every field through the
 * constructor and implements both setters, which mark the binding dirty and schedule a rebind.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;

import gamemenu.MobileGameDetailView;
import sgt.o8app.customUI.JpSurfaceView;
import sgt.o8app.ui.game.fishLobby.LobbyViewModel;

public abstract class GameLobbyBinding extends ViewDataBinding {
  @NonNull
  public final Button actionButton;

  @NonNull
  public final View bottomOverlay;

  /**
   * One of the four JpSurfaceView fields. The implementation writes this surface's text from the
   * view model's centerSurfaceText and calls applyDrawMask with false on a full rebind.
   */
  @NonNull
  public final JpSurfaceView centerSurface;

  /**
   * The implementation puts the view model's subtitle into this text view.
   */
  @NonNull
  public final TextView countText;

  @NonNull
  public final View divider;

  @NonNull
  public final ImageView avatarImage;

  @NonNull
  public final ImageView flagImage;

  @NonNull
  public final View footerView;

  @NonNull
  public final ImageView backImage;

  @NonNull
  public final Guideline startGuide;

  @NonNull
  public final ImageView logoImage;

  @NonNull
  public final LottieAnimationView winAnimation;

  /**
   * The implementation sets this animation's visibility and playing state from the view model's
   * loseAnimationVisible.
   */
  @NonNull
  public final LottieAnimationView loseAnimation;

  @NonNull
  public final RecyclerView seatList;

  @NonNull
  public final LottieAnimationView goldAnimation;

  @NonNull
  public final LottieAnimationView bubbleAnimation;

  @NonNull
  public final JpSurfaceView leftSurface;

  @NonNull
  public final View leftOverlay;

  @NonNull
  public final RecyclerView playerList;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final View overlayView;

  @NonNull
  public final View shadowView;

  @NonNull
  public final View tableView;

  /**
   * The implementation sets this animation's visibility and playing state from the view model's
   * visibleFlag.
   */
  @NonNull
  public final LottieAnimationView waitAnimation;

  @NonNull
  public final JpSurfaceView rightSurface;

  @NonNull
  public final View rightOverlay;

  @NonNull
  public final Guideline endGuide;

  @NonNull
  public final JpSurfaceView topSurface;

  /**
   * Read at click time by the implementation. Each click path checks it for null, so clicks before
   * it is set do nothing.
   */
  protected MobileGameDetailView callbacks;

  /**
   * Source of every LiveData the implementation observes. While it is null, all bound text values
   * become null and both animations are hidden.
   */
  protected LobbyViewModel lobbyViewModel;

  /**
   * The parameter order is not the field order, and the implementation must match it slot for
   * slot. For example, GameLobbyBindingImpl passes bindings[2] as actionButton, bindings[15] and
   * bindings[16] as the start and end guides, and bindings[8] as leftSurface ahead of bindings[7]
   * as rightSurface.
   */
  protected GameLobbyBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button actionButton, Guideline startGuide, Guideline endGuide, View divider,
      ImageView avatarImage, ImageView flagImage, ImageView backImage, ImageView logoImage,
      ConstraintLayout rootLayout, LottieAnimationView winAnimation,
      LottieAnimationView loseAnimation, LottieAnimationView waitAnimation,
      LottieAnimationView goldAnimation, LottieAnimationView bubbleAnimation,
      RecyclerView playerList, RecyclerView seatList, TextView countText, View overlayView,
      View shadowView, View tableView, JpSurfaceView leftSurface, View leftOverlay,
      JpSurfaceView rightSurface, View rightOverlay, View bottomOverlay, JpSurfaceView centerSurface,
      JpSurfaceView topSurface, View footerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionButton = actionButton;
    this.startGuide = startGuide;
    this.endGuide = endGuide;
    this.divider = divider;
    this.avatarImage = avatarImage;
    this.flagImage = flagImage;
    this.backImage = backImage;
    this.logoImage = logoImage;
    this.rootLayout = rootLayout;
    this.winAnimation = winAnimation;
    this.loseAnimation = loseAnimation;
    this.waitAnimation = waitAnimation;
    this.goldAnimation = goldAnimation;
    this.bubbleAnimation = bubbleAnimation;
    this.playerList = playerList;
    this.seatList = seatList;
    this.countText = countText;
    this.overlayView = overlayView;
    this.shadowView = shadowView;
    this.tableView = tableView;
    this.leftSurface = leftSurface;
    this.leftOverlay = leftOverlay;
    this.rightSurface = rightSurface;
    this.rightOverlay = rightOverlay;
    this.bottomOverlay = bottomOverlay;
    this.centerSurface = centerSurface;
    this.topSurface = topSurface;
    this.footerView = footerView;
  }

  /**
   * Implementations store the listener and schedule a rebind. Views do not need rewriting, because
   * click listeners read the field when a click happens.
   */
  public abstract void setCallbacks(MobileGameDetailView callbacks);

  /**
   * Implementations store the model and schedule a rebind that re-reads and re-observes every
   * LiveData on it.
   */
  public abstract void setLobbyViewModel(LobbyViewModel lobbyViewModel);

}
