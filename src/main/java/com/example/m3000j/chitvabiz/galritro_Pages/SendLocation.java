/*
 * A sign-up step that shows a map, centres it on a location chosen by the user and posts the map's
 * centre point to a server before moving on to the business image step. When the view is created,
 * it waits one second and then requests the map. When the map is ready, asyncMap places the camera
 * on fallback coordinates, wires the my-location button and starts GetLocationAsync to fetch a
 * starting point from the server. Tapping the next card runs SendLocationAsync, which reads the
 * camera target from the shared static googleMap and, on success, replaces this fragment. The
 * views, the map and the HTTP results are touched only in main-thread callbacks, while the network
 * calls run on AsyncTask worker threads.
 */
package com.example.m3000j.chitvabiz.galritro_Pages;

import android.Manifest;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.andexert.library.RippleView;
import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.chitva_GUI.OkHttp.HttpBase;
import com.example.m3000j.chitvabiz.galritro_Operation.Connectivity.Connectivity;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Handles clicks for both the retry card and the next card itself, and dispatches on the view id.
 */
public class SendLocation extends Fragment implements View.OnClickListener {
    View view;
    private SupportMapFragment mapFragment;
    public static final int DEFAULT_ZOOM = 15;
    private static final int PERMISSIONS_REQUEST_MY_LOCATION = 2;
    public static final int REQUEST_CHECK_SETTINGS = 3;
    private FusedLocationProviderClient mFusedLocationProviderClient;
    /**
     * Null until asyncMap runs; SendLocationAsync checks this and falls back to the default
     * coordinates, but the other callers assume it is set.
     */
    public static GoogleMap googleMap;
    ViewGroup container;
    LinearLayout loadingProgress, Error;
    CardView tryAgain;
    /**
     * Assigned in findView and given its click listener in asyncMap, so it does nothing until the
     * map is ready.
     */
    public static RippleView myLocationRelative;
    /**
     * Fallback point used when there is no map yet, when a location fix has no last location, or
     * when the location permission is refused.
     */
    double default_latitude = 35.682277, default_longitude = 51.364969;

    RelativeLayout map_rel;
    ProgressBar progressBar;
    TextView txtNext;
    CardView cardNext;


    /**
     * Must run after the layout is inflated; txtNext, progress and cardNext are looked up in the
     * host activity's layout, not in this fragment's view, so they must exist there.
     */
    private void findView() {
        txtNext = getActivity().findViewById(R.id.txtNext);
        progressBar = getActivity().findViewById(R.id.progress);
        cardNext = getActivity().findViewById(R.id.cardNext);
        myLocationRelative = view.findViewById(R.id.my_location_relative);
        map_rel = view.findViewById(R.id.map_rel);
        // The map fragment is nested in fragment_map, so it is found through the child fragment
        // manager.
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapFragment);
        loadingProgress = view.findViewById(R.id.LoadingProgress);
        tryAgain = view.findViewById(R.id.tryAgain);
        Error = view.findViewById(R.id.Error);
    }

    /**
     * Relies on findView having set tryAgain and cardNext; calling it first would throw a
     * NullPointerException.
     */
    private void initValue() {
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(getActivity());
        tryAgain.setOnClickListener(this);
        cardNext.setOnClickListener(this);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_map, container, false);
        // Kept so gotoSendBusinessImage can replace whatever this container holds by using its id.
        this.container = container;

        findView();
        initValue();

        // Created on the main thread, so the delayed runnable and the map callback both run there;
        // the map setup starts at least 1000 ms after the view is created.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                mapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap gm) {
                        asyncMap(gm);
                    }
                });
            }
        }, 1000);

        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Re-attaches the next-card click listener each time the fragment becomes visible again,
        // provided findView has already run.
        if (!hidden) {
            if (cardNext != null) cardNext.setOnClickListener(this);
        }
    }

    /**
     * Waits 400 ms, then starts the server lookup if a connection exists; offline, it shows the
     * loading state first and switches to the error panel 1000 ms later, so a retry tap visibly
     * does something.
     */
    private void getLocation() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Connectivity.isConnected(getActivity())) {
                    new GetLocationAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                } else {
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
     * Stores the ready map in the static field, disables the built-in location button and toolbar,
     * and prepares a location-settings check that the custom button reuses on every tap.
     */
    private void asyncMap(GoogleMap gm) {
        googleMap = gm;
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(default_latitude, default_longitude), DEFAULT_ZOOM));
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.getUiSettings().setMapToolbarEnabled(false);

        // One high-accuracy request object serves two purposes: it describes the settings check,
        // and it is passed to requestLocationUpdates.
        final LocationRequest mLocationRequest = new LocationRequest();

        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        builder.setAlwaysShow(true);

        final LocationSettingsRequest mLocationSettingsRequest = builder.build();

        final SettingsClient mSettingsClient = LocationServices.getSettingsClient(getActivity());

        myLocationRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fine and coarse permissions must be granted to go ahead; if either is
                // missing, the else branch asks for both.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    try {
                        googleMap.setMyLocationEnabled(true);


                        // Asks the settings client whether the device's location settings meet the
                        // request; the result arrives through the success or failure listener
                        // below.
                        final Task<LocationSettingsResponse> task = mSettingsClient.checkLocationSettings(mLocationSettingsRequest);

                        task.addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
                            @Override
                            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                                // Returns only when neither permission is held, so having either
                                // one is enough to request updates here.
                                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                                        && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                    return;
                                }
                                // Works as a one-shot fix: the callback removes itself after its
                                // first result, so the camera moves once per tap. It uses the
                                // looper of the thread running the success listener.
                                mFusedLocationProviderClient.requestLocationUpdates(mLocationRequest, new LocationCallback() {
                                    @Override
                                    public void onLocationResult(LocationResult locationResult) {
                                        // A result without a last location sends the camera back
                                        // to the fallback point at zoom 15.
                                        if (locationResult.getLastLocation() == null) {
                                            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(default_latitude, default_longitude), DEFAULT_ZOOM));
                                            mFusedLocationProviderClient.removeLocationUpdates(this);
                                        } else {
                                            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(locationResult.getLastLocation().getLatitude(), locationResult.getLastLocation().getLongitude()), DEFAULT_ZOOM));
                                            mFusedLocationProviderClient.removeLocationUpdates(this);
                                        }
                                    }
                                }, Looper.myLooper());
                            }
                        });

                        // Bound to the activity, so this listener is dropped when the activity
                        // stops. The cast assumes the failure is an ApiException.
                        task.addOnFailureListener(getActivity(), new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                int statusCode = ((ApiException) e).getStatusCode();
                                switch (statusCode) {
                                    // Only a resolvable settings problem is acted on: the system
                                    // dialog is launched for the activity with code
                                    // REQUEST_CHECK_SETTINGS. Other status codes leave the map as
                                    // it is.
                                    case CommonStatusCodes.RESOLUTION_REQUIRED:
                                        try {
                                            ResolvableApiException rae = (ResolvableApiException) e;
                                            rae.startResolutionForResult(getActivity(), REQUEST_CHECK_SETTINGS);
                                        } catch (IntentSender.SendIntentException sie) {
                                        }
                                        break;
                                }
                            }
                        });
                    } catch (Exception ex) {

                    }
                } else {
                    // Because the fragment's own requestPermissions is used, the answer is
                    // delivered to onRequestPermissionsResult below.
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                            PERMISSIONS_REQUEST_MY_LOCATION);

                }
            }
        });

        // Runs only after googleMap has been set, so GetLocationAsync can move the camera when it
        // finishes.
        getLocation();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {
            case PERMISSIONS_REQUEST_MY_LOCATION: {
                // Checks only the first entry, which is fine location. A grant re-runs the
                // button's click handler, which checks both permissions again before locating.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    myLocationRelative.callOnClick();
                } else {
                    // On refusal or an empty result, the camera animates back to the fallback
                    // point.
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(default_latitude, default_longitude), DEFAULT_ZOOM));
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cardNext:
                if (Connectivity.isConnected(getActivity())) {
                    // Disables the next card and the back action before the upload starts, so a
                    // second tap cannot start another upload; every outcome of
                    // SendLocationAsync.onPostExecute enables them again.
                    setEnabledViews(false);
                    new SendLocationAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                } else {
                    Operations.showErrorDialog(getResources().getString(R.string.offline_error), getResources().getString(R.string.icon_error_connection), getActivity());
                }
                break;
            case R.id.tryAgain:
                getLocation();
                break;

        }
    }

    /**
     * Swaps the new fragment into the saved container under the Operations.SendBusinessImage tag
     * and adds the change to the back stack, so Back returns here; the sign-up listener is then
     * told which step is active.
     */
    private void gotoSendBusinessImage() {
        SendBusinessImage sendBusinessImage = new SendBusinessImage();
        FragmentTransaction trans = getFragmentManager().beginTransaction();
        trans.setCustomAnimations(R.anim.enter, R.anim.exit);
        trans.replace(container.getId(), sendBusinessImage, Operations.SendBusinessImage);
        trans.addToBackStack(null);
        trans.commit();
        SignUp.signUpListener.onChange(Operations.SendBusinessImage, null);
    }

    /**
     * Hides the loading indicator and shows the error panel that contains the retry card.
     */
    private void showError() {
        loadingProgress.setVisibility(View.GONE);
        Error.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the loading indicator again and hides the error panel, as at the start of each lookup.
     */
    private void hideError() {
        loadingProgress.setVisibility(View.VISIBLE);
        Error.setVisibility(View.GONE);
    }

    /**
     * With false, it blocks back navigation, the location button and the next card, and shows the
     * spinner in place of the next label; with true, it undoes all of these.
     */
    private void setEnabledViews(boolean condition) {
        SignUp.signUpListener.enableBack(condition);
        myLocationRelative.setEnabled(condition);
        cardNext.setEnabled(condition);
        if (condition) {
            progressBar.setVisibility(View.INVISIBLE);
            txtNext.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            txtNext.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Fetches a starting point for the map from apiGetLocation and clears the loading overlay once
     * the result is handled.
     */
    private class GetLocationAsync extends AsyncTask {
        HttpBase httpBase;
        Request request;
        Response response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // If building the request throws, request stays null; doInBackground then catches the
            // failure and returns null, and onPostExecute shows the error panel.
            try {
                httpBase = new HttpBase();

                request = new Request.Builder()
                        .url(httpBase.apiGetLocation)
                        .get()
                        .build();

                hideError();

            } catch (Exception e) {

            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                // Runs on a worker thread. The body is read once and returned as a String; a
                // non-2xx response or any exception yields null.
                response = httpBase.mClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    String body = response.body().string();
                    return body;
                }
                return null;
            } catch (Exception e) {
                return null;
            }
        }


        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            try {
                // A missing response, a non-2xx status, a null body or a JSON parse error each end
                // on the error panel with its retry card.
                if (response != null) {
                    if (response.isSuccessful() && o != null) {
                        String response = String.valueOf(o);
                        JSONObject jsonObject = new JSONObject(response);

                        // Both keys must be present and non-null. For example,
                        // {"latitude":1.5,"longitude":2.5} moves the camera to (1.5, 2.5) at zoom
                        // 15; otherwise the camera stays put, but the overlays are still cleared.
                        if (!jsonObject.isNull("latitude") && !jsonObject.isNull("longitude")) {
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(jsonObject.getDouble("latitude"),
                                    jsonObject.getDouble("longitude")), DEFAULT_ZOOM));
                        }

                        loadingProgress.setVisibility(View.GONE);
                        Error.setVisibility(View.GONE);
                    } else {
                        showError();
                    }
                } else {
                    showError();
                }

            } catch (Exception ex) {
                showError();
            }
        }
    }

    /**
     * Posts the current map centre to apiSaveLocation and moves to the business image step when
     * the server accepts it.
     */
    private class SendLocationAsync extends AsyncTask {
        HttpBase httpBase;
        Response response;
        Request request;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                httpBase = new HttpBase();
                JSONObject json = new JSONObject();
                // Sends the camera target, which is the map centre, not the device's fix. The keys
                // are capitalised here, while GetLocationAsync reads lowercase keys.
                if (googleMap != null) {
                    json.put("Latitude", googleMap.getCameraPosition().target.latitude);
                    json.put("Longitude", googleMap.getCameraPosition().target.longitude);
                } else {
                    json.put("Latitude", default_latitude);
                    json.put("Longitude", default_longitude);
                }

                // The body is the JSON object's text, such as {"Latitude":1.5,"Longitude":2.5},
                // sent as UTF-8 JSON.
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                        json.toString());

                request = new Request.Builder()
                        .url(httpBase.apiSaveLocation)
                        .post(body)
                        .build();
            } catch (Exception e) {

            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                // Same pattern as the lookup: a non-2xx response or an exception returns null, and
                // the response field tells onPostExecute whether any reply arrived.
                response = httpBase.mClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    String body = response.body().string();
                    return body;
                }
                return null;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            try {
                if (response != null) {
                    // Navigation happens only with a 2xx status and a readable body; every other
                    // path shows the connection error dialog and enables the views again, so the
                    // user can tap next again.
                    if (response.isSuccessful() && o != null) {
                        setEnabledViews(true);
                        gotoSendBusinessImage();
                    } else {
                        Operations.showErrorDialog(getResources().getString(R.string.connection_error), getResources().getString(R.string.icon_error_connection), getActivity());
                        setEnabledViews(true);
                    }
                } else {
                    Operations.showErrorDialog(getResources().getString(R.string.connection_error), getResources().getString(R.string.icon_error_connection), getActivity());
                    setEnabledViews(true);
                }
            } catch (Exception ex) {
                Operations.showErrorDialog(getResources().getString(R.string.connection_error), getResources().getString(R.string.icon_error_connection), getActivity());
                setEnabledViews(true);
            }

        }
    }
}
