package standin;

import static standin.StandInServer.*;

import java.util.Map;
import java.util.Random;

/** Stand-in actions of logging in: DoLogin, ValidateOTP, ForgotPassword, UpdateTC, MapDeviceID. */
public class LoginActions {

    static final Random RANDOM = new Random();

    public static void register() {
        on("DoLogin", r -> {
            Map<String, String> m = row("member", "LOGINID", r.f("LOGINID"));
            failIf(m == null || !m.get("PASSWORD").equals(r.f("PASSWORD")), "Invalid user id or password");
            Map<String, String> c = rows("company").get(0);
            Map<String, String> p = row("member", "MEMBERID", m.get("PARENTID"));
            // a member that must confirm a new device gets an OTP "by SMS" (printed) unless the app knows this id (FLAG 0)
            int otp = 0;
            if ("1".equals(m.get("OTPREQ")) && !"0".equals(r.f("FLAG"))) {
                otp = 1;
                m.put("OTPCODE", String.valueOf(100000 + RANDOM.nextInt(900000)));
                System.out.println("stand-in SMS to " + m.get("MOBNO") + ": your OTP is " + m.get("OTPCODE"));
            }
            Map<String, Object> reply = ok("Login successful");
            reply.putAll(pick(m, "MRIGHTS", "BAL", "MEMBERCODE", "FNAME", "LNAME", "BDATE", "COMM", "CITY", "EMAIL",
                    "PATTERN", "FIRM", "ADD", "MOBNO", "SMSPWD"));
            reply.putAll(pick(c, "SMSTO"));
            reply.putAll(pick(m, "MEMBERTYPE", "MEMBERID"));
            reply.put("LOGINLOGID", next("L"));
            reply.put("SMSPINREQ", Boolean.valueOf(m.get("SMSPINREQ")));
            reply.putAll(pick(c, "CUNO", "CUEMAIL", "CUSITE", "CUADD1", "CUADD2", "CUADD3", "CUCITY", "CUSTATE"));
            reply.put("PARENTID", m.get("PARENTID"));
            reply.put("PARENTFIRM", (p != null ? p : c).get("FIRM"));
            reply.putAll(pick(m, "RTLEVEL"));
            reply.putAll(pick(c, "CWT", "CTI", "VER", "MVER", "PATH", "PGS"));
            reply.putAll(pick(m, "OS"));
            reply.putAll(pick(c, "AN", "PCN"));
            reply.put("STID", Integer.valueOf(m.get("STID")));
            reply.putAll(pick(c, "PC"));
            reply.put("WT", Integer.valueOf(m.get("WT")));
            reply.put("CHN", Integer.valueOf(c.get("CHN")));
            reply.put("PARENTNAME", p != null ? p.get("FNAME") + " " + p.get("LNAME") : c.get("NAME"));
            reply.put("PARENTMOBILE", p != null ? p.get("MOBNO") : c.get("CUNO"));
            reply.put("TC", Integer.valueOf(m.get("TC")));
            reply.put("CTCS", Integer.valueOf(c.get("CTCS")));
            reply.put("OTP", otp);
            reply.put("DEVID", m.getOrDefault("DEVID", ""));
            return reply;
        });
        on("ValidateOTP", r -> {
            Map<String, String> m = r.member();
            failIf(r.f("OTP").isEmpty() || !r.f("OTP").equals(m.get("OTPCODE")), "Invalid OTP");
            m.remove("OTPCODE");
            return ok("OTP verified");
        });
        on("ForgotPassword", r -> {
            for (Map<String, String> m : rows("member")) {
                if (m.get("MOBNO").equals(r.f("MOBILE")) && m.get("SMSPWD").equals(r.f("SMSPIN"))) {
                    m.put("PASSWORD", "pw" + (1000 + RANDOM.nextInt(9000)));
                    // The new password reaches the member only through this console print: no SMS
                    // gateway is called, and although the reply below mentions the EMAIL field,
                    // nothing is sent by e-mail.
                    System.out.println("stand-in SMS to " + m.get("MOBNO") + ": your new password is " + m.get("PASSWORD"));
                    return ok("A new password has been sent by SMS to " + m.get("MOBNO")
                            + (r.f("EMAIL").isEmpty() ? "" : " and by e-mail to " + r.f("EMAIL")));
                }
            }
            throw new Fail("Mobile number or SMS PIN is wrong");
        });
        on("UpdateTC", r -> {
            Map<String, String> m = r.member();
            m.put("TC", "1".equals(r.f("TCSTATUS")) ? "1" : "0");
            failIf("0".equals(m.get("TC")), "Terms and conditions declined: accept them to continue");
            return ok("Terms and conditions accepted");
        });
        on("MapDeviceID", r -> {
            Map<String, String> m = r.member();
            String id = r.values().isEmpty() ? "" : r.values().get(0);
            failIf(id.isEmpty(), "Device id missing");
            m.put("DEVID", id);
            return ok("Device mapped");
        });
    }
}
