/* Stand-in for the JMessage IM SDK: what a new IM user may give besides name and password. */
package cn.jpush.im.android.api.options;

public class RegisterOptionalUserInfo {
    private String nickname;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
