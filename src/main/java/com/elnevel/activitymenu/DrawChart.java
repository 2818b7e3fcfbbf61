/*
 * Plots stored peak-flow readings as a horizontally scrollable chart, drawn once into an offscreen
 * bitmap that onDraw copies to the screen. Each onMeasure sizes the view, rebuilds the bitmap,
 * reloads every entry through calculateLinePlacements into Parameters with pixel coordinates, and
 * then calls drawBoard to paint the zone bands, the dated grid, the line and the coloured dots.
 * The chart type picks which entry attribute DrawPoint uses for dot colour. zeroPoint and xMax are
 * static, so every instance shares the values from the latest measure, and onDraw needs a prior
 * measure because _bitmap is created there.
 */
package com.elnevel.activitymenu;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.widget.ImageView;

import com.elnevel.ElneVel;
import com.elnevel.R;
import com.elnevel.database.DBAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class DrawChart extends ImageView {

    private static Point zeroPoint;
    private static Point xMax;
    private static int VASNormalMedicationColor = 0xFF0018FF;
    private static int VASRescueMedicationColor =  0xFFFF0000;
    private static int VASNoMedicationColor =  0xFF969696;
    private static int VASSportFirstColor = 0xFF969696;
    private static int VASSportSecondColor = 0xFF8094FF;
    private static int VASSportThirdColor = 0xFF3548C0;
    private static int SymptomsFirstColor = 0xFF17A505;
    private static int SymptomsSecondColor = 0xFFFFC000;
    private static int SymptomsThirdColor = 0xFFFF0101;
    private static int CigarettsFirstColor = 0xFFDC9940;
    private static int CigarettsSecondColor = 0xFFBF7200;
    private static int CigarettsThirdColor = 0xFF875204;

    public static int BackgroundColorGreen = 0xFFCAF2AB;
    public static int BackgroundColorYellow = 0xFFF2EDD4;
    public static int BackgroundColorRed = 0xFFFBB5B0;
    private Canvas _canvas;
    private Paint _paint;
    private Bitmap _bitmap;

    private ArrayList<Parameters> vasPoints;
    private int _width,_height;
    private float valueMultiplayer;
    private int marginUp,marginDown,marginLeft;
    /**
     * Set to the measurement count plus one; it gives the minimum number of day columns and also
     * the number of date labels drawn.
     */
    private long offset;
    private float heightOfDrawing;
    private int type;
    private static int marginRight = 0;
    private float myDensity;
    /**
     * Pixel width of one calendar day, fixed on the first measure as a thirtieth of the available
     * width, so 600 px gives 20 px per day.
     */
    private float pieceOfX;
    private Calendar oldCalendar;
    private Context mContext;
    /**
     * Stored inverted: passing true for mScrolled leaves this false, which allows drawBoard to
     * auto-scroll to the newest point once.
     */
    private boolean scrolled;

    public DrawChart(Context current,int numberOfMeasurements,int chartNumber, boolean mScrolled) {
        super(current);
        myDensity = getResources().getDisplayMetrics().density;

        // Margins are given in dp and converted to pixels, so at density 2 the left axis margin
        // becomes 80 px.
        marginUp = (int) (5*myDensity);
        marginDown = (int) (20*myDensity);
        marginLeft = (int) (40*myDensity);
        mContext = current;
        offset = numberOfMeasurements+1;
        _paint = new Paint();
        _paint.setColor(Color.BLACK);
        _paint.setStyle(Paint.Style.STROKE);
        _paint.setAntiAlias(true);
        _paint.setTextSize(12*myDensity);
        vasPoints = new ArrayList<Parameters>();
        type = chartNumber;
        pieceOfX = 0;
        scrolled = !mScrolled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        _height = MeasureSpec.getSize(heightMeasureSpec);
        _width = MeasureSpec.getSize(widthMeasureSpec);

        // Only the first measure sets the day width, so later measures that see the widened _width
        // keep the same spacing.
        if (pieceOfX ==0) {
            pieceOfX = _width / 30;
        }
        heightOfDrawing = _height - marginUp - marginDown;
        zeroPoint = new Point(0,(_height - marginDown));

        // Pixels per unit of peak flow: a reading of 0 lands on zeroPoint.y and
        // ElneVel.MAX_PICK_FLOW lands on marginUp.
        valueMultiplayer = heightOfDrawing / ElneVel.MAX_PICK_FLOW;


        // Widens the drawing when offset days don't fit, e.g. 20 px per day with offset 41 needs
        // 820 px instead of 600.
        if ((pieceOfX*offset) > _width ) {
            _width = (int) (pieceOfX*offset);
        }


        xMax = new Point(_width,(_height - marginDown));


        // The left margin is added outside the chart width to leave room for the labels and the
        // first date text.
        setMeasuredDimension(_width+marginLeft, _height);

        // A new bitmap and canvas are made on every measure, so each layout pass repaints from the
        // database.
        _bitmap = Bitmap.createBitmap(_width+marginLeft, _height, Bitmap.Config.ARGB_4444);
        _canvas = new Canvas(_bitmap);
        calculateLinePlacements();
        drawBoard();
    }

    /**
     * Reads every entry and turns it into a Parameters holding its pixel position and its
     * medication, symptom, exercise and cigarette values.
     */
    private void calculateLinePlacements() {
        float actualXPosition = 0;

        Parameters params;
        DBAdapter db = new DBAdapter(mContext);
        db.openReadOnly();

        vasPoints.clear();
        Cursor c = db.getAllEntry();
        if (c.getCount()!= 0) {
            c.moveToFirst();
            // The cursor's first row anchors both the day counter used for x positions and
            // oldCalendar, which drawBoard uses for the date labels.
            long time = c.getLong(DBAdapter.ENTRY_COL_TIME);
            oldCalendar = Calendar.getInstance();
            oldCalendar.setTimeInMillis(time);
            // local day index of the entry (milliseconds per day)
            int x = (int) ((time + TimeZone.getDefault().getOffset(time)) / 86400000);

            int size = c.getCount();

            for (int i = 0; i < size; i++) {
                int y = c.getInt(DBAdapter.ENTRY_COL_PEAK_FLOW);
                long mTime = c.getLong(DBAdapter.ENTRY_COL_TIME);
                int time2 = (int) ((mTime + TimeZone.getDefault().getOffset(mTime)) / 86400000);
                // Steps x one pixel column per elapsed local day, so entries three days apart are
                // 3 * pieceOfX apart, entries on the same day share an x, and a row from an
                // earlier day does not move x back.
                for (; x < time2; x++) {
                    actualXPosition += pieceOfX;
                }
                // Medication rows for this entry are scanned so that any regular dose marks normal
                // medication and any rescue dose marks special medication.
                Cursor taking = db.getTaking(c.getInt(DBAdapter.ENTRY_COL_ID));
                boolean normalMedicine = false;
                boolean specialMedicine = false;
                taking.moveToFirst();
                if (taking.getCount() != 0) {
                    do {
                        int regularDoses = taking.getInt(DBAdapter.TAKING_COL_DRUG_DOSE1) + taking.getInt(DBAdapter.TAKING_COL_DRUG_DOSE2) + taking.getInt(DBAdapter.TAKING_COL_DRUG_DOSE3);

                        if (regularDoses > 0) {
                            normalMedicine = true;
                        }

                        if (taking.getInt(DBAdapter.TAKING_COL_DRUG_R) > 0) {
                            specialMedicine = true;
                        }
                    }while(taking.moveToNext());
                }




                // The y value inverts the reading because canvas y grows downwards, so higher peak
                // flow is drawn nearer the top.
                params = new Parameters(normalMedicine, specialMedicine, c.getInt(DBAdapter.ENTRY_COL_SYMPTOMS),c.getInt(DBAdapter.ENTRY_COL_EXERCISES),c.getInt(DBAdapter.ENTRY_COL_SYMPTOMS),c.getInt(DBAdapter.ENTRY_COL_CIGARETTES), (int) actualXPosition , (int) (heightOfDrawing - (y * valueMultiplayer) + marginUp));
                vasPoints.add(params);

                taking.close();

                c.moveToNext();
            }
        }

        c.close();
        db.close();
    }


    /**
     * Builds a zero-padded day.month label from a "%02d.%02d" pattern, so 5 March becomes "05.03".
     */
    private String MakeDateString(Calendar cal)
    {
        int count = 2;
        String xString = String.format("%%0%dd", count);
        return String.format(xString + "." + xString,
                cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.MONTH) +1);
}

    private void drawBoard(){
        float x1, dx;

        _paint.setStyle(Paint.Style.FILL_AND_STROKE);
        _paint.setColor(BackgroundColorGreen);
        // The green band runs from the top of the view down to the HIGH threshold, the yellow band
        // from HIGH to LOW, and the red band from LOW to the baseline.
        _canvas.drawRect(zeroPoint.x,marginUp + (valueMultiplayer*(ElneVel.MAX_PICK_FLOW-ElneVel.HIGH)),_width + marginLeft,0,_paint);
        _paint.setStyle(Paint.Style.STROKE);
        _paint.setColor(Color.BLACK);


        _paint.setStyle(Paint.Style.FILL_AND_STROKE);
        _paint.setColor(BackgroundColorYellow);
        _canvas.drawRect(zeroPoint.x,marginUp + (valueMultiplayer*(ElneVel.MAX_PICK_FLOW-ElneVel.LOW)),_width + marginLeft,marginUp + (valueMultiplayer*(ElneVel.MAX_PICK_FLOW-ElneVel.HIGH)),_paint);
        _paint.setStyle(Paint.Style.STROKE);
        _paint.setColor(Color.BLACK);


        _paint.setStyle(Paint.Style.FILL_AND_STROKE);
        _paint.setColor(BackgroundColorRed);
        _canvas.drawRect(zeroPoint.x,marginUp + (valueMultiplayer*(ElneVel.MAX_PICK_FLOW)),_width + marginLeft,marginUp + (valueMultiplayer*(ElneVel.MAX_PICK_FLOW-ElneVel.LOW)),_paint);
        _paint.setStyle(Paint.Style.STROKE);
        _paint.setColor(Color.BLACK);

        _canvas.drawLine(zeroPoint.x, zeroPoint.y, xMax.x + marginLeft, xMax.y, _paint);
        x1 = 0;
        // Grid lines and date labels are placed every five days.
        dx = pieceOfX*5;

        // oldCalendar stays null when the database holds no entries, so no grid or labels are
        // drawn then.
        if (oldCalendar != null) {
            // Each pass moves oldCalendar forward five days; calculateLinePlacements resets it
            // from the first entry on the next measure.
            for (int i = 0; i < offset; i++) {
                _paint.setColor(Color.BLACK);
                // The text is shifted 15 dp left so it sits roughly centred under its grid line.
                _canvas.drawText(MakeDateString(oldCalendar), x1 + marginLeft - myDensity * 15, _height - myDensity * 5, _paint);
                _paint.setColor(getResources().getColor(R.color.chart_line_light));
                _canvas.drawLine(x1 + marginLeft, xMax.y, x1 + marginLeft, 0, _paint);
                x1 +=  dx;
                oldCalendar.add(Calendar.DATE, 5);
            }
        }

        _paint.setColor(Color.BLACK);

        // Consecutive points are joined in cursor order, so at least two entries are needed for
        // any line.
        for(int i = 1; i < vasPoints.size(); i++) {
            _canvas.drawLine(vasPoints.get(i-1).x + marginLeft, vasPoints.get(i-1).y, vasPoints.get(i).x + marginLeft, vasPoints.get(i).y, _paint);
        }


        // Dots are drawn after the lines so they sit on top of them.
        _paint.setStyle(Paint.Style.FILL_AND_STROKE);
        for (Parameters vasPoint : vasPoints) {
            DrawPoint(vasPoint);
        }


        _paint.setColor(Color.BLACK);
        _paint.setStyle(Paint.Style.STROKE);

        invalidate();
        // Scrolls once so the last point is visible, e.g. maxX 1000, screen width 720 and
        // marginLeft 80 scroll to 360.
        if ((!scrolled)&&(getMaxX()!=0)) {
            if (getMaxX()>mContext.getResources().getDisplayMetrics().widthPixels) {
                scrollTo(getMaxX()-mContext.getResources().getDisplayMetrics().widthPixels+marginLeft,0);
                scrolled = true;
            }
        }
    }



    /**
     * Chooses a dot colour from the chart type: 0 uses medication, 1 symptoms, 2 exercise, 3
     * cigarettes; any other type keeps the grey set first.
     */
    protected void DrawPoint (Parameters pd)
    {
        _paint.setColor(VASSportFirstColor);
        switch (type) {

            case 0:{


                if (pd.normalMedicine && !pd.specialMedicine) {
                    _paint.setColor(VASNormalMedicationColor);
                }
                if (!pd.normalMedicine && pd.specialMedicine) {
                    _paint.setColor(VASRescueMedicationColor);
                }
                // With both kinds of medication a larger red circle is drawn first, and the
                // normal-sized blue dot drawn afterwards leaves a red ring around it.
                if (pd.normalMedicine && pd.specialMedicine)
                {
                    _paint.setColor(VASRescueMedicationColor);
                    _canvas.drawCircle(marginLeft + pd.x, pd.y, 6*myDensity, _paint);
                    _paint.setColor(VASNormalMedicationColor);
                }

                if (!pd.normalMedicine && !pd.specialMedicine) {
                    _paint.setColor(VASNoMedicationColor);
                }
            }
            break;

            case 1:{
                switch (pd.symptoms){
                    case 1 :{
                        _paint.setColor(SymptomsFirstColor);
                    }break;
                    case 2 :{
                        _paint.setColor(SymptomsSecondColor);
                    }break;
                    case 3 :{
                        _paint.setColor(SymptomsThirdColor);
                    }break;
                    default:
                        _paint.setColor(VASSportFirstColor);

                }
            }
            break;
            case 2:{
                switch (pd.exercises){
                    case 1 :{
                        _paint.setColor(VASSportFirstColor);
                    }break;
                    case 2 :{
                        _paint.setColor(VASSportSecondColor);
                    }break;
                    case 3 :{
                        _paint.setColor(VASSportThirdColor);
                    }break;
                    default:
                        _paint.setColor(VASSportFirstColor);
                }
            }
            break;
            case 3:{
                switch (pd.cigarettes){
                    // Level 1 stays grey and levels 2 to 4 get progressively darker browns.
                    case 1:
                        _paint.setColor(VASSportFirstColor);
                        break;
                    case 2:
                        _paint.setColor(CigarettsFirstColor);
                        break;
                    case 3:
                        _paint.setColor(CigarettsSecondColor);
                        break;
                    case 4:
                        _paint.setColor(CigarettsThirdColor);
                        break;
                    default:
                        _paint.setColor(VASSportFirstColor);

                }
            }
            break;
        }
        // Every point ends with a 3 dp circle in the colour chosen above.
        _canvas.drawCircle(marginLeft + pd.x, pd.y, 3*myDensity, _paint);
    }


    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // Only copies the prepared bitmap; all chart drawing happens during measurement.
        canvas.drawBitmap(_bitmap, 0, 0, _paint);
    }


    /**
     * Returns the first point's x without the left margin, or 0 when there are no points.
     */
    public int getMinX(){
        if(!vasPoints.isEmpty())
            return vasPoints.get(0).x;
        else
            return 0;
    }
    /**
     * Returns the last point's x without the left margin; 0 when empty also disables the
     * auto-scroll in drawBoard.
     */
    public int getMaxX(){

        if(!vasPoints.isEmpty())
        {
            return vasPoints.get(vasPoints.size()-1).x;
        }else
        {
            return 0;
        }
    }

    /**
     * Holds one entry's medication flags, levels and pixel position, where x excludes marginLeft
     * and y already includes marginUp.
     */
    public class Parameters{

        public Parameters(boolean normal, boolean special, int time, int exer, int vas, int cigs, int pointX, int pointY){
            normalMedicine = normal;
            specialMedicine = special;
            msTime = time;
            exercises = exer;
            symptoms = vas;
            cigarettes = cigs;
            x = pointX;
            y = pointY;
        }
        public int msTime;
        public boolean normalMedicine;
        public boolean specialMedicine;
        public int x;
        public int y;
        public int exercises;
        public int cigarettes;
        public int symptoms;

    }
}
