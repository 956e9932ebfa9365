/*
 * Static helpers for Android views. findRootView gets a Dialog's root through its window's decor
 * view or a PopupWindow's root through its content view, and it logs and returns null for any
 * other object. getActivityRootView gets the root through the activity's window. getScreenLocation
 * and isHidden report a view's position and visibility.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Point;
import android.view.View;
import android.widget.PopupWindow;

public class ViewUtils {
   private static final String prefix;
   private static final String TAG;
   public static int nestingLevel;

   // The prefix is XOR-encoded with a repeating five-value key.
   static {
      char[] chars = "".toCharArray();
      for (int position = 0; position < chars.length; position++) {
         int key;
         switch (position % 5) {
         case 0:
            key = 25;
            break;
         case 1:
            key = 127;
            break;
         case 2:
            key = 82;
            break;
         case 3:
            key = 105;
            break;
         default:
            key = 28;
         }
         chars[position] = (char) (chars[position] ^ key);
      }
      prefix = new String(chars).intern();
      TAG = ViewUtils.class.getSimpleName();
   }

   public static View findRootView(Object target) {
      if(target instanceof Dialog) {
         return ((Dialog)target).getWindow().getDecorView().getRootView();
      } else if(target instanceof PopupWindow) {
         return ((PopupWindow)target).getContentView().getRootView();
      } else {
         // A null target also ends up here, because instanceof is false for null, and it is logged
         // after the prefix.
         Log.debug(TAG, prefix + target);
         return null;
      }
   }

   public static View getActivityRootView(Activity activity) {
      return activity.getWindow().getDecorView().getRootView();
   }

   /**
    * Returns the on-screen location of a root view, or the origin for any other view.
    */
   public static Point getScreenLocation(View view) {
      // Only a root view is measured; a child view gets (0, 0) rather than its real position.
      if(view == view.getRootView()) {
         int[] location = new int[2];
         // getLocationOnScreen writes x into index 0 and y into index 1.
         view.getLocationOnScreen(location);
         return new Point(location[0], location[1]);
      } else {
         return new Point(0, 0);
      }
   }

   public static boolean isHidden(View view) {
      // Only VISIBLE counts as shown; the check reads this view's own flag, so a visible child of
      // a hidden parent returns false.
      return view.getVisibility() == View.INVISIBLE || view.getVisibility() == View.GONE;
   }
}
