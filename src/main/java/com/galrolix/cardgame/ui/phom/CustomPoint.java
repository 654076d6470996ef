package com.galrolix.cardgame.ui.phom;

import android.graphics.Point;

/**
 * Both constructors leave x and y at 0 and point null.
 */
public class CustomPoint {
    int x;
    int y;
    Point point;

    public CustomPoint() {
        Point point = new Point();

        point.x = 0;
        point.y = 0;
    }

    public CustomPoint(int i, int j) {
        Point point = new Point();

        point.x = i;
        point.y = j;
    }
}
