/*
 * Holds final references to the nineteen views of a game-menu download layout: a custom download
 * view, two constraint Groups, four image views, two Lottie animation views, two text views, two
 * LabelAtlasText labels, a Space and five plain views. A subclass finds the views and passes them
 * once through the constructor; every field is public and final, so callers reach the views
 * directly and the references never change.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;

import sgt.o8app.customUI.GameMenuDownloadView;
import sgt.o8app.ui.common.LabelAtlasText;

public abstract class GameMenuDownloadBaseBinding extends ViewDataBinding {

  /**
   * A custom view type; the binding only holds the reference and calls nothing on it.
   */
  @NonNull
  public final GameMenuDownloadView downloadView;

  @NonNull
  public final Group primaryGroup;

  @NonNull
  public final Group secondaryGroup;

  @NonNull
  public final ImageView iconOne;

  @NonNull
  public final ImageView iconTwo;

  @NonNull
  public final ImageView iconThree;

  @NonNull
  public final ImageView iconFour;

  @NonNull
  public final LabelAtlasText priceLabel;

  @NonNull
  public final LottieAnimationView animationOne;

  @NonNull
  public final LottieAnimationView animationTwo;

  @NonNull
  public final Space spacer;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  /**
   * Same LabelAtlasText type as priceLabel; the two are told apart only by constructor position.
   */
  @NonNull
  public final LabelAtlasText countLabel;

  @NonNull
  public final View viewOne;

  @NonNull
  public final View viewTwo;

  @NonNull
  public final View viewThree;

  @NonNull
  public final View viewFour;

  @NonNull
  public final View viewFive;

  /**
   * Each argument is stored in the field of the same name; only the binding component, root and
   * _localFieldCount go on to ViewDataBinding.
   */
  protected GameMenuDownloadBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      GameMenuDownloadView downloadView, Group primaryGroup, Group secondaryGroup,
      ImageView iconOne, ImageView iconTwo, ImageView iconThree, ImageView iconFour,
      LabelAtlasText priceLabel, LottieAnimationView animationOne,
      LottieAnimationView animationTwo, Space spacer, TextView titleText, TextView subtitleText,
      LabelAtlasText countLabel, View viewOne, View viewTwo, View viewThree, View viewFour,
      View viewFive) {
    super(_bindingComponent, _root, _localFieldCount);
    this.downloadView = downloadView;
    this.primaryGroup = primaryGroup;
    this.secondaryGroup = secondaryGroup;
    this.iconOne = iconOne;
    this.iconTwo = iconTwo;
    this.iconThree = iconThree;
    this.iconFour = iconFour;
    this.priceLabel = priceLabel;
    this.animationOne = animationOne;
    this.animationTwo = animationTwo;
    this.spacer = spacer;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.countLabel = countLabel;
    this.viewOne = viewOne;
    this.viewTwo = viewTwo;
    this.viewThree = viewThree;
    this.viewFour = viewFour;
    this.viewFive = viewFive;
  }
}
