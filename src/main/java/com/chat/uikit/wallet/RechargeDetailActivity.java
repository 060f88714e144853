/*
 * Shows one recharge order, chosen by the "order_no" and "kind" intent extras, and guides a manual
 * order that still needs a payment voucher through a four-step dialog that ends in an upload.
 * initView reads the extras and calls loadDetail. loadDetail queries the manual or the online
 * detail through WalletModel, fills the bound layout and sets canCancel. A manual order in
 * "pending_voucher" opens showStep at the current step; every other result shows the result
 * layout. Each showStep call dismisses the previous dialog and inflates new views, so voucherPath
 * and remark are the only state kept between steps. submitVoucher uploads the cached image,
 * submits the returned key with the remark, and on success reloads the detail.
 */
package com.chat.uikit.wallet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import ui.DialogManager;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.chat.base.base.WKBaseActivity;
import com.chat.base.config.AccountManager;
import com.chat.base.config.ApiConfig;
import com.chat.base.entity.PopupMenuItem;
import com.chat.uikit.wallet.entity.WalletManualRecharge;
import com.chat.uikit.wallet.entity.WalletRecharge;
import com.google.android.material.button.MaterialButton;

import baseres.DialogStyleRes;
import baseres.SubmittingStringRes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import binding.WalletRechargeDetailBinding;

import wallet.WalletModel;

import app.network.ApiCallback;

import app.upload.model.UploadRepository;

import uikitres.IdRes;
import uikitres.LayoutRes;
import uikitres.StringRes;

public class RechargeDetailActivity extends WKBaseActivity<WalletRechargeDetailBinding> {

    /**
     * Last manual detail returned by loadDetail; fillManualDetail reads it to fill step 0 and
     * fills nothing while it is still null.
     */
    private WalletManualRecharge manualRecharge;
    private String orderNo;
    /**
     * "manual" selects the manual layout and endpoints in loadDetail and cancelRecharge; any other
     * value, including null, takes the online path.
     */
    private String kind;

    // 多步弹窗
    private Dialog dialog;
    /**
     * Index of the shown dialog step, 0 to 3. It is not reset on reload, so a refresh from the
     * menu reopens the dialog at the same step.
     */
    private int step = 0;
    /**
     * Absolute path of the picked image after it is copied into the cache directory; null until a
     * pick succeeds. Advancing past step 1 and submitVoucher both require it.
     */
    private String voucherPath;
    /**
     * Trimmed remark, kept outside the dialog because the EditText is recreated on every step
     * change.
     */
    private String remark = "";

    // 弹窗组件
    private TextView dialogTitle;
    /**
     * These views belong to the current dialog only; dismissDialog nulls them all. Callbacks that
     * can run after a rebuild or dismissal, such as onActivityResult and the submit callbacks,
     * check them for null first.
     */
    private TextView stepTitle;
    private View stepOneView;
    private View stepTwoView;
    private View stepThreeView;
    private View stepFourView;
    private TextView orderNoText;
    private TextView amountText;
    private TextView statusText;
    private TextView payeeText;
    private TextView accountText;
    private ImageView qrImage;
    private Button uploadButton;
    private ImageView voucherImage;
    private AppCompatEditText remarkEdit;
    private TextView noteText;
    private ImageView voucherPreview;
    private TextView remarkText;
    private MaterialButton nextButton;
    private MaterialButton backButton;

    /**
     * True while an upload or submit is in flight; onNextStep ignores clicks while it is set, and
     * every upload or submit callback clears it.
     */
    private boolean submitting;
    private boolean awaitingVoucher = false;
    /**
     * Controls whether showMoreMenu offers cancel. loadDetail sets it from the status:
     * pending_voucher or pending_review for manual orders, pending for online ones.
     */
    private boolean canCancel = false;

    @Override
    protected WalletRechargeDetailBinding getViewBinding() {
        return WalletRechargeDetailBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        orderNo    = getIntent().getStringExtra("order_no");
        kind       = getIntent().getStringExtra("kind");
        // Without an order number there is nothing to query, so the activity closes before
        // loadDetail runs.
        if (orderNo == null) { finish(); return; }
        loadDetail();
    }

    @Override
    protected String  getRightTvText(TextView textView)  { return getString(StringRes.wallet_more); }

    /**
     * The header's right text opens the popup menu with refresh and, when canCancel is set,
     * cancel.
     */
    @Override
    protected void rightLayoutClick()                    { showMoreMenu(); }

    @Override
    protected void setTitle(TextView textView)            { textView.setText(StringRes.wallet_recharge_detail_title); }

    // ── 加载详情 ──────────────────────────────────────────────────────────────

    private void loadDetail() {
        if ("manual".equals(kind)) {
            wkVBinding.manualLayout.setVisibility(android.view.View.VISIBLE);
            wkVBinding.onlineLayout.setVisibility(android.view.View.GONE);
            WalletModel.sharedInstance().queryManualRechargeDetail(orderNo,
                new ApiCallback() {
                    // Named helper on the anonymous callback; onSuccess casts the result to
                    // WalletManualRecharge before calling it, so a result of another type throws
                    // ClassCastException.
                    public void showManualDetail(WalletManualRecharge d) {
                        manualRecharge = d;
                        wkVBinding.orderNoTv.setText(d.order_no);
                        // Prefers the server's preformatted yuan string and falls back to
                        // formatting the cent value.
                        WalletUi.setAmountText(wkVBinding.amountTv, d.amount_yuan != null ? d.amount_yuan : WalletFormatter.formatAmount(d.amount_cents));
                        wkVBinding.statusTv.setText(WalletFormatter.translateStatus(d.status));
                        // Joins display name and payee name with two spaces; a missing part
                        // becomes empty, so if both are missing only the two spaces remain.
                        wkVBinding.payeeTv.setText((d.display_name != null ? d.display_name : "")
                                + "  " + (d.payee_name != null ? d.payee_name : ""));
                        wkVBinding.accountTv.setText(d.account_mask != null ? d.account_mask : "");
                        if (d.qr_image != null && !d.qr_image.isEmpty()) {
                            Glide.with(RechargeDetailActivity.this)
                                .load(ApiConfig.getFullUrl(d.qr_image))
                                .into(wkVBinding.qrIv);
                        }
                        boolean needVoucher = "pending_voucher".equals(d.status);
                        // The reason text is set on every load, but it is only visible when the
                        // reason is non-empty.
                        wkVBinding.rejectReasonTv.setVisibility(d.reject_reason != null && !d.reject_reason.isEmpty() ? android.view.View.VISIBLE : android.view.View.GONE);
                        wkVBinding.rejectReasonTv.setText(getString(StringRes.wallet_reject_reason) + " " + d.reject_reason);
                        updateStatusUi(d.status);
                        // The paid time is passed as 0, so the paid row is always hidden for
                        // manual orders.
                        updateTimeUi(WalletFormatter.truncateToSeconds(d.created_at), 0);
                        canCancel = "pending_voucher".equals(d.status) || "pending_review".equals(d.status);
                        // Reopens the dialog at the saved step rather than at step 0.
                        if (needVoucher) {
                            awaitingVoucher = true;
                            showStep(step);
                        } else {
                            awaitingVoucher = false;
                            showResultView();
                        }
                    }
                    @Override
                    public void onSuccess(Object m) { showManualDetail((WalletManualRecharge) m); }
                    @Override
                    public void onFail(int c, String m)  { showToast(m); finish(); }
                });
        } else {
            wkVBinding.manualLayout.setVisibility(android.view.View.GONE);
            wkVBinding.onlineLayout.setVisibility(android.view.View.VISIBLE);
            WalletModel.sharedInstance().queryRechargeDetail(orderNo,
                new ApiCallback() {
                    public void showRechargeDetail(WalletRecharge d) {
                        wkVBinding.orderNoTv.setText(d.order_no);
                        WalletUi.setAmountText(wkVBinding.amountTv, d.amount_yuan != null ? d.amount_yuan : WalletFormatter.formatAmount(d.amount_cents));
                        wkVBinding.statusTv.setText(WalletFormatter.translateStatus(d.status));
                        // Appends " · " and the test-channel label when is_test is set.
                        wkVBinding.channelTv.setText(WalletFormatter.getChannelName(d.channel) + (d.is_test ? " · " + getString(StringRes.wallet_test_channel) : ""));
                        wkVBinding.testNoticeTv.setVisibility(d.is_test && d.test_notice != null ? android.view.View.VISIBLE : android.view.View.GONE);
                        wkVBinding.testNoticeTv.setText(d.test_notice != null ? d.test_notice : "");
                        wkVBinding.expiresTv.setText(getString(StringRes.wallet_expires_at) + " " + WalletFormatter.formatTime(d.expires_at));
                        // Expiry is visible only for a pending order with a positive expires_at
                        // timestamp.
                        wkVBinding.expiresTv.setVisibility("pending".equals(d.status) && d.expires_at > 0 ? android.view.View.VISIBLE : android.view.View.GONE);
                        updateStatusUi(d.status);
                        // Online details have no created string, so the created row hides and only
                        // paid_at, in seconds, decides the paid row.
                        updateTimeUi("", d.paid_at);
                        canCancel = "pending".equals(d.status);
                        awaitingVoucher = false;
                        showResultView();
                    }
                    @Override
                    public void onSuccess(Object m) { showRechargeDetail((WalletRecharge) m); }
                    @Override
                    public void onFail(int c, String m)  { showToast(m); finish(); }
                });
        }
    }

    // ── 多步弹窗 ──────────────────────────────────────────────────────────────

    private void showStep(int n) {
        // Set before the rebuild so the new listeners, saveRemark and the key handler all see the
        // new step.
        step = n;
        // Every step inflates a fresh view, so nothing typed or loaded carries over; voucherPath
        // and remark are re-applied below.
        dismissDialog();

        View dialogView = getLayoutInflater().inflate(LayoutRes.wallet_voucher_dialog, null);
        dialogTitle = dialogView.findViewById(IdRes.dialogTitle);
        stepTitle = dialogView.findViewById(IdRes.stepTitle);
        stepOneView = dialogView.findViewById(IdRes.stepOne);
        stepTwoView = dialogView.findViewById(IdRes.stepTwo);
        stepThreeView = dialogView.findViewById(IdRes.stepThree);
        stepFourView = dialogView.findViewById(IdRes.stepFour);
        orderNoText = dialogView.findViewById(IdRes.orderNoText);
        amountText = dialogView.findViewById(IdRes.amountText);
        statusText = dialogView.findViewById(IdRes.statusText);
        payeeText = dialogView.findViewById(IdRes.payeeText);
        accountText = dialogView.findViewById(IdRes.accountText);
        qrImage = dialogView.findViewById(IdRes.qrImage);
        uploadButton = dialogView.findViewById(IdRes.uploadButton);
        voucherImage = dialogView.findViewById(IdRes.voucherImage);
        remarkEdit = dialogView.findViewById(IdRes.remarkEdit);
        noteText = dialogView.findViewById(IdRes.noteText);
        voucherPreview = dialogView.findViewById(IdRes.voucherPreview);
        remarkText = dialogView.findViewById(IdRes.remarkText);
        nextButton = dialogView.findViewById(IdRes.nextButton);
        backButton = dialogView.findViewById(IdRes.backButton);

        // The title uses a 1-based number, so step index 2 is shown as 3.
        dialogTitle.setText(getString(StringRes.wallet_voucher_dialog_title, n + 1));
        // For n from 0 to 3, exactly one step container is visible.
        stepOneView.setVisibility(n == 0 ? android.view.View.VISIBLE : android.view.View.GONE);
        stepTwoView.setVisibility(n == 1 ? android.view.View.VISIBLE : android.view.View.GONE);
        stepThreeView.setVisibility(n == 2 ? android.view.View.VISIBLE : android.view.View.GONE);
        stepFourView.setVisibility(n == 3 ? android.view.View.VISIBLE : android.view.View.GONE);

        if (n == 0) {
            stepTitle.setText(StringRes.wallet_voucher_step_0);
            fillManualDetail();
            backButton.setVisibility(android.view.View.GONE);
            nextButton.setText(StringRes.wallet_voucher_next);
            nextButton.setEnabled(true);
        } else if (n == 1) {
            stepTitle.setText(StringRes.wallet_voucher_step_1);
            // Restores the preview of an image picked earlier, since this voucherImage is newly
            // inflated.
            if (voucherPath != null) {
                Glide.with(this).load(new File(voucherPath)).into(voucherImage);
                voucherImage.setVisibility(android.view.View.VISIBLE);
            }
            backButton.setVisibility(android.view.View.VISIBLE);
            nextButton.setText(StringRes.wallet_voucher_next);
            // Next stays disabled until an image exists; onActivityResult enables it if the pick
            // finishes while step 1 is still shown.
            nextButton.setEnabled(voucherPath != null);
        } else if (n == 2) {
            stepTitle.setText(StringRes.wallet_voucher_step_2);
            // Restores the saved remark and moves the cursor to its end; for a remark "ok" the
            // selection becomes 2.
            if (remarkEdit.getText() != null) {
                remarkEdit.setText(remark);
                remarkEdit.setSelection(remark.length());
            }
            backButton.setVisibility(android.view.View.VISIBLE);
            nextButton.setText(StringRes.wallet_voucher_next);
            nextButton.setEnabled(true);
        } else {
            stepTitle.setText(StringRes.wallet_voucher_step_3);
            showVoucherPreview();
            backButton.setVisibility(android.view.View.VISIBLE);
            nextButton.setText(StringRes.wallet_submit_review);
            nextButton.setEnabled(true);
        }

        // Saves the remark first because going back from step 2 would otherwise lose the typed
        // text when the views are rebuilt. The back button is hidden at step 0, so this never asks
        // for step -1.
        backButton.setOnClickListener(v -> { saveRemark(); showStep(step - 1); });
        nextButton.setOnClickListener(v -> onNextStep());
        // Tapping the note jumps straight to the preview step.
        noteText.setOnClickListener(v -> { saveRemark(); showStep(3); });
        uploadButton.setOnClickListener(v -> openImagePicker());

        dialog = new Dialog(this);
        dialog.setContentView(dialogView);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setWindowAnimations(DialogStyleRes.AlertDialogAnimation);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        dialog.setCancelable(true);
        // Only step 0 closes on a touch outside; later steps stay open.
        dialog.setCanceledOnTouchOutside(n == 0);
        dialog.setOnCancelListener(d -> {});
        // On release of the back key above step 0, the handler moves one step back and consumes
        // the event. At step 0 it returns false, so the cancelable dialog closes and the activity
        // stays open.
        dialog.setOnKeyListener((d, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && step > 0) {
                saveRemark();
                showStep(step - 1);
                return true;
            }
            return false;
        });
        dialog.show();
    }

    private void dismissDialog() {
        if (dialog != null) { dialog.dismiss(); dialog = null; }
        dialogTitle = null; stepTitle = null; stepOneView = null; stepTwoView = null;
        stepThreeView = null; stepFourView = null; orderNoText = null; amountText = null;
        statusText = null; payeeText = null; accountText = null; qrImage = null;
        uploadButton = null; voucherImage = null; remarkEdit = null; noteText = null;
        voucherPreview = null; remarkText = null; nextButton = null; backButton = null;
    }

    private void onNextStep() {
        // Blocks step changes and double submits while a request is running.
        if (submitting) return;
        if (step == 0) {
            showStep(1);
        } else if (step == 1) {
            // A guard in addition to the disabled button at step 1.
            if (voucherPath == null) { showToast(getString(StringRes.wallet_voucher_upload)); return; }
            showStep(2);
        } else if (step == 2) {
            saveRemark();
            showStep(3);
        } else {
            submitVoucher();
        }
    }

    private void saveRemark() {
        // Reads the EditText only at step 2, the only step that shows it; at other steps the
        // stored remark is left unchanged.
        if (step == 2 && remarkEdit != null && remarkEdit.getText() != null)
            remark = remarkEdit.getText().toString().trim();
    }

    private void openImagePicker() {
        // Asks for any openable image; the result arrives in onActivityResult under request code
        // 2001.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(intent, 2001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @androidx.annotation.Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, cancelled picks and results without a URI.
        if (requestCode != 2001 || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) return;
        try {
            Uri uri = data.getData();
            // Each pick copies into a new cache file named with the current millis and a .jpg
            // suffix, whatever the source type, so the upload can read a local path.
            File cacheFile = new File(getCacheDir(), "voucher_" + System.currentTimeMillis() + ".jpg");
            try (InputStream in = getContentResolver().openInputStream(uri);
                 FileOutputStream out = new FileOutputStream(cacheFile)) {
                // Copies in 8 KB chunks until read returns no more bytes.
                byte[] buf = new byte[8192]; int len;
                while ((len = in.read(buf)) > 0) out.write(buf, 0, len);
            }
            voucherPath = cacheFile.getAbsolutePath();
            // The dialog may have been rebuilt or dismissed during the pick, so the views are
            // touched only if they exist; otherwise showStep re-applies voucherPath later.
            if (voucherImage != null) {
                Glide.with(this).load(cacheFile).into(voucherImage);
                voucherImage.setVisibility(android.view.View.VISIBLE);
            }
            if (nextButton != null && step == 1) nextButton.setEnabled(true);
        } catch (Exception e) { showToast(getString(StringRes.wallet_voucher_upload_fail)); }
    }

    private void showVoucherPreview() {
        if (voucherPath != null)
            Glide.with(this).load(new File(voucherPath)).into(voucherPreview);
        // An empty remark shows the no-remark placeholder instead of blank text.
        remarkText.setText(remark.isEmpty() ? getString(StringRes.wallet_voucher_no_remark) : remark);
    }

    private void fillManualDetail() {
        WalletManualRecharge d = manualRecharge;
        if (d == null) return;
        orderNoText.setText(d.order_no);
        WalletUi.setAmountText(amountText, d.amount_yuan != null ? d.amount_yuan : WalletFormatter.formatAmount(d.amount_cents));
        statusText.setText(WalletFormatter.translateStatus(d.status));
        payeeText.setText((d.display_name != null ? d.display_name : "") + "  " + (d.payee_name != null ? d.payee_name : ""));
        accountText.setText(d.account_mask != null ? d.account_mask : "");
        if (d.qr_image != null && !d.qr_image.isEmpty())
            Glide.with(this).load(ApiConfig.getFullUrl(d.qr_image)).into(qrImage);
    }

    private void submitVoucher() {
        if (voucherPath == null) { showToast(getString(StringRes.wallet_voucher_upload)); return; }
        // Captures the remark at tap time for use in the upload callback.
        String r = remark;
        String uid = AccountManager.getInstance().getUid();
        String filename = "voucher_" + System.currentTimeMillis() + ".jpg";
        // Builds the upload URL from the base URL, the user id and a new timestamped name, placing
        // the file under /wallet/voucher/<uid>/.
        String uploadUrl = ApiConfig.getBaseUrl() + "file/upload?type=common&path=/wallet/voucher/" + uid + "/" + filename;
        submitting = true;
        // Disables both buttons and shows the submitting text until a callback restores them or
        // the dialog closes.
        if (nextButton != null) { nextButton.setEnabled(false); nextButton.setText(SubmittingStringRes.submitting); }
        if (backButton != null) backButton.setEnabled(false);
        UploadRepository.getInstance().upload(uploadUrl, voucherPath,
            new UploadRepository.UploadCallback() {
                // The steps are chained: the image upload must succeed before its returned key is
                // submitted with the order number and remark.
                @Override public void onSuccess(String key) {
                    WalletModel.sharedInstance().submitManualRechargeVoucher(orderNo, key, r,
                        new ApiCallback() {
                            public void onVoucherSubmitted(WalletManualRecharge d) {
                                submitting = false;
                                // The flag is cleared before the lifecycle check, so it never
                                // stays set; the UI is left alone once the activity is finishing
                                // or destroyed.
                                if (isFinishing() || isDestroyed()) return;
                                showToast(getString(StringRes.wallet_voucher_submit_success));
                                dismissDialog();
                                // Reloading fetches the new status; once it is no longer
                                // pending_voucher, loadDetail shows the result view instead of the
                                // dialog.
                                loadDetail();
                            }
                            @Override
                            public void onSuccess(Object m) { onVoucherSubmitted((WalletManualRecharge) m); }
                            @Override
                            public void onFail(int c, String m) {
                                // Restores the buttons to the submit state so the user can retry
                                // from step 3 with the same image and remark.
                                submitting = false;
                                if (!isFinishing() && !isDestroyed()) {
                                    if (nextButton != null) { nextButton.setEnabled(true); nextButton.setText(StringRes.wallet_submit_review); }
                                    if (backButton != null) backButton.setEnabled(true);
                                    showToast(m);
                                }
                            }
                        });
                }
                @Override public void onError() {
                    // An upload failure ends the chain before any submit; the buttons are restored
                    // in the same way as for a submit failure.
                    submitting = false;
                    if (isFinishing() || isDestroyed()) return;
                    if (nextButton != null) { nextButton.setEnabled(true); nextButton.setText(StringRes.wallet_submit_review); }
                    if (backButton != null) backButton.setEnabled(true);
                    showToast(getString(StringRes.wallet_voucher_upload_error));
                }
            });
    }

    private void updateStatusUi(String status) {
        // Groups server statuses into three display states; for example "credited" counts as
        // success and "pending_voucher" as pending.
        boolean success = "success".equals(status) || "paid".equals(status) || "credited".equals(status) || "approved".equals(status);
        boolean pending = "pending".equals(status) || "pending_review".equals(status) || "pending_voucher".equals(status);
        wkVBinding.successLineView.setVisibility(success ? android.view.View.VISIBLE : android.view.View.GONE);
        wkVBinding.successIconView.setVisibility(success ? android.view.View.VISIBLE : android.view.View.GONE);
        wkVBinding.successStepView.setVisibility(success ? android.view.View.VISIBLE : android.view.View.GONE);
        if (success) {
            wkVBinding.stepStatusTv.setText(StringRes.wallet_detail_step_success);
            wkVBinding.creditStatusTv.setText(StringRes.wallet_detail_credit_done);
        } else if (pending) {
            wkVBinding.stepStatusTv.setText(StringRes.wallet_detail_step_pending);
            wkVBinding.creditStatusTv.setText(StringRes.wallet_detail_credit_pending);
        } else {
            wkVBinding.stepStatusTv.setText(StringRes.wallet_detail_step_fail);
            wkVBinding.creditStatusTv.setText(StringRes.wallet_detail_credit_fail);
        }
    }

    private void updateTimeUi(String createdStr, long paidAtSec) {
        if (createdStr != null && !createdStr.isEmpty()) {
            wkVBinding.createdLayout.setVisibility(android.view.View.VISIBLE);
            wkVBinding.createdTv.setText(createdStr);
        } else {
            wkVBinding.createdLayout.setVisibility(android.view.View.GONE);
        }
        // The paid row shows only for a positive timestamp, formatted from seconds.
        if (paidAtSec > 0) {
            wkVBinding.paidLayout.setVisibility(android.view.View.VISIBLE);
            wkVBinding.paidTv.setText(WalletFormatter.formatTime(paidAtSec));
        } else {
            wkVBinding.paidLayout.setVisibility(android.view.View.GONE);
        }
    }

    /**
     * Closing the dialog here matters when a reload moves a manual order out of pending_voucher
     * while the dialog is open.
     */
    private void showResultView() { dismissDialog(); wkVBinding.resultLayout.setVisibility(android.view.View.VISIBLE); }

    private void showMoreMenu() {
        View anchor = findViewById(IdRes.imgRight);
        // Falls back to the root view as anchor when the header icon is not found.
        if (anchor == null) anchor = wkVBinding.getRoot();
        List<PopupMenuItem> items = new ArrayList<>();
        // Refresh simply runs loadDetail again, which can reopen or close the voucher dialog.
        items.add(new PopupMenuItem(getString(StringRes.wallet_refresh), 0, this::loadDetail));
        if (canCancel)
            items.add(new PopupMenuItem(getString(StringRes.wallet_cancel_order), 0, this::cancelRecharge));
        DialogManager.getInstance().showPopupMenu(anchor, items);
    }

    private void cancelRecharge() {
        // The cancel endpoint follows kind. On success the detail reloads, so canCancel and the
        // status views update; on failure only a toast is shown.
        if ("manual".equals(kind)) {
            WalletModel.sharedInstance().cancelManualRecharge(orderNo,
                new ApiCallback() {
                    public void onCancelled(JSONObject d) {
                        showToast(getString(StringRes.wallet_cancel_order_ok));
                        loadDetail();
                    }
                    @Override
                    public void onSuccess(Object d) { onCancelled((JSONObject) d); }
                    @Override
                    public void onFail(int c, String m) { showToast(m); }
                });
        } else {
            WalletModel.sharedInstance().cancelRecharge(orderNo,
                new ApiCallback() {
                    public void onCancelled(JSONObject d) {
                        showToast(getString(StringRes.wallet_cancel_order_ok));
                        loadDetail();
                    }
                    @Override
                    public void onSuccess(Object d) { onCancelled((JSONObject) d); }
                    @Override
                    public void onFail(int c, String m) { showToast(m); }
                });
        }
    }

    @Override
    protected void onDestroy() { dismissDialog(); super.onDestroy(); }
}
