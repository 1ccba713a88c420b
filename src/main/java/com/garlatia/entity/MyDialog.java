/*
 * Builds a simple dialog in code: a vertical layout with the message text above a row of up to two
 * buttons. Builder collects the message, button texts and listeners, and create() makes a new
 * MyDialog from their current values. Calling create again gives a separate dialog, and setters
 * called afterwards do not change a dialog already made. The buttons do not close the dialog
 * themselves; a listener must dismiss the dialog it receives.
 */
package com.garlatia.entity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A message with a positive and a negative button; each button's listener gets this dialog.
 */
public class MyDialog extends Dialog {

    public MyDialog(Context context) {
        super(context);
    }

    /**
     * Every setter returns the builder, so calls can be chained.
     */
    public static class Builder {
        private final Context context;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * The resource id is turned into text at once, using the builder's context.
         */
        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getString(textId), listener);
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getString(textId), listener);
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public MyDialog create() {
            final MyDialog dialog = new MyDialog(context);
            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.VERTICAL);
            TextView messageView = new TextView(context);
            messageView.setText(message);
            content.addView(messageView);
            LinearLayout buttons = new LinearLayout(context);
            // Added first, so the positive button sits to the left of the negative one in the
            // horizontal row.
            addButton(dialog, buttons, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            addButton(dialog, buttons, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            content.addView(buttons);
            dialog.setContentView(content);
            return dialog;
        }

        private void addButton(final MyDialog dialog, LinearLayout parent, String text,
                               final DialogInterface.OnClickListener listener, final int which) {
            // A button whose text was never set is left out, and setting only a listener does not
            // add one.
            if (text == null) {
                return;
            }
            Button button = new Button(context);
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A button that has text but no listener does nothing when tapped, and the
                    // dialog stays open.
                    if (listener != null) {
                        // Passes the dialog and the BUTTON_POSITIVE or BUTTON_NEGATIVE constant,
                        // just as DialogInterface.OnClickListener expects.
                        listener.onClick(dialog, which);
                    }
                }
            });
            parent.addView(button);
        }
    }
}
