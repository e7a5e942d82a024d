/*
 * Camera screen that shows live sound-level reports over the camera preview and turns a snapshot
 * into an image the user can share. Audio samples go from the recorder into the decibel meter. The
 * meter calls back updateMeasurements, which fills whichever report page the pager is showing.
 * Each location fix is resolved to an address, and AddressHandler writes it into the overview,
 * peak and average reports. A capture decodes the JPEG, mirrors it for the front camera, draws the
 * current report page on top and switches the screen from capture state to preview state, where
 * sharing saves the picture to the gallery and sends it through a chooser. Camera, microphone and
 * location start in onResume only once their permissions are granted, and stop in onPause.
 */
package com.solvevia.decibel.decibel.insta_decibel;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraOptions;
import com.otaliastudios.cameraview.CameraUtils;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.Facing;
import com.otaliastudios.cameraview.Flash;
import com.solvevia.decibel.MainApplication;
import com.solvevia.decibel.R;
import com.solvevia.decibel.billing.IabHelper;
import com.solvevia.decibel.billing.IabResult;
import com.solvevia.decibel.billing.Purchase;
import com.solvevia.decibel.custom_controls.BaseActivity;
import com.solvevia.decibel.custom_controls.SPImageButton;
import com.solvevia.decibel.custom_controls.SPScale9ImageView;
import com.solvevia.decibel.decibel.DecibelActivity;
import com.solvevia.decibel.decibel.audio.AudioRecorder;
import com.solvevia.decibel.decibel.audio.AudioSampleListener;
import com.solvevia.decibel.decibel.insta_decibel.adapters.ReportAdapter;
import com.solvevia.decibel.decibel.meter.DecibelMeter;
import com.solvevia.decibel.decibel.meter.MeterStatusListener;
import com.solvevia.decibel.dialogs.BroadcastEvents;
import com.solvevia.decibel.utils.DecibelFormat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Registers itself as the listener for location fixes, pager page changes, button clicks,
 * indicator radio changes, shop dialog events and meter status, so all of these callbacks land on
 * this one instance and share its fields.
 */
public class InstaDecibelActivity extends BaseActivity implements LocationListener, ViewPager.OnPageChangeListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener, BroadcastEvents.BroadcastListener, MeterStatusListener
{

    private CameraView cameraView;
    private ConstraintLayout uiContainer;
    private SPImageButton captureButton;
    private SPImageButton shareButton;
    private SPImageButton flashButton;
    private SPImageButton switchCameraButton;
    private SPImageButton closeButton;
    /**
     * Hosts one page per report. The current item decides which report receives live values and
     * which page is drawn into a captured photo.
     */
    private ViewPager reportPager = null;
    /**
     * Holds one radio button per pager page, created in onCreate. Its child order matches the page
     * order.
     */
    private RadioGroup pageIndicator = null;
    /**
     * Shows the composed photo in preview state. sharePhoto reads its bitmap back from here.
     */
    private ImageView capturedImageView;

    /**
     * Set by capturePhoto and cleared by onPictureTaken. While it is true, further capture taps
     * and camera switches are ignored, so only one picture is pending at a time.
     */
    private boolean capturing;

    /**
     * Latest fix from a listener callback or from a provider's last known location. It stays null
     * until one arrives.
     */
    private Location lastLocation = null;
    /**
     * Null until startLocationUpdates runs, which is why onPause checks it before removing
     * updates.
     */
    private LocationManager locationManager = null;

    public DecibelMeter decibelMeter = null;
    private AudioRecorder audioRecorder = null;
    
    private ReportAdapter reportAdapter = null;

    /**
     * Single-element arrays in the form ActivityCompat.requestPermissions expects. The microphone
     * request builds its array inline.
     */
    private static final String[] STORAGE_PERMISSION = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
    private static final String[] LOCATION_PERMISSION = { Manifest.permission.ACCESS_FINE_LOCATION };
    private static final String[] CAMERA_PERMISSION = { Manifest.permission.CAMERA };

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        // SENSOR_PORTRAIT allows normal and upside-down portrait only, so the preview and the
        // report overlay keep a single portrait layout.
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insta_decibel);

        // The meter is created before the recorder because the recorder's sample callback calls
        // into it. Setting this activity as its status listener is what routes results into
        // updateMeasurements.
        decibelMeter = new DecibelMeter();
        decibelMeter.setStatusListener(this);

        // The recorder only delivers samples after startRecording, which runs from onResume or
        // from the microphone permission result.
        audioRecorder = new AudioRecorder(this, new AudioSampleListener() {
            @Override
            public void onAudioSamples(short[] samples)
            {
                decibelMeter.processSamples(samples);
            }
        });

        cameraView = findViewById(R.id.insta_decibel_camera);
        // Both callbacks forward to the private methods of the same names. The qualified
        // InstaDecibelActivity.this is required, because an unqualified call inside the anonymous
        // listener would resolve to the listener's own method and call itself.
        cameraView.addCameraListener(new CameraListener() {
            @Override
            public void onCameraOpened(CameraOptions cameraOptions) {
                InstaDecibelActivity.this.onCameraOpened();
            }

            @Override
            public void onPictureTaken(byte[] jpeg) {
                InstaDecibelActivity.this.onPictureTaken(jpeg);
            }
            
        });

        uiContainer = findViewById(R.id.insta_decibel_ui_container);
        capturedImageView = findViewById(R.id.insta_decibel_preview_captured_image);

        // Insta-Decibel header & footer
        Bitmap bitmap = ((BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.tile_base)).getBitmap();
        SPScale9ImageView headerImageView = findViewById(R.id.insta_decibel_header);
        // The header and the footer draw the same tile bitmap, stretched by the scale-nine views.
        headerImageView.setBitmap(bitmap);

        SPScale9ImageView footerImageView = findViewById(R.id.insta_decibel_footer);
        footerImageView.setBitmap(bitmap);

        // Upgrade button
        bitmap = ((BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.button_rect_rounded_red_dark)).getBitmap();
        SPImageButton upgradeButton = findViewById(R.id.insta_decibel_button_upgrade);
        upgradeButton.setBackgroundBitmap(bitmap);
        upgradeButton.setIconBitmapId(R.drawable.icon_upgrade);
        upgradeButton.setOnClickListener(this);

        // The upgrade button shows only when the app is neither the pro version nor ad-free. The
        // remove_ads purchase branch hides it again under the same rule.
        boolean showUpgradeButton = (!MainApplication.isProVersion && !MainApplication.adsRemoved);
        upgradeButton.setVisibility(showUpgradeButton? View.VISIBLE : View.GONE);
        
        // Back button
        bitmap = ((BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.button_circle_medium_dark)).getBitmap();
        SPImageButton backButton = findViewById(R.id.insta_decibel_button_back);
        backButton.setBackgroundBitmap(bitmap);
        backButton.setIconBitmapId(R.drawable.icon_back);
        backButton.setOnClickListener(this);

        // Capture button
        bitmap = ((BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.insta_decibel_button_capture)).getBitmap();
        captureButton = findViewById(R.id.insta_decibel_button_capture);
        // The capture and share buttons use one background bitmap. The two state methods make sure
        // only one of them is visible at a time.
        captureButton.setBackgroundBitmap(bitmap);
        captureButton.setIconBitmapId(R.drawable.insta_decibel_icon_camera);
        captureButton.setOnClickListener(this);

        shareButton = findViewById(R.id.insta_decibel_button_share);
        shareButton.setBackgroundBitmap(bitmap);
        shareButton.setIconBitmapId(R.drawable.insta_decibel_icon_share);
        shareButton.setOnClickListener(this);

        // Flash, switch camera and dismiss preview buttons
        bitmap = ((BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.button_square_rounded_medium_dark)).getBitmap();
        
        flashButton = findViewById(R.id.insta_decibel_button_flash);
        flashButton.setBackgroundBitmap(bitmap);
        flashButton.setIconBitmapId(R.drawable.icon_flash_off);
        flashButton.setOnClickListener(this);

        switchCameraButton = findViewById(R.id.insta_decibel_button_switch_camera);
        switchCameraButton.setBackgroundBitmap(bitmap);
        switchCameraButton.setIconBitmapId(R.drawable.icon_camera_switch);
        switchCameraButton.setOnClickListener(this);

        closeButton = findViewById(R.id.insta_decibel_button_close);
        closeButton.setBackgroundBitmap(bitmap);
        closeButton.setIconBitmapId(R.drawable.icon_close);
        closeButton.setOnClickListener(this);

        // Report view pager and page controls
        reportAdapter = new ReportAdapter(this);

        reportPager = findViewById(R.id.insta_decibel_preview_overlaying_report);
        // This page change listener keeps the radio indicator in step with swipes.
        // onCheckedChanged covers the opposite direction.
        reportPager.setAdapter(reportAdapter);
        reportPager.addOnPageChangeListener(this);

        pageIndicator = findViewById(R.id.insta_decibel_preview_overlaying_indicator);
        // The listener is attached before the buttons are added, so checking the first button in
        // the loop below already drives the pager to page 0.
        pageIndicator.setOnCheckedChangeListener(this);

        // Adds one indicator button per adapter page. For example, three pages give buttons with
        // ids 2000, 2001 and 2002.
        for (int i=0; i<reportPager.getAdapter().getCount(); i++)
        {
            RadioButton radioButton = new RadioButton(this);
            // Gives each button a distinct id so the group can check it. onPageSelected reads this
            // id back through getChildAt to check the matching button.
            radioButton.setId(2000 + i);
            DecibelFormat.styleIndicatorButton(this, radioButton);

            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            
            // Only buttons before the last one get a right margin, so the spacing sits between
            // buttons and not after the final one. With three pages, buttons 0 and 1 get the
            // margin.
            if (i != (reportPager.getAdapter().getCount() - 1))
            {
                int margin = (int) getResources().getDimension(R.dimen.DECIBEL_GRAPH_INDICATOR_RIGHT_MARGIN);
                layoutParams.rightMargin = margin;
            }
            
            radioButton.setLayoutParams(layoutParams);
            pageIndicator.addView(radioButton);

            if (i == 0) { radioButton.setChecked(true); }
        }

        // The screen opens in capture state: live overlay, capture, flash and switch buttons
        // visible, preview hidden.
        showCaptureState();
    }

    /**
     * Runs on every camera open through the listener above. It does no work at present.
     */
    private void onCameraOpened() {

    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Releases the camera for good. The recorder is stopped again even though onPause has
        // already stopped it.
        cameraView.destroy();
        audioRecorder.stopRecording();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Stops the camera, the microphone and location updates while the screen is not in the
        // foreground. onResume starts each one again.
        cameraView.stop();
        audioRecorder.stopRecording();

        if (locationManager != null)
        {
            locationManager.removeUpdates(this);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // The three permission checks run independently, so a single resume can start some
        // services and request or explain others.
        int hasPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (hasPermission != PackageManager.PERMISSION_GRANTED)
            requestLocationPermission();
        else
            startLocationUpdates();

        hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        if (hasPermission != PackageManager.PERMISSION_GRANTED)
            requestMicrophonePermission();
        else
            audioRecorder.startRecording();

        hasPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (hasPermission != PackageManager.PERMISSION_GRANTED)
            requestCameraPermission();
        else
            cameraView.start();
    }

    @Override
    public void onLocationChanged(Location location)
    {
        lastLocation = location;
        Log.d("Decibel X", "Latitude: " + lastLocation.getLatitude() + ", Longitude: " + lastLocation.getLongitude());

        // A new AddressHandler is made per fix. Its default constructor binds it to the main
        // thread that runs this callback, so the report pages are updated on the UI thread.
        DecibelFormat.resolveAddress(lastLocation.getLatitude(), lastLocation.getLongitude(), this, new AddressHandler());
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onProviderDisabled(String provider) {}
    
    void capturePhoto()
    {
        // A second tap before onPictureTaken clears the flag is dropped.
        if (capturing) {
            return;
        }
        
        capturing = true;
        // The result arrives asynchronously through the camera listener's onPictureTaken.
        cameraView.capturePicture();
    }

    void sharePhoto()
    {
        // Need to request permission because Android restricts your app from writing to external storage without permission.
        int hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Without the permission, the method returns after asking. A grant under request code 96
        // calls sharePhoto again, so the share continues without another tap.
        if (hasPermission != PackageManager.PERMISSION_GRANTED)
        {
            requestStoragePermission();
            return;
        }

        // Retrieve the bitmap from the image view
        Bitmap theBitmap = ((BitmapDrawable) capturedImageView.getDrawable()).getBitmap();

        // Write image to device so it can be shared
        String savedImage = MediaStore.Images.Media.insertImage(getContentResolver(), theBitmap, "Image Description", null);
        // insertImage answers null when the gallery refused the picture; there is nothing to share.
        if (savedImage == null) {
            showToast("Can't save the image!", false);
            return;
        }
        // insertImage answers a content URI string for the new gallery entry, and that URI is what
        // the receiving app reads.
        Uri theImage = Uri.parse(savedImage);

        // Share the image
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");
        shareIntent.putExtra(Intent.EXTRA_STREAM, theImage);
        // The chooser lets the user pick the target app for each share instead of using a default.
        startActivity(Intent.createChooser(shareIntent, "Share Image"));
    }

    /**
     * Returns to capture state. The old picture stays in the hidden image view until the next
     * capture replaces it.
     */
    void closePreview() { showCaptureState(); }
    
    void switchCamera()
    {
        // Switching is refused while a capture is pending, so the facing read in onPictureTaken
        // matches the camera that took the picture.
        if (capturing) {
            return;
        }
        
        SPImageButton flashButton = findViewById(R.id.insta_decibel_button_flash);

        String message;
        // toggleFacing answers the new facing. Any value other than BACK or FRONT returns before
        // the toast and the flash visibility change.
        switch (cameraView.toggleFacing())
        {
            case BACK: message = "Switched to back camera!"; break;
            case FRONT: message = "Switched to front camera!"; break;
            default: return;
        }

        showToast(message, false);
        // The flash button shows for the back camera only.
        flashButton.setVisibility(cameraView.getFacing() == Facing.BACK ? View.VISIBLE : View.INVISIBLE);
    }

    void toggleFlash()
    {
        SPImageButton flashButton = findViewById(R.id.insta_decibel_button_flash);

        // Cycles OFF to ON to AUTO and back to OFF, setting the icon for the new mode each time.
        // Any other flash mode leaves both the icon and the camera unchanged.
        if (cameraView.getFlash() == Flash.OFF)
        {
            flashButton.setIconBitmapId(R.drawable.icon_flash_on);
            cameraView.setFlash(Flash.ON);
        }

        else if (cameraView.getFlash() == Flash.ON)
        {
            flashButton.setIconBitmapId(R.drawable.icon_flash_auto);
            cameraView.setFlash(Flash.AUTO);
        }

        else if (cameraView.getFlash() == Flash.AUTO)
        {
            flashButton.setIconBitmapId(R.drawable.icon_flash_off);
            cameraView.setFlash(Flash.OFF);
        }
    }
    
    private void showToast(String message, boolean durationIsLong)
    {
        // A false argument, used by every caller here, gives the short toast duration.
        int duration = durationIsLong? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        Toast toast = Toast.makeText(this, message, duration);
        toast.show();
    }

    private void requestCameraPermission()
    {
        // When a rationale is due, the method shows a persistent snackbar linking to the app
        // settings and does not request again. Otherwise it shows the system dialog, whose answer
        // returns as request code 98.
        boolean shouldProvideRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);
        if (shouldProvideRationale)
        {
            // Provide an additional rationale to the user. This would happen if the user denied the
            // request previously, but didn't check the "Don't ask again" checkbox.
            Snackbar.make(uiContainer, getResources().getString(R.string.IDS_CAMERA_PERMISSION_REQUIRED_MESSAGE), Snackbar.LENGTH_INDEFINITE)
                    .setAction(getResources().getString(R.string.IDS_SETTINGS), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DecibelFormat.openAppSettings(InstaDecibelActivity.this);
                        }
                    }).show();
        }
        else {
            // Camera permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(this, CAMERA_PERMISSION, 98);
        }
    }
    
    private void requestMicrophonePermission()
    {
        // Same pattern as the camera request. A direct request returns as code 97, which starts
        // recording.
        boolean shouldProvideRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO);

        if (shouldProvideRationale)
        {
            // Provide an additional rationale to the user. This would happen if the user denied the
            // request previously, but didn't check the "Don't ask again" checkbox.
            Snackbar.make(uiContainer, getResources().getString(R.string.IDS_MICROPHONE_PERMISSION_REQUIRED_MESSAGE), Snackbar.LENGTH_INDEFINITE)
                    .setAction(getResources().getString(R.string.IDS_SETTINGS), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DecibelFormat.openAppSettings(InstaDecibelActivity.this);
                        }
                    }).show();
        }
        else {
            // Microphone permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 97);
        }
    }
    
    private void requestLocationPermission()
    {
        // Same pattern, but the snackbar is LENGTH_LONG and disappears by itself. A direct request
        // returns as code 99.
        boolean shouldProvideRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);

        if (shouldProvideRationale)
        {
            // Provide an additional rationale to the user. This would happen if the user denied the
            // request previously, but didn't check the "Don't ask again" checkbox.
            Snackbar.make(uiContainer, getResources().getString(R.string.IDS_LOCATION_PERMISSION_REQUIRED_MESSAGE), Snackbar.LENGTH_LONG)
                    .setAction(getResources().getString(R.string.IDS_SETTINGS), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DecibelFormat.openAppSettings(InstaDecibelActivity.this);
                        }
                    }).show();
        }
        else {
            // Location permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(this, LOCATION_PERMISSION, 99);
        }
    }

    private void requestStoragePermission()
    {
        // Same pattern. A direct request returns as code 96, which resumes sharePhoto.
        boolean shouldProvideRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (shouldProvideRationale)
        {
            // Provide an additional rationale to the user. This would happen if the user denied the
            // request previously, but didn't check the "Don't ask again" checkbox.
            Snackbar.make(uiContainer, getResources().getString(R.string.IDS_WRITE_EXTERNAL_STRAGE_PERMISSION_REQUIRED_MESSAGE), Snackbar.LENGTH_INDEFINITE)
                    .setAction(getResources().getString(R.string.IDS_SETTINGS), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DecibelFormat.openAppSettings(InstaDecibelActivity.this);
                        }
                    }).show();
        }
        else {
            // Storage permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(this, STORAGE_PERMISSION, 96);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Each request code is routed to the action that was waiting on it: 99 starts location, 98
        // starts the camera, 97 starts recording and 96 resumes sharing. Any other code goes to
        // the base class.
        if (requestCode == 99)
        {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                startLocationUpdates();
        }

        else if (requestCode == 98)
        {
            // Starts true, and the first non-granted result turns it false for good. For example,
            // [GRANTED, DENIED] gives false.
            boolean granted = true;

            for (int grantResult : grantResults)
            {
                if (granted && grantResult == PackageManager.PERMISSION_GRANTED)
                    granted = true;
                else
                    granted = false;
            }

            // The camera is started from here only if cameraView.isStarted() is false.
            if (granted && !cameraView.isStarted())
                cameraView.start();
            
        }

        else if (requestCode == 97)
        {
            // Only the first result is read, since the microphone request asks for a single
            // permission.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                audioRecorder.startRecording();
            
        }

        else if (requestCode == 96)
        {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                sharePhoto();
        }

        else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed()
    {
        // For the free, ad-supported app, back also clears the DecibelActivity session, the same
        // rule closeActivity applies.
        super.onBackPressed();

        if (!MainApplication.isProVersion && !MainApplication.adsRemoved) {
            DecibelActivity.clearSession();
        }
    }

    @Override
    public void openPlayStoreUpgrade()
    {
        // Launch the PRO version page in the external play store app.
        Uri uri = Uri.parse("market://details?id=com.solvevia.decibel10pro");
        // The market: scheme opens the store app. When no activity can handle it, the catch opens
        // the same product page by web URL.
        Intent goToPlayStore = new Intent(Intent.ACTION_VIEW, uri);
        // The flags keep the store page out of this activity's history and open it as a separate
        // document in its own task.
        goToPlayStore.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToPlayStore);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.solvevia.decibel10pro")));
        }

        // The selection is logged to analytics whichever launch path succeeded.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Chose YES Upgrade PRO at launch");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "button");
        MainApplication.analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    @Override
    public void purchaseRemoveAds()
    {
        // All three purchase methods use request code 10001 and the same listener, so the listener
        // tells the results apart by the product id, not by the code.
        iabHelper.launchPurchaseFlow(this, "remove_ads", 10001, purchaseListener, "");
    }

    @Override
    public void purchaseFrequencyFilters()
    {
        iabHelper.launchPurchaseFlow(this, "com.solvevia.decibel10.unlock_frequency_filters", 10001, purchaseListener, "");
    }

    @Override
    public void purchaseDataPack()
    {
        iabHelper.launchPurchaseFlow(this, "com.solvevia.decibel10.unlock_data_pack", 10001, purchaseListener, "");
    }

    /**
     * Handles every purchase result. It returns early when there is no billing helper, when the
     * result failed or when verification fails. Otherwise it sets the matching unlock flag on
     * MainApplication and refreshes the purchase state.
     */
    IabHelper.PurchaseFinishedListener purchaseListener = new IabHelper.PurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(IabResult result, Purchase purchase) 
        {
            Log.d("Decibel X", "Purchase finished: " + result + ", purchase: " + purchase);
            
            if (iabHelper == null)
            {
                return;
            }

            if (result.isFailure())
            {
                return;
            }

            // A purchase that fails verifyPurchase is dropped without a message, and no unlock
            // flag changes.
            if (!verifyPurchase(purchase))
                return;

            Log.d("Decibel X", "Purchase successful.");

            // The product ids compared here are the same strings passed to launchPurchaseFlow
            // above. A product id matching none of them is only logged as successful.
            if (purchase.getSku().equals("remove_ads"))
            {
                Log.d("Decibel X", "Purchase is remove ads upgrade. Congratulating user.");
                showMessage(getString(R.string.IDS_THANK_YOU_FOR_UPGRADING_TO_PREMIUM));

                MainApplication.adsRemoved = true;
                refreshPurchaseState();

                // Hides the upgrade button, because with adsRemoved true the condition from
                // onCreate no longer holds.
                findViewById(R.id.insta_decibel_button_upgrade).setVisibility(View.GONE);
            }
            else if (purchase.getSku().equals("com.solvevia.decibel10.unlock_frequency_filters"))
            {
                Log.d("Decibel X", "Purchase is unlock filters. Congratulating user.");
                showMessage(getString(R.string.IDS_THANK_YOU_FOR_UNLOCKING_DEDIBEL_FILTERS));

                MainApplication.frequencyFiltersUnlocked = true;
                refreshPurchaseState();
            }
            else if (purchase.getSku().equals("com.solvevia.decibel10.unlock_data_pack"))
            {
                Log.d("Decibel X", "Purchase is Data Pack. Congratulating user.");
                showMessage(getString(R.string.IDS_THANK_YOU_FOR_UNLOCKING_DEDIBEL_DATA_PACK));

                MainApplication.dataPackUnlocked = true;
                refreshPurchaseState();
            }
        }
    };

    @Override
    public void updateMeasurements(float timeIntervalInSeconds, double dB, double dBMin, double dBMax, double dBAvg, double dBStdDev)
    {
        // Only the visible page is updated on each meter callback. The other pages keep their last
        // values until they are shown again.
        if (reportPager.getCurrentItem() == 0)
        {
            // The overview page takes the current, average, maximum and standard deviation values,
            // in that order.
            reportAdapter.overviewReport.setValues(dB, dBAvg, dBMax, dBStdDev);
            // SimpleDateFormat's "h" is the hour from 1 to 12, so 12:05 PM shows as "12:05 PM". The
            // pattern is repeated for the peak page below, and both need the same change to stay
            // consistent.
            String datetime = new SimpleDateFormat("h:mm a, EEEE, MMMM d, yyyy", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
            reportAdapter.overviewReport.setDateTime(datetime);
        }
        else if (reportPager.getCurrentItem() == 1)
        {
            // The peak page receives the current level and works out its own value from it.
            reportAdapter.peakReport.setMeasurementValues(dB);
            String datetime = new SimpleDateFormat("h:mm a, EEEE, MMMM d, yyyy", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
            reportAdapter.peakReport.setDateTime(datetime);
        }
        else if (reportPager.getCurrentItem() == 2)
        {
            // The average page receives only the current level, again working out its own value.
            reportAdapter.averageReport.setMeasurementValues(dB);
        }
    }
    
    @Override
    public void onPageSelected(int position)
    {
        // Maps the page index to that radio child's id and checks it. This does not loop:
        // onCheckedChanged sets the same item again, and ViewPager does not report a page that is
        // already current.
        View view = pageIndicator.getChildAt(position);
        int  newSelectedIndex = view.getId();
        pageIndicator.check(newSelectedIndex);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId)
    {
        // Turns the checked id back into a child index. Because buttons were added in page order,
        // the index is the page number, for example id 2001 gives child 1 and page 1.
        RadioButton radioButton = radioGroup.findViewById(checkedId);
        int newSelectedIndex = radioGroup.indexOfChild(radioButton);
        reportPager.setCurrentItem(newSelectedIndex, true);
    }

    /**
     * Receives the address lookup result from DecibelFormat.resolveAddress. Only messages with
     * what equal to 1 are used, with the text under the "address" key of the message data.
     */
    private class AddressHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what != 1) {
                return;
            }

            Bundle data = msg.getData();
            // If the key is absent, getString answers null, and null is passed on to all three
            // reports.
            String address = data.getString("address");

            reportAdapter.overviewReport.setLocation(address);
            reportAdapter.peakReport.setLocation(address);
            reportAdapter.averageReport.setLocation(address);
        }
    }

    @Override
    public void onClick(View view)
    {
        // Each button's id selects its action. Clicks from views not listed here do nothing.
        switch (view.getId())
        {
            case R.id.insta_decibel_button_upgrade:
                showUpgradeDialog();
                break;

            case R.id.insta_decibel_button_back:
                closeActivity();
                break;

            case R.id.insta_decibel_button_capture:
                capturePhoto();
                break;

            case R.id.insta_decibel_button_share:
                sharePhoto();
                break;

            case R.id.insta_decibel_button_flash:
                toggleFlash();
                break;

            case R.id.insta_decibel_button_switch_camera:
                switchCamera();
                break;

            case R.id.insta_decibel_button_close:
                closePreview();
                break;
        }
    }
    
    void closeActivity()
    {
        // Both branches finish the activity. The free, ad-supported app also clears the
        // DecibelActivity session first.
        if (MainApplication.isProVersion || MainApplication.adsRemoved) {
            finish();
        }

        else
        {
            DecibelActivity.clearSession();
            finish();
        }
    }

    void showUpgradeDialog()
    {
        // The shop dialog is shown through the platform fragment manager under the tag
        // "ShopDialogFragment". The tap is recorded in analytics after the dialog is shown.
        BroadcastEvents.newShopDialog(shopTitle, shopMessage, shopPurchaseListener).show(getFragmentManager(), "ShopDialogFragment");

        Log.d("Decibel X", "Upgrade button clicked; launching purchase flow for upgrade.");

        // Record upgrade purchase button tapped
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Insta Upgrade");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "button");
        MainApplication.analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * The exact opposite of showCaptureState for each of the seven views. INVISIBLE keeps each
     * hidden view's layout space, so nothing moves between the two states.
     */
    void showPreviewState()
    {
        captureButton.setVisibility(View.INVISIBLE);
        shareButton.setVisibility(View.VISIBLE);
        flashButton.setVisibility(View.INVISIBLE);
        switchCameraButton.setVisibility(View.INVISIBLE);
        closeButton.setVisibility(View.VISIBLE);
        reportPager.setVisibility(View.INVISIBLE);
        capturedImageView.setVisibility(View.VISIBLE);
    }
    
    /**
     * Restores the live camera controls and the report overlay, and hides the preview controls and
     * the captured image.
     */
    void showCaptureState()
    {
        captureButton.setVisibility(View.VISIBLE);
        shareButton.setVisibility(View.INVISIBLE);
        flashButton.setVisibility(View.VISIBLE);
        switchCameraButton.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.INVISIBLE);
        reportPager.setVisibility(View.VISIBLE);
        capturedImageView.setVisibility(View.INVISIBLE);
    }

    /**
     * Registers for GPS and then network updates, and resolves the first last known fix it finds.
     * It can run from onResume and from the location permission result.
     */
    public void startLocationUpdates()
    {
        // The manager is kept in a field so that onPause can remove this listener's updates.
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        // getting network status
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // getting GPS status
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        // With neither provider enabled, only a toast is shown and no updates are registered.
        if (!isNetworkEnabled && !isGPSEnabled)
        {
            // no network provider is enabled
            Toast.makeText(this, "No location services", Toast.LENGTH_LONG).show();
        }

        else
        {
            // From API 23 the permission is checked again at runtime and the method returns
            // without it. Lower levels grant permissions at install, so that branch runs the same
            // steps with no check.
            if (Build.VERSION.SDK_INT >= 23)
            {
                int hasPermission = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
                if (hasPermission != PackageManager.PERMISSION_GRANTED)
                {
                    return;
                }

                // First get location from GPS Provider
                try
                {
                    String provider = LocationManager.GPS_PROVIDER;
                    // Asks for updates at most every 60000 ms (one minute) and 10 metres,
                    // delivered to onLocationChanged.
                    locationManager.requestLocationUpdates(provider, 60000, 10, this);
                    if (locationManager != null)
                    {
                        try
                        {
                            // If GPS already has a fix, it is resolved at once and the return
                            // skips the network provider entirely. Without one, both providers end
                            // up registered.
                            lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                            if (lastLocation != null)
                            {
                                DecibelFormat.resolveAddress(lastLocation.getLatitude(), lastLocation.getLongitude(), this, new AddressHandler());
                                return;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                } catch (IllegalArgumentException ex) {
                    ex.printStackTrace();
                }

                // Then get location from Network Provider
                try
                {
                    String provider = LocationManager.NETWORK_PROVIDER;
                    locationManager.requestLocationUpdates(provider, 60000, 10, this);
                    if (locationManager != null)
                    {
                        try
                        {
                            // The network fix is resolved but does not return, being the last step
                            // either way.
                            lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                            if (lastLocation != null)
                            {
                                DecibelFormat.resolveAddress(lastLocation.getLatitude(), lastLocation.getLongitude(), this, new AddressHandler());
                                Log.d("Decibel X", "Latitude: " + lastLocation.getLatitude() + ", Longitude: " + lastLocation.getLongitude());
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                } catch (IllegalArgumentException ex) {
                    ex.printStackTrace();
                }
            }

            else
            {
                // First get location from GPS Provider
                try
                {
                    // Same GPS-first sequence as the API 23 branch, without the runtime permission
                    // check.
                    String provider = LocationManager.GPS_PROVIDER;
                    locationManager.requestLocationUpdates(provider, 60000, 10, this);
                    if (locationManager != null)
                    {
                        try
                        {
                            lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                            if (lastLocation != null)
                            {
                                DecibelFormat.resolveAddress(lastLocation.getLatitude(), lastLocation.getLongitude(), this, new AddressHandler());
                                Log.d("Decibel X", "Latitude: " + lastLocation.getLatitude() + ", Longitude: " + lastLocation.getLongitude());
                                return;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                } catch (IllegalArgumentException ex) {
                    ex.printStackTrace();
                }

                // Then get location from Network Provider
                try
                {
                    // The network fallback also registers for updates at one minute and 10 metres.
                    String provider = LocationManager.NETWORK_PROVIDER;
                    locationManager.requestLocationUpdates(provider, 60000, 10, this);
                    if (locationManager != null)
                    {
                        try
                        {
                            lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                            if (lastLocation != null)
                            {
                                DecibelFormat.resolveAddress(lastLocation.getLatitude(), lastLocation.getLongitude(), this, new AddressHandler());
                                Log.d("Decibel X", "Latitude: " + lastLocation.getLatitude() + ", Longitude: " + lastLocation.getLongitude());
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                } catch (IllegalArgumentException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    private void onPictureTaken(byte[] jpegData)
    {
        // The flag is cleared before the null check, so capture is possible again even when no
        // data arrived.
        capturing = false;
        
        if (jpegData == null) { return; }

        Log.d("Decibel X", "Camera width: " + cameraView.getSnapshotSize().getWidth() + " x " + cameraView.getSnapshotSize().getHeight());

        // Passed to decodeBitmap as the largest width and height to decode to, which keeps the
        // bitmap memory bounded.
        int width = 2000;
        int height = 2000;
        
        CameraUtils.decodeBitmap(jpegData, width, height, new CameraUtils.BitmapCallback() {
            @Override
            public void onBitmapReady(final Bitmap cameraImage)
            {
                int jpegCameraImageWidth = cameraImage.getWidth();
                int jpegCameraImageHeight = cameraImage.getHeight();
                // A mutable ARGB_8888 copy the same size as the decoded image, so a canvas can
                // draw both the photo and the overlay onto it.
                Bitmap capturedBitmap = Bitmap.createBitmap(jpegCameraImageWidth, jpegCameraImageHeight, Bitmap.Config.ARGB_8888);

                Log.d("Decibel X", "Exported JPG width: " + jpegCameraImageWidth + " x " + jpegCameraImageHeight);

                int posx = 0;
                int posy = 0;

                // Front camera images are mirrored before drawing
                Canvas imageCanvas = new Canvas(capturedBitmap);
                // The facing is read when decoding finishes. switchCamera refuses to run while
                // capturing, so it is still the camera that took the picture.
                Bitmap flippedBitmap = cameraView.getFacing() == Facing.FRONT ? DecibelFormat.mirrorBitmap(cameraImage) : cameraImage;
                imageCanvas.drawBitmap(flippedBitmap, posx, posy, null);

                // Drawn after the photo, so the report lands on top of it.
                appendCustomView(imageCanvas);
                
                // Setting the bitmap here is what lets sharePhoto read it back from the image
                // view.
                capturedImageView.setImageBitmap(capturedBitmap);
                // The preview, with its share button, shows once the picture is in the image view.
                showPreviewState();
            }
        });
    }

    private void appendCustomView(Canvas canvas)
    {
        // Takes the current page, the same one the user was viewing over the preview.
        int selectedIndicatorIndex = reportPager.getCurrentItem();
        View view = reportAdapter.getPageView(selectedIndicatorIndex);
        // The view draws at its own laid-out size from the canvas origin, so the report covers the
        // top-left area of the picture without being scaled.
        view.draw(canvas);
    }

}
