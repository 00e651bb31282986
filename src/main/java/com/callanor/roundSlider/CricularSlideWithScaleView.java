/*
 * Draws a full-circle slider: a background disc, a ring track, a progress arc that starts at the
 * top and runs clockwise, and a draggable thumb bitmap at the arc's end. It also draws a value
 * label and a ring of tick marks that bulge around the current position. The constructor runs init
 * (attributes, thumb bitmap, number format) before initPaint, whose paints read those fields, and
 * onMeasure later replaces radius from the measured width. onDraw records the thumb's top-left
 * corner in mPointX/mPointY, which isOnRing reads to decide whether a press grabs the thumb. Move
 * events then feed updateProgress, which turns the touch angle into progress and notifies the
 * listener.
 */
package com.callanor.roundSlider;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class CricularSlideWithScaleView extends View {

	/**
	 * Receives progress on every drag update and again when the finger lifts. When it is null, no
	 * callbacks are made.
	 */
	private OnValueChangeListener mChangeListener;

	Paint mBgCirclePaint;// 背景圆画笔
	Paint mBitmapPaint; // 滑块画笔
	Paint ringBgPaint; // 滑盘画笔
	Paint slideRingPaint; // 滑行进度画笔
	Paint wordPaint;// 字体画笔
	Paint wordMaxPaint;// 字体画笔(best)
	Paint scalePaint;// 刻度画笔
	Paint specialScalePaint;// 特殊刻度画笔

	private int mPointX; // 滑块左上角x坐标
	private int mPointY;// 滑块左上角y坐标

	/**
	 * Written only by paintScale, from the same center formula that onDraw and updateProgress
	 * compute inline.
	 */
	private int mCirclePointX;// 圆环圆心x坐标
	private int mCirclePointY;// 圆环圆心y坐标

	double addOrReduce = 1;// 加减 变换
	float ringWidth;// 圆环宽度
	int bgCircleCorlor;// 背景层
	int radius;// 圆环半径
	int ringBgCorlor;// 滑盘颜色
	int slideRingCorlor;// 滑行颜色
	int wordCorlor;// 文字颜色
	int wordSize;// 文字大小

	int specialScaleLineLength;// 表盘上刻度线长度(特殊)
	int scaleLineLength;// 表盘上刻度线长度
	int scaleToRingSpace;// 刻度和圆环圈的间隔
	int scaleLineCount;// 刻度线的数量
	int bitmapWidth;// 滑块宽度
	int bitmapHight;// 滑块高度

	int slideAbleLocation;// 滑块可滑动到位置

	int maxProgress;
	int minProgress;
	/**
	 * The arc sweep and the tick highlighting read this as a percentage of the full circle;
	 * updateProgress keeps it within 0..100.
	 */
	int progress;
	/**
	 * Value rescaled into minProgress..maxProgress and rounded to one decimal by getShowProgress;
	 * the label shows it floored.
	 */
	double realShowProgress;
	/**
	 * A value of 360 makes the track a closed circle, and both arcs and the tick spacing scale
	 * with it.
	 */
	float sweepAngle = 360;
	int beginLocation = 270; // 起始角度(开始绘制弧线的角度,不等于弧线的起始角度)

	int specialScaleCorlor;// 特殊点刻度线颜色
	int scaleLineNormalCorlor;// 普通刻度颜色
	int scaleLineWidth;// 刻度线宽度

	Bitmap mDragBitmap;// 滑块图片

	Rect tvRect;
	Rect tvMaxRect;
	Rect tvFlagRect;
	/**
	 * Fixed US symbols make the formatted string always use '.' as the decimal point, which
	 * Double.parseDouble in getShowProgress needs.
	 */
	DecimalFormat df;

	public CricularSlideWithScaleView(Context context) {
		this(context, null);
	}

	public CricularSlideWithScaleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
	}

	public void setValueChangeListener(OnValueChangeListener changeListener) {
		mChangeListener = changeListener;
	}

	/**
	 * Values outside minProgress..maxProgress are ignored, yet the view still redraws. An accepted
	 * value is stored unchanged in both progress and realShowProgress, without the mapping
	 * getShowProgress applies, and no listener is notified.
	 */
	public void setProgress(int pro) {
		if (pro <= maxProgress && pro >= minProgress) {
			progress = pro;
			realShowProgress = pro;
		}
		invalidate();
	}

	/**
	 * Status 1 selects the opaque palette and the ring_dot thumb. Any other value selects
	 * half-transparent colors (alpha 0x80) and ring_dot_nor.
	 */
	public void setOnoff(int status) {
		if (status == 1) {
			bgCircleCorlor = 0xFFFFFFFF;
			specialScaleCorlor = 0xFF269073;
			wordCorlor = 0xFF24282A;
			mDragBitmap = BitmapFactory.decodeResource(getContext().getResources(),
					R.drawable.ring_dot);
		} else {
			bgCircleCorlor = 0x80FFFFFF;
			specialScaleCorlor = 0x80FFFFFF;
			wordCorlor = 0xFFFFFFFF;
			mDragBitmap = BitmapFactory.decodeResource(getContext().getResources(),
					R.drawable.ring_dot_nor);
		}
		// onDraw uses the paints, not the color fields, so the new colors must be copied into them
		// to take effect.
		if (mBgCirclePaint != null) {
			mBgCirclePaint.setColor(bgCircleCorlor);
			specialScalePaint.setColor(specialScaleCorlor);
			wordPaint.setColor(wordCorlor);
			wordMaxPaint.setColor(wordCorlor);
		}

		// The newly decoded thumb is resized to bitmapWidth x bitmapHight so that its drawn size
		// matches the hit box isOnRing assumes.
		mDragBitmap = CommentUtil.conversionBitmap(mDragBitmap, bitmapWidth, bitmapHight);
		invalidate();
	}

	public CricularSlideWithScaleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// init must run first, because initPaint reads the colors, widths and text size that init
		// loads.
		init(context, attrs, defStyle);
		initPaint(context);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		slideAbleLocation = CommentUtil.dip2px(context, 50);

		bitmapWidth = CommentUtil.dip2px(context, 50);
		bitmapHight = CommentUtil.dip2px(context, 50);

		mDragBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ring_dot);
		mDragBitmap = CommentUtil.conversionBitmap(mDragBitmap, bitmapWidth, bitmapHight);
		TypedArray array = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.MyHalfCircularSildeView, defStyle, 0);
		// Sizes are read with getInt and used as pixels; only the defaults are converted from dp.
		ringWidth = array.getInt(R.styleable.MyHalfCircularSildeView_ringWidth,
				CommentUtil.dip2px(context, 10));

		slideRingCorlor = array.getInt(R.styleable.MyHalfCircularSildeView_slideRingCorlor, 0);

		ringBgCorlor = array.getInt(R.styleable.MyHalfCircularSildeView_ringBgCorlor, 0);

		bgCircleCorlor = array.getInt(R.styleable.MyHalfCircularSildeView_bgCircleCorlor, 0xFFFFFFFF);

		radius = array.getInt(R.styleable.MyHalfCircularSildeView_radius,
				CommentUtil.dip2px(context, 60));

		maxProgress = array.getInt(R.styleable.MyHalfCircularSildeView_maxProgress, 100);
		minProgress = array.getInt(R.styleable.MyHalfCircularSildeView_minProgress, 0);
		progress = array.getInt(R.styleable.MyHalfCircularSildeView_progress, 0);

		wordCorlor = array.getInt(R.styleable.MyHalfCircularSildeView_wordCorlor, 0xFF24282A);

		// wordSize is in sp and is converted to pixels in initPaint.
		wordSize = array.getInt(R.styleable.MyHalfCircularSildeView_wordSize, 16);

		// The default of 160 ticks matches the 8/5 factor in paintScale, which maps progress
		// 0..100 onto tick indices 0..160.
		scaleLineCount = array.getInt(R.styleable.MyHalfCircularSildeView_scaleLineCount, 160);

		scaleLineLength = array.getInt(R.styleable.MyHalfCircularSildeView_scaleLineLength,
				CommentUtil.dip2px(context, 10));

		specialScaleLineLength = array.getInt(
				R.styleable.MyHalfCircularSildeView_specialScaleLineLength,
				CommentUtil.dip2px(context, 12));

		scaleToRingSpace = array.getInt(R.styleable.MyHalfCircularSildeView_scaleToRingSpace,
				CommentUtil.dip2px(context, 20));

		scaleLineNormalCorlor = array.getInt(
				R.styleable.MyHalfCircularSildeView_scaleLineNormalCorlor, 0xFFBEBEBE);
		specialScaleCorlor = array.getInt(R.styleable.MyHalfCircularSildeView_specialScaleCorlor,
				0xFF269073);
		scaleLineWidth = array.getInt(R.styleable.MyHalfCircularSildeView_scaleLineWidth,
				CommentUtil.dip2px(context, 1));

		array.recycle();

		// Must exist before getShowProgress on the next line, which formats through it.
		df = new DecimalFormat("#.0", DecimalFormatSymbols.getInstance(Locale.US));
		realShowProgress = getShowProgress(progress);
	}

	private void initPaint(Context context) {
		mBgCirclePaint = new Paint();
		mBgCirclePaint.setColor(bgCircleCorlor);
		mBgCirclePaint.setStrokeWidth(1f);

		ringBgPaint = new Paint();
		ringBgPaint.setColor(ringBgCorlor);
		ringBgPaint.setAntiAlias(true);
		ringBgPaint.setStyle(Paint.Style.STROKE);
		ringBgPaint.setStrokeWidth(ringWidth);
		ringBgPaint.setStrokeCap(Paint.Cap.ROUND);

		wordPaint = new Paint();
		wordPaint.setColor(wordCorlor);
		wordPaint.setTextSize(CommentUtil.sp2px(context, wordSize));
		wordPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		wordPaint.setAntiAlias(true);

		wordMaxPaint = new Paint();
		wordMaxPaint.setColor(wordCorlor);
		wordMaxPaint.setTextSize(CommentUtil.sp2px(context, 26));
		wordMaxPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		wordMaxPaint.setAntiAlias(true);

		tvMaxRect = new Rect();
		tvRect = new Rect();
		tvFlagRect = new Rect();
		// This measurement is replaced in onDraw, which re-measures tvRect for the label on every
		// frame.
		String content = "亮度" + progress + " %";
		wordPaint.getTextBounds(content, 0, content.length(), tvRect);

		slideRingPaint = new Paint();
		slideRingPaint.setAntiAlias(true);
		slideRingPaint.setStyle(Paint.Style.STROKE);
		slideRingPaint.setColor(slideRingCorlor);
		slideRingPaint.setStrokeWidth(ringWidth);
		slideRingPaint.setStrokeCap(Paint.Cap.ROUND);

		mBitmapPaint = new Paint();
		mBitmapPaint.setDither(true);
		mBitmapPaint.setFilterBitmap(true);
		mBitmapPaint.setAntiAlias(true);

		scalePaint = new Paint();
		scalePaint.setColor(scaleLineNormalCorlor);
		scalePaint.setAntiAlias(true);
		scalePaint.setStyle(Paint.Style.STROKE);
		scalePaint.setStrokeWidth(scaleLineWidth);

		specialScalePaint = new Paint();
		specialScalePaint.setColor(specialScaleCorlor);
		specialScalePaint.setAntiAlias(true);
		specialScalePaint.setStyle(Paint.Style.STROKE);
		specialScalePaint.setStrokeWidth(scaleLineWidth);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
		int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);

		int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
		int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);

		// The XML radius is overwritten here: the ring fills half the width minus the left padding
		// and the tick band on one side. For example, width 600, paddingLeft 20,
		// specialScaleLineLength 30 and scaleToRingSpace 50 give 300 - 100 = 200.
		radius = (int) (sizeWidth / 2 - (getPaddingLeft() + specialScaleLineLength + scaleToRingSpace));

		int width;
		int height;
		// Under AT_MOST or UNSPECIFIED the view asks for the circle plus the tick band and padding
		// on both sides; an EXACTLY spec is taken as given.
		if (modeWidth == MeasureSpec.AT_MOST || modeWidth == MeasureSpec.UNSPECIFIED) {
			width = radius * 2 + getPaddingLeft() + getPaddingRight() + (specialScaleLineLength + scaleToRingSpace) * 2;
		} else {
			width = sizeWidth;
		}

		if (modeHeight == MeasureSpec.AT_MOST || modeHeight == MeasureSpec.UNSPECIFIED) {
			height = radius * 2 + getPaddingTop() + getPaddingBottom() + (specialScaleLineLength + scaleToRingSpace)*2;
		} else {
			height = sizeHeight;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The circle center used here is repeated in paintScale and updateProgress, and all copies
		// must match or the thumb, the ticks and the touch angle drift apart. The disc extends
		// ringWidth plus half the tick gap beyond the radius.
		canvas.drawCircle(radius + getPaddingLeft() + specialScaleLineLength + scaleToRingSpace,
				radius + getPaddingTop() + specialScaleLineLength*2+10 + scaleToRingSpace, radius + ringWidth + scaleToRingSpace/2,
				mBgCirclePaint);

		// Insetting the square by ringWidth / 2 puts the stroke's center line at radius -
		// ringWidth / 2, so the stroke's outer edge lies exactly at radius. The thumb is placed on
		// that same center line.
		RectF oval = new RectF(ringWidth / 2 + getPaddingLeft() + specialScaleLineLength
				+ scaleToRingSpace, ringWidth / 2 + getPaddingTop() + specialScaleLineLength*2+10
				+ scaleToRingSpace, radius * 2 - ringWidth / 2 + getPaddingLeft()
				+ specialScaleLineLength + scaleToRingSpace, radius * 2 - ringWidth / 2
				+ getPaddingTop() + specialScaleLineLength*2+10 + scaleToRingSpace);
		// Android arc angles run clockwise from 3 o'clock, so beginLocation 270 starts the arc at
		// the top.
		canvas.drawArc(oval, beginLocation, sweepAngle, false, ringBgPaint);// 绘制光区

		RectF oval3 = new RectF(ringWidth / 2 + getPaddingLeft() + specialScaleLineLength
				+ scaleToRingSpace, ringWidth / 2 + getPaddingTop() + specialScaleLineLength*2+10
				+ scaleToRingSpace, radius * 2 - ringWidth / 2 + getPaddingLeft()
				+ specialScaleLineLength + scaleToRingSpace, radius * 2 - ringWidth / 2
				+ getPaddingTop() + specialScaleLineLength*2+10 + scaleToRingSpace);
		// Progress as a share of the sweep. For example, progress 25 with sweepAngle 360 gives 90
		// degrees, ending at 3 o'clock.
		float currentSweep = progress * sweepAngle / 100;

		canvas.drawArc(oval3, beginLocation, currentSweep, false, slideRingPaint);// 绘制选中的光区
		/*
		 * 计算图片中心坐标
		 */
		PointF p = CommentUtil.calcArcEndPointXY(radius + getPaddingLeft()
				+ specialScaleLineLength + scaleToRingSpace, radius + getPaddingTop()
				+ specialScaleLineLength*2+10 + scaleToRingSpace, radius - ringWidth / 2, currentSweep,
				beginLocation);

		/*
		 * 求出中心坐标到图片的左上角的坐标
		 */
		int x = (int) p.x - mDragBitmap.getWidth() / 2;
		// The call above passes currentSweep as start and beginLocation as sweep; the helper only
		// sums them, so the order does not matter. With progress 25 the sum is 360 % 360 = 0, and
		// the thumb centers at (cx + radius - ringWidth / 2, cy).
		int y = (int) p.y - mDragBitmap.getHeight() / 2;

		/*
		 * 记录偏移后图片的左上角坐标,用于确定可以触摸的区域
		 */
		mPointX = x;
		mPointY = y;

		// Drawn after both arcs so the thumb sits on top of them.
		canvas.drawBitmap(mDragBitmap, x, y, mBitmapPaint);// 绘制滑块

		/*
		 * 画进度: 需要先画亮度两个字xx% 然后计算大小,求出中心坐标点 然后计算亮度两个字放在哪里 再计算数字放在哪里 再计算%放在哪里
		 */
		String textVal = "亮度" + (int) Math.floor(realShowProgress) + "%";

		// Each piece is measured with the paint that draws it, and the number uses the larger 26sp
		// paint. The three widths together let the label be centered on the circle's x.
		wordPaint.getTextBounds("亮度", 0, "亮度".length(), tvRect);
		String mTextMax = String.valueOf((int) Math.floor(realShowProgress));
		wordMaxPaint.getTextBounds(mTextMax, 0, mTextMax.length(), tvMaxRect);
		wordPaint.getTextBounds("%", 0, "%".length(), tvFlagRect);
		int textStringWight = tvRect.width() + tvMaxRect.width() + tvFlagRect.width();// 文字总宽度
		/*
		 * 亮度两个字
		 */
		canvas.drawText("亮度", radius + getPaddingLeft() + specialScaleLineLength + scaleToRingSpace
				- textStringWight / 2 - 10, getPaddingTop() + CommentUtil.dip2px(getContext(), 2),
				wordPaint);
		/*
		 * %xx的数字
		 */
		canvas.drawText(mTextMax, radius + getPaddingLeft() + specialScaleLineLength
				+ scaleToRingSpace - textStringWight / 2 + tvRect.width(), getPaddingTop()
				+ CommentUtil.dip2px(getContext(), 4), wordMaxPaint);

		/*
		 * %xx的%
		 */
		canvas.drawText("%", radius + getPaddingLeft() + specialScaleLineLength + scaleToRingSpace
				- textStringWight / 2 + tvRect.width() + tvMaxRect.width() + 15, getPaddingTop()
				+ CommentUtil.dip2px(getContext(), 2), wordPaint);

		// Ticks are drawn last, over everything else.
		paintScale(canvas);
	}

	/**
	 * After translating to the center and rotating 180 degrees, a line drawn along +y points
	 * straight up, so tick 0 sits at the top where the arc starts. Each later tick is rotated
	 * clockwise by sweepAngle / scaleLineCount, which is 2.25 degrees for 360 and 160.
	 */
	private void paintScale(Canvas canvas) {
		canvas.save();
		mCirclePointX = radius + getPaddingLeft() + specialScaleLineLength + scaleToRingSpace;
		mCirclePointY = radius + getPaddingTop() + specialScaleLineLength*2+10 + scaleToRingSpace;
		canvas.translate(mCirclePointX, mCirclePointY);
		canvas.rotate(180);
		// Maps the progress percentage onto a tick index: 100 * 8 / 5 = 160. For example, progress
		// 50 gives 80.
		int currentAll = progress * 8 / 5;
		for (int i = 0; i < scaleLineCount; i++) {
			int tempLength = scaleLineLength;
			// For 0 < progress < 100, every tick up to currentAll + 2 is highlighted. The seven
			// ticks from currentAll - 5 to currentAll + 1 form a bump that peaks at currentAll -
			// 2. With scaleLineLength 30 the bump lengths are 36, 39, 42, 43, 42, 39, 36, using
			// integer division (30 * 29 / 20 = 43).
			if (i <= currentAll + 2 && progress > 0 && progress < 100) {
				if (i == currentAll - 5 || i == currentAll + 1) {
					tempLength = scaleLineLength * 6 / 5;
				} else if (i == currentAll - 4 || i == currentAll) {
					tempLength = scaleLineLength * 13 / 10;
				} else if (i == currentAll - 3 || i == currentAll - 1) {
					tempLength = scaleLineLength * 7 / 5;
				} else if (i == currentAll - 2) {
					tempLength = scaleLineLength * 29 / 20;
				}
				canvas.drawLine(0, radius + scaleToRingSpace, 0, radius + scaleToRingSpace
						+ tempLength, specialScalePaint);
			} else if (progress == 100) {
				if (i == 160 - 3 || i == 3) {
					tempLength = scaleLineLength * 6 / 5;
				} else if (i == 160 - 2 || i == 2) {
					tempLength = scaleLineLength * 13 / 10;
				} else if (i == 160 - 1 || i == 1) {
					tempLength = scaleLineLength * 7 / 5;
				} else if (i == 0) {
					tempLength = scaleLineLength * 29 / 20;
				}
				canvas.drawLine(0, radius + scaleToRingSpace, 0, radius + scaleToRingSpace
						+ tempLength, specialScalePaint);
			} else {
				canvas.drawLine(0, radius + scaleToRingSpace, 0, radius + scaleToRingSpace
						+ tempLength, scalePaint);
			}
			// Rotation accumulates on the canvas; restore below undoes it together with the
			// translate.
			canvas.rotate(sweepAngle / (scaleLineCount * 1f));
		}
		canvas.restore();

	}

	@Override
	public synchronized boolean onTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		final int eventX = (int) ev.getX();
		final int eventY = (int) ev.getY();

		switch (action) {

		case MotionEvent.ACTION_DOWN:
			// Only a press inside the thumb's hit box starts a drag. Other presses go to the
			// default View handling, so the gesture is not claimed here.
			if (isOnRing(eventX, eventY)) {
				updateProgress(eventX, eventY);
			} else
				return super.onTouchEvent(ev);

			// Returning true claims the gesture, so the later MOVE and UP events are delivered.
			return true;

		case MotionEvent.ACTION_MOVE:
			// Moves are not hit-tested: once grabbed, the thumb follows the finger anywhere.
			updateProgress(eventX, eventY);
			return true;

		case MotionEvent.ACTION_UP:
			if (mChangeListener != null) {
				// Reports the progress percentage set by the last drag, not the mapped value.
				mChangeListener.onChageEnd(this, progress);
			}

			invalidate();
			break;

		default:
			break;
		}

		return super.onTouchEvent(ev);

	}

	private void updateProgress(int x, int y) {
		int pro = 100;
		/*
		 * 由触摸点相对圆心的角度, 换算出从起始角度开始的进度比例
		 */
		double angle = ((Math.atan2(y - (radius + getPaddingTop() + specialScaleLineLength*2+10
				+ scaleToRingSpace), x - ((radius + getPaddingLeft() + specialScaleLineLength
				+ scaleToRingSpace))) / Math.PI + 2) % 2 + (-beginLocation / 180f)) % 2;

		// The expression above gives the touch angle in half-turns clockwise from 3 o'clock, in
		// [0, 2). It then shifts by -1.5 so that the top becomes 0, and Java's sign-keeping %
		// leaves the result in [-1.5, 0.5). Halving gives a fraction of a full turn in [-0.75,
		// 0.25). For example, a touch straight below the center gives 0.5 - 1.5 = -1.0, then -0.5.
		angle = angle / 2;

		// Positive values, just clockwise of the top up to 3 o'clock, map to 0..25. The rest add
		// 100, so -0.5 becomes 50, 3 o'clock (-0.75) becomes 25, and exactly the top (0) becomes
		// 100.
		if (angle > 0) {
			pro = (int) Math.round(angle * 100);
		} else {
			pro = (int) Math.round(angle * 100) + 100;
		}
		// A jump of more than 15 is read as crossing the top and snaps to an end. Dragging from 98
		// past the top to 2 gives 98 - 2 = 96 > 15, so progress becomes 100; going from 3 back to
		// 97 gives 0. Any other move of more than 15 points in one event snaps the same way.
		if ((pro - progress) > 15) {
			pro = 0;
		} else if ((progress - pro) > 15) {
			pro = 100;
		}

		this.progress = pro;

		// realShowProgress is refreshed for the label, while the listener still receives the
		// 0..100 progress.
		realShowProgress = getShowProgress(progress);

		if (mChangeListener != null) {
			mChangeListener.onValueChage(this, progress);
		}
		invalidate();

	}

	/**
	 * The hit box is the thumb bitmap's bounds from the last onDraw, widened by 50 pixels on every
	 * side, with strict comparisons. Before the first draw, mPointX and mPointY are 0.
	 */
	private boolean isOnRing(float eventX, float eventY) {
		if ((mPointX - 50 < eventX) && (mPointX + bitmapWidth + 50 > eventX)
				&& (mPointY - 50 < eventY) && (mPointY + bitmapHight + 50 > eventY)) {
			return true;
		} else

			return false;

	}

	/**
	 * onValueChage fires on every drag update, and onChageEnd on each ACTION_UP this view
	 * receives.
	 */
	public interface OnValueChangeListener {
		public void onValueChage(CricularSlideWithScaleView slide, int value);

		public void onChageEnd(CricularSlideWithScaleView slide, int value);
	}
	
	/**
	 * Maps the percentage onto minProgress..maxProgress and rounds to one decimal by formatting
	 * and parsing back. For example, min 10, max 50 and progress 37 give 0.4 * 37 + 10 = 24.8.
	 */
	private double getShowProgress(int progress){
		return Double.parseDouble(df.format((double) ((maxProgress - minProgress) / 100.0) * progress
				+ minProgress));
	}
}
