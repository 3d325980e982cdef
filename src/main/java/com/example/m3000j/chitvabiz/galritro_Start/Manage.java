/*
 * Fills shared static state in Operations once the app process starts, so other code can read it
 * without setting it up again. Android calls attachBaseContext first, which installs MultiDex, and
 * then onCreate. onCreate loads the typefaces from assets, stores this instance in the static
 * context field and sets the selected date to today in the Persian calendar. It then rebuilds the
 * three price types and the array of their names, and gives each tag field a string value before
 * appending it to tagList. The order of tagList follows the order of the add calls, not the order
 * of the values.
 */
package com.example.m3000j.chitvabiz.galritro_Start;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;

import androidx.multidex.MultiDex;

import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.galritro_Model.DateModel;
import com.example.m3000j.chitvabiz.galritro_Model.PriceType;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;

import java.util.Date;

/*

    this class is always activate

 */

public class Manage extends Application {


    //everytime that using in application
    public static Context context;


    /**
     * Android runs Application.onCreate before any activity, service or receiver is created, so
     * the statics set here are ready when those components read them.
     */
    @Override
    public void onCreate() {
        super.onCreate();


        //fonts

        Operations.sans_light = Typeface.createFromAsset(getApplicationContext().getAssets(), "font/IRANSansMobile_Light.ttf");

        // createFromAsset reads the file from the assets/font folder and throws a RuntimeException
        // if it is missing or misnamed. A failure here stops the app from starting, so each path
        // must match the asset file name exactly.
        Operations.sans = Typeface.createFromAsset(getApplicationContext().getAssets(), "font/IRANSansMobile.ttf");

        Operations.sans_medium  = Typeface.createFromAsset(getApplicationContext().getAssets(), "font/IRANSansMobile_Medium.ttf");

        Operations.styley = Typeface.createFromAsset(getApplicationContext().getAssets(), "font/styley.ttf");

        Operations.sans_bold = Typeface.createFromAsset(getApplicationContext().getAssets(), "font/IRANSansMobile_Bold.ttf");

        // The FaNum files are separate assets from the plain IRANSansMobile ones and are loaded
        // into their own fields, sans_fa and sans_fa_medium.
        Operations.sans_fa = Typeface.createFromAsset(getApplicationContext().getAssets(), "font/IRANSansMobile(FaNum).ttf");

        Operations.sans_fa_medium = Typeface.createFromAsset(getApplicationContext().getAssets(), "font/IRANSansMobile(FaNum)_Medium.ttf");



        // Reset to -1 on every process start, so no value from an earlier run is kept in memory.
        Operations.chatId = -1;


        // Both literals are floats, so the result is 1.776; with int literals the division would
        // truncate to 1.
        Operations.ratio = 1776f / 1000f;



        // Kept in a static field for code that has no Context of its own; anything that reads it
        // before this line runs sees null.
        context = this;

        Operations.pictureNameCache = "picture.jpg";


        //selected Date By User , Todays date is default
        Date date = new Date();
        // Date.getYear() returns the year minus 1900 and getMonth() counts from 0, so both are
        // shifted before conversion; a getMonth() of 0 becomes month 1. The date uses the device's
        // default time zone.
        Operations.YearMonthDate today = Operations.GregorianToPersian(1900 + date.getYear(), 1 + date.getMonth(), date.getDate());

        // selected_Date starts as today's Persian date until other code replaces it.
        Operations.selected_Date = new DateModel();
        Operations.selected_Date.setDate(today);




        //priceType
        Operations.isFirstWeekAdapter = true;
        // The list is static, so it is cleared before the adds; this keeps it at exactly three
        // entries.
        Operations.priceTypeList.clear();

        PriceType priceType1 = new PriceType();
        priceType1.name = getResources().getString(R.string.fixed);
        // The type codes are the int constants declared at the end of this class: fixed is 1, free
        // is 2 and startFrom is 3.
        priceType1.type = fixed;
        Operations.priceTypeList.add(priceType1);

        PriceType priceType2 = new PriceType();
        priceType2.name = getResources().getString(R.string.free);
        priceType2.type = free;
        Operations.priceTypeList.add(priceType2);

        PriceType priceType3 = new PriceType();
        priceType3.name = getResources().getString(R.string.start_from);
        priceType3.type = startFrom;
        Operations.priceTypeList.add(priceType3);


        // The array is sized from the list and filled in the same order, so priceTypes[i] is the
        // name of priceTypeList.get(i): index 0 fixed, 1 free, 2 start from.
        Operations.priceTypes = new String[Operations.priceTypeList.size()];

        for(int i = 0; i < Operations.priceTypeList.size(); i++){
            Operations.priceTypes[i] = Operations.priceTypeList.get(i).name;
        }



        //tags, each section's values are registered in tagList
        Operations.tagList.clear();



        // The tags are strings, not ints; these first five, "0" to "4", are appended in this order
        // as the first entries of tagList.
        Operations.Appointments = "0";
        Operations.Sales = "1";
        Operations.Add = "2";
        Operations.Clients = "3";
        Operations.More = "4";

        Operations.tagList.add(Operations.Appointments);
        Operations.tagList.add(Operations.Sales);
        Operations.tagList.add(Operations.Add);
        Operations.tagList.add(Operations.Clients);
        Operations.tagList.add(Operations.More);


        Operations.RegisterUser = "100";
        Operations.VerifyUser = "101";

        Operations.SendDocuments = "102";
        Operations.SendContactInfo = "103";
        Operations.SendLocation = "104";
        Operations.SendBusinessImage = "105";

        Operations.AddStaff = "106";


        Operations.OpeningHourInSignUp = "107";
        // The value "109" is assigned before "108", and the add calls follow the same order, so
        // tagList holds 107, 109, 108 in that order.
        Operations.OpeningCalendarInSignUp = "109";
        Operations.ServicesInSignUp = "108";

        Operations.AddGroupServiceInSignUp = "110";
        Operations.AddChildServiceInSignUp = "111";
        Operations.AddPriceOptionInSignUp = "112";
        Operations.StaffRequiredForServiceInSignUp = "113";





        Operations.tagList.add(Operations.RegisterUser);
        Operations.tagList.add(Operations.VerifyUser);
        Operations.tagList.add(Operations.SendDocuments);
        Operations.tagList.add(Operations.SendContactInfo);
        Operations.tagList.add(Operations.SendLocation);
        Operations.tagList.add(Operations.SendBusinessImage);
        Operations.tagList.add(Operations.AddStaff);
        Operations.tagList.add(Operations.OpeningHourInSignUp);
        Operations.tagList.add(Operations.OpeningCalendarInSignUp);
        Operations.tagList.add(Operations.ServicesInSignUp);
        Operations.tagList.add(Operations.AddGroupServiceInSignUp);
        Operations.tagList.add(Operations.AddChildServiceInSignUp);
        Operations.tagList.add(Operations.AddPriceOptionInSignUp);
        Operations.tagList.add(Operations.StaffRequiredForServiceInSignUp);




        Operations.FilterAppointments = "200";
        Operations.AppointmentDetail = "201";
        Operations.SetTimeReservationInAppointment = "202";
        Operations.Notifications = "203";
        // These four-digit values begin with 200 and follow the three-digit 200-range tags, and
        // all ten are added in the order assigned.
        Operations.ClientProfileInAppointmentDetail = "2000";
        Operations.SelectServiceInAppointmentDetail = "2001";
        Operations.SetNewServiceInAppointmentDetail = "2002";
        Operations.SelectStaffInAppointmentDetail = "2003";
        Operations.SetPrice = "2004";
        Operations.ClientMoreAppointmentInAppointmentDetail = "2005";



        Operations.tagList.add(Operations.FilterAppointments);
        Operations.tagList.add(Operations.AppointmentDetail);
        Operations.tagList.add(Operations.SetTimeReservationInAppointment);
        Operations.tagList.add(Operations.Notifications);
        Operations.tagList.add(Operations.ClientProfileInAppointmentDetail);
        Operations.tagList.add(Operations.SelectServiceInAppointmentDetail);
        Operations.tagList.add(Operations.SetNewServiceInAppointmentDetail);
        Operations.tagList.add(Operations.SelectStaffInAppointmentDetail);
        Operations.tagList.add(Operations.SetPrice);
        Operations.tagList.add(Operations.ClientMoreAppointmentInAppointmentDetail);



        /////////////////////////////////////////////////////////////////////////////////////////////

        Operations.Income = "300";

        // NewSale, Charge and Deposit are all "302", so tagList gets that string three times. The
        // add calls put Wallet ("301") before Income ("300").
        Operations.NewSale = "302";
        Operations.Wallet = "301";

        Operations.Charge = "302";
        Operations.Deposit = "302";


        // SelectServiceInSale and SelectStaffInSale take the four-digit values 3000 and 3001.
        Operations.SelectServiceInSale = "3000";
        Operations.SelectStaffInSale = "3001";



        Operations.tagList.add(Operations.Wallet);
        Operations.tagList.add(Operations.Income);
        Operations.tagList.add(Operations.NewSale);
        Operations.tagList.add(Operations.Charge);
        Operations.tagList.add(Operations.Deposit);
        Operations.tagList.add(Operations.SelectServiceInSale);
        Operations.tagList.add(Operations.SelectStaffInSale);


        /////////////////////////////////////////////////////////////////////////////////////////////


        Operations.SetAppointment = "400";
        Operations.SetNewService = "401";
        Operations.SetTimeReservation = "402";
        Operations.ClientProfileInAppointment = "4000";
        Operations.SelectService = "4001";
        Operations.SelectStaffForTimeReserve = "4002";

        // The add order here differs from the assignment order: tagList gets 4001, 4002, 401, 402,
        // 400, 4000.
        Operations.tagList.add(Operations.SelectService);
        Operations.tagList.add(Operations.SelectStaffForTimeReserve);
        Operations.tagList.add(Operations.SetNewService);
        Operations.tagList.add(Operations.SetTimeReservation);
        Operations.tagList.add(Operations.SetAppointment);
        Operations.tagList.add(Operations.ClientProfileInAppointment);


        /////////////////////////////////////////////////////////////////////////////////////////////


        Operations.ClientProfile = "500";
        Operations.Filters = "501";
        Operations.FiltersDetail = "502";
        Operations.AddClient = "503";
        Operations.SetAppointmentInClient = "504";
        Operations.ClientMoreAppointment = "505";
        Operations.ClientMorePayment = "506";
        Operations.AppointmentDetailInClient = "507";


        Operations.tagList.add(Operations.ClientProfile);
        Operations.tagList.add(Operations.Filters);
        Operations.tagList.add(Operations.FiltersDetail);
        Operations.tagList.add(Operations.AddClient);
        Operations.tagList.add(Operations.SetAppointmentInClient);
        Operations.tagList.add(Operations.ClientMoreAppointment);
        Operations.tagList.add(Operations.ClientMorePayment);
        Operations.tagList.add(Operations.AppointmentDetailInClient);


        /////////////////////////////////////////////////////////////////////////////////////////////

        Operations.Portofolio = "600";
        // All nine fields in this group hold "600", so tagList contains "600" nine times and a
        // lookup by value cannot tell these fields apart.
        Operations.ReviewsAndRatings = "600";
        Operations.StatisticsAndReports = "600";
        Operations.BusinessProfile = "600";
        Operations.StaffMembersProfile = "600";
        Operations.Services = "600";
        Operations.Marketing = "600";
        Operations.BlogPager = "600";
        Operations.SupportAndFaq = "600";


        Operations.tagList.add(Operations.Portofolio);
        Operations.tagList.add(Operations.ReviewsAndRatings);
        Operations.tagList.add(Operations.StatisticsAndReports);
        Operations.tagList.add(Operations.BusinessProfile);
        Operations.tagList.add(Operations.StaffMembersProfile);
        Operations.tagList.add(Operations.Services);
        Operations.tagList.add(Operations.Marketing);
        Operations.tagList.add(Operations.BlogPager);
        Operations.tagList.add(Operations.SupportAndFaq);


        /////////////////////////////////////////////////////////////////////////////////////////////

        Operations.InviteClients = "6000";
        // Values repeat inside this group: "6000" three times, "6001" three times and "6002" three
        // times. Each field is still added separately.
        Operations.SharePhotoesFlayer = "6000";
        Operations.ShareImage = "6000";
        Operations.ShareToSocialMedia = "6001";
        Operations.FiltersInInviteClients = "6001";
        Operations.FiltersDetailInInviteClients = "6002";
        Operations.CustomizeAndShare = "6001";
        Operations.ChooseText = "6002";
        Operations.ChooseBackground = "6002";


        Operations.tagList.add(Operations.InviteClients);
        Operations.tagList.add(Operations.SharePhotoesFlayer);
        Operations.tagList.add(Operations.ShareImage);
        Operations.tagList.add(Operations.ShareToSocialMedia);
        Operations.tagList.add(Operations.FiltersInInviteClients);
        Operations.tagList.add(Operations.FiltersDetailInInviteClients);
        Operations.tagList.add(Operations.CustomizeAndShare);
        Operations.tagList.add(Operations.ChooseText);
        Operations.tagList.add(Operations.ChooseBackground);


        /////////////////////////////////////////////////////////////////////////////////////////////


        Operations.BusinessInfo = "700";
        // All four fields in this group share "700", so tagList gets "700" four times.
        Operations.BusinessPicture = "700";
        Operations.OpeningHour = "700";
        Operations.BankInfo = "700";

        Operations.tagList.add(Operations.BusinessInfo);
        Operations.tagList.add(Operations.BusinessPicture);
        Operations.tagList.add(Operations.OpeningHour);
        Operations.tagList.add(Operations.BankInfo);


        /////////////////////////////////////////////////////////////////////////////////////////////

        Operations.OpeningCalendar = "7000";
        // OpeningCalendar is "7000", which differs from OpeningCalendarInSignUp ("109").
        Operations.tagList.add(Operations.OpeningCalendar);

        /////////////////////////////////////////////////////////////////////////////////////////////


        Operations.AddGroupService = "6000";
        // The line above sets AddGroupService to "6000", the same value as InviteClients and later
        // AddNewStaffMember. AddChildService and AddPriceOption likewise repeat "6001" and "6002"
        // from the invite group.
        Operations.AddChildService = "6001";
        Operations.AddPriceOption = "6002";
        Operations.StaffRequiredForService = "6003";

        Operations.tagList.add(Operations.AddGroupService);
        Operations.tagList.add(Operations.AddChildService);
        Operations.tagList.add(Operations.AddPriceOption);
        Operations.tagList.add(Operations.StaffRequiredForService);


        /////////////////////////////////////////////////////////////////////////////////////////////



        Operations.AddNewStaffMember = "6000";

        // AddNewStaffMember is one more "6000" entry, added after the service tags.
        Operations.tagList.add(Operations.AddNewStaffMember);

        /////////////////////////////////////////////////////////////////////////////////////////////


        Operations.OpeningCalendarForStaff = "60000";
        // These are the only five-digit tags, and they are the last entries appended to tagList.
        Operations.PerformanceServicesForStaff = "60001";

        Operations.tagList.add(Operations.OpeningCalendarForStaff);
        Operations.tagList.add(Operations.PerformanceServicesForStaff);


    }



    /**
     * Android calls attachBaseContext before onCreate, so MultiDex is installed before any font,
     * tag or price type code runs.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install is called after super.attachBaseContext, because it needs the base
        // context to be attached. On devices below API 21 it lets classes in secondary dex files
        // load.
        MultiDex.install(this);
    }

    public static final int MobileType = 0;
    /**
     * Type codes stored in PriceType.type by onCreate; they start at 1, and each matches one entry
     * of priceTypeList.
     */
    public static final int fixed = 1;
    public static final int free = 2;
    public static final int startFrom = 3;
}
