package standin;

import static standin.StandInServer.*;

import java.util.ArrayList;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in actions of the money-transfer module "EKO" (com.prinefen): a retailer enrols a sender (customer, known by
 * mobile), the sender confirms with an OTP, then logs in. Senders live in table "ekosender".
 */
public class PrinefenActions {

    static final Random RANDOM = new Random();

    public static void register() {
        // ECENR: CNO = the sender's mobile, FNAME/LNAME = the name entered on the registration screen.
        on("EKO_CustomerEnroll", r -> {
            Map<String, String> m = r.member();
            String mobile = r.f("CNO");
            failIf(!mobile.matches("\\d{10}"), "Please enter the customer's 10 digit mobile number");
            Map<String, String> s = row("ekosender", "CM", mobile);
            failIf(s != null && "1".equals(s.get("VERIFIED")), "Customer " + mobile + " is already registered");
            if (s == null) {
                s = rec("CM", mobile, "CNO", next("C"), "USED", "0.00");
                rows("ekosender").add(s);
            }
            s.put("NAME", (r.f("FNAME") + " " + r.f("LNAME")).trim());
            s.put("RETAILER", m.get("MEMBERID"));
            s.put("VERIFIED", "0");
            return ok("OTP sent to " + mobile + " to confirm the registration", "OTP", newOtp(s));
        });
        // ECOTP: OTP, CM, CNO
        on("EKO_SubmitCOTP", r -> {
            r.member();
            Map<String, String> s = sender(r.f("CM"));
            failIf(!s.get("OTP").equals(r.f("OTP")), "Invalid OTP");
            s.put("VERIFIED", "1");
            return ok("Customer " + s.get("NAME") + " registered");
        });
        // ERCOTP: CM
        on("EKO_ResendCOTP", r -> {
            r.member();
            Map<String, String> s = sender(r.f("CM"));
            return ok("OTP sent to " + s.get("CM"), "OTP", newOtp(s));
        });
        // ECSL: CM. STCODE 2 = not registered (the app then opens the registration).
        on("EKO_CustomerLogin", r -> {
            r.member();
            Map<String, String> s = row("ekosender", "CM", r.f("CM"));
            failIf(s == null || !"1".equals(s.get("VERIFIED")), "2", "Customer " + r.f("CM") + " is not registered");
            double used = num(s.get("USED"));
            return ok(map("LOGID", next("L"), "CNO", s.get("CNO"), "CMNO", s.get("CM"), "CNM", s.get("NAME"), "CST", "1",
                    "CSTD", "Verified", "REMAINING", amt(25000 - used), "CURR", "INR", "RVC", "3.00", "USED", amt(used),
                    "RECP", new ArrayList<Object>()));
        });
    }

    static Map<String, String> sender(String mobile) {
        Map<String, String> s = row("ekosender", "CM", mobile);
        failIf(s == null, "Customer " + mobile + " not found");
        return s;
    }

    static String newOtp(Map<String, String> s) {
        s.put("OTP", String.valueOf(100000 + RANDOM.nextInt(900000)));
        return s.get("OTP");
    }
}
