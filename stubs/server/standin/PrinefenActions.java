package standin;

import static standin.MoneyActions.move;
import static standin.NtdActions.fee;
import static standin.NtdActions.otp;
import static standin.StandInServer.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in actions of the money-transfer module "EKO" (com.prinefen, service.asmx): a retailer enrols a sender (known
 * by mobile) who confirms with an OTP, logs the sender in, adds/verifies/deletes recipients (OTP-confirmed), prices and
 * sends transfers, lists them, and refunds or re-checks one. Tables ekosender, ekorecipient, ekotxn; the banks and the
 * accounts the penny-drop check finds are the seed's ntdbank and ntdaccount rows.
 */
public class PrinefenActions {

    public static void register() {
        // ECENR: CNO = the sender's mobile, FNAME/LNAME = the name entered on the registration screen.
        on("EKO_CustomerEnroll", r -> {
            Map<String, String> m = r.member();
            String mobile = r.f("CNO");
            failIf(!mobile.matches("\\d{10}"), "Please enter the customer's 10 digit mobile number");
            Map<String, String> s = row("ekosender", "CM", mobile);
            failIf(s != null && "1".equals(s.get("VERIFIED")), "Customer " + mobile + " is already registered");
            if (s == null) {
                s = rec("CM", mobile, "CNO", next("C"), "USED", "0.00", "LOGID", "");
                rows("ekosender").add(s);
            }
            s.put("NAME", (r.f("FNAME") + " " + r.f("LNAME")).trim());
            s.put("RETAILER", m.get("MEMBERID"));
            s.put("VERIFIED", "0");
            return ok("OTP sent to " + mobile + " to confirm the registration", "OTP", otp(s));
        });
        on("EKO_SubmitCOTP", r -> {
            Map<String, String> s = sender(r, false);
            failIf(!s.get("OTPCODE").equals(r.f("OTP")), "Invalid OTP");
            s.put("VERIFIED", "1");
            return ok("Customer " + s.get("NAME") + " registered");
        });
        on("EKO_ResendCOTP", r -> ok("OTP sent to " + r.f("CM"), "OTP", otp(sender(r, false))));
        // STCODE 2 = not registered (the app then opens the registration).
        on("EKO_CustomerLogin", r -> {
            r.member();
            Map<String, String> s = row("ekosender", "CM", r.f("CM"));
            failIf(s == null || !"1".equals(s.get("VERIFIED")), "2", "Customer " + r.f("CM") + " is not registered");
            s.put("LOGID", next("L"));
            return ok(map("LOGID", s.get("LOGID"), "CNO", s.get("CNO"), "CMNO", s.get("CM"), "CNM", s.get("NAME"), "CST", "1",
                    "CSTD", "Verified", "REMAINING", amt(25000 - num(s.get("USED"))), "CURR", "INR", "RVC", "3.00",
                    "USED", s.get("USED"), "RECP", recipients(s.get("CM"))));
        });
        // EKYC: filed under the sender whose mobile (CM) is given, with the proof, UCN and images.
        on("EKO_KYCUpload", r -> {
            r.member();
            Map<String, String> s = row("ekosender", "CM", r.f("CM"));
            failIf(s == null, "Customer " + r.f("CM") + " is not registered");
            for (String k : new String[]{"IDTYPE", "IDNO", "UCN", "P1IMG", "P1FMT", "P2IMG", "P2FMT", "PHIMG", "PHFMT"}) {
                s.put(k, r.f(k));
            }
            s.put("KYC", "1");
            return ok("KYC of " + s.get("NAME") + " uploaded");
        });
        on("EKO_GetIDTypeList", r -> HomeActions.table("ekoidtype", "IDC", "IDN"));
        // IFSCSTATUS 4 = the bank has no master IFSC, so the account's IFSC is needed.
        on("EKO_GetBankList", r -> {
            r.member();
            List<Object> out = new ArrayList<>();
            for (Map<String, String> b : rows("ntdbank")) {
                out.add(map("BKID", b.get("BANKID"), "BKCODE", b.get("MASTERIFSC").isEmpty() ? "" : b.get("MASTERIFSC").substring(0, 4),
                        "BKNM", b.get("BANKNAME"), "IFSCSTATUS", b.get("MASTERIFSC").isEmpty() ? "4" : "1", "CHANNELS", "2",
                        "VERIFICATION", Integer.parseInt(b.get("ACCVERIFY")), "MIFSC", b.get("MASTERIFSC")));
            }
            return list(out);
        });
        // EVR: penny-drop check, charged RVC to the retailer.
        on("EKO_VerifyRecipient", r -> {
            Map<String, String> m = r.member(), a = row("ntdaccount", "ACNO", r.f("ACNO"));
            sender(r, true);
            failIf(a == null, "Account " + r.f("ACNO") + " not found");
            failIf(num(m.get("BAL")) < 3, "Insufficient balance");
            move(m, "BAL", -3, "Account verification " + r.f("ACNO"));
            return map("STCODE", "0", "RNM", a.get("NAME"), "IFSC", a.get("IFSC"));
        });
        // EAR: the new recipient comes first (the OTP calls use element 0); MODE 1 = confirmed by OTP.
        on("EKO_AddRecipient", r -> {
            Map<String, String> s = sender(r, true), bank = row("ntdbank", "BANKID", r.f("BKID"));
            failIf(bank == null || r.f("ACNO").isEmpty() || r.f("RNM").isEmpty(), "Enter the bank, account number and name");
            String rid = next("");
            Map<String, String> p = rec("RNO", rid, "RID", rid, "RNM", r.f("RNM"), "RMNO", r.f("RMNO"), "RBID", r.f("BKID"),
                    "RBNM", bank.get("BANKNAME"), "RIFSC", r.f("IFSC").isEmpty() ? bank.get("MASTERIFSC") : r.f("IFSC"),
                    "RACNO", r.f("ACNO"), "OVS", "1".equals(r.f("MODE")) ? "0" : "1", "IIS", "1", "CM", s.get("CM"));
            rows("ekorecipient").add(0, p);
            if ("1".equals(r.f("MODE"))) {
                otp(p);
            }
            return ok(recipients(s.get("CM")));
        });
        on("EKO_SubmitAROTP", r -> {
            Map<String, String> p = recipient(r);
            failIf(!r.f("OTP").equals(p.get("OTPCODE")), "Invalid OTP");
            p.put("OVS", "1");
            return ok(recipients(p.get("CM")));
        });
        on("EKO_ResendAROTP", r -> {
            otp(recipient(r));
            return ok("OTP sent to " + r.f("CM"));
        });
        // EDR: a verified recipient is deleted after an OTP (ISOTP 1), an unverified one at once.
        on("EKO_DeleteRecipient", r -> {
            Map<String, String> p = recipient(r);
            if ("1".equals(p.get("OVS"))) {
                otp(p);
                return map("STCODE", "0", "ISOTP", 1, "STMSG", "OTP sent to " + r.f("CM"));
            }
            rows("ekorecipient").remove(p);
            return map("STCODE", "0", "ISOTP", 0, "STMSG", recipients(p.get("CM")));
        });
        on("EKO_SubmitDROTP", r -> {
            Map<String, String> p = recipient(r);
            failIf(!r.f("OTP").equals(p.get("OTPCODE")), "Invalid OTP");
            rows("ekorecipient").remove(p);
            return ok(recipients(p.get("CM")));
        });
        on("EKO_ResendDROTP", r -> {
            otp(recipient(r));
            return ok("OTP sent to " + r.f("CM"));
        });
        // EGTC: prices the transfer and keeps it as the sender's pending one (ETR carries no amount).
        on("EKO_GetTransactionCharge", r -> {
            Map<String, String> s = sender(r, true);
            double a = num(r.f("AMT"));
            failIf(a <= 0 || a > 25000 - num(s.get("USED")), "Amount must be between 1 and the remaining limit");
            s.put("PAMT", amt(a));
            s.put("PMODE", r.f("MODE"));
            s.put("PRNO", r.f("RNO"));
            return ok("Rs. " + amt(fee(a)) + " charge on Rs. " + amt(a) + " (total Rs. " + amt(a + fee(a)) + ")");
        });
        // ETR: IMPS (MODE 2) succeeds at once, NEFT stays pending until refunded. The reply also names the transfer (TID, TD).
        on("EKO_TransactionRequest", r -> {
            Map<String, String> m = r.member(), s = row("ekosender", "LOGID", r.f("LOGID"));
            failIf(r.f("LOGID").isEmpty() || s == null || s.get("PAMT") == null, "Price the transfer first");
            Map<String, String> p = row("ekorecipient", "RNO", s.get("PRNO"));
            double a = num(s.get("PAMT")), fee = fee(a);
            failIf(p == null || !"1".equals(p.get("OVS")), "Verify the recipient first");
            failIf(a + fee > num(m.get("BAL")), "Insufficient balance");
            String tid = next("E");
            boolean imps = "2".equals(s.get("PMODE"));
            move(m, "BAL", -(a + fee), "Money transfer " + tid + " to " + p.get("RACNO"));
            s.put("USED", amt(num(s.get("USED")) + a));
            s.remove("PAMT");
            rows("ekotxn").add(0, rec("TID", tid, "TD", now(), "CN", s.get("NAME"), "CM", s.get("CM"), "RN", p.get("RNM"),
                    "RM", p.get("RMNO"), "BN", p.get("RBNM"), "AC", p.get("RACNO"), "AMT", amt(a), "FEE", amt(fee), "CH", amt(fee),
                    "ST", imps ? "Success" : "Pending", "REM", imps ? "IMPS" : "NEFT", "STC", imps ? "1" : "0",
                    "MEMBERID", m.get("MEMBERID")));
            return ok("Transfer " + tid + " of Rs. " + amt(a) + " to " + p.get("RNM") + (imps ? " successful" : " pending"),
                    "REMAINING", amt(25000 - num(s.get("USED"))), "USED", s.get("USED"), "BALANCE", m.get("BAL"),
                    "DISCOUNT", m.get("DISCOUNT"), "OS", m.get("OS"), "TID", tid, "TD", rows("ekotxn").get(0).get("TD"));
        });
        // ETRP: STATUS -1 all, else the STC (0 pending, 1 success, 2 failed, 3 refund, 4 hold).
        on("EKO_TransactionReport", r -> {
            String me = r.member().get("MEMBERID"), st = r.f("STATUS");
            List<Object> out = new ArrayList<>();
            for (Map<String, String> t : rows("ekotxn")) {
                if (me.equals(t.get("MEMBERID")) && (!r.f("TID").isEmpty() ? r.f("TID").equals(t.get("TID"))
                        : between(t.get("TD"), r.f("FROMDATE"), r.f("TODATE")) && (st.startsWith("-") || st.equals(t.get("STC")))
                        && (r.f("RM").isEmpty() || r.f("RM").equals(t.get("RM"))) && (r.f("CM").isEmpty() || r.f("CM").equals(t.get("CM"))))) {
                    Map<String, Object> row = pick(t, "TID", "TD", "CN", "CM", "RN", "RM", "BN", "AC", "AMT", "FEE", "CH", "ST", "REM");
                    row.put("STC", Integer.parseInt(t.get("STC")));
                    out.add(row);
                }
            }
            return list(out);
        });
        // ERROTP: the app's OTP field carries the transaction id here.
        on("EKO_ResendRefundOTP", r -> ok("Refund OTP sent to the customer", "OTP", otp(txn(r))));
        // ETREF: TID, REFID = the refund OTP; only a pending transfer is refunded, to the retailer.
        on("EKO_TransactionRefund", r -> {
            Map<String, String> m = r.member(), t = txn(r);
            failIf(!"0".equals(t.get("STC")), "Transfer " + t.get("TID") + " is " + t.get("ST") + " and cannot be refunded");
            failIf(!r.f("REFID").equals(t.get("OTPCODE")), "Invalid OTP");
            move(m, "BAL", num(t.get("AMT")) + num(t.get("FEE")), "Refund of money transfer " + t.get("TID"));
            Map<String, String> s = row("ekosender", "CM", t.get("CM"));
            s.put("USED", amt(num(s.get("USED")) - num(t.get("AMT"))));
            t.put("ST", "Refund");
            t.put("STC", "3");
            return ok("Transfer " + t.get("TID") + " refunded: Rs. " + amt(num(t.get("AMT")) + num(t.get("FEE"))));
        });
        on("EKO_TransactionInquiry", r -> {
            Map<String, String> t = txn(r);
            return ok("Transfer " + t.get("TID") + " is " + t.get("ST"));
        });
    }

    static Map<String, String> sender(Req r, boolean verified) {
        r.member();
        Map<String, String> s = row("ekosender", "CM", r.f("CM"));
        failIf(s == null || (verified && !"1".equals(s.get("VERIFIED"))), "Customer " + r.f("CM") + " is not registered");
        return s;
    }

    static Map<String, String> recipient(Req r) {
        Map<String, String> s = sender(r, true), p = row("ekorecipient", "RID", r.f("RID"));
        failIf(p == null || !s.get("CM").equals(p.get("CM")), "No such recipient");
        return p;
    }

    static List<Object> recipients(String cm) {
        List<Object> out = new ArrayList<>();
        for (Map<String, String> p : rows("ekorecipient")) {
            if (cm.equals(p.get("CM"))) {
                Map<String, Object> row = pick(p, "RNO", "RID", "RNM", "RMNO", "RBID", "RBNM", "RIFSC", "RACNO");
                row.put("OVS", Integer.parseInt(p.get("OVS")));
                row.put("IIS", Integer.parseInt(p.get("IIS")));
                out.add(row);
            }
        }
        return out;
    }

    static Map<String, String> txn(Req r) {
        Map<String, String> t = row("ekotxn", "TID", r.f("TID").isEmpty() ? r.f("OTP") : r.f("TID"));
        failIf(t == null || !r.member().get("MEMBERID").equals(t.get("MEMBERID")), "No such transfer");
        return t;
    }
}
