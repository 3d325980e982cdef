/*
 * Builds the screen that creates a staff member or edits an existing one. It collects name, job
 * title, user name, phone, password, level, customer visibility, service ids, a profile photo,
 * weekly working hours per day and working hours for specific calendar dates. The fragment
 * arguments supply the salon's weekly times, the staff levels and, in edit mode, the staff member;
 * edit mode first fetches the member's details and fills the form and the shared lists from them.
 * Save validates the form and starts an add or update task. Each task serializes the fields,
 * salonTimeList and GalritroCalendar.dateModelStaticList into a multipart request and may attach
 * the cropped photo file. Network tasks build their request on the UI thread in onPreExecute, run
 * it in doInBackground and update the UI in onPostExecute, with a blocking progress dialog shown
 * while a save or delete is in flight.
 */
package com.example.m3000j.chitvabiz.galritro_Pages;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.eightbitlab.supportrenderscriptblur.SupportRenderScriptBlur;
import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.chitva_GUI.Calendar.GalritroCalendar;
import com.example.m3000j.chitvabiz.chitva_GUI.GlideApp.GlideApp;
import com.example.m3000j.chitvabiz.chitva_GUI.OkHttp.HttpBase;
import com.example.m3000j.chitvabiz.chitva_GUI.Picker.GalritroTimePicker;
import com.example.m3000j.chitvabiz.chitva_GUI.Span.CustomTypeFaceSpan;
import com.example.m3000j.chitvabiz.chitva_GUI.Switch.CustomSwitch;
import com.example.m3000j.chitvabiz.galritro_Model.BarberTime;
import com.example.m3000j.chitvabiz.galritro_Model.DTime;
import com.example.m3000j.chitvabiz.galritro_Model.DateModel;
import com.example.m3000j.chitvabiz.galritro_Model.SalonTime;
import com.example.m3000j.chitvabiz.galritro_Model.Staff;
import com.example.m3000j.chitvabiz.galritro_Model.StaffLevel;
import com.example.m3000j.chitvabiz.galritro_Operation.Connectivity.Connectivity;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.yalantis.ucrop.UCrop;

import de.hdodenhof.circleimageview.CircleImageView;

import eightbitlab.com.blurview.BlurView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is its own click and focus listener. One onClick switches on the view id for every
 * button on the form, and one onFocusChange recolors the underline and icon of whichever text
 * field gained or lost focus.
 */
public class AddNewStaffMember extends Fragment implements View.OnClickListener, View.OnFocusChangeListener  {
	View view;
	ViewGroup container;
	BlurView blurView;
	LinearLayout linear;
	TextView iconHelp;
	/**
	 * Read from the "txtStaff" argument in initValue. When it is null the screen runs in add mode.
	 * When it is set, the screen edits that member: its id drives the detail, update and delete
	 * requests, and its level decides which level the update sends.
	 */
	Staff staff;
	Button save;
	TextView txtPassShow;
	TextView back;
	TextView title;
	TextView gallery;
	TextView camera;
	TextView cancel;
	RecyclerView listViewTimeSalon;
	LinearLayout loadingProgress;
	LinearLayout linearLevel;
	LinearLayout linearOpeningCalendar;
	LinearLayout linearServices;
	LinearLayout linearReagentCode;
	LinearLayout lnrSwitch;
	CustomSwitch VisibleToCustomers;
	CardView cardDelete;
	CircleImageView circleImage;
	TextView circleImageEdit;
	CardView tryAgain;
	LinearLayout Error;
	RelativeLayout rltUserName , rltLevel , rltPhone;

    TextView nameFamilyIcon;
    TextView titleIcon;
    TextView userNameIcon;
    TextView phoneIcon;
    TextView passIcon;
    TextView rePassIcon;

	AppCompatEditText nameFamilyEdit;
	TextInputLayout nameFamilyInputLayout;
	AppCompatEditText titleEdit;
	TextInputLayout titleInputLayout;
	AppCompatEditText userNameEdit;
	TextInputLayout userInputLayout;
	AppCompatEditText phoneEdit;
	TextInputLayout phoneInputLayout;
	AppCompatEditText passEdit;
	TextInputLayout passInputLayout;
	AppCompatEditText rePassEdit;
	TextInputLayout rePassInputLayout;
	AppCompatEditText codeEdit;

	/**
	 * Set true when the user crops a new photo or resets the photo to the avatar, and set false
	 * after the server details load. The add and update tasks combine it with a bitmap comparison
	 * against the avatar to decide whether to upload the file, ask for removal, or send no image
	 * part.
	 */
	boolean changeImage;
	/**
	 * One fixed path in the app's external pictures directory. It is the crop destination for both
	 * gallery and camera results and the source of the uploaded image, so each new crop overwrites
	 * the previous one.
	 */
	File file;
	Dialog dialogSendInformation;
	Dialog dialogHelp;
	/**
	 * One SalonTime per weekday, first taken from the arguments and refilled from the server in
	 * edit mode. Each entry's selected flag decides whether its barberTimes are sent as working
	 * hours for that day.
	 */
	ArrayList<SalonTime> salonTimeList = new ArrayList<>();
	ArrayList<StaffLevel> staffLevelList = new ArrayList<>();
	/**
	 * Only the active levels from staffLevelList. Spinner positions index into this list, not into
	 * staffLevelList, so any lookup by spinner position must use it.
	 */
	ArrayList<StaffLevel> tempStaffLevelList = new ArrayList<>();
	/**
	 * Service ids sent with add and update as a JSON array. Edit mode replaces the list with the
	 * server's ids, and the services screen receives the list through a bundle.
	 */
	ArrayList<Integer> serviceIds = new ArrayList<>();
	View titleDiv;
	View nameFamilyDiv;
	View rePasswordDiv;
	View passwordDiv;
	View usernameDiv;
	View phoneDiv;
	Spinner spinnerLevel;

    /**
     * Request codes that let onActivityResult tell a gallery pick from a camera capture.
     * Permission requests use the separate codes 1000 and 1001 in onRequestPermissionsResult.
     */
    private final static int GALLERY_REQUEST = 1888;
    private final static int CAMERA_REQUEST = 1889;

    SalonTimeAdapter adapter;


	@Override
	@Nullable
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Order matters here. findView binds every field that later methods use. initValue reads
		// the arguments and fills salonTimeList before initList attaches the adapter that reads
		// that list. The two dialogs are built once here and reused for the life of the view.
		view = inflater.inflate(R.layout.add_new_staff_member, container, false);
		this.container = container;
		findView();
		initValue();
		initValue();
        setBlurView();
		initList();
		initDialogSendInformation();
		initDialogHelp();

		// Edit mode leaves the loading panel up until GetStaffDetailAsync finishes; the save
		// button only appears after a successful load. The reference code row is shown only when
		// editing.
		if (staff!=null){
			getStaffDetail();
			title.setText(getResources().getString(R.string.text_edit_employee));
			linearReagentCode.setVisibility(View.VISIBLE);
		}else {
			loadingProgress.setVisibility(View.GONE);
			Error.setVisibility(View.GONE);
			save.setVisibility(View.VISIBLE);
			cardDelete.setVisibility(View.GONE);
			title.setText(getResources().getString(R.string.text_add_employee));
			linearReagentCode.setVisibility(View.GONE);
		}

		return view;
	}

	/**
	 * Waits 400 ms before checking connectivity. When offline, hideError first shows the progress
	 * panel and the error panel replaces it 1000 ms later, so pressing try again gives visible
	 * feedback even though no request is made. The tryAgain button calls this method as well.
	 */
	private void getStaffDetail() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (Connectivity.isConnected(getActivity()))
					new GetStaffDetailAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
				else {
					hideError();
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							showError();
						}
					}, 1000);
				}

			}
		}, 400);
	}

	/**
	 * Binds every view field. It must run before any other setup method, since all of them
	 * dereference these fields.
	 */
	private void findView() {
		back=(TextView)view.findViewById(R.id.back);
		title=(TextView)view.findViewById(R.id.title);
		save=(Button)view.findViewById(R.id.save);
		linearServices=(LinearLayout)view.findViewById(R.id.linear_services);
		listViewTimeSalon=(RecyclerView)view.findViewById(R.id.listView);
		linear=(LinearLayout)view.findViewById(R.id.Linear);
		blurView=(BlurView)view.findViewById(R.id.blurView);
		linearOpeningCalendar=(LinearLayout)view.findViewById(R.id.linearOpeningCalendar);
		gallery=(TextView)view.findViewById(R.id.gallery);
		camera=(TextView)view.findViewById(R.id.camera);
		cancel=(TextView)view.findViewById(R.id.cancel);
		circleImage=(CircleImageView)view.findViewById(R.id.circleImage);
		circleImageEdit=(TextView)view.findViewById(R.id.circleImageEdit);
		nameFamilyInputLayout=(TextInputLayout)view.findViewById(R.id.nameFamilyInputLayout);
		titleInputLayout=(TextInputLayout)view.findViewById(R.id.titleInputLayout);
		userInputLayout = (TextInputLayout)view.findViewById(R.id.userInputLayout);
		phoneInputLayout=(TextInputLayout)view.findViewById(R.id.phoneInputLayout);
		passInputLayout=(TextInputLayout)view.findViewById(R.id.passInputLayout);
		rePassInputLayout=(TextInputLayout)view.findViewById(R.id.rePassInputLayout);
		nameFamilyEdit=(AppCompatEditText) view.findViewById(R.id.nameFamilyEdit);
		titleEdit=(AppCompatEditText) view.findViewById(R.id.titleEdit);
		userNameEdit=(AppCompatEditText) view.findViewById(R.id.userNameEdit);
		phoneEdit=(AppCompatEditText)view.findViewById(R.id.phoneEdit);

		passEdit=(AppCompatEditText) view.findViewById(R.id.passEdit);
		rePassEdit=(AppCompatEditText) view.findViewById(R.id.rePassEdit);
		codeEdit=(AppCompatEditText) view.findViewById(R.id.codeEdit);
		iconHelp=(TextView)view.findViewById(R.id.icon_help);
		linearReagentCode=(LinearLayout)view.findViewById(R.id.linear_reagent_code);
		txtPassShow=(TextView)view.findViewById(R.id.txtPassShow);
		lnrSwitch=(LinearLayout)view.findViewById(R.id.lnrSwitch);
		VisibleToCustomers=(CustomSwitch)view.findViewById(R.id.switch1);
		nameFamilyDiv=(View) view.findViewById(R.id.nameFamily_div);
		titleDiv=(View) view.findViewById(R.id.title_div);
		usernameDiv=(View) view.findViewById(R.id.username_div);
		phoneDiv=(View) view.findViewById(R.id.phone_div);
		passwordDiv=(View) view.findViewById(R.id.password_div);
		rePasswordDiv=(View) view.findViewById(R.id.re_password_div);
        nameFamilyIcon=(TextView)view.findViewById(R.id.nameFamily_icon);
        titleIcon=(TextView)view.findViewById(R.id.title_icon);
        userNameIcon=(TextView)view.findViewById(R.id.username_icon);
        phoneIcon=(TextView)view.findViewById(R.id.phone_icon);
        passIcon=(TextView)view.findViewById(R.id.pass_icon);
        rePassIcon=(TextView)view.findViewById(R.id.re_pass_icon);

		rltPhone = (RelativeLayout)view.findViewById(R.id.rltPhone);
		rltLevel = (RelativeLayout)view.findViewById(R.id.level_Relative);
		rltUserName = (RelativeLayout)view.findViewById(R.id.rltUserName);

		spinnerLevel = (Spinner) view.findViewById(R.id.level_spinner);
		linearLevel = (LinearLayout)view.findViewById(R.id.linear_level);

		cardDelete=(CardView)view.findViewById(R.id.cardDelete);
		loadingProgress = (LinearLayout)view.findViewById(R.id.LoadingProgress);
		tryAgain = (CardView)view.findViewById(R.id.tryAgain);
		Error = (LinearLayout)view.findViewById(R.id.Error);
	}
	
	/**
	 * Registers this fragment as click and focus listener, then reads the arguments. Precondition:
	 * the arguments must be present and must carry "staffLevelList"; the loop below dereferences
	 * that list without a null check.
	 */
	private void initValue() {
		passInputLayout.setTypeface(Operations.sans);
		rePassInputLayout.setTypeface(Operations.sans);
		VisibleToCustomers.setTypeface(Operations.sans);
		lnrSwitch.setOnClickListener(this);
		circleImage.setOnClickListener(this);
		txtPassShow.setOnClickListener(this);
		blurView.setOnClickListener(this);
		gallery.setOnClickListener(this);
		camera.setOnClickListener(this);
		linearOpeningCalendar.setOnClickListener(this);
		linearServices.setOnClickListener(this);
		back.setOnClickListener(this);
		cardDelete.setOnClickListener(this);
		save.setOnClickListener(this);
		circleImageEdit.setOnClickListener(this);
		tryAgain.setOnClickListener(this);
		iconHelp.setOnClickListener(this);
		nameFamilyEdit.setOnFocusChangeListener(this);
		titleEdit.setOnFocusChangeListener(this);
		userNameEdit.setOnFocusChangeListener(this);
		phoneEdit.setOnFocusChangeListener(this);
		passEdit.setOnFocusChangeListener(this);
		rePassEdit.setOnFocusChangeListener(this);

		salonTimeList=getArguments().getParcelableArrayList("salonTimeList");
		staffLevelList = getArguments().getParcelableArrayList("staffLevelList");
		staff = getArguments().getParcelable("txtStaff");

		// Keeps only the active levels, in their original order. Example: levels 1 (active), 2
		// (inactive) and 3 (active) give two spinner entries, and spinner position 1 then means
		// level 3.
		tempStaffLevelList.clear();
		for (int i=0; i<staffLevelList.size(); i++) {
			if (staffLevelList.get(i).isActive) tempStaffLevelList.add(staffLevelList.get(i));
		}
		SpinnerAdapter spinnerAdapter = new SpinnerAdapter(getActivity() , android.R.layout.simple_dropdown_item_1line, tempStaffLevelList);
		spinnerLevel.setAdapter(spinnerAdapter);

		// Each crop writes to this same file, which is also read when uploading.
		file = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "picture.jpg");

	}
	


    /**
     * Nested scrolling is turned off so the day list scrolls together with the enclosing screen
     * instead of inside its own area.
     */
    private void initList() {
        LinearLayoutManager manager=new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL,false);
        listViewTimeSalon.setLayoutManager(manager);
        adapter=new SalonTimeAdapter();
        listViewTimeSalon.setAdapter(adapter);
        listViewTimeSalon.setNestedScrollingEnabled(false);
    }

    /**
     * Shows one row per weekday in salonTimeList. It reads the list directly, so after the list's
     * contents are replaced the caller must call notifyDataSetChanged, as the detail task does.
     */
    public class SalonTimeAdapter extends RecyclerView.Adapter<SalonTimeAdapter.MyView>
    {

        /**
         * Each row holds a nested list of that day's time slots. The nested list gets its own
         * vertical layout manager once, when the holder is created.
         */
        public class MyView extends RecyclerView.ViewHolder
        {
            public TextView day;
            public TextView checkBox_2;
            public TextView add;
            public RecyclerView barberTimeList;
			public RelativeLayout relCheck;
			public View view;
			TextView notWorking;

			public MyView(View view)
            {
                super(view);

                relCheck = (RelativeLayout) view.findViewById(R.id.rel_check);
                checkBox_2 = (TextView) view.findViewById(R.id.check_box_2);
                day = (TextView) view.findViewById(R.id.day);
                add = (TextView) view.findViewById(R.id.add);
                barberTimeList = (RecyclerView) view.findViewById(R.id.listView_barber_time);
				this.view = (View) view.findViewById(R.id.view);
				notWorking=(TextView)view.findViewById(R.id.not_working);

                LinearLayoutManager manager=new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL,false);
                barberTimeList.setLayoutManager(manager);
            }
        }


        @NonNull
        @Override
        public MyView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        	View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_add_salon_time_to_staff_member,parent,false);
			return new MyView(itemView);
        }

        /**
         * A new BarberTimeAdapter is created on every bind and wraps the day's barberTimes list
         * itself. Additions, edits and deletions made through the time dialog therefore change the
         * SalonTime in place.
         */
        @Override
        public void onBindViewHolder(@NonNull final MyView holder, final int position) {

            holder.day.setText(Operations.getDayOfWeek(salonTimeList.get(position).day));

			final BarberTimeAdapter barberTimeAdapter = new BarberTimeAdapter(salonTimeList.get(position).barberTimes);
            holder.barberTimeList.setAdapter(barberTimeAdapter);


			// The visibility of checkBox_2 serves as the toggle state. Switching a day off keeps
			// its slots in memory but clears selected, so the save tasks send an empty times array
			// for that day. Switching it back on restores the same slots and reattaches the add
			// listener.
			holder.relCheck.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (holder.checkBox_2.getVisibility() == View.GONE) {
						holder.checkBox_2.setVisibility(View.VISIBLE);
						salonTimeList.get(position).selected = true;
						holder.add.setVisibility(View.VISIBLE);
						holder.barberTimeList.setVisibility(View.VISIBLE);
						holder.notWorking.setVisibility(View.GONE);
						holder.add.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								showBarberTimeDialog(-1, salonTimeList.get(position).barberTimes, barberTimeAdapter);
							}
						});
					} else {
						holder.checkBox_2.setVisibility(View.GONE);
						salonTimeList.get(position).selected = false;
						holder.add.setVisibility(View.INVISIBLE);
						holder.barberTimeList.setVisibility(View.GONE);
						holder.notWorking.setVisibility(View.VISIBLE);
						holder.add.setOnClickListener(null);
					}
				}
			});

			// Holders are recycled, so every bind restores visibility and the add listener from
			// the selected flag; otherwise a reused row could show the state of a different day.
			if (salonTimeList.get(position).selected) {
				holder.checkBox_2.setVisibility(View.VISIBLE);
				holder.add.setVisibility(View.VISIBLE);
				holder.barberTimeList.setVisibility(View.VISIBLE);
				holder.notWorking.setVisibility(View.GONE);
				holder.add.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showBarberTimeDialog(-1, salonTimeList.get(position).barberTimes, barberTimeAdapter);
					}
				});
			} else {
				holder.checkBox_2.setVisibility(View.GONE);
				holder.add.setVisibility(View.INVISIBLE);
				holder.barberTimeList.setVisibility(View.GONE);
				holder.notWorking.setVisibility(View.VISIBLE);
				holder.add.setOnClickListener(null);
			}

			// The divider under a row is hidden only on the last row.
			if (position == salonTimeList.size() - 1)
				holder.view.setVisibility(View.GONE);
			else
				holder.view.setVisibility(View.VISIBLE);
        }

        @Override
        public int getItemCount() {
            return salonTimeList.size();
        }
    }

    /**
     * Holds a reference to one day's slot list, not a copy. showBarberTimeDialog receives the same
     * list and this adapter, so it can edit the list and refresh the rows.
     */
    public class BarberTimeAdapter extends RecyclerView.Adapter<BarberTimeAdapter.MyView>
    {
       ArrayList<BarberTime> barberTimeList;

        public BarberTimeAdapter(ArrayList<BarberTime> barberTimeList) {
            this.barberTimeList=barberTimeList;
        }

        public class MyView extends RecyclerView.ViewHolder
        {
            public TextView barberTime;
            public TextView delete;
            public LinearLayout linearLayout;

            public MyView(View view)
            {
                super(view);
                 barberTime = (TextView) view.findViewById(R.id.barber_time);
                 delete = (TextView) view.findViewById(R.id.delete);
                linearLayout=(LinearLayout)view.findViewById(R.id.linearLayout);

            }
        }


        @NonNull
        @Override
        public MyView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        	View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_add_barber_time_to_staff_member,parent,false);
			return new MyView(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull MyView holder, final int position) {
            holder.barberTime.setTypeface(Operations.sans);
            holder.delete.setTypeface(Operations.styley);
            holder.barberTime.setText(Operations.ReplaceNumEnToFa(barberTimeList.get(position).toString()));

            // Delete is offered only when the day has more than one slot. This listener is the
            // only place a slot is removed, so through this screen every day keeps at least one
            // slot. Example: with two slots both show delete; after one is removed, the rebind
            // hides delete on the remaining slot.
            if (barberTimeList.size()>1) {
                holder.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removes by the position captured at bind time. notifyDataSetChanged then
                        // rebinds every row, which refreshes the captured positions for the
                        // remaining items.
                        barberTimeList.remove(position);
                        notifyDataSetChanged();
                    }
                });
                holder.delete.setVisibility(View.VISIBLE);
            }
            else
			{
				holder.delete.setVisibility(View.INVISIBLE);
				holder.delete.setOnClickListener(null);
			}

            // Tapping a slot opens the time dialog in edit mode for that index. The dialog changes
            // the list and calls notifyDataSetChanged on this adapter.
            holder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                   showBarberTimeDialog(position,barberTimeList,BarberTimeAdapter.this);
                }
            });


        }

        @Override
        public int getItemCount() {
            return barberTimeList.size();
        }
    }

/**
 * Builds the blocking "sending" dialog that setEnabledViews(false) shows and setEnabledViews(true)
 * dismisses. The progress bar is shown, the icon and button are hidden, and outside taps do not
 * cancel it.
 */
private void initDialogSendInformation()
{
	dialogSendInformation = new Dialog(getActivity());
	dialogSendInformation.requestWindowFeature(Window.FEATURE_NO_TITLE);
	dialogSendInformation.setContentView(R.layout.dialog_send_information);
	final TextView titr = (TextView)dialogSendInformation.findViewById(R.id.titr);
	final TextView icon = (TextView)dialogSendInformation.findViewById(R.id.icon);
	final TextView button = (TextView)dialogSendInformation.findViewById(R.id.button);
	final CardView buttonLinear = (CardView)dialogSendInformation.findViewById(R.id.buttonLinear);
	ProgressBar Progress = (ProgressBar) dialogSendInformation.findViewById(R.id.Progress);
	Progress.setVisibility(View.VISIBLE);
	icon.setVisibility(View.GONE);
	titr.setTypeface(Operations.sans);
	icon.setTypeface(Operations.styley);
	button.setTypeface(Operations.sans);

	button.setText(getResources().getString(R.string.close));
	titr.setText(getResources().getString(R.string.sending_details));

	// consumes every key, so the dialog cannot be dismissed with back
	dialogSendInformation.setOnKeyListener(new Dialog.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK)  event.getAction();
			return true;
		}
	});
	buttonLinear.setVisibility(View.GONE);
	titr.setPadding((int) getResources().getDimension(R.dimen._7sdp),(int) getResources().getDimension(R.dimen._7sdp),(int) getResources().getDimension(R.dimen._7sdp),(int) getResources().getDimension(R.dimen._7sdp));
	dialogSendInformation.setCanceledOnTouchOutside(false);
	dialogSendInformation.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


}
/**
 * Builds the dialog explaining the reference code, reusing the same layout as the sending dialog
 * but with an icon instead of progress. Back cancels it, an outside tap does not, and the bottom
 * button dismisses it.
 */
private void initDialogHelp()
{
	dialogHelp = new Dialog(getActivity());
	dialogHelp.requestWindowFeature(Window.FEATURE_NO_TITLE);
	dialogHelp.setCanceledOnTouchOutside(false);
	dialogHelp.setCancelable(true);
	dialogHelp.setContentView(R.layout.dialog_send_information);
	final TextView titr = (TextView)dialogHelp.findViewById(R.id.titr);
	final TextView icon = (TextView)dialogHelp.findViewById(R.id.icon);
	final TextView button = (TextView)dialogHelp.findViewById(R.id.button);
	final CardView buttonLinear = (CardView)dialogHelp.findViewById(R.id.buttonLinear);
	ProgressBar Progress = (ProgressBar) dialogHelp.findViewById(R.id.Progress);
	Progress.setVisibility(View.GONE);
	icon.setVisibility(View.VISIBLE);
	icon.setTypeface(Operations.styley);
	titr.setTypeface(Operations.sans);
	button.setTypeface(Operations.sans);

	titr.setText(getResources().getString(R.string.reagent_code_text));
	icon.setText(getResources().getString(R.string.icon_attention));
	button.setText(getResources().getString(R.string.close));

	buttonLinear.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			dialogHelp.dismiss();
		}
	});

	dialogHelp.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
}

    /**
     * Blurs the fragment's container behind the blur view that backs the photo source sheet. The
     * blur radius is 1.
     */
    private void setBlurView() {
        blurView.setupWith(container)
				.setBlurAlgorithm(new SupportRenderScriptBlur(getActivity()))
				.setBlurRadius(1f)
				.setHasFixedTransformationMatrix(false);
    }


    /**
     * Opens the photo source sheet: the blur overlay becomes visible and the sheet slides up.
     * setFillAfter keeps the sheet in its end position after the animation. A tap on the blur
     * overlay closes the sheet again.
     */
    private void cameraOrGallery()
    {

        Animation slideUp = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
        slideUp.setFillAfter(true);
        blurView.setVisibility(View.VISIBLE);
        blurView.setAlpha(1);
        linear.startAnimation(slideUp);
    }

    /**
     * Only the write permission is checked, but both storage permissions are requested. Request
     * code 1000 sends a granted result back into this method. With permission present, it opens a
     * chooser for any image through ACTION_GET_CONTENT.
     */
    private void intentGallery()
    {
		if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)
			requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1000);
		else {
			Intent photoPickerIntent = new Intent();
			photoPickerIntent.setType("image/*");
			photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(Intent.createChooser(photoPickerIntent, getResources().getString(R.string.select_picture)), GALLERY_REQUEST);
		}
    }

    /**
     * Routes every registered click by view id. Unknown ids fall through without action.
     */
    @Override
    public void onClick(final View view) {
        switch (view.getId())
        {
            case R.id.back:
                Operations.onBackPressedFragment(this);
                break;
            // Slides the sheet down and hides the blur overlay only in onAnimationEnd, so the
            // overlay stays visible until the sheet has left the screen. The crop handler also
            // triggers this case through callOnClick.
            case R.id.blurView:
                Animation slideUp = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
                slideUp.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        blurView.setVisibility(View.GONE);
                        blurView.setAlpha(0);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }
                });
                slideUp.setFillAfter(true);
                linear.startAnimation(slideUp);
                break;
            // Without camera permission this requests it under code 1001, and
            // onRequestPermissionsResult then starts the camera. Otherwise it starts the camera at
            // once with CAMERA_REQUEST.
            case R.id.camera:
				if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED)
					requestPermissions(new String[]{Manifest.permission.CAMERA}, 1001);
				else
					Operations.goToCameraActivity(this, CAMERA_REQUEST, Operations.pictureNameCache);
                break;
            // Asks for confirmation before deleting. After yes, a 200 ms delay runs between
            // closing the confirm dialog and showing the sending dialog. The delete card is shown
            // only for a loaded non-level-1 member, so staff is set whenever this runs.
            case R.id.cardDelete:
				final Dialog dialog2=new Dialog(getActivity());
				dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog2.setContentView(R.layout.dialog_delete_item);
				CardView buttonNoCard=(CardView)dialog2.findViewById(R.id.Button_No_Card);
				TextView buttonYes=(TextView)dialog2.findViewById(R.id.Button_Yes);
				TextView buttonNo=(TextView)dialog2.findViewById(R.id.Button_No);
				TextView iconStar=(TextView)dialog2.findViewById(R.id.icon);
				iconStar.setTypeface(Operations.styley);
				TextView txt=(TextView)dialog2.findViewById(R.id.titr_Paeein);
				txt.setTypeface(Operations.sans);
				buttonYes.setTypeface(Operations.sans_medium);
				buttonNo.setTypeface(Operations.sans_medium);
				txt.setText(getResources().getString(R.string.are_you_sure_you_want_delete_this_staff));
				buttonYes.setText(getResources().getString(R.string.yes));
				buttonNo.setText(getResources().getString(R.string.no));
				buttonNoCard.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog2.dismiss();
					}
				});
				buttonYes.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog2.dismiss();
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								if (Connectivity.isConnected(getActivity())) {
									setEnabledViews(false);
									new DeleteStaffAsync(staff.id).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
								} else
									Operations.showErrorDialog(getResources().getString(R.string.offline_error), getResources().getString(R.string.icon_error_connection), getActivity());


							}
						}, 200);
					}
				});

				dialog2.setCanceledOnTouchOutside(false);
				dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				dialog2.show();
				break;
            case R.id.circleImage:
                cameraOrGallery();
                break;
            // The glyph shown on circleImageEdit acts as the photo state. The delete glyph means a
            // photo is loaded, so the tap asks to reset it; any other glyph opens the camera or
            // gallery sheet.
            case R.id.circleImageEdit:
				if (circleImageEdit.getText().equals(getResources().getString(R.string.icon_delete_2)))
					showDialogDelete();
				else
					cameraOrGallery();
                break;
            case R.id.gallery:
                intentGallery();
                break;
			case R.id.icon_help:
				dialogHelp.show();
				break;
            // Opens the calendar hours screen with salonTimeList in its bundle.
            case R.id.linearOpeningCalendar:
                OpeningCalendarForStaff openingCalendarForStaff=new OpeningCalendarForStaff();
                Bundle bundle1=new Bundle();
                bundle1.putParcelableArrayList("salonTimeList",salonTimeList);
                Operations.addFragment(this,openingCalendarForStaff,container,Operations.OpeningCalendarForStaff,bundle1);
                break;
            // Opens the services screen with the current serviceIds in its bundle.
            case R.id.linear_services:
                PerformanceServicesForStaff performanceServicesForStaff=new PerformanceServicesForStaff();
                Bundle bundle2=new Bundle();
                bundle2.putIntegerArrayList("serviceIds",serviceIds);
                Operations.addFragment(this,performanceServicesForStaff,container,Operations.PerformanceServicesForStaff,bundle2);
                break;
            // Checks run in this order: required fields, then clearing old errors, then the phone
            // check, then password equality, then connectivity. Any failure stops before a request
            // is sent.
            case R.id.save:

			if (staff!=null){
				if (isNotEmptyFieldsEdit()) {

					clearFocusAndError();
					///////////check phone valid////////////////////////////////////////////////////////////////
					String phoneStr=String.valueOf(phoneEdit.getText());
					// A true result from Operations.checkField ends the save here, before the
					// password check and before any request.
					if (Operations.checkField(getActivity(),phoneStr,phoneInputLayout,0))
						return;
									///////////check password equal////////////////////////////////////////////////////////////////
					String passStr=String.valueOf(passEdit.getText());
					String rePassStr=String.valueOf(rePassEdit.getText());
					// In edit mode both password fields may be left empty; two empty strings are
					// equal, so the save continues. On a mismatch the error shows on the confirm
					// field and the view scrolls to the password field.
					if (!passStr.equals(rePassStr))
					{
						SpannableStringBuilder str = new SpannableStringBuilder(getResources().getString(R.string.passwords_do_not_match));
						str.setSpan (new CustomTypeFaceSpan("", Operations.sans), 0, str.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
						showError(str,rePassInputLayout);
						Operations.focusOnView(passInputLayout);
						return;
					}
					// The sending dialog is shown before the task starts. The task's onPostExecute
					// dismisses it on every outcome.
					if(Connectivity.isConnected(getActivity()))
					{
						setEnabledViews(false);
						new UpdateStaffAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,null);
					}else {
						Operations.showErrorDialog(getResources().getString(R.string.offline_error), getResources().getString(R.string.icon_error_connection), getActivity());
					}
				}
				else
				{
					Toast.makeText(getActivity(),getResources().getString(R.string.please_complete_information),Toast.LENGTH_LONG).show();
				}



			}else
				{
					// Add mode also requires both password fields to be filled, because a new
					// member needs a password.
					if (isNotEmptyFields()) {

						clearFocusAndError();
					///////////check phone valid////////////////////////////////////////////////////////////////
						String phoneStr=String.valueOf(phoneEdit.getText());
					if (Operations.checkField(getActivity(),phoneStr,phoneInputLayout,0))
						return;
					///////////check password equal////////////////////////////////////////////////////////////////
						String passStr=String.valueOf(passEdit.getText());
						String rePassStr=String.valueOf(rePassEdit.getText());
					if (!passStr.equals(rePassStr))
					{
						SpannableStringBuilder str = new SpannableStringBuilder(getResources().getString(R.string.passwords_do_not_match));
						str.setSpan (new CustomTypeFaceSpan("", Operations.sans), 0, str.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
						showError(str,rePassInputLayout);
						Operations.focusOnView(passInputLayout);
						return;
					}
						if(Connectivity.isConnected(getActivity()))
						{
							setEnabledViews(false);
							new AddStaffAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,null);
						}else {
							Operations.showErrorDialog(getResources().getString(R.string.offline_error), getResources().getString(R.string.icon_error_connection), getActivity());
						}
					}
				else
					{
						Toast.makeText(getActivity(),getResources().getString(R.string.please_complete_information),Toast.LENGTH_LONG).show();
					}
			}
                break;
            case R.id.tryAgain:
                getStaffDetail();
                break;

            // The toggle reads its own label to decide direction. Both password fields change
            // together, so they stay consistent.
            case R.id.txtPassShow:
                if (String.valueOf(txtPassShow.getText()).equals(getResources().getString(R.string.show)))
                {
                    passEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    rePassEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    txtPassShow.setText(getResources().getString(R.string.dont_show));
                }
                else
                {
                    passEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    rePassEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    txtPassShow.setText(getResources().getString(R.string.show));
                }
                // Puts the cursor back at the end of each field after the transformation change.
                passEdit.setSelection(passEdit.length());
                rePassEdit.setSelection(rePassEdit.length());

                break;
            case R.id.lnrSwitch:
                checkVisibleToCustomers();
                break;

        }
    }

    /**
     * Turning visibility off needs confirmation: when the switch is on, a dialog asks first and
     * only yes sets it off. Turning it on happens at once with no dialog.
     */
    private void checkVisibleToCustomers() {
        if (VisibleToCustomers.isChecked()) {


			final Dialog dialog = new Dialog(getActivity());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_delete_item);
			CardView buttonNoCard = (CardView) dialog.findViewById(R.id.Button_No_Card);
			TextView buttonYes = (TextView) dialog.findViewById(R.id.Button_Yes);
			TextView buttonNo = (TextView) dialog.findViewById(R.id.Button_No);

			TextView iconStar = (TextView) dialog.findViewById(R.id.icon);
			iconStar.setTypeface(Operations.styley);

			TextView txt = (TextView) dialog.findViewById(R.id.titr_Paeein);
			txt.setTypeface(Operations.sans);

			buttonYes.setTypeface(Operations.sans_medium);
			buttonNo.setTypeface(Operations.sans_medium);

			txt.setText(getResources().getString(R.string.change_state_visible_to_customers_message));
			buttonYes.setText(getResources().getString(R.string.yes));
			buttonNo.setText(getResources().getString(R.string.no));

			buttonNoCard.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			buttonYes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					VisibleToCustomers.setChecked(false);
				}
			});


			dialog.setCanceledOnTouchOutside(false);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.show();
        }else{
            VisibleToCustomers.setChecked(true);
        }
    }

    /**
     * Clears focus from every text field and disables every error, so errors from an earlier
     * attempt do not remain while the new one is checked.
     */
    private void clearFocusAndError() {
        nameFamilyEdit.clearFocus();
        titleEdit.clearFocus();
        userNameEdit.clearFocus();
        phoneEdit.clearFocus();
        passEdit.clearFocus();
        rePassEdit.clearFocus();

        nameFamilyInputLayout.setErrorEnabled(false);
        titleInputLayout.setErrorEnabled(false);
        userInputLayout.setErrorEnabled(false);
        phoneInputLayout.setErrorEnabled(false);
        passInputLayout.setErrorEnabled(false);
        rePassInputLayout.setErrorEnabled(false);
    }

    /**
     * Asks for confirmation, then loads the bundled avatar into the circle. changeImage becomes
     * true, and the save tasks detect the avatar by comparing bitmaps. The update task then sends
     * RemoveImage, and the add task sends no image. The edit glyph comes back and the circle
     * becomes clickable again.
     */
    private void showDialogDelete() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_delete_item);
        CardView buttonNoCard = (CardView) dialog.findViewById(R.id.Button_No_Card);
        TextView buttonYes = (TextView) dialog.findViewById(R.id.Button_Yes);
        TextView buttonNo = (TextView) dialog.findViewById(R.id.Button_No);

        TextView iconStar = (TextView) dialog.findViewById(R.id.icon);
        iconStar.setTypeface(Operations.styley);

        TextView txt = (TextView) dialog.findViewById(R.id.titr_Paeein);
        txt.setTypeface(Operations.sans);

        buttonYes.setTypeface(Operations.sans_medium);
        buttonNo.setTypeface(Operations.sans_medium);

        txt.setText(getResources().getString(R.string.are_you_sure_you_want_to_delete_the_picture));
        buttonYes.setText(getResources().getString(R.string.yes));
        buttonNo.setText(getResources().getString(R.string.no));

        buttonNoCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // Memory and disk caches are skipped so the loaded bitmap comes fresh from the
                // resource.
                GlideApp.with(getActivity())
                    .asBitmap()
                    .load(R.drawable.avatar)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            circleImage.setImageBitmap(resource);
                            changeImage = true;
                            circleImageEdit.setTypeface(Operations.styley);
                            circleImageEdit.setText(getResources().getString(R.string.icon_edit));
                            circleImage.setOnClickListener(AddNewStaffMember.this);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }
                    });
					

            }
        });


        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }


    /**
     * Focus gain colors the field's underline and icon in the theme green, and focus loss restores
     * the neutral colors. Each case handles exactly one field.
     */
    @Override
    public void onFocusChange(final View v, boolean hasFocus) {
        switch (v.getId())
        {

            case R.id.nameFamilyEdit:
                if (hasFocus) {
                    nameFamilyDiv.setBackgroundColor(getResources().getColor(R.color.themeGreen));
                    nameFamilyIcon.setTextColor(getResources().getColor(R.color.themeGreen));
                }
                else {
                    nameFamilyDiv.setBackgroundColor(getResources().getColor(R.color.divColor));
                    nameFamilyIcon.setTextColor(getResources().getColor(R.color.textColor));
                }
                break;
            case R.id.titleEdit:
                if (hasFocus) {
                    titleDiv.setBackgroundColor(getResources().getColor(R.color.themeGreen));
                    titleIcon.setTextColor(getResources().getColor(R.color.themeGreen));
                }
                else {
                    titleDiv.setBackgroundColor(getResources().getColor(R.color.divColor));
                    titleIcon.setTextColor(getResources().getColor(R.color.textColor));
                }
                break;
            case R.id.userNameEdit:
                if (hasFocus) {
                    usernameDiv.setBackgroundColor(getResources().getColor(R.color.themeGreen));
                    userNameIcon.setTextColor(getResources().getColor(R.color.themeGreen));
                }
                else {
                    usernameDiv.setBackgroundColor(getResources().getColor(R.color.divColor));
                    userNameIcon.setTextColor(getResources().getColor(R.color.textColor));
                }
                break;
            case R.id.phoneEdit:
                if (hasFocus) {
                    phoneDiv.setBackgroundColor(getResources().getColor(R.color.themeGreen));
                    phoneIcon.setTextColor(getResources().getColor(R.color.themeGreen));
                    // The phone field also runs Operations.checkVerifyPhone each time it gains
                    // focus.
                    Operations.checkVerifyPhone(phoneEdit);
                }
                else {
                    phoneDiv.setBackgroundColor(getResources().getColor(R.color.divColor));
                    phoneIcon.setTextColor(getResources().getColor(R.color.textColor));
                }
                break;
            case R.id.passEdit:
                if (hasFocus) {
                    passwordDiv.setBackgroundColor(getResources().getColor(R.color.themeGreen));
                    passIcon.setTextColor(getResources().getColor(R.color.themeGreen));
                }
                else {
                    passwordDiv.setBackgroundColor(getResources().getColor(R.color.divColor));
                    passIcon.setTextColor(getResources().getColor(R.color.textColor));
                }
                break;
            case R.id.rePassEdit:
                if (hasFocus) {
                    rePasswordDiv.setBackgroundColor(getResources().getColor(R.color.themeGreen));
                    rePassIcon.setTextColor(getResources().getColor(R.color.themeGreen));
                }
                else {
                    rePasswordDiv.setBackgroundColor(getResources().getColor(R.color.divColor));
                    rePassIcon.setTextColor(getResources().getColor(R.color.textColor));
                }
                break;

        }
    }

	/**
	 * The gallery and camera results both lead into UCrop, and the crop result loads the file into
	 * the circle. A cancelled pick or capture does nothing, because each case checks for RESULT_OK
	 * first.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case GALLERY_REQUEST:
				if (resultCode == Activity.RESULT_OK) {
					// A result without a data Uri shows a file-not-found toast and starts no crop.
					if (data.getData() != null) {
						UCrop.Options options = new UCrop.Options();
						options.setToolbarTitle(getResources().getString(R.string.edit_picture));
						options.setShowCropGrid(false);
						options.setCompressionQuality(100);
						options.setCompressionFormat(Bitmap.CompressFormat.JPEG);

						Uri sourceUri = data.getData();
						Uri destinationUri = Uri.fromFile(file);
						// The crop is fixed to a 1:1 ratio, capped at 1200 by 1200 pixels and
						// saved as JPEG at quality 100 into file.
						UCrop uCrop = UCrop.of(sourceUri, destinationUri).withOptions(options).withAspectRatio(1, 1).withMaxResultSize(1200, 1200);
						uCrop.start(getActivity(), AddNewStaffMember.this, UCrop.REQUEST_CROP);
					} else
						Toast.makeText(getActivity(), getResources().getString(R.string.file_not_found), Toast.LENGTH_LONG).show();
				}
				break;
			case CAMERA_REQUEST:
				if (resultCode == Activity.RESULT_OK) {
					UCrop.Options options = new UCrop.Options();
					options.setToolbarTitle(getResources().getString(R.string.edit_picture));
					options.setShowCropGrid(false);
					options.setCompressionQuality(100);
					options.setCompressionFormat(Bitmap.CompressFormat.JPEG);

					// The camera path crops from file back into file and sets no maximum result
					// size.
					Uri sourceUri = Uri.fromFile(file);
					Uri destinationUri = Uri.fromFile(file);
					UCrop uCrop = UCrop.of(sourceUri, destinationUri).withOptions(options).withAspectRatio(1, 1);
					uCrop.start(getActivity(), AddNewStaffMember.this, UCrop.REQUEST_CROP);
				}

				break;
			case UCrop.REQUEST_CROP:
				if (resultCode == Activity.RESULT_OK) {
					// After a 200 ms delay the sheet is closed through the blur view's click
					// handler, then the size check runs before the cropped file is shown.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							blurView.callOnClick();

							// Integer division turns bytes into kilobytes, and the limit is 10240
							// KB. Example: 5,000,000 bytes gives 4882 and passes; 10,486,783 bytes
							// gives 10240 and still passes; 10,486,784 bytes gives 10241 and is
							// rejected with the size toast.
							if (file.length()/1024 <= 10*1024) {
								GlideApp.with(getActivity())
										.asBitmap()
										.load(file)
										.placeholder(R.drawable.avatar)
										.diskCacheStrategy(DiskCacheStrategy.NONE)
										.skipMemoryCache(true)
										.into(new CustomTarget<Bitmap>() {
											@Override
											public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
												// A loaded crop counts as a change and switches the
												// glyph to delete. The circle's own click is
												// removed, so the photo can then only be changed
												// through the edit glyph.
												circleImage.setImageBitmap(resource);
												changeImage = true;
												circleImageEdit.setTypeface(Operations.styley);
												circleImageEdit.setText(getResources().getString(R.string.icon_delete_2));
												circleImage.setOnClickListener(null);
											}

											@Override
											public void onLoadCleared(@Nullable Drawable placeholder) {
											}
										});
							}else
								Toast.makeText(getActivity(), getResources().getString(R.string.the_size_of_your_photo_should_be_less_than_10_megabytes), Toast.LENGTH_LONG).show();
						}
					}, 200);

				} else if (resultCode == UCrop.RESULT_ERROR) {
					UCrop.getError(data);
				}
				break;
		}
	}

	/**
	 * A grant re-runs the action that asked for it: code 1000 opens the gallery and code 1001
	 * opens the camera. A denial does nothing.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 1000:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					intentGallery();
				}
				break;
			case 1001:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Operations.goToCameraActivity(this, CAMERA_REQUEST, Operations.pictureNameCache);
				}
				break;
		}
	}

	/**
	 * Opens the start and end time picker for one day's slot list. A position of -1 adds a new
	 * slot; any other position edits that slot. A valid result is written into barberTimeList in
	 * place, the list is sorted and the given adapter is refreshed. An invalid result leaves the
	 * dialog open.
	 */
	private void showBarberTimeDialog(final int position, final ArrayList<BarberTime> barberTimeList, final BarberTimeAdapter barberTimeAdapter) {

        final Dialog dialog=new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_barber_time_picker);
        final TextView titr=(TextView)dialog.findViewById(R.id.titr);
        final TextView start=(TextView)dialog.findViewById(R.id.start);
        final TextView end=(TextView)dialog.findViewById(R.id.end);
        final TextView cancel=(TextView)dialog.findViewById(R.id.cancel);
        final TextView ok=(TextView)dialog.findViewById(R.id.ok);
        final RelativeLayout cancelBut=(RelativeLayout)dialog.findViewById(R.id.cancelbut);
        final RelativeLayout okBut=(RelativeLayout)dialog.findViewById(R.id.okbut);
        final GalritroTimePicker startTimePicker=(GalritroTimePicker)dialog.findViewById(R.id.startTimePicker);
        final GalritroTimePicker endTimePicker=(GalritroTimePicker)dialog.findViewById(R.id.endTimePicker);

        cancel.setTypeface(Operations.sans);
        ok.setTypeface(Operations.sans_medium);
        start.setTypeface(Operations.sans);
        end.setTypeface(Operations.sans);
        titr.setTypeface(Operations.sans_medium);

		// In edit mode the pickers are set from the slot's current times. Hours go in as they are,
		// and minutes become picker indices.
		if (position != -1) {
			int startTimePickerHour = barberTimeList.get(position).startTime.getHour();
			startTimePicker.hourNumberPicker.setValue(startTimePickerHour);

			// minute picker works in quarter-hour steps
			int min = 0;
			// Example: a start of 09:40 sets hour 9 and index 2, and 09:50 sets index 3. A minute
			// between quarters goes to the quarter below it.
			if (barberTimeList.get(position).startTime.getMinute() < 15) min = 0;
			else if (barberTimeList.get(position).startTime.getMinute() >= 15 && barberTimeList.get(position).startTime.getMinute() < 30)
				min = 1;
			else if (barberTimeList.get(position).startTime.getMinute() >= 30 && barberTimeList.get(position).startTime.getMinute() < 45)
				min = 2;
			else min = 3;

			startTimePicker.minuteNumberPicker.setValue(min);

			int endTimePickerHour = barberTimeList.get(position).endTime.getHour();
			endTimePicker.hourNumberPicker.setValue(endTimePickerHour);

			int min1 = 0;
			// The end minute uses the same buckets as the start minute, although the conditions
			// are written differently: under 15 gives 0, 15 to 29 gives 1, 30 to 44 gives 2, and
			// 45 or more gives 3.
			if (barberTimeList.get(position).endTime.getMinute() < 15) min1 = 0;
			else if (barberTimeList.get(position).endTime.getMinute() >= 15 && barberTimeList.get(position).endTime.getMinute() < 30)
				min1 = 1;
			else if (barberTimeList.get(position).endTime.getMinute() < 30 || barberTimeList.get(position).endTime.getMinute() >= 45)
				min1 = 3;
			else min1 = 2;

			endTimePicker.minuteNumberPicker.setValue(min1);
		}
        cancelBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        okBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hours come straight from the pickers. A minute index is turned back into minutes
                // by parsing the picker's displayed value at that index.
                int startTimePickerHour=startTimePicker.hourNumberPicker.getValue();
                int endTimePickerHour=endTimePicker.hourNumberPicker.getValue();

                DTime newStartTime=new DTime(startTimePickerHour,Integer.parseInt(startTimePicker.minuteNumberPicker.getDisplayedValues()[startTimePicker.minuteNumberPicker.getValue()]));
                DTime newEndTime;
                // an end of 00:00 means midnight at the end of the day
                if (endTimePicker.hourNumberPicker.getValue() == 0 && endTimePicker.minuteNumberPicker.getValue() == 0)
					newEndTime = new DTime(24, 0);
				else
					newEndTime = new DTime(endTimePickerHour, Integer.parseInt(endTimePicker.minuteNumberPicker.getDisplayedValues()[endTimePicker.minuteNumberPicker.getValue()]));


                // The end must be strictly after the start. Example: 09:00 to 09:00 is rejected,
                // while 22:00 to 00:00 passes because the end became 24:00 above.
                if (!(newEndTime.isLessThan(newStartTime) || newEndTime.isEqual(newStartTime))) {

                    if (position != -1)
					{
						// The slot being edited is left out of the overlap check, so moving a slot
						// inside its own old range does not count as a conflict.
						ArrayList<BarberTime> valuable = new ArrayList<BarberTime>();

						for (int i = 0; i < barberTimeList.size(); i++) {
							if (i != position) valuable.add(barberTimeList.get(i));
						}

						boolean Break = false;
						for (int i = 0; i < valuable.size(); i++) {
							// The first two clauses test the same thing: an existing slot that
							// ends after the new start and starts before the new end. The third
							// clause catches an existing slot that lies inside the new range.
							// Slots that only touch are allowed. Example: with 09:00 to 12:00
							// stored, 12:00 to 14:00 passes, while 11:00 to 13:00 is reported as
							// an overlap.
							if ((valuable.get(i).endTime.isBiggerThan(newStartTime) && valuable.get(i).startTime.isLessThan(newEndTime)) ||
									(valuable.get(i).startTime.isLessThan(newEndTime) && valuable.get(i).endTime.isBiggerThan(newStartTime)) ||
									(valuable.get(i).startTime.isBiggerThan(newStartTime) || valuable.get(i).startTime.isEqual(newStartTime)) && (valuable.get(i).endTime.isLessThan(newEndTime) || valuable.get(i).endTime.isEqual(newEndTime))) {

								Break = true;
								break;
							}
						}
						if (Break) {
							Toast.makeText(getActivity(), "این تایم با تایم های قبلی تداخل دارد", Toast.LENGTH_LONG).show();
						} else {
							barberTimeList.get(position).endTime = newEndTime;
							barberTimeList.get(position).startTime = newStartTime;
							// Puts o1 after o2 when o1 starts at or after o2's end. Because slots
							// in the list never overlap, this orders them by start time.
							Collections.sort(barberTimeList, new Comparator<BarberTime>() {
								@Override
								public int compare(BarberTime o1, BarberTime o2) {
									if (o1.startTime.isBiggerThan(o2.endTime) || o1.startTime.isEqual(o2.endTime))
										return 1;
									else
										return -1;
								}
							});
							// The DTime fields above get new objects assigned rather than changed,
							// so a default slot that shares its DTime objects with another day's
							// slot is not altered.
							barberTimeAdapter.notifyDataSetChanged();
							dialog.dismiss();
						}

					}
                    else
					{

						// Adding checks the new range against every existing slot of the day,
						// since none is being replaced.
						boolean Break = false;
						for (int i = 0; i < barberTimeList.size(); i++) {
							if ((barberTimeList.get(i).endTime.isBiggerThan(newStartTime) && barberTimeList.get(i).startTime.isLessThan(newEndTime)) ||
									(barberTimeList.get(i).startTime.isLessThan(newEndTime) && barberTimeList.get(i).endTime.isBiggerThan(newStartTime)) ||
									(barberTimeList.get(i).startTime.isBiggerThan(newStartTime) || barberTimeList.get(i).startTime.isEqual(newStartTime)) && (barberTimeList.get(i).endTime.isLessThan(newEndTime) || barberTimeList.get(i).endTime.isEqual(newEndTime))) {

								Break = true;
								break;
							}
						}
						if (Break)
							Toast.makeText(getActivity(), "این تایم با تایم های قبلی تداخل دارد", Toast.LENGTH_LONG).show();
						else {
							BarberTime barberTime = new BarberTime();
							barberTime.startTime = newStartTime;
							barberTime.endTime = newEndTime;

							// The new slot is appended and then sorted into place, so the row
							// order always follows time order.
							barberTimeList.add(barberTime);
							Collections.sort(barberTimeList, new Comparator<BarberTime>() {
								@Override
								public int compare(BarberTime o1, BarberTime o2) {
									if (o1.startTime.isBiggerThan(o2.endTime) || o1.startTime.isEqual(o2.endTime))
										return 1;
									else
										return -1;

								}
							});
							barberTimeAdapter.notifyDataSetChanged();
							dialog.dismiss();
						}
					}

                }else
                    {
                        Toast.makeText(getActivity(),"زمان آغاز باید کم تر از زمان پایان باشد",Toast.LENGTH_LONG).show();
                }

            }
        });

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

    }


	///////////////////////////////////////////////Utilities&&&Async////////////////////////////////////////////////

    private class GetStaffDetailAsync extends AsyncTask {
        /**
         * Fetches one member's details with a GET to apiStaffDetails followed by the staff id. The
         * response is kept in a field so onPostExecute can tell a missing response from a failed
         * status.
         */
        HttpBase httpBase;
        Request request;
        Response response;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                httpBase=new HttpBase();
                request = new Request.Builder()
                        .url(httpBase.apiStaffDetails+staff.id)
                        .get()
                        .build();

                // Shows the progress panel and hides any earlier error while the request runs.
                hideError();
            } catch (Exception e) {
            }
        }
        @Override
        protected Object doInBackground(Object[] uri) {
            try {
                // Only a successful response returns its body; any other status or exception
                // leaves the result null, and onPostExecute shows the error panel.
                response = httpBase.mClient.newCall(request).execute();
                if (response.isSuccessful())
                    return response.body().string();
            } catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            try {
                if (response != null) {
                    if (response.isSuccessful() && result != null) {
                        // A fresh load counts as no image change; the save button appears only
                        // once details arrive. Each field is filled only when its JSON key is
                        // present and not null.
                        changeImage=false;
                        save.setVisibility(View.VISIBLE);
                        JSONObject jsonOb = new JSONObject(String.valueOf(result));
                        if (!jsonOb.isNull("fullName"))
                            nameFamilyEdit.setText(jsonOb.getString("fullName"));
                        if (!jsonOb.isNull("jobTitle"))
                            titleEdit.setText(jsonOb.getString("jobTitle"));
                        if (!jsonOb.isNull("userName"))
                            userNameEdit.setText(jsonOb.getString("userName"));
                        if (!jsonOb.isNull("phoneNumber"))
                            phoneEdit.setText(jsonOb.getString("phoneNumber"));

						/////////////////////////////////////////////
							// hide phone number, user name and level for the manager (level 1)
						/////////////////////////////////////////////
						if (!jsonOb.isNull("level")) {
							if (jsonOb.getInt("level") == 1 ) {
								rltPhone.setVisibility(View.GONE);
								phoneDiv.setVisibility(View.GONE);
								rltUserName.setVisibility(View.GONE);
								usernameDiv.setVisibility(View.GONE);
								rltLevel.setVisibility(View.GONE);
								linearLevel.setVisibility(View.GONE);
								//set next focus for manager
								titleEdit.setNextFocusDownId(R.id.passEdit);
							} else { // staff
								// Selects the spinner row whose level matches the server's level.
								// When no active level matches, the spinner keeps its current
								// selection.
								for (int i=0; i<tempStaffLevelList.size(); i++) {
									if (tempStaffLevelList.get(i).level==jsonOb.getInt("level"))
										spinnerLevel.setSelection(i);
								}
								rltPhone.setVisibility(View.VISIBLE);
								phoneDiv.setVisibility(View.VISIBLE);
								rltUserName.setVisibility(View.VISIBLE);
								usernameDiv.setVisibility(View.VISIBLE);
								rltLevel.setVisibility(View.VISIBLE);
								linearLevel.setVisibility(View.VISIBLE);

								//set next focus for staff
								titleEdit.setNextFocusDownId(R.id.userNameEdit);
								// The delete card becomes visible only in this branch, so a level
								// 1 member gets no delete button from this code.
								cardDelete.setVisibility(View.VISIBLE);
							}
						}

                        if (!jsonOb.isNull("referenceCode"))
                            codeEdit.setText(jsonOb.getString("referenceCode"));
                        // A server image switches the glyph to delete and turns off the circle's
                        // click, but changeImage stays false. An update therefore sends no image
                        // part unless the user changes the photo afterwards.
                        if (!jsonOb.isNull("imageUrl"))
                        {
                            GlideApp.with(getActivity())
                                    .asBitmap()
                                    .load(jsonOb.getString("imageUrl"))
                                    .placeholder(R.drawable.avatar)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .skipMemoryCache(true)
                                    .into(new CustomTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                            circleImage.setImageBitmap(resource);
                                            circleImageEdit.setText(getResources().getString(R.string.icon_delete_2));
                                            circleImageEdit.setTypeface(Operations.styley);
                                            circleImage.setOnClickListener(null);
                                        }

                                        @Override
                                        public void onLoadCleared(@Nullable Drawable placeholder) {
                                        }
                                    });

                        }
                        if (!jsonOb.isNull("visibleToCustomers"))
                            VisibleToCustomers.setChecked(jsonOb.getBoolean("visibleToCustomers"));
						// Cleared first, so a response without serviceIds leaves the list empty
						// rather than holding ids from an earlier load.
						serviceIds.clear();
                        if (!jsonOb.isNull("serviceIds")) {
							Gson gson = new GsonBuilder().create();
							serviceIds = gson.fromJson(jsonOb.getJSONArray("serviceIds").toString(), new TypeToken<ArrayList<Integer>>() {}.getType());
						}
                        if (!jsonOb.isNull("workTimes")) {
                            JSONObject workTimes = jsonOb.getJSONObject("workTimes");
                            // DateFormat.parse(String) does not need to consume the whole string,
                            // so a value such as "09:30:00" reads as 9:30 with the seconds
                            // ignored. Locale.US keeps the parsing on ASCII digits.
                            SimpleDateFormat s = new SimpleDateFormat("HH:mm", Locale.US);

                            // When workTimes is present, its "default" object must exist with both
                            // times; otherwise an exception is thrown and the catch shows the
                            // error panel.
                            JSONObject defaultTimes = workTimes.getJSONObject("default");
                            BarberTime Default = new BarberTime();
                            Date date = s.parse(defaultTimes.getString("startTime"));
                            Default.startTime = new DTime(date.getHours(), date.getMinutes());
                            date = s.parse(defaultTimes.getString("endTime"));
                            Default.endTime = new DTime(date.getHours(), date.getMinutes());

							// The weekly list is rebuilt from scratch, one SalonTime per entry of
							// "defaultTimes".
							salonTimeList.clear();
                            JSONArray defaults = workTimes.getJSONArray("defaultTimes");
                            for (int i = 0; i < defaults.length(); i++) {
                                SalonTime salonTime = new SalonTime();
                                JSONObject defaultObject = defaults.getJSONObject(i);
                                if (!defaultObject.isNull("day"))
                                    salonTime.day = defaultObject.getInt("day");
                                if (!defaultObject.isNull("times")) {
                                    JSONArray times = defaultObject.getJSONArray("times");
                                    for (int j = 0; j < times.length(); j++) {
                                        JSONObject timesObject = times.getJSONObject(j);
                                        BarberTime barberTime = new BarberTime();
                                        date = s.parse(timesObject.getString("startTime"));
                                        barberTime.startTime = new DTime(date.getHours(), date.getMinutes());
                                        date = s.parse(timesObject.getString("endTime"));
                                        barberTime.endTime = new DTime(date.getHours(), date.getMinutes());
                                        salonTime.barberTimes.add(barberTime);
                                    }
                                }
                                // A day with no times from the server gets its own copy of the
                                // default slot and starts unselected. If the user switches the day
                                // on, that slot is what appears.
                                if (salonTime.barberTimes.isEmpty()) {
                                    // The day's default slot shares its DTime objects with Default
                                    // rather than copying them.
                                    BarberTime dayDefaultTime = new BarberTime();
                                    dayDefaultTime.startTime = Default.startTime;
                                    dayDefaultTime.endTime = Default.endTime;
                                    salonTime.barberTimes.add(dayDefaultTime);
                                    salonTime.selected = false;
                                } else
                                    salonTime.selected = true;
                                salonTimeList.add(salonTime);
                            }
                            // Days are sorted by their numeric day in ascending order, so the rows
                            // show in day order whatever order the server sent.
                            Collections.sort(salonTimeList, new Comparator<SalonTime>() {
                                @Override
                                public int compare(SalonTime o1, SalonTime o2) {
                                    return o1.day - o2.day;
                                }
                            });
                            adapter.notifyDataSetChanged();

							// GalritroCalendar.dateModelStaticList is static and shared. It is
							// cleared and refilled here from "timesOfDays", and the add and update
							// tasks read it when they build calendarTimes.
							GalritroCalendar.dateModelStaticList.clear();
                            JSONArray openingCalendars = workTimes.getJSONArray("timesOfDays");
                            for (int i = 0; i < openingCalendars.length(); i++) {
                                JSONObject openingCalendarsObject = openingCalendars.getJSONObject(i);
                                DateModel dateModel = new DateModel();
								SalonTime salonTime = new SalonTime();
                                dateModel.isEdit = true;
                                if (!openingCalendarsObject.isNull("day")) {
                                    // day is encoded as yyyyMMdd in the Shamsi calendar
                                    String dayOfYear = String.valueOf(openingCalendarsObject.getInt("day"));
                                    // The day value must have at least eight digits; a shorter
                                    // value makes substring throw, and the catch shows the error
                                    // panel.
                                    dateModel.year_shamsi = Integer.parseInt(dayOfYear.substring(0, 4));
                                    dateModel.month_shamsi = Integer.parseInt(dayOfYear.substring(4, 6));
                                    dateModel.day_shamsi = Integer.parseInt(dayOfYear.substring(6, 8));
                                    dateModel.isToday = dateModel.IsToday();
                                    salonTime.day = dateModel.GetDayOfWeek();
                                }
                                if (!openingCalendarsObject.isNull("times")) {
                                    JSONArray times = openingCalendarsObject.getJSONArray("times");
                                    for (int j = 0; j < times.length(); j++) {
                                        JSONObject timesObject = times.getJSONObject(j);
                                        BarberTime barberTime = new BarberTime();
                                        date = s.parse(timesObject.getString("startTime"));
                                        barberTime.startTime = new DTime(date.getHours(), date.getMinutes());
                                        date = s.parse(timesObject.getString("endTime"));
                                        barberTime.endTime = new DTime(date.getHours(), date.getMinutes());
                                        salonTime.barberTimes.add(barberTime);
                                    }
                                }


								// A calendar date with no times falls back to its own copy of the
								// default slot and is marked unselected, the same way weekly days are.
								if (salonTime.barberTimes.isEmpty()) {
									BarberTime dayDefaultTime = new BarberTime();
									dayDefaultTime.startTime = Default.startTime;
									dayDefaultTime.endTime = Default.endTime;
									salonTime.barberTimes.add(dayDefaultTime);
									salonTime.selected = false;
								} else
									salonTime.selected = true;


                                // Every DateModel built here holds exactly one SalonTime. The save
                                // tasks' inner loop writes "day" and "times" onto one JSON object
                                // per date, so only one SalonTime per date ever reaches the
                                // request.
                                dateModel.salonTimeList.add(salonTime);
                                GalritroCalendar.dateModelStaticList.add(dateModel);
                            }

                        }
                        // The loading panel is hidden only after everything has been parsed. An
                        // exception part way through leaves the fields filled so far in place and
                        // shows the error panel.
                        loadingProgress.setVisibility(View.GONE);
                        Error.setVisibility(View.GONE);

                    } else
						showError();
                } else
					showError();

            } catch (Exception e) {
                showError();
            }

        }
    }

    /**
     * Creates a member with a multipart POST to apiCreateStaff. The JSON model goes in the "model"
     * part, and the photo file is added as an "image" part only when a new non-avatar photo was
     * chosen.
     */
    private class AddStaffAsync extends AsyncTask {
        HttpBase httpBase;
        Response response;
        Request request;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                httpBase = new HttpBase();
                JSONObject json = new JSONObject();
                // Name, job title and user name are trimmed; phone and both passwords are sent
                // exactly as typed.
                json.put("fullName", String.valueOf(nameFamilyEdit.getText()).trim());
                json.put("jobTitle", String.valueOf(titleEdit.getText()).trim());
                json.put("userName", String.valueOf(userNameEdit.getText()).trim());
                json.put("phoneNumber", String.valueOf(phoneEdit.getText()));
                json.put("password", String.valueOf(passEdit.getText()));
                json.put("confirmPassword", String.valueOf(rePassEdit.getText()));
				// Reads the level from the selected spinner row. If tempStaffLevelList is empty
				// the spinner has no selection and this line throws; the catch swallows it, and
				// request keeps its previous value, which on a fresh task is null.
				json.put("level", ((StaffLevel) spinnerLevel.getSelectedItem()).level);
                json.put("visibleToCustomers", VisibleToCustomers.isChecked());

				// serviceIds is turned into JSON text with Gson and then parsed into a JSONArray,
				// so it nests inside the model as a real array rather than as a string.
				Gson gson = new GsonBuilder().create();
				String mJson = gson.toJson(serviceIds, new TypeToken<ArrayList<Integer>>() {}.getType());
				json.put("serviceIds", new JSONArray(mJson));

				JSONArray times = new JSONArray();
				// weekTimes sends every weekday. A selected day lists all its slots through
				// Operations.getTimeFormat, and an unselected day sends an empty times array.
				for (int i = 0; i < salonTimeList.size(); i++) {
					JSONObject timesObject = new JSONObject();
					timesObject.put("day", salonTimeList.get(i).day);

					JSONArray times1 = new JSONArray();
					if (salonTimeList.get(i).selected) {
						for (int j = 0; j < salonTimeList.get(i).barberTimes.size(); j++) {
							JSONObject object = new JSONObject();
							object.put("startTime", Operations.getTimeFormat(salonTimeList.get(i).barberTimes.get(j).startTime));
							object.put("endTime", Operations.getTimeFormat(salonTimeList.get(i).barberTimes.get(j).endTime));
							times1.put(object);
						}
					}
					timesObject.put("times", times1);
					times.put(timesObject);
				}

				JSONObject j = new JSONObject();
				j.put("items", times);
				json.put("weekTimes", j);


				// calendarTimes sends each date in the shared static list, tagged with isDayOfYear
				// true.
				JSONArray openingCalendars1 = new JSONArray();
				for (int i = 0; i < GalritroCalendar.dateModelStaticList.size(); i++) {
					JSONObject model = new JSONObject();

					String month, day;
					DateModel dateModel = GalritroCalendar.dateModelStaticList.get(i);
					// Month and day are zero-padded to two digits, then joined after the year and
					// parsed as one integer. Example: month 7 becomes "07" and day 12 stays "12",
					// giving year digits followed by 0712.
					if (dateModel.month_shamsi < 10)
						month = String.valueOf("0" + dateModel.month_shamsi);
					else
						month = String.valueOf(dateModel.month_shamsi);

					if (dateModel.day_shamsi < 10)
						day = String.valueOf("0" + dateModel.day_shamsi);
					else
						day = String.valueOf(dateModel.day_shamsi);


					model.put("dayOfYear", Integer.parseInt(String.valueOf(dateModel.year_shamsi) + month + day));


					// "day" and "times" are written with put on the same model object, so with
					// more than one SalonTime on a date only the last one would remain in the
					// JSON.
					for (int j1=0; j1<GalritroCalendar.dateModelStaticList.get(i).salonTimeList.size();j1++)
					{
						model.put("day", dateModel.salonTimeList.get(j1).day);
						JSONArray times1 = new JSONArray();
						if (dateModel.salonTimeList.get(j1).selected) {
							for (int k = 0; k < dateModel.salonTimeList.get(j1).barberTimes.size(); k++) {
								JSONObject timesObject = new JSONObject();
								timesObject.put("startTime", Operations.getTimeFormat(dateModel.salonTimeList.get(j1).barberTimes.get(k).startTime));
								timesObject.put("endTime", Operations.getTimeFormat(dateModel.salonTimeList.get(j1).barberTimes.get(k).endTime));
								times1.put(timesObject);
							}
						} else {
							// An unselected calendar date still sends one slot of 00:00:00 to
							// 00:00:00, unlike a weekly day, which sends an empty array.
							JSONObject object = new JSONObject();
							object.put("startTime", "00:00:00");
							object.put("endTime", "00:00:00");
							times1.put(object);
						}
						model.put("times", times1);
					}
					openingCalendars1.put(model);

				}

				JSONObject j1 = new JSONObject();
				j1.put("items", openingCalendars1);
				j1.put("isDayOfYear", true);
				json.put("calendarTimes", j1);

                RequestBody body;
                // The image is attached only when the photo changed and the circle's bitmap
                // differs from the avatar's bitmap. A reset to the avatar in add mode therefore
                // sends no image.
                if (changeImage && !((BitmapDrawable) circleImage.getDrawable()).getBitmap().sameAs((((BitmapDrawable) getResources().getDrawable(R.drawable.avatar)).getBitmap()))) {
                    RequestBody fileBody = RequestBody.create(MediaType.parse("image/jpeg"), file);
                    body = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("model", json.toString())
                            .addFormDataPart("image", "userImage", fileBody)
                            .build();
                } else {
                    body = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("model", json.toString())
                            .build();
                }

                request = new Request.Builder()
                        .url(httpBase.apiCreateStaff)
                        .post(body)
                        .build();

            } catch (Exception e) {
            }
        }

        @Override
        protected Object doInBackground(Object[] uri) {
            try {
                response = httpBase.mClient.newCall(request).execute();
                // A 400 response also returns its body, because it carries the field errors that
                // onPostExecute shows.
                if (response.isSuccessful() || response.code() == 400)
                    return response.body().string();
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            try {
                if (response != null) {
                    // On success the sending dialog is closed and the back button's handler leaves
                    // the screen.
                    if (response.isSuccessful() && result != null)
					{
						setEnabledViews(true);
                        back.callOnClick();
                    }else if (response.code() == 400) {
						// Each entry in "errors" with a known field name and a message puts that
						// message on the matching input layout and scrolls to it. Entries with
						// other field names are ignored. An empty array falls back to the generic
						// connection error dialog.
						JSONObject jsonOb = new JSONObject(String.valueOf(result));
						JSONArray object = jsonOb.getJSONArray("errors");
						for (int i = 0; i < object.length(); i++) {
							JSONObject errorObject = object.getJSONObject(i);
							if (!errorObject.isNull("field") && errorObject.getString("field").equals("fullName") && !errorObject.isNull("message")) {
								Operations.focusOnView(nameFamilyInputLayout);
								SpannableStringBuilder str = new SpannableStringBuilder(errorObject.getString("message"));
								str.setSpan(new CustomTypeFaceSpan("", Operations.sans), 0, str.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
								showError(str, nameFamilyInputLayout);
							}
							if (!errorObject.isNull("field") && errorObject.getString("field").equals("jobTitle") && !errorObject.isNull("message")) {
								Operations.focusOnView(titleInputLayout);
								SpannableStringBuilder str = new SpannableStringBuilder(errorObject.getString("message"));
								str.setSpan(new CustomTypeFaceSpan("", Operations.sans), 0, str.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
								showError(str, titleInputLayout);
							}
							if (!errorObject.isNull("field") && errorObject.getString("field").equals("userName") && !errorObject.isNull("message")) {
								Operations.focusOnView(userInputLayout);
								SpannableStringBuilder str = new SpannableStringBuilder(errorObject.getString("message"));
								str.setSpan(new CustomTypeFaceSpan("", Operations.sans), 0, str.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
								showError(str, userInputLayout);
							}
							if (!errorObject.isNull("field") && errorObject.getString("field").equals("phoneNumber") && !errorObject.isNull("message")) {
								Operations.focusOnView(phoneInputLayout);
								SpannableStringBuilder str = new SpannableStringBuilder(errorObject.getString("message"));
								str.setSpan(new CustomTypeFaceSpan("", Operations.sans), 0, str.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
								showError(str, phoneInputLayout);

							}
							if (!errorObject.isNull("field") && errorObject.getString("field").equals("password") && !errorObject.isNull("message")) {
								Operations.focusOnView(passInputLayout);
								SpannableStringBuilder str = new SpannableStringBuilder(errorObject.getString("message"));
								str.setSpan(new CustomTypeFaceSpan("", Operations.sans),0, str.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
								showError(str, passInputLayout);
							}
							if (!errorObject.isNull("field") && errorObject.getString("field").equals("confirmPassword") && !errorObject.isNull("message")) {
								SpannableStringBuilder str = new SpannableStringBuilder(errorObject.getString("message"));
								str.setSpan(new CustomTypeFaceSpan("", Operations.sans), 0, str.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
								Operations.focusOnView(rePassInputLayout);
								showError(str, rePassInputLayout);
							}
						}
						if (object.length()==0)
							Operations.showErrorDialog(getResources().getString(R.string.connection_error), getResources().getString(R.string.icon_error_connection), getActivity());
                        setEnabledViews(true);
					}else if (response.code()==409)
					{
						// A 409 status shows the user-name-exists dialog instead of field errors.
						Operations.showErrorDialog(getResources().getString(R.string.username_exists), getResources().getString(R.string.icon_attention), getActivity());
						setEnabledViews(true);
					}else {
                        Operations.showErrorDialog(getResources().getString(R.string.connection_error), getResources().getString(R.string.icon_error_connection), getActivity());
                        setEnabledViews(true);
                    }

                } else {
                    // A null response means the call threw or never ran, and it is reported as a
                    // connection error. The catch below covers a 400 body that is not valid JSON.
                    Operations.showErrorDialog(getResources().getString(R.string.connection_error), getResources().getString(R.string.icon_error_connection), getActivity());
                    setEnabledViews(true);
                }

            } catch (Exception e) {
                Operations.showErrorDialog(getResources().getString(R.string.connection_error), getResources().getString(R.string.icon_error_connection), getActivity());
                setEnabledViews(true);
            }
        }

    }


    /**
     * Updates a member with a multipart PUT to apiUpdateStaff. The model is the same as in the add
     * task plus the id, and the image part carries three cases: unchanged, new photo, or removal.
     */
    private class UpdateStaffAsync extends AsyncTask {
        HttpBase httpBase;
        Response response;
        Request request;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                httpBase = new HttpBase();
                JSONObject json = new JSONObject();
                // The id comes from the staff argument, not from the fetched details.
                json.put("id", staff.id);
                json.put("fullName", String.valueOf(nameFamilyEdit.getText()).trim());
                json.put("jobTitle", String.valueOf(titleEdit.getText()).trim());
                json.put("userName", String.valueOf(userNameEdit.getText()).trim());
                json.put("phoneNumber", String.valueOf(phoneEdit.getText()));
                json.put("password", String.valueOf(passEdit.getText()));
                json.put("confirmPassword", String.valueOf(rePassEdit.getText()));
                // Level 1 keeps its stored level, because its level row is hidden and the spinner
                // may not reflect it. Every other member sends the spinner's level.
                if (staff.level != 1)
                    json.put("level", ((StaffLevel) spinnerLevel.getSelectedItem()).level);
                else
                    json.put("level", staff.level);
                json.put("visibleToCustomers", VisibleToCustomers.isChecked());

				Gson gson = new GsonBuilder().create();
				String mJson = gson.toJson(serviceIds, new TypeToken<ArrayList<Integer>>() {}.getType());
				json.put("serviceIds", new JSONArray(mJson));



                JSONArray times = new JSONArray();
				for (int i = 0; i < salonTimeList.size(); i++) {
					JSONObject timesObject = new JSONObject();
					timesObject.put("day", salonTimeList.get(i).day);

					JSONArray times1 = new JSONArray();
					if (salonTimeList.get(i).selected) {
						for (int j = 0; j < salonTimeList.get(i).barberTimes.size(); j++) {
							JSONObject object = new JSONObject();
							object.put("startTime", Operations.getTimeFormat(salonTimeList.get(i).barberTimes.get(j).startTime));
							object.put("endTime", Operations.getTimeFormat(salonTimeList.get(i).barberTimes.get(j).endTime));
							times1.put(object);
						}
					}
					timesObject.put("times", times1);
					times.put(timesObject);
				}

				JSONObject j = new JSONObject();
				j.put("items", times);
				json.put("weekTimes", j);


				JSONArray openingCalendars1 = new JSONArray();
				for (int i = 0; i < GalritroCalendar.dateModelStaticList.size(); i++) {
					JSONObject model = new JSONObject();

					String month, day;
					DateModel dateModel = GalritroCalendar.dateModelStaticList.get(i);
					if (dateModel.month_shamsi < 10)
						month = String.valueOf("0" + dateModel.month_shamsi);
					else
						month = String.valueOf(dateModel.month_shamsi);

					if (dateModel.day_shamsi < 10)
						day = String.valueOf("0" + dateModel.day_shamsi);
					else
						day = String.valueOf(dateModel.day_shamsi);


					model.put("dayOfYear", Integer.parseInt(String.valueOf(dateModel.year_shamsi) + month + day));


					for (int j1=0; j1<GalritroCalendar.dateModelStaticList.get(i).salonTimeList.size();j1++)
					{
						model.put("day", dateModel.salonTimeList.get(j1).day);
						JSONArray times1 = new JSONArray();
						if (dateModel.salonTimeList.get(j1).selected) {
							for (int k = 0; k < dateModel.salonTimeList.get(j1).barberTimes.size(); k++) {
								JSONObject timesObject = new JSONObject();
								timesObject.put("startTime", Operations.getTimeFormat(dateModel.salonTimeList.get(j1).barberTimes.get(k).startTime));
								timesObject.put("endTime", Operations.getTimeFormat(dateModel.salonTimeList.get(j1).barberTimes.get(k).endTime));
								times1.put(timesObject);
							}
						} else {
							JSONObject object = new JSONObject();
							object.put("startTime", "00:00:00");
							object.put("endTime", "00:00:00");
							times1.put(object);
						}
						model.put("times", times1);
					}
					openingCalendars1.put(model);

				}

				JSONObject j1 = new JSONObject();
				j1.put("items", openingCalendars1);
				j1.put("isDayOfYear", true);
				json.put("calendarTimes", j1);

                RequestBody body;
                // No change sends only the model. A changed photo that differs from the avatar is
                // uploaded. A change back to the avatar adds RemoveImage true to the model
                // instead.
                if (!changeImage)
						body = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("model", json.toString()).build();

                else if (!((BitmapDrawable) circleImage.getDrawable()).getBitmap().sameAs((((BitmapDrawable) getResources().getDrawable(R.drawable.avatar)).getBitmap()))) {
                    RequestBody fileBody = RequestBody.create(MediaType.parse("image/jpeg"), file);
                    body = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("model", json.toString())
                            .addFormDataPart("image", "userImage", fileBody)
                            .build();
                } else {
                    // The flag is added to json before json.toString() is called below, so it
                    // reaches the "model" part.
                    json.put("RemoveImage", true);
                    body = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("model", json.toString())
                            .build();
                }
                request = new Request.Builder()
                        .url(httpBase.apiUpdateStaff)
                        .put(body)
                        .build();

            } catch (Exception e) {
            }
        }

        @Override
        protected Object doInBackground(Object[] uri) {
            try {
                response = httpBase.mClient.newCall(request).execute();
                if (response.isSuccessful() || response.code() == 400)
                    return response.body().string();
            } catch (Exception e) {
            }
            return null;
        }

        /**
         * Every non-success path returns early, so the code after this block runs only after a
         * successful update.
         */
        @SuppressLint("StaticFieldLeak")
        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            try {
                if (response != null) {
                    if (response.isSuccessful() && result != null)
					{
						setEnabledViews(true);
                        back.callOnClick();
                    }

					else if (response.code() == 400) {
						JSONObject jsonOb = new JSONObject(String.valueOf(result));
						JSONArray object = jsonOb.getJSONArray("errors");
						for (int i = 0; i < object.length(); i++) {
							JSONObject errorObject = object.getJSONObject(i);
							if (!errorObject.isNull("field") && errorObject.getString("field").equals("fullName") && !errorObject.isNull("message")) {
								Operations.focusOnView(nameFamilyInputLayout);
								SpannableStringBuilder str = new SpannableStringBuilder(errorObject.getString("message"));
								str.setSpan(new CustomTypeFaceSpan("", Operations.sans), 0, str.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
								showError(str, nameFamilyInputLayout);
							}
							if (!errorObject.isNull("field") && errorObject.getString("field").equals("jobTitle") && !errorObject.isNull("message")) {
								Operations.focusOnView(titleInputLayout);
								SpannableStringBuilder str = new SpannableStringBuilder(errorObject.getString("message"));
								str.setSpan(new CustomTypeFaceSpan("", Operations.sans), 0, str.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
								showError(str, titleInputLayout);
							}
							if (!errorObject.isNull("field") && errorObject.getString("field").equals("userName") && !errorObject.isNull("message")) {
								Operations.focusOnView(userInputLayout);
								SpannableStringBuilder str = new SpannableStringBuilder(errorObject.getString("message"));
								str.setSpan(new CustomTypeFaceSpan("", Operations.sans), 0, str.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
								showError(str, userInputLayout);
							}
							if (!errorObject.isNull("field") && errorObject.getString("field").equals("phoneNumber") && !errorObject.isNull("message")) {
								Operations.focusOnView(phoneInputLayout);
								SpannableStringBuilder str = new SpannableStringBuilder(errorObject.getString("message"));
								str.setSpan(new CustomTypeFaceSpan("", Operations.sans), 0, str.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
								showError(str, phoneInputLayout);

							}
							if (!errorObject.isNull("field") && errorObject.getString("field").equals("password") && !errorObject.isNull("message")) {
								Operations.focusOnView(passInputLayout);
								SpannableStringBuilder str = new SpannableStringBuilder(errorObject.getString("message"));
								str.setSpan(new CustomTypeFaceSpan("", Operations.sans), 0, str.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
								showError(str, passInputLayout);
							}
							if (!errorObject.isNull("field") && errorObject.getString("field").equals("confirmPassword") && !errorObject.isNull("message")) {
								Operations.focusOnView(rePassInputLayout);
								SpannableStringBuilder str = new SpannableStringBuilder(errorObject.getString("message"));
								str.setSpan(new CustomTypeFaceSpan("", Operations.sans), 0, str.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
								showError(str, rePassInputLayout);
							}
						}
						if (object.length()==0)
							Operations.showErrorDialog(getResources().getString(R.string.connection_error), getResources().getString(R.string.icon_error_connection), getActivity());
						setEnabledViews(true);
						return;
					}
					else if (response.code() == 409) {
                        Operations.showErrorDialog(getResources().getString(R.string.username_exists), getResources().getString(R.string.icon_attention), getActivity());
                        setEnabledViews(true);
                        return;
                    } else {
                        Operations.showErrorDialog(getResources().getString(R.string.connection_error), getResources().getString(R.string.icon_error_connection), getActivity());
                        setEnabledViews(true);
                        return;
                    }

                } else {
                    Operations.showErrorDialog(getResources().getString(R.string.connection_error), getResources().getString(R.string.icon_error_connection), getActivity());
                    setEnabledViews(true);
                    return;
                }

            } catch (Exception e) {
                Operations.showErrorDialog(getResources().getString(R.string.connection_error), getResources().getString(R.string.icon_error_connection), getActivity());
                setEnabledViews(true);
                return;
            }


            // After a successful update, the shared staff info task held in Operations is run when
            // one is set. Any exception from starting it is swallowed.
            try {
                if (Operations.getStaffInfoAsync != null)
                    Operations.getStaffInfoAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
            } catch (Exception e) {

            }

        }


    }


	/**
	 * Deletes the member with the given id through a DELETE request to apiDeleteStaff that carries
	 * a JSON body.
	 */
	private class DeleteStaffAsync extends AsyncTask {
		HttpBase httpBase;
		Response response;
		Request request;
		int staffId;

		public DeleteStaffAsync(int staffId) {
			this.staffId = staffId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				httpBase = new HttpBase();
				JSONObject json = new JSONObject();
				json.put("id", staffId);
				// The id travels in a UTF-8 JSON body rather than in the URL.
				RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
				request = new Request.Builder()
						.url(httpBase.apiDeleteStaff)
						.delete(body)
						.build();
			} catch (Exception e) {
			}
		}

		@Override
		protected Object doInBackground(Object[] uri) {
			try {
				response = httpBase.mClient.newCall(request).execute();
				// A 406 status also returns its body, because its "message" is shown to the user
				// as the reason the delete was refused.
				if (response.isSuccessful() || response.code() == 406)
					return response.body().string();
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			try {
				if (response != null) {
					if (response.isSuccessful() && result != null) {
						setEnabledViews(true);
						back.callOnClick();

					} else if (response.code() == 406) {
						// The refusal message comes from the server as it is, shown with the
						// attention icon; a body without "message" falls into the catch and shows
						// the connection error.
						JSONObject jsonOb = new JSONObject(String.valueOf(result));
						Operations.showErrorDialog(jsonOb.getString("message"), getResources().getString(R.string.icon_attention), getActivity());
						setEnabledViews(true);
					} else {
						Operations.showErrorDialog(getResources().getString(R.string.connection_error), getResources().getString(R.string.icon_error_connection), getActivity());
						setEnabledViews(true);
					}

				} else {
					Operations.showErrorDialog(getResources().getString(R.string.connection_error), getResources().getString(R.string.icon_error_connection), getActivity());
					setEnabledViews(true);
				}

			} catch (Exception e) {
				Operations.showErrorDialog(getResources().getString(R.string.connection_error), getResources().getString(R.string.icon_error_connection), getActivity());
				setEnabledViews(true);
			}

		}
	}



   /**
    * Add mode requires name, user name, phone and both password fields. Job title is optional.
    */
   private boolean isNotEmptyFields() {
        return (!TextUtils.isEmpty(nameFamilyEdit.getText())
                && !TextUtils.isEmpty(userNameEdit.getText())
                && !TextUtils.isEmpty(phoneEdit.getText())
                && !TextUtils.isEmpty(passEdit.getText())
                && !TextUtils.isEmpty(rePassEdit.getText()));
    }
	/**
	 * Edit mode requires only name, user name and phone, so the password can be left blank when it
	 * is not being changed.
	 */
	private boolean isNotEmptyFieldsEdit() {
		return (!TextUtils.isEmpty(nameFamilyEdit.getText())
				&& !TextUtils.isEmpty(userNameEdit.getText())
				&& !TextUtils.isEmpty(phoneEdit.getText()));
	}


    /**
     * Shows a message under a single input layout. clearFocusAndError disables these errors again
     * before the next validation.
     */
    private void showError(CharSequence mensaje, TextInputLayout textInput)
    {
        textInput.setError(mensaje);
    }
	/**
	 * Passing false shows the blocking sending dialog and passing true dismisses it. Every async
	 * outcome passes true, so the dialog does not stay up after a request ends.
	 */
	private void setEnabledViews(boolean b) {
		if (b)
			dialogSendInformation.dismiss();
		else
			dialogSendInformation.show();
	}
	/**
	 * Replaces the loading panel with the error panel, which holds the try again button.
	 */
	private void showError() {
		loadingProgress.setVisibility(View.GONE);
		Error.setVisibility(View.VISIBLE);
	}
	/**
	 * Shows the loading panel and hides the error panel.
	 */
	private void hideError() {
		loadingProgress.setVisibility(View.VISIBLE);
		Error.setVisibility(View.GONE);
	}


	/**
	 * Renders the active staff levels in the level spinner. Each level's levelName is passed
	 * through Operations.ReplaceNumEnToFa before display.
	 */
	private class SpinnerAdapter extends ArrayAdapter<StaffLevel> {
		private ArrayList<StaffLevel> items;
		private SpinnerAdapter(@NonNull Context context, int resource, @NonNull ArrayList<StaffLevel> items) {
			super(context, resource, items);
			this.items = items;
		}

		@SuppressLint("ViewHolder")
		@NonNull
		@Override
		public View getView(int position, View convertView, @NonNull ViewGroup parent) {
			// A new row is inflated on every call and convertView is never reused. The closed
			// spinner shows right-aligned text on a colored box with the icon visible.
			View view2 = getLayoutInflater().inflate(R.layout.row_spinner_edit_profile, parent, false);

			TextView txt = (TextView) view2.findViewById(R.id.text);
			TextView icon = (TextView) view2.findViewById(R.id.icon);
			LinearLayout lnr = (LinearLayout) view2.findViewById(R.id.linear);
			lnr.setBackground(getResources().getDrawable(R.drawable.color_box));
			txt.setTypeface(Operations.sans);
			txt.setGravity(Gravity.RIGHT);
			txt.setPadding((int) getResources().getDimension(R.dimen._6sdp), (int) getResources().getDimension(R.dimen._10sdp), (int) getResources().getDimension(R.dimen._6sdp), (int) getResources().getDimension(R.dimen._10sdp));
			icon.setTypeface(Operations.styley);
			txt.setText(Operations.ReplaceNumEnToFa(items.get(position).levelName));

			return view2;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
			// Dropdown rows use the same layout, but the icon is hidden and the text is centered.
			View view2 = getLayoutInflater().inflate(R.layout.row_spinner_edit_profile, parent, false);
			TextView txt = (TextView) view2.findViewById(R.id.text);
			txt.setPadding((int) getResources().getDimension(R.dimen._6sdp), (int) getResources().getDimension(R.dimen._10sdp), (int) getResources().getDimension(R.dimen._6sdp), (int) getResources().getDimension(R.dimen._10sdp));
			TextView icon = (TextView) view2.findViewById(R.id.icon);
			icon.setVisibility(View.GONE);
			txt.setTypeface(Operations.sans);
			txt.setGravity(Gravity.CENTER);
			txt.setText(Operations.ReplaceNumEnToFa(items.get(position).levelName));
			return view2;
		}
	}

}
