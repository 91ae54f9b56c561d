/*
 * Stand-in for a web page shown in a WebView. Robolectric's WebView has no browser engine, so it
 * never holds focus; this one hands focus to a focusable element of its page and finds it there,
 * as the engine does.
 */
package jsside;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.webkit.WebView;

public class PageView extends WebView {
  private final View element;

  public PageView(Context context) {
    super(context);
    element = new View(context);
    element.setFocusable(true);
    element.setFocusableInTouchMode(true);
    addView(element, new LayoutParams(100, 100, 0, 0));
  }

  @Override
  public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
    return element.requestFocus(direction, previouslyFocusedRect);
  }

  @Override
  public View findFocus() {
    return element.findFocus();
  }
}
