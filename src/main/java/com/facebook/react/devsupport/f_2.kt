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

/** Runs one dev-support action, chosen by [a], on the values [c] and [b]. */
class f_2(@JvmField val c: Any?, @JvmField val a: Int, @JvmField val b: Any?) : Runnable {

  constructor(c: String, b: WebSocketDelegate) : this(c, TYPE_RECEIVE_MESSAGE, b)

  override fun run() {

    when (a) {
      TYPE_ERROR -> {
        val message = (c as Exception).message ?: "<Unknown error>"
        val delegate = b as WebSocketDelegate
        delegate.didFailWithError(null, message)
        delegate.close()
      }
      TYPE_RECEIVE_MESSAGE -> (b as WebSocketDelegate).didReceiveMessage(c as String)
      TYPE_SHOW_LOADING_VIEW -> {
        val message = b as String
        val loadingView = c as v_2
        val popup = loadingView.d as PopupWindow?
        if (popup == null || !popup.isShowing) {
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
            val topOffset = visibleViewRect.top

            val layoutInflater =
              reactActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val popupView = layoutInflater.inflate(com.facebook.react.R.layout.loading_view, null)
            val popupTextView = popupView as TextView
            popupTextView.text = message
            val popup = PopupWindow(popupTextView, MATCH_PARENT, WRAP_CONTENT)
            popup.isTouchable = false
            popup.showAtLocation(reactActivity.window.decorView, Gravity.NO_GRAVITY, 0, topOffset)
            loadingView.c = popupTextView
            loadingView.d = popup
          } catch (ignored: WindowManager.BadTokenException) {
            ReactLog.warn(
              "ReactNative",
              "Unable to display loading message because react activity isn't active, message: " +
                message,
            )
          }
        }
      }
      else -> {
        val error = c as ReportedException
        (b as a_2).G(error.message, error)
      }
    }
  }

  companion object {
    private const val TYPE_ERROR: Int = 0
    private const val TYPE_RECEIVE_MESSAGE: Int = 1
    private const val TYPE_SHOW_LOADING_VIEW: Int = 2
  }
}
