/*
 * Abstract binding that holds eight dialog views (a confirm button, icon and close images, title,
 * message, left and right texts, and a spacer) plus a CardListApi.CardItem view model. The
 * constructor hands the binding component, root and local field count to ViewDataBinding and
 * stores each view. A concrete subclass stores the model through setViewModel.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import app.webapi.CardListApi;

import sgt.o8app.ui.common.CustomButton;

public abstract class DialogBinding extends ViewDataBinding {
  @NonNull
  public final CustomButton confirmButton;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final TextView leftText;

  @NonNull
  public final ImageView closeImage;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView rightText;

  @NonNull
  public final Space spacer;

  /**
   * Holds the last model passed to setViewModel; it starts as null.
   */
  protected CardListApi.CardItem viewModel;

  /**
   * Parameters come in a different order from the field declarations (spacer first, then the
   * button), so a subclass must pass its views in exactly this order.
   */
  protected DialogBinding(Object _bindingComponent, View _root, int _localFieldCount, Space spacer,
      CustomButton confirmButton, ImageView iconImage, ImageView closeImage, TextView titleText,
      TextView messageText, TextView leftText, TextView rightText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.spacer = spacer;
    this.confirmButton = confirmButton;
    this.iconImage = iconImage;
    this.closeImage = closeImage;
    this.titleText = titleText;
    this.messageText = messageText;
    this.leftText = leftText;
    this.rightText = rightText;
  }

  public abstract void setViewModel(CardListApi.CardItem viewModel);

}
