/*
 * Builds a dialog with no title whose content is a vertical, centred LinearLayout made in code: an
 * optional icon picked by the Builder's image type, then the message text. Settings are collected
 * on Builder through chained setters and applied only when create() runs, which makes a new dialog
 * on each call.
 */
package com.lormenia.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormenia.R;

/**
 * 提示对话框: an optional icon above a message. It has no buttons; back or a touch outside
 * closes it.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private Context context;
        /**
         * 0 no icon, 1 failure or prompt, 2 success.
         */
        private int imageType = 0;
        private String message;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setImage(int imageType) {
            this.imageType = imageType;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public CustomDialog create() {
            CustomDialog dialog = new CustomDialog(context);
            // Must come before setContentView, as Android refuses window features once content has
            // been added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            float density = context.getResources().getDisplayMetrics().density;
            // Sizes are in dp scaled by density: at density 2.0 the 20 dp padding is 40 px and the
            // 40 dp icon is 80 px.
            int padding = (int) (20 * density);

            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);
            layout.setPadding(padding, padding, padding, padding);

            // Any other value, including the default 0, leaves the dialog without an icon.
            if (imageType == 1 || imageType == 2) {
                ImageView image = new ImageView(context);
                image.setImageResource(imageType == 2 ? R.drawable.toolbar_ding_true : R.drawable.toolbar_cai_true);
                int size = (int) (40 * density);
                LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(size, size);
                imageParams.bottomMargin = (int) (10 * density);
                layout.addView(image, imageParams);
            }

            TextView text = new TextView(context);
            text.setGravity(Gravity.CENTER);
            text.setTextSize(16);
            text.setText(message);
            // With no message the text view is removed from the layout, so an icon alone is
            // centred without an empty line below it.
            if (message == null) {
                text.setVisibility(View.GONE);
            }
            layout.addView(text, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            dialog.setContentView(layout);
            dialog.setCanceledOnTouchOutside(true);
            return dialog;
        }
    }
}
