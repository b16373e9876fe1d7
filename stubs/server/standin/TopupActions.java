package standin;

import static standin.StandInServer.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Stand-in actions of the topup-received report and the settings screens (profile, password, SMS PIN, mobile no.). */
public class TopupActions {

    public static void register() {
        // GTRCV: FROMDATE, TODATE, WALLET — topups the member received, with the sender's firm and code.
        on("GetTopupReceiveList", r -> {
            Map<String, String> m = r.member();
            String wallet = "2".equals(r.f("WALLET")) ? "2" : "1";
            List<Object> out = new ArrayList<>();
            for (Map<String, String> t : rows("topupreq")) {
                if (m.get("MEMBERID").equals(t.get("MEMBERID")) && "1".equals(t.get("STATUS")) && wallet.equals(t.get("WT"))
                        && between(t.get("TOPUPDATE"), r.f("FROMDATE"), r.f("TODATE"))) {
                    Map<String, String> from = row("member", "MEMBERID", t.get("TOID"));
                    Map<String, Object> o = pick(t, "ORDERDATE", "ORDERAMT", "PAYMENTMODE", "TOPUPDATE", "TOPUPAMT", "WTN");
                    o.put("FIRMNAME", from == null ? rows("company").get(0).get("FIRM") : from.get("FIRM"));
                    o.put("MEMBERCODE", from == null ? "" : from.get("MEMBERCODE"));
                    out.add(o);
                }
            }
            return list(out);
        });
        // first name, last name, e-mail, address
        on("UpdateProfile", r -> {
            List<String> v = r.values();
            Map<String, String> m = r.member();
            failIf(v.size() < 4 || v.get(0).isEmpty(), "Enter your name");
            m.put("FNAME", v.get(0));
            m.put("LNAME", v.get(1));
            m.put("EMAIL", v.get(2));
            m.put("ADD", v.get(3));
            return ok("Profile of " + m.get("MEMBERCODE") + " updated");
        });
        // old password, new password
        on("ChangePassword", r -> {
            List<String> v = r.values();
            Map<String, String> m = r.member();
            failIf(v.size() < 2 || !v.get(0).equals(m.get("PASSWORD")), "Current password is wrong");
            failIf(v.get(1).length() < 4, "The new password needs at least 4 characters");
            m.put("PASSWORD", v.get(1));
            return ok("Password changed");
        });
        // old SMS PIN, new SMS PIN (4 digits)
        on("ChangeSmsPin", r -> {
            List<String> v = r.values();
            Map<String, String> m = r.member();
            failIf(v.size() < 2 || !v.get(0).equals(m.get("SMSPWD")), "Current SMS PIN is wrong");
            failIf(!v.get(1).matches("\\d{4}"), "The SMS PIN has 4 digits");
            m.put("SMSPWD", v.get(1));
            return ok("SMS PIN changed");
        });
        // SMS PIN, new mobile no. (10 digits, not another member's)
        on("ChangeMobileNo", r -> {
            List<String> v = r.values();
            Map<String, String> m = r.member();
            failIf(v.size() < 2 || !v.get(0).equals(m.get("SMSPWD")), "SMS PIN is wrong");
            failIf(!v.get(1).matches("\\d{10}"), "Enter a 10-digit mobile no.");
            Map<String, String> other = row("member", "MOBNO", v.get(1));
            failIf(other != null && other != m, "Mobile no. " + v.get(1) + " is registered to another member");
            m.put("MOBNO", v.get(1));
            return ok("Mobile no. changed to " + v.get(1));
        });
    }
}
