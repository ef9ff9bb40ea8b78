/*
 * Motion-detection area editor: a SurfaceView shows live RGB_565 frames with a 22 by 15 cell grid
 * drawn over them, and the user drags to select or clear rectangular blocks of cells. Each cell's
 * flag lives in mMDArray, which the touch handler, the grid drawing and the hex encode and decode
 * methods all read or write. On ACTION_UP the flags are packed into a 100-character hex string, 8
 * cells per byte with the lowest bit first, and handed to the parent set through
 * setmParentFragment when it is a FragmentPreferencesMotion. setParseMotionParams loads such a
 * string back into the flags.
 */
package com.valrivio.mdvr.direct.fragment.preferences;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.ixnovia.avstream.RealPlayInterface;
import com.valrivio.mdvr.direct.R;
import com.valrivio.mdvr.direct.video.preview.utils.LogManager;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;

public class FragmentVideoMotion extends Fragment implements View.OnClickListener,RealPlayInterface {

    private static final String TAG = "FragmentVideoMotion";

    private static final boolean DEBUG = true;
    private static final String CURRENT_CHANNEL = "currentChannel";


    public static FragmentVideoMotion newInstance(int channel) {
        FragmentVideoMotion fragment = new FragmentVideoMotion();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public SurfaceView mSurfaceView;
    public SurfaceHolder mSurfaceHolder = null;
    public Bitmap VideoBlt;
    public ByteBuffer bytebuffer = null;
    /**
     * Staging copy of the latest frame at two bytes per pixel; it only grows, and bytebuffer is
     * rewrapped around it whenever it is reallocated.
     */
    public byte[] mPixel;
    private int mWidth = 0;
    private int mHeight = 0;
    //移动侦测格子的选中标志，按行排列，每行22个格子
    public Boolean[] mMDArray = new Boolean[MAX_MD_COUNT];
    /**
     * Entries start null, and null counts as unselected everywhere. The grid code touches only
     * indexes 0 to 329 (15 rows of 22), while the hex encoding covers all 396.
     */
    private static final int MAX_MD_COUNT = 396;

    public void onCreate(Bundle savedInstanceState) {
        if(DEBUG) LogManager.v(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments();
        }
    }
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state){
        View view = inflater.inflate(R.layout.preferences_videomotion, container, false);
        mSurfaceView = (SurfaceView) view.findViewById(R.id.preferences_motion_surfaceview);
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceView.setOnTouchListener(mOnTouchListener);
        mSurfaceView.setClickable(true);
        return view;
    }

    /**
     * Returns the flag of the cell under point, or false when that cell is null or the point lies
     * outside every cell; the cell bounds are computed the same way as in calculateArea and
     * drawGrid.
     */
    private boolean calculatePoint(PointF point) {
        int surfaceWidth = mSurfaceView.getWidth();
        int surfaceHeight = mSurfaceView.getHeight();
        int splitcolNum = 22;
        int splitrowNum = 15;
        // Ceiling division so 22 cells cover the full width: a 1080-pixel surface gives
        // (1080+21)/22 = 50 pixels per cell, and a 600-pixel height gives (600+14)/15 = 40.
        int spliteWidth = (surfaceWidth + (splitcolNum-1))/splitcolNum;
        int spliteHeight = (surfaceHeight+(splitrowNum-1))/splitrowNum;
        for(int row = 0;row<splitrowNum;row++){
            for(int line=0;line<splitcolNum;line++){
                RectF rectF = new RectF();
                rectF.left = line*spliteWidth;
                rectF.right = rectF.left+spliteWidth;
                rectF.top = row*spliteHeight;
                rectF.bottom = rectF.top+spliteHeight;
                // RectF.contains includes the left and top edges and excludes the right and
                // bottom, so a point on a shared edge belongs to exactly one cell.
                if(rectF.contains(point.x,point.y)){
                    if(mMDArray[row*splitcolNum+line] == null)
                        return false;
                    else
                        return mMDArray[row*splitcolNum+line];
                }
            }
        }
        return false;
    }
    /**
     * Drag state lives in the listener: start stays fixed at the down point while end follows the
     * finger. Returning false leaves the event to the view, and because the view is clickable it
     * consumes ACTION_DOWN and keeps receiving MOVE and UP.
     */
    public View.OnTouchListener mOnTouchListener =  new View.OnTouchListener() {
        private boolean mbDragging = false;
        private PointF start = new PointF();
        private PointF end = new PointF();
        private boolean mbSelect = false;
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(event.getAction() == MotionEvent.ACTION_DOWN){
                mbDragging = true;
                start.x = event.getX();
                start.y = event.getY();
                end.set(start) ;
                // 按下时取点击位置标志的反转值：已选中则拖拽取消选中，未选中则拖拽选中
                mbSelect = !calculatePoint(start);
                // Paints the tapped cell at once, since start equals end at this point.
                calculateArea(start, end, mbSelect);
            }else if (event.getAction() == MotionEvent.ACTION_MOVE){
                if(mbDragging) {
                    end.x = event.getX();
                    end.y = event.getY();
                    calculateArea(start, end, mbSelect);
                }
            }else if (event.getAction() == MotionEvent.ACTION_UP){
                if(mbDragging) {
                    end.x = event.getX();
                    end.y = event.getY();
                    calculateArea(start, end,  mbSelect);
                    // Flags are sent to the parent only when the finger lifts, never during the
                    // move.
                    setMotionParams();
                    mbDragging = false;
                }
            }else if (event.getAction() == MotionEvent.ACTION_OUTSIDE){
                if(DEBUG) LogManager.d(TAG, "ACTION_OUTSIDE");
                mbDragging = false;
                // Ends the drag without sending anything to the parent.
                resetArea();
            }
            return false;
        }
    };

    /**
     * Sends 50 zero bytes, 100 hex characters, so every cell reads as unselected. mMDArray is
     * cleared as well.
     */
    public void clearWholeArea(){
        //清除所有选中区域
        for(int i=0;i<MAX_MD_COUNT;i++){
            mMDArray[i] = false;
        }
        StringBuilder sb = new StringBuilder();
        for(int loop=0;loop<50;loop++){
            sb.append(String.format("%02x",0).toUpperCase());
        }
        // Nothing is sent when no parent was set or the parent is another fragment type; the local
        // flags are still cleared.
        if(mParentFragment instanceof FragmentPreferencesMotion){
            ((FragmentPreferencesMotion)mParentFragment).setMotionParams(sb.toString());
        }
    }
    private void resetArea(){

    }
    /**
     * Sets every cell the drag rectangle touches to bSelect and leaves all other cells as they
     * are, so shrinking the drag does not revert cells that an earlier, larger rectangle already
     * set.
     */
    private void calculateArea(PointF start,PointF end,boolean bSelect){
        //计算选择的区域
        RectF selectRect = new RectF();
        selectRect.left = (start.x<end.x)?start.x:end.x;
        selectRect.top = (start.y<end.y)?start.y:end.y;
        selectRect.right = (start.x>end.x)?start.x:end.x;
        selectRect.bottom = (start.y>end.y)?start.y:end.y;
        //计算分成的格子属于被选中或未选中
        int surfaceWidth = mSurfaceView.getWidth();
        int surfaceHeight = mSurfaceView.getHeight();
        int splitcolNum = 22;
        int splitrowNum = 15;
        int spliteWidth = (surfaceWidth + (splitcolNum-1))/splitcolNum;
        int spliteHeight = (surfaceHeight+(splitrowNum-1))/splitrowNum;
        for(int row = 0;row<splitrowNum;row++){
            for(int line=0;line<splitcolNum;line++){
                RectF rectF = new RectF();
                rectF.left = line*spliteWidth;
                rectF.right = rectF.left+spliteWidth;
                rectF.top = row*spliteHeight;
                rectF.bottom = rectF.top+spliteHeight;

                // Edges are compared inclusively, so touching counts: a tap exactly at x = 50 with
                // 50-pixel cells hits both the cell ending at 50 and the one starting there.
                if(rectF.left>selectRect.right||rectF.right < selectRect.left
                        ||rectF.top > selectRect.bottom||rectF.bottom < selectRect.top){
                    //不相交
                    Boolean current = mMDArray[row*splitcolNum+line];
                }else{
                    if(mMDArray[row*splitcolNum+line] == null)
                        mMDArray[row*splitcolNum+line]= new Boolean(bSelect);
                    else mMDArray[row*splitcolNum+line] = bSelect;
                }
            }
        }
    }


    /**
     * Decodes a hex string, two characters per byte, into the flags; each byte sets 8 cells,
     * lowest bit first, and cells past 395 are ignored. A null string leaves the flags unchanged,
     * and the string needs an even number of hex digits, otherwise substring or Integer.valueOf
     * throws.
     */
    public void setParseMotionParams(String motionParams) {
        if (motionParams != null) {
            for (int i = 0; i < motionParams.length(); i += 2) {
                int value = Integer.valueOf(motionParams.substring(i, i + 2), 16);
                for (int loop = 0; loop < 8; loop++) {
                    // i counts characters, so byte i/2 maps to cells (i/2)*8 through (i/2)*8+7,
                    // which is i*4+loop; e.g. "03" at i = 2 sets cells 8 and 9 and clears 10 to
                    // 15.
                    int curmdnum = (i*4+loop);
                    if(curmdnum<MAX_MD_COUNT) {

                        if ((value >> (loop) & 1) == 1) {
                            mMDArray[i * 4 + loop] = true;
                        } else {
                            mMDArray[i * 4 + loop] = false;
                        }
                        if (DEBUG)
                            LogManager.d("FragmentVideoMotion", "[" + (i * 4 + loop) + "][" + i + "]" + mMDArray[i * 4 + loop] + "[" + motionParams.substring(i, i + 2) + "]value =" + value);
                    }
                }
            }
        }
    }

    /**
     * Packs the flags into 50 bytes, with cell loop*8+line in bit line, and sends them as 100
     * upper-case hex characters.
     */
    public void setMotionParams(){
        if(DEBUG) LogManager.d(TAG, "setMotionParams()");
        StringBuilder sb = new StringBuilder();
        for(int loop=0;loop<50;loop++){
            int dwHeight = 0;
            for(int line=0;line<8;line++){
                int mdnum = loop*8 + line;
                // Byte 49 holds only cells 392 to 395, so its upper 4 bits stay 0.
                if(mdnum>=MAX_MD_COUNT)
                    break;
                if(mMDArray[mdnum]!=null &&mMDArray[mdnum]){
                    dwHeight |= (1<<line);
                }
            }
            sb.append(String.format("%02x",dwHeight).toUpperCase());
        }
        if(mParentFragment instanceof FragmentPreferencesMotion){
            ((FragmentPreferencesMotion)mParentFragment).setMotionParams(sb.toString());
        }
    }

    /**
     * Receiver of the encoded flags; it must be set before a drag ends or clearWholeArea runs,
     * otherwise the result is not passed on.
     */
    private Fragment mParentFragment;
    public void setmParentFragment(Fragment mParentFragment) {
        this.mParentFragment = mParentFragment;
    }

    @Override
    public void onStart() {
        if(DEBUG) LogManager.v(TAG, "onStart()");
        super.onStart();
    }

    @Override
    public void onStop() {
        if(DEBUG) LogManager.v(TAG, "onStop()");
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(DEBUG) LogManager.v(TAG, "onPause()");

    }

    @Override
    public void onResume() {
        super.onResume();
        if(DEBUG) LogManager.v(TAG, "onResume()");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(DEBUG) LogManager.v(TAG, "onDestroy()");
    }

    /**
     * Resets the private child FragmentManager field by reflection after detach; a missing field
     * or refused access surfaces as a RuntimeException.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }


    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {

            default:
                break;
        }
    }

    public void onAttach(Activity activity){
        if(DEBUG) LogManager.v(TAG, "onAttach()");
        super.onAttach(activity);
    }
    public void onDestroyView() {
        if(DEBUG) LogManager.v(TAG, "onDestroyView()");
        super.onDestroyView();
    }
    public void onSaveInstanceState(Bundle savedInstanceState) {
        if(DEBUG) LogManager.v(TAG, "onSaveInstanceState()");
        super.onSaveInstanceState(savedInstanceState);
    }


    /**
     * Copies width*height*2 bytes from the decoded frame into mPixel and draws it with the grid
     * once the surface view exists. Frames with a null buffer or a zero size are ignored.
     */
    public void RealPlayRGBFrame(int iChannelNum, byte[]pRGBBuffer, int nWidth, int nHeight){
        if ((pRGBBuffer != null) && (nWidth != 0) && (nHeight != 0)) {
            // Two bytes per pixel for RGB_565: a 640x480 frame gives 614400 bytes.
            int len = nWidth * nHeight * 2;
            if(mPixel == null){
                mPixel = new byte[len];
                bytebuffer = ByteBuffer.wrap(mPixel);
            }else if(mPixel.length < len){
                mPixel = new byte[len];
                bytebuffer = ByteBuffer.wrap(mPixel);
            }
            if((mWidth != nWidth) || (mHeight != nHeight)){
                mWidth = nWidth;
                mHeight = nHeight;
            }
            if(pRGBBuffer.length == 0)
                return;
            try{
                // When the incoming buffer is shorter than len, the copy throws before writing, so
                // mPixel keeps the previous frame and that frame is drawn again after the sizes
                // are logged.
                System.arraycopy(pRGBBuffer, 0, mPixel, 0, len);
            }catch (IndexOutOfBoundsException e){
                LogManager.d(TAG, "nWidth = " + nWidth + "nHeight =" + nHeight);
                LogManager.d(TAG, "data.length = " + pRGBBuffer.length + "mPixel.length = " + mPixel.length);
            }
            if(mSurfaceView != null) {
                surfaceViewDraw(nWidth, nHeight, mPixel);
            }
        }
    }

    /**
     * Rebuilds the bitmap only when the frame size changes, fills it from bytebuffer, scales it to
     * the surface, then draws the grid and posts the canvas.
     */
    private void surfaceViewDraw(int iWidth, int iHeight, byte[] data){
        if(VideoBlt == null){
            VideoBlt = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.RGB_565);
        }else{
            if((VideoBlt.getWidth() != mWidth) || (VideoBlt.getHeight() != mHeight)){
                VideoBlt = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.RGB_565);
            }
        }
        if(bytebuffer == null)
            bytebuffer = ByteBuffer.wrap(data);
        if(VideoBlt != null) {
            // copyPixelsFromBuffer reads from the buffer's current position and advances it, so
            // without the rewind the next frame would start past the data.
            bytebuffer.rewind();
            VideoBlt.copyPixelsFromBuffer(bytebuffer);
        }
        Matrix matrix = new Matrix();
        // Stretches the frame to fill the surface, separately per axis: a 640x480 frame on a
        // 1280x720 surface scales by 2.0 and 1.5.
        float nX = ((float) mSurfaceView.getWidth()) / mWidth;
        float nY = ((float) mSurfaceView.getHeight()) / mHeight;
        matrix.postScale(nX, nY);

        // lockCanvas returns null while the surface is not ready, and the frame is skipped in that
        // case.
        Canvas canvas = mSurfaceHolder.lockCanvas();
        if (null == canvas)
            return;
        if(VideoBlt != null){
            if(canvas == null)return;
            canvas.drawColor(Color.BLACK);
            canvas.drawBitmap(VideoBlt, matrix, null);
        }
        // The grid is drawn after the frame so the cell outlines stay visible over the video.
        drawGrid(canvas);
        mSurfaceHolder.unlockCanvasAndPost(canvas);
    }
    public Paint mbgPaint,mfgPaint;
    /**
     * Outlines each cell with the same bounds as calculatePoint, building the two paints on first
     * use.
     */
    public void drawGrid(Canvas canvas){
        if(mbgPaint == null){
            mbgPaint = new Paint();
            mbgPaint.setColor(Color.DKGRAY);
            mbgPaint.setStyle(Paint.Style.STROKE);
            mbgPaint.setStrokeWidth(2);
        }
        if(mfgPaint == null){
            mfgPaint = new Paint();
            mfgPaint.setColor(getResources().getColor(R.color.orange_dark));
            mfgPaint.setStyle(Paint.Style.STROKE);
            mfgPaint.setStrokeWidth(1);
        }
        int surfaceWidth = mSurfaceView.getWidth();
        int surfaceHeight = mSurfaceView.getHeight();
        int splitcolNum = 22;
        int splitrowNum = 15;
        int spliteWidth = (surfaceWidth + (splitcolNum-1))/splitcolNum;
        int spliteHeight = (surfaceHeight+(splitrowNum-1))/splitrowNum;
        for(int row = 0;row<splitrowNum;row++){
            for(int line=0;line<splitcolNum;line++){
                RectF rectF = new RectF();
                rectF.left = line*spliteWidth;
                rectF.right = rectF.left+spliteWidth;
                rectF.top = row*spliteHeight;
                rectF.bottom = rectF.top+spliteHeight;
                int mylinenum =line;
                // Selected cells are inset by 2 pixels and outlined in orange at width 1; the
                // others get the full cell outline in dark gray at width 2.
                if(mMDArray[row*splitcolNum+mylinenum] != null && mMDArray[row*splitcolNum+mylinenum]){
                    rectF.left+=2;
                    rectF.right-=2;
                    rectF.top+=2;
                    rectF.bottom-=2;
                    canvas.drawRect(rectF, mfgPaint);
                }else{
                    canvas.drawRect(rectF, mbgPaint);
                }
            }
        }

    }
}
