/*
 * Collects a real-name submission: a name, an ID card number, three dates and two ID photos that
 * are uploaded before the form is sent. On open, the form fetches the current status and closes
 * itself if the status is already approved or pending. Each photo side is picked, checked,
 * uploaded and then stored as a server URL plus a local path. A per-side flag blocks both
 * re-picking that side and submitting while its upload runs. submit validates the fields in a
 * fixed order before calling BankCardApi, and the saved-state methods carry fields and photo
 * references across recreation.
 */
package com.chat.uikit.realname;

import android.Manifest;
import android.app.DatePickerDialog;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.TextView;

import util.ListUtils;
import util.PermissionHelper;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.chat.base.base.WKBaseActivity;
import com.chat.base.config.AccountManager;
import com.chat.base.config.ApiConfig;
import com.chat.base.glide.ChooseMimeType;
import com.chat.uikit.wallet.WalletUi;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import databinding.ActivityRealNameSubmitBinding;

import picker.ImagePicker;
import picker.MediaItem;

import app.network.ApiCallback;

import upload.UploadProgress;
import app.upload.model.UploadRepository;

import api.BankCardApi;

import verification.VerificationInfo;

import res.StringRes;

/**
 * Real-name verification submission form. User fills in their real name, ID card
 * number and validity dates, and uploads photos of both sides of the ID card. A rotation keeps
 * this instance (the manifest's configChanges), so an upload still running reaches the form.
 */
public class RealNameSubmitActivity extends WKBaseActivity<ActivityRealNameSubmitBinding> {

    /**
     * Set while the submit request is in flight, so repeated taps send it only once.
     */
    private boolean submitting;
    /**
     * Set while that side's upload runs. It blocks picking the same side again and blocks submit.
     */
    private boolean frontUploading;
    private boolean backUploading;
    /**
     * Fixed-width yyyy-MM-dd text, so plain string comparison in submit orders dates correctly.
     * Shared by formatting, the date pickers and ID validation.
     */
    private final SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * Server URLs from successful uploads. Both must be non-empty before submit proceeds.
     */
    private String frontPhoto;
    private String backPhoto;
    /**
     * Local file paths of the uploaded photos, kept only to redraw the previews after state
     * restore.
     */
    private String frontLocal;
    private String backLocal;

    @Override
    protected ActivityRealNameSubmitBinding getViewBinding() {
        return ActivityRealNameSubmitBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void setTitle(TextView titleTv) {
        titleTv.setText(StringRes.realNameTitle);
    }

    @Override
    protected void initView() {
        // validFrom defaults to today. validTo defaults to the same date ten years on, so a form
        // opened on 2024-03-15 starts with 2034-03-15.
        Calendar today = Calendar.getInstance();

        // Default values. The birth-date picker opens on this canonical default.
        wkVBinding.birthDateTv.setText("1990-01-01");
        wkVBinding.validFromTv.setText(dateFmt.format(today.getTime()));
        Calendar future = Calendar.getInstance();
        future.add(Calendar.YEAR, 10);
        wkVBinding.validToTv.setText(dateFmt.format(future.getTime()));

        // Date picker clicks
        wkVBinding.birthDateTv.setOnClickListener(v -> onBirthClick(v));
        wkVBinding.validFromTv.setOnClickListener(v -> onValidFromClick(v));
        wkVBinding.validToTv.setOnClickListener(v -> onValidToClick(v));

        // Long-term toggle
        wkVBinding.longTermCb.setOnCheckedChangeListener((btn, checked) -> onLongTermChanged(btn, checked));

        // Photo upload
        wkVBinding.frontPhotoIv.setOnClickListener(v -> onFrontPhotoClick(v));
        wkVBinding.backPhotoIv.setOnClickListener(v -> onBackPhotoClick(v));

        // Submit
        WalletUi.applyButtonStyle(wkVBinding.submitBtn);
        wkVBinding.submitBtn.setOnClickListener(v -> onSubmitClick(v));
        WalletUi.applyCardStyle(wkVBinding.formCard);
        WalletUi.applyCardStyle(wkVBinding.photoCard);

        // Pre-flight check for approved or pending status
        checkVerificationStatus();
    }

    private void checkVerificationStatus() {
        // Only approved or pending close the form. A null reply, any other status or a failed
        // fetch (ignored silently) leaves the form usable.
        BankCardApi.getInstance().fetchVerification(new ApiCallback<VerificationInfo>() {
            @Override
            public void onSuccess(VerificationInfo v) {
                if (v != null) {
                    if (v.isApproved()) {
                        showToast(getString(StringRes.alreadyApproved));
                        finish();
                    } else if (v.isPending()) {
                        showToast(getString(StringRes.alreadyPending));
                        finish();
                    }
                }
            }

            @Override
            public void onFail(int code, String msg) {
            }
        });
    }

    private void onBirthClick(View v) {
        showDatePicker(wkVBinding.birthDateTv);
    }

    private void onValidFromClick(View v) {
        showDatePicker(wkVBinding.validFromTv);
    }

    private void onValidToClick(View v) {
        showDatePicker(wkVBinding.validToTv);
    }

    private void showDatePicker(final TextView targetField) {
        // Opens on the date already in the field. If the field is empty or its text fails to
        // parse, the picker falls back to today.
        Calendar now = Calendar.getInstance();
        try {
            String current = targetField.getText().toString().trim();
            if (!current.isEmpty()) {
                Calendar parsed = Calendar.getInstance();
                parsed.setTime(dateFmt.parse(current));
                now = parsed;
            }
        } catch (Exception ignored) {}

        DatePickerDialog dialog = new DatePickerDialog(this,
                (view, year, month, dayOfMonth) -> onDateSet(targetField, view, year, month, dayOfMonth),
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    private void onLongTermChanged(CompoundButton btn, boolean isChecked) {
        // Hiding the row does not clear its text. submit still sends validTo but skips the checks
        // on it when the box is checked.
        wkVBinding.validToLayout.setVisibility(isChecked ? View.GONE : View.VISIBLE);
    }

    private void onFrontPhotoClick(View v) {
        requestPermission(true);
    }

    private void onBackPhotoClick(View v) {
        requestPermission(false);
    }

    private void onSubmitClick(View v) {
        submit();
    }

    private void onDateSet(TextView targetField, DatePicker view, int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        // DatePicker months are zero-based like Calendar's, so they pass straight through. The
        // time of day is left as now but is dropped by the format.
        cal.set(year, month, day);
        targetField.setText(dateFmt.format(cal.getTime()));
    }

    /**
     * Trims the ends, upper-cases and removes inner spaces. For example, " 110101 19900101123x "
     * becomes "11010119900101123X", so a lowercase x still passes the check-character test.
     */
    private String normalizeIdCard(String value) {
        if (value == null) {
            return "";
        }
        return value.trim().toUpperCase(Locale.US).replace(" ", "");
    }

    /**
     * One weight for each of the first 17 characters, applied by position in isValidIdCard.
     */
    private static final int[] idWeights = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };

    /**
     * The value is accepted only when it is exactly 18 characters, the first 17 are digits and the
     * last is a digit or uppercase X. The weighted sum modulo 11 must also pick that last
     * character from the table string, and characters 7 to 14 must form a real date. For example,
     * a sum remainder of 0 expects '1' and a remainder of 2 expects 'X'.
     */
    private boolean isValidIdCard(String idCard) {
        if (idCard == null || idCard.length() != 18) {
            return false;
        }
        for (int i = 0; i < 17; i++) {
            char c = idCard.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        char check = idCard.charAt(17);
        if ((check < '0' || check > '9') && check != 'X') {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * idWeights[i];
        }
        char expected = "10X98765432".charAt(sum % 11);
        if (expected != check) {
            return false;
        }
        try {
            // Non-lenient parsing rejects a month of 13 or a 30th of February instead of rolling
            // it over. The setting stays on the shared formatter, so later parses in
            // showDatePicker are strict too.
            dateFmt.setLenient(false);
            // Characters 6 to 13 "19900101" become "1990-01-01".
            String codeBirth = idCard.substring(6, 10) + "-" + idCard.substring(10, 12) + "-" + idCard.substring(12, 14);
            dateFmt.parse(codeBirth);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // Storage permissions are only requested below API 33
    private void requestPermission(final boolean isFront) {
        // The guard is per side, so the other side can still be picked while one uploads.
        if ((isFront && frontUploading) || (!isFront && backUploading)) {
            return;
        }
        String permissionText = String.format(getString(StringRes.permissionRationaleFormat), getString(StringRes.appName));
        PermissionHelper.PermissionCallback callback = new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(boolean granted) {
                // Only a grant opens the picker. Denial, permanent or not, does nothing.
                if (granted) {
                    openImagePicker(isFront);
                }
            }

            @Override
            public void onDenied(boolean isPermanentlyDenied) {
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            PermissionHelper.getInstance().request(callback, this, permissionText,
                    Manifest.permission.CAMERA);
        } else {
            PermissionHelper.getInstance().request(callback, this, permissionText,
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }

    private void openImagePicker(boolean isFront) {
        ImagePicker.getInstance().pickImages(this,
                1, true, ChooseMimeType.img,
                false, false, new ImagePicker.PickCallback() {
                    @Override
                    public void onResult(List<MediaItem> list) {
                        if (ListUtils.isEmpty(list)) {
                            return;
                        }
                        // Only the first returned item is used.
                        String path = list.get(0).path;
                        if (TextUtils.isEmpty(path)) {
                            showToast(getString(StringRes.imageNotFound));
                            return;
                        }
                        File selected = new File(path);
                        if (!selected.exists()) {
                            showToast(getString(StringRes.imageNotFound));
                            return;
                        }
                        // The extension is lower-cased, so "IMG.JPG" passes while "webp" or a name
                        // without an extension is refused.
                        String extension = getFileExtension(path);
                        if (!"jpg".equals(extension) && !"jpeg".equals(extension) && !"png".equals(extension)) {
                            showToast(getString(StringRes.imageFormatUnsupported));
                            return;
                        }
                        // The limit is 10 × 1024 × 1024 = 10,485,760 bytes, so a file of exactly
                        // that size is accepted and one byte more is refused.
                        if (selected.length() > 10L * 1024L * 1024L) {
                            showToast(getString(StringRes.imageTooLarge));
                            return;
                        }
                        uploadImage(isFront, path, extension);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    private String getFileExtension(String path) {
        int dotIndex = path.lastIndexOf('.');
        // No dot, or a dot as the last character as in "/x/img.", gives an empty string, which the
        // caller then refuses.
        if (dotIndex < 0 || dotIndex == path.length() - 1) {
            return "";
        }
        return path.substring(dotIndex + 1).toLowerCase(Locale.US);
    }

    private void uploadImage(final boolean isFront, String localPath, String fileExt) {
        String uid = AccountManager.getInstance().getUid();
        final String side = isFront ? "front" : "back";
        // The side and the current millisecond go into the stored path, so each attempt gets its
        // own target, e.g. ".../realname/<uid>/front_<millis>.jpg". The same string is also the
        // key used for the progress tracker.
        final String uploadUrl = ApiConfig.getBaseUrl() + "file/upload?type=realname&path=/realname/" + uid + "/" + side + "_" + System.currentTimeMillis() + "." + fileExt;

        final TextView statusTv = isFront ? wkVBinding.frontProgressTv : wkVBinding.backProgressTv;
        if (isFront) {
            frontUploading = true;
        } else {
            backUploading = true;
        }
        statusTv.setVisibility(View.VISIBLE);
        // Shows 0% at once, before the first progress event arrives.
        statusTv.setText(getString(StringRes.uploadProgressFormat, 0));

        // Progress is keyed by uploadUrl. Both upload outcomes stop the tracker with the same key.
        UploadProgress.Tracker.getInstance().start(uploadUrl, new UploadProgress.ProgressListener() {
            @Override
            public void onStart(Object tag, String taskId) {
                // No-op
            }

            @Override
            public void onStop(Object tag, String reason) {
                // No-op
            }

            @Override
            public void onProgress(Object tag, int percent) {
                statusTv.setText(getString(StringRes.uploadProgressFormat, percent));
            }
        });

        UploadRepository.getInstance().uploadWithTag(uploadUrl, localPath, uploadUrl, new UploadRepository.UploadCallback() {
            @Override
            public void onSuccess(String savedURL) {
                // The tracker is stopped before the finishing check, so its entry is released even
                // if the form has gone.
                UploadProgress.Tracker.getInstance().stop(uploadUrl);
                // The form was left while the photo uploaded: no screen shows it any more.
                if (isFinishing() || isDestroyed()) return;
                // Records the server URL for submit and the local path for restore. The preview
                // loads from the local file, not from the server URL.
                if (isFront) {
                    frontUploading = false;
                    frontPhoto = savedURL;
                    frontLocal = localPath;
                    Glide.with(RealNameSubmitActivity.this).load(new File(localPath)).into(wkVBinding.frontPhotoIv);
                    wkVBinding.frontPhotoHintTv.setText(StringRes.photoUploaded);
                } else {
                    backUploading = false;
                    backPhoto = savedURL;
                    backLocal = localPath;
                    Glide.with(RealNameSubmitActivity.this).load(new File(localPath)).into(wkVBinding.backPhotoIv);
                    wkVBinding.backPhotoHintTv.setText(StringRes.photoUploaded);
                }
                statusTv.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                UploadProgress.Tracker.getInstance().stop(uploadUrl);
                // Clearing the flag lets the side be picked again. frontPhoto or backPhoto is not
                // touched, so an earlier successful upload of that side still counts.
                if (isFront) {
                    frontUploading = false;
                } else {
                    backUploading = false;
                }
                statusTv.setVisibility(View.GONE);
                showToast(getString(StringRes.uploadFailed));
            }
        });
    }

    private void submit() {
        // Nothing is sent while a request or either upload is still running.
        if (submitting || frontUploading || backUploading) {
            return;
        }
        String name = wkVBinding.nameEt.getText().toString().trim();
        String idCardNumber = normalizeIdCard(wkVBinding.idCardEt.getText().toString());
        String birthDate = wkVBinding.birthDateTv.getText().toString().trim();
        String validFrom = wkVBinding.validFromTv.getText().toString().trim();
        String validTo = wkVBinding.validToTv.getText().toString().trim();
        boolean isLongTerm = wkVBinding.longTermCb.isChecked();

        // Counts code points, so a character outside the Basic Multilingual Plane counts as one. A
        // two-character Chinese name gives 2 and passes the 2–64 range.
        int nameLen = name.codePointCount(0, name.length());

        // Checks run in order: completeness, name length, ID checksum, birth date matching the ID,
        // birth date not in the future, then the validity range. The first failure shows its toast
        // and stops.
        if (name.isEmpty() || birthDate.isEmpty() || idCardNumber.isEmpty() || validFrom.isEmpty() || (!isLongTerm && validTo.isEmpty())
                || TextUtils.isEmpty(frontPhoto) || TextUtils.isEmpty(backPhoto)) {
            showToast(getString(StringRes.formIncomplete));
            return;
        }
        if (nameLen < 2 || nameLen > 64) {
            showToast(getString(StringRes.nameLengthInvalid));
            return;
        }
        if (!isValidIdCard(idCardNumber)) {
            showToast(getString(StringRes.invalidIdCard));
            return;
        }
        // The picked birth date must equal the date inside the ID exactly. The default
        // "1990-01-01" passes only when the ID encodes that date.
        String expectedBirth = idCardNumber.substring(6, 10) + "-" + idCardNumber.substring(10, 12) + "-" + idCardNumber.substring(12, 14);
        if (!birthDate.equals(expectedBirth)) {
            showToast(getString(StringRes.birthDateMismatch));
            return;
        }
        // Date strings compare like numbers because of the fixed width, e.g. "2031-05-01" >
        // "2030-12-31".
        String todayString = dateFmt.format(Calendar.getInstance().getTime());
        if (birthDate.compareTo(todayString) > 0) {
            showToast(getString(StringRes.birthDateInFuture));
            return;
        }
        if (!isLongTerm) {
            // Equal start and end dates are rejected. An end date of today is still accepted by
            // the next check.
            if (validFrom.compareTo(validTo) >= 0) {
                showToast(getString(StringRes.validRangeInvalid));
                return;
            }
            if (validTo.compareTo(todayString) < 0) {
                showToast(getString(StringRes.idCardExpired));
                return;
            }
        }
        // The button is disabled and dimmed before the request goes out, on top of the submitting
        // flag.
        submitting = true;
        wkVBinding.submitBtn.setEnabled(false);
        wkVBinding.submitBtn.setAlpha(0.45F);
        wkVBinding.submitProgress.setVisibility(View.VISIBLE);

        BankCardApi.getInstance().submitVerification(
                name, idCardNumber, birthDate, validFrom, validTo, isLongTerm,
                frontPhoto, backPhoto,
                new ApiCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        // On success the form closes. The status screen reloads in onResume and
                        // shows the new state.
                        submitting = false;
                        wkVBinding.submitBtn.setEnabled(true);
                        wkVBinding.submitProgress.setVisibility(View.GONE);
                        showToast(getString(StringRes.submitSuccess));
                        finish();
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        // The form keeps everything entered and is usable again, with the server's
                        // message shown.
                        submitting = false;
                        wkVBinding.submitBtn.setEnabled(true);
                        wkVBinding.submitBtn.setAlpha(1.0F);
                        wkVBinding.submitProgress.setVisibility(View.GONE);
                        showToast(msg);
                    }
                });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the field text, the photo URLs and the local paths under "rn_" keys. The upload
        // flags are not saved.
        outState.putString("rn_name", wkVBinding.nameEt.getText().toString());
        outState.putString("rn_idcard", wkVBinding.idCardEt.getText().toString());
        outState.putString("rn_birth", wkVBinding.birthDateTv.getText().toString());
        outState.putString("rn_valid_from", wkVBinding.validFromTv.getText().toString());
        outState.putString("rn_valid_to", wkVBinding.validToTv.getText().toString());
        outState.putBoolean("rn_long_term", wkVBinding.longTermCb.isChecked());
        outState.putString("rn_front_photo", frontPhoto);
        outState.putString("rn_back_photo", backPhoto);
        outState.putString("rn_front_local", frontLocal);
        outState.putString("rn_back_local", backLocal);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Missing keys fall back to empty text for the names and dates, and to unchecked for
        // long-term.
        wkVBinding.nameEt.setText(savedInstanceState.getString("rn_name", ""));
        wkVBinding.idCardEt.setText(savedInstanceState.getString("rn_idcard", ""));
        // DOB default matching the default birth-date value.
        wkVBinding.birthDateTv.setText(savedInstanceState.getString("rn_birth", "1990-01-01"));
        wkVBinding.validFromTv.setText(savedInstanceState.getString("rn_valid_from", ""));
        wkVBinding.validToTv.setText(savedInstanceState.getString("rn_valid_to", ""));
        wkVBinding.longTermCb.setChecked(savedInstanceState.getBoolean("rn_long_term", false));
        // Restored URLs let submit proceed without uploading again.
        frontPhoto = savedInstanceState.getString("rn_front_photo");
        backPhoto = savedInstanceState.getString("rn_back_photo");
        frontLocal = savedInstanceState.getString("rn_front_local");
        backLocal = savedInstanceState.getString("rn_back_local");
        // A preview is redrawn only when a local path was saved, loading from that file path.
        if (!TextUtils.isEmpty(frontLocal)) {
            Glide.with(this).load(new File(frontLocal)).into(wkVBinding.frontPhotoIv);
            wkVBinding.frontPhotoHintTv.setText(StringRes.photoUploaded);
        }
        if (!TextUtils.isEmpty(backLocal)) {
            Glide.with(this).load(new File(backLocal)).into(wkVBinding.backPhotoIv);
            wkVBinding.backPhotoHintTv.setText(StringRes.photoUploaded);
        }
    }
}
