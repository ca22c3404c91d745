/* Stand-in for SpotsDialog (com.github.d-max:spots-dialog, not served by any registry): a plain
   progress dialog showing its message. */
package dmax.dialog;

import android.app.AlertDialog;
import android.content.Context;

public class SpotsDialog extends AlertDialog {

    public SpotsDialog(Context context, String message) {
        super(context);
        setMessage(message);
    }
}
