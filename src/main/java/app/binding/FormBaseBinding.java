/*
 * Holds the 36 views of a form layout as final public fields, so callers reach them without
 * lookups: three text inputs, twelve labels, three rows, five guidelines, several images and
 * icons, a divider and four separators. Subclasses such as FormDetailBinding locate the views and
 * pass them in through the constructor. This class only stores them and adds no variables or
 * binding logic of its own.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Abstract because locating the views and handling the dirty flags are left to subclasses.
 */
public abstract class FormBaseBinding extends ViewDataBinding {

  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout footerLayout;
  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
  @NonNull
  public final android.widget.TextView label8;
  @NonNull
  public final android.widget.TextView label6;
  @NonNull
  public final android.widget.TextView label12;
  @NonNull
  public final android.widget.TextView label9;
  /**
   * firstRow, secondRow and thirdRow are RelativeLayout containers, unlike the ConstraintLayout
   * root and footer.
   */
  @NonNull
  public final android.widget.RelativeLayout firstRow;
  @NonNull
  public final android.widget.TextView label1;
  /**
   * The five Guideline fields are ConstraintLayout guides that position other views and draw
   * nothing themselves.
   */
  @NonNull
  public final androidx.constraintlayout.widget.Guideline guidelineMiddle;
  @NonNull
  public final androidx.constraintlayout.widget.Guideline guidelineTop;
  @NonNull
  public final android.view.View divider;
  @NonNull
  public final android.view.View separator4;
  @NonNull
  public final android.widget.TextView label7;
  @NonNull
  public final android.widget.TextView label4;
  /**
   * noteInput, subtitleInput and titleInput are the form's only EditText fields; this class binds
   * no text to or from them.
   */
  @NonNull
  public final android.widget.EditText noteInput;
  @NonNull
  public final androidx.constraintlayout.widget.Guideline guidelineStart;
  @NonNull
  public final android.widget.TextView label2;
  @NonNull
  public final android.widget.EditText subtitleInput;
  @NonNull
  public final android.widget.TextView label10;
  @NonNull
  public final android.widget.ImageView actionIcon;
  @NonNull
  public final android.widget.ImageView badgeImage;
  @NonNull
  public final androidx.constraintlayout.widget.Guideline guidelineBottom;
  @NonNull
  public final android.view.View separator3;
  @NonNull
  public final android.widget.TextView label11;
  @NonNull
  public final android.widget.TextView label5;
  @NonNull
  public final android.widget.TextView label3;
  @NonNull
  public final android.widget.RelativeLayout secondRow;
  @NonNull
  public final android.widget.ImageView thumbImage;
  @NonNull
  public final android.widget.ImageView coverImage;
  @NonNull
  public final androidx.constraintlayout.widget.Guideline guidelineEnd;
  @NonNull
  public final android.widget.RelativeLayout thirdRow;
  @NonNull
  public final android.widget.EditText titleInput;
  @NonNull
  public final android.view.View separator1;
  @NonNull
  public final android.widget.ImageView leftIcon;
  @NonNull
  public final android.view.View separator2;
  @NonNull
  public final android.widget.ImageView rightIcon;

  /**
   * The parameter order differs from the field order above, so a subclass must cast its slots in
   * parameter order. Swapping two views of the same type, such as two labels, still compiles and
   * runs but binds the wrong view.
   */
  protected FormBaseBinding(Object _bindingComponent, View _root, int _localFieldCount
      , androidx.constraintlayout.widget.ConstraintLayout footerLayout
      , android.widget.EditText noteInput
      , android.widget.EditText subtitleInput
      , android.widget.EditText titleInput
      , androidx.constraintlayout.widget.Guideline guidelineStart
      , androidx.constraintlayout.widget.Guideline guidelineEnd
      , androidx.constraintlayout.widget.Guideline guidelineTop
      , androidx.constraintlayout.widget.Guideline guidelineBottom
      , androidx.constraintlayout.widget.Guideline guidelineMiddle
      , android.widget.ImageView thumbImage
      , android.widget.ImageView coverImage
      , android.widget.ImageView badgeImage
      , android.view.View divider
      , android.widget.ImageView actionIcon
      , android.widget.ImageView leftIcon
      , android.widget.ImageView rightIcon
      , androidx.constraintlayout.widget.ConstraintLayout rootLayout
      , android.widget.RelativeLayout firstRow
      , android.widget.RelativeLayout secondRow
      , android.widget.RelativeLayout thirdRow
      , android.widget.TextView label1
      , android.widget.TextView label2
      , android.widget.TextView label3
      , android.widget.TextView label4
      , android.widget.TextView label5
      , android.widget.TextView label6
      , android.widget.TextView label7
      , android.widget.TextView label8
      , android.widget.TextView label9
      , android.widget.TextView label10
      , android.widget.TextView label11
      , android.widget.TextView label12
      , android.view.View separator1
      , android.view.View separator2
      , android.view.View separator3
      , android.view.View separator4
  ) {
    // _localFieldCount is how many observable fields ViewDataBinding tracks; FormDetailBinding
    // passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.footerLayout = footerLayout;
    this.rootLayout = rootLayout;
    this.label8 = label8;
    this.label6 = label6;
    this.label12 = label12;
    this.label9 = label9;
    this.firstRow = firstRow;
    this.label1 = label1;
    this.guidelineMiddle = guidelineMiddle;
    this.guidelineTop = guidelineTop;
    this.divider = divider;
    this.separator4 = separator4;
    this.label7 = label7;
    this.label4 = label4;
    this.noteInput = noteInput;
    this.guidelineStart = guidelineStart;
    this.label2 = label2;
    this.subtitleInput = subtitleInput;
    this.label10 = label10;
    this.actionIcon = actionIcon;
    this.badgeImage = badgeImage;
    this.guidelineBottom = guidelineBottom;
    this.separator3 = separator3;
    this.label11 = label11;
    this.label5 = label5;
    this.label3 = label3;
    this.secondRow = secondRow;
    this.thumbImage = thumbImage;
    this.coverImage = coverImage;
    this.guidelineEnd = guidelineEnd;
    this.thirdRow = thirdRow;
    this.titleInput = titleInput;
    this.separator1 = separator1;
    this.leftIcon = leftIcon;
    this.separator2 = separator2;
    this.rightIcon = rightIcon;
  }

}
