package standin.server;

/**
 * A user account the server keeps. Modules keep their own per-account data in their own state
 * (State.of), keyed by accountId.
 */
public final class Account {
    public final String accountId;
    public final String kycId;
    public final String isdCode;
    public final String mobile;
    public volatile String name;
    public volatile String photo;
    public volatile String accountStatus = "1";

    Account(String accountId, String kycId, String isdCode, String mobile, String name) {
        this.accountId = accountId;
        this.kycId = kycId;
        this.isdCode = isdCode;
        this.mobile = mobile;
        this.name = name;
    }
}
