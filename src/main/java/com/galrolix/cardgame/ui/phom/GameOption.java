/*
 * Holds the shared static table layout and session state for a four-seat Phom game. Each per-seat
 * array is indexed by seat 0–3, and positions are in a 500×320 reference area. The mutable fields
 * `myID` and `currentPlayingID` are read by the game modules to decide positions and whose turn it
 * is. Arrays built from `x` and `y` are computed once, at class initialization.
 */
package com.galrolix.cardgame.ui.phom;

public class GameOption {
    /**
     * The private constructor means the class is never instantiated; it is used only through its
     * static members.
     */
    private GameOption(){};
    public static final int DEFAULT_PLAYER_ID = 2;
    public static final int PLAYER_NUM = 4;
    public static final int CARD_MAX = 52;
    public static final int DEFAULT_CENTER_CARD_X = 220;
    public static final int DEFAULT_CENTER_CARD_Y = 89;
    public static final int CARD_X = 45;
    public static final int CARD_Y = 61;
    public static final int[] x = {220, 10, 220, 390};
    /**
     * `y` is not final, but the arrays that copy its values at class load do not follow later
     * changes to it.
     */
    public static int[] y = {0, 90, 175, 90};
    private static final int PADDING_PLAYER_MATCH_Y = -20;
    private static final int PADDING_PLAYER_CARD_Y = -20;
    private static final int PADDING_PLAYER_CARD_START_POSITION = -10;
    private static final int OFFSET_NAME_Y = - 55;
    private static final int OFFSET_FRONT_NAME_Y = - 50;
    private static final int PADDING_PLAYER_THROWN_Y = -20;
    private static final int PADDING_PLAYER_NAME_Y = -20;
    private static final int PADDING_PLAYER_NAME_0_Y = 7;
    private static final int DEFAULT_CENTER_CARD_PADDING_Y = -11;
    private static final int  POINT_GREEN_OFFSET_Y = 30;
    private static final int  POINT_GREEN_OFFSET_Y_TOP = 16;
    public static final int DEFAULT_WIDTH_X = 500;
    public static final int DEFAULT_HEIGHT_Y = 320;
    private static final int  ARROW_PADDING_Y = -15;

    private static final int STATUS_MARGIN = 14;
    private static final int THROWN_MARGIN = 15;


    /**
     * `myID` is the local player's seat and `currentPlayingID` is the seat whose turn it is.
     * `GameBaseModule` compares the two to decide whether the local player must wait.
     */
    public static int myID = DEFAULT_PLAYER_ID;
    public static int currentPlayingID = DEFAULT_PLAYER_ID;
    public static int TEMP_MY_ID = DEFAULT_PLAYER_ID;
    public static boolean wasConverted = false;
    public static int CARD_NUM = 9;
    public static int TEMP_CARD_NUM = 9;
    public static int PREVIOUS_TEMP_MY_ID = DEFAULT_PLAYER_ID;
    /**
     * `002` is an octal literal with the value 2.
     */
    public static int[][] OFFSET_X = {
            {25, 10, 10, 10},
            {10, 25, 10, 10},
            {002, 002, 30, 002},
            {10, 10, 10, 25}
    };
    /**
     * Evaluated at class load, these give {215, 10, 215, 376}.
     */
    public static int[] PLAYER_NAME_X = {
            x[0] - 5,
            x[1],
            x[0] - 5,
            x[3] - 14};
    public static int[] PLAYER_NAME_Y = {
            32,
            115,
            205,
            115};
    public static int[] OFFSET_Y = {
            0,
            0,
            0,
            0
        };
    public static int[] POINT_X = {
            14,
            14,
            436,
            436,
        };
    public static int theme = 0;
    public static int[] POINT_Y = {
            16,
            190,
            190,
            16,
        };
    public static int RADIUS = 10;
    public static int[] MATCHES_X = {
            x[0], 20, x[0], 400};
    /**
     * The third entry is 175 - 20, which gives 155.
     */
    public static int[] MATCHES_Y = {
            17, 70, y[2] + PADDING_PLAYER_MATCH_Y, 70};
    public static int[] THROWN_X = {
            25, 25, 420, 420};
    public static int[] THROWN_Y = {
            0, 170, 170, 0};
    public static int[] COMMON_OFFSET_X = {
            10, 10, 10, 10};
    public static int[] COMMON_OFFSET_Y = {
            15, 15, 15, 15};
    /**
     * `GameBaseModule` uses this as the left margin of the game-over overlay.
     */
    public static int CENTER_CARD_X = 220;
    public static int CENTER_CARD_Y = 89;

    public static int ARROW_LEFT_X = 180;
    public static int ARROW_LEFT_Y = 100;
    public static int ARROW_RIGHT_X = 272;
    public static int ARROW_RIGHT_Y = 100;
    public static int WIDTH_X = DEFAULT_WIDTH_X;
    public static int HEIGHT_Y = DEFAULT_HEIGHT_Y;
    public static boolean ROUND = true;
    public static boolean ONLINE = true;

    public static int SECOND =5;
    public static int THIRD =10;
    public static int FOURTH =15;
    public static int EMPTY =20;
    public static int PENDING = 30;
    public static int WIN = 25;
    public static int EMPTY_SCORES = 999;
}
