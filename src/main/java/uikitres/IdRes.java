/*
 * View ids from R.id for the recharge detail screen and its voucher dialog, collected as static
 * fields.
 */
package uikitres;

import com.test.demo2.R;

/** View ids of the recharge detail and its voucher dialog. */
public final class IdRes {
    /**
     * imgRight holds R.id.rightIv. The field name differs from the resource name, so search
     * layouts for rightIv.
     */
    public static final int imgRight = R.id.rightIv;
    public static final int dialogTitle = R.id.dialogTitle;
    public static final int stepTitle = R.id.stepTitle;
    /**
     * There are four step ids here, as there are four wallet_voucher_step strings, numbered 0 to
     * 3, in StringRes.
     */
    public static final int stepOne = R.id.stepOne;
    public static final int stepTwo = R.id.stepTwo;
    public static final int stepThree = R.id.stepThree;
    public static final int stepFour = R.id.stepFour;
    public static final int orderNoText = R.id.orderNoText;
    public static final int amountText = R.id.amountText;
    public static final int statusText = R.id.statusText;
    public static final int payeeText = R.id.payeeText;
    public static final int accountText = R.id.accountText;
    public static final int qrImage = R.id.qrImage;
    public static final int uploadButton = R.id.uploadButton;
    /**
     * voucherImage and voucherPreview are two separate ids.
     */
    public static final int voucherImage = R.id.voucherImage;
    public static final int remarkEdit = R.id.remarkEdit;
    public static final int noteText = R.id.noteText;
    public static final int voucherPreview = R.id.voucherPreview;
    public static final int remarkText = R.id.remarkText;
    public static final int nextButton = R.id.nextButton;
    public static final int backButton = R.id.backButton;
}
