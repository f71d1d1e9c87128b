/*
 * Generic "提示" dialog built through a nested Builder in the style of AlertDialog.Builder. The
 * builder collects the message, the button labels and the listeners. create() inflates the shared
 * panel with the confirm view, binds each button and returns the dialog without showing it. A
 * button whose label is null is hidden. Each visible button calls its listener with the dialog and
 * BUTTON_POSITIVE or BUTTON_NEGATIVE, then dismisses.
 */
package com.vellavik.dwzb.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dawang.live.tank.R;

// "提示" 对话框，用法同 AlertDialog.Builder，取消按钮可不设
public class ConfirmDialog2 extends Dialog {

    public ConfirmDialog2(Context context) {
        // Uses the same translucent no-title theme as the other panel dialogs.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
    }

    /**
     * Setters return the builder so calls can be chained; call create, then show.
     */
    public static class Builder {
        private Context context;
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
         * The listener may be null; the button still shows and only dismisses the dialog.
         */
        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        /**
         * Every call builds a new dialog from the current builder values, and later setter calls
         * do not change a dialog already created.
         */
        public ConfirmDialog2 create() {
            ConfirmDialog2 dialog = new ConfirmDialog2(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            View panel = inflater.inflate(R.layout.popwin_panel, null);
            View content = inflater.inflate(R.layout.view_pop_confirm, null);
            ((ViewGroup) panel.findViewById(R.id.popwin_panel)).addView(content);
            ((TextView) content.findViewById(R.id.pop_title)).setText("提示");
            ((TextView) content.findViewById(R.id.pop_content)).setText(message);
            // The submit view is the positive button and the cancle view is the negative one.
            bindButton(dialog, (Button) content.findViewById(R.id.pop_submit), positiveText, positiveListener,
                    DialogInterface.BUTTON_POSITIVE);
            bindButton(dialog, (Button) content.findViewById(R.id.pop_cancle), negativeText, negativeListener,
                    DialogInterface.BUTTON_NEGATIVE);
            // The content is set here rather than in onCreate, so the dialog returned by create is
            // ready to show.
            dialog.setContentView(panel);
            return dialog;
        }

        private void bindButton(final ConfirmDialog2 dialog, Button button, String text,
                                final DialogInterface.OnClickListener listener, final int which) {
            // Only null hides the button; an empty string still shows a blank button.
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The listener runs before dismiss, so it still sees the dialog on screen.
                        listener.onClick(dialog, which);
                    }
                    dialog.dismiss();
                }
            });
        }
    }
}
