/*
 * Abstract binding that exposes one WebView and passes the binding component, root and local field
 * count to ViewDataBinding.
 */
package app.binding;

import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class WebBinding extends ViewDataBinding {

  @NonNull
  public final WebView webView;

  protected WebBinding(Object _bindingComponent, View _root, int _localFieldCount, WebView webView
      ) {
    super(_bindingComponent, _root, _localFieldCount);
    this.webView = webView;
  }
}
