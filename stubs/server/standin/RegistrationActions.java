package standin;

import static standin.StandInServer.*;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Stand-in action of the home tile "Registration": a member registers a new member one level below. */
public class RegistrationActions {

    public static void register() {
        on("MemberRegistration", r -> {
            Map<String, String> m = r.member();
            List<String> v = r.values();
            int level = Integer.parseInt(m.get("RTLEVEL"));
            failIf(level >= 0, "A retailer cannot register members");
            failIf(v.size() < 5 || v.get(0).trim().isEmpty() || !v.get(2).matches("\\d{10}"), "Enter the firm, the name and a 10-digit mobile number");
            failIf(row("member", "LOGINID", v.get(2)) != null, "Mobile number " + v.get(2) + " is already registered");
            String childLevel = level == -2 ? "-1" : "0";
            Map<String, String> peer = row("member", "RTLEVEL", childLevel);
            String id = String.valueOf(100 + rows("member").size() + 1);
            String password = "pw" + (1000 + rows("member").size());
            Map<String, String> n = new HashMap<>(peer);
            n.putAll(rec("LOGINID", v.get(2), "PASSWORD", password, "MOBNO", v.get(2), "RTLEVEL", childLevel, "PARENTID", m.get("MEMBERID"),
                    "MEMBERID", id, "MEMBERCODE", (childLevel.equals("0") ? "RT" : "DT") + id, "FIRM", v.get(0), "FNAME", v.get(1), "LNAME", "",
                    "EMAIL", v.get(3), "CITY", v.get(4), "BAL", "0.00", "DMRBAL", "0.00", "DISCOUNT", "0.00", "OS", "0.00", "TC", "0"));
            rows("member").add(n);
            System.out.println("SMS to " + v.get(2) + ": your login id is " + v.get(2) + ", password " + password);
            return ok(v.get(0) + " is registered as member " + n.get("MEMBERCODE") + "; the login details are sent by SMS to " + v.get(2));
        });
    }
}
