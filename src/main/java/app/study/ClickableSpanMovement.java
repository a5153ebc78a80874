/*
 * Tracks which HighlightClickableSpan is under the finger during a touch and marks it as pressed.
 * On down, the touched span gets selected set and its text range becomes the selection. Moving off
 * it clears the flag, the field and the selection. On up, the flag is cleared and the base
 * LinkMovementMethod handles the event. Every event is reported as handled.
 */
package app.study;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

public final class ClickableSpanMovement extends LinkMovementMethod {
  public HighlightClickableSpan pressedSpan;

  public ClickableSpanMovement() {
  }

  @Override
  public boolean onTouchEvent(TextView textView, Spannable spannable, MotionEvent event) {
    // A null argument fails through the Kotlin intrinsic, which throws naming the parameter, so
    // the following throw is never reached.
    if (textView == null) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(textView, "textView");
      throw null;
    }
    if (spannable == null) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(spannable, "spannable");
      throw null;
    }
    if (event == null) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(event, "event");
      throw null;
    } else {
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
        pressedSpan = findTouchedSpan(textView, spannable, event);
        if (pressedSpan != null) {
          if (pressedSpan == null) {
            kotlin.jvm.internal.Intrinsics.throwNpe();
            throw null;
          }
          pressedSpan.selected = true;
          Selection.setSelection(
                  spannable, spannable.getSpanStart(pressedSpan), spannable.getSpanEnd(pressedSpan));
        }
      } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
        HighlightClickableSpan touchedSpan = findTouchedSpan(textView, spannable, event);
        // Moving within the pressed span keeps it; only reaching a different span or none drops
        // the press.
        if (pressedSpan != null && touchedSpan != pressedSpan) {
          if (pressedSpan == null) {
            kotlin.jvm.internal.Intrinsics.throwNpe();
            throw null;
          }
          pressedSpan.selected = false;
          pressedSpan = null;
          Selection.removeSelection(spannable);
        }
      } else if (event.getAction() == MotionEvent.ACTION_UP) {
        if (pressedSpan != null) {
          if (pressedSpan == null) {
            kotlin.jvm.internal.Intrinsics.throwNpe();
            throw null;
          }
          pressedSpan.selected = false;
        }

        super.onTouchEvent(textView, spannable, event);
      } else {
        // Any other action, such as a cancel, is forwarded to the base class only while a span is
        // pressed, and then all press state is dropped.
        if (pressedSpan != null) {
          if (pressedSpan == null) {
            kotlin.jvm.internal.Intrinsics.throwNpe();
            throw null;
          }
          pressedSpan.selected = false;
          super.onTouchEvent(textView, spannable, event);
        }

        pressedSpan = null;
        Selection.removeSelection(spannable);
      }

      return true;
    }
  }

  /**
   * Maps the touch to a character offset by shifting the point by the total padding and the
   * scroll, so a touch at x=120 with 16 left padding and scrollX 40 lands at layout x 144. The
   * layout then gives the line and the offset in it. Returns the first span covering that offset,
   * or null.
   */
  public final HighlightClickableSpan findTouchedSpan(TextView widget, Spannable buffer, MotionEvent event) {
    int x = (int) event.getX();
    int y = (int) event.getY();

    x -= widget.getTotalPaddingLeft();
    y -= widget.getTotalPaddingTop();

    x += widget.getScrollX();
    y += widget.getScrollY();

    Layout layout = widget.getLayout();
    int line = layout.getLineForVertical(y);
    int off = layout.getOffsetForHorizontal(line, x);

    HighlightClickableSpan[] spans = buffer.getSpans(off, off, HighlightClickableSpan.class);
    return spans.length > 0 ? spans[0] : null;
  }
}
