/*
 * Holds name, ID number, image URLs, a submitted flag and a review status string. The status
 * checks need an exact match, except isUnverified, which also accepts null or empty.
 */
package verification;

public class VerificationInfo {
    public String realName;
    public String idCardNumber;
    public String frontImageUrl;
    public String backImageUrl;
    public String status;
    public String rejectReason;
    public boolean submitted;

    public boolean isUnverified() {
        return status == null || status.isEmpty() || "unverified".equals(status);
    }

    public boolean isPending() {
        return "pending".equals(status);
    }

    public boolean isApproved() {
        return "approved".equals(status);
    }

    public boolean isRejected() {
        return "rejected".equals(status);
    }
}
