package com.oa.client.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Arrays;
import java.util.Random;

/**
 * EqualizerView is an equalizer-like visualization widget.
 * <p>
 * Instead of displaying the sound wave of the sound that is played back, the
 * EqualizerView displays a random waveform.
 * <p>
 * While running, the view displays a continuously playing waveform. After
 * {@link #onPause()} the columns fall down to their minimum height, which
 * suggests the end of playback, and the animation stops.
 * 
 * @see EqualizerView#setColor(int)
 * @see EqualizerView#setColors(int, int)
 * @see EqualizerView#onResume()
 * @see EqualizerView#onPause()
 */
public class EqualizerView extends View implements Runnable {

    /**
     * The amount of columns the view displays.
     */
    private static final int NUM_COLUMNS = 20;

    /**
     * The amount of horizontal padding between columns.
     */
    private static final float HORZ_PADDING_PX = 1.0f;

    /**
     * The amount of vertical padding between fields.
     */
    private static final float VERT_PADDING_PX = 1.0f;

    /**
     * The default width for an equalizer field.
     */
    private static final int DEFAULT_FIELD_WIDTH_PX = 50;

    /**
     * The default height for an equalizer field.
     */
    private static final int DEFAULT_FIELD_HEIGHT_PX = 15;

    /**
     * The minimum amount of fields for a view column. That means that a column
     * always displays at least one field.
     */
    private static final int MIN_FIELDS = 1;

    /**
     * The amount of fields that is the maximum for a view column at full
     * capacity.
     */
    private static final int NUM_FIELDS = 15;

    /**
     * The paint used for the fields when no gradient colors are set.
     */
    private Paint mFieldPaint;

    /**
     * The height of an individual field.
     */
    private int mFieldHeight = DEFAULT_FIELD_HEIGHT_PX;

    /**
     * The width of an individual field.
     */
    private int mFieldWidth = DEFAULT_FIELD_WIDTH_PX;

    /**
     * An array holding the columns of the view.
     * <p>
     * The length of the array is NUM_COLUMNS.
     * <p>
     * Each element of the array holds an integer indicating the height of the
     * column in fields.
     */
    private int[] mColumns;

    /**
     * An array that holds the separate colors for every field.
     * <p>
     * Its length is NUM_FIELDS. This array holds each field's color, bottom up.
     */
    private Paint[] mPaints;

    /**
     * Flag that signals that the view has been initialized.
     */
    private boolean mInitialized;

    /**
     * The current thread, that acts as a "timer" for applying updates to the
     * view.
     */
    private Thread mThread;

    /**
     * The delay between successive draws on value changes.
     */
    private static final long FRAME_DELAY_MILLIS = 75l;

    /**
     * A condition variable to enable interrupting the current thread, if a new
     * one is started.
     */
    private volatile boolean running = false;

    /**
     * A variable to stop the continuous "mode".
     */
    private volatile boolean runningTime = false;

    /**
     * Only used by getNextInt, which runs from onDraw on the UI thread.
     */
    Random random = new Random();

    /**
     * Default constructor. Calls init()
     * 
     * @param context
     *            the application's context.
     * @see #init()
     */
    public EqualizerView(final Context context) {
        super(context);
        init();
    }

    /**
     * Default constructor. Calls init()
     * 
     * @param context
     *            the application's context
     * @param attrs
     *            the XML attributes set in the layout file.
     * @see #init()
     */
    public EqualizerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Default constructor. Calls init()
     * 
     * @param context
     *            the application's context
     * @param attrs
     *            the XML attributes set in the layout file.
     * @param defStyle
     *            the default style of the view.
     * @see #init()
     */
    public EqualizerView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Initializes the paint and sets every column to its minimum height.
     */
    private void init() {
        mFieldPaint = new Paint();
        mColumns = new int[NUM_COLUMNS];
        // Cleared so the first onDraw shows the columns at their current height without advancing
        // them; see initDraw.
        mInitialized = false;
        // Every column starts at one field, which is also the height getNextInt treats as the
        // floor.
        Arrays.fill(mColumns, MIN_FIELDS);

        invalidate();
    }

    /**
     * Sets the color of a single field to the given color.
     * 
     * @param color
     *            the given color.
     * @see EqualizerView#setColors(int, int)
     */
    public final void setColor(final int color) {
        mFieldPaint.setColor(color);
    }

    /**
     * Sets two colors for the view, from which the fields will generate their
     * gradient based color.
     * <p>
     * The <code>bottom</code> color is set for the first field and the
     * <code>top</code> color will be set for the last field of a column.
     * 
     * @param bottom
     *            The color the first column's field will have.
     * @param top
     *            The color the last column's field will have.
     * @see #clearColors()
     * @see #setColor(int)
     */
    public void setColors(final int bottom, final int top) {
        // One paint per field row, bottom up. Column heights never exceed NUM_FIELDS, so drawing
        // never indexes past the last paint.
        mPaints = new Paint[NUM_FIELDS];

        int[] col1 = new int[] { Color.alpha(bottom), Color.red(bottom), Color.green(bottom),
                Color.blue(bottom), };

        int[] col2 = new int[] { Color.alpha(top), Color.red(top), Color.green(top),
                Color.blue(top), };

        int[] colD = new int[] { col2[0] - col1[0], col2[1] - col1[1], col2[2] - col1[2],
                col2[3] - col1[3], };

        for (int i = 0; i < NUM_FIELDS; i++) {
            // f runs from 0 to 14/15, so the top field gets the bottom color plus 14/15 of the
            // difference, never exactly the top color. Example: alpha from 0 to 255 gives 238 for
            // the top field. The int cast truncates toward zero, negative differences included.
            float f = (float) i / (float) NUM_FIELDS;
            int col = Color.argb(col1[0] + (int) (colD[0] * f), col1[1] + (int) (colD[1] * f),
                    col1[2] + (int) (colD[2] * f), col1[3] + (int) (colD[3] * f));

            mPaints[i] = new Paint();
            mPaints[i].setColor(col);
        }
    }

    /**
     * Clears the array holding the fields colors and resets the field paint.
     * 
     * @see #setColors(int, int)
     */
    public void clearColors() {
        mPaints = null;
        mFieldPaint = new Paint();
    }

    /**
     * Called on Activity's onResume().
     * <p>
     * We will create a new Thread (which has its own loop per default)
     * whenever we get here, stopping a still running one first.
     * 
     * @see #stopRunning()
     * @see java.lang.Runnable#run()
     * @see #drawThings(Canvas)
     */
    public void onResume() {
        // The old timer thread is stopped and joined first, so at most one thread posts
        // invalidations.
        if (mThread != null && mThread.isAlive()) {
            stopRunning();
        }
        
        // Set after stopRunning, which clears both flags.
        running = true;
        runningTime = true;

        mThread = new Thread(this);
        mThread.start();
    }

    /**
     * Ends the continuous mode, so the columns fall down to their minimum
     * height. If the continuous mode had already ended, the thread is stopped
     * right away.
     * 
     * @see #stopRunning()
     */
    public void onPause() {
        // A second call while the columns are still falling stops the thread at once instead of
        // waiting for them to reach the minimum.
        if (!runningTime) {
            stopRunning();
        }
        // From here getNextInt only shrinks columns, and the thread keeps running until
        // checkEnding sees every column at MIN_FIELDS. A full column of 15 takes 14 frames, about
        // one second at 75 ms per frame.
        runningTime = false;
    }

    /**
     * Stops the View from running.
     * <p>
     * <code>mThread.join()</code> waits until the thread is finished.
     */
    private void stopRunning() {
        // Does nothing if no thread was ever started. Must not run on mThread itself, since a
        // thread joining itself never returns; the callers here run on the UI thread.
        if (mThread != null) {
            boolean retry = true;
            running = false;
            runningTime = false;
            // Keeps joining after an interruption, so the method returns only once the thread has
            // ended.
            while (retry) {
                try {
                    mThread.join();
                    retry = false;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Stops running once the continuous mode has ended and every column has
     * reached its minimum height.
     */
    private void checkEnding() {
        if (!runningTime) {
            boolean destroyTheWorld = true;
            // Scanning stops at the first column above the minimum.
            for (int i = 0; i < mColumns.length && destroyTheWorld; i++) {
                if (mColumns[i] != MIN_FIELDS) destroyTheWorld = false;
            }

            if (destroyTheWorld) {
                stopRunning();
            }
        }
    }

    /**
     * Measures the view and derives the field size from the measured
     * dimensions.
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // The size measured by super is replaced by setMeasuredDimension below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    private int measureWidth(final int spec) {
        int result = 0;
        int mode = MeasureSpec.getMode(spec);
        int size = MeasureSpec.getSize(spec);

        if (mode == MeasureSpec.EXACTLY) {
            result = size;
        } else {
            // Without an exact size the width defaults to 20 × (50 + 1) = 1020 px minus the
            // horizontal padding, capped by the AT_MOST size.
            result = (int) ((NUM_COLUMNS * (DEFAULT_FIELD_WIDTH_PX + HORZ_PADDING_PX))
                    - getPaddingLeft() - getPaddingRight());

            if (mode == MeasureSpec.AT_MOST) {
                result = Math.min(result, size);
            }
        }

        // The field width follows the measured width. Integer division happens first, e.g. 1020 /
        // 20 − 1 = 50 and 300 / 20 − 1 = 14.
        mFieldWidth = (int) ((result / NUM_COLUMNS ) - HORZ_PADDING_PX);

        return result;
    }

    private int measureHeight(final int spec) {
        int result = 0;
        int mode = MeasureSpec.getMode(spec);
        int size = MeasureSpec.getSize(spec);

        if (mode == MeasureSpec.EXACTLY) {
            result = size;
        } else {
            // Without an exact size the height defaults to 15 × (15 + 1) = 240 px minus the
            // vertical padding.
            result = (int) ((NUM_FIELDS * (DEFAULT_FIELD_HEIGHT_PX + VERT_PADDING_PX))
                    - getPaddingTop() - getPaddingBottom());

            if (mode == MeasureSpec.AT_MOST) {
                result = Math.min(result, size);
            }
        }

        // Example: 240 / 15 − 1 = 15 px per field, leaving 1 px between rows.
        mFieldHeight = (int) ((result / NUM_FIELDS ) - VERT_PADDING_PX);
        return result;
    }

    /**
     * Checks if the waiting time between invalidations has been reached and
     * requests a redraw if so.
     */
    @Override
    public void run() {
        long mTime = System.currentTimeMillis();
        // This runs on its own thread, so it must use postInvalidate rather than invalidate.
        // running is volatile so the loop sees the write from stopRunning.
        while (this.running) {
            // Resetting mTime means at most one redraw is posted per elapsed 75 ms.
            while (System.currentTimeMillis() - mTime > FRAME_DELAY_MILLIS) {
                mTime = System.currentTimeMillis();
                postInvalidate();
            }
        }
    }

    /**
     * Updates the column sizes and draws the results onto the <code>Canvas</code>
     * 
     * @param canvas
     *            is the <code>Canvas</code>, provided by
     *            <code>onDraw(Canvas)</code>
     */
    private void drawThings(final Canvas canvas) {
        // Columns advance once per drawn frame, so any extra redraw also advances them.
        if (running) {
            for (int i = 0; i < mColumns.length; i++) {
                mColumns[i] = getNextInt(mColumns[i]);

                for (int j = 0; j < mColumns[i]; j++) {
                    float xPos = i * (mFieldWidth + HORZ_PADDING_PX);
                    // Fields stack upward from the bottom edge. Example: a view 240 px high with
                    // 15 px fields puts field 0 at y 224 to 239.
                    float yPos = this.getHeight() - ((j + 1) * (mFieldHeight + VERT_PADDING_PX));
                    // The paint depends on the row, so the gradient runs by height, not by column.
                    final Paint p = mPaints != null ? mPaints[j] : mFieldPaint;
                    canvas.drawRect(xPos, yPos, xPos + mFieldWidth, yPos + mFieldHeight, p);
                }
            }
            // Checked after drawing, so the frame with every column at the minimum is shown before
            // the thread stops.
            checkEnding();
        } else {
            initDraw(canvas);
        }
    }

    private void initDraw(final Canvas canvas) {
        for (int i = 0; i < mColumns.length; i++) {
            for (int j = 0; j < mColumns[i]; j++) {
                float xPos = i * (mFieldWidth + HORZ_PADDING_PX);
                float yPos = this.getHeight() - ((j + 1) * (mFieldHeight + VERT_PADDING_PX));
                final Paint p = mPaints != null ? mPaints[j] : mFieldPaint;
                canvas.drawRect(xPos, yPos, xPos + mFieldWidth, yPos + mFieldHeight, p);
            }
        }
        // Later frames go through drawThings.
        mInitialized = true;
    }

    /**
     * Calls needed functions to redraw the view's content
     * 
     * @see #drawThings(Canvas)
     */
    @Override
    protected void onDraw(final Canvas canvas) {
        if (!mInitialized)
            initDraw(canvas);
        else
            drawThings(canvas);
    }

    /**
     * Computes the next random height of a column. Once the continuous mode
     * has ended, columns only shrink.
     * 
     * @param old
     *            the old columns value in fields.
     * @return a new value for the column (adjacent to the old one)
     */
    private int getNextInt(final int old) {
        int next = MIN_FIELDS;
        if (!runningTime) {
            // Relies on MIN_FIELDS being 1 for the floor.
            if (old > 1) {
                next = old - 1;
            }
        } else {
            // Columns with 7 fields or fewer grow with probability 2/3, taller ones with 1/2.
            boolean ran = random.nextInt(old < NUM_FIELDS * 0.5f ? 3 : 2) != 0;
            // A full column cannot grow, so heights stay at most NUM_FIELDS.
            boolean max = old < NUM_FIELDS;
            next = old;
            boolean grow = ran & max;
            boolean atMinimum = old == MIN_FIELDS;
            // A column at the minimum always grows, so in continuous mode every result differs
            // from old by exactly one and stays between 1 and 15.
            if (grow | atMinimum)
                next++;
            else
                next--;
        }
        return next;
        }
}
