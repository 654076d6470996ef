package com.galrolix.cardgame.ui.phom;

import android.graphics.Point;

/**
 * x and y hold the given coordinates, (0,0) by default, and point holds them too.
 */
public class CustomPoint {
    int x;
    int y;
    Point point;

    public CustomPoint() {
        point = new Point();

        point.x = 0;
        point.y = 0;
    }

    public CustomPoint(int i, int j) {
        point = new Point();

        point.x = i;
        point.y = j;
        x = i;
        y = j;
    }
}
