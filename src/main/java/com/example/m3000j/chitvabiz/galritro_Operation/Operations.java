/*
 * Static helper hub for an Android salon app. Public static fields hold fonts, base URLs, fragment
 * tag names and filter defaults, and the helpers here read them directly. The helpers parse and
 * format prices, map status codes to labels and colours, show dialogs and toasts, keep a fixed
 * prefix on input fields, and move between fragments whose tags are listed in tagList. A
 * Gregorian-to-Jalali converter passes its intermediate values through private static fields:
 * GregorianToPersian calls JG2JD, then JD2Jal, which calls JD2JG and JalCal, and reads the fields
 * after each step.
 */
package com.example.m3000j.chitvabiz.galritro_Operation;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.chitva_GUI.Calendar.date.GregorianDate;
import com.example.m3000j.chitvabiz.chitva_GUI.OkHttp.HttpBase;
import com.example.m3000j.chitvabiz.chitva_GUI.Span.CustomTypeFaceSpan;
import com.example.m3000j.chitvabiz.chitva_GUI.TextWatcher.MyTextWatcher;
import com.example.m3000j.chitvabiz.galritro_Model.DTime;
import com.example.m3000j.chitvabiz.galritro_Model.DateModel;
import com.example.m3000j.chitvabiz.galritro_Model.GroupService;
import com.example.m3000j.chitvabiz.galritro_Model.PriceType;
import com.example.m3000j.chitvabiz.galritro_Model.ServiceType;
import com.example.m3000j.chitvabiz.galritro_Model.Staff;
import com.example.m3000j.chitvabiz.galritro_Model.StaffLevel;
import com.example.m3000j.chitvabiz.galritro_Operation.Connectivity.Connectivity;
import com.example.m3000j.chitvabiz.galritro_Pages.Appointments;
import com.example.m3000j.chitvabiz.galritro_Pages.Camera;
import com.example.m3000j.chitvabiz.galritro_Pages.Clients;
import com.example.m3000j.chitvabiz.galritro_Pages.Home;
import com.example.m3000j.chitvabiz.galritro_Pages.LoadWebView;
import com.example.m3000j.chitvabiz.galritro_Pages.More;
import com.example.m3000j.chitvabiz.galritro_Pages.Sales;
import com.example.m3000j.chitvabiz.galritro_Start.Manage;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.WeakHashMap;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class Operations {

    /**
     * Font for the icon glyph in showErrorDialog; it stays null until something assigns it.
     */
    public static Typeface styley;
    public static Typeface sans_fa,sans_fa_medium;
    /**
     * sans styles the error-dialog text and checkField's error span, and sans_light styles
     * showToast; all are null until assigned.
     */
    public static Typeface sans,sans_light,sans_medium,sans_bold;
    public static String Domain = "https://www.salon.example";
    /**
     * checkVerifyLink position 1 uses DomainLink plus "/" as the fixed prefix of a link field.
     */
    public static String DomainLink = "https://www.salon.example";
    public static String ConditionsUrl = "";
    public static boolean isFirstWeekAdapter;
    public static Dialog MainDialog;
    public static String market = "GooglePlay";
    /**
     * Fragment tags the navigation helpers manage; getFragmentByTag, addFragment and
     * onBackPressedFragment ignore fragments whose tag is not listed. addFragment and
     * onBackPressedFragment parse these tags with Integer.parseInt, so each listed tag must be an
     * integer string.
     */
    public static ArrayList<String> tagList = new ArrayList<>();
    public static AsyncTask getStaffInfoAsync;
    public static AsyncTask getClientsAsync;
    /**
     * Read only by getDateTime's long form: 1 gives a Jalali date with a two-digit year; any other
     * value gives the Gregorian date.
     */
    public static int HandyDateMode;
    public static DateModel selected_Date;
    public static String instagramLink = "https://www.instagram.com/";
    public static String facebookLink = "https://www.facebook.com/";
    public static String telegramLink = "https://t.me/";
    public static String twitterLink = "https://twitter.com/";

    /**
     * Fragment tag names; removeAllFragments uses Appointments, Sales, Clients and More as the
     * tags of the tab root fragments. All are null until assigned.
     */
    public static String
            PerformanceServicesForStaff
            ,StaffRequiredForServiceInSignUp
            ,StaffRequiredForService
            ,AddGroupService
            ,AddGroupServiceInSignUp
            ,SelectService
            ,SetNewService
            ,AddPriceOptionInSignUp
            ,AddPriceOption
            ,SetPrice
            ,AddChildService
            ,AddChildServiceInSignUp
            ,StaffMembersProfile
            ,BusinessPicture
            ,SetTimeReservationInAppointment
            ,SendDocuments
            ,OpeningCalendarInSignUp
            ,OpeningCalendarForStaff
            ,SetTimeReservation
            ,OpeningCalendar
            ,BusinessProfile
            ,ClientProfile
            ,VerifyUser
            ,RegisterUser
            ,AddNewStaffMember
            ,OpeningHourInSignUp
            ,OpeningHour
            ,Services
            ,ServicesInSignUp
            ,Sales
            ,Filters
            ,FiltersInInviteClients
            ,FiltersDetail
            ,FiltersDetailInInviteClients
            ,SetAppointment
            ,SetAppointmentInClient
            ,NewSale
            ,InviteClients
            ,SendBusinessImage
            ,SendContactInfo
            ,SendLocation
            ,Appointments
            ,SelectStaffForTimeReserve
            ,AppointmentDetail
            ,AppointmentDetailInClient
            ,ClientProfileInAppointmentDetail
            ,ClientProfileInAppointment
            ,ClientMoreAppointmentInAppointmentDetail
            ,ClientMoreAppointment
            ,SelectStaffInAppointmentDetail
            ,SelectServiceInAppointmentDetail
            ,SetNewServiceInAppointmentDetail
            ,ClientMorePayment
            ,More
            ,Clients
            ,Notifications
            ,Wallet
            ,Deposit
            ,Charge
            ,Marketing
            ,ShareImage
            ,ShareToSocialMedia
            ,CustomizeAndShare
            ,SharePhotoesFlayer
            ,ChooseBackground
            ,ChooseText
            ,ReviewsAndRatings
            ,SupportAndFaq
            ,StatisticsAndReports
            ,Income
            ,Add
            ,Portofolio
            ,SelectStaffInSale
            ,SelectServiceInSale
            ,FilterAppointments
            ,BankInfo
            ,BlogPager
            ,AddStaff
            ,AddClient
            ,BusinessInfo;

    public static String[] priceTypes;

    /**
     * Linear search of the leapYears table, so a year outside that table's range returns false
     * even if it is leap.
     */
    public static boolean isLeapYear(int year){
        for (int i=0 ; i<leapYears.length ; i++){
            if (leapYears[i]==year)
                return true;
        }
        return false;
    }
    /**
     * Returns the name of the first StaffLevel whose level matches, or "" when none does or the
     * list is empty.
     */
    public static String getLevelName(int level , ArrayList<StaffLevel> staffLevelArrayList){
        for (int i=0 ; i<staffLevelArrayList.size() ; i++) {
            if (staffLevelArrayList.get(i).level == level) {
                return staffLevelArrayList.get(i).levelName;
            }
        }
        return "";
    }
    /**
     * Formats the time-of-day as "HH:mm:ss" with seconds forced to 0; for example 9:05 gives
     * "09:05:00". The Date starts as now, and only its hour and minute are overwritten. An hour
     * above 23 rolls into the next day, so 25:10 prints "01:10:00".
     */
    public static String getTimeFormat(DTime dTime){

        @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);

        Date date = new Date();

        date.setHours(dTime.getHour());
        date.setMinutes(dTime.getMinute());
        date.setSeconds(0);


        return simpleDateFormat.format(date);
    }
    /**
     * dp = px / (densityDpi / 160); on a 480 dpi screen, 300 px gives 300 / 3 = 100 dp.
     */
    public static float convertPixelsToDp(float px, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return px / (metrics.densityDpi / 160f);
    }
    /**
     * Reuses the send-information layout as a one-button message box: the progress bar is hidden,
     * the icon text uses the styley font, and the button reads "close". A null activity shows
     * nothing; outside touches do not cancel it, but the back key does, and that dismisses it.
     */
    public static void showErrorDialog(String massage , String icon , Activity activity) {
        if (activity!=null) {
            final Dialog dialog = new Dialog(activity);
            dialog.setCanceledOnTouchOutside(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_send_information);

            TextView titr = dialog.findViewById(R.id.titr);
            TextView text_icon = dialog.findViewById(R.id.icon);
            TextView button = dialog.findViewById(R.id.button);

            CardView buttonLinear = dialog.findViewById(R.id.buttonLinear);

            ProgressBar progressBar = dialog.findViewById(R.id.Progress);
            progressBar.setVisibility(View.GONE);

            text_icon.setVisibility(View.VISIBLE);
            titr.setTypeface(sans);
            text_icon.setText(icon);
            text_icon.setTypeface(styley);
            button.setTypeface(sans);
            button.setText(activity.getResources().getString(R.string.close));
            titr.setText(massage);

            buttonLinear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    dialogInterface.dismiss();
                }
            });
            // The transparent window background lets the layout's own rounded card show instead of
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }
    }
    public static SharedPreferences getSharedPreferences(){
        // Needs Manage.context to be set before the first call; mode 0 is Context.MODE_PRIVATE.
        return Manage.context.getSharedPreferences("mypref",0);
    }
    //region parsing vs Flitering////////////////////////////////////
    public static long tryParseLong(String str){
        // Strips everything but digits and dots, treats an empty result as 0, then parses with
        // English digits. For example "1,250,000 Toman" becomes "1250000", which gives 1250000,
        // and "12.5" gives 12 because the fraction is truncated. A minus sign is stripped, so "-5"
        // gives 5; any exception, including a null input, leaves -1.
        long Price = -1;
        try {
            str = justKeepNumbers(str);
            if(TextUtils.isEmpty(str.trim())){
                str = "0";
            }
            DecimalFormat format = (DecimalFormat) NumberFormat.getInstance(Locale.ENGLISH);
            Number number = format.parse(str);
            Price = number.longValue();
        }catch (Exception ex){
        }
        return Price;
    }
    /**
     * \d here matches only ASCII 0-9, so Persian digits, signs and separators are all dropped;
     * "12,500.75" gives "12500.75".
     */
    public static String justKeepNumbers(String str){
        str = str.replaceAll("[^\\d.]", "");
        return str;
    }
    /**
     * Adds thousands separators to an integer string, so "1250000" gives "1,250,000" and blank
     * input gives "". Text that still contains a dot after stripping, such as "12.5", or one too
     * long for a long, makes Long.parseLong throw and the method returns "-1".
     */
    public static String decimalFormat(String str) {
        try {
            str = justKeepNumbers(str);
            if(TextUtils.isEmpty(str.trim())){
                return "";
            }
            Long.parseLong(str);
            NumberFormat formatter =  NumberFormat.getInstance(Locale.ENGLISH);
            ((DecimalFormat)formatter).applyPattern("#,###,###,###,###.##");
            str = formatter.format(Long.parseLong(str));
            return str;
        } catch (Exception ex) {
            return "-1";
        }
    }
    //endregion /////////////////////////////////////////
    public static int getStatusBarHeight(Activity activity){
        // Looks up the platform dimen "status_bar_height"; 0 when the resource is not found.
        int result = 0;
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
    /**
     * Acts only on API 19 and 20: the status bar is made translucent and a view with the
     * status-bar height, tinted themeGreenDark, is added to the decor view underneath it. On every
     * other API level nothing changes.
     */
    public static void setStatusBarColored(Activity activity) {
        if(Build.VERSION.SDK_INT>=19 && Build.VERSION.SDK_INT<21){
            Window w = activity.getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int statusBarHeight = getStatusBarHeight(activity);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            View cView = new View(activity);
            cView.setLayoutParams(layoutParams);
            cView.getLayoutParams().height = statusBarHeight;
            ((ViewGroup)w.getDecorView()).addView(cView);
            cView.setBackgroundColor(activity.getResources().getColor(R.color.themeGreenDark));
        }
    }
    //region watch on text not changed///////////////////////////////
    private static final Map<EditText, String> fieldPrefixes = new WeakHashMap<>();
    /**
     * One watcher instance is shared by every prefixed field. Its editText and prefix fields hold
     * the most recently registered field, and the WeakHashMap above keeps each field's own prefix
     * without keeping the field alive.
     */
    private static final MyTextWatcher textWatcher = new MyTextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // s is the field's own Editable, so the identity check (==) finds which registered
            // field fired and uses its prefix; when nothing matches, the last registered field and
            // prefix are used.
            EditText field = editText;
            String fieldPrefix = prefix;
            for (Map.Entry<EditText, String> entry : fieldPrefixes.entrySet()) {
                if (entry.getKey().getText() == s) {
                    field = entry.getKey();
                    fieldPrefix = entry.getValue();
                    break;
                }
            }
            // Detached before setText so that resetting the text does not re-enter onTextChanged;
            // it is re-attached at the end of the method.
            field.removeTextChangedListener(this);

            // If an edit cuts into the prefix, the whole text is replaced by the prefix and the
            // cursor moves to the end; with prefix "09", deleting down to "0" restores "09".
            if (!s.toString().startsWith(fieldPrefix)) {
                field.setText(fieldPrefix);
                Selection.setSelection(field.getText(),field.getText().length());
            }
            field.addTextChangedListener(this);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    /**
     * Positions 1 to 5 choose the site prefix; any other position keeps whatever prefix the shared
     * watcher held from the previous call. The field is registered with that prefix and seeded
     * with it when its text does not already start with it.
     */
    public static void checkVerifyLink(EditText editText,int position){
        switch (position){
            case 1:
                textWatcher.prefix=DomainLink+"/";
                break;
            case 2:
                textWatcher.prefix=instagramLink;
                break;
            case 3:
                textWatcher.prefix=facebookLink;
                break;
            case 4:
                textWatcher.prefix=telegramLink;
                break;
            case 5:
                textWatcher.prefix=twitterLink;
                break;
        }
        textWatcher.editText=editText;
        fieldPrefixes.put(editText, textWatcher.prefix);
        if (!String.valueOf(editText.getText()).startsWith(textWatcher.prefix)) {
            editText.setText(textWatcher.prefix);
            Selection.setSelection(editText.getText(),editText.getText().length());
        }
        // Removing first means repeated calls on the same field never stack a second copy of the
        // watcher.
        editText.removeTextChangedListener(textWatcher);
        editText.addTextChangedListener(textWatcher);
    }
    /**
     * Limits the field to 11 characters and pins "09" at its start. The seed text is set before
     * the watcher is attached, so it does not trigger the watcher.
     */
    public static void checkVerifyPhone(AppCompatEditText editText){
        editText.setFilters( new InputFilter[] {new InputFilter.LengthFilter(11)});
        textWatcher.editText=editText;
        textWatcher.prefix="09";
        fieldPrefixes.put(editText, "09");
        if (!String.valueOf(editText.getText()).startsWith("09")) {
            editText.setText("09");
            Selection.setSelection(editText.getText(),editText.getText().length());
        }
        editText.removeTextChangedListener(textWatcher);
        editText.addTextChangedListener(textWatcher);
    }
    //endregion//////////////////////////////////////////////////////////////
    //region operation Tab/////////////////////////////////////////////
    public static class CurrentTab {
        FragmentActivity activity;

        public CurrentTab(FragmentActivity activity) {
            this.activity = activity;
        }

        //region operation on tabHost/////////////////////////////
        public void setCurrentTab(int currentTab,boolean isFinish,YearMonthDate selected_Date,int mSelectedHour,int mSelectedMin,int appointmentId,int status) {
            // Every tab is first painted grey, then the chosen one teal. Tab 2 does not switch
            // content: it shows Home.blurView and slides Home.linear up as an overlay, leaving
            // Home.currentTab unchanged. Other tabs record Home.currentTab and, only when isFinish
            // is true, rebuild the content through removeAllFragments. The keyboard is hidden in
            // every case.
            String default_color = "#818181";
            String selected_color = "#0db5a8";
            int i;

            //region set default tab
            for (i = 0; i < Home.tabWidget.getChildCount(); i++) {
                View view = Home.tabWidget.getChildTabViewAt(i);
                TextView _icon = view.findViewById(R.id.icon);
                TextView _text = view.findViewById(R.id.text);

                _text.setTextColor(Color.parseColor(default_color));
                _icon.setTextColor(Color.parseColor(default_color));
            }
            //endregion

            //region set selected tab
            View view1 = Home.tabWidget.getChildTabViewAt(currentTab);
            TextView _icon1 = view1.findViewById(R.id.icon);
            TextView _text1 = view1.findViewById(R.id.text);

            _text1.setTextColor(Color.parseColor(selected_color));
            _icon1.setTextColor(Color.parseColor(selected_color));
            //endregion

            //region navigation page
            if (currentTab == 2) {
                Animation slide_up = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                // setFillAfter keeps the panel where the slide-up ends instead of snapping back.
                slide_up.setFillAfter(true);
                Home.blurView.setVisibility(View.VISIBLE);
                Home.blurView.setAlpha(1);
                Home.linear.startAnimation(slide_up);
            } else {
                Home.currentTab=currentTab;
                if (isFinish) {
                    removeAllFragments(currentTab,selected_Date,mSelectedHour,mSelectedMin,appointmentId,status);
                }
            }
            //endregion
            hideKeyboard(activity);
        }
        /**
         * Removes every current fragment, each in its own transaction, then puts the tab's root
         * fragment into Home.frameLayout tagged with the matching name string. Tab 0 gets the
         * selected day, hour and minute, plus appointmentId when status is 2. Tab 1 gets
         * targetTab=1 when status is 1, otherwise the status itself, and status 4 skips the enter
         * animation. Tabs 3 and 4 get no arguments; any other tab number leaves the frame empty.
         */
        void removeAllFragments(int currentTab,YearMonthDate selected_Date,int mSelectedHour,int mSelectedMin,int appointmentId,int status){
            List<Fragment> fragmentList = activity.getSupportFragmentManager().getFragments();
            for (int i=0 ; i<fragmentList.size() ; i++){
                FragmentTransaction tr = activity.getSupportFragmentManager().beginTransaction();
                tr.remove(fragmentList.get(i));
                tr.commit();
            }
            switch (currentTab){
                case 0:
                    Appointments newFragment0 = new Appointments();
                    Bundle args0 = new Bundle();
                    args0.putParcelable("currentDay", selected_Date);
                    args0.putInt("hour", mSelectedHour);
                    args0.putInt("minute", mSelectedMin);
                    if(status==2){
                        args0.putInt("appointmentId",appointmentId);
                    }
                    newFragment0.setArguments(args0);
                    FragmentTransaction transaction0 = activity.getSupportFragmentManager().beginTransaction();
                    transaction0.setCustomAnimations(R.anim.enter,R.anim.exit);
                    transaction0.replace(Home.frameLayout.getId(), newFragment0, Operations.Appointments);
                    transaction0.addToBackStack(null);
                    transaction0.commit();
                    break;
                case 1:
                    Fragment fragment1 = new Sales();
                    if(status==1){
                        Bundle argumentAppointments = new Bundle();
                        argumentAppointments.putInt("targetTab",1);
                        fragment1.setArguments(argumentAppointments);
                    }else {
                        Bundle args = new Bundle();
                        args.putInt("status", status);
                        fragment1.setArguments(args);
                    }
                    FragmentTransaction transaction1 = activity.getSupportFragmentManager().beginTransaction();
                    if(status!=4){
                        transaction1.setCustomAnimations(R.anim.enter,R.anim.exit);
                    }

                    transaction1.replace(Home.frameLayout.getId(), fragment1, Operations.Sales);
                    transaction1.addToBackStack(null);
                    transaction1.commit();
                    break;
                case 3:
                    Clients newFragment3 = new Clients();
                    FragmentTransaction transaction3 = activity.getSupportFragmentManager().beginTransaction();
                    transaction3.setCustomAnimations(R.anim.enter,R.anim.exit);
                    transaction3.replace(Home.frameLayout.getId(), newFragment3, Operations.Clients);
                    transaction3.addToBackStack(null);
                    transaction3.commit();
                    break;
                case 4:
                    More newFragment4 = new More();
                    FragmentTransaction transaction4 = activity.getSupportFragmentManager().beginTransaction();
                    transaction4.setCustomAnimations(R.anim.enter,R.anim.exit);
                    transaction4.replace(Home.frameLayout.getId(), newFragment4, Operations.More);
                    transaction4.addToBackStack(null);
                    transaction4.commit();
                    break;
            }
        }
        //endregion
    }
    //endregion
    public static boolean checkEmailVerify(AppCompatEditText mailAddress) {
        // Uses the platform email pattern; on a mismatch it shows a short toast and returns false.
        if (!Patterns.EMAIL_ADDRESS.matcher(mailAddress.getText().toString()).matches()) {
            Toast.makeText(mailAddress.getContext(), mailAddress.getContext().getResources().getString(R.string.text_invalid_email), Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }
    /**
     * Returns true when the field has an error, the reverse of checkEmailVerify. Only typeField 0,
     * a mobile number, is checked: fewer than 11 characters sets a sans-styled error on the layout
     * and scrolls to it. Every other type returns false.
     */
    public static boolean checkField(Activity activity, String fieldValue, TextInputLayout textInputLayout, int typeField){
        switch (typeField) {
            case 0: {
                if (fieldValue.length()<11){
                    SpannableStringBuilder builder = new SpannableStringBuilder(activity.getResources().getString(R.string.The_mobile_number_must_be_at_least_eleven_digits));
                    Typeface externalFont = Operations.sans;
                    builder.setSpan(new CustomTypeFaceSpan("", externalFont), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    textInputLayout.setError(builder);
                    focusOnView(textInputLayout);
                    return true;
                }else{
                    return false;
                }
            }
        }
        return false;
    }
    public static YearMonthDate getDayValues(int yearMonthDate){
        // Expects a packed yyyyMMdd value of at least eight digits; anything below 10000000,
        // including 0, gives null. For example 14020315 splits into 1402, 3 and 15; Math.floor has
        // no effect on these integer quotients.
        if(yearMonthDate/10000000<1){
            return null;
        }
        int year=(int) Math.floor(yearMonthDate/10000);
        int month=(int) Math.floor((yearMonthDate % 10000)/100);
        int date=(int) Math.floor((yearMonthDate % 100));
        YearMonthDate c = new YearMonthDate(year,month,date);
        return c;
    }
    /**
     * A list row's date line: dayOfYear is packed as yyyyMMdd, e.g. 14020315 and "10:30" give
     * "1402/03/15 , 10:30". A dayOfYear shorter than eight digits, such as a missing one left at
     * 0, gives only the time.
     */
    public static String dayAndTime(int dayOfYear, String time){
        String day = String.valueOf(dayOfYear);
        if (day.length() < 8)
            return time;
        return day.substring(0, 4) + "/" + day.substring(4, 6) + "/" + day.substring(6, 8) + " , " + time;
    }
    public static void goToCameraActivity(Fragment activity,int requestCode,String fileName){
        // The result comes back to this fragment's onActivityResult with requestCode; fileName is
        // passed to Camera as the "fileName" extra.
        Intent intent = new Intent(activity.getContext(),Camera.class);
        intent.putExtra("fileName",fileName);
        activity.startActivityForResult(intent,requestCode);
    }
    public static boolean isAppAvailable(Context context, String appName){
        // Looks the name up as a package name; a NameNotFoundException means it is not installed
        // and gives false.
        PackageManager pm = context.getPackageManager();
        try{
            pm.getPackageInfo(appName,PackageManager.GET_ACTIVITIES);
            return true;
        }
        catch (PackageManager.NameNotFoundException e){
            return false;
        }
    }
    /**
     * mpath is created if needed, and an existing file with the same name is deleted first. Returns
     * whether the file was written; write failures are printed.
     */
    public static boolean SaveImage(Bitmap finalBitmap,String PictureName,String mpath) {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        File myDir = new File(mpath);
        myDir.mkdirs();
        String fileName = PictureName;
        File file = new File (myDir, fileName);
        if (file.exists ()) file.delete ();
        try {
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * The context is cast to Activity, so any other context type throws ClassCastException. The
     * view is measured and laid out at the screen's pixel size and drawn onto an ARGB_8888 bitmap
     * of its measured size.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static Bitmap createDrawableFromView(Context context, View view) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return bitmap;
    }
    /**
     * Lookup table shared by getPriceTypeName and getPriceType; both scan it in order and return
     * the first match.
     */
    public static ArrayList<PriceType> priceTypeList=new ArrayList<>();
    /**
     * Returns null when no entry has the type code.
     */
    public static String getPriceTypeName(int pType){
        for (int i=0 ; i<priceTypeList.size() ; i++){
            if(priceTypeList.get(i).type==pType){
                return priceTypeList.get(i).name;
            }
        }
        return null;
    }
    /**
     * Returns -1 when no entry's name equals pType exactly.
     */
    public static int getPriceType(String pType){
        for (int i=0 ; i<priceTypeList.size() ; i++){
            if(priceTypeList.get(i).name.equals(pType)){
                return priceTypeList.get(i).type;
            }
        }
        return -1;
    }
    /**
     * Status codes 1, 2 and 4 to 10 map to localized labels; 3 and any other code give null.
     */
    public static String getStatusName(int y,Activity activity){
        switch (y) {
            case 1:
                return activity.getResources().getString(R.string.no_show);
            case 2:
                return activity.getResources().getString(R.string.waiting_for_biz_confirm);
            case 4:
                return activity.getResources().getString(R.string.confirmed);
            case 5:
                return activity.getResources().getString(R.string.rejected);
            case 6:
                return activity.getResources().getString(R.string.canceled_by_client);
            case 7:
                return activity.getResources().getString(R.string.canceled_by_biz);
            case 8:
                return activity.getResources().getString(R.string.finished);
            case 9:
                return activity.getResources().getString(R.string.wait_payment);
            case 10:
                return activity.getResources().getString(R.string.no_show_barber);
        }
        return null;
    }
    /**
     * Inverse of getStatusName, comparing against the current locale's strings, so a label from
     * another language gives -1.
     */
    public static int getStatusType(String status,Activity activity){
        if(status.equals(activity.getResources().getString(R.string.no_show))){
            return 1;
        }else
        if(status.equals(activity.getResources().getString(R.string.waiting_for_biz_confirm))){
            return 2;
        }else
        if(status.equals(activity.getResources().getString(R.string.confirmed))){
            return 4;
        }else
        if(status.equals(activity.getResources().getString(R.string.rejected))){
            return 5;
        }else
        if(status.equals(activity.getResources().getString(R.string.canceled_by_client))){
            return 6;
        }else
        if(status.equals(activity.getResources().getString(R.string.canceled_by_biz))){
            return 7;
        }else
        if(status.equals(activity.getResources().getString(R.string.finished))){
            return 8;
        }else
        if(status.equals(activity.getResources().getString(R.string.wait_payment))){
            return 9;
        }else
        if(status.equals(activity.getResources().getString(R.string.no_show_barber))){
            return 10;
        }
        return -1;
    }

    /**
     * Returns {background, text} colour resource ids. Codes 5, 6 and 7 share the cancel colours; 1
     * and 10, 2 and 9, and 4 and 8 share theirs. Any other code leaves both entries 0.
     */
    public static int[] getStatusBackgroundAndTextColor(int status) {
        int[] color = new int[2];
        switch (status){
            case 1:
                color[0]=R.color.back_color_not_meet;
                color[1]=R.color.text_color_not_meet;
                break;
            case 2:
                color[0]=R.color.back_color_wait_confirm;
                color[1]=R.color.text_color_wait_confirm;
                break;
            case 4:
                color[0]=R.color.back_color_confirmed;
                color[1]=R.color.text_color_confirmed;
                break;
            case 5:
                color[0]=R.color.back_color_cancel;
                color[1]=R.color.text_color_cancel;
                break;
            case 6:
                color[0]=R.color.back_color_cancel;
                color[1]=R.color.text_color_cancel;
                break;
            case 7:
                color[0]=R.color.back_color_cancel;
                color[1]=R.color.text_color_cancel;
                break;
            case 8:
                color[0]=R.color.back_color_confirmed;
                color[1]=R.color.text_color_confirmed;
                break;
            case 9:
                color[0]=R.color.back_color_wait_confirm;
                color[1]=R.color.text_color_wait_confirm;
                break;
            case 10:
                color[0]=R.color.back_color_not_meet;
                color[1]=R.color.text_color_not_meet;
                break;
        }
        return color;
    }
    /**
     * Settlement codes differ from appointment codes: 1 uses the waiting colour, 2 the confirmed
     * colour and 3 the cancel colour; other codes give -1.
     */
    public static int getStatusColorSettlement(int status) {
        switch (status){
            case 1:
                return R.color.text_color_wait_confirm;
            case 2:
                return R.color.text_color_confirmed;
            case 3:
                return R.color.text_color_cancel;
        }
        return -1;
    }
    /**
     * The same three settlement codes as getStatusColorSettlement, mapped to labels; other codes
     * give null.
     */
    public static String getStatusSettlement(Context context, int status) {
        switch (status){
            case 1:
                return context.getResources().getString(R.string.in_progress);
            case 2:
                return context.getResources().getString(R.string.is_confirm);
            case 3:
                return context.getResources().getString(R.string.is_rejected);
        }
        return null;
    }
    public static void LoadWebView(String url,Activity activity){
        // Opens the in-app web page activity with the URL as the "url" extra, using the shared
        // enter/exit animation.
        Intent myIntent = new Intent(activity, LoadWebView.class);
        myIntent.putExtra("url", url);
        activity.startActivity(myIntent);
        activity.overridePendingTransition(R.anim.enter,R.anim.exit);
    }
    public static Point getDeviceDisplay(Activity activity){
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }
    /**
     * Duration from startTime to endTime, wrapping past midnight when the end is earlier. For
     * example 22:30 to 01:15 gives startMin 1350 and endMin 75, so betweenMin = 75 + (1440 - 1350)
     * = 165, which is 2:45. Equal times give 0, not 24 hours.
     */
    public static class getTimeBetweenTimes {
        DTime startTime,endTime,betweenTime;
        int startMin,endMin,betweenMin;
        Activity activity;

        public getTimeBetweenTimes(Activity activity,DTime startTime,DTime endTime) {
            this.activity=activity;
            this.startTime=startTime;
            this.endTime=endTime;

            startMin=startTime.getHour()*60+startTime.getMinute();
            endMin=endTime.getHour()*60+endTime.getMinute();
            if (startTime.isLessThan(endTime) || startTime.isEqual(endTime)){
                betweenMin=endMin-startMin;
            }else {
                betweenMin=endMin+(1440-startMin);
            }
            betweenTime = new DTime(betweenMin/60,betweenMin%60);
        }

        public int getMin() {
            return betweenMin;
        }
        public DTime getTime() {
            return betweenTime;
        }
        @Override
        public String toString() {
            // toString output always starts with a space; 2:45 reads as " 2 hour and 45 min " and
            // 3:00 as " 3 hour", using the localized words.
            String hourText = betweenTime.getHour()
                    +" "+activity.getResources().getString(R.string.text_hour);
            String and = activity.getResources().getString(R.string.text_and);
            String minText = betweenTime.getMinute()
                    +" "+activity.getResources().getString(R.string.text_min);

            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(" ");
            if(betweenTime.getHour()!=0 && betweenTime.getMinute()!=0){
                stringBuilder
                        .append(hourText)
                        .append(" ").append(and).append(" ")
                        .append(minText).append(" ");
            }else if (betweenTime.getHour()!=0){
                stringBuilder
                        .append(hourText);
            }else if (betweenTime.getMinute()!=0){
                stringBuilder
                        .append(minText);
            }else if(betweenTime.getHour() == 0 && betweenTime.getMinute() == 0){
                stringBuilder
                        .append(minText);
            }
            return stringBuilder.toString();
        }
    }

    /**
     * Plain year/month/day holder used for both Gregorian and Jalali dates, with no range checks.
     * The Parcel constructor reads the fields in the same order that writeToParcel writes them, so
     * that order must stay in step.
     */
    public static class YearMonthDate implements Parcelable, Cloneable {
        private int year;
        private int month;
        private int date;

        public YearMonthDate(int year, int month, int date) {
            this.year = year;
            this.month = month;
            this.date = date;
        }

        protected YearMonthDate(Parcel in) {
            year = in.readInt();
            month = in.readInt();
            date = in.readInt();
        }

        public static final Parcelable.Creator<YearMonthDate> CREATOR = new Parcelable.Creator<YearMonthDate>() {
            @Override
            public YearMonthDate createFromParcel(Parcel in) {
                return new YearMonthDate(in);
            }

            @Override
            public YearMonthDate[] newArray(int size) {
                return new YearMonthDate[size];
            }
        };

        @Override
        protected Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        public int getYear() {
            return year;
        }
        public void setYear(int year) {
            this.year = year;
        }
        public int getMonth() {
            return month;
        }
        public void setMonth(int month) {
            this.month = month;
        }
        public int getDate() {
            return date;
        }
        public void setDate(int date) {
            this.date = date;
        }

        @Override
        public String toString() {
            return getYear()+"/"+getMonth()+"/"+getDate();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(year);
            dest.writeInt(month);
            dest.writeInt(date);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * True when the view has a drawable, except a BitmapDrawable whose bitmap is null.
     */
    public static boolean hasImage(@NonNull ImageView view) {
        Drawable drawable = view.getDrawable();
        boolean hasImage = (drawable != null);

        if (hasImage && (drawable instanceof BitmapDrawable)) {
            hasImage = ((BitmapDrawable)drawable).getBitmap() != null;
        }

        return hasImage;
    }
    public static void focusOnView(final View View) {
        // Asks the parent to give the view focus and bring it into view; a view without a parent
        // throws NullPointerException.
        View.getParent().requestChildFocus(View,View);
    }
    /**
     * Works on the list it is given: entries whose tag is not in tagList are removed from it, and
     * then the first fragment tagged fragmentName is returned, or null.
     */
    public static Fragment getFragmentByTag(List<Fragment> fragmentList, String fragmentName) {
        Fragment f = null;
        for (int i=0 ; i<fragmentList.size() ; i++){
            if (!Operations.tagList.contains(fragmentList.get(i).getTag())) {
                fragmentList.remove(i);
                // Stepping back after a removal keeps the next element from being skipped.
                i--;
            }
        }
        for (int i=0 ; i<fragmentList.size() ; i++){

            if(fragmentList.get(i).getTag().equals(fragmentName)){
                f = fragmentList.get(i);
                break;
            }
        }
        return f;
    }
    /**
     * Treats the managed fragments as a stack ordered by numeric tag. The fragment already
     * carrying fragmentName and every fragment above it are removed, then the new fragment is
     * added over the top survivor, which is hidden. With no survivors the container's content is
     * replaced instead. For example tags 1, 2 and 3 with fragmentName "2" leaves 1 hidden under
     * the new 2.
     */
    public static void addFragment(Fragment mainFragment, Fragment fragment, ViewGroup targetFragmentLayout, String fragmentName, Bundle bundle){

        List<Fragment> fragmentList = mainFragment.getFragmentManager().getFragments();
        FragmentTransaction transaction = null;
        Fragment f;
        for (int i=0 ; i<fragmentList.size() ; i++){
            if (!Operations.tagList.contains(fragmentList.get(i).getTag())) {
                fragmentList.remove(i);
                i--;
            }
        }
        Collections.sort(fragmentList, new Comparator<Fragment>() {
            @Override
            public int compare(Fragment p1, Fragment p2) {
                // Tags are compared as numbers, so a managed tag that is not an integer throws
                // NumberFormatException.
                return Integer.parseInt(p1.getTag())-Integer.parseInt(p2.getTag());
            }
        });
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        for(int i=0 ; i<fragmentList.size() ; i++) {
            if (fragmentName.equals(fragmentList.get(i).getTag())) {
                // Each removal shrinks the list, and j-- holds the index steady, so every entry
                // from i to the end is removed.
                for (int j = i; j < fragmentList.size() ; j++) {
                    transaction = mainFragment.getFragmentManager().beginTransaction();
                    transaction.remove(fragmentList.get(j));
                    transaction.commit();
                    fragmentList.remove(j);j--;
                }
            }
        }
        transaction = mainFragment.getFragmentManager().beginTransaction();
        int anim = R.anim.enter;
        transaction.setCustomAnimations(anim,R.anim.exit);

        // Hiding rather than replacing keeps the previous fragment's state for
        // onBackPressedFragment to show again.
        if (!fragmentList.isEmpty()){
            f = fragmentList.get(fragmentList.size()-1);
            transaction.hide(f);
            transaction.add(targetFragmentLayout.getId(),fragment,fragmentName);
        }else {
            transaction.replace(targetFragmentLayout.getId(),fragment,fragmentName);
        }
        transaction.addToBackStack(null);
        transaction.commit();
        hideKeyboard(mainFragment.getActivity());
    }
    public static void onBackPressedFragment(Fragment mainFragment) {
        // Removes the managed fragment with the highest numeric tag and shows the next highest, in
        // one transaction with the back animations. It needs at least two managed fragments:
        // Collections.max on an empty list throws NoSuchElementException.
        List<Fragment> fragmentList = mainFragment.getFragmentManager().getFragments();
        for (int i=0 ; i<fragmentList.size() ; i++){
            if (!Operations.tagList.contains(fragmentList.get(i).getTag())) {
                fragmentList.remove(i);
                i--;
            }
        }
        FragmentTransaction transaction = mainFragment.getFragmentManager().beginTransaction();
        int anim = R.anim.enter_back;
        Fragment _fragment = Collections.max(fragmentList, new Comparator<Fragment>() {
            @Override
            public int compare(Fragment p1, Fragment p2) {
                return Integer.parseInt(p1.getTag())-Integer.parseInt(p2.getTag());
            }
        });

        transaction.setCustomAnimations(anim,R.anim.exit_back);
        transaction.remove(_fragment);
        fragmentList.remove(_fragment);

        Fragment _fragment1 = Collections.max(fragmentList, new Comparator<Fragment>() {
            @Override
            public int compare(Fragment p1, Fragment p2) {
                return Integer.parseInt(p1.getTag())-Integer.parseInt(p2.getTag());
            }
        });

        transaction.show(_fragment1);
        transaction.commit();
        transaction.setCustomAnimations(anim,R.anim.exit_back);
        hideKeyboard(mainFragment.getActivity());
    }
    /**
     * Commits the caller's transaction: it replaces the container's content with the fragment
     * under the given tag, using the back-direction animations, and adds the change to the back
     * stack.
     */
    public static void goToFragment(int addLayoutToAdd,FragmentTransaction transaction,Fragment fragmentName,String fragmentNameInString){
        int anim = R.anim.enter_back;
        transaction.setCustomAnimations(anim,R.anim.exit_back);
        transaction.replace(addLayoutToAdd,fragmentName,fragmentNameInString);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    // Persian (Jalali) leap years
    public static int[] leapYears = {1210,1214,1218,1222,1226,1230,1234,1238,1243,1247,1251,1255,1259,1263,1267,1271,1276,1280,1284,1288,1292,1296,1300,1304,1309,1313,1317,1321,1325,1329,1333,1337,1342,1346,1350,1354,1358,1362,1366,1370,1375,1379,1383,1387,1391,1395,1399,1403,1408,1412,1416,1420,1424,1428,1432,1436,1441,1445,1449,1453,1457,1461,1465,1469,1474,1478,1482,1486,1490,1494,1498};

    public static int filter_day_recently=30;
    public static int filter_least_day_appointment=3;
    public static int filter_least_month_appointment=3;

    public static int filter_month_no_appointment=1;
    public static int filter_year_no_appointment=0;
    public static int filter_day_near_birthday=0;
    public static int filter_week_near_birthday=1;

    public static int filter_startDate=0;
    public static int filter_endDate=0;
    public static int filter_service=0;
    public static int filter_status=0;

    /**
     * Scratch state for the Jalali conversion: JD2JG fills gY, gM and gD, JalCal fills march and
     * leap, and JD2Jal fills jY, jM and jD. GregorianToPersian reads jY, jM and jD right after
     * JD2Jal returns, and concurrent conversions would share these fields.
     */
    private static int jY, jM, jD, gY, gM, gD,leap;
    private static int march;

    /**
     * Converts a Gregorian date to Jalali; for example 2024-03-20 gives 1403/1/1. JG2JD supplies
     * the day number, and JD2Jal splits it into a Jalali year, month and day.
     */
    public static YearMonthDate GregorianToPersian(int Year, int Month, int Day)
    {
        {
            int jdn = JG2JD(Year, Month, Day,0);
            JD2Jal(jdn);
            YearMonthDate y=new YearMonthDate(jY, jM, jD);
            return y;
        }
    }
    /**
     * k counts days from the Nowruz of the Gregorian year that JD2JG finds. Both jdn and m come
     * from JG2JD, so k is a plain day difference. Months 1 to 6 have 31 days (k 0 to 185), and
     * months 7 onward have 30.
     */
    private static void JD2Jal(int jdn) {
        JD2JG(jdn, 0);

        jY = gY - 621;

        JalCal(jY);

        int m = JG2JD(gY, 3, march, 0);

        int k = jdn - m;

        if (k >= 0)
            if (k <= 185) {

                // With k = 40, the month is 1 + 40/31 = 2 and the day is 40 % 31 + 1 = 10.
                jM = 1 + (k / 31);

                jD = (k % 31) + 1;

                return;
            } else
                k -= 186;
        else {
            // A date before Nowruz belongs to the previous Jalali year. Adding 179, or 180 when
            // leap is 1, turns k into days since that year's month 7 began. For example, with leap
            // 0 from 1403, 2024-03-19 gives k = -1, which becomes 178: month 7 + 178/30 = 12, day
            // 178 % 30 + 1 = 29, in 1402.
            jY -= 1;
            k += 179;
            if (leap == 1) k += 1;
        }
        jM = 7 + (k / 30);

        jD = (k % 30) + 1;
    }
    /**
     * Walks the Breaks table, adding leap days for each full span before jy, to find march, the
     * March day of Nowruz in Gregorian year jy + 621. It also finds leap, the year's position in
     * its four-year cycle, from 0 to 4. For 1403 this gives march 20 and leap 0. For a year at or
     * beyond the last break, the loop never matches and both values stay 0.
     */
    private static void JalCal(int jy) {
        march = 0;
        leap = 0;

        // Jalali years starting the 33-year rule.
        int[] Breaks = {-61, 9, 38, 199, 426, 686, 756, 818, 1111,
                1181, 1210, 1635, 2060, 2097, 2192, 2262, 2324, 2394, 2456, 3178};

        gY = jy + 621;

        int leapJ = -14;

        int jp = Breaks[0];

        int jm, jump = 0;

        int leapG;

        for (int j = 1; j <= 19; j++) {
            jm = Breaks[j];

            jump = jm - jp;

            if (jy < jm) {

                int N = jy - jp;
                // Eight leap years for each full 33-year cycle, plus one per four years of the
                // partial cycle.
                leapJ = leapJ + (N / 33) * 8
                        + (((N % 33) + 3) / 4);
                if (jump % 33 == 4 && jump - N == 4)
                    leapJ++;

                // Gregorian leap days to the same point, so march is Nowruz's offset from 20 March
                // after the two leap counts are balanced; for 1403 both counts are 341.
                leapG = (gY / 4) - ((((gY / 100) + 1) * 3) / 4) - 150;

                march = 20 + leapJ - leapG;

                // Near the end of a span whose length is not a multiple of 33, N is shifted so the
                // cycle position lines up with the next span.
                if ((jump - N) < 6)
                    N = N - jump + (((jump + 4) / 33) * 33);

                leap = ((((N + 1) % 33) - 1) % 4);

                // When (N + 1) is a multiple of 33, the expression is -1 % 4, which is -1, so it
                // is mapped to 4.
                if (leap == -1) {
                    leap = 4;
                }

                break;
            } else {
                leapJ = leapJ + (jump / 33) * 8 + ((jump % 33) / 4);
                jp = jm;
            }
        }
    }
    /**
     * Integer day-number-to-date arithmetic writing gD, gM and gY; gmod 0 applies the Gregorian
     * century correction, and any other value leaves it out.
     */
    private static void JD2JG(int jdn, int gmod){
        int j, i, gd, gm, gy;

        j = (4 * jdn) + 139361631;
        if (gmod == 0)
            j += ((((4 * jdn) + 183187720) / 146097) * 3 / 4 * 4) - 3908;

        i = (5 * ((j % 1461) / 4)) + 308;

        gd = ((i % 153) / 5) + 1;

        gm = (((i / 153)) % 12) + 1;

        gy = (j / 1461) - 100100 + ((8 - gm) / 6);

        gD = gd;
        gM = gm;
        gY = gy;
    }
    /**
     * Day number from a year, month and day; the second block applies only when gmod is 0. Callers
     * here use the result only through differences between two calls, as in JD2Jal.
     */
    private static int JG2JD(int gy, int gm, int gd, int gmod) {
        int a = (gm - 14) / 12;
        int d = ((gy + 4800 + a) * 1461) / 4
                + ((gm - 2 - a * 12) * 367) / 12
                - ((gy + 4900 + a) / 100) * 3 / 4
                + gd - 32075;

        if (gmod == 0) {
            d = d - ((gy + 100100 + ((gm - 8) / 6)) / 100) * 3 / 4 + 752;
        }
        return d;
    }
    /**
     * Standard day-number conversion. Day numbers from 2299161, the first day of the Gregorian
     * calendar, use the Gregorian branch; earlier ones use the Julian calendar. For example
     * 2460390 traces to b 69, c 24 and d 1, giving 2024-03-20.
     */
    public static GregorianDate jdnToCivil(long jdn) {
        if (jdn > 2299160L) { // Gregorian calendar
            long a, b, c, d;

            a = jdn + 68569;
            b = (4 * a) / 146097;
            a = a - ((146097 * b + 3) / 4);
            c = (4000 * (a + 1)) / 1461001;
            a = a - ((1461 * c) / 4) + 31;
            d = (80 * a) / 2447;
            int day = (int) (a - ((2447 * d) / 80));
            a = d / 11;
            int month = (int) (d + 2 - (12 * a));
            int year = (int) (100 * (b - 49) + c + a);
            return new GregorianDate(year, month, day);
        } else {
            return jdnToJulian(jdn);
        }
    }
    public static GregorianDate jdnToJulian(long jdn) {
        long a, b, c, d, e, m;
        a = jdn + 1402;
        b = (a - 1) / 1461;
        c = a - (1461 * b);
        d = ((c - 1) / 365) - (c / 1461);
        e = c - (365 * d) + 30;
        m = (80 * e) / 2447;
        int day = (int) (e - ((2447 * m) / 80));
        e = m / 11;
        int month = (int) (m + 2 - (12 * e));
        int year = (int) (4 * b + d + e - 4716);
        return new GregorianDate(year, month, day);
    }

    /**
     * Returns an astronomical day number using the 2820-year cycle; months 1 to 7 start after
     * (month-1)*31 days and later months after (month-1)*30+6. For example 1403/1/1 gives epyear
     * 1403 and 1 + 339 + 511730 + 1948320 = 2460390, which jdnToCivil turns into 2024-03-20.
     */
    public static long persianToJdn(int year, int month, int day) {

        if (year >= 0) {
            year -= 474;
        } else {
            year -= 473;
        }
        long epyear = (year % 2820L) + 474;

        long fdoty = 0L;
        if (month <= 7) {
            fdoty = (month - 1) * 31;
        } else {
            fdoty = ((month - 1) * 30) + 6;
        }

        long n = fdoty + day + ((682 * epyear - 110) / 2816) + (365 * (epyear - 1))
                + ((year / 2820) * 1029983L) + 1948320;
        return n;
    }
    /**
     * The last four characters are dropped, so the rest must read yyyy-MM-dd HH:mm; it is parsed
     * as UTC and re-rendered in mTimeZone. The short form gives a full Jalali "y/M/d HH:mm" for
     * zone IDs containing "Tehran", otherwise "yyyy/MM/dd HH:mm". The long form depends on
     * HandyDateMode instead. For example "2024-03-20 08:30" in a UTC+03:30 zone becomes 12:00,
     * shown as "1403/1/1 12:00". A parse failure propagates as ParseException.
     */
    public static String getDateTime(String s, TimeZone mTimeZone, boolean isShort) throws ParseException {
        SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd HH:mmZ", Locale.US);
        s = s.substring(0, s.length() - 4);
        Date parsed = sourceFormat.parse(s + "+0000"); // => Date is in UTC now
        long convertedTimeMS=parsed.getTime();

        sourceFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String sourceString = sourceFormat.format(new Date(convertedTimeMS));

        //change time zone for this
        String timeZone = mTimeZone.getID();
        sourceFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        sourceFormat.setTimeZone(mTimeZone);
        sourceString = sourceFormat.format(new Date(convertedTimeMS));


        if (isShort) {
            if(timeZone.contains("Tehran")){
                YearMonthDate date=new YearMonthDate(Integer.parseInt(sourceString.substring(0, 4)),Integer.parseInt(sourceString.substring(5, 7)),Integer.parseInt(sourceString.substring(8, 10)));

                date=Operations.GregorianToPersian(date.getYear(),date.getMonth(),date.getDate());

                sourceString = date.getYear()+"/"+date.getMonth()+"/"+date.getDate()+" "+sourceString.substring(11, 16);
            }else {
                sourceString = sourceString.substring(0, 16);
                sourceString = sourceString.replace('-','/');
            }
        }else {
            if (HandyDateMode == 1) {
                YearMonthDate date=new YearMonthDate(Integer.parseInt(sourceString.substring(0, 4)),Integer.parseInt(sourceString.substring(5, 7)),Integer.parseInt(sourceString.substring(8, 10)));
                date=Operations.GregorianToPersian(date.getYear(),date.getMonth(),date.getDate());
                // year % 100 shortens 1403 to 03, which prints as "3", so the result reads "3/1/1
                // 12:00".
                sourceString = (date.getYear()%100)+"/"+date.getMonth()+"/"+date.getDate()+" "+sourceString.substring(11, 16);
            } else {
                sourceString = sourceString.substring(0, 16);
                sourceString = sourceString.replace('-','/');
            }
        }
        return sourceString;
    }





    /**
     * Turns each run of ASCII digits into Persian digits, so "10:30" gives "۱۰:۳۰". When a run has
     * a Latin letter right before it, two before it, or right after it, the string is returned at
     * once, keeping earlier runs converted; "12 x3" gives "۱۲ x3". Null and empty strings are
     * returned unchanged.
     */
    public static String ReplaceNumEnToFa(String s) {
        if (s == null || s.equals("")) return s;
        char[] chars = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
        int i = indexOfAny(s, chars);
        int firstIndex = -1;
        while (i >= 0) {
            firstIndex = i;
            if (i > 0 && ((s.charAt(i - 1) >= 'a' && s.charAt(i - 1) <= 'z') || (s.charAt(i - 1) >= 'A' && s.charAt(i - 1) <= 'Z')))
                return s;

            if (i > 1 && ((s.charAt(i - 2) >= 'a' && s.charAt(i - 2) <= 'z') || (s.charAt(i - 2) >= 'A' && s.charAt(i - 2) <= 'Z')))
                return s;

            i++;
            while (i < s.length() && s.charAt(i) >= '0' && s.charAt(i) <= '9') {
                i++;
            }
            i--;

            if (i < s.length() - 1 && ((s.charAt(i + 1) >= 'a' && s.charAt(i + 1) <= 'z') || (s.charAt(i + 1) >= 'A' && s.charAt(i + 1) <= 'Z')))
                return s;

            for (int j = firstIndex; j <= i; j++) {
                switch (s.charAt(j)) {
                    case '0':
                        // Each swap removes one character and inserts one, so the length and the
                        // indices j and i stay valid.
                        s = s.substring(0, j) + s.substring(j + 1);
                        s = s.substring(0, j) + "۰" + s.substring(j);
                        break;
                    case '1':
                        s = s.substring(0, j) + s.substring(j + 1);
                        s = s.substring(0, j) + "۱" + s.substring(j, s.length());
                        break;
                    case '2':
                        s = s.substring(0, j) + s.substring(j + 1);
                        s = s.substring(0, j) + "۲" + s.substring(j, s.length());
                        break;
                    case '3':
                        s = s.substring(0, j) + s.substring(j + 1);
                        s = s.substring(0, j) + "۳" + s.substring(j, s.length());
                        break;
                    case '4':
                        s = s.substring(0, j) + s.substring(j + 1);
                        s = s.substring(0, j) + "۴" + s.substring(j, s.length());
                        break;
                    case '5':
                        s = s.substring(0, j) + s.substring(j + 1);
                        s = s.substring(0, j) + "۵" + s.substring(j, s.length());
                        break;
                    case '6':
                        s = s.substring(0, j) + s.substring(j + 1);
                        s = s.substring(0, j) + "۶" + s.substring(j, s.length());
                        break;
                    case '7':
                        s = s.substring(0, j) + s.substring(j + 1);
                        s = s.substring(0, j) + "۷" + s.substring(j, s.length());
                        break;
                    case '8':
                        s = s.substring(0, j) + s.substring(j + 1);
                        s = s.substring(0, j) + "۸" + s.substring(j, s.length());
                        break;
                    case '9':
                        s = s.substring(0, j) + s.substring(j + 1);
                        s = s.substring(0, j) + "۹" + s.substring(j, s.length());
                        break;
                }
            }
            // The search restarts from the beginning, but converted runs no longer match, so the
            // loop ends once no ASCII digit remains.
            i = indexOfAny(s, chars);
        }
        return s;
    }
    /**
     * Returns the index of the first character of str that appears in searchChars, or -1 for an
     * empty string, an empty set or no match.
     */
    public static int indexOfAny(String str, char[] searchChars) {
        if (str.isEmpty() || isEmpty(searchChars)) {
            return -1;
        }

        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            for (int j = 0; j < searchChars.length; j++) {
                if (searchChars[j] == ch) {
                    return i;
                }
            }
        }
        return -1;
    }
    public static boolean isEmpty(char[] array) {
        return array == null || array.length == 0;
    }


    /**
     * Counts the staff with isSelected set, in the same pass order that SelectedStaffs uses.
     */
    public static int countOfSelectedStaff(ArrayList<Staff> staffs1){
        int count = 0;
        for (int i=0 ; i<staffs1.size() ; i++){
            if(staffs1.get(i).isSelected){
                count+=1;
            }
        }
        return count;
    }
    /**
     * Returns a new list of the selected staff in their original order; the Staff objects
     * themselves are shared with the input list.
     */
    public static ArrayList<Staff> SelectedStaffs(ArrayList<Staff> staffs1){
        ArrayList<Staff> staffs = new ArrayList<>();
        for (int i=0 ; i<staffs1.size() ; i++){
            if(staffs1.get(i).isSelected){
                staffs.add(staffs1.get(i));
            }
        }
        return staffs;
    }
    /**
     * Returns the first group with a matching id, or null.
     */
    public static GroupService getGroupService(int id, ArrayList<GroupService> arrayList) {
        GroupService groupService=null;
        for (int i = 0 ; i<arrayList.size() ; i++){
            if(arrayList.get(i).id==id){
                groupService = arrayList.get(i);
                break;
            }
        }
        return groupService;
    }
    /**
     * Same first-match search as getGroupService, over service types.
     */
    public static ServiceType getServiceType(int id,ArrayList<ServiceType> arrayList) {
        ServiceType groupService=null;
        for (int i = 0 ; i<arrayList.size() ; i++){
            if(arrayList.get(i).id==id){
                groupService = arrayList.get(i);
                break;
            }
        }
        return groupService;
    }
    /**
     * Long toast with the custom layout and the sans_light font, at the bottom centre of the
     * screen.
     */
    public static void showToast(String text, Activity activity) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast, null);
        TextView _text = layout.findViewById(R.id.text);
        _text.setText(text);
        _text.setTypeface(Operations.sans_light);
        Toast toast = new Toast(activity);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }
    /**
     * Adds the two times as minutes without wrapping at midnight; for example 23:30 plus 1:00
     * gives 24:30.
     */
    public static DTime addTwoTime(DTime time1,DTime time2){
        int minute1=time1.getHour()*60+time1.getMinute();
        int minute2=time2.getHour()*60+time2.getMinute();
        int minuteAdd = minute1+minute2;
        DTime time=new DTime(minuteAdd/60,minuteAdd%60);
        return time;
    }

    /**
     * endSlot counts 15-minute slots from 0, so the length is (endSlot+1)*15 minutes. For example
     * start 10:50 with endSlot 2 gives hourAdd 0 and _minute 45; minuteAdd is 95, which carries
     * one hour and leaves 35, giving 11:35. minuteAdd is at most 59 + 60, so one subtraction of 60
     * is enough; the hour is not wrapped at 24.
     */
    public static DTime getEndTime(DTime startTime1, int endSlot){
        DTime endTime=new DTime(startTime1.getHour(),startTime1.getMinute());
        int hourAdd = endSlot/4,_minute = (endSlot % 4)*15+15;

        int minuteAdd = startTime1.getMinute()+_minute;
        if(minuteAdd>=60){
            hourAdd += minuteAdd/60;
            minuteAdd = minuteAdd-60;
        }

        endTime.setHour(startTime1.getHour()+hourAdd);
        endTime.setMinute(minuteAdd);
        return endTime;
    }
    /**
     * Same slot convention as getEndTime: 0 gives 15 minutes, 3 gives 60.
     */
    public static int getMinuteDuration(int currentDuration){
        return (currentDuration+1)*15;
    }
    /**
     * Index 0 is Saturday; out-of-range indexes return the text "null". Its two-word names use a
     * plain space, unlike getDayOfWeek, so names from the two methods do not compare equal.
     */
    public static String getDayOfWeekName(int i) {
        switch (i){
            case 0:return "شنبه";
            case 1:return "یکشنبه";
            case 2:return "دوشنبه";
            case 3:return "سه شنبه";
            case 4:return "چهارشنبه";
            case 5:return "پنجشنبه";
            case 6:return "جمعه";
        }
        return "null";
    }
    /**
     * Inverse of getMonthName for the Jalali months; an unknown name gives 0.
     */
    public static int getMonthNum(String monthName){
        switch (monthName){
            case "فروردین":return 1;
            case "اردیبهشت":return 2;
            case "خرداد":return 3;
            case "تیر":return 4;
            case "مرداد":return 5;
            case "شهریور":return 6;
            case "مهر":return 7;
            case "آبان":return 8;
            case "آذر":return 9;
            case "دی":return 10;
            case "بهمن":return 11;
            case "اسفند":return 12;
        }
        return 0;
    }
    /**
     * One-based, with 1 as Saturday; the two-word names are joined with a zero-width non-joiner,
     * and an out-of-range index gives "default".
     */
    public static String getDayOfWeek(int i) {
        switch (i){
            case 1:return "شنبه";
            case 2:return "یکشنبه";
            case 3:return "دوشنبه";
            case 4:return "سه\u200cشنبه";
            case 5:return "چهارشنبه";
            case 6:return "پنج\u200cشنبه";
            case 7:return "جمعه";
        }
        return "default";
    }
    /**
     * Jalali month names for 1 to 12; other values return the text "null".
     */
    public static String getMonthName(int month){
        switch (month){
            case 1:return "فروردین";
            case 2:return "اردیبهشت";
            case 3:return "خرداد";
            case 4:return "تیر";
            case 5:return "مرداد";
            case 6:return "شهریور";
            case 7:return "مهر";
            case 8:return "آبان";
            case 9:return "آذر";
            case 10:return "دی";
            case 11:return "بهمن";
            case 12:return "اسفند";
        }
        return "null";
    }
    /**
     * Lunar Hijri month names for 1 to 12; other values return "null".
     */
    public static String getMonthNameHijri(int month){
        switch (month){
            case 1:return "محرم";
            case 2:return "صفر";
            case 3:return "ربیع الاول";
            case 4:return "ربیع الثانی";
            case 5:return "جمادی الاول";
            case 6:return "جمادی الثانی";
            case 7:return "رجب";
            case 8:return "شعبان";
            case 9:return "رمضان";
            case 10:return "شوال";
            case 11:return "ذوالقعده";
            case 12:return "ذوالحجه";
        }
        return "null";
    }
    /**
     * English Gregorian month names for 1 to 12; other values return "null".
     */
    public static String getMonthNameMiladi(int month){
        switch (month){
            case 1:return "January";
            case 2:return "February";
            case 3:return "March";
            case 4:return "April";
            case 5:return "May";
            case 6:return "June";
            case 7:return "July";
            case 8:return "August";
            case 9:return "September";
            case 10:return "October";
            case 11:return "November";
            case 12:return "December";
        }
        return "null";
    }

    /**
     * Runs only when the device is connected: an empty POST to apiSeenNotification plus the id is
     * sent on a new thread, and its response and any error are ignored. The
     * "show_notification_number" broadcast goes out at once, without waiting for the request.
     */
    public static void seenNotification(int idNotification,Activity activity) {
        if (Connectivity.isConnected(activity)) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        HttpBase httpBase = new HttpBase();
                        RequestBody formBody = new FormBody.Builder()
                                .build();
                        Request request = new Request.Builder()
                                .url(httpBase.apiSeenNotification+idNotification)
                                .post(formBody)
                                .build();
                        httpBase.mClient.newCall(request).execute();
                    } catch (Exception e) {
                    }
                }
            });
            thread.start();
            activity.sendBroadcast(new Intent("show_notification_number"));
        }
    }
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager)   activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * GradientDrawable reads the radii as top-left, top-right, bottom-right, bottom-left pairs. So
     * cornerBottomLeft rounds the top-left corner, cornerBottomRight the top-right, cornerTopRight
     * the bottom-right and cornerTopLeft the bottom-left. The stroke is always gray_3, with stroke
     * as its width.
     */
    public static void setBackgroundCorner(Activity activity,View view,int solid,int stroke,float cornerBottomLeft,float cornerBottomRight,float cornerTopRight,float cornerTopLeft){
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(solid);
        float[] corners = {
                cornerBottomLeft,cornerBottomLeft,
                cornerBottomRight,cornerBottomRight,
                cornerTopRight,cornerTopRight,
                cornerTopLeft,cornerTopLeft
        };

        shape.setCornerRadii(corners);

        shape.setStroke(stroke, activity.getResources().getColor(R.color.gray_3));

        view.setBackground(shape);
    }

    /**
     * Parses "H:MM" text around the first colon; "09:05" gives 9 and 5, and "00:00" gives 0 and 0.
     * Text without a colon, or with nothing after it, throws StringIndexOutOfBoundsException.
     */
    public static DTime getTime(String timeString){
        String HH=timeString.substring(0,timeString.indexOf(":"));
        String MM=timeString.substring(timeString.indexOf(":")+1);
        // Integer.parseInt already accepts leading zeros, so dropping one here leaves the parsed
        // value the same.
        if(HH.length()>1 && HH.substring(0,1).equals("0")){
            HH=HH.replaceFirst("0","");
        }
        if(MM.substring(0,1).equals("0")){
            MM=MM.replaceFirst("0","");
        }
        int hour=Integer.parseInt(HH);
        int minute=Integer.parseInt(MM);
        return new DTime(hour,minute);
    }

    public static final int TIME_CHANGE_PHONE_CODE=60;
    public static String pictureNameCache="picture.jpg";

    public static float ratio = 1.776f;
    public static int chatId=-1;
}
