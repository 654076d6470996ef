/*
 * ImageView for one card that keeps its own logical coordinates apart from its layout position.
 * getX and getY are overridden to return those coordinates, and move applies them, minus a grab
 * offset recorded by setClickedPosition, as RelativeLayout margins. contains hit-tests against the
 * current layout box. saveImage writes a card bitmap with a one-pixel gray frame to private app
 * storage as a PNG.
 */
package com.galrolix.cardgame.ui.phom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.FileOutputStream;

public class CardView extends ImageView {
    private int coordX = 0;
    private int coordY = 0;

    private int cardId;

    public boolean isMoving = false;

    private int offsetX;
    private int offsetY;

    /**
     * id is the drawable shown, while cardIdIndex is the card's ID in CardManager.
     */
    public CardView(Context context, int id, CustomPoint point, int cardIdIndex) {
        super(context);

        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;

        this.cardId = cardIdIndex;

        coordX = point.x;
        coordY = point.y;


        this.setImageResource(id);
    }

    void saveImage(Context context, Bitmap bmp, int id) {
        bmp = Bitmap.createScaledBitmap(bmp, bmp.getWidth(), bmp.getHeight(), true);
        drawBorder(bmp);

        // The file is named after the resource entry plus ".png"; MODE_PRIVATE replaces any
        // earlier file of that name.
        String name = context.getResources().getResourceEntryName(id);
        try {
            name += ".png";
            try (FileOutputStream fos = context.openFileOutput(name, Context.MODE_PRIVATE)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 75, fos); // 75: image quality
                fos.flush();
            }
        } catch (Exception e) {
            // Failures are only logged, with the file name in the tag.
            Log.e("MyLog: " + name, e.toString());
        }
    }

    /**
     * Paints a one-pixel gray frame in place; the bitmap must be mutable, since setPixel throws
     * IllegalStateException otherwise.
     */
    void drawBorder(Bitmap bmp) {
        if (bmp == null) {
            return;
        }

        int widthbmp = bmp.getWidth();
        // The last column index is width − 1, and the same holds for the last row below.
        widthbmp -= 1;

        for (int i = 0; i < bmp.getHeight(); i++) {
            bmp.setPixel(0, i, Color.GRAY);
            bmp.setPixel(widthbmp, i, Color.GRAY);
        }

        int heightbmp = bmp.getHeight();
        heightbmp -= 1;

        for (int i = 0; i < bmp.getWidth(); i++) {
            bmp.setPixel(i, 0, Color.GRAY);
            bmp.setPixel(i, heightbmp, Color.GRAY);
        }
    }

    /**
     * get X position
     */
    @Override
    public float getX() {
        // Returns the stored coordinate instead of View's translation-based value, and move reads
        // it through this override.
        return coordX;
    }

    /**
     * get Y position
     */
    @Override
    public float getY() {
        return coordY;
    }

    /**
     * set position
     *
     * @param x x position
     * @param y y position
     */
    public void setPosition(int x, int y) {
        this.coordX = x;
        this.coordY = y;
    }

    public int getCardID() {
        return cardId;
    }

    public void setBitmap(Context context, int id) {
        this.setImageResource(id);
    }

    public void move() {
        RelativeLayout.LayoutParams cln = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The stored point minus the grab offset becomes the top-left margin; e.g. coordX 150 with
        // offsetX 30 gives leftMargin 120, and coordX 10 gives −20, clamped to 0.
        float x = getX() - offsetX;
        float y = getY() - offsetY;
        // keep view inside limit
        x = (x < 0) ? 0 : x;
        y = (y < 0) ? 0 : y;
        // set margin
        cln.leftMargin = (int) x;
        cln.topMargin = (int) y;
        // The margins only take effect when the parent is a RelativeLayout.
        this.setLayoutParams(cln);
    }

    public void setClickedPosition(int x, int y) {
        // The offset is measured from the view's left and top edges, which are in the parent's
        // coordinate space, so x and y must be given in that space too.
        this.offsetX = x - this.getLeft();
        this.offsetY = y - this.getTop();
    }

    public void resetOffsetPositionClicked() {
        this.offsetX = 0;
        this.offsetY = 0;
    }

    /**
     * This int overload does not override View.setX(float); a float argument reaches View's own
     * setter and leaves coordX unchanged.
     */
    public void setX(int x) {
        coordX = x;
    }

    public void setY(int y) {
        coordY = y;
    }

    public boolean contains(int x, int y) {
        // Both edges are inclusive, so a point at left + width still counts as inside.
        return this.getLeft() <= x && x <= this.getLeft() + this.getWidth() && this.getTop() <= y && y <= this.getTop() + this.getHeight();
    }
}
