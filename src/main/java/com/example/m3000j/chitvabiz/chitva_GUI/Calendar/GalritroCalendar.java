/*
 * Shows a Persian (Shamsi) month calendar: a LinearLayout around a ViewPager of 100000 month
 * pages. Page 50000 holds the month of today, or of the static currentDate, and each lower page
 * index is one month later. CustomPagerAdapterRoznama builds each page's cells from the previous
 * month's tail, the month itself and the next month's head, reverses every week row so the grid
 * reads right to left, and keeps the page's VolleyAdapter in the three-entry monthAdapters window.
 * Taps go through onDateClick, which starts or extends the ranged selection and then redraws every
 * adapter so getView can paint the selection backgrounds. The show-more bar collapses the visible
 * page to two weeks built by FillToDays, FillDays or FillRanged, and it restores the saved month
 * on the next tap.
 */
package com.example.m3000j.chitvabiz.chitva_GUI.Calendar;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.chitva_GUI.Calendar.date.JalaliCalendar;
import com.example.m3000j.chitvabiz.chitva_GUI.ListView.ExpandableHeightGridView;
import com.example.m3000j.chitvabiz.chitva_GUI.ViewPager.RightViewPager;
import com.example.m3000j.chitvabiz.galritro_Model.DateModel;
import com.example.m3000j.chitvabiz.galritro_Model.SwipDirection;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All calendar state lives in instance fields that the pager adapter, the day adapters and the
 * click handlers share. nowShamsi, SelectedPosition, Current_Position, ranged and monthAdapters
 * are read and written from several places, so a change to one must suit all of them.
 */
public class GalritroCalendar extends LinearLayout {


    /**
     * The text of _Btn_Show_More is the state that the show-more handler checks to choose between
     * collapsing and expanding. It starts as show_less, which means expanded, so the show_less and
     * show_more strings must differ.
     */
    private TextView _Txt_Date, _Btn_Show_More, _Txt_Show_More;
    private Button _Btn_Left, _Btn_Right;
    private LinearLayout _Linear_more;
    private RightViewPager calPager;
    private Date d;
    private LayoutInflater lf;
    private Context context;
    /**
     * Month and year shown at page SelectedPosition. Every page's month is computed from this
     * value and from the page's distance to SelectedPosition, so Init sets it before the pager
     * adapter is attached.
     */
    private Operations.YearMonthDate nowShamsi;

    /**
     * Set to the most recently inflated page view in instantiateItem.
     */
    private View it = null;
    /**
     * True while pages show whole months. instantiateItem builds day lists and adapters only while
     * this is true, and the show-more handler flips it.
     */
    private boolean isExpanded = true;
    /**
     * Page index of nowShamsi's month, in the middle of 100000 pages, which leaves about 4166
     * years of months in each direction. The month offset of a page is SelectedPosition -
     * position, so page 49998 is two months after nowShamsi and page 50001 is one month before it.
     */
    private int SelectedPosition = 50000;
    /**
     * Page now on screen, updated in onPageSelected. The arrow buttons and the show-more handler
     * work relative to it.
     */
    private int Current_Position = 50000;

    private EventListener eventListener;
    /**
     * Static, so every instance shares it. When it is non-null at construction, Init takes it as
     * the month for page SelectedPosition instead of today. nowShamsi is assigned only in Init, so
     * later changes do not move an already built calendar.
     */
    public static Operations.YearMonthDate currentDate;
    /**
     * Static list of DateModels that instantiateItem puts in place of page days with the same
     * date, after copying the page day's textColor and txtstyle onto the entry. Because the entry
     * object itself goes into the grid, its other fields, such as isEdit, reach getView.
     */
    public static ArrayList<DateModel> dateModelStaticList = new ArrayList<>();
    /**
     * Lets instantiateItem size the pager once, when the page at SelectedPosition is first built.
     * Later sizing happens in onPageSelected and in the show-more handler.
     */
    private boolean isFirst = true;

    /**
     * eventListener is null-checked at every call site. onCalendarLoad fires only when the adapter
     * window first reaches three entries, so a listener set after that moment misses it.
     */
    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }


    /**
     * Callbacks raised from the pager adapter and from onDateClick. Each one receives the live
     * monthAdapters list rather than a copy.
     */
    public interface EventListener {

        void OnDateSelectListener(List<DateModel> range);

        /**
         * Called once, when monthAdapters first holds three adapters, after the optional initial
         * collapse and today selection.
         */
        void onCalendarLoad(ArrayList<VolleyAdapter> VolleyAdapters);

        /**
         * Called after each expanded instantiateItem that leaves three adapters in the window,
         * including the first time, right after onCalendarLoad.
         */
        void onPageLoad(ArrayList<VolleyAdapter> VolleyAdapters);


        /**
         * Called only when a tap starts a new one-day selection. Extending a range through AddDays
         * does not call it.
         */
        void onDaySelected(VolleyAdapter VolleyAdapters, int position, ArrayList<VolleyAdapter> volleyAdapters);


    }

    /**
     * The one- and two-argument constructors chain to the three-argument one, so the field
     * initializers run once and are followed by SetUserInits and Init.
     */
    public GalritroCalendar(Context context) {
        this(context, null);
    }

    public GalritroCalendar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);

    }

    /**
     * Returns the live selection list itself. It is cleared and refilled by taps and by
     * clearCalendar, so a caller holding it sees those changes.
     */
    public List<DateModel> getRanged() {
        return ranged;
    }


    private DisplayMetrics displayMetrics;

    /**
     * Same setup as the three-argument constructor. The four-argument superclass constructor it
     * calls exists only from API 21.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GalritroCalendar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);


        // context is stored first because SetUserInits reads the theme through it.
        this.context = context;
        SetUserInits(attrs);
        Init();
    }


    public GalritroCalendar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
        SetUserInits(attrs);
        Init();

    }

    /**
     * Weekday header labels filled by FindViews. This class only sets their typeface.
     */
    private TextView[] _Txt_DNames = new TextView[7];

    /**
     * Set in Init to a seventh of the screen width in pixels; a 1080-pixel screen gives 154.
     */
    private int width = 0;
    /**
     * Applied to the headers and title only during construction, before any caller can reach
     * setTypeface. A later setTypeface therefore affects only day cells that getView inflates
     * afterwards.
     */
    private Typeface typeface = Operations.sans;
    /**
     * When false, days before today are disabled and coloured colorDisable by the day builders,
     * and onDateClick ignores taps on them.
     */
    private boolean EnableLastDays = false;

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    /**
     * Backgrounds that getView puts on selected cells: SelectedStyle for a one-day selection, and
     * FirstSelectStyle, MidSelectStyle and EndSelectStyle for the first, inner and last days of a
     * longer range. TypedArray.getDrawable returns null for an unset attribute, so any of them can
     * be null.
     */
    private Drawable FirstSelectStyle, EndSelectStyle, MidSelectStyle, SelectedStyle;


    /**
     * Reads the GalritroCalendar attributes. This must run before Init, because Init reads
     * HasDirection, HasShowMore and the selection drawables.
     */
    private void SetUserInits(AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.GalritroCalendar, 0, 0);

        // indices into the GalritroCalendar styleable
        HasDirection = a.getBoolean(3, true);
        // Instance field initializers run before the constructor body, so these reads replace the
        // initial values of HasDirection and HasShowMore declared further down. HasDirection
        // defaults to true here even though its field starts as false.
        HasShowMore = a.getBoolean(4, true);


        FirstSelectStyle = a.getDrawable(2);
        EndSelectStyle = a.getDrawable(1);
        MidSelectStyle = a.getDrawable(5);
        SelectedStyle = a.getDrawable(6);
        // Defaults when the attribute is absent: past days not selectable, range selection on,
        // expanded at start, no automatic today selection.
        EnableLastDays = a.getBoolean(0, false);
        SingleMode = a.getBoolean(7, false);
        showMoreAtFirst = a.getBoolean(9, true);
        selectToday = a.getBoolean(8, false);

    }

    /**
     * Loads a drawable resource with the context's theme. Below API 21 it uses
     * VectorDrawableCompat, because Resources.getDrawable(int, Theme) does not exist there; from
     * API 21 it calls that method directly.
     */
    public Drawable SetDrawable(int s, Context context) {
        Drawable dr = null;
        if (Build.VERSION.SDK_INT < 21)
            dr = VectorDrawableCompat.create(context.getResources(), s, context.getTheme());
        else
            dr = context.getResources().getDrawable(s, context.getTheme());

        return dr;
    }

    /**
     * The seven weekday labels are in layout order, beginning with _Txt_sha. Every id here must
     * exist in galritro_cal, or the casts and setTypeface calls that follow fail.
     */
    private void FindViews() {
        _Txt_DNames[0] = (TextView) findViewById(R.id._Txt_sha);
        _Txt_DNames[1] = (TextView) findViewById(R.id._Txt_ye);
        _Txt_DNames[2] = (TextView) findViewById(R.id._Txt_do);
        _Txt_DNames[3] = (TextView) findViewById(R.id._Txt_se);
        _Txt_DNames[4] = (TextView) findViewById(R.id._Txt_cha);
        _Txt_DNames[5] = (TextView) findViewById(R.id._Txt_pa);
        _Txt_DNames[6] = (TextView) findViewById(R.id._Txt_jo);

        // Month-year title, rewritten through ReplaceNumEnToFa by Init, onPageSelected and the
        // show-more handler.
        _Txt_Date = (TextView) findViewById(R.id._Txt_Date);
        _Txt_Date.setTypeface(getTypeface());

        // Icon label drawn in the styley typeface. The show-more handler swaps its text between
        // the icon_navigation_bottom and icon_navigation_top strings.
        _Txt_Show_More = (TextView) findViewById(R.id._Txt_Show_more_m);
        _Txt_Show_More.setTypeface(Operations.styley);
        _Txt_Show_More.setText("\ue026");

        _Btn_Left = (Button) findViewById(R.id._Btn_Main_Left);

        _Btn_Right = (Button) findViewById(R.id._Btn_Main_Right);


        // The arrows are set as backgrounds through SetDrawable, so the vector resources also load
        // on pre-21 devices.
        _Btn_Right.setBackground(SetDrawable(R.drawable.ic_keyboard_arrow_right_black_24dp, context));

        _Btn_Left.setBackground(SetDrawable(R.drawable.ic_keyboard_arrow_left_black_24dp, context));
        _Btn_Show_More = (TextView) findViewById(R.id._Btn_Expand_m);
        _Btn_Show_More.setTypeface(Operations.sans);

        // RightViewPager supplies setAllowedSwipeDirection, which this class uses to limit swiping
        // on the start page and to block it while collapsed.
        calPager = (RightViewPager) findViewById(R.id.CalPager);


        _Linear_more = (LinearLayout) findViewById(R.id._Linear_More);
    }

    /**
     * When false, the right arrow, which moves to earlier months, is hidden on the start page and
     * swiping is limited to SwipDirection.left there.
     */
    private boolean HasDirection = false;
    /**
     * Controls only whether the show-more bar is shown. The bar's click handler is still the path
     * that showMore and the initial collapse use.
     */
    private boolean HasShowMore = true;


    /**
     * Selected days. getView treats element 0 as the start and the last element as the end of a
     * range, and a size of 1 as a single selection.
     */
    private List<DateModel> ranged = new ArrayList<>();
    /**
     * Indexes 0 to 2 follow ascending page position, which is descending month order: index 0 is
     * the latest month of the three.
     */
    private ArrayList<VolleyAdapter> monthAdapters = new ArrayList<>();
    /**
     * The 14 days, two week rows, shown while collapsed. It is rebuilt by FillToDays, FillDays or
     * FillRanged before each collapse and read by CountMonth.
     */
    private ArrayList<DateModel> LessDays = new ArrayList<>();
    /**
     * Copy of the collapsed page's full-month list, saved on collapse and put back into the same
     * adapter on expand.
     */
    private ArrayList<DateModel> Tempdays = new ArrayList<>();

    /**
     * startDate anchors the next range extension. It is the first tapped day, and after each
     * extension it moves to that extension's endDate.
     */
    private DateModel startDate, endDate;

    /**
     * Order matters: inflate the layout, find the views, work out nowShamsi, then attach the pager
     * adapter and jump to SelectedPosition. instantiateItem reads nowShamsi, the flags and
     * displayMetrics, so all of them must be ready before setAdapter.
     */
    private void Init() {
        inflate(getContext(), R.layout.galritro_cal, this);

        for (int i = 0; i < _Txt_DNames.length; i++) {
            _Txt_DNames[i] = new TextView(context);

        }
        FindViews();
        for (int i = 0; i < _Txt_DNames.length; i++) {
            _Txt_DNames[i].setTypeface(getTypeface());
        }
        // Hiding the bar with GONE also removes its space from the layout.
        if (HasShowMore)
            _Linear_more.setVisibility(VISIBLE);
        else
            _Linear_more.setVisibility(GONE);


        // Starting text show_less marks the calendar as expanded, matching isExpanded = true.
        _Btn_Show_More.setText(getResources().getString(R.string.show_less));
        displayMetrics = getResources().getDisplayMetrics();
        width = displayMetrics.widthPixels / 7;


        d = new Date();


        // Date.getYear counts from 1900 and getMonth from 0, so 1900 and 1 are added before the
        // Gregorian-to-Persian conversion.
        if (currentDate == null)
            nowShamsi = Operations.GregorianToPersian(d.getYear() + 1900, d.getMonth() + 1, d.getDate());
        else
            nowShamsi = currentDate;


        // Attaching the adapter makes ViewPager build pages, which fills monthAdapters and may
        // raise listener calls during setup.
        CustomPagerAdapterRoznama customPagerAdapter = new CustomPagerAdapterRoznama(context);
        calPager.setAdapter(customPagerAdapter);


        // Moving to the middle page makes it nowShamsi's month; the neighbouring positions become
        // the months on either side.
        calPager.setCurrentItem(SelectedPosition);
        // Start-page rules: with HasDirection both directions and both arrows are open; without it
        // only SwipDirection.left is allowed and the right arrow is hidden. onPageSelected
        // reapplies them each time the user returns here.
        if (HasDirection) {
            calPager.setAllowedSwipeDirection(SwipDirection.all);
            _Btn_Right.setVisibility(VISIBLE);
        } else {
            _Btn_Right.setVisibility(GONE);
            calPager.setAllowedSwipeDirection(SwipDirection.left);
        }


        // The title starts at nowShamsi's month; onPageSelected rewrites it for every other page.
        _Txt_Date.setText(Operations.ReplaceNumEnToFa(Operations.getMonthName(nowShamsi.getMonth()) + " " + nowShamsi.getYear()));


        calPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {


            }


            @Override
            public void onPageScrollStateChanged(int i) {


            }

            // Recomputes the title from the page offset and resizes the pager to the page's row
            // count. Pages after the start month reopen every swipe direction and show the right
            // arrow so the user can come back.
            @Override
            public void onPageSelected(int i) {

                // Recorded first, because the arrow buttons and the show-more handler read
                // Current_Position.
                Current_Position = i;
                if (SelectedPosition == i) {
                    if (HasDirection) {
                        calPager.setAllowedSwipeDirection(SwipDirection.all);
                        _Btn_Right.setVisibility(View.VISIBLE);
                    } else {
                        _Btn_Right.setVisibility(View.GONE);
                        calPager.setAllowedSwipeDirection(SwipDirection.left);
                    }

                    _Txt_Date.setText(Operations.ReplaceNumEnToFa(Operations.getMonthName(nowShamsi.getMonth()) + " " + nowShamsi.getYear()));
                } else {
                    // A lower page index is a later month. The else branch covers earlier months,
                    // which are reachable only when HasDirection has opened swiping from the start
                    // page.
                    if (SelectedPosition > i) {
                        calPager.setAllowedSwipeDirection(SwipDirection.all);
                        _Btn_Right.setVisibility(View.VISIBLE);
                        // Later month with year carry: month 11 of year Y at offset 3 gives (11 +
                        // 3 - 1) = 13, so oldYear 13 / 12 = 1 and month 13 % 12 + 1 = 2 of year
                        // Y+1.
                        int oldYear = (int) Math.abs(((nowShamsi.getMonth() + (SelectedPosition - i) - 1) / 12));
                        int MonthNew = (((nowShamsi.getMonth() + (SelectedPosition - i) - 1) % 12) + 1);

                        _Txt_Date.setText(Operations.ReplaceNumEnToFa(Operations.getMonthName(MonthNew) + " " + (nowShamsi.getYear() + oldYear)));
                    } else {


                        // Earlier month within the same year: month 5 at offset -2 gives month 3
                        // of the same year.
                        if (nowShamsi.getMonth() + (SelectedPosition - i) > 0) {
                            _Txt_Date.setText(Operations.ReplaceNumEnToFa(Operations.getMonthName(nowShamsi.getMonth() + (SelectedPosition - i)) + " " + nowShamsi.getYear()));
                        } else {
                            // Earlier month in a previous year. Java integer division truncates
                            // toward zero. Month 2 at offset -3 gives -1; -1 / 12 is 0, so oldYear
                            // is |0 - 1| = 1 and the month is -1 + 12 = 11 of year Y-1. A sum of 0
                            // gives month 12 of Y-1.
                            int oldYear = Math.abs(((nowShamsi.getMonth() + (SelectedPosition - i)) / 12) - 1);

                            _Txt_Date.setText(Operations.ReplaceNumEnToFa(Operations.getMonthName((nowShamsi.getMonth() + (SelectedPosition - i)) + 12 * oldYear)
                                    + " " + (nowShamsi.getYear() - oldYear)));

                        }


                    }

                }


                // Matches the page's adapter by tag. 42 cells are six rows and get a height of 6/8
                // of the screen width; 35 cells get 5/8. On a 1080-pixel screen that is 810 or 675
                // pixels high and 925 wide. If no adapter has this tag yet, the size is left
                // unchanged.
                for (int j = 0; j < monthAdapters.size(); j++) {

                    if (monthAdapters.get(j).tag == i) {
                        if (monthAdapters.get(j).days.size() == 42) {
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(displayMetrics.widthPixels * 6 / 7, displayMetrics.widthPixels * 6 / 8);
                            calPager.setLayoutParams(params);
                        } else {
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(displayMetrics.widthPixels * 6 / 7, displayMetrics.widthPixels * 5 / 8);
                            calPager.setLayoutParams(params);
                        }
                    }
                }

            }
        });

        // Lowers the page index, which shows the next, later month.
        _Btn_Left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                calPager.setCurrentItem(Current_Position - 1, true);

            }
        });

        // Raises the page index, which shows the previous month.
        _Btn_Right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                calPager.setCurrentItem(Current_Position + 1, true);

            }
        });

        // Toggles between a whole month and a two-week strip for the page on screen. Collapse
        // saves the page's month list in Tempdays and shows LessDays. Expand puts Tempdays back,
        // so the two branches must alternate.
        _Linear_more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expanded state is recognised by the label text alone, not by isExpanded.
                if (_Btn_Show_More.getText().equals(getResources().getString(R.string.show_less))) {


                    _Btn_Show_More.setText(getResources().getString(R.string.show_more));
                    isExpanded = false;
                    _Txt_Show_More.setText(getResources().getString(R.string.icon_navigation_bottom));
                    // With no selection, the strip holds today's week and the next week on the
                    // start page, or the month's first two weeks on any other page. With a
                    // selection, FillRanged builds it around the selected days.
                    if (ranged.isEmpty()) {
                        if (Current_Position == SelectedPosition) {

                            FillToDays();

                        } else {
                            FillDays(Current_Position);
                        }


                    } else {

                        // A CloneNotSupportedException from FillRanged only prints its stack
                        // trace, and the handler goes on with whatever LessDays holds.
                        try {
                            FillRanged();
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                        }
                        // Titles the strip with the most common month and year among its days,
                        // because the strip can span two months or two years.
                        _Txt_Date.setText(Operations.ReplaceNumEnToFa(Operations.getMonthName(CountMonth()[0]) + " " + CountMonth()[1]));
                    }
                    // Reverses each group of seven so every week reads right to left, as
                    // instantiateItem does for full pages. Any days beyond a multiple of seven are
                    // dropped.
                    tempDaysForFill.clear();
                    for (int j = 0; j < LessDays.size() / 7; j++) {
                        weekDaysForFill.clear();
                        for (int k = j * 7; k < (j + 1) * 7; k++) {
                            weekDaysForFill.add(0, LessDays.get(k));
                        }
                        tempDaysForFill.addAll(weekDaysForFill);
                    }


                    // Only the on-screen page's adapter is swapped. Its full list is copied to
                    // Tempdays first, because its days list is then cleared in place.
                    for (int j = 0; j < monthAdapters.size(); j++) {

                        if (monthAdapters.get(j).tag == Current_Position) {
                            Tempdays = new ArrayList<>(monthAdapters.get(j).days);
                            monthAdapters.get(j).days.clear();

                            monthAdapters.get(j).days.addAll(tempDaysForFill);

                        }
                    }


                    // All adapters are notified, so selection and disabled state repaint on every
                    // live page.
                    for (int j = 0; j < monthAdapters.size(); j++) {

                        monthAdapters.get(j).notifyDataSetChanged();
                    }

                    // Two rows need 2/8 of the screen width, for example 270 pixels on a
                    // 1080-pixel screen. Swiping and both arrows are switched off, so the page
                    // cannot change while collapsed.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(displayMetrics.widthPixels * 6 / 7, displayMetrics.widthPixels * 2 / 8);
                    calPager.setLayoutParams(params);
                    // With swiping blocked, Current_Position stays on the collapsed page until
                    // expand, which the restore step depends on.
                    calPager.setAllowedSwipeDirection(SwipDirection.none);
                    _Btn_Left.setVisibility(View.GONE);
                    _Btn_Right.setVisibility(View.GONE);


                } else {

                    // Expand branch. It recomputes the title with the same offset arithmetic as
                    // onPageSelected, because the strip's title may have shown another month.
                    _Btn_Show_More.setText(getResources().getString(R.string.show_less));
                    _Txt_Show_More.setText(getResources().getString(R.string.icon_navigation_top));
                    isExpanded = true;
                    // NMonth starts as the simple same-year month and is replaced below when the
                    // offset carries into another year.
                    int NMonth = nowShamsi.getMonth() + (SelectedPosition - Current_Position);
                    int NYear = nowShamsi.getYear();

                    if (SelectedPosition > Current_Position) {
                        int oldYear = (int) Math.abs(((nowShamsi.getMonth() + (SelectedPosition - Current_Position) - 1) / 12));
                        NMonth = (((nowShamsi.getMonth() + (SelectedPosition - Current_Position) - 1) % 12) + 1);

                        NYear = nowShamsi.getYear() + oldYear;

                    } else if (SelectedPosition < Current_Position) {
                        if (!(NMonth > 0)) {
                            int oldYear = Math.abs(((nowShamsi.getMonth() + (SelectedPosition - Current_Position)) / 12) - 1);

                            NMonth = (nowShamsi.getMonth() + (SelectedPosition - Current_Position)) + 12 * oldYear;
                            NYear = nowShamsi.getYear() - oldYear;
                        }

                    }


                    _Txt_Date.setText(Operations.ReplaceNumEnToFa(Operations.getMonthName(NMonth) + " " + NYear));

                    // Indexes 0 to 2 directly, so monthAdapters must already hold three adapters
                    // here. Only the first adapter whose tag matches the page gets Tempdays back.
                    for (int j = 0; j < 3; j++) {

                        if (monthAdapters.get(j).tag == Current_Position) {
                            monthAdapters.get(j).days.clear();
                            monthAdapters.get(j).days.addAll(Tempdays);
                            break;
                        }
                    }


                    // Notifies the three window adapters so the restored month redraws.
                    for (int j = 0; j < 3; j++) {

                        monthAdapters.get(j).notifyDataSetChanged();
                    }


                    LinearLayout.LayoutParams params;
                    // Height comes from the restored list: 42 cells need six rows, anything else
                    // five.
                    if (Tempdays.size() == 42) {
                        params = new LinearLayout.LayoutParams(displayMetrics.widthPixels * 6 / 7, displayMetrics.widthPixels * 6 / 8);
                    } else {
                        params = new LinearLayout.LayoutParams(displayMetrics.widthPixels * 6 / 7, displayMetrics.widthPixels * 5 / 8);
                    }
                    calPager.setLayoutParams(params);
                    calPager.setAllowedSwipeDirection(SwipDirection.all);
                    _Btn_Left.setVisibility(View.VISIBLE);


                    if (!HasDirection)
                        _Btn_Right.setVisibility(View.GONE);
                    else
                        _Btn_Right.setVisibility(View.VISIBLE);
                    // Away from the start page the right arrow is needed to come back, so it is
                    // shown whatever HasDirection says.
                    if (Current_Position != SelectedPosition) {
                        _Btn_Right.setVisibility(View.VISIBLE);
                    }

                }
            }
        });

    }

    /**
     * Read once, when the adapter window first fills. False collapses the calendar at that moment.
     */
    private boolean showMoreAtFirst = true;
    /**
     * Read once, when the adapter window first fills. True selects today through onDateClick.
     */
    private boolean selectToday = false;


    /**
     * true means show more. It sets the label to show_more so the click handler expands; false
     * sets show_less so the handler collapses. Nothing happens beyond a redraw if the calendar is
     * already in the requested state's opposite label.
     */
    public void showMore(boolean status) {

        if (status)
            _Btn_Show_More.setText(getResources().getString(R.string.show_more));
        else
            _Btn_Show_More.setText(getResources().getString(R.string.show_less));

        // callOnClick runs the bar's listener directly, so the same collapse and expand code runs
        // as for a user tap.
        this._Linear_more.callOnClick();
    }


    /**
     * Handles a tap on cell position of a page. It either extends the selection from startDate or
     * starts a new one-day selection, then notifies every adapter so getView repaints.
     */
    private void onDateClick(VolleyAdapter volleyAdapter, int position, ArrayList<VolleyAdapter> volleyAdapterArrayList) {
        // Only this branch rejects days before today; the else branch below runs the same steps
        // without that check.
        if (!EnableLastDays) {
            if (!volleyAdapter.days.get(position).LessThanToday()) {
                try {
                    // Extends only when an anchor exists, the tapped day comes after it and range
                    // mode is on. Tapping 9 after 5 of the same month extends; tapping 3 or 5
                    // restarts at the tapped day.
                    if (startDate != null && !volleyAdapter.days.get(position).LessThanDay(startDate) && !volleyAdapter.days.get(position).IsEqualDate(startDate) && !SingleMode) {

                        endDate = (DateModel) volleyAdapter.days.get(position).clone();

                        // Passes ranged and the new end to startDate.AddDays, which works on the
                        // range from the anchor to the tapped day.
                        startDate.AddDays(ranged, endDate);

                        // Moving the anchor to the end means the next later tap extends from here,
                        // while an earlier tap starts over.
                        startDate = (DateModel) endDate.clone();
                    } else {

                        // A fresh DateModel goes into ranged, and a clone becomes the anchor, so
                        // later edits to the tapped cell object do not change either.
                        ranged.clear();
                        ranged.add(new DateModel(volleyAdapter.days.get(position).day_shamsi, volleyAdapter.days.get(position).month_shamsi, volleyAdapter.days.get(position).year_shamsi));
                        startDate = (DateModel) volleyAdapter.days.get(position).clone();
                        // Only this restart path tells the listener.
                        if (eventListener != null) {

                            eventListener.onDaySelected(volleyAdapter, position, volleyAdapterArrayList);
                        }
                    }
                } catch (CloneNotSupportedException e) {
                    Log.d("CNSE", e.getMessage());
                }
            }
        } else {
            // Same logic as above without the past-day check, so any shown day can be selected.
            try {
                if (startDate != null && !volleyAdapter.days.get(position).LessThanDay(startDate) && !volleyAdapter.days.get(position).IsEqualDate(startDate) && !SingleMode) {

                    endDate = (DateModel) volleyAdapter.days.get(position).clone();

                    startDate.AddDays(ranged, endDate);

                    startDate = (DateModel) endDate.clone();
                } else {

                    ranged.clear();
                    ranged.add(new DateModel(volleyAdapter.days.get(position).day_shamsi, volleyAdapter.days.get(position).month_shamsi, volleyAdapter.days.get(position).year_shamsi));
                    startDate = (DateModel) volleyAdapter.days.get(position).clone();
                    if (eventListener != null) {

                        eventListener.onDaySelected(volleyAdapter, position, volleyAdapterArrayList);
                    }
                }
            } catch (CloneNotSupportedException e) {
                Log.d("CNSE", e.getMessage());
            }

        }


        // Notifies every adapter, not just the tapped one, because a range can paint cells on
        // neighbouring pages.
        for (int j = 0; j < monthAdapters.size(); j++) {

            monthAdapters.get(j).notifyDataSetChanged();
        }

    }

    /**
     * Drops the selection and anchor and repaints the live pages. No listener is called.
     */
    public void clearCalendar() {

        startDate = null;
        ranged.clear();
        for (int j = 0; j < monthAdapters.size(); j++) {

            monthAdapters.get(j).notifyDataSetChanged();
        }
    }

    /**
     * Builds the collapsed strip for the start page: the days before today in today's week row,
     * then today and the following days up to 14 cells. It wraps into the previous month at the
     * front and into the next month or year at the back.
     */
    private void FillToDays() {
        LessDays.clear();
        jalaliCalendar.set(this.nowShamsi.getYear(), this.nowShamsi.getMonth(), this.nowShamsi.getDate());

        // The day of week is used as the number of cells before today in its row.
        int startWeek = jalaliCalendar.getDayOfWeek();


        int day = this.nowShamsi.getDate();


        int preDay = 0;


        // Length of the previous month: months 2 to 7 follow 31-day months, months 8 to 12 follow
        // 30-day months, and month 1 follows month 12 of last year, which has 30 days in a leap
        // year and 29 otherwise.
        if ((this.nowShamsi.getMonth() - 1 <= 6) && (this.nowShamsi.getMonth() > 1)) {

            preDay = 31;

        } else if ((this.nowShamsi.getMonth() - 1 >= 7) && (this.nowShamsi.getMonth() <= 12)) {
            preDay = 30;

        } else if (this.nowShamsi.getMonth() == 1) {

            preDay = Operations.isLeapYear(this.nowShamsi.getYear() - 1) ? 30 : 29;
        }


        // Builds startWeek cells before today. Example with today 2, startWeek 3 and a 31-day
        // previous month: day drops to 1, giving current-month 1, then to 0 and -1, giving 31 and
        // 30. Each is inserted at the front, so the row reads 30, 31, 1.
        for (int i = 0; i < startWeek; i++) {

            // day is decremented inside this branch, so once the week crosses the month start,
            // later iterations stay here. Today 3 with startWeek 3 gives 31, 1, 2.
            if ((day - startWeek) <= 0) {
                if ((--day) <= 0) {

                    DateModel d;
                    if (this.nowShamsi.getMonth() == 1)
                        d = new DateModel(preDay, 12, this.nowShamsi.getYear() - 1);

                    else
                        d = new DateModel(preDay, this.nowShamsi.getMonth() - 1, this.nowShamsi.getYear());


                    if (d.LessThanToday()) {
                        if (!EnableLastDays) {
                            d.enable = false;
                            d.textColor = getResources().getColor(R.color.colorDisable);
                        }
                    }


                    LessDays.add(0, d);
                    preDay--;


                } else {
                    DateModel d = new DateModel(day, this.nowShamsi.getMonth(), this.nowShamsi.getYear());


                    if (d.LessThanToday()) {
                        if (!EnableLastDays) {
                            d.enable = false;
                            d.textColor = getResources().getColor(R.color.colorDisable);
                        }
                    }


                    LessDays.add(0, d);


                }
            } else {
                // Whole week inside the month: today 10 with startWeek 3 appends 7, 8, 9 in order.
                DateModel d = new DateModel(this.nowShamsi.getDate() - (startWeek - i), this.nowShamsi.getMonth(), this.nowShamsi.getYear());


                if (d.LessThanToday()) {
                    if (!EnableLastDays) {
                        d.enable = false;
                        d.textColor = getResources().getColor(R.color.colorDisable);
                    }
                }


                LessDays.add(d);

            }
        }


        // Fills cells startWeek to 13 from today onward. These days are never before today, so
        // only isToday is set on them.
        int TempDay = this.nowShamsi.getDate();
        int preTempDay = 1;
        for (int i = startWeek; i < 14; i++) {


            // Month lengths: months 1 to 6 have 31 days, 7 to 11 have 30, and month 12 has 30 in a
            // leap year and 29 otherwise. Past the end, numbering restarts at 1 in the next month,
            // or in month 1 of the next year after month 12.
            if (this.nowShamsi.getMonth() <= 6) {

                if (TempDay <= 31) {
                    DateModel d = new DateModel(TempDay, this.nowShamsi.getMonth(), this.nowShamsi.getYear());

                    if (d.IsToday()) {
                        d.isToday = true;
                    }


                    LessDays.add(d);
                    TempDay++;
                } else {
                    DateModel d = new DateModel(preTempDay, this.nowShamsi.getMonth() + 1, this.nowShamsi.getYear());
                    if (d.IsToday()) {
                        d.isToday = true;
                    }


                    LessDays.add(d);
                    preTempDay++;
                }
            } else if (this.nowShamsi.getMonth() >= 7 && this.nowShamsi.getMonth() < 12) {
                if (TempDay <= 30) {
                    DateModel d = new DateModel(TempDay, this.nowShamsi.getMonth(), this.nowShamsi.getYear());
                    if (d.IsToday()) {
                        d.isToday = true;
                    }


                    LessDays.add(d);
                    TempDay++;
                } else {
                    DateModel d = new DateModel(preTempDay, this.nowShamsi.getMonth() + 1, this.nowShamsi.getYear());
                    if (d.IsToday()) {
                        d.isToday = true;
                    }


                    LessDays.add(d);

                    preTempDay++;
                }
            } else if (this.nowShamsi.getMonth() == 12) {
                // Example: today 28 of month 12 in a non-leap year with startWeek 0 gives 28, 29,
                // then 1 to 12 of month 1 of the next year.
                if (Operations.isLeapYear(this.nowShamsi.getYear())) {
                    if (TempDay <= 30) {
                        DateModel d = new DateModel(TempDay, this.nowShamsi.getMonth(), this.nowShamsi.getYear());
                        if (d.IsToday()) {
                            d.isToday = true;
                        }


                        LessDays.add(d);


                        TempDay++;
                    } else {
                        DateModel d = new DateModel(preTempDay, 1, this.nowShamsi.getYear() + 1);
                        if (d.IsToday()) {
                            d.isToday = true;
                        }


                        LessDays.add(d);


                        preTempDay++;
                    }
                } else {
                    if (TempDay <= 29) {
                        DateModel d = new DateModel(TempDay, this.nowShamsi.getMonth(), this.nowShamsi.getYear());
                        if (d.IsToday()) {
                            d.isToday = true;
                        }


                        LessDays.add(d);


                        TempDay++;
                    } else {
                        DateModel d = new DateModel(preTempDay, 1, this.nowShamsi.getYear() + 1);
                        if (d.IsToday()) {
                            d.isToday = true;
                        }


                        LessDays.add(d);


                        preTempDay++;
                    }


                }
            }


        }
    }

    /**
     * Builds the collapsed strip for a page other than the start page: the first two week rows of
     * that page's month. The month and year use the same offset arithmetic as onPageSelected and
     * instantiateItem, so any change there must be made here too.
     */
    private void FillDays(int pos) {
        LessDays.clear();
        int day;
        int preDay = 31;


        // Lower page index means a later month: the year carry works as in onPageSelected.
        if (SelectedPosition > pos) {
            int oldYear = (int) Math.abs(((nowShamsi.getMonth() + (SelectedPosition - pos) - 1) / 12));

            int MonthNew = (((nowShamsi.getMonth() + (SelectedPosition - pos) - 1) % 12) + 1);
            int yearNew = nowShamsi.getYear() + oldYear;
            jalaliCalendar.set(yearNew, MonthNew, 1);
            int startWeek = jalaliCalendar.getDayOfWeek();
            day = 1;
            // Previous month's length, by the same rule as in FillToDays.
            if (MonthNew == 1)
                preDay = Operations.isLeapYear(yearNew - 1) ? 30 : 29;
            else if (MonthNew >= 2 && MonthNew <= 7)
                preDay = 31;
            else
                preDay = 30;


            // Adds startWeek previous-month days counting down from the last day, each inserted at
            // the front, so with startWeek 2 after a 31-day month the row begins 30, 31.
            for (int i = 0; i < startWeek; i++) {


                DateModel d;

                if (MonthNew == 1) {
                    d = new DateModel(preDay, 12, yearNew - 1);
                    LessDays.add(0, d);
                } else {
                    d = new DateModel(preDay, MonthNew - 1, yearNew);
                    LessDays.add(0, d);
                }
                if (d.IsToday()) {
                    d.isToday = true;
                }
                if (d.LessThanToday()) {
                    if (!EnableLastDays) {
                        d.enable = false;
                        d.textColor = getResources().getColor(R.color.colorDisable);
                    }
                }
                preDay--;


            }
            // The remaining 14 - startWeek cells count up from the 1st. At most 14 days never pass
            // a month's end, so no wrap is needed.
            for (int i = startWeek; i < 14; i++) {
                DateModel d = new DateModel(day, MonthNew, yearNew);
                LessDays.add(d);
                if (d.IsToday()) {
                    d.isToday = true;
                }
                if (d.LessThanToday()) {
                    if (!EnableLastDays) {
                        d.enable = false;
                        d.textColor = getResources().getColor(R.color.colorDisable);
                    }
                }

                day++;
            }
        } else if (nowShamsi.getMonth() + (SelectedPosition - pos) > 0) {

            // Earlier month in the same year.
            int yearNew = nowShamsi.getYear();
            int MonthNew = nowShamsi.getMonth() + (SelectedPosition - pos);
            jalaliCalendar.set(yearNew, MonthNew, 1);
            int startWeek = jalaliCalendar.getDayOfWeek();
            day = 1;
            if (MonthNew - 1 == 0) {
                preDay = Operations.isLeapYear(yearNew - 1) ? 30 : 29;
            } else if (MonthNew - 1 >= 1 && MonthNew - 1 <= 6) {
                preDay = 31;
            } else preDay = 30;


            for (int i = 0; i < startWeek; i++) {
                DateModel d;
                if (MonthNew == 1) {
                    d = new DateModel(preDay, 12, yearNew - 1);
                    LessDays.add(0, d);
                } else {
                    d = new DateModel(preDay, (MonthNew - 1), yearNew);
                    LessDays.add(0, d);
                }


                if (d.IsToday()) {
                    d.isToday = true;
                }
                if (d.LessThanToday()) {
                    if (!EnableLastDays) {
                        d.enable = false;
                        d.textColor = getResources().getColor(R.color.colorDisable);
                    }
                }
                preDay--;


            }
            for (int i = startWeek; i < 14; i++) {
                DateModel d = new DateModel(day, MonthNew, yearNew);
                LessDays.add(d);
                if (d.IsToday()) {
                    d.isToday = true;
                }
                if (d.LessThanToday()) {
                    if (!EnableLastDays) {
                        d.enable = false;
                        d.textColor = getResources().getColor(R.color.colorDisable);
                    }
                }
                day++;
            }


        } else {
            // Earlier month in an earlier year, using the same truncating division as
            // onPageSelected: a sum of -1 becomes month 11 of the previous year.
            int oldYear = Math.abs(((nowShamsi.getMonth() + (SelectedPosition - pos)) / 12) - 1);

            int MonthNew = (nowShamsi.getMonth() + (SelectedPosition - pos)) + 12 * oldYear;
            int yearNew = nowShamsi.getYear() - oldYear;

            jalaliCalendar.set(yearNew, MonthNew, 1);

            int startWeek = jalaliCalendar.getDayOfWeek();
            day = 1;


            if ((MonthNew - 1) == 0) {
                preDay = Operations.isLeapYear(yearNew - 1) ? 30 : 29;
            } else if ((MonthNew - 1) >= 1 && (MonthNew - 1) <= 6) {
                preDay = 31;
            } else preDay = 30;


            for (int i = 0; i < startWeek; i++) {
                DateModel d;
                if (MonthNew == 1) {
                    d = new DateModel(preDay, 12, yearNew - 1);
                    LessDays.add(0, d);
                } else {
                    d = new DateModel(preDay, (MonthNew - 1), yearNew);
                    LessDays.add(0, d);
                }
                if (d.IsToday()) {
                    d.isToday = true;
                }
                if (d.LessThanToday()) {
                    if (!EnableLastDays) {
                        d.enable = false;
                        d.textColor = getResources().getColor(R.color.colorDisable);
                    }
                }
                preDay--;


            }
            for (int i = startWeek; i < 14; i++) {
                DateModel d = new DateModel(day, MonthNew, yearNew);
                LessDays.add(d);
                if (d.IsToday()) {
                    d.isToday = true;
                }
                if (d.LessThanToday()) {
                    if (!EnableLastDays) {
                        d.enable = false;
                        d.textColor = getResources().getColor(R.color.colorDisable);
                    }
                }
                day++;
            }


        }


    }


    /**
     * Builds the collapsed strip around the selection: the days before the first selected day in
     * its week row, then selected days, then, when fewer than 14 are selected, the days after the
     * last one. Relies on ranged being non-empty and in date order, as the show-more handler only
     * calls it then.
     */
    public void FillRanged() throws CloneNotSupportedException {
        LessDays.clear();

        // For 14 or more selected days only the leading week cells and the first selected days are
        // kept, up to 14 cells.
        if (ranged.size() >= 14) {
            DateModel dateModel = (DateModel) ranged.get(0).clone();

            jalaliCalendar.set(dateModel.year_shamsi, dateModel.month_shamsi, dateModel.day_shamsi);
            int startWeek = jalaliCalendar.getDayOfWeek();
            int preDay;
            // Previous month's length, as in FillToDays: 30 or 29 before month 1, 31 before months
            // 2 to 7, 30 otherwise.
            if (dateModel.month_shamsi == 1)
                preDay = Operations.isLeapYear(dateModel.year_shamsi - 1) ? 30 : 29;
            else if ((dateModel.month_shamsi >= 2) && (dateModel.month_shamsi <= 7))
                preDay = 31;
            else if ((dateModel.month_shamsi <= 7) && (dateModel.month_shamsi != 1))
                preDay = 1;
            else
                preDay = 30;


            int Tday = dateModel.day_shamsi;
            int j = 1;

            // Prepends startWeek days before the first selected day. With day 10 and startWeek 3,
            // j runs 1 to 3 and gives 9, 8, 7 at the front, so the row reads 7, 8, 9.
            for (int i = startWeek; i > 0; i--) {

                if ((dateModel.day_shamsi - startWeek) <= 0) {
                    if ((--Tday) <= 0) {

                        DateModel d;
                        if (dateModel.month_shamsi == 1) {
                            d = new DateModel(preDay, 12, dateModel.year_shamsi - 1);
                            LessDays.add(0, d);
                        } else {
                            d = new DateModel(preDay, dateModel.month_shamsi - 1, dateModel.year_shamsi);
                            LessDays.add(0, d);
                        }

                        preDay--;


                    } else {
                        DateModel d = new DateModel(Tday, dateModel.month_shamsi, dateModel.year_shamsi);
                        LessDays.add(0, d);
                    }
                } else {
                    DateModel d = new DateModel(dateModel.day_shamsi - j, dateModel.month_shamsi, dateModel.year_shamsi);
                    LessDays.add(0, d);
                    j++;


                }
            }
            // len counts the leading days just added; the first 14 - len selected days fill the
            // rest.
            int len = LessDays.size();
            for (int i = 0; i < 14 - len; i++) {

                DateModel d = new DateModel(ranged.get(i).day_shamsi, ranged.get(i).month_shamsi, ranged.get(i).year_shamsi);
                LessDays.add(d);
            }

        } else {
            // Fewer than 14 selected: the whole selection is shown and padded with days after it.
            DateModel dateModel = (DateModel) ranged.get(0).clone();


            jalaliCalendar.set(dateModel.year_shamsi, dateModel.month_shamsi, dateModel.day_shamsi);

            int startWeek = jalaliCalendar.getDayOfWeek();


            int preDay = 0;
            if (dateModel.month_shamsi == 1) {
                preDay = Operations.isLeapYear(dateModel.year_shamsi - 1) ? 30 : 29;
            } else if ((dateModel.month_shamsi >= 2) && (dateModel.month_shamsi <= 7)) {
                preDay = 31;
            } else if ((dateModel.month_shamsi <= 7) && (dateModel.month_shamsi != 1)) {
                preDay = 1;
            } else preDay = 30;


            // Selected days go in first, and the leading days are then inserted in front of them.
            for (int i = 0; i < ranged.size(); i++) {
                DateModel d = new DateModel(ranged.get(i).day_shamsi, ranged.get(i).month_shamsi, ranged.get(i).year_shamsi);

                LessDays.add(d);


            }


            int Tday = dateModel.day_shamsi;
            int j = 1;
            // Like FillToDays, Tday is decremented in the first branch, so once the row crosses
            // the month start, later iterations stay in that branch.
            for (int i = startWeek; i > 0; i--) {


                if ((Tday - startWeek) <= 0) {
                    if ((--Tday) <= 0) {

                        DateModel d;
                        if (dateModel.month_shamsi == 1) {
                            d = new DateModel(preDay, 12, dateModel.year_shamsi - 1);
                            LessDays.add(0, d);
                        } else {
                            d = new DateModel(preDay, dateModel.month_shamsi - 1, dateModel.year_shamsi);
                            LessDays.add(0, d);
                        }

                        preDay--;


                    } else {
                        DateModel d = new DateModel(Tday, dateModel.month_shamsi, dateModel.year_shamsi);
                        LessDays.add(0, d);
                    }
                } else {
                    DateModel d = new DateModel(dateModel.day_shamsi - j, dateModel.month_shamsi, dateModel.year_shamsi);
                    LessDays.add(0, d);
                    j++;


                }
            }


            // Padding continues from the day after the last selected day.
            DateModel dateModel2 = (DateModel) ranged.get(ranged.size() - 1).clone();


            int len = LessDays.size();

            int Tempday = dateModel2.day_shamsi + 1;
            int pre = 1;

            // Example: selection 28 to 31 of month 6 with startWeek 2 gives 26, 27, 28 to 31, then
            // 8 padding days; Tempday starts at 32, past 31, so they become 1 to 8 of month 7. If
            // the selection plus its leading days already reach 14, 14 - len is zero or less and
            // the loop adds nothing.
            for (int i = 0; i < 14 - len; i++) {
                if (dateModel2.month_shamsi <= 6) {
                    if (Tempday <= 31) {
                        DateModel d = new DateModel(Tempday, dateModel2.month_shamsi, dateModel2.year_shamsi);

                        LessDays.add(d);
                        Tempday++;
                    } else {
                        DateModel d = new DateModel(pre, dateModel2.month_shamsi + 1, dateModel2.year_shamsi);
                        LessDays.add(d);
                        pre++;
                    }
                } else if ((dateModel2.month_shamsi >= 7) && (dateModel2.month_shamsi < 12)) {

                    if (Tempday <= 30) {
                        DateModel d = new DateModel(Tempday, dateModel2.month_shamsi, dateModel2.year_shamsi);
                        LessDays.add(d);
                        Tempday++;
                    } else {

                        DateModel d = new DateModel(pre, dateModel2.month_shamsi + 1, dateModel2.year_shamsi);
                        LessDays.add(d);
                        pre++;
                    }
                } else if ((dateModel2.month_shamsi == 12) && !(Operations.isLeapYear(dateModel2.year_shamsi))) {

                    if (Tempday <= 29) {
                        DateModel d = new DateModel(Tempday, dateModel2.month_shamsi, dateModel2.year_shamsi);
                        LessDays.add(d);
                        Tempday++;
                    } else {

                        DateModel d = new DateModel(pre, 1, dateModel2.year_shamsi + 1);
                        LessDays.add(d);
                        pre++;

                    }
                } else if ((dateModel2.month_shamsi == 12) && (Operations.isLeapYear(dateModel2.year_shamsi))) {

                    if (Tempday <= 30) {
                        DateModel d = new DateModel(Tempday, dateModel2.month_shamsi, dateModel.year_shamsi);
                        LessDays.add(d);
                        Tempday++;
                    } else {

                        DateModel d = new DateModel(pre, 1, dateModel2.year_shamsi + 1);
                        LessDays.add(d);
                        pre++;

                    }
                }


            }


        }

        // Applies past-day disabling and today marking to every strip cell in one pass.
        for (int i = 0; i < LessDays.size(); i++) {
            if (LessDays.get(i).LessThanToday()) {
                if (!EnableLastDays) {
                    LessDays.get(i).enable = false;
                    LessDays.get(i).textColor = getResources().getColor(R.color.colorDisable);
                }
            }

            if (LessDays.get(i).IsToday()) {
                LessDays.get(i).isToday = true;
            }
        }


    }


    /**
     * Returns {month, year} chosen separately by majority over the strip. In the example above,
     * six days of month 6 and eight of month 7 give month 7.
     */
    private int[] CountMonth() {

        List<Integer> month = new ArrayList<>();

        List<Integer> year = new ArrayList<>();
        for (int i = 0; i < LessDays.size(); i++) {
            month.add(LessDays.get(i).month_shamsi);

            year.add(LessDays.get(i).year_shamsi);

        }


        return new int[]{mostCommon(month), mostCommon(year)};
    }

    /**
     * Counts each value in a HashMap and keeps the entry with the highest count. Only a strictly
     * larger count replaces the current best, so ties go to whichever entry the map yields first.
     * An empty list leaves max null, so callers must pass at least one value.
     */
    private int mostCommon(List<Integer> list) {

        Map<Integer, Integer> map = new HashMap<>();

        for (Integer t : list) {
            Integer val = map.get(t);
            map.put(t, val == null ? 1 : val + 1);
        }

        Map.Entry<Integer, Integer> max = null;

        for (Map.Entry<Integer, Integer> e : map.entrySet()) {
            if (max == null || e.getValue() > max.getValue())
                max = e;
        }

        return max.getKey();
    }

    /**
     * View holder for one grid cell, stored as the cell's tag so a recycled view skips
     * findViewById.
     */
    class TabHolder {

        TextView day_shamsi;
        TextView edit;
    }

    /**
     * Linear scan by IsEqualDate, used by getView once per cell against the whole selection.
     */
    public boolean CompareListToD(DateModel dateModel, List<DateModel> ranged) {
        for (int i = 0; i < ranged.size(); i++) {
            if (dateModel.IsEqualDate(ranged.get(i)))
                return true;

        }
        return false;
    }

    /**
     * Grid adapter for one month page. days holds the cells with each week already reversed, and
     * tag is the pager position, which the window sliding, page selection and show-more handler
     * match on.
     */
    public class VolleyAdapter extends BaseAdapter {


        public ArrayList<DateModel> days;
        /**
         * Pager position of this page, compared with Current_Position and with new positions in
         * instantiateItem.
         */
        public int tag;

        ExpandableHeightGridView gridView;

        public VolleyAdapter(ArrayList<DateModel> days, int tag, ExpandableHeightGridView gridView) {
            // Copies the incoming list, so instantiateItem can clear and reuse its shared scratch
            // list for the next page. The DateModel objects themselves stay shared.
            this.days = new ArrayList<>(days);
            this.tag = tag;
            this.gridView = gridView;


        }

        @Override
        public int getCount() {
            return days.size();
        }

        /**
         * Returns the position rather than the DateModel; code here reads days directly.
         */
        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Binds one cell. Every visual property is set on each call, because recycled views keep
         * the previous cell's state. Later steps override earlier ones, so the precedence is
         * selection over today over plain white.
         */
        @Override
        public View getView(final int i, View view, final ViewGroup viewGroup) {

            TabHolder holder = null;


            if (view == null) {
                lf = LayoutInflater.from(context);
                view = lf.inflate(R.layout.grid_child_library, null);
                holder = new TabHolder();
                holder.day_shamsi = (TextView) view.findViewById(R.id.day_shamsi);
                holder.edit = (TextView) view.findViewById(R.id.edit);
                holder.day_shamsi.setTypeface(getTypeface());
                holder.edit.setTypeface(Operations.styley);

                view.setTag(holder);
            } else {
                holder = (TabHolder) view.getTag();
            }


            /** set values */
            holder.day_shamsi.setText(Operations.ReplaceNumEnToFa(String.valueOf(days.get(i).day_shamsi)));

            // square cells, a seventh of the pager width
            view.setLayoutParams(new AbsListView.LayoutParams(calPager.getMeasuredWidth() / 7, calPager.getMeasuredWidth() / 7));
            // Enabled state and colour come from the DateModel, which the day builders have
            // already set for past days.
            view.setEnabled(days.get(i).enable);
            holder.day_shamsi.setTextColor(days.get(i).textColor);
            // Resets any background left by a recycled selected or today cell.
            view.setBackgroundColor(Color.WHITE);

            if (days.get(i).isEdit) {
                holder.edit.setVisibility(View.VISIBLE);

            } else {
                holder.edit.setVisibility(View.GONE);
            }


            // Today's drawable is applied before the selection check, so a selected today shows
            // the selection style.
            if (days.get(i).isToday) {
                view.setBackground(getResources().getDrawable(R.drawable.today_drawable));
            }

            // With one selected day, that day gets SelectedStyle. With more, the first and last
            // list elements get the start and end styles and every other match gets the middle
            // style.
            if (CompareListToD(days.get(i), ranged)) {
                if (ranged.size() == 1) {
                    view.setBackground(SelectedStyle);
                    holder.day_shamsi.setTextColor(getResources().getColor(R.color.colorDaySelect));
                } else if (ranged.size() > 1) {
                    if (ranged.get(0).IsEqualDate(days.get(i))) {
                        view.setBackground(FirstSelectStyle);
                        holder.day_shamsi.setTextColor(getResources().getColor(R.color.colorDaySelect));
                    } else if (days.get(i).IsEqualDate(ranged.get(ranged.size() - 1))) {
                        view.setBackground(EndSelectStyle);
                        holder.day_shamsi.setTextColor(getResources().getColor(R.color.colorDaySelect));
                    } else {
                        view.setBackground(MidSelectStyle);
                        holder.day_shamsi.setTextColor(getResources().getColor(R.color.colorDaySelect));
                    }


                }


            }


            return view;
        }
    }

    /**
     * Shared calendar that each builder sets to a date before reading getDayOfWeek. This class
     * uses that value as the number of cells before the date in its week row.
     */
    JalaliCalendar jalaliCalendar = new JalaliCalendar();
    /**
     * Scratch lists for instantiateItem's row reversal. They are reused on every call, which is
     * why VolleyAdapter copies its input.
     */
    ArrayList<DateModel> weekDays = new ArrayList<>();
    ArrayList<DateModel> tempDays = new ArrayList<>();
    /**
     * Scratch lists for the show-more handler's row reversal of LessDays.
     */
    ArrayList<DateModel> weekDaysForFill = new ArrayList<>();
    ArrayList<DateModel> tempDaysForFill = new ArrayList<>();
    /**
     * Live page views paired with their positions: added in instantiateItem and removed in
     * destroyItem.
     */
    ArrayList<ViewInPager> viewInPagers = new ArrayList<>();
    /**
     * When true, every tap starts a new one-day selection and ranges are never extended.
     */
    private boolean SingleMode = false;

    /**
     * Supplies month pages to calPager. A page's month is worked out from its position alone,
     * relative to SelectedPosition and nowShamsi, so any position can be built without the others.
     */
    private class CustomPagerAdapterRoznama extends PagerAdapter {

        /**
         * preDays, d and days are reused by each instantiateItem call: days is cleared at the
         * start, and d only holds the last DateModel made.
         */
        int preDays = 0;
        DateModel d;
        ArrayList<DateModel> days = new ArrayList<>();

        Context mContext;
        LayoutInflater mLayoutInflater;

        CustomPagerAdapterRoznama(Context context) {
            this.mContext = context;
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        /**
         * 100000 pages with the start at 50000 let the user move far in both directions without
         * the adapter tracking real bounds.
         */
        @Override
        public int getCount() {
            return 100000;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Builds one page: inflate grid_calendar, work out the month for this position, build 35
         * or 42 cells, swap in shared DateModels, reverse each week, then add the adapter to the
         * monthAdapters window and wire taps to onDateClick. While collapsed, no day list or
         * adapter is built and the window is left unchanged.
         */
        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {


            VolleyAdapter va = null;

            View itemView = mLayoutInflater.inflate(R.layout.grid_calendar, container, false);
            final ExpandableHeightGridView gridView = itemView.findViewById(R.id.grid_view);
            it = itemView;
            // The shared list is cleared first, because the previous call's cells are still in it.
            days.clear();
            if (isExpanded) {
                if (SelectedPosition == position) {

                    // The start page's month is nowShamsi itself; the day of week of its 1st gives
                    // the count of leading cells.
                    jalaliCalendar.set(nowShamsi.getYear(), nowShamsi.getMonth(), 1);
                    int startWeek = jalaliCalendar.getDayOfWeek();


                    // day counts down so the leading cells ascend. With startWeek 3 after a 31-day
                    // month, the cells are 31 - 2, 31 - 1 and 31 - 0: 29, 30, 31.
                    int day = startWeek - 1;


                    if ((nowShamsi.getMonth() == 1)) {
                        preDays = Operations.isLeapYear(nowShamsi.getYear() - 1) ? 30 : 29;
                    } else if (nowShamsi.getMonth() >= 2 && nowShamsi.getMonth() <= 7) {
                        preDays = 31;

                    } else if ((nowShamsi.getMonth() > 7) || (nowShamsi.getMonth() == 1)) {
                        preDays = 30;

                    }

                    // startWeek % 7 leading cells are added here, so a value of 7 adds none.
                    for (int i = 0; i < (startWeek % 7); i++) {

                        if (nowShamsi.getMonth() == 1) {
                            d = new DateModel(preDays - day, 12, nowShamsi.getYear() - 1);
                            days.add(d);
                        } else {
                            d = new DateModel(preDays - day, nowShamsi.getMonth() - 1, nowShamsi.getYear());
                            days.add(d);
                        }
                        day--;
                    }
                    if (nowShamsi.getMonth() <= 6) {

                        for (int i = 1; i <= 31; i++) {
                            d = new DateModel(i, nowShamsi.getMonth(), nowShamsi.getYear());
                            days.add(d);
                        }
                    } else if (nowShamsi.getMonth() == 12 && !(Operations.isLeapYear(nowShamsi.getYear()))) {
                        for (int i = 1; i <= 29; i++) {
                            d = new DateModel(i, nowShamsi.getMonth(), nowShamsi.getYear());
                            days.add(d);
                        }
                    } else {

                        for (int i = 1; i <= 30; i++) {
                            d = new DateModel(i, nowShamsi.getMonth(), nowShamsi.getYear());
                            days.add(d);
                        }
                    }

                    // Pads with next-month days up to five rows, or six when more than 35 cells
                    // are used. startWeek 3 with 31 days gives 34 cells and 1 padding day;
                    // startWeek 6 with 31 gives 37 cells and 5 padding days, 42 in all.
                    int remain;
                    if (days.size() <= 35)
                        remain = 35 - days.size();
                    else
                        remain = 42 - days.size();
                    for (int k = 1; k <= remain; k++) {

                        if (nowShamsi.getMonth() == 12) {
                            d = new DateModel(k, 1, nowShamsi.getYear() + 1);
                            days.add(d);
                        } else {
                            d = new DateModel(k, nowShamsi.getMonth() + 1, nowShamsi.getYear());
                            days.add(d);
                        }
                    }


                    // Sizes the pager from the start page the first time it is built, before any
                    // page-selected event has resized it.
                    if (isFirst) {

                        if (days.size() == 42) {
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(displayMetrics.widthPixels * 6 / 7, displayMetrics.widthPixels * 6 / 8);
                            calPager.setLayoutParams(params);
                        } else {
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(displayMetrics.widthPixels * 6 / 7, displayMetrics.widthPixels * 5 / 8);
                            calPager.setLayoutParams(params);
                        }
                        isFirst = false;
                    }
                } else {

                    // Later month: the same carry arithmetic as onPageSelected, with year
                    // nowShamsi + oldYear used for the lengths, leap checks and padding.
                    if (SelectedPosition > position) {
                        int oldYear = (int) Math.abs(((nowShamsi.getMonth() + (SelectedPosition - position) - 1) / 12));
                        int MonthNew = (((nowShamsi.getMonth() + (SelectedPosition - position) - 1) % 12) + 1);


                        jalaliCalendar.set(nowShamsi.getYear() + oldYear, MonthNew, 1);


                        int startWeek = jalaliCalendar.getDayOfWeek();


                        int day = startWeek - 1;


                        if ((MonthNew == 1)) {
                            preDays = Operations.isLeapYear(nowShamsi.getYear() + oldYear - 1) ? 30 : 29;
                        } else if ((MonthNew) >= 2 && (MonthNew) <= 7) {
                            preDays = 31;

                        } else if (((MonthNew) > 7) || ((MonthNew) == 1)) {
                            preDays = 30;

                        }

                        for (int i = 0; i < (startWeek % 7); i++) {

                            if (MonthNew == 1) {
                                d = new DateModel(preDays - day, 12, nowShamsi.getYear() + oldYear - 1);
                                days.add(d);
                            } else {
                                d = new DateModel(preDays - day, MonthNew - 1, nowShamsi.getYear() + oldYear);
                                days.add(d);
                            }
                            day--;
                        }
                        // Month lengths as elsewhere: 31 for months 1 to 6, 29 for month 12 in a
                        // non-leap year, 30 otherwise.
                        if (MonthNew <= 6) {
                            for (int i = 1; i <= 31; i++) {
                                d = new DateModel(i, MonthNew, nowShamsi.getYear() + oldYear);
                                days.add(d);
                            }
                        } else if ((MonthNew) == 12 && !(Operations.isLeapYear(nowShamsi.getYear() + oldYear))) {
                            for (int i = 1; i <= 29; i++) {
                                d = new DateModel(i, MonthNew, nowShamsi.getYear() + oldYear);
                                days.add(d);
                            }
                        } else {
                            for (int i = 1; i <= 30; i++) {
                                d = new DateModel(i, MonthNew, nowShamsi.getYear() + oldYear);
                                days.add(d);
                            }
                        }
                        int remain;
                        if (days.size() <= 35)
                            remain = 35 - days.size();
                        else
                            remain = 42 - days.size();

                        for (int k = 1; k <= remain; k++) {
                            if ((MonthNew) == 12) {
                                d = new DateModel(k, 1, nowShamsi.getYear() + oldYear + 1);
                                days.add(d);
                            } else {
                                d = new DateModel(k, MonthNew + 1, nowShamsi.getYear() + oldYear);
                                days.add(d);
                            }
                        }


                    } else if (nowShamsi.getMonth() + (SelectedPosition - position) > 0) {

                        // Earlier month in the same year. This branch and the next add startWeek
                        // leading cells, counting i from 1 to startWeek.
                        jalaliCalendar.set(nowShamsi.getYear(), nowShamsi.getMonth() + (SelectedPosition - position), 1);
                        int startWeek = jalaliCalendar.getDayOfWeek();


                        int day = startWeek - 1;


                        if (((nowShamsi.getMonth() + (SelectedPosition - position)) - 1 == 0)) {
                            preDays = Operations.isLeapYear(nowShamsi.getYear() - 1) ? 30 : 29;
                        } else if ((nowShamsi.getMonth() + (SelectedPosition - position) - 1) >= 1 && (nowShamsi.getMonth() + (SelectedPosition - position) - 1) <= 6) {
                            preDays = 31;

                        } else preDays = 30;


                        // With startWeek 2 after a 30-day month, day starts at 1, giving 29 and
                        // 30.
                        for (int i = 1; i <= startWeek; i++) {

                            if ((nowShamsi.getMonth() + (SelectedPosition - position)) == 1) {
                                d = new DateModel(preDays - day, 12, nowShamsi.getYear() - 1);
                                days.add(d);
                            } else {
                                d = new DateModel(preDays - day, ((nowShamsi.getMonth() + (SelectedPosition - position)) - 1), nowShamsi.getYear());
                                days.add(d);
                            }
                            day--;
                        }
                        if ((nowShamsi.getMonth() + (SelectedPosition - position)) <= 6) {


                            for (int i = 1; i <= 31; i++) {
                                d = new DateModel(i, (nowShamsi.getMonth() + (SelectedPosition - position)), nowShamsi.getYear());
                                days.add(d);
                            }
                        } else if ((nowShamsi.getMonth() + (SelectedPosition - position)) == 12 && !(Operations.isLeapYear(nowShamsi.getYear()))) {
                            for (int i = 1; i <= 29; i++) {
                                d = new DateModel(i, (nowShamsi.getMonth() + (SelectedPosition - position)), nowShamsi.getYear());
                                days.add(d);
                            }
                        } else {
                            for (int i = 1; i <= 30; i++) {
                                d = new DateModel(i, (nowShamsi.getMonth() + (SelectedPosition - position)), nowShamsi.getYear());
                                days.add(d);
                            }

                        }

                        int remain;
                        if (days.size() > 35)
                            remain = 42 - days.size();
                        else
                            remain = 35 - days.size();

                        for (int k = 1; k <= remain; k++) {

                            if ((nowShamsi.getMonth() + (SelectedPosition - position) + 1) > 12) {
                                d = new DateModel(k, 1, nowShamsi.getYear() + 1);
                                days.add(d);
                            } else {
                                d = new DateModel(k, (nowShamsi.getMonth() + (SelectedPosition - position) + 1), nowShamsi.getYear());
                                days.add(d);
                            }
                        }


                    } else {
                        // Earlier month in an earlier year: -1 becomes month 11 of year Y-1, and
                        // -12 becomes month 12 of year Y-2.
                        int oldYear = Math.abs(((nowShamsi.getMonth() + (SelectedPosition - position)) / 12) - 1);

                        int MonthNew = (nowShamsi.getMonth() + (SelectedPosition - position)) + 12 * oldYear;


                        jalaliCalendar.set(nowShamsi.getYear() - oldYear, MonthNew, 1);

                        int startWeek = jalaliCalendar.getDayOfWeek();


                        int day = startWeek - 1;


                        if (((MonthNew) - 1 == 0)) {
                            preDays = Operations.isLeapYear(nowShamsi.getYear() - oldYear - 1) ? 30 : 29;
                        } else if (((MonthNew) - 1) >= 1 && ((MonthNew) - 1) <= 6) {
                            preDays = 31;

                        } else preDays = 30;


                        for (int i = 1; i <= startWeek; i++) {
                            if ((MonthNew - 1) == 0) {
                                d = new DateModel(preDays - day, 12, nowShamsi.getYear() - oldYear - 1);
                            } else {
                                d = new DateModel(preDays - day, (MonthNew - 1), nowShamsi.getYear() - oldYear);
                            }
                            days.add(d);
                            day--;
                        }
                        if ((MonthNew) <= 6) {


                            for (int i = 1; i <= 31; i++) {
                                d = new DateModel(i, (MonthNew), nowShamsi.getYear() - oldYear);
                                days.add(d);
                            }
                        } else if ((MonthNew) == 12 && !(Operations.isLeapYear(nowShamsi.getYear() - oldYear))) {
                            for (int i = 1; i <= 29; i++) {
                                d = new DateModel(i, 12, nowShamsi.getYear() - oldYear);
                                days.add(d);
                            }
                        } else {
                            for (int i = 1; i <= 30; i++) {
                                d = new DateModel(i, (MonthNew), nowShamsi.getYear() - oldYear);
                                days.add(d);
                            }

                        }

                        int remain;
                        if (days.size() > 35)
                            remain = 42 - days.size();
                        else
                            remain = 35 - days.size();

                        for (int k = 1; k <= remain; k++) {

                            if ((MonthNew) + 1 > 12) {
                                d = new DateModel(k, 1, nowShamsi.getYear() - oldYear + 1);
                            } else {
                                d = new DateModel(k, (MonthNew) + 1, nowShamsi.getYear() - oldYear);
                            }
                            days.add(d);
                        }


                    }
                }
                // Replaces each cell with an equal-date DateModel from a live adapter, so a day
                // shown on two neighbouring pages is one shared object and flags set through
                // either page stay consistent. If several adapters hold the date, the last match
                // wins.
                for (int i = 0; i < days.size(); i++) {

                    for (int j = 0; j < monthAdapters.size(); j++) {

                        for (int k = 0; k < monthAdapters.get(j).days.size(); k++) {

                            if (monthAdapters.get(j).days.get(k).IsEqualDate(days.get(i))) {

                                days.remove(i);
                                days.add(i, monthAdapters.get(j).days.get(k));
                            }
                        }
                    }
                }


                // Entries from the static list take the page day's colour and style and then take
                // its place. The past-day pass below may then disable and recolour the static
                // entry itself.
                for (int i = 0; i < days.size(); i++) {


                    for (int j = 0; j < dateModelStaticList.size(); j++) {

                        if (dateModelStaticList.get(j).IsEqualDate(days.get(i))) {
                            dateModelStaticList.get(j).textColor = days.get(i).textColor;
                            dateModelStaticList.get(j).txtstyle = days.get(i).txtstyle;
                            days.remove(i);
                            days.add(i, dateModelStaticList.get(j));
                        }
                    }


                }

                // Disables and greys past days unless EnableLastDays, and marks today. This runs
                // on the shared objects, so it also updates cells on other pages.
                for (int i = 0; i < days.size(); i++) {
                    if (days.get(i).LessThanToday()) {
                        if (!EnableLastDays) {
                            days.get(i).enable = false;
                            days.get(i).textColor = getResources().getColor(R.color.colorDisable);
                        }
                    }

                    if (days.get(i).IsToday()) {
                        days.get(i).isToday = true;
                    }
                }


            }

            // Reverses each run of seven cells: a row built as 1 to 7 is stored as 7 down to 1, so
            // the grid, which fills left to right, shows the week right to left.
            if (isExpanded) {
                tempDays.clear();
                for (int j = 0; j < days.size() / 7; j++) {
                    weekDays.clear();
                    for (int k = j * 7; k < (j + 1) * 7; k++) {
                        weekDays.add(0, days.get(k));
                    }
                    tempDays.addAll(weekDays);
                }
                // The adapter copies tempDays, so the shared list can be cleared on the next call.
                va = new VolleyAdapter(tempDays, position, gridView);
            }


            if (isExpanded) {

                // monthAdapters is a window of at most three adapters sorted by tag, covering the pages the
                // ViewPager keeps alive. The first time it reaches three, the initial collapse,
                // today selection and onCalendarLoad run once.
                if (monthAdapters.size() < 3) {
                    monthAdapters.add(va);
                    Collections.sort(monthAdapters, new Comparator<VolleyAdapter>() {
                        @Override
                        public int compare(VolleyAdapter first, VolleyAdapter second) {
                            return first.tag - second.tag;
                        }
                    });


                    if (monthAdapters.size() == 3) {


                        // showMore(false) runs the collapse branch of the show-more handler for
                        // the page on screen, which at this point is the start page.
                        if (!showMoreAtFirst) {

                            showMore(false);
                        }

                        // Selects the first cell marked isToday, searching the window from the
                        // latest month, through onDateClick, so listeners hear it like a user tap.
                        if (selectToday) {
                            for (int i = 0; i < monthAdapters.size(); i++) {

                                for (int j = 0; j < monthAdapters.get(i).days.size(); j++) {

                                    if (monthAdapters.get(i).days.get(j).isToday) {


                                        onDateClick(monthAdapters.get(i), j, monthAdapters);
                                        // Setting i to the last index and breaking ends both loops
                                        // after one selection.
                                        i = monthAdapters.size() - 1;
                                        break;


                                    }
                                }
                            }


                        }

                        if (eventListener != null) {

                            eventListener.onCalendarLoad(monthAdapters);
                        }

                    }

                } else {
                    // A position below the first tag is a swipe toward later months. The
                    // highest-tag adapter is dropped and the new one put first; otherwise the
                    // lowest is dropped and the new one appended, keeping the window sorted by
                    // tag.
                    if (position < monthAdapters.get(0).tag) {
                        monthAdapters.remove(monthAdapters.size() - 1);
                        monthAdapters.add(0, va);


                    } else {
                        monthAdapters.remove(0);
                        monthAdapters.add(va);

                    }
                }

                // Raised on every expanded page build once the window is full, including right
                // after onCalendarLoad.
                if (monthAdapters.size() == 3) {
                    if (eventListener != null)
                        eventListener.onPageLoad(monthAdapters);
                }
            }
            // Captured as final so the click listener can refer to the adapter built in this call.
            final VolleyAdapter finalVa = va;
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, final int Position, long l) {


                    onDateClick(finalVa, Position, monthAdapters);


                }
            });


            // setExpanded is an ExpandableHeightGridView method that this class turns on for every
            // page.
            gridView.setAdapter(va);
            gridView.setExpanded(true);
            container.addView(itemView);
            // Recorded so destroyItem can find this view again by position.
            viewInPagers.add(new ViewInPager(itemView, position));

            return itemView;
        }

        /**
         * Looks up the view recorded for this position and removes it from both the container and
         * viewInPagers. If no entry matches, pos stays 0 and the first recorded entry is removed.
         */
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            int pos = 0;
            for (int i = 0; i < viewInPagers.size(); i++) {

                if (position == viewInPagers.get(i).tag) {
                    pos = i;
                    break;
                }
            }


            // Removes the view found in viewInPagers rather than the object argument, so the two
            // must stay in step.
            container.removeView(viewInPagers.get(pos).view);
            viewInPagers.remove(pos);
        }

        /**
         * POSITION_NONE tells ViewPager that no page keeps its place, so a notifyDataSetChanged on
         * this pager adapter would destroy and rebuild every live page.
         */
        @Override
        public int getItemPosition(@NonNull Object object) {
            return PagerAdapter.POSITION_NONE;
        }


    }

    /**
     * Pairs a page view with its pager position for destroyItem's lookup.
     */
    class ViewInPager {
        int tag;
        View view;

        public ViewInPager(View view, int tag) {
            this.tag = tag;
            this.view = view;
        }
    }
}
