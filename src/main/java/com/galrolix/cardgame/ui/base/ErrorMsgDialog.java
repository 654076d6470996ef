/*
 * Dialog that shows an exception's message in a text field with a close button. The static
 * showError helpers build, fill and show it in one call.
 */
package com.galrolix.cardgame.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galrolix.cardgame.R;

public class ErrorMsgDialog extends BaseDialog {
    private Exception mEx;
    public ErrorMsgDialog(Context context) {
        super(context, R.string.error_msg_dialog_title);
        setContentView(R.layout.error_msg_dialog);
    }

    public class OnCloseClickListener implements View.OnClickListener{
        public void onClick(View v){
            cancel();
        }
    }

    /**
     * Must be called before show, because onCreate reads the message from this exception.
     */
    public void setError(Exception ex) {
        this.mEx = ex;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These views already exist because the constructor set the content view.
        // BaseDialog.onCreate then wires any standard buttons the layout contains.
        EditText text = findViewById(R.id.error_msg_dialog_content);
        text.setText(mEx.getMessage());
        Button button = findViewById(R.id.error_msg_dialog_close);
        button.setOnClickListener(new OnCloseClickListener());
        super.onCreate(savedInstanceState);
    }

    public static void showError(Exception ex, Context context){
        ErrorMsgDialog dialog = new ErrorMsgDialog(context);
        dialog.setError(ex);
        dialog.show();
    }

    public static void showError(String ex, Context context){
        showError(new Exception(ex), context);
    }
}
