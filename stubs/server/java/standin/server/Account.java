package standin.server;

/**
 * A user account the server keeps. Modules keep their own per-account data in their own state
 * (State.of), keyed by accountId; the fields below are the ones several modules share.
 */
public final class Account {
    public final String accountId;
    public final String kycId;
    public final String isdCode;
    public final String mobile;
    public volatile String name;
    public volatile String photo;
    public volatile String accountStatus = "1";
    public volatile String email = "";
    /** sha256Hex of the 6-digit KYC PIN, as CreateAccount sends it; signing checks sha256Hex(this + nonce). */
    public volatile String kycPinHash = "";
    /** The KYC type code the dashboard reports (the app reads "6" as outside India). */
    public volatile String kycType = "1";
    public volatile boolean kycExpired;
    /** Until when the KYC is in force, as the dashboard reports it: two years from the account's making (yyyy-MM-dd). */
    public volatile String kycValidTill = java.time.LocalDate.now().plusYears(2).toString();
    /** The certifying authority approved the account's KYC (the reviewer's part: a test or try sets it). */
    public volatile boolean caApproved;
    /** The eSign plan: whether one is active, until when (as the dashboard reports it), and whether it is a trial. */
    public volatile boolean eSignPlanValid;
    public volatile String eSignPlanValidTill = "";
    public volatile boolean trialPlan;
    /** Signatures the plan or credits still allow; each signing takes one. */
    public volatile int signaturesLeft;
    public volatile boolean trialTaken;
    /** Base32 secret of the account's TOTP (RFC 6238) while TOTP is enabled, else null; verifyOTP takes its codes. */
    public volatile String totpSecret;
    /**
     * The KYC address (the enrolment's AddressInformation saves it; the billing form prefills from it):
     * the street address, the state and city as ids of v4_0/getStateList and getCityList, the PIN code.
     */
    public volatile String address = "";
    public volatile String stateId = "";
    public volatile String cityId = "";
    public volatile String pincode = "";
    /**
     * The Aadhaar linked for Aadhaar eSign (SetupAadhaar): the resident's Aadhaar number, and the token
     * that stands for it in the app's requests (uid with uidType "T"); both "" while none is linked.
     */
    public volatile String aadhaarNumber = "";
    public volatile String uidToken = "";

    Account(String accountId, String kycId, String isdCode, String mobile, String name) {
        this.accountId = accountId;
        this.kycId = kycId;
        this.isdCode = isdCode;
        this.mobile = mobile;
        this.name = name;
    }
}
