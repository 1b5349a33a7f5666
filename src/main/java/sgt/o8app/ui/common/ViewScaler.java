/*
 * Scales a view tree by a UI scale factor, one view at a time, parent before children. For each
 * view it resizes wrap_content dimensions from the size of its background or image bitmap. It also
 * scales text size, switches the typeface to the app's, scales padding, and scales fixed sizes and
 * margins in the layout params. Layout params are scaled only when no drawable size was applied,
 * so margins are never multiplied twice. Every result is rounded by adding 0.5 and truncating.
 */
package sgt.o8app.ui.common;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.ScaledHelper;
import com.pelvitix.laozi.MyApp;

import java.lang.reflect.InvocationTargetException;

public class ViewScaler {
	
	/**
	 * 將 View 按照指定倍率縮放
	 * @param targetView  若對應的 View 有內含子 view, 會遞迴設定其倍率.
	 * @param scale  UI 縮放倍率
	 */
	public static void scaleView(View targetView, double scale) {
		
		if (targetView == null) {
			return;
		}
		
		// Reflection exceptions from one view are printed, and the walk still goes on to that
		// view's children.
		try {
			scaleSingleView(targetView, scale);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		
		if (targetView  instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) targetView;
			int count = viewGroup.getChildCount();
			// Null children are skipped; every other child's subtree is scaled by the same factor.
			for (int i = 0; i < count; i++) {
				View child = viewGroup.getChildAt(i);
				if (child != null) {
					scaleView(child, scale);
				}
			}
			
		}
	}

	public static void scaleText(TextView textView, double scale) {
		float size = textView.getTextSize();
		float fontScale = textView.getResources().getConfiguration().fontScale;
		// For a size given in sp, getTextSize already includes the system font scale, and dividing
		// by it cancels that scale. For example, 16sp at density 1 with font scale 1.25 reads as
		// 20 px; at scale 1.5 that gives 24 px, the same as with font scale 1.0.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * (float) scale / fontScale);
		// With no typeface set, the app's normal face is used; otherwise the app's face in the
		// current style.
		if (textView.getTypeface() == null) {
			textView.setTypeface(MyApp.getTypeface(Typeface.NORMAL));
		} else {
			textView.setTypeface(MyApp.getTypeface(textView.getTypeface().getStyle()));
		}
	}

	/**
	 * @param view  應該是要套用 background drawable 的 View, 如 Button, ImageView 等. <br>
	 *                     若原本的 drawable size 是設定為 wrap_content 也會連帶縮放背景的實際大小. <br>
	 * @param scale  UI 縮放倍率
	 * @return  是否有縮放過
	 */
	public static boolean scaleBackground(View view, double scale) {
		Drawable drawable = view.getBackground();
		if (drawable != null) {
			return scaleDrawable(view, drawable, scale);
		} else {
			// 有些物件可能是在 src.
			if (view instanceof ImageView) {
				drawable = ((ImageView)view).getDrawable();
				if (drawable != null) {
					return scaleDrawable(view, drawable, scale);
				}
			}
		}

		// 沒有可依其尺寸縮放的 drawable.
		return false;
	}
	
	/**
	 * @return  是否有縮放過
	 */
	private static boolean scaleDrawable(View view, Drawable drawable, double scale){
		if(drawable instanceof BitmapDrawable){
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			// The bitmap size is measured at the density ScaledHelper returns, not at the bitmap's
			// own density.
			int width = bitmap.getScaledWidth(ScaledHelper.getDensityDpi());  
			int height = bitmap.getScaledHeight(ScaledHelper.getDensityDpi());
			return scaleWrapContentSize(view, width, height, scale);
		}else if(drawable instanceof StateListDrawable){
			Drawable.ConstantState constantState = ((StateListDrawable) drawable).getConstantState();
			if (constantState instanceof DrawableContainer.DrawableContainerState) {
				// Only the first state's drawable sets the size, and only when it is a bitmap. Any
				// other drawable returns false and leaves the layout params to scaleLayoutParams.
				Drawable drawable2 = ((DrawableContainer.DrawableContainerState) constantState).getChildren()[0];

				if (drawable2 instanceof BitmapDrawable) {
					Bitmap bitmap = ((BitmapDrawable) drawable2).getBitmap();
					int width = bitmap.getScaledWidth(ScaledHelper.getDensityDpi());
					int height = bitmap.getScaledHeight(ScaledHelper.getDensityDpi());
					return scaleWrapContentSize(view, width, height, scale);
				}
			}

		}
		
		return false;
	}
	
	public static void scaleLayoutParams(ViewGroup.LayoutParams lp, double scale){
		if (lp == null) {
			return;
		}
		
		// Only positive sizes are scaled; MATCH_PARENT (-1) and WRAP_CONTENT (-2) stay as they
		// are.
		if (lp.width > 0) {
			lp.width = round(lp.width*scale);
		}
		if (lp.height > 0) {
            lp.height = round(lp.height*scale);
        }
		if (lp instanceof ViewGroup.MarginLayoutParams){
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
			// Any non-zero margin is scaled, negative margins included.
			if (mlp.leftMargin != 0) {
				mlp.leftMargin = round(mlp.leftMargin*scale);
			}
			if (mlp.rightMargin != 0) {
				mlp.rightMargin = round(mlp.rightMargin*scale);
			}
			if (mlp.topMargin != 0) {
				mlp.topMargin = round(mlp.topMargin*scale);
			}
			if (mlp.bottomMargin != 0) {
				mlp.bottomMargin = round(mlp.bottomMargin*scale);
			}
		}
	}
	
	@SuppressLint("NewApi")
	private static void scaleSingleView(View view, double scale) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException{
		
		boolean isScaleDrawable = scaleBackground(view, scale);

		if (view instanceof CustomButton) {
			scaleButtonText(view, scale);
		}

		if (view instanceof TextView) {
			scaleText((TextView) view, scale);
		}

		int left = round((double) view.getPaddingLeft() * scale);
		int top = round((double) view.getPaddingTop() * scale);
		int right = round((double) view.getPaddingRight() * scale);
		int bottom = round((double) view.getPaddingBottom() * scale);
		view.setPadding(left, top, right, bottom);
		
		// When a drawable size was applied, the margins were already scaled in
		// scaleWrapContentSize, so scaling the params here would multiply them twice.
		if (!isScaleDrawable) {
			scaleLayoutParams(view.getLayoutParams(), scale);
		}
	}

	/**
	 * 有些 View 的寬或高可能會設為 wrap_contents, 這類 View 就必須外部輸入 view 內容的原始寬(許)高(度)才能做縮放動作.<br>
	 * @param view
	 * @param width  方法內部 dp 單位轉 px 後之 width
	 * @param height 方法內部 dp 單位轉 px 後之 height
	 * @param scale
	 * @return  是否有縮放過
	 */
	public static boolean scaleWrapContentSize(View view, int width, int height, double scale) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp == null) {
			return false;
		}
		boolean scaled = false;
		// A bitmap 100 by 40 at scale 0.75 turns a wrap_content view into 75 by 30. Fixed and
		// match_parent sizes are left alone.
		if (width > 0 &&  lp.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
			scaled = true;
			lp.width = round(width * scale);
		}
		if (height > 0 && lp.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
			scaled = true;
			lp.height = round(height * scale);
		}
		// Margins are scaled only if a size changed, because a false result makes scaleSingleView
		// scale them through scaleLayoutParams instead.
		if (scaled && lp instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
			if (mlp.leftMargin != 0) {
				mlp.leftMargin = round(mlp.leftMargin*scale);
			}
			if (mlp.rightMargin != 0) {
				mlp.rightMargin = round(mlp.rightMargin*scale);
			}
			if (mlp.topMargin != 0) {
				mlp.topMargin = round(mlp.topMargin*scale);
			}
			if (mlp.bottomMargin != 0) {
				mlp.bottomMargin = round(mlp.bottomMargin*scale);
			}
		}

		return scaled;
	}

	private static void scaleButtonText(View view, double scale) {
		float size = ((CustomButton) view).getTextSize();
		Configuration config = view.getResources().getConfiguration();
		// The system font scale is divided out, as scaleText does for text views.
		float fontScale = config.fontScale;
		((CustomButton) view).setTextSize((float)(size * scale / fontScale));
	}

	private static int round(double val) {
		// Adds 0.5 and then truncates toward zero: 2.5 becomes 3 and 2.4 becomes 2, while -4.5
		// becomes -4 and -2.6 becomes -2.
		return (int) (val + 0.5);
	}
	
}
