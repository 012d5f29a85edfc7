package com.fenrofen.utils.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * SurfaceView wrapper class for game views.
 */
public abstract class BaseGameView extends SurfaceView {
	/**
	 * Integer division: 1000 / 60 = 16 ms, so the default cap is about 62 fps, not 60.
	 */
	private final static int DEF_MAX_FRAMES_PER_SECOND = 60;
	/**
	 * Static and not final, so setFrameLimit changes the delay for every BaseGameView instance.
	 */
	private static long _FRAME_DELAY_MILLIS		= 1000 / DEF_MAX_FRAMES_PER_SECOND;
	
	private final static int FPS_DISPLAY_DELAY	= 250;	// milliseconds
	
	private SurfaceHolder mHolder;

	private Thread mRenderThread 		= null;
	/**
	 * Volatile so the render thread sees pause() clearing it.
	 */
	private volatile boolean mRunning	= false;
	
	private TextPaint mFPSPaint;
	private boolean mShowFPS;
	private int mCurrentFPSCount;
	private int mFPSCount;
	private long mFPSCurrentTime;
	private int mFPSOffset;

	public BaseGameView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public BaseGameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BaseGameView(Context context) {
		super(context);
		init();
	}

	private void init() {
		mHolder = getHolder();

		mFPSPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
		mFPSPaint.setColor(Color.YELLOW);
		// 24sp in pixels; used both as the text size and as the baseline offset of the counter.
		mFPSOffset = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24, getResources().getDisplayMetrics());
		mFPSPaint.setTextSize(mFPSOffset);
	}

	/**
	 * Shows FPS counter
	 */
	public void showFPS() {
		// Restarts the measuring window so the first reading is not taken from an old time.
		mFPSCurrentTime = System.currentTimeMillis();
		mShowFPS = true;
	}
	
	/**
	 * Hides FPS counter
	 */
	public void hideFPS() {
		mShowFPS = false;
	}

    /**
     * Sets maximum target frames per a second limit.
     * Default value is {@link #DEF_MAX_FRAMES_PER_SECOND}
     * 
     * @param fps	frames per a second limit
     * 
     * @throws IllegalArgumentException if fps is below 1
     */
    public void setFrameLimit(final int fps) {
    	if(fps < 1) {
    		throw new IllegalArgumentException("Render cannot run below 1 fps");
    	}
    	
    	// For example, 30 fps gives 33 ms. Anything above 1000 fps gives 0, which means no waiting
    	// at all.
    	_FRAME_DELAY_MILLIS	= (long)(1000f / fps);
    }
    
    /**
     * Resumes game rendering
     */
	public void resume() {
		// Stops any running thread first, so at most one render thread runs.
		pause();
		
	    mRunning = true;
	    
	    mRenderThread = new Thread(mRunnable);
	    mRenderThread.start();
	}
	
	/**
	 * Pauses game rendering
	 */
	public void pause() {
		mRunning = false;
	    
		// Joins until the thread has exited; an interrupt is printed and the join retried. Must
		// not be called from onUpdate or onFrame, because the render thread would then wait on
		// itself.
		while (mRenderThread != null && mRenderThread.isAlive()) {
	        try {
	        	mRenderThread.join();
	        } catch (InterruptedException e) {
	            e.printStackTrace();
	        }
	    }
	}
    
    private void drawFPS(Canvas canvas) {
    	mCurrentFPSCount++;
    	
    	long diff = System.currentTimeMillis() - mFPSCurrentTime;
    	
    	// Only in the first 250 ms of each one-second window is the value recomputed as frames per
    	// elapsed second; after that it stays fixed. For example, 5 frames at 80 ms gives 62. At 0
    	// ms the float result is Infinity, and the cast turns it into Integer.MAX_VALUE.
    	if(diff < 1000) {
    		if(diff < FPS_DISPLAY_DELAY) {
    			mFPSCount = (int)(mCurrentFPSCount / (diff / 1000f));
    		}
    	} else {
    		// Starts a new one-second window.
    		mCurrentFPSCount = 0;
    		mFPSCurrentTime = System.currentTimeMillis();
    	}
    	
    	final int pad = 10;
    	
		canvas.drawText(String.valueOf(mFPSCount), pad, pad + mFPSOffset, mFPSPaint);
    }
    
    /**
	 * Loops while elapsed time is smaller than max delayMillis.
	 * 
	 * @param startTime 	start time
	 * @param delayMillis 	max time
	 * 
	 * @return elapsed time
	 */
    private long syncThread(long startTime, long delayMillis) {
    	// Busy-waits without sleeping, which keeps a CPU core busy. Returns at least delayMillis,
    	// or immediately when the delay is 0.
    	long diff;
    	while((diff = System.currentTimeMillis() - startTime) < delayMillis);
    	return diff;
    }
   
    /*
     * Main rendering thread
     */
    private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			long timePassed;
			long time = System.currentTimeMillis();
		    
		    while(mRunning) {
		    	// The delta counts from the end of the last onUpdate. It covers drawing plus
		    	// waiting, but not onUpdate's own time.
		    	timePassed = syncThread(time, _FRAME_DELAY_MILLIS);
		    	
		    	// Milliseconds to seconds: 16 ms gives 0.016.
		    	onUpdate(timePassed / 1000f);
		    	
		    	time = System.currentTimeMillis();
		    	
		    	// While the surface is invalid, the game state still updates but nothing is drawn.
		    	if(mHolder.getSurface().isValid()) {
                    Canvas canvas = mHolder.lockCanvas();

                    if(canvas != null) {
                    	onFrame(canvas);
                    	
                    	if(mShowFPS) {
                    		drawFPS(canvas);
                    	}
                        
                    	mHolder.unlockCanvasAndPost(canvas);
                    }
                }
		    }
		}
	};

    /**
	 * Gets bitmap of this viewer.
	 * Note: this method will be slow for complex scenes.
	 * Use with care.
	 */
	@Override
	public Bitmap getDrawingCache() {
		// onFrame runs here on the caller's thread, possibly while the render thread is also in
		// it. RGB_565 has no alpha channel. A zero width or height makes createBitmap throw.
		Bitmap bmp = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bmp);
		onFrame(canvas);
		return bmp;
	}

	/**
	 * Called when updating game status. All the computations should be performed here.
	 * 
	 * @param deltaTime	Time (in seconds) between the latest call and the current call to this method.
	 * Can be used directly for physics simulating.
	 */
	public abstract void onUpdate(float deltaTime);

	/**
	 * Called when rendering.
	 * This method should be optimized.
	 * 
	 * @param canvas Canvas to render on.
	 */
	public abstract void onFrame(Canvas canvas);
}
