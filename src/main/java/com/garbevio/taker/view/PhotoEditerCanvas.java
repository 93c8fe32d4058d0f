/*
 * ImageView that draws a bitmap fitted inside the view, with a rectangular selection on top that
 * the user drags as a whole or resizes one edge at a time. The selection is then cut out at the
 * bitmap's own pixel scale. setBitmap copies the image and raises firstFlag. Each onDraw
 * recomputes the fitted image bounds (srcLeft to srcBottom) and, on the first draw after
 * setBitmap, places a square selection. onTouchEvent picks a mode on ACTION_DOWN, then moveChoosed
 * or moveSide shift the choose* edges within the image bounds. cutBitmap maps those view
 * coordinates back to bitmap pixels, so it needs at least one onDraw after setBitmap.
 */
package com.garbevio.taker.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 编辑图片的画布，也就是选择图片的大致范围
 */
public class PhotoEditerCanvas extends ImageView{
	
	private Context context;
	/**
	 * Offset of the drawn image's top-left corner inside the view; after each draw one of the two
	 * is 0.
	 */
	private float locationTop = 0, locationLeft = 0;
	private int sreenWidth, sreenHeight;
	private int bitmapWidth, bitmapHeight;
	/**
	 * View-space rectangle the bitmap is scaled into, replaced on every draw.
	 */
	private RectF dst = null;
	private Bitmap baseBitmap = null;
	private Paint bitmapPaint = null;
	
	/**
	 * Mirrors chooseLeft to chooseBottom for drawing and is reset after every change to those
	 * fields.
	 */
	private RectF ChooseArea = null;
	/**
	 * Handle squares, 8 dp across, each centred on one corner of the selection.
	 */
	private RectF recLT = null,recRT = null,recLB = null,recRB = null;
	private Paint chooseAreaPaint = null;
	private Paint connerPaint = null;
	
	/**
	 * The touch colour replaces PAINT_COLOR from ACTION_DOWN until ACTION_UP or ACTION_CANCEL.
	 */
	private static int PAINT_COLOR = 0XFF0000FF;
	private static int ON_TOUCH_INSIDE_COLOR = 0XFF00FF00;
	private float srcLeft, srcTop, srcRight, srcBottom;	//图片的四个边的坐标
	private float chooseLeft, chooseTop, chooseRight, chooseBottom; //选择框的四个边的坐标
	/**
	 * Pixels per dp; it scales the 10 dp touch margin, the handle size and the 100 dp minimum
	 * selection size.
	 */
	private float density;
	/**
	 * Set on every drawBackgroundBitmap; cleared when the bitmap is taller relative to the view.
	 */
	private boolean widthSreenFlag = true;				//图片宽度是否等于屏幕宽度
	private boolean firstFlag = false;					//第一个画图
	private float touchX, touchY;						//触摸的位置坐标
	private boolean touchFlag = false;					//是否触摸到屏幕
	/**
	 * The values stored in recFlag, where -1 means no edge is held.
	 */
	private static int LEFT_SIDE = 1;
	private static int TOP_SIDE = 2;
	private static int RIGHT_SIDE = 3;
	private static int BOTTOM_SIDE = 4;
	
	private boolean isTouchInsideChoosed = false;		//触碰到选框内部
	private int recFlag = -1;							//触碰到哪条边:1左，2上，3右，4下，
	
	/**
	 * 设置原始的照片
	 * */
	public void setBitmap(Bitmap bitmap){
		// The bitmap is copied into a mutable ARGB_8888 bitmap, so later work never touches the
		// caller's; a null bitmap throws.
		baseBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		// The next onDraw places the initial selection on this bitmap.
		firstFlag = true;
	}
	
	/**
	 * 切割出选择的照片
	 * */
	public Bitmap cutBitmap(){
		
		//和原图对照的过程
		if(baseBitmap == null || bitmapHeight <= 0 || bitmapWidth <= 0){
			// Also null before the first draw, because only drawBackgroundBitmap sets bitmapWidth
			// and bitmapHeight.
			return null;
		}
		//v = a/S * V(原图实际值)
		float bY = ((chooseTop - srcTop) / (srcBottom - srcTop)) * bitmapHeight;
		// Each value is the selection's offset or size as a fraction of the drawn image, times the
		// bitmap size: with an image drawn 0 to 1080 wide from a 2160-pixel bitmap, a selection at
		// left 270 and 540 wide gives bX 540 and bWidth 1080.
		float bX = ((chooseLeft - srcLeft) / (srcRight - srcLeft)) * bitmapWidth;
		float bWidth = ((chooseRight - chooseLeft) / (srcRight - srcLeft)) * bitmapWidth;
		float bHeight = ((chooseBottom - chooseTop) / (srcBottom - srcTop)) * bitmapHeight;
		return Bitmap.createBitmap(baseBitmap, (int)bX, (int)bY, (int)bWidth, (int)bHeight, null,false);
	}
	
	public PhotoEditerCanvas(Context context) {
		super(context);
		this.context = context;
		init();
	}
	
	public PhotoEditerCanvas(Context context,AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}
	
	private void init(){
		density = context.getResources().getDisplayMetrics().density;
		// Also set here, but onDraw acts on it only once baseBitmap exists.
		firstFlag = true;
		dst = new RectF();
		bitmapPaint = new Paint();
		bitmapPaint.setXfermode(null);
		
		chooseAreaPaint = new Paint();
		chooseAreaPaint.setColor(PAINT_COLOR);
		chooseAreaPaint.setStyle(Paint.Style.STROKE);
		// The outline is 2 dp thick.
		chooseAreaPaint.setStrokeWidth(2 * density);
		
		connerPaint = new Paint();
		connerPaint.setColor(PAINT_COLOR);
		connerPaint.setStyle(Paint.Style.FILL);
		
		ChooseArea = new RectF();
		recLT = new RectF();recLB = new RectF();
		recRT = new RectF();recRB = new RectF();
		
	}
	
	@Override
	@SuppressLint("DrawAllocation") 
	protected void onDraw(Canvas canvas) {
		
		if(baseBitmap != null){
			drawBackgroundBitmap(canvas);
			
			if(firstFlag){
				firstFlag = false;
				// The initial selection is a square on the drawn image's shorter side, centered
				// vertically. E.g. drawn 1080x1440: side 1080, 180 down from the image top.
				float tempWidth = Math.min(dst.width(), dst.height());
				float tempHeight = (dst.height() - tempWidth)/2;
				
				// Uses the locationLeft and locationTop that drawBackgroundBitmap has just
				// computed; for a wide image, drawn 1440x1080, the side is 1080 and the square
				// sits at the image's top-left.
				chooseTop = locationTop + tempHeight;	
				chooseRight = locationLeft + tempWidth;
				chooseBottom = locationTop + tempHeight + tempWidth;
				chooseLeft = locationLeft;
				ChooseArea.set(chooseLeft, chooseTop, chooseRight, chooseBottom);
				// The handles must be recomputed whenever ChooseArea changes.
				setRecConner();
			}
			
			canvas.drawRect(ChooseArea, chooseAreaPaint);
			canvas.drawRect(recLT, connerPaint);
			canvas.drawRect(recLB, connerPaint);
			canvas.drawRect(recRT, connerPaint);
			canvas.drawRect(recRB, connerPaint);
		}
		// ImageView then draws its own drawable, if one is set, over the bitmap.
		super.onDraw(canvas);
	}

	private void setRecConner() {
		recLT.set(ChooseArea.left - 4 * density, ChooseArea.top - 4 * density, ChooseArea.left + 4 * density, ChooseArea.top + 4 * density);
		recLB.set(ChooseArea.left - 4 * density, ChooseArea.bottom - 4 * density, ChooseArea.left + 4 * density, ChooseArea.bottom + 4 * density);
		recRT.set(ChooseArea.right - 4 * density, ChooseArea.top - 4 * density, ChooseArea.right + 4 * density, ChooseArea.top + 4 * density);
		recRB.set(ChooseArea.right - 4 * density, ChooseArea.bottom - 4 * density, ChooseArea.right + 4 * density, ChooseArea.bottom + 4 * density);
	}
	
	private void drawBackgroundBitmap(Canvas canvas) {
		// Re-read on every draw, so a resized view re-fits the image; the choose* edges are not
		// recomputed here.
		sreenWidth = getWidth();
		sreenHeight = getHeight();
		
		bitmapWidth = baseBitmap.getWidth();
		bitmapHeight = baseBitmap.getHeight();
		
		// Height-to-width ratios of the bitmap and of the view.
		float bitmapTemp = bitmapHeight / (float)bitmapWidth;
		float sreenTemp = sreenHeight / (float)sreenWidth;
		
		widthSreenFlag = true;
		// A bitmap proportionally taller than the view fits the view's height and is centred
		// horizontally; otherwise, including an unmeasured view of size 0, it fits the width and
		// is centred vertically.
		if(sreenWidth > 0 && sreenHeight > 0 && bitmapWidth > 0 && bitmapHeight > 0 && bitmapTemp > sreenTemp){
			widthSreenFlag = false;
		}
		
		//图片的宽度刚好等于屏幕的宽度
		if(widthSreenFlag){
			// E.g. a 1080x1920 view and a 3000x4000 bitmap: drawn height 1.333 * 1080 = 1440, top
			// margin (1920 - 1440) / 2 = 240.
			float tempSreenHeight = bitmapTemp * sreenWidth;
			locationLeft = 0;
			locationTop = (sreenHeight - tempSreenHeight)/2;
			srcTop = locationTop;
			srcRight = sreenWidth + locationLeft;
			srcBottom = locationTop + tempSreenHeight;
			srcLeft = locationLeft;
		}else{
			// E.g. a 1080x1200 view and a 3000x4000 bitmap: drawn width 0.75 * 1200 = 900, left
			// margin (1080 - 900) / 2 = 90.
			float tempSreenWidth = (1 / bitmapTemp) * sreenHeight;
			locationTop = 0;
			locationLeft = (sreenWidth - tempSreenWidth)/2;
			srcTop = locationTop;
			srcRight = locationLeft + tempSreenWidth;
			srcBottom = sreenHeight + locationTop;
			srcLeft = locationLeft;
		}
		
		dst = new RectF(srcLeft, srcTop, srcRight, srcBottom);
		// A null source rectangle draws the whole bitmap scaled into dst.
		canvas.drawBitmap(baseBitmap, null, dst, bitmapPaint);
	}

	@Override
	@SuppressLint("ClickableViewAccessibility") 
	public boolean onTouchEvent(MotionEvent event) {
		
		int mAction =event.getAction();     
        switch(mAction){    
        case MotionEvent.ACTION_DOWN:
         
        	touchFlag = true;
        	touchX = event.getX(); 
        	touchY = event.getY(); 

        	/**判断是在框的内部或者四个边上*/
        	if(isInsideChoosed()){
        		isTouchInsideChoosed = true;
        		chooseAreaPaint.setColor(ON_TOUCH_INSIDE_COLOR);
        		connerPaint.setColor(ON_TOUCH_INSIDE_COLOR);
        		invalidate();
        		// Returning true on ACTION_DOWN claims the gesture, so the following MOVE events
        		// reach this view.
        		return true;
        	}else if(isOnSide()){
        		connerPaint.setColor(ON_TOUCH_INSIDE_COLOR);
        		invalidate();
        		return true;
        	}
        				
        	// Touches elsewhere fall through to ImageView's handling.
        	break;
        case MotionEvent.ACTION_MOVE: 
        	if(touchFlag){
        		// Whole-box drag; otherwise edge drag runs only when isOnSide has set recFlag
        		// during this gesture's DOWN.
        		if(isTouchInsideChoosed){
	        		float moveX = event.getX();
	        		float moveY = event.getY();
	        		moveChoosed(moveX, moveY);
	        		return true;
        		}else{
        			if(recFlag > 0){
        				float moveX = event.getX();
    	        		float moveY = event.getY();
    	        		moveSide(moveX, moveY);
        				return true;
        			}
        			
        		}
        		
        	}
        	break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
        	// Cleared so that the next gesture starts with no mode.
        	recFlag = -1;
        	isTouchInsideChoosed = false;
        	touchFlag = false;
        	chooseAreaPaint.setColor(PAINT_COLOR);
    		connerPaint.setColor(PAINT_COLOR);
    		invalidate();
        	break;
        }   
		
		return super.onTouchEvent(event);
	}

	/**判断是否触碰到框内部*/
	private boolean isInsideChoosed() {
		
		// Strict bounds, so a selection narrower than 20 dp has no inside.
		if(touchX > chooseLeft + density*10 && touchX < chooseRight - density*10 && 
				touchY > chooseTop + density*10 && touchY < chooseBottom - density *10){
			return true;
		}
		
		return false;
	}
	
	/**判断是否触碰到靠近边框*/
	private boolean isOnSide() {
		
		//左边
		if(touchX < chooseLeft + density * 10 && touchX > chooseLeft -  density * 10 && 
				touchY > chooseTop && touchY < chooseBottom){
			// Each band spans 10 dp either side of an edge, along that edge's length only; left is
			// tried before right, top and bottom, so where bands overlap the earlier edge wins.
			this.recFlag = LEFT_SIDE;
			return true;
		}
		//右边
		if(touchX < chooseRight + density * 10 && touchX > chooseRight -  density * 10 && 
				touchY > chooseTop && touchY < chooseBottom){
			this.recFlag = RIGHT_SIDE;
			return true;
		}
		//顶边
		if(touchY < chooseTop + density * 10 && touchY > chooseTop -  density * 10 && 
				touchX > chooseLeft && touchX < chooseRight){
			this.recFlag = TOP_SIDE;
			return true;
		}
		//底边
		if(touchY < chooseBottom + density * 10 && touchY > chooseBottom -  density * 10 && 
				touchX > chooseLeft && touchX < chooseRight){
			this.recFlag = BOTTOM_SIDE;
			return true;
		}
		
		return false;
	}
	
	/*移动框区域*/
	private void moveChoosed(float moveX, float moveY){
		// The step is measured from the last accepted touch point; touchX and touchY advance only
		// when a step is applied, so a rejected step adds into the next move.
		float tempX = moveX - touchX;
		float tempY = moveY - touchY;
		
    	// A step is applied only if the whole box stays inside the image; a step that would cross
    	// is dropped, not shortened, so a left edge 5 px from srcLeft ignores a step of -8.
    	if(tempX < 0 && chooseLeft > srcLeft){				
    		if(chooseLeft + tempX >= srcLeft){ 
    			
    			chooseLeft += tempX;
				chooseRight += tempX;
				touchX = moveX;
				touchY = moveY;
    		}
    	}
    	
		if(tempX > 0 && chooseRight < srcRight){
			if(chooseRight + tempX <= srcRight){ 
				
				chooseLeft += tempX;
				chooseRight += tempX;
				touchX = moveX;
				touchY = moveY;
			}
		}
		
		if(tempY < 0 && chooseTop > srcTop){
			if(chooseTop + tempY >= srcTop){ 
				
				chooseTop += tempY;
				chooseBottom += tempY;
				touchX = moveX;
				touchY = moveY;
			}
		}
		
		if(tempY > 0 && chooseBottom < srcBottom){
			if(chooseBottom + tempY <= srcBottom){ 
				
				chooseTop += tempY;
				chooseBottom += tempY;
				touchX = moveX;
				touchY = moveY;
			}
		}
		
		/**重新设置框边*/
		ChooseArea.set(chooseLeft, chooseTop, chooseRight, chooseBottom);
		setRecConner();
		invalidate();
	}

	/**移动边区域*/
	private void moveSide(float moveX, float moveY) {
		// Same delta rule as moveChoosed; only the held edge moves.
		float tempX = moveX - touchX;
		float tempY = moveY - touchY;
		
		if(recFlag == LEFT_SIDE){
	    	// The left edge stops at srcLeft going outward and keeps at least 100 dp from the
	    	// right edge going inward.
	    	if(tempX > 0 && chooseLeft >= srcLeft){				//移动到边框内
	    		if(chooseLeft + tempX <= chooseRight - 100 * density){ 
	    			
	    			chooseLeft += tempX;
					touchX = moveX;
	    		}
	    	}
	    	if(tempX < 0 && chooseLeft >= srcLeft){				//移动到边框外
	    		if(chooseLeft + tempX >= srcLeft){ 
	    			
	    			chooseLeft += tempX;
					touchX = moveX;
	    		}
	    	}
		}
		
		// The top edge stops at srcTop going up and keeps at least 100 dp above the bottom edge
		// going down.
		if(recFlag == TOP_SIDE){
			if(tempY > 0){					//移动到底部
	    		if(chooseTop + tempY <= chooseBottom - 100 * density){ 
	    			chooseTop += tempY;
					touchY = moveY;
	    		}
	    	}
			if(tempY < 0){					//移动到顶部
	    		if(chooseTop + tempY >= srcTop){ 
	    			chooseTop += tempY;
					touchY = moveY;
	    		}
	    	}
		}
		
		// The right edge stops at srcRight going outward and keeps at least 100 dp right of the
		// left edge going inward.
		if(recFlag == RIGHT_SIDE){
			if(tempX > 0){		//移动到边框外
				if(chooseRight + tempX <= srcRight){ 
					
					chooseRight += tempX;
					touchX = moveX;
				}
			}
			
			if(tempX < 0 ){			//移动到边框内
	    		if(chooseRight + tempX >= chooseLeft + 100 * density){ 
	    			chooseRight += tempX;
					touchX = moveX;
	    		}
	    	}
		}
		
		// The bottom edge stops at srcBottom going down and keeps at least 100 dp below the top
		// edge going up.
		if(recFlag == BOTTOM_SIDE){
			if(tempY > 0){					//移动到底部外
				if(chooseBottom + tempY <= srcBottom){ 
					chooseBottom += tempY;
					touchY = moveY;
				}
			}
			
			if(tempY < 0 ){					//移动到底部内
	    		if(chooseBottom + tempY >= chooseTop + 100 * density){ 
	    			chooseBottom += tempY;
					touchY = moveY;
	    		}
	    	}
		}
		
		/**重新设置框边*/
		ChooseArea.set(chooseLeft, chooseTop, chooseRight, chooseBottom);
		setRecConner();
		// Redraws even when no step was applied.
		invalidate();
	}

}
