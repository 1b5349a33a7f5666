package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.ViewDataBinding;

import sgt.utils.tool.ResizeTextView;

/**
 * Holds the views of the member-card progress panel: the current and next card icons, the progress
 * bar and the two texts above and below it.
 */
public abstract class ResizeTextBaseBinding extends ViewDataBinding {

  @NonNull
  public final View container;

  @NonNull
  public final Group group;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final View divider;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final ResizeTextView secondaryText;

  @NonNull
  public final ResizeTextView primaryText;

  @NonNull
  public final ImageView leftIcon;

  @NonNull
  public final ImageView trailingIcon;

  @NonNull
  public final ImageView rightIcon;

  protected ResizeTextBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View container, Group group, ImageView icon, View divider, ProgressBar progress,
      ResizeTextView secondaryText, ResizeTextView primaryText, ImageView leftIcon,
      ImageView trailingIcon, ImageView rightIcon) {
    super(_bindingComponent, _root, _localFieldCount);
    this.container = container;
    this.group = group;
    this.icon = icon;
    this.divider = divider;
    this.progress = progress;
    this.secondaryText = secondaryText;
    this.primaryText = primaryText;
    this.leftIcon = leftIcon;
    this.trailingIcon = trailingIcon;
    this.rightIcon = rightIcon;
  }
}
