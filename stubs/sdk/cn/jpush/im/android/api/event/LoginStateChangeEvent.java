/* Stand-in for the JMessage IM SDK: this client's log-in ended; user_logout: the account logged in elsewhere. */
package cn.jpush.im.android.api.event;

public class LoginStateChangeEvent {
    public enum Reason {
        user_logout
    }

    private final Reason reason;

    public LoginStateChangeEvent(Reason reason) {
        this.reason = reason;
    }

    public Reason getReason() {
        return reason;
    }
}
