/* Stand-in for the JMessage IM SDK: an IM user, equal to another by user name. */
package cn.jpush.im.android.api.model;

public class UserInfo {
    private final String userName;
    private final String nickname;

    public UserInfo(String userName, String nickname) {
        this.userName = userName;
        this.nickname = nickname;
    }

    public String getUserName() {
        return userName;
    }

    public String getNickname() {
        return nickname;
    }

    /** No member the app calls sets an avatar, so a user has none. */
    public String getAvatar() {
        return null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UserInfo && userName.equals(((UserInfo) o).userName);
    }

    @Override
    public int hashCode() {
        return userName.hashCode();
    }
}
