/*
 * Draws a square grid of dots and lets the user trace a pattern across them, reporting the visited
 * dot indices as a string. A size change or a new touch runs clear(), which allocates a white
 * bitmap, rebuilds the dot grid for the current matrix type and resets the recorded pattern. While
 * the finger moves, checkPoint hit-tests against the dots, and touch_move draws each confirmed
 * segment and filled dot into the bitmap, leaving only the stretch from the last dot to the finger
 * in mPath. On release the pattern goes to the listener unless no dot was hit.
 */
package com.lanlelio.kiranpuppala.shouldwakeup.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.lanlelio.kiranpuppala.shouldwakeup.R;
import com.lanlelio.kiranpuppala.shouldwakeup.gameVariables.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PatternView extends View {

    /**
     * Holds only the live segment from the last hit dot to the finger; finished segments are drawn
     * into mBitmap instead.
     */
    private Path mPath;
    private Paint mPaint;
    private Paint dotPaint;
    private List<Point> mPoints = new ArrayList<Point>();
    /**
     * Draws into mBitmap; clear() rebinds it to each new bitmap, so committed dots and lines
     * persist across frames until the next clear.
     */
    private Canvas mCanvas = new Canvas();
    private Bitmap mBitmap;
    private int mLastPointIndex = 0;

    private static final int PATH_WIDTH = 10;
    private static final int DOT_DIAMETER = 25;
    private static final int BACKGROUND = Color.WHITE;
    private int TOUCH_TOLERANCE_DP = 25;
    private int mTouchTolerance;
    /**
     * Anchor of the live segment: the centre of the most recently hit dot, set once the first dot
     * of a gesture is hit.
     */
    Point presentPoint;
    Point futurePoint;
    /**
     * Returned by checkPoint when no unvisited dot is hit; the grids have at most 25 dots, so no
     * real index equals it.
     */
    int NO_MATCHED = 99;
    int presentIndex;
    int futureIndex;
    String EMPTY_PATTERN = "[]";
    PatternListener patternListener;
    private String matrixType;
    private Paint colorPaint;
    private float screenW;
    private float screenH;
private boolean isPathStarted =false;
    boolean isClickable = true;


    /**
     * Leaves matrixType unset, so setMatrixType must be called before the view is first sized.
     */
    public PatternView(Context context) {
        super(context);
        mPath = new Path();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(PATH_WIDTH);

        dotPaint = new Paint(mPaint);
        dotPaint.setStrokeWidth(DOT_DIAMETER);

        // Converts the 25 dp tolerance to pixels for the current density, e.g. 75 px at density 3.
        mTouchTolerance = dp2px(TOUCH_TOLERANCE_DP);
    }


    public PatternView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mPath = new Path();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(PATH_WIDTH);

        dotPaint = new Paint(mPaint);
        dotPaint.setStrokeWidth(DOT_DIAMETER);

        mTouchTolerance = dp2px(TOUCH_TOLERANCE_DP);
        // Reads matrix_type from the app's own attribute namespace; it must resolve to a value
        // before the first size change, since initializeDots calls equals on it.
        matrixType = attrs.getAttributeValue(xmlns, "matrix_type");
        Log.d("MATRIXTYPE1", matrixType);
    }

    final String xmlns = "http://schemas.android.com/apk/res-auto";

    public PatternView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);


        mPath = new Path();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(PATH_WIDTH);

        dotPaint = new Paint(mPaint);
        // Unlike the other constructors, dots here use the dotsColor resource and a wider 40 px
        // stroke, and mPaint keeps Paint's default colour.
        dotPaint.setColor(getResources().getColor(R.color.dotsColor));
        dotPaint.setStrokeWidth(DOT_DIAMETER+15);
        mTouchTolerance = dp2px(TOUCH_TOLERANCE_DP);
        matrixType = attrs.getAttributeValue(xmlns, "matrix_type");
        Log.d("MATRIXTYPE2", matrixType);

    }

    /* Given a dp value, convert to pixels to support all screen resolutions */
    private int dp2px(int dp) {
        // Multiplies dp by the display density and truncates, e.g. 25 dp at density 2.625 gives
        // 65.625, returned as 65.
        Resources r = getContext().getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        return (int) px;
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);


        // clear() runs before screenW and screenH are updated, so its own initializeDots uses the
        // previous size; the call below then replaces those dots with ones for the new size.
        clear();
        screenW = w;
        screenH = h;
        initializeDots(w, h);
        // colorPaint copies mPaint as it is at this moment, so a later setPaint leaves the
        // filled-dot paint unchanged.
        colorPaint = new Paint(mPaint);
        colorPaint.setColor(getResources().getColor(R.color.dotsColor));
        colorPaint.setStrokeWidth(DOT_DIAMETER + 15);

    }


    /**
     * Any matrixType other than the 3x3 or 4x4 constant gets the 5x5 grid; dots are centred on
     * (w/2, h/2) while spacing comes from screenW.
     */
    public void initializeDots(float w, float h) {
        int midw = (int) w / 2;
        int midh = (int) h / 2;


        Log.d("INITIALISZE", "DOTS");
        Log.d("Mid width", midw + "");
        Log.d("Mid height", midh + "");
        Log.d("Width ", w + "");
        Log.d("Height", h + "");

        List<Point> totalPoints;
        if (matrixType.equals(Constants.MATRIX_33)) {
            totalPoints = get33Matrix(midw, midh);
        } else if (matrixType.equals(Constants.MATRIX_44)) {
            totalPoints = get44Matrix(midw, midh);
        } else {
            totalPoints = get55matrix(midw, midh);
        }
        setPoints(totalPoints);
    }

    /**
     * *Used to get points for a 3*3 matrix
     **/

    public ArrayList<Point> get33Matrix(int midw, int midh) {


        // Dots sit 31.25% of the width apart, e.g. 337 px on a 1080 px width. Index 0 is the
        // bottom-left dot because the row with larger y comes first, unlike the 4x4 and 5x5 lists,
        // which start at the top-left.
        int spacing = (int) (screenW * .3125f);


        Point point1 = new Point((midw - spacing), (midh + spacing));
        Point point2 = new Point((midw), (midh + spacing));
        Point point3 = new Point((midw + spacing), (midh + spacing));
        Point point4 = new Point((midw - spacing), (midh));
        Point point5 = new Point((midw), (midh));
        Point point6 = new Point((midw + spacing), (midh));
        Point point7 = new Point((midw - spacing), (midh - spacing));
        Point point8 = new Point((midw), (midh - spacing));
        Point point9 = new Point((midw + spacing), (midh - spacing));


        Point[] p = {point1, point2, point3,
                point4, point5, point6,
                point7, point8, point9};

        return new ArrayList<Point>(Arrays.asList(p));
    }

    /**
     * * USed to get the points for 4*4 matrix
     **/
    public ArrayList<Point> get44Matrix(int midw, int midh) {
        // Inner rows and columns sit at plus or minus spacing, outer ones at plus or minus
        // spacing2, giving equal gaps: on a 1080 px width these are 118 and 354, so positions are
        // mid-354, mid-118, mid+118 and mid+354, each 236 apart.
        int spacing = (int) (screenW * .109375f);
        int spacing2 = (int) (screenW * .328125f);
        Log.d("midwidth", midw + "");
        Log.d("midheight", midh + "");
        Point point1 = new Point((midw - spacing2), (midh - spacing2));
        Point point2 = new Point((midw - spacing), (midh - spacing2));
        Point point3 = new Point((midw + spacing), (midh - spacing2));
        Point point4 = new Point(midw + spacing2, midh - spacing2);

        Point point5 = new Point((midw - spacing2), (midh - spacing));
        Point point6 = new Point((midw - spacing), (midh - spacing));
        Point point7 = new Point((midw + spacing), (midh - spacing));
        Point point8 = new Point(midw + spacing2, midh - spacing);

        Point point9 = new Point((midw - spacing2), (midh + spacing));
        Point point10 = new Point((midw - spacing), (midh + spacing));
        Point point11 = new Point((midw + spacing), (midh + spacing));
        Point point12 = new Point(midw + spacing2, midh + spacing);

        Point point13 = new Point((midw - spacing2), (midh + spacing2));
        Point point14 = new Point((midw - spacing), (midh + spacing2));
        Point point15 = new Point((midw + spacing), (midh + spacing2));
        Point point16 = new Point(midw + spacing2, midh + spacing2);


        Point[] p = {point1, point2, point3, point4,
                point5, point6, point7, point8,
                point9, point10, point11, point12,
                point13, point14, point15, point16};
        return new ArrayList<Point>(Arrays.asList(p));
    }

    /**
     * * USed to get the points for 5*5 matrix
     **/
    public ArrayList<Point> get55matrix(int midw, int midh) {
        Log.d("Spacing", screenW + "");
        // Rows and columns sit at mid + k*spacing for k from -2 to 2; on a 1080 px width spacing
        // is 202, so the grid spans 808 px, with index 12 at the centre.
        int spacing = (int) (screenW * .1875f);
        TOUCH_TOLERANCE_DP = 5;

        Log.d("midwidth", midw + "");
        Log.d("midheight", midh + "");
        Point point1 = new Point((midw - 2 * spacing), (midh - 2 * spacing));
        Point point2 = new Point((midw - 1 * spacing), (midh - 2 * spacing));
        Point point3 = new Point((midw), (midh - 2 * spacing));
        Point point4 = new Point((midw + 1 * spacing), (midh - 2 * spacing));
        Point point5 = new Point((midw + 2 * spacing), (midh - 2 * spacing));

        Point point6 = new Point((midw - 2 * spacing), (midh - 1 * spacing));
        Point point7 = new Point((midw - 1 * spacing), (midh - 1 * spacing));
        Point point8 = new Point((midw), (midh - 1 * spacing));
        Point point9 = new Point((midw + 1 * spacing), (midh - 1 * spacing));
        Point point10 = new Point((midw + 2 * spacing), (midh - 1 * spacing));

        Point point11 = new Point((midw - 2 * spacing), (midh));
        Point point12 = new Point((midw - 1 * spacing), (midh));
        Point point13 = new Point((midw), (midh));
        Point point14 = new Point((midw + 1 * spacing), (midh));
        Point point15 = new Point((midw + 2 * spacing), (midh));

        Point point16 = new Point((midw - 2 * spacing), (midh + 1 * spacing));
        Point point17 = new Point((midw - 1 * spacing), (midh + 1 * spacing));
        Point point18 = new Point((midw), (midh + 1 * spacing));
        Point point19 = new Point((midw + 1 * spacing), (midh + 1 * spacing));
        Point point20 = new Point((midw + 2 * spacing), (midh + 1 * spacing));

        Point point21 = new Point((midw - 2 * spacing), (midh + 2 * spacing));
        Point point22 = new Point((midw - 1 * spacing), (midh + 2 * spacing));
        Point point23 = new Point((midw), (midh + 2 * spacing));
        Point point24 = new Point((midw + 1 * spacing), (midh + 2 * spacing));
        Point point25 = new Point((midw + 2 * spacing), (midh + 2 * spacing));


        Point[] p = {point1, point2, point3, point4, point5,
                point6, point7, point8, point9, point10,
                point11, point12, point13, point14, point15,
                point16, point17, point18, point19, point20,
                point21, point22, point23, point24, point25};
        return new ArrayList<Point>(Arrays.asList(p));

    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Layers, bottom to top: white background, the bitmap of committed segments and filled
        // dots, the live segment, then every dot drawn with dotPaint.
        canvas.drawColor(Color.WHITE);

        canvas.drawBitmap(mBitmap, 0, 0, null);
        canvas.drawPath(mPath, mPaint);

        for (Point point : mPoints) {
            canvas.drawPoint(point.x, point.y, dotPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isClickable)
                    touch_start(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
               if (isClickable)
                    touch_up(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (isClickable)
                    touch_move(x, y);
                invalidate();
                break;
        }

        // Returning true for every event keeps this view receiving the move and up events of the
        // gesture; when isClickable is false the events are still consumed but ignored.
        return true;
    }

    private void touch_start(float x, float y) {
        // Each new gesture starts from a blank bitmap and an empty pattern, discarding any
        // previous drawing.
        clear();
    }

    /**
     * Updates the line path and fill in the dots that are marked
     */
    private void touch_move(float x, float y) {

        // Reset on every move so the live segment is rebuilt from scratch rather than
        // accumulating.
        mPath.reset();

        futurePoint = new Point((int) x, (int) y);

        // Until a dot is hit nothing is drawn; the first hit becomes the anchor and is recorded.
        if (!isPathStarted) {
            int currentIndex = checkPoint(x, y);
            if (currentIndex != NO_MATCHED) {
                presentPoint = new Point(mPoints.get(currentIndex));
                mCanvas.drawPoint(presentPoint.x, presentPoint.y, colorPaint);
                isPathStarted = true;
                pattern.add(currentIndex);

            }

        } else {

            // Rubber-band line from the anchor to the finger, drawn only by onDraw and dropped on
            // the next move.
            mPath.moveTo(presentPoint.x, presentPoint.y);
            mPath.lineTo(futurePoint.x, futurePoint.y);
            int currentPos = checkPoint(futurePoint.x, futurePoint.y);

            // On reaching an unvisited dot, the segment snaps to that dot's centre and is
            // committed to the bitmap, the dot is filled, and it becomes the new anchor; e.g. with
            // anchor 4 and the finger reaching 5, segment 4 to 5 is drawn and pattern becomes [4,
            // 5].
            if (currentPos != NO_MATCHED) {


                mPath.reset();

                mPath.moveTo(presentPoint.x, presentPoint.y);
                Point newPoint = mPoints.get(currentPos);

                mCanvas.drawPoint(newPoint.x, newPoint.y, colorPaint);


                mPath.lineTo(newPoint.x, newPoint.y);

                mCanvas.drawPath(mPath, mPaint);

                presentPoint = newPoint;
                // Cleared so the committed segment is not drawn a second time as the live line.
                mPath.reset();

                pattern.add(currentPos);
            }
        }
    }

    private void touch_up(float x, float y) {
        mPath.reset();

        // Resetting the visited list lets the next gesture reuse every dot; the pattern itself
        // stays until clear().
        previousList = new ArrayList<>();

        // The listener must be registered with setOnPatternListener before any gesture that hits a
        // dot ends, since it is called without a check.
        boolean isDataEmpty = getPattern().equals(EMPTY_PATTERN);
        if (!isDataEmpty) {
            patternListener.patternOutput(getPattern());
        }

    }

    public String getPattern() {
        // Formats with ArrayList.toString, e.g. [0, 4, 8] becomes "[0, 4, 8]"; an empty pattern
        // gives "[]", the text touch_up tests for.
        return pattern.size() > 0 ? removeAdjacentDuplicates(pattern).toString() : EMPTY_PATTERN;
    }

    public int getPatternSize() {
        // Counts the raw recorded hits, before getPattern drops adjacent duplicates.
        return pattern.size();
    }


    /**
     * Dot indices in the order they were hit; clear() replaces the list rather than emptying it.
     */
    ArrayList<Integer> pattern = new ArrayList<Integer>();

    private int checkPoint(float x, float y) {


        for (int i = 0; i < mPoints.size(); i++) {
            Point point = mPoints.get(i);

            // The hit box is a square of side 2 × mTouchTolerance with strict bounds; e.g. at 65
            // px a dot at (540, 960) accepts x strictly between 475 and 605.
            if (x > point.x - mTouchTolerance && x < point.x + mTouchTolerance && y > point.y - mTouchTolerance && y < point.y + mTouchTolerance) {

                // The first dot not yet in previousList wins and is marked visited, so each dot
                // counts at most once per gesture, and overlapping boxes resolve to the lower
                // index.
                if (previousList.size() == 0) {
                    previousList.add(i);
                    return i;
                } else if (!previousList.contains(i)) {
                    previousList.add(i);
                    return i;
                }
            }

        }
        return NO_MATCHED;
    }


    /**
     * Indices already matched in the current gesture; reset in touch_up and clear().
     */
    ArrayList<Integer> previousList = new ArrayList<Integer>();

    /**
     * Keeps the first element and each one that differs from the element before it, e.g. [1, 1, 2,
     * 1] gives [1, 2, 1]; an empty input gives an empty list.
     */
    public ArrayList<Integer> removeAdjacentDuplicates(ArrayList<Integer> input) {
        ArrayList<Integer> newList = new ArrayList<Integer>();
        if (input.size() != 0) {

            newList.add(input.get(0));
            for (int i = 1; i < input.size(); i++) {
                if (input.get(i - 1) != input.get(i)) newList.add(input.get(i));
            }
        }
        return newList;

    }

    public void setPaint(Paint paint) {
        // Replaces the paint for live and committed segments; dotPaint and an existing colorPaint
        // are unaffected.
        this.mPaint = paint;
    }

    public Bitmap getBitmap() {
        // clear() swaps in a new bitmap, so a held reference stops updating after the next touch
        // or resize.
        return mBitmap;
    }

    public void clear() {

        pattern = new ArrayList<Integer>();
        previousList = new ArrayList<Integer>();
        isPathStarted =false;
        mPath.reset();
        // createBitmap needs a non-zero width and height, so clear() can only run after the view
        // has been laid out.
        mBitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
        mBitmap.eraseColor(BACKGROUND);
        mCanvas.setBitmap(mBitmap);
        // Rebuilds the dots from the stored size fields, which onSizeChanged updates only after
        // this call.
        initializeDots(screenW, screenH);

        invalidate();

    }

    public List<Point> getPoints() {
        return mPoints;
    }

    public void setPoints(List<Point> points) {
        // The list is used directly by onDraw and checkPoint and is overwritten on the next
        // clear() or size change.
        mPoints = points;
    }

    public void setMatrixType(String matrix) {
        // Takes effect the next time initializeDots runs, that is on clear() or a size change.
        matrixType = matrix;
    }

    public String getMatrixType() {
        return matrixType;
    }

    public void setOnPatternListener(PatternListener listener) {
        patternListener = listener;
    }

    public interface PatternListener {
        public void patternOutput(String pattern);
    }

    public void setIsClickable(boolean clickability) {
        // When false, touches are consumed but neither traced nor reported, and the view still
        // redraws.
        isClickable = clickability;
    }

    public boolean getIsClickable() {
        return isClickable;
    }


}
