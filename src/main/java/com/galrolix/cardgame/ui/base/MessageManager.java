/*
 * Declares how UI parts pass android.os.Message objects to one another. MessageType lists the
 * kinds of message and Data lists the keys for their payloads. Implementers supply sendMessage.
 */
package com.galrolix.cardgame.ui.base;

import android.os.Message;

public interface MessageManager {
    enum MessageType {
        MSG_BEGIN,
        MSG_TURN_ON_MODULE,
        MSG_REFRESH_DATA,
        MSG_FILTER,
        MSG_CHANGE_STATUS_MESSAGE,
        MSG_TURN_OFF_STATUSBAR,
        MSG_EXIT_APPLICATON,
        MSG_CHANGE_OPTION,
        MSG_CHANGE_USER,
        MSG_UNDO,
        MSG_SAVE,
        MSG_PLAY_BACK,
        MSG_OVER_GAME,
        MSG_AFTER,
        MSG_CHANGE_TITLE,
        MSG_SUBMIT_SCORE,
        MSG_END;

        /**
         * Maps an ordinal back to its constant. Any value outside 0..16 falls back to MSG_END
         * instead of throwing, so 5 gives MSG_SAVE while -1 or 17 gives MSG_END.
         */
        public static MessageType fromInteger(int x) {
            return (x >= 0 && x < values().length) ? values()[x] : MSG_END;
        }
    }

    public static enum Data {
        KEY_MODULE,
        Filter,
        ChangeStatusMessage,
        TurnOffStatusBar,
        ExitApplicaton,
        ChangeOption,
        KEY_NAME_USER,
        CreateGomoku,
        CreateGomoku2D,
        CreateGomoku3D,
        Undo,
        Save,
        PlayBack,
        OverGame,
        After,
        ChangeTitle,
        GameMode,
        Date,
        hh,
        mm,
        ss,
        Player1,
        Player2,
        GameType,
        ColNum,
        RowNum,
        Level,
        FilledBox,
        GameName,
    }

    void sendMessage(Message msg);
}
