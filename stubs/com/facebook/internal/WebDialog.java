/* Stand-in for the Facebook SDK (the client of a sign-in service that is not reached here): a web dialog such as an app request.
 * Its Send button completes with the request's values (a new request id and the recipients that the
 * "to" parameter names); a cancel completes with FacebookOperationCanceledException. */
package com.facebook.internal;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;

public class WebDialog extends Dialog {
    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    private static int lastRequestId = 0;

    private final Bundle parameters;
    private final OnCompleteListener listener;

    public WebDialog(Context context, String action, Bundle parameters, int theme, OnCompleteListener listener) {
        super(context, theme);
        this.parameters = parameters;
        this.listener = listener;
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                WebDialog.this.listener.onComplete(null, new FacebookOperationCanceledException("User canceled the dialog"));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button send = new Button(getContext());
        send.setText("Send");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle values = new Bundle();
                values.putString("request", String.valueOf(++lastRequestId));
                String to = parameters.getString("to");
                if (to != null) {
                    String[] recipients = to.split(",");
                    for (int i = 0; i < recipients.length; i++) {
                        values.putString("to[" + i + "]", recipients[i].trim());
                    }
                }
                dismiss();
                listener.onComplete(values, null);
            }
        });
        setContentView(send);
    }
}
