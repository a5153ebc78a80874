/*
 * Sends one view's nested scroll and fling events to an ancestor, keeping separate parents for
 * touch (type 0) and non-touch (type 1) scrolling. startNestedScroll walks up the parent chain
 * until an ancestor accepts and records it for the type. The dispatch methods then pass events to
 * that parent and measure how far the view moved in its window, and stopNestedScroll notifies the
 * parent and forgets it. Plain ViewParents get the older calls only for touch, with a missing
 * method logged instead of thrown.
 */
package ui.scroll;

import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import androidx.core.view.NestedScrollingParent2;
import androidx.core.view.NestedScrollingParent3;

public class NestedScrollHelper {

  public final View view;
  /**
   * Ancestor that accepted the current touch nested scroll, set by startNestedScroll and cleared
   * by stopNestedScroll; null when none; nonTouchParent does the same for type 1.
   */
  public ViewParent touchParent;
  public ViewParent nonTouchParent;
  /**
   * While false, no new parent is found and the dispatch methods return false; stopNestedScroll
   * ignores it.
   */
  public boolean nestedScrollEnabled;
  /**
   * Scratch array created on first need and reused as the consumed array when a caller passes
   * null.
   */
  public int[] nestedScrollOffset;

  public NestedScrollHelper(View view) {
    this.view = view;
  }

  /**
   * Flings always go to the touch parent. Returns the parent's answer, or false when nesting is
   * disabled, when there is no parent, or when the parent lacks the method and the error is
   * logged.
   */
  public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
    if (nestedScrollEnabled) {
      ViewParent parent = getNestedScrollParent(0);
      if (parent != null) {
        try {
          return parent.onNestedFling(this.view, velocityX, velocityY, consumed);
        } catch (AbstractMethodError e) {
          Log.e("ViewParentCompat",
                "ViewParent " + parent + " does not implement interface method onNestedFling", e);
        }
      }
    }

    return false;
  }

  public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
    if (nestedScrollEnabled) {
      ViewParent parent = getNestedScrollParent(0);
      if (parent != null) {
        try {
          return parent.onNestedPreFling(this.view, velocityX, velocityY);
        } catch (AbstractMethodError e) {
          Log.e("ViewParentCompat",
                "ViewParent " + parent + " does not implement interface method onNestedPreFling", e);
        }
      }
    }

    return false;
  }

  /**
   * Offers dx and dy to the parent before the view scrolls, returning true when the parent reports
   * consuming any of it in consumed; with no movement the parent is not called and only the offset
   * is reset.
   */
  public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow,
                                         int type /* 0 = touch, 1 = non-touch */) {
    if (nestedScrollEnabled) {
      ViewParent parent = getNestedScrollParent(type);
      if (parent == null) {
        return false;
      }

      if (dx != 0 || dy != 0) {
        int startX = 0;
        int startY = 0;
        // The window position is read before and after the parent acts, so the difference tells
        // how far the view moved: a view at y 300 before and 260 after gets offsetInWindow[1] =
        // -40.
        if (offsetInWindow != null) {
          this.view.getLocationInWindow(offsetInWindow);
          startX = offsetInWindow[0];
          startY = offsetInWindow[1];
        }

        if (consumed == null) {
          if (nestedScrollOffset == null) {
            nestedScrollOffset = new int[2];
          }
          consumed = nestedScrollOffset;
        }
        // Zeroed first because the return value depends on whether the parent wrote anything here.
        consumed[0] = 0;
        consumed[1] = 0;

        View target = this.view;
        // A non-touch pre-scroll to a parent without NestedScrollingParent2 calls nothing, so
        // consumed stays zero and false is returned.
        if (parent instanceof NestedScrollingParent2) {
          ((NestedScrollingParent2) parent).onNestedPreScroll(target, dx, dy, consumed, type);
        } else if (type == 0) {
          try {
            parent.onNestedPreScroll(target, dx, dy, consumed);
          } catch (AbstractMethodError e) {
            Log.e("ViewParentCompat",
                  "ViewParent " + parent + " does not implement interface " + "method onNestedPreScroll", e);
          }
        }

        if (offsetInWindow != null) {
          this.view.getLocationInWindow(offsetInWindow);
          offsetInWindow[0] -= startX;
          offsetInWindow[1] -= startY;
        }

        return consumed[0] != 0 || consumed[1] != 0;
      }

      if (offsetInWindow != null) {
        offsetInWindow[0] = 0;
        offsetInWindow[1] = 0;
      }
    }

    return false;
  }

  public void dispatchNestedScrollConsumed(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow, int type, int[] consumed) {
    // The caller's offset and consumed arrays are handed on, so a NestedScrollingParent3 can report
    // what it took and the caller learns how far the view moved.
    this.dispatchNestedScrollInternal(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow, type, consumed);
  }

  public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
    return this.dispatchNestedScrollInternal(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow, 0, null);
  }

  /**
   * Returns true whenever a parent exists and any delta is non-zero, whatever the parent does with
   * it.
   */
  public final boolean dispatchNestedScrollInternal(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow, int type, int[] consumed) {
    if (nestedScrollEnabled) {
      ViewParent parent = getNestedScrollParent(type);
      if (parent == null) {
        return false;
      }

      if (dxConsumed != 0 || dyConsumed != 0 || dxUnconsumed != 0 || dyUnconsumed != 0) {
        int startX = 0;
        int startY = 0;
        if (offsetInWindow != null) {
          this.view.getLocationInWindow(offsetInWindow);
          startX = offsetInWindow[0];
          startY = offsetInWindow[1];
        }

        // Only the scratch array is zeroed; a caller's consumed array keeps its values and the
        // parent adds to them.
        if (consumed == null) {
          if (nestedScrollOffset == null) {
            nestedScrollOffset = new int[2];
          }
          nestedScrollOffset[0] = 0;
          nestedScrollOffset[1] = 0;
          consumed = nestedScrollOffset;
        }

        View target = this.view;
        if (parent instanceof NestedScrollingParent3) {
          ((NestedScrollingParent3) parent).onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, consumed);
        } else {
          // A parent without NestedScrollingParent3 has no consumed argument, so all unconsumed
          // distance is counted as consumed: dyUnconsumed 15 adds 15 to consumed[1].
          consumed[0] += dxUnconsumed;
          consumed[1] += dyUnconsumed;
          if (parent instanceof NestedScrollingParent2) {
            ((NestedScrollingParent2) parent).onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
          } else if (type == 0) {
            try {
              parent.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
            } catch (AbstractMethodError e) {
              Log.e("ViewParentCompat",
                    "ViewParent " + parent + " does not " + "implement interface method onNestedScroll", e);
            }
          }
        }

        if (offsetInWindow != null) {
          this.view.getLocationInWindow(offsetInWindow);
          offsetInWindow[0] -= startX;
          offsetInWindow[1] -= startY;
        }

        return true;
      }

      if (offsetInWindow != null) {
        offsetInWindow[0] = 0;
        offsetInWindow[1] = 0;
      }
    }

    return false;
  }

  // Type 0 is the touch scroll, type 1 the non-touch scroll.
  public final ViewParent getNestedScrollParent(int type) {
    // Any other type gives null, so dispatches for it do nothing.
    switch (type) {
      case 0:
        return touchParent;
      case 1:
        return nonTouchParent;
      default:
        return null;
    }
  }

  public boolean hasNestedScrollParent(int type) {
    return this.getNestedScrollParent(type) != null;
  }

  /**
   * Returns true at once when a parent is already recorded for the type. Otherwise it walks up the
   * ancestors until one accepts, records it, tells it the scroll was accepted and returns true; it
   * returns false when none accepts or nesting is disabled.
   */
  public boolean startNestedScroll(int axes, int type) {
    if (hasNestedScrollParent(type)) {
      return true;
    }

    if (nestedScrollEnabled) {
      // target stays this view while child tracks the accepting ancestor's direct child on the
      // path: for view, A, B, if B accepts, child is A.
      View child = this.view;
      ViewParent parent = this.view.getParent();
      View target = this.view;

      while (parent != null) {
        boolean success = false;
        if (parent instanceof NestedScrollingParent2) {
          success = ((NestedScrollingParent2) parent).onStartNestedScroll(child, target, axes, type);
        } else if (type == 0) {
          try {
            success = parent.onStartNestedScroll(child, target, axes);
          } catch (AbstractMethodError e) {
            Log.e("ViewParentCompat",
                  "ViewParent " + parent + " does not implement interface " + "method onStartNestedScroll", e);
          }
        }

        if (success) {
          switch (type) {
            case 0:
              touchParent = parent;
              break;
            case 1:
              nonTouchParent = parent;
              break;
          }

          if (parent instanceof NestedScrollingParent2) {
            ((NestedScrollingParent2) parent).onNestedScrollAccepted(child, target, axes, type);
          } else if (type == 0) {
            try {
              parent.onNestedScrollAccepted(child, target, axes);
            } catch (AbstractMethodError e) {
              Log.e("ViewParentCompat",
                    "ViewParent " + parent + " does not implement interface " + "method onNestedScrollAccepted", e);
            }
          }

          return true;
        }

        // A parent that is not a View leaves child unchanged.
        if (parent instanceof View) {
          child = (View) parent;
        }

        parent = parent.getParent();
      }
    }

    return false;
  }

  /**
   * Notifies the recorded parent and forgets it, so the next start searches again, and does
   * nothing when no parent is recorded. A non-touch stop with a legacy parent only clears the
   * field.
   */
  public void stopNestedScroll(int type) {
    ViewParent parent = this.getNestedScrollParent(type);
    if (parent != null) {
      View child = this.view;
      if (parent instanceof NestedScrollingParent2) {
        ((NestedScrollingParent2) parent).onStopNestedScroll(child, type);
      } else if (type == 0) {
        try {
          parent.onStopNestedScroll(child);
        } catch (AbstractMethodError e) {
          Log.e("ViewParentCompat",
                "ViewParent " + parent + " does not " + "implement interface method onStopNestedScroll", e);
        }
      }

      switch (type) {
        case 0:
          touchParent = null;
          break;
        case 1:
          nonTouchParent = null;
      }
    }
  }
}
