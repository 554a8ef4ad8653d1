/*
 * Stand-in for the backend's accounts (part of Backend): verification codes sent as an SMS gateway
 * would (printed on the console), sign-up, log-in by password or WeChat openId, password reset and
 * the user's info. Users have the fields of com.selretro.zyc.result.bean.ZUser.
 */
package backend;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class Accounts {
    /** A user as the app's ZUser reads it; the transient fields stay on the server. */
    static class User {
        String id;
        String userPhone;
        String userName;
        String userIcon;
        int userSex;
        String userSite;
        String invitationCode;
        transient String password;
        transient String openId;
    }

    /** The last code sent to a phone and what it was sent for. */
    private static class Code {
        final String purpose;
        final String value;

        Code(String purpose, String value) {
            this.purpose = purpose;
            this.value = value;
        }
    }

    private final Map<String, User> byId = new ConcurrentHashMap<>();
    private final Map<String, User> byPhone = new ConcurrentHashMap<>();
    private final Map<String, User> byOpenId = new ConcurrentHashMap<>();
    private final Map<String, Code> codes = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong();
    private final SecureRandom random = new SecureRandom();

    Accounts(Backend b) {
        b.routes.put("/api/user/getRegisterCode", r -> {
            String phone = r.get("phone");
            if (!phone.matches("1\\d{10}")) return Backend.fail("手机号格式不正确");
            if (byPhone.containsKey(phone)) return Backend.fail("该手机号已注册");
            return send(phone, "register");
        });
        b.routes.put("/api/user/register", r -> {
            String phone = r.get("userPhone"), password = r.get("userPassword");
            if (phone.isEmpty() || password.isEmpty()) return Backend.fail("请填写手机号和密码");
            if (!use(phone, "register", r.get("remark"))) return Backend.fail("验证码错误");
            synchronized (this) {
                if (byPhone.containsKey(phone)) return Backend.fail("该手机号已注册");
                User u = create(phone);
                u.password = password;
                byPhone.put(phone, u);
            }
            return Backend.ok("注册成功", null);
        });
        b.routes.put("/api/user/login", r -> {
            User u = byPhone.get(r.get("account"));
            if (u == null || u.password == null || !u.password.equals(r.get("passWord")))
                return Backend.fail("账号或密码错误");
            return Backend.ok("登录成功", u);
        });
        b.routes.put("/api/user/loginByWeChat", r -> {
            String openId = r.get("openId");
            if (openId.isEmpty()) return Backend.fail("微信授权失败");
            synchronized (this) {
                User u = byOpenId.get(openId);
                if (u == null) {
                    u = create("");
                    u.openId = openId;
                    u.userName = r.get("userName");
                    u.userIcon = r.get("userIcon");
                    u.userSex = "1".equals(r.get("userSex")) ? 1 : 0;
                    u.userSite = r.get("userSite");
                    byOpenId.put(openId, u);
                }
                return Backend.ok("登录成功", u);
            }
        });
        b.routes.put("/api/user/getResetCode", r -> {
            String phone = r.get("phone");
            if (!byPhone.containsKey(phone)) return Backend.fail("该手机号未注册");
            return send(phone, "reset");
        });
        b.routes.put("/api/user/resetPassWord", r -> {
            String phone = r.get("phone"), password = r.get("passWord");
            User u = byPhone.get(phone);
            if (u == null) return Backend.fail("该手机号未注册");
            if (password.isEmpty()) return Backend.fail("请填写新密码");
            if (!use(phone, "reset", r.get("verCode"))) return Backend.fail("验证码错误");
            u.password = password;
            return Backend.ok("密码修改成功", null);
        });
        b.routes.put("/api/user/getUserInfo", r -> {
            User u = byId.get(r.get("userId"));
            return u == null ? Backend.fail("用户不存在") : Backend.ok("", u);
        });
    }

    /** Test hook: the last code sent to this phone (null when none is pending). */
    public String lastCode(String phone) {
        Code c = codes.get(phone);
        return c == null ? null : c.value;
    }

    /** The user with this id, or null. */
    User user(String id) {
        return byId.get(id);
    }

    private User create(String phone) {
        User u = new User();
        u.id = String.valueOf(ids.incrementAndGet());
        u.userPhone = phone;
        u.userName = phone;
        u.invitationCode = Long.toString(1_000_000 + Long.parseLong(u.id), 36).toUpperCase();
        byId.put(u.id, u);
        return u;
    }

    /** Makes a new code for the phone (the last one sent is the only valid one) and "sends" it. */
    private com.google.gson.JsonObject send(String phone, String purpose) {
        String value = String.format("%06d", random.nextInt(1_000_000));
        codes.put(phone, new Code(purpose, value));
        System.out.println("[SMS] to " + phone + ": verification code " + value + " (" + purpose + ")");
        return Backend.ok("验证码已发送", null);
    }

    /** True when the code is the one last sent to the phone for this purpose; it is then used up. */
    private boolean use(String phone, String purpose, String value) {
        Code c = codes.get(phone);
        return c != null && c.purpose.equals(purpose) && c.value.equals(value) && codes.remove(phone, c);
    }
}
