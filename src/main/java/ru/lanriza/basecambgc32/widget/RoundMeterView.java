/*
 * Draws a round camera gauge with several parts: a dial background, device and camera arrows
 * rotated to their angles, a triangle turned by the camera angle magnified tenfold, a red dot for
 * the RC angle, an error bar, numeric readouts and a motor power bar. updateRTdata stores the
 * latest values and passes the camera-minus-RC error through AvgFilter, then PeakMeter, before
 * calling invalidate. onDraw then reads these fields. Bitmaps are decoded once in init. onLayout
 * and onWindowFocusChanged set mWidth and mHeight and call updateSizes, which sets the text sizes
 * and the left column width used by onDraw.
 */
package ru.lanriza.basecambgc32.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import ru.lanriza.basecambgc32.R;
import ru.lanriza.basecambgc32.app.MyApplication;

/**
 * Круговой индикатор угла камеры и устройства с шкалой ошибки
 * и уровнем мощности мотора
 */
public class RoundMeterView extends View {
	/**
	 * Magnifies small angles for the triangle and the RC marker: a camera angle of 3 is drawn
	 * rotated 30 degrees.
	 */
	private final static int ANG_METER_SCALE = 10;
	/**
	 * Ring buffer of the last size samples. Min and max are rescanned over the whole buffer on
	 * every add, so slots still holding their initial zero count too, and min stays at or below 0
	 * and max at or above 0 until the buffer is full.
	 */
	static class PeakMeter {
		private int pos = 0;
		private float min = 0f;
		private float max = 0f;
		private float[] buf;

		PeakMeter(int size) {
			buf = new float[size];
		}

		public void addData(float dat) {
			// The index is advanced before the write, so the first sample lands in slot 1. With
			// size 20 the index runs 1..19 and then wraps to 0.
			if (++pos % buf.length == 0)
				pos = 0;
			buf[pos] = dat;

			this.min = buf[0];
			this.max = buf[0];

			for (int i = 1; i < buf.length; i++) {
				if (buf[i] > max)
					max = buf[i];
				if (buf[i] < min)
					min = buf[i];
			}
		}

		public float getMin() {
			return min;
		}

		public float getMax() {
			return max;
		}

		/**
		 * Returns the sample written by the latest addData.
		 */
		public float getCur() {
			return buf[pos];
		}
	}

	/**
	 * Exponential moving average res = (res*factor + val) / (1 + factor). With factor 20, a new
	 * value weighs 1/21: starting from 0, adding 21 gives 1.
	 */
	static class AvgFilter {
		private float res = 0f;
		private float factor;
		private float inv_factor;

		AvgFilter(float factor) {
			this.factor = factor;
			this.inv_factor = 1.0f / (1.0f + factor);
		}

		public void addData(float val) {
			res = (res * factor + val) * inv_factor;
		}

		public float res() {
			return res;
		}

	}

	private PeakMeter mPeakMeter;
	private AvgFilter mAvgFilter;

	/**
	 * Serves both as the PeakMeter length and as the AvgFilter weight.
	 */
	private final static int BUF_SIZE = 20;

	/** Задний фон отображения из ресурсов */
	private Bitmap mCompassBackground;

	/** Фон шкалы мощности мотора из ресурсов */
	private Bitmap mMotorBarBackground;

	private Bitmap mErrorBarBackground;

	private Bitmap mErrorBarMark;

	/** Текст в правом нижнем углу индикатора */
	private String mArrowText = "";

	/** Указатель камеры из ресурсов */
	private Bitmap mArrowCamera;
	/** Указатель устройства из ресурсов */
	private Bitmap mArrowDevice;
	/** Треугольник-указатель масштабированного угла камеры, из ресурсов */
	private Bitmap mTriangle;
	/** Матрица преобразования Бит-мапов (для поворота и перемещения) */
	Matrix mMatrix = new Matrix();

	float handAngle = -1;

	// Размеры View
	private int mWidth = 0;
	private int mHeight = 0;

	/**
	 * -1 means no resource was given, and init falls back to the default drawables.
	 */
	private int mBGResId = -1;
	private int mArrowResId = -1;

	private DecimalFormat df;

	private Paint mBackgroundPaint;

	private Paint mArrowPaint;

	private Paint mTrianglePaint;

	private Paint mBarErrPaint;

	private Paint mBarMinPaint;

	/**
	 * цвет границ и фона мощности мотора
	 */
	private Paint mPowerBorderPaint;

	/**
	 * цвет уровня мощности мотора
	 */
	private Paint mPowerLevelPaint;

	private Paint mRCMarkerPaint;

	/**
	 * цвет отображения текущей ошибки (отклонение от целевой позиции)
	 */
	private Paint mPeakTextPaint;

	/**
	 * цвет индикаторов ошибки и мощности мотора
	 */
	private Paint mBlueIndicatorPaint;
	/**
	 * цвет текста текущего угла камеры
	 */
	private Paint mAngleTextPaint;

	private Paint mTextRightPaint;

	private int colorLow, colorMid, colorFull;

	private Context mContext;
	/** размер текста с значениями угла и ошибки */
	private int mBarHeight;
	/** правая граница для мощности мотора и ошибки */
	private int mBarRight;
	/** размер мощности мотора */
	private float mBatterySize;

	/**
	 * Attributes are read before init because init decodes bitmaps from mBGResId and mArrowResId.
	 */
	public RoundMeterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs);
		init(context);
	}

	public RoundMeterView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * The resource ids are set before init so the chosen bitmaps are the ones decoded.
	 */
	public RoundMeterView(Context context, int bgRes,
			int arrowRes) {
		super(context);
		this.mBGResId = bgRes;
		this.mArrowResId = arrowRes;
		init(context);
	}

	public RoundMeterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(context, attrs);
		init(context);
	}

	/**
	 * Reads bgRes and arrowRes from XML, using the default drawables when an attribute is absent.
	 */
	private void initAttributes(Context context, AttributeSet attrs) {
		Resources.Theme theme = context.getTheme();

		TypedArray a = theme.obtainStyledAttributes(attrs,
				R.styleable.roundMeterView, 0, 0);

		try {
			// recycle in finally returns the TypedArray even on failure.
			mBGResId = a.getResourceId(R.styleable.roundMeterView_bgRes,
					R.drawable.bg_monitor_1);
			mArrowResId = a.getResourceId(R.styleable.roundMeterView_arrowRes,
					R.drawable.arrow_2);
		} finally {
			a.recycle();
		}
	}

	private void init(Context context) {
		mContext = context;
		// A fixed English locale with a '.' separator keeps readouts such as 1.25 the same on
		// every device locale.
		DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ENGLISH);
		symbols.setDecimalSeparator('.');

		df = new DecimalFormat("0.00", symbols);

		// Each decode is downsampled only as far as it stays at least the requested size, 220 for
		// the dial and bars and 256 for the arrows.
		mCompassBackground = decodeResource(mBGResId == -1 ? R.drawable.bg_monitor_1
				: mBGResId, 220, 220);
		mMotorBarBackground = decodeResource(R.drawable.bg_monitor_power, 220,
				220);

		mErrorBarBackground = decodeResource(R.drawable.bg_monitor_error_bar,
				220, 220);

		mErrorBarMark = decodeResource(R.drawable.bg_monitor_error_mark, 220,
				220);

		mArrowCamera = decodeResource(mArrowResId == -1 ? R.drawable.arrow_2
				: mArrowResId, 256, 256);
		mArrowDevice = decodeResource(R.drawable.arrow_5, 256, 256);
		mTriangle = decodeResource(R.drawable.arrow_1, 96, 96);

		mBackgroundPaint = new Paint();
		mBackgroundPaint.setFilterBitmap(true);

		mArrowPaint = new Paint();
		mArrowPaint.setFilterBitmap(true);

		mTrianglePaint = new Paint();
		mTrianglePaint.setFilterBitmap(true);

		mBarErrPaint = new Paint();
		mBarErrPaint.setColor(getContext().getResources().getColor(
				R.color.main_mid_gray));
		mBarMinPaint = new Paint();
		mBarMinPaint.setColor(getContext().getResources().getColor(
				R.color.cyan_text_main));

		mPowerBorderPaint = new Paint();
		mPowerBorderPaint.setColor(getContext().getResources().getColor(
				R.color.main_mid_gray));
		mPowerBorderPaint.setStrokeWidth(2);
		mPowerBorderPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mPowerBorderPaint.setStyle(Style.STROKE);

		colorLow = getContext().getResources().getColor(R.color.battery_low);
		colorMid = getContext().getResources().getColor(R.color.battery_mid);
		colorFull = getContext().getResources().getColor(R.color.battery_full);

		mPowerLevelPaint = new Paint();
		mPowerLevelPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mPowerLevelPaint.setColor(colorLow);
		mPowerLevelPaint.setStyle(Style.FILL_AND_STROKE);

		mRCMarkerPaint = new Paint();
		mRCMarkerPaint.setColor(Color.RED);
		mRCMarkerPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mRCMarkerPaint.setStyle(Style.FILL_AND_STROKE);

		mPeakTextPaint = new Paint();
		mPeakTextPaint.setColor(getContext().getResources().getColor(
				R.color.auto_text_blue));
		mPeakTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mPeakTextPaint.setStyle(Style.FILL);
		mPeakTextPaint.setTextAlign(Align.CENTER);

		mBlueIndicatorPaint = new Paint();
		mBlueIndicatorPaint.setColor(getContext().getResources().getColor(
				R.color.auto_text_blue));
		mBlueIndicatorPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mBlueIndicatorPaint.setStyle(Style.FILL);

		mAngleTextPaint = new Paint();
		mAngleTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mAngleTextPaint.setColor(getContext().getResources().getColor(
				R.color.text_gray));
		mAngleTextPaint.setStyle(Style.FILL);
		mAngleTextPaint.setTextAlign(Align.CENTER);

		mTextRightPaint = new Paint();
		mTextRightPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mTextRightPaint.setColor(getContext().getResources().getColor(
				R.color.text_gray));
		mTextRightPaint.setStyle(Style.FILL);
		mTextRightPaint.setTextAlign(Align.RIGHT);

		// Both helpers take BUF_SIZE, so the peak window is 20 samples and the average weight is
		// 20.
		mPeakMeter = new PeakMeter(BUF_SIZE);
		mAvgFilter = new AvgFilter(BUF_SIZE);
	}

	// Текущие  значения,передаваемые для отрисовки
	private float mRotationDeviceAngle = 0f;
	/**
	 * Camera angle in the same units as the RC angle, since updateRTdata subtracts one from the
	 * other.
	 */
	private float mRotationCameraAngle = 0f;
	// текущее значение отклонения от ручки
	private float mRCAngle = 0;
	// текущее значение мощности мотора
	private int mPower;

	/**
	 * Layout example with an error bar bitmap of height/width 0.1 and mHeight 300: ebHeight is 30
	 * and margin is 10. The dial rect runs from x = mWidth-265 to mWidth-5 and y = 0 to 265. The
	 * error bar spans mWidth-270..mWidth at y 270..300. The motor bar is mHeight/3 tall and
	 * centred at mBarRight/2 in the left column.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		float scale = (float) mErrorBarBackground.getHeight() / mErrorBarBackground.getWidth(); //свободное пространство снизу
        int ebHeight = (int)(scale*mHeight);
        int margin = mHeight/30;
		Rect rect = new Rect(mWidth - mHeight
                +ebHeight + margin / 2, 0, mWidth - margin / 2, mHeight - ebHeight- margin/2);  // высота основного квадратного индикатора = высоте экрана
		Rect errorBarRect = new Rect(mWidth - mHeight + ebHeight,
                mHeight - ebHeight, mWidth, mHeight);
        int barHeight = mHeight/3;
		float barAspect = (float)mMotorBarBackground.getWidth()/(float)mMotorBarBackground.getHeight();
		int barWidth = (int)(barHeight*barAspect);
		Rect motorBarRect = new Rect((int)(mBarRight/2-barWidth/2f), mHeight-barHeight,
                (int)(mBarRight/2+barWidth/2f), mHeight);
		
		// Order sets the layering: the arrows draw over the background, and the triangle draws
		// over the arrows.
		drawBackground(canvas, rect);
		drawArrowDevice(canvas, rect);
		drawArrowCamera(canvas, rect);
		drawTriangle(canvas, rect);
		drawErrorBar(canvas, errorBarRect);
		// Both texts are placed relative to the top of the motor bar minus one text height.
		drawAnglePeakText(canvas, mHeight - barHeight - mBarHeight);
		drawAngleText(canvas, mHeight - barHeight - mBarHeight);
		drawPowerLevel(canvas, motorBarRect);
	}

	/**
	 * The optional caption is right-aligned, with its baseline at the dial's bottom-right corner.
	 * An empty string skips it.
	 */
	private void drawBackground(Canvas canvas, Rect rect) {

		canvas.drawBitmap(
				mCompassBackground,
				new Rect(0, 0, mCompassBackground.getWidth(), mCompassBackground
						.getHeight()), rect, mBackgroundPaint);

		if (!mArrowText.equals("")) {
			canvas.drawText(mArrowText, rect.right,
					rect.bottom, mTextRightPaint);
		}
	}

	/**
	 * The matrix is scaled first, so the rotate pivot and the translate use scaled coordinates.
	 * The bitmap is turned about its own centre, then moved so that centre sits on the dial
	 * centre. The half-size uses integer division before scaling.
	 */
	private void drawArrowDevice(Canvas canvas, Rect rect) {
		canvas.save();
		mMatrix.reset();
		float aspect = (float) rect.height() / mArrowCamera.getHeight();
		mMatrix.setScale(aspect, aspect); // resize by scale number
		float scaledWidth = mArrowDevice.getWidth() / 2 * aspect;
		float scaledHeight = mArrowDevice.getHeight() / 2 * aspect;
		// rotate around the center of the bitmap

		mMatrix.postRotate(mRotationDeviceAngle, scaledWidth, scaledHeight); // concatenate
		// move to desired position;
		mMatrix.postTranslate(rect.centerX() - scaledWidth, rect.centerY()
				- scaledHeight); // concatenate
		canvas.drawBitmap(mArrowDevice, mMatrix, mArrowPaint);
		canvas.restore();

	}

	private void drawArrowCamera(Canvas canvas, Rect rect) {
		canvas.save();
		mMatrix.reset();
		float aspect = (float) rect.height() / mArrowCamera.getHeight();
		mMatrix.setScale(aspect, aspect); // resize by scale number
		float scaledWidth = mArrowCamera.getWidth() / 2 * aspect;
		float scaledHeight = mArrowCamera.getHeight() / 2 * aspect;
		// rotate around the center of the bitmap
		mMatrix.postRotate(mRotationCameraAngle, scaledWidth, scaledHeight); // concatenate
		// move to desired position;
		mMatrix.postTranslate(rect.centerX() - scaledWidth, rect.centerY()
				- scaledHeight); // concatenate
		canvas.drawBitmap(mArrowCamera, mMatrix, mArrowPaint);
		canvas.restore();

	}

	/**
	 * The RC dot is drawn before the triangle bitmap, so the triangle covers the dot where they
	 * overlap. When the RC angle equals RCDataView.DATA_UNDEFINED, the dot is placed at 0.
	 */
	private void drawTriangle(Canvas canvas, Rect rect) {
		canvas.save();
		mMatrix.reset();
		float scale = (float) rect.height() / mTriangle.getHeight();
		mMatrix.setScale(scale, scale);
		float scaledWidth = mTriangle.getWidth() / 2 * scale;
		float scaledHeight = mTriangle.getHeight() / 2 * scale;
		// scaled RC marker angle; an undefined RC angle is drawn as zero
		float fix_angle = (mRCAngle != RCDataView.DATA_UNDEFINED ? mRCAngle * ANG_METER_SCALE : 0);

		drawRcMarker(canvas, rect, fix_angle);

		// scale up deviations
		mMatrix.postRotate(mRotationCameraAngle * ANG_METER_SCALE, scaledWidth,
				scaledHeight);

		// move to desired position;
		mMatrix.postTranslate(rect.centerX() - scaledWidth, rect.centerY()
				- scaledHeight); // concatenate
		canvas.drawBitmap(mTriangle, mMatrix, mArrowPaint);
		canvas.restore();
	}

	/**
	 * Current, min and max deviations are multiplied by 10 and clamped to ±50 steps. ebScale
	 * spreads 100 steps over the width minus one mark width, so a mark at ±50 stays inside the
	 * bar. Example: a 270x30 rect gives ebScale 2.4, and a deviation of 1.3 gives offs 13, a blue
	 * fill 31 px right of centre.
	 */
	private void drawErrorBar(Canvas canvas, Rect rect) {
        /* смещение и ошибка от нуля*/
        int offs = (int)(10 * mPeakMeter.getCur());
        offs = constrain(offs,-50,+50);

        float ebScale = (float)(rect.width() - rect.height()) / 100;
		canvas.drawBitmap(
				mErrorBarBackground,
				new Rect(0, 0, mErrorBarBackground.getWidth(), mErrorBarBackground
						.getHeight()), rect, mBackgroundPaint);
        // The zero-width rect at the centre, covering 20%–80% of the height, is widened only on
        // the side the offset points to.
        Rect indRect = new Rect(rect.centerX(), (int) (rect.top + rect.height() * 0.20), rect.centerX(), (int) (rect.top + rect.height() * 0.80));
        if(offs > 0)
            indRect.right = (int)(rect.centerX() + offs*ebScale);
        else
            indRect.left = (int)(rect.centerX() + offs*ebScale);

        canvas.drawRect(indRect, mBlueIndicatorPaint);
        // Min is clamped to [-50,0] and max to [0,50], so each mark stays on its own side of
        // centre. Each mark is a square, rect.height() wide, centred on its position.
        int mi = constrain((int) (10 * mPeakMeter.getMin()), -50, 0);
        int mx = constrain((int) (10 * mPeakMeter.getMax()), 0, 50);

        Rect minMarkRect = new Rect((int)(rect.centerX() + mi*ebScale - (rect.height()/2)),
				rect.top, (int)(rect.centerX() + mi*ebScale + (rect.height()/2)), rect.bottom);

		canvas.drawBitmap(mErrorBarMark, new Rect(0,0,mErrorBarMark.getWidth(),mErrorBarMark.getHeight()),minMarkRect,mBackgroundPaint);
        Rect maxMarkRect = new Rect((int)(rect.centerX() + mx*ebScale - (rect.height()/2)),
                rect.top, (int)(rect.centerX() + mx*ebScale + (rect.height()/2)), rect.bottom);

        canvas.drawBitmap(mErrorBarMark, new Rect(0,0,mErrorBarMark.getWidth(),mErrorBarMark.getHeight()),maxMarkRect,mBackgroundPaint);
	}

    /**
     * Peak-to-peak spread of the filtered deviation over the buffer window.
     */
    public final float getError()
    {
        return mPeakMeter.getMax() - mPeakMeter.getMin();
    }
	/**
	 * Formatted to two decimals and drawn one text height above bar_top, below the angle text.
	 */
	private void drawAnglePeakText(Canvas canvas, float bar_top) {
		canvas.drawText(df.format(getError()), mBarRight / 2,
				bar_top - mBarHeight, mPeakTextPaint);
	}

	/**
	 * Shows the raw camera angle two text heights above bar_top.
	 */
	private void drawAngleText(Canvas canvas, float bar_top) {
		canvas.drawText(df.format(mRotationCameraAngle), mBarRight / 2,
				bar_top - mBarHeight*2, mAngleTextPaint);
	}

	/**
	 * Power is read as 0..255: the fill rect is inset by 15% of the bar width on every side and
	 * rises from its bottom by power/255. Example: power 128 fills about half the inset height.
	 */
	private void drawPowerLevel(Canvas canvas, Rect rect) {
		canvas.drawBitmap(
				mMotorBarBackground,
				new Rect(0, 0, mMotorBarBackground.getWidth(), mMotorBarBackground
						.getHeight()), rect, mBackgroundPaint);

		float pLevel = (float)mPower / 255f;
		float margin = rect.width()*0.15f;
		Rect levelRect = new Rect((int) (rect.left + margin), (int)(rect.top + margin),
                (int) (rect.right - margin), (int)(rect.bottom - margin));
		levelRect.top = (int)(levelRect.bottom - levelRect.height()*pLevel);

		canvas.drawRect(levelRect, mBlueIndicatorPaint);
	}

	/**
	 * The dot sits on a circle of radius height/2.27 with dot radius height/40. Subtracting 90
	 * degrees makes angle 0 point up, because canvas y grows downward. fix_angle 0 gives (centerX,
	 * centerY - l), and positive angles turn clockwise.
	 */
	private void drawRcMarker(Canvas canvas, Rect rect, float fix_angle) {
		float l = rect.height() / 2.27f; //In pixels
		int r = rect.height() / 40;
		// convert target angle to radians
		float rad_angle = (float) Math.toRadians(fix_angle - 90f);
		// calculate coordinates of crossing of the circle (radius-> l) with
		// vector (target_angle)
		float x = (float) (rect.centerX() + (l) * Math.cos(rad_angle));
		float y = (float) (rect.centerY() + (l) * Math.sin(rad_angle));
		canvas.drawCircle(x, y, r, mRCMarkerPaint);
	}

	/**
	 * Takes the real size once the window has focus, keeping the old value if a dimension is still
	 * 0, then recomputes the derived sizes.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		if(getHeight() != 0){
			mHeight = getHeight();
		}
		if(getWidth() != 0){
			mWidth = getWidth();
		}
		updateSizes();
	}

	/** Вычисление новых размеров View при его изменении */
	private void updateSizes() {
		// One thirteenth of the height serves as text size and bar stroke. mBarRight is the width
		// left of the dial area, and the motor bar and texts centre on half of it.
		mBarHeight = mHeight / 13;

		mBarErrPaint.setStrokeWidth((float) mBarHeight);
		mBarMinPaint.setStrokeWidth((float) mBarHeight);
		mPeakTextPaint.setTextSize((float) mBarHeight);
		mAngleTextPaint.setTextSize((float) mBarHeight);
		mTextRightPaint.setTextSize((float) mBarHeight);

		mBarRight = mWidth - mHeight - mBarHeight;
		mBatterySize = mHeight / 20;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Sizes are recomputed only when the bounds actually changed.
		if (changed) {
			mHeight = bottom - top;
			mWidth = right - left;
			updateSizes();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		boolean isTablet = MyApplication.isTablet();
		boolean isLandscape = mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		// On a tablet in portrait, the height is forced to 0.75 of the offered width with the
		// width's mode: a width of 800 gives a height of 600.
		if (isTablet && !isLandscape) {
			int widthMode = MeasureSpec.getMode(widthMeasureSpec);
			int widthSize = MeasureSpec.getSize(widthMeasureSpec);
			float ratio = 0.75f;
			int h = (int) (widthSize * ratio);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(h, widthMode);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	public void updateRTdata(float camera_angle, float device_angle,
							 float rc_angle, int power) {
		mRotationCameraAngle = camera_angle;
		mRotationDeviceAngle = device_angle;
		mRCAngle = rc_angle;
		mPower = power;

		// The filter is updated first, so its average already includes this sample. The peak meter
		// then records the deviation from that moving average, not the raw error.
		float err = (camera_angle - rc_angle);
		mAvgFilter.addData(err);
		mPeakMeter.addData(err - mAvgFilter.res());

		// Schedules onDraw with the new values.
		invalidate();
	}

	/**
	 * Загрузка изображений из ресурсов
	 * 
	 * @param id
	 *            Id загружаемого изображения
	 * @param desired_width
	 *            Желаемая ширина
	 * @param desired_height
	 *            Желаемая высота
	 */
	private Bitmap decodeResource(int id, int desired_width, int desired_height) {
		// A bounds-only pass reads the image size without loading pixels. The sample size then
		// doubles while halving still keeps both sides at or above the target. Example: a
		// 1000x1000 image with target 220 stops at scale 4, giving 250x250.
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), id, options);

		// compute scale ratio
		int scale = 1;
		// Calculate the largest inSampleSize value that is a power of 2 and
		// keeps both
		// height and width larger than the requested height and width.
		while ((options.outWidth / scale / 2 >= desired_width)
				&& (options.outHeight / scale / 2 >= desired_height)) {
			scale *= 2;
		}

		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inSampleSize = scale;
		return BitmapFactory.decodeResource(getResources(), id, option);
	}

	/**
	 * Does not invalidate, so a new caption shows on the next redraw.
	 */
	public void setArrowText(String text) {
		mArrowText = text;
	}
	
	/**
	 * Clamps to [low, high]: constrain(73, -50, 50) returns 50, and constrain(-7, -50, 0) returns
	 * -7.
	 */
	public static int constrain(int amount, int low, int high) {
	    return amount < low ? low : (amount > high ? high : amount);
	}
}
