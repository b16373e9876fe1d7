package standin;

import static standin.MoneyActions.move;
import static standin.StandInServer.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Stand-in actions of the money-transfer module NTD (DMRService.asmx): senders, beneficiaries with OTPs, transfers. */
public class NtdActions {

    public static void register() {
        on("NTD_GetBankList", r -> HomeActions.table("ntdbank", "BANKID", "BANKNAME", "MASTERIFSC", "ACCVERIFY"));
        on("NTD_CustomerLogin", r -> {
            r.member();
            Map<String, String> s = row("ntdsender", "CMNO", r.f("CM"));
            failIf(s == null, "2", "Sender " + r.f("CM") + " is not registered");
            failIf(!"1".equals(s.get("STATUS")), "3", "Verify the sender with the OTP sent to " + r.f("CM"));
            Map<String, Object> sender = pick(s, "CNO", "CMNO", "CNM", "LIMIT", "RVC", "IMPS", "NEFT", "LOCATION");
            List<Object> list = benes(s.get("CMNO"));
            if (!list.isEmpty()) {
                sender.put("RECP", list); // the app reads the beneficiaries inside STMSG
            }
            return ok(sender);
        });
        on("NTD_CustomerEnroll", r -> {
            r.member();
            failIf(row("ntdsender", "CMNO", r.f("CM")) != null, "Sender " + r.f("CM") + " is already registered");
            failIf(!r.f("CM").matches("\\d{10}") || r.f("FNAME").isEmpty(), "Enter the sender's mobile and name");
            rows("ntdsender").add(rec("CNO", next(""), "CMNO", r.f("CM"), "CNM", r.f("FNAME") + " " + r.f("LNAME"), "LIMIT", "25000.00",
                    "RVC", "3.00", "IMPS", "1", "NEFT", "1", "LOCATION", "0", "STATUS", "0", "CITY", r.f("CITY"), "STATE", r.f("STATE")));
            return ok("Sender registered; enter the OTP sent to " + r.f("CM"), "OTPREQ", "1", "OTP", otp(row("ntdsender", "CMNO", r.f("CM"))));
        });
        on("NTD_ResendCOTP", r -> ok("OTP sent to " + r.f("CM"), "OTP", otp(sender(r, false))));
        on("NTD_VerifyCustomer", r -> {
            Map<String, String> s = sender(r, false);
            failIf(!r.f("OTP").equals(s.get("OTPCODE")), "Invalid OTP");
            s.put("STATUS", "1");
            return ok("Sender " + s.get("CNM") + " verified");
        });
        on("NTD_VerifyBeneficiary", r -> {
            Map<String, String> m = r.member(), s = sender(r, true), a = row("ntdaccount", "ACNO", r.f("ACNO"));
            failIf(a == null || !a.get("IFSC").equalsIgnoreCase(r.f("IFSC")), "Account " + r.f("ACNO") + " not found at this bank");
            failIf(num(m.get("BAL")) < num(s.get("RVC")), "Insufficient balance");
            // The holder name comes from the local ntdaccount table, and only the verification
            // charge is taken from the member; no bank is asked to confirm the account.
            move(m, "BAL", -num(s.get("RVC")), "Account verification " + r.f("ACNO"));
            return ok("Account holder: " + a.get("NAME"), "RNM", a.get("NAME"));
        });
        on("NTD_AddBeneficiary", r -> {
            Map<String, String> s = sender(r, true), bank = row("ntdbank", "BANKID", r.f("BANKID"));
            failIf(bank == null || r.f("ACNO").isEmpty() || r.f("RNM").isEmpty(), "Enter the bank, account number and name");
            Map<String, String> b = rec("RNO", next(""), "CM", s.get("CMNO"), "RNM", r.f("RNM"), "RMNO", r.f("RMNO"),
                    "RBNM", bank.get("BANKNAME"), "RIFSC", r.f("IFSC"), "RACNO", r.f("ACNO"), "ASTATUS", "0");
            b.put("RID", b.get("RNO"));
            rows("ntdbene").add(b);
            return ok("Enter the OTP sent to " + s.get("CMNO"), "OTPREQ", "1", "RNO", b.get("RNO"), "OTP", otp(b));
        });
        on("NTD_ResendROTP", r -> ok("OTP sent to " + r.f("CM"), "OTP", otp(bene(r))));
        on("NTD_SubmitABOTP", r -> {
            Map<String, String> b = bene(r);
            failIf(!r.f("OTP").equals(b.get("OTPCODE")), "Invalid OTP");
            b.put("ASTATUS", "1");
            return ok(benes(b.get("CM")));
        });
        on("NTD_DeleteBeneficiary", r -> {
            try {
                return ok("Enter the OTP sent to " + r.f("CM"), "OTPREQ", "1", "OTP", otp(bene(r)));
            } catch (Fail e) { // the app reads OTPREQ before STCODE
                return map("STCODE", e.code, "STMSG", e.getMessage(), "OTPREQ", "0");
            }
        });
        on("NTD_SubmitDBOTP", r -> {
            Map<String, String> b = bene(r);
            failIf(!r.f("OTP").equals(b.get("OTPCODE")), "Invalid OTP");
            rows("ntdbene").remove(b);
            return ok(benes(b.get("CM")));
        });
        on("NTD_GetTransactionCharge", r -> {
            r.member();
            double a = num(r.f("AMT"));
            failIf(a <= 0, "Invalid amount");
            return ok("Amount Rs. " + amt(a) + " + charge Rs. " + amt(fee(a)) + " = Rs. " + amt(a + fee(a)) + " by "
                    + ("2".equals(r.f("MODE")) ? "NEFT" : "IMPS"));
        });
        on("NTD_TransactionRequest", r -> {
            Map<String, String> m = r.member(), s = sender(r, true), b = bene(r);
            double a = num(r.f("AMT")), fee = fee(a);
            failIf(!"1".equals(b.get("ASTATUS")), "Verify the beneficiary first");
            failIf(a <= 0 || a > num(s.get("LIMIT")), "Amount must be between 1 and the sender's limit " + s.get("LIMIT"));
            failIf(a + fee > num(m.get("BAL")), "Insufficient balance");
            String tid = next("N");
            move(m, "BAL", -(a + fee), "Money transfer " + tid + " to " + b.get("RACNO"));
            s.put("LIMIT", amt(num(s.get("LIMIT")) - a));
            // Each transfer is stored as Success (STC 1) at once. Its UTR is the transfer number
            // with its leading letter replaced by "UTR", rather than a reference given by a bank.
            rows("ntdtxn").add(0, rec("TID", tid, "TD", now(), "CN", s.get("CNM"), "CM", s.get("CMNO"), "RN", b.get("RNM"),
                    "RM", b.get("RMNO"), "BN", b.get("RBNM"), "AC", b.get("RACNO"), "AMT", amt(a), "UTR", "UTR" + tid.substring(1),
                    "FEE", amt(fee), "CH", amt(fee), "ST", "Success", "REM", "2".equals(r.f("MODE")) ? "NEFT" : "IMPS",
                    "RNO", b.get("RNO"), "STC", "1", "MEMBERID", m.get("MEMBERID")));
            return ok("Transfer " + tid + " of Rs. " + amt(a) + " to " + b.get("RNM") + " successful", "BALANCE", m.get("BAL"),
                    "DISCOUNT", m.get("DISCOUNT"), "OS", m.get("OS"), "LIMIT", s.get("LIMIT"));
        });
        on("NTD_TransactionReport", r -> {
            String me = r.member().get("MEMBERID"), st = r.f("STATUS");
            List<Object> out = new ArrayList<>();
            for (Map<String, String> t : rows("ntdtxn")) {
                if (me.equals(t.get("MEMBERID")) && between(t.get("TD"), r.f("FROMDATE"), r.f("TODATE"))
                        && (st.isEmpty() || st.startsWith("-") || st.equals(t.get("STC"))) && (r.f("RM").isEmpty() || r.f("RM").equals(t.get("RM")))
                        && (r.f("CM").isEmpty() || r.f("CM").equals(t.get("CM"))) && (r.f("TID").isEmpty() || r.f("TID").equals(t.get("TID")))) {
                    out.add(pick(t, "TID", "TD", "CN", "CM", "RN", "RM", "BN", "AC", "AMT", "UTR", "FEE", "CH", "ST", "REM", "RNO"));
                }
            }
            return list(out);
        });
    }

    static double fee(double a) {
        return Math.max(10, Math.round(a) / 100.0);
    }

    /** A new OTP for the sender or beneficiary row, "sent by SMS" (printed). */
    static String otp(Map<String, String> row) {
        row.put("OTPCODE", String.valueOf(100000 + LoginActions.RANDOM.nextInt(900000)));
        System.out.println("stand-in SMS: OTP " + row.get("OTPCODE"));
        return row.get("OTPCODE");
    }

    static Map<String, String> sender(Req r, boolean verified) {
        r.member();
        Map<String, String> s = row("ntdsender", "CMNO", r.f("CM"));
        failIf(s == null || (verified && !"1".equals(s.get("STATUS"))), "Sender " + r.f("CM") + " is not registered");
        return s;
    }

    static Map<String, String> bene(Req r) {
        sender(r, false);
        for (Map<String, String> b : rows("ntdbene")) {
            if (b.get("CM").equals(r.f("CM")) && (b.get("RNO").equals(r.f("RNO")) || b.get("RNO").equals(r.f("RID")))) {
                return b;
            }
        }
        throw new Fail("No such beneficiary");
    }

    static List<Object> benes(String cm) {
        List<Object> out = new ArrayList<>();
        for (Map<String, String> b : rows("ntdbene")) {
            if (b.get("CM").equals(cm)) {
                out.add(pick(b, "RNO", "RID", "RNM", "RMNO", "RBNM", "RIFSC", "RACNO", "ASTATUS"));
            }
        }
        return out;
    }
}
