/*
 * Stand-in for the pay provider's side of the backend (part of Backend). The app's pay SDKs are
 * billing services that answer unpaid here, so no endpoint and no setting marks a payment made:
 * only test code may, with paid(orderId), as the provider's notice of a payment would. Each part of
 * the backend that takes payments makes its order ids here and says what a paid one of its own does.
 */
package backend;

import com.google.gson.JsonObject;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

public class Billing {
    private final Set<String> paid = ConcurrentHashMap.newKeySet();
    private final List<Consumer<String>> onPaid = new CopyOnWriteArrayList<>();
    private final AtomicLong ids = new AtomicLong(1000);

    /** A new order id, unique among all that can be paid. */
    String newOrderId() {
        return String.valueOf(ids.incrementAndGet());
    }

    /** What a part of the backend does when one of its orders is paid (it ignores the ids of others). */
    void onPaid(Consumer<String> action) {
        onPaid.add(action);
    }

    /** Test hook: the provider reports the order paid. */
    public void paid(String orderId) {
        if (paid.add(orderId)) onPaid.forEach(action -> action.accept(orderId));
    }

    boolean isPaid(String orderId) {
        return paid.contains(orderId);
    }

    /** BasePay.PayResult for the app's pay SDK: an Alipay order string (payMode 1) or WeChat's PayReq fields (2). */
    JsonObject params(String orderId, String payMode, double amount) {
        JsonObject o = Backend.result(0, "", null);
        o.addProperty("payMode", payMode);
        if ("1".equals(payMode)) {
            o.addProperty("data", "out_trade_no=" + orderId + "&total_amount=" + amount + "&subject=" + orderId);
        } else {
            JsonObject wx = new JsonObject();
            wx.addProperty("appId", "YOUR_WX_APP_ID");
            wx.addProperty("mchId", "stand-in");
            wx.addProperty("nonceStr", Long.toHexString(ids.incrementAndGet()));
            wx.addProperty("sign", "stand-in");
            wx.addProperty("prepayId", "wx" + orderId);
            wx.addProperty("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
            o.addProperty("data", wx.toString());
        }
        return o;
    }

    /** A pay-result query: code 0 once the order is paid. */
    JsonObject result(String orderId) {
        return isPaid(orderId) ? Backend.ok("支付成功", null) : Backend.fail("未支付");
    }
}
