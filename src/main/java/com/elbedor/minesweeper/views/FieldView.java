/*
 * Represents one minefield cell as an image view. It stores the cell's state (closed, open or
 * flagged), whether it holds a mine, its neighbour count and its grid position. The setters change
 * only these fields: update() must be called afterwards to choose the matching drawable and
 * request a redraw. Every constructor calls init, so a new cell starts closed, unmined, with a
 * count of 0.
 */
package com.elbedor.minesweeper.views;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.elbedor.minesweeper.R;

public class FieldView extends AppCompatImageView {
    public enum FieldState {
        CLOSED,
        OPEN,
        FLAGGED
    }

    private FieldState fieldState;
    private boolean isMined;
    private int count;
    /**
     * Stays null unless it is set by the (x, y) constructor or by setPosition.
     */
    private Point position;

    public FieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FieldView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public FieldView(Context context) {
        super(context);
        init();
    }

    /**
     * The position is set before init, and init does not touch it, so the given x and y survive.
     */
    public FieldView(Context context, int x, int y) {
        super(context);
        setPosition(new Point(x, y));
        init();
    }

    /**
     * Resets state, mine and count but leaves position alone; this does not refresh the image
     * until update() runs.
     */
    public void init() {
        setFieldState(FieldState.CLOSED);
        setMined(false);
        setCount(0);
    }
    public FieldState getFieldState() { return fieldState; }
    public void setFieldState(FieldState fieldState) { this.fieldState = fieldState; }

    public boolean isMined() { return isMined; }
    public void setMined(boolean mined) { this.isMined = mined; }

    public int getCount() { return count;}
    public void setCount(int count) { this.count = count; }

    public Point getPosition() { return position; }
    public void setPosition(Point position) { this.position = position; }

    /**
     * Picks the drawable from fieldState; for an open cell the mine check comes first, so a mined
     * cell shows the mine whatever its count.
     */
    public void update() {
        switch (fieldState) {
            case CLOSED:
                setImageResource(R.drawable.ic_closed);break;
            case OPEN:
                if (isMined) {
                    setImageResource(R.drawable.ic_mine);
                }
                else {
                    // Counts from 0 to 8 each have an image; any other value matches no case and
                    // leaves the previous image in place.
                    switch (count) {
                        case 0: setImageResource(R.drawable.ic_type0);break;
                        case 1: setImageResource(R.drawable.ic_type1);break;
                        case 2: setImageResource(R.drawable.ic_type2);break;
                        case 3: setImageResource(R.drawable.ic_type3);break;
                        case 4: setImageResource(R.drawable.ic_type4);break;
                        case 5: setImageResource(R.drawable.ic_type5);break;
                        case 6: setImageResource(R.drawable.ic_type6);break;
                        case 7: setImageResource(R.drawable.ic_type7);break;
                        case 8: setImageResource(R.drawable.ic_type8);break;
                    }
                }
                break;
            case FLAGGED:
                setImageResource(R.drawable.ic_flag);break;
        }
        // Asks for a redraw so the new image appears on screen.
        invalidate();
    }
}
