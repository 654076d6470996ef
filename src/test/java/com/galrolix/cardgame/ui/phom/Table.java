package com.galrolix.cardgame.ui.phom;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.galrolix.cardgame.R;
import com.galrolix.cardgame.app.CardGameActivity;
import com.galrolix.cardgame.backend.client.model.OfflinePlayer;
import com.galrolix.cardgame.engine.PhomEngine;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The offline table of a started CardGameActivity, played as a person does: drags on the desk
 * view, with table time passing on the main looper. Frames are paused so time moves only here.
 */
public class Table {
    private static final long FRAME = 50;
    public final ActivityController<CardGameActivity> controller;
    public final OfflinePhomModule module;
    public final RelativeLayout desk;

    public Table() {
        ShadowChoreographer.setPaused(true);
        controller = Robolectric.buildActivity(CardGameActivity.class).setup();
        module = (OfflinePhomModule) ((ViewGroup) controller.get().findViewById(R.id.ModuleContainer)).getChildAt(0);
        RelativeLayout found = null;
        for (int i = 0; i < module.getChildCount(); i++) {
            if (module.getChildAt(i) instanceof OfflinePhomModule.BattleDeskView) {
                found = (RelativeLayout) module.getChildAt(i);
            }
        }
        desk = found;
        step(FRAME);
    }

    public OfflinePlayer seat(int i) {
        return ((OfflinePlayer[]) get(module, "players"))[i];
    }

    public List<CardView> deck() {
        return get(desk, "centerCards");
    }

    public CardView card(int id) {
        return ((CardManager) get(desk, "cardManager")).getCard(id);
    }

    public int[] rank() {
        return get(module, "rank");
    }

    public boolean finished() {
        return module.isFinished;
    }

    public boolean mustThrow() {
        return module.playState == GameBaseModule.State.ENOUGH;
    }

    /** Waits (bounded) until the engine's worker sleeps with no task, so its answer is queued. */
    public void waitEngine() {
        PhomEngine engine = PhomEngine.getInstance(PhomEngine.EngineType.OfflineEngine);
        Thread worker = get(engine, "mTasksThread");
        long end = System.currentTimeMillis() + 10_000;
        while (!"TASK_NONE".equals(String.valueOf((Object) get(engine, "mCurrTask")))
                || worker.getState() != Thread.State.WAITING) {
            assertTrue("the engine did not answer", System.currentTimeMillis() < end);
            Thread.yield();
        }
    }

    /** Ends the activity, which stops the LAN host and its socket. */
    public void close() {
        waitEngine();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void step(long ms) {
        waitEngine();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(ms, FRAME)));
    }

    /** Lets the computer seats play until seat 2 is on turn with the engine's answer in. */
    public void untilMyTurn() {
        for (int i = 0; i < 600 && !finished() && GameOption.currentPlayingID != 2; i++) {
            step(100);
        }
        assertTrue("seat 2 never got the turn", finished() || GameOption.currentPlayingID == 2);
        step(FRAME);
    }

    /** Seat 2 plays its turns (draw from the deck, throw its last card) until the round ends. */
    public void playToEnd() {
        for (int turn = 0; turn < 20 && !finished(); turn++) {
            untilMyTurn();
            if (finished()) break;
            if (!mustThrow()) drawFromDeck();
            List<CardView> hand = seat(2).getCards();
            throwCard(hand.get(hand.size() - 1));
        }
        assertTrue("the round did not end", finished());
    }

    /** Touch down at (x, y), move to (toX, toY) and lift there, a frame after each event. */
    public void drag(float x, float y, float toX, float toY) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, toX, toY);
        touch(MotionEvent.ACTION_UP, toX, toY);
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        desk.dispatchTouchEvent(event);
        event.recycle();
        step(FRAME);
    }

    public void throwCard(CardView card) {
        drag(card.getLeft() + 5, card.getTop() + 5, GameOption.POINT_X[2], GameOption.POINT_Y[2]);
    }

    public void drawFromDeck() {
        CardView top = deck().get(deck().size() - 1);
        CardView first = seat(2).getCards().get(0);
        drag(top.getLeft() + 5, top.getTop() + 5, first.getLeft() + 10, first.getTop() + 10);
    }

    /** Test data: puts the given cards first in the seat's hand, swapping out what was there. */
    public void rig(int seat, int... ids) {
        for (int k = 0; k < ids.length; k++) put(seat(seat).getCards(), k, ids[k]);
        relay();
    }

    /** Test data: makes the given card the top of the deck. */
    public void rigDeckTop(int id) {
        put(deck(), deck().size() - 1, id);
        relay();
    }

    private void put(List<CardView> to, int index, int id) {
        CardView card = card(id);
        List<CardView> from = deck();
        for (int i = 0; i < 4; i++) {
            if (seat(i).getCards().contains(card)) from = seat(i).getCards();
        }
        from.set(from.indexOf(card), to.get(index));
        to.set(index, card);
    }

    /** Lays the swapped cards out again and has the engine read the hands anew. */
    private void relay() {
        CardManager cards = get(desk, "cardManager");
        for (int i = 0; i < 4; i++) {
            cards.arrangeCards(seat(i).getCards(), i);
            for (CardView c : seat(i).getCards()) {
                cards.setCardSide(c, i == 2 ? CardManager.SideType.FrontSide : CardManager.SideType.BackSide);
            }
        }
        cards.arrangeCenterCards(deck());
        PhomEngine.getInstance(PhomEngine.EngineType.OfflineEngine).refresh();
        ((OfflinePhomModule.BattleDeskView) desk).drawBoard();
        step(FRAME);
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Object o, String name) {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(o);
            } catch (NoSuchFieldException e) {
                // declared in a superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }
}
