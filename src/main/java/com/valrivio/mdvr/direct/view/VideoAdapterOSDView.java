/*
 * Draws a status overlay inside a view: a faint frame around the padded content area, nine
 * label/value text rows broken by separator lines, and a bottom strip of ten captioned boxes whose
 * fill color follows the bits of an integer mask. Label strings come from resources when the view
 * is built. ugradeDrawTextDimension measures their widths and the text height for the current text
 * size. ugradeDrawDimension then turns the content rectangle and that height into row pitch,
 * baseline gap, line thickness and box width. Public setters store values or the mask and request
 * a redraw, and onDraw reads all of this shared state. Row and box positions stay zero until
 * setmLabelTextSize or setmContentRectF runs, because onSizeChanged only updates the rectangle.
 */
package com.valrivio.mdvr.direct.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.valrivio.mdvr.direct.R;
import com.valrivio.mdvr.direct.video.preview.utils.LogManager;

/**
 * Text starts at x=3 and rows start at y=0, and separators start at x=0, so left and top padding
 * do not shift them. Only the frame, the right end of each separator, the box strip's bottom and
 * the last box use mContentRectF.
 */
public class VideoAdapterOSDView extends View {

    private static final String TAG = "VideoOSDView";
    /**
     * Gates most log calls; the layout dump in ugradeDrawDimension is logged whether or not this
     * is set.
     */
    private static final boolean DEBUG = true;

    /**
     * Padded drawing area, set in onSizeChanged. It starts as an all-zero rectangle, which makes
     * onDraw return early until the first size change.
     */
    private RectF mContentRectF;
    private TextPaint mLabelTextPaint;
    /**
     * One size shared by the label and value paints. Change it through setmLabelTextSize so that
     * widths and row layout are recomputed.
     */
    private float mLabelTextSize = 36.0f;
    private int mLabelTextColor = Color.argb(255, 255, 255, 255);

    /**
     * Distance from the baseline up to the font's top, used as the height of one text line in row
     * and caption layout.
     */
    private float mLabelTextHeight;

    private int mFrameColor = Color.argb(63, 255, 255, 255);
    private Paint mFramePaint;

    private Paint mDiviLinePaint;


    private TextPaint mInfoTextPaint;
    private int mInfoTextColor = Color.argb(255, 255, 255, 255);

    private int mDiviLineColor = Color.argb(255, 255, 255, 255);

    /**
     * Outline of each bottom box, drawn before that box's fill.
     */
    private Paint mRectPaint;
    private int mRectColor = Color.argb(255, 110, 115, 116);

    /**
     * Fill of a box whose mask bit is clear; setmInfoTextColor also overwrites this paint's color.
     */
    private Paint mFillRectPaint;
    private int mFillRectColor = Color.argb(255, 0x7f, 0xff, 0x00);

    /**
     * Fill of a box whose mask bit is set.
     */
    private Paint mFillRectSelectPaint;
    private int mFillRectSelectColor = Color.argb(255, 0xe4, 0x6d, 0x0a);

    /**
     * Field initializers run after the View super constructor returns, so getResources() already
     * has the context. The three trailing spaces become a gap before the value, because the value
     * is drawn at the measured label width plus 3.
     */
    private String fwVersion = getResources().getString(R.string.frame_i_fwVersion) + "   ";
    private String mcuVersion = getResources().getString(R.string.frame_i_mcuVersion) + "   ";
    private String companyName = getResources().getString(R.string.frame_i_companyName) + "   ";
    private String vehicleNumber = getResources().getString(R.string.frame_i_vehicleNumber) + "   ";
    private String acc = getResources().getString(R.string.frame_i_acc) + "   ";
    private String gps = getResources().getString(R.string.frame_i_gps) + "   ";
    private String speed = getResources().getString(R.string.frame_i_speed) + "   ";
    private String voltage = getResources().getString(R.string.frame_i_voltage) + "   ";
    private String temperature = getResources().getString(R.string.frame_i_temperature) + "   ";

    /**
     * Measured label widths, filled by ugradeDrawTextDimension during init; each value column
     * starts 3 px past its label's width.
     */
    private float fwWidth = 0;
    private float mcuWidth = 0;
    private float companyWidth = 0;
    private float vehicleWidth = 0;
    private float accWidth = 0;
    private float gpsWidth = 0;
    private float speedWidth = 0;
    private float voltageWidth = 0;
    private float temperatureWidth = 0;

    /**
     * Values drawn after each label. They stay empty until their setters run, so at first only the
     * labels show.
     */
    private String mFWVersion = "";
    private String mMCUVersion = "";
    private String mCompanyName = "";
    private String mVehicleNumber = "";
    private String mACC = "";
    private String mGPS = "";
    private String mSpeed = "";
    private String mVoltage = "";
    private String mTemperature = "";

    /**
     * Box captions from left to right, for mask bits 0 through 9 in that order.
     */
    private String RW = "RW";
    private String YW = "YW";
    private String LT = "LT";
    private String RT = "RT";
    private String SA = "SA";
    private String BK = "BK";
    private String FD = "FD";
    private String RD = "RD";
    private String PB = "PB";
    private String IGN = "IGN";

    /**
     * Caption widths, used to center each caption within its box.
     */
    private float rwWidth = 0;
    private float ywWidth = 0;
    private float ltWidth = 0;
    private float rtWidth = 0;
    private float saWidth = 0;
    private float bkWidth = 0;
    private float fdWidth = 0;
    private float rdWidth = 0;
    private float pbWidth = 0;
    private float ignWidth = 0;

    /**
     * Row pitch: row k's text baseline is at mItemHeight*k + mDiviHeight.
     */
    private float mItemHeight = 0;
    /**
     * Offset from a row's top edge to its text baseline, mItemHeight minus the text height.
     */
    private float mDiviHeight = 0;
    /**
     * Separator thickness, kept between 1 and 4 and applied as the line paint's stroke width.
     */
    private float mDiviLineHeight = 0;

    /**
     * One tenth of the content width, so ten boxes fill the strip.
     */
    private float mButtonWidth = 0;
    /**
     * Top edge of the box strip.
     */
    private float mButtonTop = 0;
    private float mButtonTextLeft = 0;
    /**
     * Baseline shared by all ten box captions.
     */
    private float mButtonTextTop = 0;

    /**
     * Bit k selects the fill for box k, counting boxes from the left.
     */
    private int mIOStateBit = 0;

    /**
     * Each constructor creates the rectangle before init, because onSizeChanged writes into it and
     * onDraw reads it.
     */
    public VideoAdapterOSDView(Context context) {
        super(context);

        mContentRectF = new RectF();
        init(context, null);
    }

    /**
     * Used for XML inflation; attrs is passed on to init, which does not read it.
     */
    public VideoAdapterOSDView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContentRectF = new RectF();
        init(context, attrs);
    }

    public VideoAdapterOSDView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mContentRectF = new RectF();
        init(context, attrs);
    }

    /**
     * Builds all paints once. The label paint gets its size before ugradeDrawTextDimension runs,
     * so that widths and text height match the size in use. The value paint also takes
     * mLabelTextSize, so both columns share one size.
     */
    private void init(Context context, AttributeSet attrs) {
        if (DEBUG) LogManager.d(TAG, "init()");

        mLabelTextPaint = new TextPaint();
        mLabelTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mLabelTextPaint.setTextAlign(Paint.Align.LEFT);
        mLabelTextPaint.setTextSize(mLabelTextSize);

        mLabelTextPaint.setColor(mLabelTextColor);
        ugradeDrawTextDimension();

        mInfoTextPaint = new TextPaint();
        mInfoTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mInfoTextPaint.setTextAlign(Paint.Align.LEFT);
        mInfoTextPaint.setTextSize(mLabelTextSize);
        mInfoTextPaint.setColor(mInfoTextColor);

        mFramePaint = new Paint();
        mFramePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setColor(mFrameColor);
        mFramePaint.setStrokeWidth(1);

        // Starts 1 px wide; setmLabelTextSize later sets the stroke to mDiviLineHeight.
        mDiviLinePaint = new Paint();
        mDiviLinePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mDiviLinePaint.setStyle(Paint.Style.FILL);
        mDiviLinePaint.setColor(mDiviLineColor);
        mDiviLinePaint.setStrokeWidth(1);

        mRectPaint = new Paint();
        mRectPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mRectPaint.setStyle(Paint.Style.STROKE);
        mRectPaint.setColor(mRectColor);
        mRectPaint.setStrokeWidth(1);

        mFillRectPaint = new Paint();
        mFillRectPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mFillRectPaint.setStyle(Paint.Style.FILL);
        mFillRectPaint.setColor(mFillRectColor);
        mFillRectPaint.setStrokeWidth(1);

        mFillRectSelectPaint = new Paint();
        mFillRectSelectPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mFillRectSelectPaint.setStyle(Paint.Style.FILL);
        mFillRectSelectPaint.setColor(mFillRectSelectColor);
        mFillRectSelectPaint.setStrokeWidth(1);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Content area is the view bounds minus padding. For example, 800x500 with 10 px padding
        // on each side gives (10,10)-(790,490). Row and box layout is not recomputed here.
        mContentRectF.set(getPaddingLeft(), getPaddingTop(),
                getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Takes the parent's size as it is for EXACTLY and AT_MOST, so wrap_content fills the space
     * offered. Only UNSPECIFIED falls back to the suggested minimum.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int width = getSuggestedMinimumWidth();
        if (widthMode != MeasureSpec.UNSPECIFIED) {
            width = widthSize;
        }

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int height = getSuggestedMinimumHeight();
        if (heightMode != MeasureSpec.UNSPECIFIED) {
            height = heightSize;
        }

        setMeasuredDimension(width, height);
    }

    /**
     * Paints in a fixed order: frame, then text rows top to bottom with separators, then each
     * box's outline, fill and caption. Later calls paint over earlier ones.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn while the content area has zero width or height, as before the first
        // size change.
        if (mContentRectF.width() == 0 || mContentRectF.height() == 0) {
            return;
        }

        // 范围
        canvas.drawRect(mContentRectF, mFramePaint);

        // F/W version
        canvas.drawText(fwVersion, 3, mDiviHeight, mLabelTextPaint);
        // The value starts 3 px past the label's width, which already counts the label's three
        // trailing spaces. For example, a 200 px label puts the value at x=203 on the same
        // baseline.
        canvas.drawText(mFWVersion, fwWidth + 3, mDiviHeight, mInfoTextPaint);

        // MCU version
        canvas.drawText(mcuVersion, 3, mItemHeight + mDiviHeight, mLabelTextPaint);
        // Row 1 sits one row pitch lower. With mItemHeight 50 and mDiviHeight 12, its baseline is
        // at y=62.
        canvas.drawText(mMCUVersion, mcuWidth + 3, mItemHeight + mDiviHeight, mInfoTextPaint);

        // 分割线
        canvas.drawLine(0, mItemHeight * 2, mContentRectF.right, mItemHeight * 2, mDiviLinePaint);

        // 公司名字
        canvas.drawText(companyName, 3, mItemHeight * 2 + mDiviHeight, mLabelTextPaint);
        // Rows 2 and 3 sit below the separator at y = 2*mItemHeight.
        canvas.drawText(mCompanyName, companyWidth + 3, mItemHeight * 2 + mDiviHeight, mInfoTextPaint);

        // 车号
        canvas.drawText(vehicleNumber, 3, mItemHeight * 3 + mDiviHeight, mLabelTextPaint);
        canvas.drawText(mVehicleNumber, vehicleWidth + 3, mItemHeight * 3 + mDiviHeight, mInfoTextPaint);

        // 分割线
        canvas.drawLine(0, mItemHeight * 4, mContentRectF.right, mItemHeight * 4, mDiviLinePaint);

        // ACC状态
        canvas.drawText(acc, 3, mItemHeight * 4 + mDiviHeight, mLabelTextPaint);
        // Rows 4 to 6 follow the separator at 4*mItemHeight. Rows 7 and 8 follow the one at
        // 7*mItemHeight, and row 9 is left for the boxes.
        canvas.drawText(mACC, accWidth + 3, mItemHeight * 4 + mDiviHeight, mInfoTextPaint);

        // GPS状态
        canvas.drawText(gps, 3, mItemHeight * 5 + mDiviHeight, mLabelTextPaint);
        canvas.drawText(mGPS, gpsWidth + 3, mItemHeight * 5 + mDiviHeight, mInfoTextPaint);

        // 速度
        canvas.drawText(speed, 3, mItemHeight * 6 + mDiviHeight, mLabelTextPaint);
        canvas.drawText(mSpeed, speedWidth + 3, mItemHeight * 6 + mDiviHeight, mInfoTextPaint);

        // 分割线
        canvas.drawLine(0, mItemHeight * 7, mContentRectF.right, mItemHeight * 7, mDiviLinePaint);

        // 电压
        canvas.drawText(voltage, 3, mItemHeight * 7 + mDiviHeight, mLabelTextPaint);
        canvas.drawText(mVoltage, voltageWidth + 3, mItemHeight * 7 + mDiviHeight, mInfoTextPaint);

        // 温度
        canvas.drawText(temperature, 3, mItemHeight * 8 + mDiviHeight, mLabelTextPaint);
        // Row 8 is the last text row. The separator under it is drawn mDiviLineHeight above
        // mButtonTop.
        canvas.drawText(mTemperature, temperatureWidth + 3, mItemHeight * 8 + mDiviHeight, mInfoTextPaint);

        // 分割线
        canvas.drawLine(0, mButtonTop - mDiviLineHeight, mContentRectF.right, mButtonTop - mDiviLineHeight, mDiviLinePaint);

        // 底部按钮
        canvas.drawRect(0, mButtonTop, mButtonWidth, mContentRectF.bottom, mRectPaint);
        // Box k spans x from k*mButtonWidth to (k+1)*mButtonWidth and takes the select fill when
        // bit k is set. For example, mask 5 (binary 101) gives boxes 0 and 2 the select color and
        // every other box the normal fill.
        if ((mIOStateBit & (1 << 0)) == 1 << 0) {
            // The fill is inset 1 px at each side and runs from 1 px above mButtonTop to 1 px
            // above the bottom, so it paints over the outline's top edge.
            canvas.drawRect(1, mButtonTop - 1, mButtonWidth - 1, mContentRectF.bottom - 1, mFillRectSelectPaint);
        } else {
            canvas.drawRect(1, mButtonTop - 1, mButtonWidth - 1, mContentRectF.bottom - 1, mFillRectPaint);
        }
        // Centers the caption: with 80 px boxes and a 40 px caption, x = (80 - 40) / 2 = 20.
        canvas.drawText(RW, (mButtonWidth - rwWidth) / 2, mButtonTextTop, mLabelTextPaint);

        canvas.drawRect(mButtonWidth, mButtonTop, mButtonWidth * 2, mContentRectF.bottom, mRectPaint);
        if ((mIOStateBit & (1 << 1)) == 1 << 1) {
            canvas.drawRect(mButtonWidth + 1, mButtonTop - 1, 2 * mButtonWidth - 1, mContentRectF.bottom - 1, mFillRectSelectPaint);
        } else {
            canvas.drawRect(mButtonWidth + 1, mButtonTop - 1, 2 * mButtonWidth - 1, mContentRectF.bottom - 1, mFillRectPaint);
        }
        // Same pattern shifted one box right; the offset k*mButtonWidth is added to the centering
        // term.
        canvas.drawText(YW, mButtonWidth + (mButtonWidth - ywWidth) / 2, mButtonTextTop, mLabelTextPaint);

        canvas.drawRect(mButtonWidth * 2, mButtonTop, mButtonWidth * 3, mContentRectF.bottom, mRectPaint);
        if ((mIOStateBit & (1 << 2)) == 1 << 2) {
            canvas.drawRect(mButtonWidth * 2 + 1, mButtonTop - 1, 3 * mButtonWidth - 1, mContentRectF.bottom - 1, mFillRectSelectPaint);
        } else {
            canvas.drawRect(mButtonWidth * 2 + 1, mButtonTop - 1, 3 * mButtonWidth - 1, mContentRectF.bottom - 1, mFillRectPaint);
        }
        canvas.drawText(LT, mButtonWidth * 2 + (mButtonWidth - ltWidth) / 2, mButtonTextTop, mLabelTextPaint);

        canvas.drawRect(mButtonWidth * 3, mButtonTop, mButtonWidth * 4, mContentRectF.bottom, mRectPaint);
        if ((mIOStateBit & (1 << 3)) == 1 << 3) {
            canvas.drawRect(mButtonWidth * 3 + 1, mButtonTop - 1, 4 * mButtonWidth - 1, mContentRectF.bottom - 1, mFillRectSelectPaint);
        } else {
            canvas.drawRect(mButtonWidth * 3 + 1, mButtonTop - 1, 4 * mButtonWidth - 1, mContentRectF.bottom - 1, mFillRectPaint);
        }
        canvas.drawText(RT, mButtonWidth * 3 + (mButtonWidth - rtWidth) / 2, mButtonTextTop, mLabelTextPaint);

        canvas.drawRect(mButtonWidth * 4, mButtonTop, mButtonWidth * 5, mContentRectF.bottom, mRectPaint);
        if ((mIOStateBit & (1 << 4)) == 1 << 4) {
            canvas.drawRect(mButtonWidth * 4 + 1, mButtonTop - 1, 5 * mButtonWidth - 1, mContentRectF.bottom - 1, mFillRectSelectPaint);
        } else {
            canvas.drawRect(mButtonWidth * 4 + 1, mButtonTop - 1, 5 * mButtonWidth - 1, mContentRectF.bottom - 1, mFillRectPaint);
        }
        canvas.drawText(SA, mButtonWidth * 4 + (mButtonWidth - saWidth) / 2, mButtonTextTop, mLabelTextPaint);

        canvas.drawRect(mButtonWidth * 5, mButtonTop, mButtonWidth * 6, mContentRectF.bottom, mRectPaint);
        if ((mIOStateBit & (1 << 5)) == 1 << 5) {
            canvas.drawRect(mButtonWidth * 5 + 1, mButtonTop - 1, 6 * mButtonWidth - 1, mContentRectF.bottom - 1, mFillRectSelectPaint);
        } else {
            canvas.drawRect(mButtonWidth * 5 + 1, mButtonTop - 1, 6 * mButtonWidth - 1, mContentRectF.bottom - 1, mFillRectPaint);
        }
        canvas.drawText(BK, mButtonWidth * 5 + (mButtonWidth - bkWidth) / 2, mButtonTextTop, mLabelTextPaint);

        canvas.drawRect(mButtonWidth * 6, mButtonTop, mButtonWidth * 7, mContentRectF.bottom, mRectPaint);
        if ((mIOStateBit & (1 << 6)) == 1 << 6) {
            canvas.drawRect(mButtonWidth * 6 + 1, mButtonTop - 1, 7 * mButtonWidth - 1, mContentRectF.bottom - 1, mFillRectSelectPaint);
        } else {
            canvas.drawRect(mButtonWidth * 6 + 1, mButtonTop - 1, 7 * mButtonWidth - 1, mContentRectF.bottom - 1, mFillRectPaint);
        }
        canvas.drawText(FD, mButtonWidth * 6 + (mButtonWidth - fdWidth) / 2, mButtonTextTop, mLabelTextPaint);

        canvas.drawRect(mButtonWidth * 7, mButtonTop, mButtonWidth * 8, mContentRectF.bottom, mRectPaint);
        if ((mIOStateBit & (1 << 7)) == 1 << 7) {
            canvas.drawRect(mButtonWidth * 7 + 1, mButtonTop - 1, 8 * mButtonWidth - 1, mContentRectF.bottom - 1, mFillRectSelectPaint);
        } else {
            canvas.drawRect(mButtonWidth * 7 + 1, mButtonTop - 1, 8 * mButtonWidth - 1, mContentRectF.bottom - 1, mFillRectPaint);
        }
        canvas.drawText(RD, mButtonWidth * 7 + (mButtonWidth - rdWidth) / 2, mButtonTextTop, mLabelTextPaint);

        canvas.drawRect(mButtonWidth * 8, mButtonTop, mButtonWidth * 9, mContentRectF.bottom, mRectPaint);
        if ((mIOStateBit & (1 << 8)) == 1 << 8) {
            canvas.drawRect(mButtonWidth * 8 + 1, mButtonTop - 1, 9 * mButtonWidth - 1, mContentRectF.bottom - 1, mFillRectSelectPaint);
        } else {
            canvas.drawRect(mButtonWidth * 8 + 1, mButtonTop - 1, 9 * mButtonWidth - 1, mContentRectF.bottom - 1, mFillRectPaint);
        }
        canvas.drawText(PB, mButtonWidth * 8 + (mButtonWidth - pbWidth) / 2, mButtonTextTop, mLabelTextPaint);

        // The tenth box is placed back from the content's right edge instead of at 9*mButtonWidth.
        // The two positions match only when the left padding is zero.
        canvas.drawRect(mContentRectF.right - mButtonWidth, mButtonTop, mContentRectF.right, mContentRectF.bottom, mRectPaint);
        // This button tests bit 9.
        if ((mIOStateBit & (1 << 9)) == 1 << 9) {
            canvas.drawRect(mContentRectF.right - mButtonWidth + 1, mButtonTop - 1, mContentRectF.right - 1, mContentRectF.bottom - 1, mFillRectSelectPaint);
        } else {
            canvas.drawRect(mContentRectF.right - mButtonWidth + 1, mButtonTop - 1, mContentRectF.right - 1, mContentRectF.bottom - 1, mFillRectPaint);
        }
        // Centers IGN within that right-anchored box.
        canvas.drawText(IGN, mContentRectF.right - mButtonWidth + (mButtonWidth - ignWidth) / 2, mButtonTextTop, mLabelTextPaint);
    }

    public float getmLabelTextSize() {
        return mLabelTextSize;
    }

    /**
     * Order matters. Both paints take the new size, then widths and text height are measured
     * again, then row layout is rebuilt from that height, and only then can the separator stroke
     * take the new mDiviLineHeight. No invalidate is requested. Before the first size change, the
     * content height is 0, so rows fall back to text height + 4 and mButtonWidth is 0.
     */
    public void setmLabelTextSize(float mLabelTextSize) {
        if (DEBUG) LogManager.d(TAG, "setmLabelTextSize( " + mLabelTextSize + ")");
        this.mLabelTextSize = mLabelTextSize;
        mLabelTextPaint.setTextSize(mLabelTextSize);
        mInfoTextPaint.setTextSize(mLabelTextSize);
        ugradeDrawTextDimension();
        ugradeDrawDimension();
        mDiviLinePaint.setStrokeWidth(mDiviLineHeight);
    }

    /**
     * Measures every label and caption with the label paint, which must already hold the current
     * text size.
     */
    private void ugradeDrawTextDimension() {
        fwWidth = mLabelTextPaint.measureText(fwVersion);
        mcuWidth = mLabelTextPaint.measureText(mcuVersion);

        companyWidth = mLabelTextPaint.measureText(companyName);
        vehicleWidth = mLabelTextPaint.measureText(vehicleNumber);

        accWidth = mLabelTextPaint.measureText(acc);
        gpsWidth = mLabelTextPaint.measureText(gps);
        speedWidth = mLabelTextPaint.measureText(speed);

        voltageWidth = mLabelTextPaint.measureText(voltage);
        temperatureWidth = mLabelTextPaint.measureText(temperature);

        rwWidth = mLabelTextPaint.measureText(RW);
        ywWidth = mLabelTextPaint.measureText(YW);
        ltWidth = mLabelTextPaint.measureText(LT);
        rtWidth = mLabelTextPaint.measureText(RT);
        saWidth = mLabelTextPaint.measureText(SA);
        bkWidth = mLabelTextPaint.measureText(BK);
        fdWidth = mLabelTextPaint.measureText(FD);
        rdWidth = mLabelTextPaint.measureText(RD);
        pbWidth = mLabelTextPaint.measureText(PB);
        ignWidth = mLabelTextPaint.measureText(IGN);

        // FontMetrics.top is negative, since it lies above the baseline, so its absolute value
        // gives the text height.
        mLabelTextHeight = Math.abs(mLabelTextPaint.getFontMetrics().top);
    }

    /**
     * Splits the content height into ten equal rows (nine text rows plus the box strip) and the
     * width into ten boxes. For example, 800x500 content with text height 38 gives mItemHeight 50,
     * mDiviHeight 12, mDiviLineHeight 2.5, mButtonWidth 80 and mButtonTop 451.
     */
    private void ugradeDrawDimension() {
        mItemHeight = mContentRectF.height() / 10;
        mDiviHeight = mItemHeight - mLabelTextHeight;
        // A row too short for a 4 px gap grows to text height + 4, with the gap and line pinned to
        // their minimums. For example, a 300 px height with text height 38 gives 30 - 38 = -8, so
        // rows become 42 px, and ten of them need 420 px, which is more than the content height.
        if (mDiviHeight < 4) {
            mItemHeight = mLabelTextHeight + 4;
            mDiviHeight = 4;
            mDiviLineHeight = 1;
        } else {
            // Line thickness is one twentieth of the row pitch, held between 1 and 4. A 50 px row
            // gives 2.5; a 100 px row would give 5, which is cut to 4.
            mDiviLineHeight = mItemHeight / 20;
            if (mDiviLineHeight < 1) {
                mDiviLineHeight = 1;
            } else if (mDiviLineHeight > 4) {
                mDiviLineHeight = 4;
            }
        }

        mButtonWidth = mContentRectF.width() / 10;
        // Nine row pitches down, plus 1 px, which puts the strip just under the end of row 8.
        mButtonTop = 1 + mItemHeight * 9;
        mButtonTextTop = mButtonTop + ((mItemHeight - mDiviLineHeight - mLabelTextHeight) / 2) + mLabelTextHeight;

        LogManager.d(TAG, "left=" + mContentRectF.left + " top=" + mContentRectF.top
                + " right=" + mContentRectF.right + " bottom="+ mContentRectF.bottom
                + "\nmContentRectF.width()=" + mContentRectF.width()
                + " mContentRectF.height()=" + mContentRectF.height()
                + "\nmItemHeight=" + mItemHeight + " mDiviHeight=" + mDiviHeight + " mDiviLineHeight=" + mDiviLineHeight
                + "\nmButtonWidth=" + mButtonWidth + " mButtonTop=" + mButtonTop + " mButtonTextTop=" + mButtonTextTop + " 9*mItemHeight=" + (mItemHeight*9)
                + "\nmLabelTextHeight=" + mLabelTextHeight
        );
    }

    /**
     * Returns the live rectangle; changing it from outside alters what onDraw uses without
     * rebuilding the layout.
     */
    public RectF getmContentRectF() {
        return mContentRectF;
    }

    /**
     * Stores the caller's object itself, and later size changes write the padded bounds into that
     * same object. The layout is rebuilt, but no invalidate is requested.
     */
    public void setmContentRectF(RectF mContentRectF) {
        this.mContentRectF = mContentRectF;
        ugradeDrawDimension();
    }

    public String getmFWVersion() {
        return mFWVersion;
    }

    public void setmFWVersion(String mFWVersion) {
        if (DEBUG) LogManager.d(TAG, "setmFWVersion( " + mFWVersion + " )");
        // Prepends a fixed caption before storing, so getmFWVersion returns the prefixed text, and
        // it is drawn after the resource label.
        this.mFWVersion = "F/W Version   " + mFWVersion;
        postInvalidate();
    }

    public String getmMCUVersion() {
        return mMCUVersion;
    }

    public void setmMCUVersion(String mMCUVersion) {
        if (DEBUG) LogManager.d(TAG, "setmMCUVersion( " + mMCUVersion + " )");
        // Like the other value setters, this stores the text and calls postInvalidate, which may
        // be called from a non-UI thread.
        this.mMCUVersion = mMCUVersion;
        postInvalidate();
    }

    public String getmCompanyName() {
        return mCompanyName;
    }

    public void setmCompanyName(String mCompanyName) {
        if (DEBUG) LogManager.d(TAG, "setmCompanyName( " + mCompanyName + " )");
        this.mCompanyName = mCompanyName;
        postInvalidate();
    }

    public String getmVehicleNumber() {
        return mVehicleNumber;
    }

    public void setmVehicleNumber(String mVehicleNumber) {
        if (DEBUG) LogManager.d(TAG, "setmVehicleNumber( " + mVehicleNumber + " )");
        this.mVehicleNumber = mVehicleNumber;
        postInvalidate();
    }

    public String getmACC() {
        return mACC;
    }

    public void setmACC(String mACC) {
        if (DEBUG) LogManager.d(TAG, "setmACC( " + mACC + " )");
        this.mACC = mACC;
        postInvalidate();
    }

    public String getmGPS() {
        return mGPS;
    }

    public void setmGPS(String mGPS) {
        if (DEBUG) LogManager.d(TAG, "setmGPS( " + mGPS + " )");
        this.mGPS = mGPS;
        postInvalidate();
    }

    public String getmSpeed() {
        return mSpeed;
    }

    public void setmSpeed(String mSpeed) {
        if (DEBUG) LogManager.d(TAG, "setmSpeed( " + mSpeed + " )");
        this.mSpeed = mSpeed;
        postInvalidate();
    }

    public String getmVoltage() {
        return mVoltage;
    }

    public void setmVoltage(String mVoltage) {
        if (DEBUG) LogManager.d(TAG, "setmVoltage( " + mVoltage + " )");
        this.mVoltage = mVoltage;
        postInvalidate();
    }

    public String getmTemperature() {
        return mTemperature;
    }

    public void setmTemperature(String mTemperature) {
        if (DEBUG) LogManager.d(TAG, "setmTemperature( " + mTemperature + " )");
        this.mTemperature = mTemperature;
        postInvalidate();
    }

    public int getmIOStateBit() {
        return mIOStateBit;
    }

    /**
     * The whole mask is replaced. Only bits 0 through 9 affect drawing.
     */
    public void setmIOStateBit(int mIOStateBit) {
        if (DEBUG) LogManager.d(TAG, "setmIOStateBit( " + mIOStateBit + " )");
        this.mIOStateBit = mIOStateBit;
        postInvalidate();
    }

    public int getmInfoTextColor() {
        return mInfoTextColor;
    }

    /**
     * Also recolors the normal box fill, so value text and unset boxes share one color. Neither
     * change is drawn until the view is next invalidated.
     */
    public void setmInfoTextColor(int mInfoTextColor) {
        this.mInfoTextColor = mInfoTextColor;
        mInfoTextPaint.setColor(mInfoTextColor);
        mFillRectPaint.setColor(mInfoTextColor);
    }

    public int getmDiviLineColor() {
        return mDiviLineColor;
    }

    /**
     * Takes effect at the next redraw, because this setter does not invalidate.
     */
    public void setmDiviLineColor(int mDiviLineColor) {
        this.mDiviLineColor = mDiviLineColor;
        mDiviLinePaint.setColor(mDiviLineColor);
    }
}
