/*
 * Runs one of four actions on its two untyped values, chosen by an integer code when constructed.
 * Code 0 sends an exception's message to a WebSocketDelegate as a failure and then closes it, and
 * code 1 passes a string to that delegate. Code 2 shows a message in a popup near the top of the
 * current activity. Any other code hands a ReportedException to `a_2.G`.
 */
package com.facebook.react.devsupport

import android.content.Context
import android.graphics.Rect
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView
import com.facebook.react.devsupport.CxxInspectorPackagerConnection.WebSocketDelegate
import errors.ReportedException
import logging.ReactLog
import provider.ActivityProvider

/** Runs one dev-support action, chosen by [type], on the values [argument] and [target]. */
class f_2(
  @JvmField val argument: Any?,
  @JvmField val type: Int,
  @JvmField val target: Any?,
) : Runnable {

  /**
   * Fixes the code to 1, so `run` passes the string straight to `didReceiveMessage`.
   */
  constructor(argument: String, target: WebSocketDelegate) :
    this(argument, TYPE_RECEIVE_MESSAGE, target)

  override fun run() {

    when (type) {
      TYPE_ERROR -> {
        val message = (argument as Exception).message ?: "<Unknown error>"
        val delegate = target as WebSocketDelegate
        // The failure is reported before `close`, so the delegate gets the reason while it is
        // still open.
        delegate.didFailWithError(null, message)
        delegate.close()
      }
      TYPE_RECEIVE_MESSAGE -> (target as WebSocketDelegate).didReceiveMessage(argument as String)
      TYPE_SHOW_LOADING_VIEW -> {
        // The roles are swapped here: target is the message and argument the loading view.
        val message = target as String
        val loadingView = argument as v_2
        val popup = loadingView.d as PopupWindow?
        if (popup == null || !popup.isShowing) {
          // A new popup is built only when none is stored or the stored one is hidden, so repeated
          // calls never stack popups, and a visible popup keeps its old text.
          val reactActivity = (loadingView.b as ActivityProvider).getCurrentActivity()
          if (reactActivity == null) {
            ReactLog.warn(
              "ReactNative",
              "Unable to display loading message because react activity isn't available",
            )
            return
          }

          try {
            val visibleViewRect = Rect()
            reactActivity.window.decorView.getWindowVisibleDisplayFrame(visibleViewRect)
            // The top of the visible frame is below the status bar: if the frame's top is 63 px,
            // the popup's top edge is drawn at y = 63.
            val topOffset = visibleViewRect.top

            val layoutInflater =
              reactActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val popupView = layoutInflater.inflate(com.facebook.react.R.layout.loading_view, null)
            val popupTextView = popupView as TextView
            popupTextView.text = message
            val popup = PopupWindow(popupTextView, MATCH_PARENT, WRAP_CONTENT)
            // The popup takes no touch events itself.
            popup.isTouchable = false
            popup.showAtLocation(reactActivity.window.decorView, Gravity.NO_GRAVITY, 0, topOffset)
            // Storing the view and popup here lets the next call find the showing popup through
            // `d` and skip building another.
            loadingView.c = popupTextView
            loadingView.d = popup
          } catch (ignored: WindowManager.BadTokenException) {
            // The activity's window can no longer take a popup, so the message is only logged and
            // the stored popup state stays as it was.
            ReactLog.warn(
              "ReactNative",
              "Unable to display loading message because react activity isn't active, message: " +
                message,
            )
          }
        }
      }
      else -> {
        // Any code other than 0–2 ends up here, and `argument` must be a ReportedException or the
        // cast throws.
        val error = argument as ReportedException
        (target as a_2).G(error.message, error)
      }
    }
  }

  companion object {
    private const val TYPE_ERROR: Int = 0
    private const val TYPE_RECEIVE_MESSAGE: Int = 1
    private const val TYPE_SHOW_LOADING_VIEW: Int = 2
  }
}
