/*
 * Stand-in for the purchase (coupon) check of the paid health-record service: the app holds no
 * billing service, so the check answers unpaid.
 */
package app.checkup;

public class CouponChecker {
    public boolean checkCouponStatus(String token, String userId) {
        return false;
    }
}
