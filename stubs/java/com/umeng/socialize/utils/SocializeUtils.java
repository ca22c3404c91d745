/* Stand-in for the Umeng share SDK (not served by any registry): show or close a dialog without
   throwing when it is null or its window is gone. */
package com.umeng.socialize.utils;

import android.app.Dialog;
import android.util.Log;

public class SocializeUtils {

    private SocializeUtils() {
    }

    public static void safeShowDialog(Dialog dialog) {
        try {
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {
            Log.w("SocializeUtils", "cannot show dialog", e);
        }
    }

    public static void safeCloseDialog(Dialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            Log.w("SocializeUtils", "cannot close dialog", e);
        }
    }
}
