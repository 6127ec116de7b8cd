/*
 * Shows a PDF for review before signing and collects where, and on which pages, the signature
 * goes. onCreate reads the document path and its kind from the launching intent. It opens the file
 * once with PdfReader only to size the viewer to page 1 and count the pages, then leaves rendering
 * to PDFView and fills a side list with page numbers. A DragRectView over the page reports the
 * signature box, which becomes a coordinate string, and the zoom buttons scale the whole viewer
 * around that box. A wrong user password opens a dialog that repeats the setup with the entered
 * password, the sign-options sheet sets signType and selectedPages, and proceed() passes
 * everything to InitializeESign.
 */
package com.dalvetix.esignpdf.postlogin.views;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SlidingDrawer;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.helper.DragRectView;
import com.dalvetix.esignpdf.helper.EsignUtils;
import com.dalvetix.esignpdf.helper.PrefsHelper;
import com.esign.text.pdf.PdfReader;
import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

@SuppressWarnings({"NotifyDataSetChanged", "ConstantConditions", "FieldCanBeLocal", "RedundantArrayCreation"})
public class PreviewActivity extends AppCompatActivity {

    public PDFView pdfView;
    public int pageWidth, pageHeight;
    public DragRectView dragRectView;
    // The literal string "null", not a Java null, marks passwordError and pdfPassword as unset and
    // signCoordinates as not yet chosen. selectedPages holds "all", one page number, or a comma
    // list such as "1,3".
    public String documentPath, documentPathType, passwordError, pdfPassword, documentName, selectedPages = "all", signCoordinates = "null";
    // Filled only when documentPathType is "Uri": the whole document is read into memory so
    // PdfReader can parse it without a file path.
    public byte[] pdfBytes;
    // selectedPage is 1-based, so list position 0 gives page 1. signType is 1 for all pages, 2 for
    // the current page and 3 for typed page numbers. rectHeight and rectWidth get 70 and 130 once
    // the PDF opens.
    public int selectedPage = 1, rectHeight, rectWidth, signType = 1, signingMode, totalPages;
    // Top-left corner of the signature box as last reported by DragRectView. Both stay 0 until
    // that callback first runs, so zoom pivots near the view's corner before then.
    public int rectLeft, rectTop;
    @SuppressWarnings({"FieldCanBeLocal", "unused"})
    public float zoomScale = 1f;
    public FloatingActionButton zoomInButton, zoomOutButton;
    public SlidingDrawer documentsDrawer;
    public ListView documentsList;
    // Used only to read page 1's size and the page count, and closed straight after; PDFView does
    // all the rendering.
    public com.esign.text.pdf.PdfReader pdfReader = null;
    public AlertDialog dialog;
    public EsignUtils utils;
    public ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        //region ========================== Override onCreate Method ==========================

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        try {

            //region ========================== Initiate Variables Here ==========================

            if (getIntent().getExtras() != null) {
                Intent intent = getIntent();
                documentPath = intent.getStringExtra("documentPath");
                documentName = intent.getStringExtra("documentName");
                documentPathType = intent.getStringExtra("documentPathType");
            }

            // A "Uri" document is read through the content resolver. Any other type is treated as
            // a file path and opened directly below.
            if (documentPathType != null && documentPathType.equalsIgnoreCase("Uri")) {
                try {
                    //noinspection DataFlowIssue
                    InputStream inputStream = getContentResolver().openInputStream(Uri.parse(documentPath));
                    if (inputStream != null) {
                        pdfBytes = EsignUtils.readAllBytes(inputStream);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            progressDialog = new ProgressDialog(this, R.style.dalveTixProgressDialogStyle);

            //endregion

            //region ========================== Setup Toolbar Here ==========================

            Toolbar toolbar = findViewById(R.id.toolbar_preview);
            setSupportActionBar(toolbar);
            AppCompatTextView textView = findViewById(R.id.tv_toolbar_title);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("");
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                textView.setText("Preview Document");
            }

            //endregion

            //region ========================== Initialize Widgets Here ==========================

            utils = new EsignUtils();
            pdfView = findViewById(R.id.pdfview_main);
            // Color 0 is fully transparent, so the layout behind the viewer shows around the
            // pages.
            pdfView.setBackgroundColor(0);
            dragRectView = findViewById(R.id.dragrect_preview);
            zoomInButton = findViewById(R.id.fab_preview_zoom_in);
            zoomOutButton = findViewById(R.id.fab_preview_zoom_out);
            documentsDrawer = findViewById(R.id.sd_preview_documents);
            documentsList = findViewById(R.id.lv_preview_documents);
            Button proceedButton = findViewById(R.id.btn_preview_proceed);
            Button signOptionButton = findViewById(R.id.btn_preview_sign_options);

            //endregion

            //region ========================== Set Click Event on Proceed And Sign Options Button ==========================

            proceedButton.setOnClickListener(this::proceed);
            signOptionButton.setOnClickListener(this::onSignOptionsClicked);

            //endregion

            //region ========================== Initialize PDF View Here ==========================

            passwordError = "null";
            pdfPassword = "null";
            //endregion

            //region ========================== Try to Load PDF here In PDF View ==========================

            try {
                // Opening with PdfReader first is what detects a wrong password or a non-PDF. Its
                // IOException jumps to the catch below before any view is loaded.
                if (documentPathType != null && documentPathType.equalsIgnoreCase("Uri")) {
                    pdfReader = new com.esign.text.pdf.PdfReader(pdfBytes);
                } else {
                    pdfReader = new PdfReader(documentPath);
                }

                ViewGroup.LayoutParams layoutParams = pdfView.getLayoutParams();
                // Page sizes come back as floats and are truncated, e.g. 595.3 by 841.9 becomes
                // 595 by 841. Only page 1 sizes the viewer, so other page sizes have no effect
                // here.
                layoutParams.height = (int) pdfReader.getPageSize(1).getHeight();
                layoutParams.width = (int) pdfReader.getPageSize(1).getWidth();
                pdfView.setLayoutParams(layoutParams);
                rectHeight = 70;
                rectWidth = 130;
                totalPages = pdfReader.getNumberOfPages();
                // The size and page count are already read, and nothing later uses this reader.
                pdfReader.close();
                String[] pages = new String[totalPages];
                // Labels are 1-based: 3 pages give "1", "2", "3", so a list position equals the
                // page number minus 1.
                for (int i = 0; i < totalPages; i++) pages[i] = String.valueOf(i + 1);

                // Each page number goes into the tv_document_preview_page_no view of the row
                // layout.
                ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.component_document_preview, R.id.tv_document_preview_page_no, pages);
                documentsList.setAdapter(adapter);

                if (documentPathType != null && documentPathType.equalsIgnoreCase("Uri")) {
                    // A stored password of "null" is passed to PDFView as no password.
                    pdfView.fromUri(Uri.parse(documentPath))
                            .password(pdfPassword.equalsIgnoreCase("null") ? null : pdfPassword)
                            .defaultPage(0)
                            .enableSwipe(true)
                            .spacing(10)
                            .load();
                } else {
                    pdfView.fromFile(new File(documentPath))
                            .password(pdfPassword.equalsIgnoreCase("null") ? null : pdfPassword)
                            .defaultPage(0)
                            .enableSwipe(true)
                            .spacing(10)
                            .load();
                }

                // Both drawer listeners are empty, so opening or closing the drawer triggers
                // nothing here.
                documentsDrawer.setOnDrawerOpenListener(() -> {
                });
                documentsDrawer.setOnDrawerCloseListener(() -> {
                });

                documentsList.setOnItemClickListener((parent, view, position, id) -> {

                    // Tapping a row reloads the viewer with only that page, using the 0-based
                    // position, and records it 1-based. The current-page sign option then uses the
                    // tapped page.
                    selectedPage = position + 1;
                    if (documentPathType != null && documentPathType.equalsIgnoreCase("Uri")) {
                        pdfView.fromUri(Uri.parse(documentPath))
                                .password(pdfPassword.equalsIgnoreCase("null") ? null : pdfPassword)
                                .pages(position)
                                .enableSwipe(true)
                                .load();
                    } else {
                        pdfView.fromFile(new File(documentPath))
                                .password(pdfPassword.equalsIgnoreCase("null") ? null : pdfPassword)
                                .pages(position)
                                .enableSwipe(true)
                                .load();
                    }
                });

                // Queued on the view so it runs after layout, when the measured size reflects the
                // params set above; the drag rectangle is bounded by these values.
                pdfView.post(() -> {
                    pageHeight = pdfView.getMeasuredHeight();
                    pageWidth = pdfView.getMeasuredWidth();

                    if (dragRectView != null) {
                        dragRectView.initialize(zoomInButton, zoomOutButton, pageHeight, pageWidth, rectHeight, rectWidth, this, sRect -> {
                            rectLeft = sRect.left;
                            rectTop = sRect.top;
                            // Converts the box from top-down view y to values measured up from the
                            // bottom, using rectHeight rather than the box bottom. Example:
                            // pageHeight 800, top 100, rectHeight 70, left 50, right 180 gives
                            // "50,630,180,700".
                            signCoordinates = sRect.left + "," + (pageHeight - sRect.top - rectHeight) + "," + sRect.right + "," + (pageHeight - sRect.top);
                        });
                    }
                });

                zoomInButton.setOnClickListener(view -> {
                    if (documentsDrawer.isOpened()) {
                        documentsDrawer.close();
                    }
                    // Grows by 0.1 per tap while below 2, so from 1 it takes about ten taps to
                    // reach the cap. An open page drawer is closed first.
                    if (!(zoomScale >= 2)) {
                        zoomScale += 0.1;
                        // Pivot is the box center using integer halves: rectLeft 50 and rectTop
                        // 100 with a 130 by 70 box give (115, 135).
                        applyZoom(zoomScale, zoomScale, new PointF(rectLeft + (rectWidth / 2), rectTop + (rectHeight / 2)));
                    }
                });

                zoomOutButton.setOnClickListener(view -> {
                    if (documentsDrawer.isOpened()) {
                        documentsDrawer.close();
                    }
                    // Shrinks by 0.1 per tap, only while the scale is above 0.1.
                    if (!(zoomScale <= 0.1)) {
                        zoomScale -= 0.1;
                        applyZoom(zoomScale, zoomScale, new PointF(rectLeft + (rectWidth / 2), rectTop + (rectHeight / 2)));
                    }
                });

            } catch (IOException exception) {
                exception.printStackTrace();
                // The message is kept as passwordError, and the password branch below compares it
                // as text, ignoring case.
                passwordError = exception.getMessage();
                if (passwordError.equalsIgnoreCase("PDF header signature not found.")) {
                    EsignUtils.showToast(this, "Invalid PDF file");
                }
            }

            // Only this exact message opens the password dialog. Any other failure leaves the
            // screen without a loaded document.
            if (passwordError.equalsIgnoreCase("Bad user password")) {

                View OTPInputView = LayoutInflater.from(this).inflate(R.layout.component_password, null);
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(PreviewActivity.this);
                alertDialog.setView(OTPInputView);

                // This local shadows the pdfPassword field, which is why the listener reaches the
                // field as PreviewActivity.this.pdfPassword.
                final TextInputEditText pdfPassword = OTPInputView.findViewById(R.id.tie_pdf_password);
                alertDialog.setPositiveButton("Submit", PreviewActivity::onSubmitPasswordClick);
                alertDialog.setNegativeButton("Cancel", PreviewActivity::onCancelPasswordClick);
                dialog = alertDialog.create();
                // Back and outside taps do not cancel the dialog by default; the key listener
                // below handles the back key itself.
                dialog.setCancelable(false);
                dialog.setOnKeyListener((arg0, keyCode, event) -> {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss();
                        // Back dismisses the dialog and pops the framework fragment back stack;
                        // finish() is not called here.
                        this.getFragmentManager().popBackStackImmediate();
                        return true;
                    }
                    return false;
                });
                dialog.show();

                // AlertDialog returns its buttons only after show(), so the listeners are attached
                // here. Replacing them keeps the dialog open after a click unless the code
                // dismisses it.
                Button passwordCancelButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                passwordCancelButton.setOnClickListener(view -> {
                    dialog.dismiss();
                    this.getFragmentManager().popBackStackImmediate();
                });
                Button passwordSubmitButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                passwordSubmitButton.setOnClickListener(view -> {

                    // A blank or whitespace-only entry is rejected, but an accepted password is
                    // stored untrimmed.
                    if (pdfPassword.getText().toString().trim().length() == 0) {
                        EsignUtils.showAlertDialog(this, "Please enter Password.");
                    } else {
                        PreviewActivity.this.pdfPassword = pdfPassword.getText().toString();
                        // Reset before the retry, so it still reads "null" afterwards only if
                        // every step below succeeds.
                        PreviewActivity.this.passwordError = "null";
                        try {
                            if (documentPathType != null && documentPathType.equalsIgnoreCase("Uri")) {
                                // Repeats the first attempt's setup, with the password passed as
                                // bytes in the platform default charset.
                                pdfReader = new com.esign.text.pdf.PdfReader(pdfBytes, PreviewActivity.this.pdfPassword.getBytes());
                            } else {
                                pdfReader = new PdfReader(documentPath, PreviewActivity.this.pdfPassword.getBytes());
                            }

                            ViewGroup.LayoutParams layoutParams = pdfView.getLayoutParams();
                            layoutParams.height = (int) pdfReader.getPageSize(1).getHeight();
                            layoutParams.width = (int) pdfReader.getPageSize(1).getWidth();
                            pdfView.setLayoutParams(layoutParams);
                            rectHeight = 70;
                            rectWidth = 130;
                            totalPages = pdfReader.getNumberOfPages();
                            pdfReader.close();
                            String[] pages = new String[totalPages];
                            for (int i = 0; i < totalPages; i++) pages[i] = String.valueOf(i + 1);

                            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.component_document_preview, R.id.tv_document_preview_page_no, pages);
                            documentsList.setAdapter(adapter);

                            if (documentPathType != null && documentPathType.equalsIgnoreCase("Uri")) {
                                pdfView.fromUri(Uri.parse(documentPath))
                                        .password(PreviewActivity.this.pdfPassword.equalsIgnoreCase("null") ? null : PreviewActivity.this.pdfPassword)
                                        .defaultPage(0)
                                        .enableSwipe(true)
                                        .spacing(10)
                                        .load();
                            } else {
                                pdfView.fromFile(new File(documentPath))
                                        .password(PreviewActivity.this.pdfPassword.equalsIgnoreCase("null") ? null : PreviewActivity.this.pdfPassword)
                                        .defaultPage(0)
                                        .enableSwipe(true)
                                        .spacing(10)
                                        .load();
                            }

                            documentsDrawer.setOnDrawerOpenListener(() -> {
                            });
                            documentsDrawer.setOnDrawerCloseListener(() -> {
                            });

                            documentsList.setOnItemClickListener((parent, view1, position, id) -> {

                                selectedPage = position + 1;
                                if (documentPathType != null && documentPathType.equalsIgnoreCase("Uri")) {
                                    pdfView.fromUri(Uri.parse(documentPath))
                                            .password(PreviewActivity.this.pdfPassword.equalsIgnoreCase("null") ? null : PreviewActivity.this.pdfPassword)
                                            .pages(position)
                                            .enableSwipe(true)
                                            .load();
                                } else {
                                    pdfView.fromFile(new File(documentPath))
                                            .password(PreviewActivity.this.pdfPassword.equalsIgnoreCase("null") ? null : PreviewActivity.this.pdfPassword)
                                            .pages(position)
                                            .enableSwipe(true)
                                            .load();
                                }
                            });

                            pdfView.post(() -> {
                                pageHeight = pdfView.getMeasuredHeight();
                                pageWidth = pdfView.getMeasuredWidth();
                                if (dragRectView != null) {
                                    dragRectView.initialize(zoomInButton, zoomOutButton, pageHeight, pageWidth, rectHeight, rectWidth, this, sRect -> {
                                        rectLeft = sRect.left;
                                        rectTop = sRect.top;
                                        signCoordinates = sRect.left + "," + (pageHeight - sRect.top - rectHeight) + "," + sRect.right + "," + (pageHeight - sRect.top);
                                    });
                                }
                            });

                            zoomInButton.setOnClickListener(view1 -> {
                                if (documentsDrawer.isOpened()) {
                                    documentsDrawer.close();
                                }
                                if (!(zoomScale >= 2)) {
                                    zoomScale += 0.1;
                                    applyZoom(zoomScale, zoomScale, new PointF(rectLeft + (rectWidth / 2), rectTop + (rectHeight / 2)));
                                }
                            });

                            zoomOutButton.setOnClickListener(view12 -> {
                                if (documentsDrawer.isOpened()) {
                                    documentsDrawer.close();
                                }
                                if (!(zoomScale <= 0.1)) {
                                    zoomScale -= 0.1;
                                    applyZoom(zoomScale, zoomScale, new PointF(rectLeft + (rectWidth / 2), rectTop + (rectHeight / 2)));
                                }
                            });
                        } catch (IOException exception) {
                            exception.printStackTrace();
                            passwordError = exception.getMessage();
                        }
                        // A wrong password again shows an alert and keeps the dialog open, and
                        // success dismisses it. Any other error message leaves the dialog open
                        // with no notice.
                        if (passwordError.equalsIgnoreCase("Bad user password")) {
                            EsignUtils.showAlertDialog(this, "Please enter correct password.");
                        } else if (passwordError.equalsIgnoreCase("null")) {
                            dialog.dismiss();
                        }
                    }
                });
            } else {
                // No password was required, so proceed() sends the "null" sentinel.
                pdfPassword = "null";
            }

            //endregion

        } catch (Exception exception) {
            // Errors while preparing the preview are reported to the user
            exception.printStackTrace();
            EsignUtils.showToast(this, getResources().getString(R.string.msg_exception));
        }

        //endregion
    }

    //region ========================== Necessary Methods Here ==========================

    private void onSignOptionsClicked(View view) {
        showSignOptions();
    }

    private void proceed(View view) {
        // The mode comes from preferences: a stored "1" gives 1, and "0", a missing value or
        // anything else gives 0.
        if (PrefsHelper.getString(PreviewActivity.this, "__SIGNINGMODE__", "").equalsIgnoreCase("0")) {
            signingMode = 0;
        } else if (PrefsHelper.getString(PreviewActivity.this, "__SIGNINGMODE__", "").equalsIgnoreCase("1")) {
            signingMode = 1;
        } else {
            signingMode = 0;
        }
        Intent intent = new Intent(PreviewActivity.this, InitializeESign.class);
        intent.putExtra("documentPath", documentPath);
        intent.putExtra("documentPathType", documentPathType);
        intent.putExtra("selectedSignType", signType);
        intent.putExtra("pdfPassword", pdfPassword);
        intent.putExtra("documentName", documentName);
        intent.putExtra("selectedSignTypeValue", selectedPages);
        // totalNoPages is sent as a string while signingMode and selectedSignType are ints, so the
        // receiver has to read each with the matching extra type.
        intent.putExtra("totalNoPages", String.valueOf(totalPages));
        intent.putExtra("signingMode", signingMode);
        // With no dragged box (empty or "null"), the fixed box "50,69,175,129" is used. The field
        // itself is overwritten, so later taps send the same value.
        signCoordinates = signCoordinates.equalsIgnoreCase("") || signCoordinates.equalsIgnoreCase("null") ? "50,69,175,129" : signCoordinates;
        intent.putExtra("signCoordinates", signCoordinates);
        startActivity(intent);
    }

    public final void showSignOptions() {
        try {
            View viewSignOptions = getLayoutInflater().inflate(R.layout.component_sign_options, null);
            Dialog bottomSheetDialog = new Dialog(this, R.style.dalveTixDialogSheet);
            bottomSheetDialog.setContentView(viewSignOptions);
            bottomSheetDialog.setCancelable(false);
            // Full width, wrapped height and pinned to the bottom, so a plain Dialog behaves as a
            // bottom sheet. It cannot be cancelled, so only the apply button closes it.
            Objects.requireNonNull(bottomSheetDialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            bottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
            bottomSheetDialog.show();

            final RadioGroup optionSignPresenceGroup = viewSignOptions.findViewById(R.id.rg_so_sign_presence);
            final TextInputLayout optionPageNumberInputLayout = viewSignOptions.findViewById(R.id.il_so_page_number);
            final TextInputEditText optionSignPageNumberInputEditText = viewSignOptions.findViewById(R.id.edt_so_page_number);
            Button optionSignOptionsApplyChangesButton = viewSignOptions.findViewById(R.id.btn_so_apply_changes);

            // Each time the sheet opens it starts from signType 1 (all pages).
            signType = 1;

            //noinspection unused
            optionSignPresenceGroup.setOnCheckedChangeListener((group, checkedId) -> {
                if (checkedId == R.id.rb_so_all_pages) {
                    selectedPages = "all";
                    signType = 1;
                    optionPageNumberInputLayout.setVisibility(View.GONE);
                } else if (checkedId == R.id.rb_so_current_pages) {
                    // Captures the page selected in the list when the radio changes, not when
                    // apply is pressed.
                    selectedPages = String.valueOf(selectedPage);
                    signType = 2;
                    optionPageNumberInputLayout.setVisibility(View.GONE);
                } else {
                    // Any other radio id is the typed-pages option; selectedPages is only set
                    // after validation on apply.
                    signType = 3;
                    optionPageNumberInputLayout.setVisibility(View.VISIBLE);
                }
            });

            optionSignOptionsApplyChangesButton.setOnClickListener(view -> {
                if (signType == 3) {
                    boolean error = true;
                    // The checks run in order: empty, a lone "0", the format, then each page's
                    // range. The first failure shows a toast and keeps the sheet open.
                    if (optionSignPageNumberInputEditText.getText().toString().equalsIgnoreCase("")) {
                        error = true;
                        EsignUtils.showToast(PreviewActivity.this, "Please enter the Page number");
                    } else {
                        if (optionSignPageNumberInputEditText.getText().toString().equalsIgnoreCase("0")) {
                            error = true;
                            EsignUtils.showToast(PreviewActivity.this, "Page number cannot be 0");
                        } else {
                            // Accepts comma-separated numbers with no leading zeros or spaces:
                            // "1,3,12" passes, while "01", "1, 2" and "1,,2" fail. A lone "0"
                            // would fail here too, but the earlier check gives it its own message.
                            if (optionSignPageNumberInputEditText.getText().toString().matches("^[1-9]{1}[0-9]*(,[1-9]{1}[0-9]*)*$")) {
                                String[] pages = optionSignPageNumberInputEditText.getText().toString().split(",");
                                for (int index = 0; index <= pages.length - 1; index++) {
                                    // Every page must lie within 1 to totalPages. A number too
                                    // large for an int counts as a page that does not exist.
                                    try {
                                        // With totalPages 5, "2,7" passes 2, then fails on 7 and
                                        // stops. The loop breaks on the first failure, so error
                                        // ends false only when every page is in range.
                                        if (Integer.parseInt(pages[index]) == 0 || (Integer.parseInt(pages[index])) > totalPages) {
                                            error = true;
                                            break;
                                        } else {
                                            error = false;
                                        }
                                    } catch (NumberFormatException numberFormatException) {
                                        error = true;
                                        break;
                                    }
                                }
                                if (error) {
                                    EsignUtils.showToast(PreviewActivity.this, "Page number entered does not exist in the document to be signed.");
                                } else {
                                    error = false;
                                }
                            } else {
                                error = true;
                                EsignUtils.showToast(PreviewActivity.this, "Please enter the valid Page number");
                            }
                        }
                    }
                    if (!error) {
                        // The raw text, e.g. "2,4", becomes selectedPages alongside signType 3.
                        selectedPages = optionSignPageNumberInputEditText.getText().toString();
                        EsignUtils.showToast(PreviewActivity.this, "Page number(s) " + selectedPages + " will be Signed.");
                        bottomSheetDialog.dismiss();
                    }
                } else if (signType == 2) {
                    // selectedPages was already set when the current-page radio was checked.
                    EsignUtils.showToast(PreviewActivity.this, "Page number " + selectedPages + " will be Signed.");
                    bottomSheetDialog.dismiss();
                } else {
                    // All pages: nothing to validate.
                    bottomSheetDialog.dismiss();
                }
            });
        } catch (Exception exception) {
            // A failure while building the sheet shows only the generic message.
            EsignUtils.showToast(PreviewActivity.this, getResources().getString(R.string.msg_exception));
        }
    }

    public final void applyZoom(Float xScale, Float yScale, PointF point) {
        // The pivot is set before the scale so the view grows or shrinks around the given point.
        // The whole view is scaled as a View transform.
        pdfView.setPivotX(point.x);
        pdfView.setPivotY(point.y);
        pdfView.setScaleX(xScale);
        pdfView.setScaleY(yScale);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // The toolbar up arrow acts like back and finishes the activity, while the superclass
        // result is still returned.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back finishes this activity directly instead of running the default back handling.
        this.finish();
    }

    // Positive button handler of the PDF password dialog; the real handling is set on the button after show()
    public static void onSubmitPasswordClick(DialogInterface dialog, int id) {

    }

    // Negative button handler of the PDF password dialog; the real handling is set on the button after show()
    public static void onCancelPasswordClick(DialogInterface dialog, int id) {

    }

    //endregion
}
