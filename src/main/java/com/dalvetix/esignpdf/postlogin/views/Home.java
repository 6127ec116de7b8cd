/*
 * Runs the signed-in home screen: it hosts a dashboard or account fragment above a bottom bar,
 * shows the user's photo, name and mobile number, and turns a picked PDF, a picked image or a
 * camera shot into a document for PreviewActivity. A picked PDF goes straight to the preview as a
 * Uri. An image or camera file first goes through a UCrop crop; handleCropResult then wraps the
 * cropped bitmap in a one-page PDF in a temp file and passes on its path. All three entry points
 * check the same static plan flags, and onActivityResult routes results by request code: 101 for
 * the picker, 102 for the camera and UCrop.REQUEST_CROP for the cropper. photoUri links the camera
 * launch to its result and is kept across recreation through the saved state bundle.
 */
package com.dalvetix.esignpdf.postlogin.views;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.eMudhraeSign;
import com.dalvetix.esignpdf.helper.EsignUtils;
import com.dalvetix.esignpdf.helper.CircleImageView;
import com.dalvetix.esignpdf.helper.FileUtils;
import com.dalvetix.esignpdf.helper.PrefsHelper;
import com.dalvetix.esignpdf.prelogin.views.Login;
import com.esign.text.Document;
import com.esign.text.DocumentException;
import com.esign.text.Image;
import com.esign.text.PageSize;
import com.esign.text.pdf.PdfWriter;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.yalantis.ucrop.UCrop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

public class Home extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener {

    /**
     * Set in onCreate after the first transaction; onBackPressed reads it, so if onCreate failed
     * before this point the back handler hits null and falls into its catch.
     */
    public FragmentManager fragmentManager;
    /**
     * Fragment to show next; showFragment and showDashboard read it, so it must be assigned before
     * either is called.
     */
    public Fragment currentFragment;
    public BottomNavigationView bottomNavigationView;
    /**
     * Plan group read from prefs; it only chooses which no-allowance message the click handlers
     * show.
     */
    public String kycType = "";
    /**
     * True only on a fresh start with a non-empty txnId; showSigningRequest clears it, so the
     * sheet appears at most once per Home instance.
     */
    public boolean signingRequestPending;
    /**
     * Keeps onBackPressed from registering the back stack listener again on every back press.
     */
    private boolean backStackListenerAdded;
    /**
     * File Uri in the external cache where the camera writes its shot; result 102 reads it back,
     * so it is saved in onSaveInstanceState and restored in onCreate in case the activity is
     * recreated while the camera is open.
     */
    public Uri photoUri;
    /**
     * Read once when the class loads; handleCropResult uses it to choose the rotation-aware PDF
     * path.
     */
    public static final String deviceBrand = Build.BRAND;

    @SuppressLint("SdCardPath")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before anything else, since a pending 102 result may be delivered to this new
        // instance.
        if (savedInstanceState != null) {
            photoUri = savedInstanceState.getParcelable("photoUri");
        }

        setContentView(R.layout.activity_home);

        try {

            // Added without addToBackStack, so the first dashboard is not a back stack entry; the
            // back stack listener treats an empty stack as this dashboard.
            DashboardFragment dashboardFragment = new DashboardFragment();
            FragmentTransaction transaction1 = getSupportFragmentManager().beginTransaction();

            transaction1.add(R.id.fragment_home, dashboardFragment);
            transaction1.commit();

            // Lifts all StrictMode thread checks for the main thread, so disk or network work done
            // on it is not flagged.
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            fragmentManager = getSupportFragmentManager();

            CircleImageView mHomeUserPhoto = (CircleImageView) findViewById(R.id.civ_home_user_photo);
            AppCompatTextView mHomeName = (AppCompatTextView) findViewById(R.id.tv_home_name);
            AppCompatTextView mHomeMobileNo = (AppCompatTextView) findViewById(R.id.tv_home_mobile_no);
            bottomNavigationView = (BottomNavigationView) findViewById(R.id.bottomNavigationView);
            // 1 = labels always shown
            bottomNavigationView.setLabelVisibilityMode(1);
            FloatingActionButton mNewSignature = (FloatingActionButton) findViewById(R.id.fab_new_signature);

            kycType = PrefsHelper.getString(this, "__KYCTYPE__", "");
            // The photo comes from a static Base64 string; null or empty leaves the layout's
            // default image, and a malformed string throws into the outer catch.
            if (eMudhraeSign.userPhotoBase64 != null && !eMudhraeSign.userPhotoBase64.equalsIgnoreCase("")) {
                byte[] decodedString = Base64.decode(eMudhraeSign.userPhotoBase64.getBytes(), Base64.DEFAULT);
                mHomeUserPhoto.setImageBitmap(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length));
            }

            // Name and mobile number are stored encrypted and decrypted twice, once to test and
            // once to show. If decryptWithKeystore returns null, requireNonNull throws and the
            // outer catch skips every later step, including the listeners and directory setup.
            if (!Objects.requireNonNull(EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__NAME__", ""))).equalsIgnoreCase("")) {
                mHomeName.setText(EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__NAME__", "")));
            }

            if (!Objects.requireNonNull(EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__MOBILE_NO__", ""))).equalsIgnoreCase("")) {
                mHomeMobileNo.setText(EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__MOBILE_NO__", "")));
            }

            //Listener for Bottom Menu item
            bottomNavigationView.setOnNavigationItemSelectedListener(item -> {
                // Checks what the container actually holds, so tapping the tab already shown
                // pushes no duplicate fragment onto the back stack.
                Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_home);
                switch (item.getItemId()) {
                    case R.id.nav_bottom_dashboard:
                        if (!(fragment instanceof DashboardFragment)) {
                            currentFragment = new DashboardFragment();
                            // The title passed here also becomes the back stack entry name that
                            // the listener in onBackPressed matches to re-check a tab, so the
                            // strings must stay identical.
                            showFragment("Dashboard");
                        }
                        break;
                    case R.id.nav_bottom_my_account:
                        if (!(fragment instanceof MyAccountFragment)) {
                            currentFragment = new MyAccountFragment();
                            showFragment("Account Settings");
                        }
                        break;
                }
                // Returning true lets the bar mark the tapped item as selected even when no
                // fragment change was needed.
                return true;
            });

            //create supporting directories
            createAppDirectories();

            mNewSignature.setOnClickListener(this::onNewSignatureClick);
            mHomeUserPhoto.setOnClickListener(this::onProfileClick);

            // A signing request handed to the launcher (kept by SplashScreen) is shown once, by
            // showSigningRequest; a recreated Home gets its sheet back from the fragment manager,
            // and ESignGateway clears txnId when the request is signed or quit.
            signingRequestPending = savedInstanceState == null && eMudhraeSign.txnId != null && !eMudhraeSign.txnId.equalsIgnoreCase("");
        } catch (Exception ignored) {
            // Any failure in the setup above lands here with a generic message, and every step
            // after the failing one is skipped.
            EsignUtils.showDarkToast(Home.this, getResources().getString(R.string.msg_exception));
        }
    }

    // Called by the dashboard once it has set the user name that the request's sheet shows.
    public final void showSigningRequest() {
        // The flag is cleared before showing, so a repeated call from the dashboard cannot stack a
        // second sheet.
        if (signingRequestPending) {
            signingRequestPending = false;
            new SigningRequestInfoDialog().show(getSupportFragmentManager(), "SigningRequestInfoDialog");
        }
    }

    //show Bottom sheet for signature options
    private void onNewSignatureClick(View v) {
        showSignatureOptions();
    }

    //Navigate to my profile
    private void onProfileClick(View v) {
        Intent intent = new Intent(Home.this, ProfileDetails.class);
        // The current KYC id is decrypted here and handed to ProfileDetails as plain text in the
        // kycID extra.
        intent.putExtra("kycID", EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(Home.this, "__CURRENTKYCID__", "")));
        startActivity(intent);
    }

    //show the options for placing signature
    public final void showSignatureOptions() {
        try {
            // Inflated with a null root, so its size comes from setLayout below: full width,
            // content height, pinned to the bottom, which gives a bottom-sheet look.
            View getOptions = getLayoutInflater().inflate(R.layout.component_home_signature_options, null);
            Dialog mBottomSheetDialog = new Dialog(Home.this, R.style.dalveTixDialogSheet);
            mBottomSheetDialog.setContentView(getOptions);
            mBottomSheetDialog.setCancelable(true);
            Objects.requireNonNull(mBottomSheetDialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
            mBottomSheetDialog.show();

            final LinearLayoutCompat mDocumentOption = (LinearLayoutCompat) getOptions.findViewById(R.id.ll_dashboard_ss_esign_document);
            final LinearLayoutCompat mPhotoOption = (LinearLayoutCompat) getOptions.findViewById(R.id.ll_dashboard_ss_esign_photo);
            final LinearLayoutCompat mCameraOption = (LinearLayoutCompat) getOptions.findViewById(R.id.ll_dashboard_ss_esign_camera);

            // Each option runs its own allowance check before it opens a picker or the camera.
            mDocumentOption.setOnClickListener(this::onSignDocumentClick);
            mPhotoOption.setOnClickListener(this::onSignPhotoClick);
            mCameraOption.setOnClickListener(this::onCaptureClick);
        } catch (Exception ignored) {
            EsignUtils.showDarkToast(Home.this, getResources().getString(R.string.msg_exception));
        }
    }

    //Sign document option
    private void onSignDocumentClick(View v) {
        // Allowance rule, repeated in onSignPhotoClick and onCaptureClick, so keep all three in
        // step: subscription or enterprise access suffice on their own, while a sign pack or trial
        // also needs remainingSignatures > 0.
        if (eMudhraeSign.hasOnlineSubscription || eMudhraeSign.hasOrganizationSubscription || (eMudhraeSign.isCreditPlan && eMudhraeSign.remainingSignatures > 0) || (eMudhraeSign.isTrialPlan && eMudhraeSign.remainingSignatures > 0)) {
            // Type "1" selects the PDF filter in openFilePicker.
            openFilePicker("1");
        } else {
            // With no allowance, the message depends on the plan group: 1, 2, 8 and 9 get the
            // subscribe hint, 3 to 5 the organization hint, and 6 its own hint. Any other kycType,
            // including empty, shows nothing.
            if (kycType.equalsIgnoreCase("1") || kycType.equalsIgnoreCase("2") || kycType.equalsIgnoreCase("8") || kycType.equalsIgnoreCase("9")) {
                EsignUtils.showDarkToast(Home.this, "You don't have any online subscription to perform signing. Please subscribe to a plan and proceed.");
            } else if (kycType.equalsIgnoreCase("3") || kycType.equalsIgnoreCase("4") || kycType.equalsIgnoreCase("5")) {
                EsignUtils.showDarkToast(Home.this, "You don't have any online subscription to perform signing. Please contact your Organization for subscription.");
            } else if (kycType.equalsIgnoreCase("6")) {
                EsignUtils.showDarkToast(Home.this, "You don't have any online subscription to perform signing. Please subscribe to a plan using Acmesign Web App and proceed.");
            }
        }
    }

    //Sign Photo option
    private void onSignPhotoClick(View v) {
        if (eMudhraeSign.hasOnlineSubscription || eMudhraeSign.hasOrganizationSubscription || (eMudhraeSign.isCreditPlan && eMudhraeSign.remainingSignatures > 0) || (eMudhraeSign.isTrialPlan && eMudhraeSign.remainingSignatures > 0)) {
            // Any type other than "1" selects the image filter, so "2" opens an image picker whose
            // result is cropped.
            openFilePicker("2");
        } else {
            if (kycType.equalsIgnoreCase("1") || kycType.equalsIgnoreCase("2") || kycType.equalsIgnoreCase("8") || kycType.equalsIgnoreCase("9")) {
                EsignUtils.showDarkToast(Home.this, "You don't have any online subscription to perform signing. Please subscribe to a plan and proceed.");
            } else if (kycType.equalsIgnoreCase("3") || kycType.equalsIgnoreCase("4") || kycType.equalsIgnoreCase("5")) {
                EsignUtils.showDarkToast(Home.this, "You don't have any online subscription to perform signing. Please contact your Organization for subscription.");
            } else if (kycType.equalsIgnoreCase("6")) {
                EsignUtils.showDarkToast(Home.this, "You don't have any online subscription to perform signing. Please subscribe to a plan using Acmesign Web App and proceed.");
            }
        }
    }

    //Open camera for capturing the image
    private void onCaptureClick(View v) {
        // Same allowance rule as onSignDocumentClick, with the same per-group messages below.
        if (eMudhraeSign.hasOnlineSubscription || eMudhraeSign.hasOrganizationSubscription || (eMudhraeSign.isCreditPlan && eMudhraeSign.remainingSignatures > 0) || (eMudhraeSign.isTrialPlan && eMudhraeSign.remainingSignatures > 0)) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Timestamped name of the form IMG_yyyyMMdd_HHmmss.png in local time, down to the
            // second, so two shots in the same second would share a name.
            String fileName = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".png";
            File dir = getExternalCacheDir();
            if (dir != null && !dir.exists()) {
                dir.mkdir();
            }
            photoUri = Uri.fromFile(new File(dir, fileName));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String filePath = Objects.requireNonNull(photoUri.getPath());
                File file = new File(filePath);
                // The authority must match the provider declared as the package name plus
                // ".fileprovider"; getUriForFile throws IllegalArgumentException for a file
                // outside that provider's configured paths.
                Uri img = FileProvider.getUriForFile(Home.this, getPackageName() + ".fileprovider", file);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, img);
            } else {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            }
            // The result comes back under request code 102, which crops photoUri.
            startActivityForResult(takePictureIntent, 102);
        } else {
            if (kycType.equalsIgnoreCase("1") || kycType.equalsIgnoreCase("2") || kycType.equalsIgnoreCase("8") || kycType.equalsIgnoreCase("9")) {
                EsignUtils.showDarkToast(Home.this, "You don't have any online subscription to perform signing. Please subscribe to a plan and proceed.");
            } else if (kycType.equalsIgnoreCase("3") || kycType.equalsIgnoreCase("4") || kycType.equalsIgnoreCase("5")) {
                EsignUtils.showDarkToast(Home.this, "You don't have any online subscription to perform signing. Please contact your Organization for subscription.");
            } else if (kycType.equalsIgnoreCase("6")) {
                EsignUtils.showDarkToast(Home.this, "You don't have any online subscription to perform signing. Please subscribe to a plan using Acmesign Web App and proceed.");
            }
        }
    }

    //it will open file picker to select the document ("1" for PDF, otherwise image)
    public final void openFilePicker(String type) {
        if (type.equalsIgnoreCase("1")) {
            Intent documentDialogIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            documentDialogIntent.addCategory(Intent.CATEGORY_OPENABLE);
            documentDialogIntent.setType("*/*");
            documentDialogIntent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/pdf"});
            startActivityForResult(documentDialogIntent, 101);
        } else {
            Intent photoDialogIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            photoDialogIntent.addCategory(Intent.CATEGORY_OPENABLE);
            photoDialogIntent.setType("*/*");
            photoDialogIntent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*"});
            startActivityForResult(photoDialogIntent, 101);
        }
    }

    //Handles the results of the file picker, the camera and the cropper
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored here without any message; a failed crop shows its error.
        if (resultCode == UCrop.RESULT_ERROR) {
            showCropError(data);
        } else if (resultCode == RESULT_OK) {
            // Routing: UCrop.REQUEST_CROP ends the image path, 101 is either picker and 102 is the
            // camera.
            switch (requestCode) {
                case UCrop.REQUEST_CROP:
                    try {
                        // The break inside try leaves the switch only on success; on an exception
                        // the catch shows a toast and the break after it leaves the switch.
                        handleCropResult(data);
                        break;
                    } catch (Exception ignored) {
                        EsignUtils.showDarkToast(Home.this, getResources().getString(R.string.msg_exception));
                    }
                    break;
                case 101:
                    try {
                        // If data is null, requireNonNull throws and the catch shows the generic
                        // message.
                        String fileName = EsignUtils.getFileName(Objects.requireNonNull(data).getData(), Home.this);
                        if (data.getData() != null) {
                            // Takes the text after the last dot, so "Report.PDF" gives "PDF",
                            // which matches pdf. A name with no dot gives lastIndexOf -1, which
                            // makes the whole name the extension, and the file is treated as an
                            // image.
                            String fileExtension = fileName.substring(fileName.lastIndexOf('.') + 1);
                            String fileType;
                            if (fileExtension.equalsIgnoreCase("pdf")) {
                                fileType = "application/pdf";
                            } else {
                                fileType = "image/";
                            }

                            if (fileType.equalsIgnoreCase("application/pdf")) {
                                if (!Objects.requireNonNull(data.getData()).toString().equalsIgnoreCase("") && !fileName.equalsIgnoreCase("")) {
                                    Intent previewIntent = new Intent(Home.this, PreviewActivity.class);
                                    previewIntent.putExtra("documentPath", data.getData().toString());
                                    previewIntent.putExtra("documentName", fileName);
                                    // Marked "Uri" because the picker's content Uri string is
                                    // passed as it is, unlike the "Path" used for PDFs built from
                                    // images.
                                    previewIntent.putExtra("documentPathType", "Uri");
                                    startActivity(previewIntent);
                                    break;
                                } else {
                                    EsignUtils.showDarkToast(Home.this, getResources().getString(R.string.msg_server_error));
                                }
                            } else {
                                // Any non-pdf extension goes to the cropper, whose output returns
                                // as UCrop.REQUEST_CROP.
                                startCrop(data.getData());
                                break;
                            }
                        }
                        break;
                    } catch (Exception ignored) {
                        EsignUtils.showDarkToast(Home.this, getResources().getString(R.string.msg_exception));
                    }
                    break;
                case 102:
                    try {
                        // photoUri must have survived from onCaptureClick, through the saved state
                        // if the activity was recreated; if it is null the catch shows the generic
                        // message.
                        startCrop(Objects.requireNonNull(photoUri));
                        break;
                    } catch (Exception ignored) {
                        EsignUtils.showDarkToast(Home.this, getResources().getString(R.string.msg_exception));
                    }
                    break;
            }
        }
    }

    //start cropping the captured image
    public final void startCrop(@NonNull Uri uri) {
        try {
            // The cropper writes to a new timestamped file in the external cache; the .png name
            // does not set the format, because configureCrop chooses JPEG at quality 75.
            String fileName = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".png";
            UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(getExternalCacheDir(), fileName)));
            // prepareCrop returns the builder unchanged, so configureCrop alone sets the options.
            uCrop = prepareCrop(uCrop);
            uCrop = configureCrop(uCrop);
            // UCrop opens its own activity, and its result comes back to onActivityResult as
            // UCrop.REQUEST_CROP, or as RESULT_ERROR on failure.
            uCrop.start(Home.this);
        } catch (Exception ignored) {
            EsignUtils.showDarkToast(Home.this, getResources().getString(R.string.msg_exception));
        }
    }

    public final UCrop prepareCrop(@NonNull UCrop uCrop) {
        return uCrop;
    }

    public final UCrop configureCrop(@NonNull UCrop uCrop) {
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setToolbarColor(ContextCompat.getColor(Home.this, R.color.colorPrimary));
        options.setStatusBarColor(ContextCompat.getColor(Home.this, R.color.colorPrimary));
        options.setToolbarTitle("Crop Image");
        options.setActiveWidgetColor(ContextCompat.getColor(Home.this, R.color.colorAccent));
        options.setCompressionQuality(75);
        options.setHideBottomControls(false);
        // Free-style crop lets the user drag the frame to any aspect ratio, with the bottom
        // controls left visible.
        options.setFreeStyleCropEnabled(true);
        uCrop = uCrop.withOptions(options);
        return uCrop;
    }

    //show corresponding fragment on clicking bottom menu item
    public final void showFragment(String title) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Replaces rather than adds, and the title doubles as the entry name that the back stack
        // listener maps back to a tab.
        transaction.replace(R.id.fragment_home, currentFragment, title);
        transaction.addToBackStack(title);
        transaction.commit();
    }

    //Show error msg on cropping the captured image
    public final void showCropError(Intent data) {
        // Reads the Throwable that the cropper put in the result Intent; if there is none, a fixed
        // message is shown instead.
        final Throwable cropError = UCrop.getError(data);
        if (cropError != null) {
            EsignUtils.showDarkToast(Home.this, cropError.getMessage());
        } else {
            EsignUtils.showDarkToast(Home.this, "Something went wrong,please try again later");
        }
    }

    //Taking the cropped image for making a pdf
    public final void handleCropResult(Intent data) {
        // Null when the crop Intent carries no output Uri, in which case the generic message is
        // shown at the end.
        final Uri resultUri = UCrop.getOutput(data);
        Bundle log = new Bundle();

        if (resultUri != null) {
            try {
                String fName;
                String fPath;
                Bitmap bitmap;
                // Try-with-resources closes the stream even if decoding throws. decodeStream
                // returns null for data it cannot decode, and the null bitmap then throws in
                // bitmap.compress, which escapes to the catch in onActivityResult.
                try (InputStream inputStream = getContentResolver().openInputStream(resultUri)) {
                    bitmap = BitmapFactory.decodeStream(inputStream);
                }
                // Only the two brands matched here take the rotation-aware path, which reads the
                // crop output's rotation from EsignUtils.getImageRotation; other brands get the
                // bitmap as decoded.
                if (deviceBrand.equalsIgnoreCase("samsung") || deviceBrand.equalsIgnoreCase("google")) {
                    fPath = saveRotatedBitmapAsPdf(bitmap, EsignUtils.getImageRotation(Home.this, resultUri));
                    fName = FileUtils.getFileNameFromPath(fPath);
                } else {
                    fPath = saveBitmapAsPdf(bitmap);
                    fName = FileUtils.getFileNameFromPath(fPath);
                }

                // Both save methods return an empty path on failure, which lands in the else
                // branch with the server error message.
                if (!fPath.equalsIgnoreCase("") && !fName.equalsIgnoreCase("")) {
                    Intent previewIntent = new Intent(Home.this, PreviewActivity.class);
                    previewIntent.putExtra("documentPath", fPath);
                    previewIntent.putExtra("documentName", fName);
                    // Marked "Path" because this is a file path in the app's storage, unlike the
                    // picker's "Uri".
                    previewIntent.putExtra("documentPathType", "Path");
                    startActivity(previewIntent);
                } else {
                    EsignUtils.showDarkToast(Home.this, getResources().getString(R.string.msg_server_error));
                }
            } catch (IOException e) {
                // A missing or unreadable crop output file is only logged, and the user sees no
                // message.
                e.printStackTrace();
            }
        } else {
            EsignUtils.showDarkToast(Home.this, getResources().getString(R.string.msg_exception));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Inflates the filter menu into the app bar; returning true makes it visible.
        inflater.inflate(R.menu.menu_filter, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle arrow click here
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // The bottom bar calls the lambda set in onCreate, so it never reaches this interface
        // method.
        return false;
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore at the top of onCreate, so a camera shot can still be found after
        // recreation.
        outState.putParcelable("photoUri", photoUri);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so the system does not pop the fragment back stack.
        // Leaving any other screen replaces it with a fresh dashboard entry, and on the dashboard
        // the only way out is the confirm dialog.
        try {
            Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_home);
            if (fragment instanceof DashboardFragment) {
                try {
                    // Re-checks the dashboard tab in case the bar shows a different item.
                    bottomNavigationView.getMenu().findItem(R.id.nav_bottom_dashboard).setChecked(true);
                    View dialogView = LayoutInflater.from(Home.this).inflate(R.layout.dialog_alert_message, (ViewGroup) findViewById(R.id.ll_alert_dialog_main));
                    AlertDialog.Builder builder = new AlertDialog.Builder(Home.this);
                    builder.setView(dialogView);
                    final AppCompatTextView mTitle = dialogView.findViewById(R.id.tv_alert_msg);
                    mTitle.setText(getResources().getString(R.string.title_exit_msg));
                    // Not cancelable, so the user must answer yes or no.
                    builder.setCancelable(false);
                    builder.setPositiveButton(getResources().getString(R.string.title_yes), (dialog, which) -> {
                        dialog.dismiss();
                        // With the high-security pref set to "true", Login is started before
                        // finish, so the user lands on the login screen instead of leaving.
                        if (PrefsHelper.getString(this, "__ISHIGHSECURITYENABLED__", "").equalsIgnoreCase("true")) {
                            Intent intent = new Intent(this, Login.class);
                            startActivity(intent);
                        }
                        finish();
                    });
                    builder.setNegativeButton(getResources().getString(R.string.title_no), (dialog, which) -> {
                        dialog.dismiss();
                    });
                    final AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                } catch (Exception ignored) {
                    // If the dialog cannot be built or shown, the activity simply finishes.
                    finish();
                }
            } else {
                currentFragment = new DashboardFragment();
                showDashboard();
            }

            // Registered on the first back press, not in onCreate, so back stack changes before
            // then do not update the bar through this listener.
            if (!backStackListenerAdded) {
                backStackListenerAdded = true;
                fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                    String lastTitle;

                    @Override
                    public void onBackStackChanged() {
                        // Reads the top entry's name, which is the title given in showFragment or
                        // showDashboard, and checks the matching tab; any other name changes
                        // nothing.
                        if (getFragmentManagerOf(Home.this).getBackStackEntryCount() > 0) {
                            lastTitle = getFragmentManagerOf(Home.this).getBackStackEntryAt(getFragmentManagerOf(Home.this).getBackStackEntryCount() - 1).getName();
                            if (lastTitle != null) {
                                switch (lastTitle) {
                                    case "Dashboard":
                                        getBottomNavigationOf(Home.this).getMenu().findItem(R.id.nav_bottom_dashboard).setChecked(true);
                                        break;
                                    case "Account Settings":
                                        getBottomNavigationOf(Home.this).getMenu().findItem(R.id.nav_bottom_my_account).setChecked(true);
                                        break;
                                }
                            }
                        } else {
                            // An empty stack means the first dashboard, the one added in onCreate,
                            // is showing.
                            getBottomNavigationOf(Home.this).getMenu().findItem(R.id.nav_bottom_dashboard).setChecked(true);
                            getBottomNavigationOf(Home.this).setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                        }
                    }
                });
            }
        } catch (Exception ignored) {
            EsignUtils.showDarkToast(Home.this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Same effect as showFragment("Dashboard"); onBackPressed sets currentFragment to a new
     * dashboard before calling it.
     */
    public final void showDashboard() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_home, currentFragment, "Dashboard");
        transaction.addToBackStack("Dashboard");
        transaction.commit();
    }

    public final String saveBitmapAsPdf(Bitmap bitmap) {
        try {
            // A4 page with 24-unit margins on every side, so the usable area is the page size
            // minus 48 in each direction; for example, a 595-wide page leaves 547.
            Document document = new Document(PageSize.A4, 24, 24, 24, 24);
            // createTempPdfFile supplies the target file, and its absolute path is the return
            // value on success.
            File file = EsignUtils.createTempPdfFile(Home.this);
            String gFile = file.getAbsolutePath();
            // Creating and Adding Content
            PdfWriter pdfWriter = PdfWriter.getInstance(document, new FileOutputStream(file));

            // Opening the Created Document
            pdfWriter.open();
            document.open();

            // Creating Image
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Recompresses the bitmap to JPEG at quality 50 before embedding, so the PDF holds a
            // smaller image than the crop output.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
            Image image = Image.getInstance(stream.toByteArray());

            //resize image to fit inside the page margins
            float scaleFit = document.getPageSize().getWidth() - document.leftMargin() - document.rightMargin();
            float scaleFit1 = document.getPageSize().getHeight() - document.topMargin() - document.bottomMargin();
            image.scaleToFit(scaleFit, scaleFit1);

            // Adding Image to PDF
            document.newPage();
            image.setAlignment(5);
            document.add(image);

            // Closing both finishes the file before its path is handed back.
            document.close();
            pdfWriter.close();
            return gFile;
        } catch (DocumentException | IOException ignored) {
        }
        // Any DocumentException or IOException yields an empty string, which handleCropResult
        // treats as failure.
        return "";
    }

    /**
     * Same steps as saveBitmapAsPdf, with one added step that rotates the image according to
     * orientation.
     */
    public final String saveRotatedBitmapAsPdf(Bitmap bitmap, int orientation) {
        try {
            Document document = new Document(PageSize.A4, 24, 24, 24, 24);
            File file = EsignUtils.createTempPdfFile(Home.this);
            String gFile = file.getAbsolutePath();
            // Creating and Adding Content
            PdfWriter pdfWriter = PdfWriter.getInstance(document, new FileOutputStream(file));

            // Opening the Created Document
            pdfWriter.open();
            document.open();

            // Creating Image
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
            Image image = Image.getInstance(stream.toByteArray());
            //Rotate the image if it is not correct
            if (orientation == 90) {
                image.setRotationDegrees(270);
            } else if (orientation == 180) {
                image.setRotationDegrees(180);
            } else if (orientation == 270) {
                image.setRotationDegrees(90);
            }

            //resize image to fit inside the page margins
            float scaleFit = document.getPageSize().getWidth() - document.leftMargin() - document.rightMargin();
            float scaleFit1 = document.getPageSize().getHeight() - document.topMargin() - document.bottomMargin();
            image.scaleToFit(scaleFit, scaleFit1);

            // Adding Image to PDF
            document.newPage();
            image.setAlignment(5);
            document.add(image);

            document.close();
            pdfWriter.close();
            return gFile;
        } catch (DocumentException | IOException ignored) {
        }
        return "";
    }

    //create directories to scan images, preserve signed file and Invoices
    public final void createAppDirectories() {
        try {
            // mkdir makes only one level, so each subfolder below is created only after the check
            // that the parent exists.
            File parentDirPath = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator);
            if (!parentDirPath.exists()) {
                parentDirPath.mkdir();
            }

            if (parentDirPath.exists()) {
                File parentDirScan = new File(parentDirPath + File.separator + "Scanned Images");
                if (!parentDirScan.exists()) {
                    parentDirScan.mkdir();
                }
            }

            if (parentDirPath.exists()) {
                File parentDirSignedPdf = new File(parentDirPath + File.separator + "Signed PDF");
                if (!parentDirSignedPdf.exists()) {
                    parentDirSignedPdf.mkdir();
                }
            }

            if (parentDirPath.exists()) {
                File parentDirInvoice = new File(parentDirPath + File.separator + "Invoice");
                if (!parentDirInvoice.exists()) {
                    parentDirInvoice.mkdir();
                }
            }

            // Temp PDF goes under the external cache rather than the documents folder, and only if
            // the cache folder already exists.
            File tempPDF = new File(getExternalCacheDir() + File.separator);
            if (tempPDF.exists()) {
                File tempDocument = new File(tempPDF + File.separator + "Temp PDF");
                if (!tempDocument.exists()) {
                    tempDocument.mkdir();
                }
            }
        } catch (Exception ignored) {
            EsignUtils.showDarkToast(Home.this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Static accessors that the anonymous back stack listener uses to reach this activity's
     * fragment manager and bottom bar.
     */
    public static FragmentManager getFragmentManagerOf(Home activity) {
        return activity.fragmentManager;
    }

    public static BottomNavigationView getBottomNavigationOf(Home activity) {
        return activity.bottomNavigationView;
    }
}
