/*
 * Stand-in for the backend's accounts (part of Backend): verification codes sent as an SMS gateway
 * would (printed on the console), sign-up, log-in by password or WeChat openId, password reset and
 * the user's info, profile changes and a phone change with a code. Users have the fields of
 * com.selretro.zyc.result.bean.ZUser; a sign-up may give the invitationCode of the user who invited.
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
        String userRealName, userEmail, userBirthday, userDetailedAddress;
        double allBalance, shopBalance, vipBalance;
        transient String password;
        transient String openId;
        transient String invitedBy = "";

        /** Moves the member (VIP) balance; the total is the member and shop balances. */
        synchronized boolean addVip(double amount) {
            if (vipBalance + amount < 0) return false;
            vipBalance = Math.round((vipBalance + amount) * 100) / 100.0;
            allBalance = Math.round((vipBalance + shopBalance) * 100) / 100.0;
            return true;
        }

        /** Moves the shop (merchant) balance, as addVip moves the member balance. */
        synchronized boolean addShop(double amount) {
            if (shopBalance + amount < 0) return false;
            shopBalance = Math.round((shopBalance + amount) * 100) / 100.0;
            allBalance = Math.round((vipBalance + shopBalance) * 100) / 100.0;
            return true;
        }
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
                String code = r.get("invitationCode");
                byId.values().stream().filter(i -> code.equals(i.invitationCode)).findFirst()
                        .ifPresent(inviter -> u.invitedBy = inviter.id);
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
            if (u == null) return Backend.fail("用户不存在");
            com.google.gson.JsonObject out = Backend.GSON.toJsonTree(u).getAsJsonObject();
            out.addProperty("collectNum", b.market.collected(u.id).size());
            out.addProperty("productNum", Publishing.supplies(b, u.id).size());
            out.addProperty("purchaseNum", Publishing.mine(b.market.demands, "userId", u.id).size());
            return Backend.ok("", out);
        });
        b.routes.put("/api/user/changeUserInfo", r -> {
            User u = byId.get(r.get("id"));
            if (u == null) return Backend.fail("用户不存在");
            u.userRealName = r.get("userRealName");
            u.userEmail = r.get("userEmail");
            u.userBirthday = r.get("userBirthday");
            u.userSex = Market.parse(r.get("userSex"), u.userSex);
            u.userSite = r.get("userSite");
            u.userDetailedAddress = r.get("userDetailedAddress");
            u.userIcon = b.image(r, r.get("userIcon"));
            return Backend.ok("修改成功", null);
        });
        b.routes.put("/api/user/resetPhoneCode", r -> {
            String phone = r.get("phone");
            if (!byId.containsKey(r.get("userId"))) return Backend.fail("用户不存在");
            if (!phone.matches("1\\d{10}")) return Backend.fail("手机号格式不正确");
            if (byPhone.containsKey(phone)) return Backend.fail("该手机号已注册");
            return send(phone, "phone");
        });
        b.routes.put("/api/user/resetPhone", r -> {
            String phone = r.get("phone");
            User u = byId.get(r.get("userId"));
            if (u == null) return Backend.fail("用户不存在");
            if (!use(phone, "phone", r.get("code"))) return Backend.fail("验证码错误");
            synchronized (this) {
                if (byPhone.putIfAbsent(phone, u) != null) return Backend.fail("该手机号已注册");
                if (u.userPhone != null) byPhone.remove(u.userPhone, u);
                u.userPhone = phone;
            }
            return Backend.ok("手机号修改成功,请重新登录", null);
        });
    }

    User user(String id) {
        return byId.get(id);
    }

    /** The phones of the users who signed up with this user's invitation code, newest first. */
    java.util.List<String> invitees(String id) {
        java.util.List<String> out = new java.util.ArrayList<>();
        byId.values().stream().filter(u -> id.equals(u.invitedBy))
                .sorted((a, c) -> Long.compare(Long.parseLong(c.id), Long.parseLong(a.id)))
                .forEach(u -> out.add(u.userPhone));
        return out;
    }

    /** Test hook: the last code sent to this phone (null when none is pending). */
    public String lastCode(String phone) {
        Code c = codes.get(phone);
        return c == null ? null : c.value;
    }

    private User create(String phone) {
        User u = new User();
        u.id = String.valueOf(ids.incrementAndGet());
        u.userPhone = phone;
        u.userName = phone;
        u.invitationCode = Long.toString(60_466_176 + Long.parseLong(u.id), 36).toUpperCase(); // six characters
        byId.put(u.id, u);
        return u;
    }

    /** Makes a new code for the phone (the last one sent is the only valid one) and "sends" it. */
    com.google.gson.JsonObject send(String phone, String purpose) {
        String value = String.format("%06d", random.nextInt(1_000_000));
        codes.put(phone, new Code(purpose, value));
        System.out.println("[SMS] to " + phone + ": verification code " + value + " (" + purpose + ")");
        return Backend.ok("验证码已发送", null);
    }

    /** True when the code is the one last sent to the phone for this purpose; it is then used up. */
    boolean use(String phone, String purpose, String value) {
        Code c = codes.get(phone);
        return c != null && c.purpose.equals(purpose) && c.value.equals(value) && codes.remove(phone, c);
    }
}
