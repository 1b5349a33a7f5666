package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import sgt.o8app.ui.common.LabelAtlasText;

/**
 * Holds the views of the limited gift-pack dialog: the pack image, up to three item icons with
 * their groups, the price button, the point text, the countdown and the buy limit. All are set once
 * by the constructor, in the order of their ids in the layout.
 */
public abstract class ScreenBaseBinding extends ViewDataBinding {

  @NonNull
  public final ImageView backIcon;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final ImageView avatar;

  @NonNull
  public final ImageView badge;

  @NonNull
  public final ImageView badgeFrame;

  @NonNull
  public final ImageView statusIcon;

  @NonNull
  public final ImageView itemContainer;

  @NonNull
  public final ImageView arrowIcon;

  @NonNull
  public final ImageView closeIcon;

  @NonNull
  public final ImageView checkIcon;

  @NonNull
  public final LabelAtlasText atlasText;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final Group extraGroup;

  @NonNull
  public final ImageView extraInfo;

  @NonNull
  public final ImageView extraPlus;

  @NonNull
  public final ImageView playIcon;

  @NonNull
  public final TextView captionText;

  @NonNull
  public final Group actionGroup;

  @NonNull
  public final ImageView actionInfo;

  @NonNull
  public final Group detailGroup;

  @NonNull
  public final ImageView detailInfo;

  @NonNull
  public final ImageView detailPlus;

  @NonNull
  public final Space extraSpace;

  @NonNull
  public final Space actionSpace;

  @NonNull
  public final Space detailSpace;

  @NonNull
  public final TextView timeText;

  @NonNull
  public final TextView countText;

  @NonNull
  public final View dialogBackground;

  @NonNull
  public final View dividerBottom;

  protected ScreenBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView backIcon, Guideline guideline, ImageView avatar, ImageView badge,
      ImageView badgeFrame, ImageView statusIcon, ImageView itemContainer, ImageView arrowIcon,
      ImageView closeIcon, ImageView checkIcon, LabelAtlasText atlasText,
      ConstraintLayout contentLayout, Group extraGroup, ImageView extraInfo, ImageView extraPlus,
      ImageView playIcon, TextView captionText, Group actionGroup, ImageView actionInfo,
      Group detailGroup, ImageView detailInfo, ImageView detailPlus, Space extraSpace,
      Space actionSpace, Space detailSpace, TextView timeText, TextView countText,
      View dialogBackground, View dividerBottom) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backIcon = backIcon;
    this.guideline = guideline;
    this.avatar = avatar;
    this.badge = badge;
    this.badgeFrame = badgeFrame;
    this.statusIcon = statusIcon;
    this.itemContainer = itemContainer;
    this.arrowIcon = arrowIcon;
    this.closeIcon = closeIcon;
    this.checkIcon = checkIcon;
    this.atlasText = atlasText;
    this.contentLayout = contentLayout;
    this.extraGroup = extraGroup;
    this.extraInfo = extraInfo;
    this.extraPlus = extraPlus;
    this.playIcon = playIcon;
    this.captionText = captionText;
    this.actionGroup = actionGroup;
    this.actionInfo = actionInfo;
    this.detailGroup = detailGroup;
    this.detailInfo = detailInfo;
    this.detailPlus = detailPlus;
    this.extraSpace = extraSpace;
    this.actionSpace = actionSpace;
    this.detailSpace = detailSpace;
    this.timeText = timeText;
    this.countText = countText;
    this.dialogBackground = dialogBackground;
    this.dividerBottom = dividerBottom;
  }
}
