/*
 * SurfaceView that draws a string as images cut from one horizontal strip of equally wide glyphs,
 * right-aligned, on a transparent surface placed above the window. renderText stores the string
 * and queues this view's run on a single-thread executor, so drawing happens off the caller's
 * thread, one frame at a time, and only while the surface exists; surfaceChanged redraws the
 * current string. A character's slot in the strip is its code minus the strip's first character,
 * and glyphs are scaled to the view height times the char scale. An empty string draws the default
 * bitmap instead, and a non-empty one may be covered by a mask stretched to the view.
 */
package sgt.o8app.customUI;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.pelvitix.laozi.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class JpSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable
{
	private Bitmap mCharBitmap = null;
	private Bitmap mMaskBitmap = null;
	private Bitmap mDefaultBitmap = null;
	/**
	 * mResourceCharCount is the number of glyph slots in the strip, and a mMaxLength of 0 means no
	 * length limit.
	 */
	private int mResourceCharCount = 0;
	private int mMaxLength = 0;
	private int mCharMarginRight = 0;
	private float mCharScale = 1.0f;	
	/**
	 * Set by the surface callbacks and read by run; while it is false, queued frames draw nothing.
	 */
	private boolean mSurfaceReady  = false;
	private boolean mDrawMask = false;  

	private char mFirstChar = 0;
	private String mDrawString = "";
	/**
	 * Remembers that check has passed, so the checks run only until they first succeed.
	 */
	private boolean mCheck = false;
	/**
	 * Built on first use from the view's height at that moment and not rebuilt afterwards.
	 */
	private Matrix matrix;
	private float mDefaultBitmapMarginLeft = 0.4f;
	
	/**
	 * A single worker thread, so frames never overlap and run in the order they were queued.
	 */
	private ExecutorService jpThreadPool  = Executors.newFixedThreadPool(1);

	public JpSurfaceView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
		readAttributes(attrs);
	}
	
	/**
	 * Throws IllegalArgumentException in the caller's thread when the strip, the glyph count or
	 * the first character is missing.
	 */
	private void check(){
		
		if(mCheck) return;
		
		if(mCharBitmap == null)
			throw new IllegalArgumentException( "沒有指定圖片資源  mCharBitmap" );	
		
		if(mResourceCharCount == 0)
			throw new IllegalArgumentException( "沒有指定圖片資源內涵幾個字元  mResourceCharCount" );

		if(mFirstChar == 0)
			throw new IllegalArgumentException( "沒有指定圖片資源第一個字元  mFirstChar" );	
		
		mCheck = true;
	}
		
	/**
	 * 從xml中讀取字體圖片的串列資源與分隔圖片對應的字元 
	 */
	private void readAttributes(AttributeSet attrs) 
	{
        // Staying on top with a transparent format lets the areas cleared each frame show the
        // window behind them.
        getHolder().addCallback(this);
        setZOrderOnTop( true );
        getHolder().setFormat(PixelFormat.TRANSPARENT);
        setFocusable(true);
        setKeepScreenOn(true);
        setFocusableInTouchMode(true);
		
		// Attributes are read by their index in the JPSurfaceView styleable; an absent resource id
		// gives -1, and the decode setters then end with a null bitmap.
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.JPSurfaceView);
        
        setCharBitmapResource( a.getResourceId(0, -1) );	
        setMaskBitmapResource( a.getResourceId(5, -1) );
        setDefaultBitmap(a.getResourceId(4, -1));      

		setResourceCharCount( a.getInt(7, 0) );
		setFirstChar(a.getString(8));
		
		setMaxLength( a.getInt(6, 0) );
		
		setCharScale(a.getFloat(2, 1.0f));
		setCharMarginRight(a.getDimensionPixelSize(1, 0));    
		setDefaultBitmapMarginLeft(a.getFloat(3, 1.0f));
		
		// The TypedArray must be recycled once its values are read.
		a.recycle();
	}

	/**
	 * 將文字繪製到畫布上
	 */
	protected void drawText(Canvas canvas, String text) 
	{
		// Walks from the last character to the first, moving x left by each glyph's width. For
		// example, with a width of 300, a right margin of 10 and 40-px glyphs, the last glyph
		// lands at 250 and the one before it at 210.
		Bitmap bitmap;
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		
		int x = getWidth() - mCharMarginRight;

		int j = text.length()-1;
		
		for(;j>=0; j--)
		{
			if(mMaxLength != 0 && j>=mMaxLength) break;
			
			bitmap = getCharAt(j);

			x -= bitmap.getWidth();
			
			// Glyphs are bottom-aligned; dividing by 1.0f only makes the value a float.
			canvas.drawBitmap(bitmap, x, ( getHeight()-bitmap.getHeight() ) / 1.0f, null);
			
			// Each glyph bitmap is made new for every frame and freed right after it is drawn.
			bitmap.recycle();			
		}  
    }

	/**
	 * Drawn at 10% of the width from the left, against the top edge.
	 */
	protected void drawDefaultBitmap( Canvas canvas ){
		
		Bitmap drawBitmap = getDefaultBitmap();
		
		if(drawBitmap != null)
			canvas.drawBitmap( drawBitmap, getWidth()*0.1f, ((getHeight()-drawBitmap.getHeight()) * 0.0f), null );
	}

	protected void drawMaskBitmap( Canvas canvas ){
		
		if( mDrawMask && getMaskBitmap() != null) 
		{
			// createScaledBitmap can return the source bitmap itself when the size already
			// matches, so only a new copy is recycled.
			Bitmap drawBitmap = Bitmap.createScaledBitmap(getMaskBitmap(), getWidth(), getHeight(), false);			
			canvas.drawBitmap( drawBitmap, 0, 0, null );
			
			if( drawBitmap != getMaskBitmap() )
				drawBitmap.recycle();
		}
	}
		
	/**
	 * 設置要顯示的字串，並根據每個文字的index跟圖片資源來做剪裁搬移
	 */
	public void renderText( String drawString )
	{
		// Checking here makes a bad configuration fail in the caller's thread rather than on the
		// worker.
		check();
		
		synchronized( this )
		{
			mDrawString = drawString;
		}
		// Each queued run reads whatever string is current when it executes, so rapid calls may
		// redraw only the latest one.
		jpThreadPool.execute( this );
	}
	
	/**
	 * 獲取字串對應生成後的圖片
	 */
	protected Bitmap getCharAt(int atIndex){
		
		if (matrix==null) 
		{
			createScaleMatrix();
		} 
		
		float conversion = 1;
		
		// '.', ',' and ':' take only the left half of their slot. With a 1000-px strip of 10
		// glyphs and '0' first, '5' is cut at x = 500 with a width of 100, while a punctuation
		// glyph is 50 wide.
		if( isPunctuation(atIndex) ) conversion = 0.5f; 

		int offset = getDrawString().charAt(atIndex)-getFirstChar();
		int charWidth = getCharBitmap().getWidth() / getResourceCharCount();
		int charHeight = getCharBitmap().getHeight();
		return Bitmap.createBitmap(getCharBitmap(), offset*charWidth, 0, (int)(charWidth*conversion), charHeight, matrix, true);

	}
	
	protected boolean isPunctuation( int atIndex ){
		
		return ( (getDrawString().charAt(atIndex) == '.') ||        //點
		         (getDrawString().charAt(atIndex) == ',') ||	    //逗號
		         (getDrawString().charAt(atIndex) == ':') )? true:false; //日期格式冒號
	}

	public void createScaleMatrix(){
		
		if(getCharBitmap() == null) return;
		
		// For example, a 60-px view with a scale of 1.0 and a 120-px strip gives 0.5; an
		// unmeasured view gives 0, no matrix is made, and glyphs are then cut unscaled.
		float scale = ((float)getHeight()*mCharScale) / getCharBitmap().getHeight();

		if (scale<=0) return; //判斷是否為0，防當錯誤
		
		matrix = new Matrix();
		matrix.postScale(scale, scale);
	}

	@Override
	public void run() 
	{
		synchronized( this )
		{
	        try
	        {
	        	// Holding the monitor makes a new string wait until the current frame is finished.
	        	if( mSurfaceReady == false ) return;
	        	
				// lockCanvas returns null when the surface is not available.
				final Canvas canvas = getHolder().lockCanvas();
				
	            if( canvas == null ) return;

				try
				{

				String drawString = getDrawString();
			
				//顯示的數字不為空，其他狀態顯示專屬圖片
				if(!TextUtils.isEmpty(drawString))
				{
	            	drawText(canvas, drawString);           	
	            	drawMaskBitmap(canvas);
				}
				else
				{
					drawDefaultBitmap( canvas );
				}
				
				} finally {
	            	// In finally, so a locked canvas is always posted, even when drawing throws.
	            	getHolder().unlockCanvasAndPost( canvas );
				}
	            
		    } catch (Exception ex) {
				
				ex.printStackTrace();
			}
		}
	}

	public void setCharBitmapResource(int resource) 
	{	
		try
		{
			final BitmapFactory.Options options = new BitmapFactory.Options();
			// Keeps the strip's real pixel width, so that it divides evenly by the glyph count.
			options.inScaled = false; // 使解碼過程不要自動做縮放		
			mCharBitmap = BitmapFactory.decodeResource(getResources(), resource, options);
			
		} catch (Exception ex) {
			
			ex.printStackTrace();
		}		
	}	
	
	public void setDefaultBitmap(int resource) 
	{	
		try
		{
			mDefaultBitmap = BitmapFactory.decodeResource(getResources(), resource);
			
		} catch (Exception ex) {
			
			ex.printStackTrace();
		}		
	}
	
	public void setFirstChar(String firstChar)
	{
		// Only the first character is used; a null or empty value leaves 0, which check rejects.
		if(!TextUtils.isEmpty(firstChar))
			mFirstChar = firstChar.charAt(0);
	}
		
	public void setMaskBitmapResource(int resource) 
	{	
		try
		{
			mMaskBitmap = BitmapFactory.decodeResource(getResources(), resource);	
			
		} catch (Exception ex) {
			
			ex.printStackTrace();
		}		
		
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) 
	{
		// Each size change marks the surface ready and redraws the current string.
		mSurfaceReady = true;
		renderText( getDrawString() );
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) 
	{
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) 
	{
		
		// Frames that are still queued return early until the surface is created and changed
		// again.
		mSurfaceReady = false;
	}
	
	/**
	 * Static helpers that forward to setDrawMask and renderText on the given view.
	 */
	public static void applyDrawMask(JpSurfaceView sufaceView, boolean drawMask) {
		sufaceView.setDrawMask(drawMask);
	}
	
	public static void applyDrawString(JpSurfaceView sufaceView, String drawString) {
		sufaceView.renderText(drawString);
	}
	
	public Bitmap getCharBitmap() {
		return mCharBitmap;
	}

	public int getCharMarginRight() {
		return mCharMarginRight;
	}

	public float getCharScale() {
		return mCharScale;
	}

	public Bitmap getDefaultBitmap() {
		return mDefaultBitmap;
	}

	public String getDrawString() {
		return mDrawString;
	}

	public char getFirstChar() {
		return mFirstChar;
	}

	public Bitmap getMaskBitmap() {
		return mMaskBitmap;
	}

	public int getMaxLength() {
		return mMaxLength;
	}

	public int getResourceCharCount() {
		return mResourceCharCount;
	}

	public void setCharMarginRight(int charMarginRight) {
		mCharMarginRight = charMarginRight;
	}

	public void setCharScale(float charScale) {
		mCharScale = charScale;
	}
	
	protected void setDefaultBitmapMarginLeft(float width){
		mDefaultBitmapMarginLeft = width;
	}
	
	public void setDrawMask(boolean drawMask) {
		mDrawMask = drawMask;
	}

	public void setMaxLength(int maxLength) {
		mMaxLength = maxLength;
	}

	public void setResourceCharCount(int resourceCharCount) {
		mResourceCharCount = resourceCharCount;
	}
}
