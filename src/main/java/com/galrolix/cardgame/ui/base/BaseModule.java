/*
 * Abstract base for game screens, built as a LinearLayout from a layout resource whose id also
 * serves as the module id. init tracks the screen, points the dialogs' shared message manager at
 * this module, inflates the layout and creates the adapter. Dialog messages pass through that
 * manager's Handler to the current module's processMessage. It handles refresh, undo, play-back
 * and save itself and forwards everything else to the static BaseModule.MSGManager. Most hooks
 * here are no-ops or return defaults, while setTotalMoney and getMyPosition must be supplied by
 * subclasses.
 */
package com.galrolix.cardgame.ui.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.galrolix.cardgame.R;
import com.galrolix.cardgame.db.HSBaseAdapter;
import com.galrolix.cardgame.ui.factory.AdapterFactory;
import com.galrolix.cardgame.util.AnalyticsTrackers;

public abstract class BaseModule extends LinearLayout
{
    /**
     * Outbound channel for messages the module does not handle itself. While it is null, those
     * messages are dropped.
     */
    public static MessageManager MSGManager;
    
    final protected long NO_THING_TO_DELETE = -1;

    final protected int FIRST_DAY = 1;
    final protected int FIRST_MONTH = 1;

    private View mRootView = null;
    private int mModuleId;

    protected Intent mDataToCreate;

    public BaseModule(Context context, int pModuleId){
        super(context);
        init(context, pModuleId, null);
    }

    public BaseModule(Context context, int pModuleId, Bundle savedInstanceState){
        super(context);
        init(context, pModuleId, savedInstanceState);
    }

    protected void init(Context context, int pModuleId, Bundle pSavedInstanceState) {
        AnalyticsTrackers.getInstance().trackScreen(this);
        AnalyticsTrackers.getInstance().trackSubject(getClass().getName(), "init");

        // Once a manager exists it is only retargeted, so all modules share one Handler. The cast
        // requires the existing manager to be a BaseModuleMessageManager.
        this.mModuleId = pModuleId;
        // The dialogs' shared message manager forwards to the current module
        if (BaseDialog.MSGManager == null)
            BaseDialog.MSGManager = new BaseModuleMessageManager(this);
        else
            ((BaseModuleMessageManager)BaseDialog.MSGManager).setCurrModule(this);
        // Clearing first means a repeated init replaces the old view tree instead of adding a
        // second one.
        removeAllViews();
        mRootView = inflate(getContext(), pModuleId, null);
        addView(mRootView);
        mAdapter = AdapterFactory.create(pModuleId, context);
    }

    /**
     * Its null initializer runs before the constructor body, so it does not overwrite the adapter
     * that init sets.
     */
    private HSBaseAdapter mAdapter = null;

    public void setData(Intent pDatas) {
        mDataToCreate = pDatas;
    }

    public HSBaseAdapter getAdapter() {
        return this.mAdapter;
    }

    public void sendMessage(Message pMessage) {
        if(MSGManager!=null)
            MSGManager.sendMessage(pMessage);
    }

    /**
     * Example: GameOverDialog's Yes sends MSG_PLAY_BACK, which arrives here and calls playBack. A
     * MSG_TURN_ON_MODULE from showModule falls to the default branch and goes out through
     * MSGManager.
     */
    protected void processMessage(Message msg) {
        Bundle data = msg.getData();
        final MessageManager.MessageType type = MessageManager.MessageType.fromInteger(msg.what);
        switch (type) {
            case MSG_REFRESH_DATA:
                refresh();
                break;
            case MSG_UNDO:
                undo();
                break;
            case MSG_PLAY_BACK:
                playBack();
                break;
            case MSG_SAVE:
                save(data);
                break;
            default:
                sendMessage(msg);
        }
    }

    public void releaseResource(){
    }

    /**
     * Called for MSG_SAVE. By default it builds a new MSG_SAVE carrying the given bundle's entries
     * and passes it outward, so a subclass can override this to intercept saving.
     */
    public void save(Bundle pData){
        BaseMessage message = new BaseMessage(MessageManager.MessageType.MSG_SAVE.ordinal());
        if (pData != null) message.getData().putAll(pData);
        sendMessage(message.buildMessage());
    }

    public void refresh() {
    }

    public void undo() {
    }

    public void playBack() {
    }

    /**
     * Overrides View.getId to return the layout resource id given at construction.
     */
    @Override
    public int getId() {
        return mModuleId;
    }

    public int getTitleId() {
        return R.string.base_module_title;
    }
    
    public int[] getFunctionIDArray() {
        return new int[0];
    }
    
    public String getFacebookDescriptionToShare(){
        return "";
    }

    protected void showDialogOverGame(String pMessage){
        getGameOverDialog(pMessage).show();
    }
    
    /**
     * Subclasses can override this to change the dialog that showDialogOverGame displays.
     */
    public GameOverDialog getGameOverDialog(String pMessage){
        return new GameOverDialog(getContext(), pMessage);
    }

    public abstract void setTotalMoney(long pMoney ,String pCurrentUserName);

    public void takeTurn(){
    }
    
    public void newAgain(){
    }

    public long getScore(){
        return 0;
    }

    public long getMatchScore() {
        return 0;
    }

    public String getGameType(){
        return null;
    }

    public void updateGameplayData(String pData){
    }

    public abstract int getMyPosition();
    public String getCardInfos() {
        return null;
    }
    public String getInitData() {
        return null;
    }
    public boolean canTakeTurn() {
        return false;
    }
    public int getHumanPlayerCount() {
        return 1;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    ////////////////////////////////////////////////////////////////////////////
    /////////////////////GOOGLE PLAY/////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////
    public void onSignInSucceeded(){
    }
    public void onSignInFailed(){
    }
    public void onDisconnected() {
    }
    public void onSignedOut(){}
    public void onPause(){}
    public void onResume(){}
   ////////////////////////////////////////////////////////////////////////////
    /////////////////////END-GOOGLE PLAY/////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////

    public void acceptInvitation(String pInvitationID){
    }

    /**
     * A single manager reused across modules; only its target module changes.
     */
    class BaseModuleMessageManager implements MessageManager{
        BaseModule mCurModule = null;
        /**
         * The Handler binds to the looper of the thread that creates the manager, so
         * processMessage always runs on that thread.
         */
        Handler mMessageHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                mCurModule.processMessage(msg);
            }
        };

        public BaseModuleMessageManager(BaseModule pCurrentModule){
            mCurModule = pCurrentModule;
        }

        public void setCurrModule(BaseModule pCurModule) {
            this.mCurModule = pCurModule;
        }

        @Override
        public void sendMessage(Message pMSG) {
            // Enqueues a copy, so the caller's Message is never itself placed in the queue.
            mMessageHandler.sendMessage(Message.obtain(pMSG));
        }
    }
}
