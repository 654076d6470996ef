/*
 * Base dialog that tracks itself as a screen, wires any standard Cancel, No, Yes, Ok and Apply
 * buttons found in its content view, and routes their clicks to overridable handlers. It sends
 * messages through a static manager shared by all dialogs. BaseModule.init installs that manager
 * so messages reach the current module, and showModule uses it to request a module switch.
 */
package com.galrolix.cardgame.ui.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.galrolix.cardgame.R;
import com.galrolix.cardgame.ui.factory.GameFactory;
import com.galrolix.cardgame.util.AnalyticsTrackers;

public class BaseDialog extends Dialog
{
    public static int ID_RESULT_OK = 0;
    public static int ID_RESULT_NO = 1;
    public static int ID_RESULT_YES = 2;
    public static int ID_RESULT_CANCEL = 3;
    /**
     * Shared by every dialog. While it is null, sendMessage silently drops messages.
     */
    public static MessageManager MSGManager;

    public BaseDialog(Context context) {
        super(context);
        AnalyticsTrackers.getInstance().trackScreen(this);
    }

    /**
     * Uses the Dialog style and takes the title from a string resource.
     */
    public BaseDialog(Context context, int titleId) {
        super(context, R.style.Dialog);
        setTitle(titleId);
        AnalyticsTrackers.getInstance().trackScreen(this);
    }

    protected void sendMessage(Message msg){
        if(MSGManager!= null)
            MSGManager.sendMessage(msg);
    }

    /**
     * Buttons are looked up in the content view, so subclasses must set it before onCreate runs,
     * as the subclasses here do in their constructors. Buttons missing from the layout are
     * skipped.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OnButtonClickListener buttonClickListener = new OnButtonClickListener();
        Button button = findViewById(R.id.btnCancel);
        if(button != null){
            button.setOnClickListener(buttonClickListener);
        }
        button = findViewById(R.id.btnNo);
        if(button != null){
            button.setOnClickListener(buttonClickListener);
        }
        button = findViewById(R.id.btnYes);
        if(button != null){
            button.setOnClickListener(buttonClickListener);
        }
        button = findViewById(R.id.btnOk);
        if(button != null){
            button.setOnClickListener(buttonClickListener);
        }
        button = findViewById(R.id.btnApply);
        if(button != null){
            button.setOnClickListener(buttonClickListener);
        }
    }
    
    /**
     * Apply does nothing by default and leaves the dialog open. Ok, Yes and No dismiss the dialog,
     * and Cancel cancels it.
     */
    public void OnApply(){        
    }

    public void OnOk() {
        dismiss();
    }

    public void OnYes() {
        dismiss();
    }

    public void OnNo() {
        dismiss();
    }

    public void onCancel() {
        cancel();
    }

    /**
     * One listener serves all five buttons and picks the handler by view id.
     */
    private class OnButtonClickListener implements View.OnClickListener{
        public void onClick(View v) {
            if (v.getId() == R.id.btnCancel){
                onCancel();
            }else if (v.getId() == R.id.btnNo){
                OnNo();
            }else if (v.getId() == R.id.btnYes){
                OnYes();
            }else if (v.getId() == R.id.btnOk){
                OnOk();
            }else if (v.getId() == R.id.btnApply){
                OnApply();
            }
        }
    }

    protected void showToast(int resId){
         Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT).show();
    }

    protected void showToast(String message){
         Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * A null bundle is replaced with an empty one, and the module name is stored under the
     * KEY_MODULE key. The current module's processMessage does not handle MSG_TURN_ON_MODULE, so
     * it forwards the message to BaseModule.MSGManager.
     */
    protected void showModule(GameFactory.ModuleType pModuleType, Bundle pData){
        Message message = new Message();
        if(pData == null)
            pData = new Bundle();
        pData.putString(MessageManager.Data.KEY_MODULE.name(), pModuleType.name());
        message.what = MessageManager.MessageType.MSG_TURN_ON_MODULE.ordinal();
        message.setData(pData);
        sendMessage(message);
    }
}
