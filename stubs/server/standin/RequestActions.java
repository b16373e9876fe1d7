package standin;

import static standin.HomeActions.money;
import static standin.MoneyActions.move;
import static standin.StandInServer.*;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Stand-in actions of fund requests, vouchers, complaints, support chat, profile photo and KYC. */
public class RequestActions {

    public static void register() {
        on("TopupRequest", r -> {
            List<String> v = r.values();
            Map<String, String> m = r.member(), mode = row("paymode", "ID", v.get(0)), bank = row("bank", "BANKID", v.get(2));
            failIf(mode == null || num(v.get(1)) <= 0 || (num(v.get(0)) > 2 && (bank == null || v.get(9).isEmpty())), mode == null ? "Choose a payment mode" : num(v.get(1)) <= 0 ? "Invalid amount" : "Choose the bank and attach the proof");
            String id = next("R");
            Map<String, String> o = HomeActions.row(m, id, "REQUEST", amt(num(v.get(1))), bank == null ? "" : bank.get("BANKNAME"),
                    mode.get("NAME"), v.get(4), "2".equals(v.get(5)) ? rows("company").get(0).get("MEMBERID") : m.get("PARENTID"), v.get(3));
            o.putAll(rec("PAYMODEID", v.get(0), "FILE", v.get(9).isEmpty() ? "0" : "1", "FN", v.get(7), "FT", "." + v.get(8), "FI", v.get(9)));
            rows("topupreq").add(o);
            return ok("Topup request " + id + " of Rs. " + o.get("ORDERAMT") + " sent");
        });
        on("TopupRequestAction", r -> {
            List<String> v = r.values();
            Map<String, String> m = r.member(), o = row("topupreq", "ORDERID", v.get(0));
            failIf(o == null || !"0".equals(o.get("STATUS")) || !m.get("MEMBERID").equals(o.get("TOID")), "No pending request " + v.get(0));
            if ("9".equals(v.get(2))) {
                o.put("STATUS", "9");
                return ok("Request " + v.get(0) + " rejected");
            }
            Map<String, String> to = row("member", "MEMBERID", o.get("MEMBERID"));
            String wallet = "2".equals(o.get("WT")) ? "DMRBAL" : "BAL";
            double a = num(v.get(1));
            failIf(a <= 0 || a > num(m.get(wallet)), a <= 0 ? "Invalid amount" : "Insufficient balance");
            move(m, wallet, -a, "Topup request " + v.get(0) + " of " + to.get("MEMBERCODE"));
            move(to, wallet, a, "Topup request " + v.get(0) + " accepted by " + m.get("MEMBERCODE"));
            o.putAll(rec("STATUS", "1", "TOPUPAMT", amt(a), "TOPUPDATE", now(), "REMARKS", v.get(4)));
            if ("2".equals(o.get("PAYMODEID"))) {
                to.put("OS", amt(num(to.get("OS")) + a));
            }
            return money(m, "Request " + v.get(0) + " accepted: Rs. " + amt(a) + " sent to " + to.get("FIRM"));
        });
        on("GetTopupRequestReceipt", r -> {
            Map<String, String> m = r.member(), o = row("topupreq", "ORDERID", r.f("TRNNO"));
            failIf(o == null || !"1".equals(o.get("FILE")) || !(m.get("MEMBERID").equals(o.get("TOID")) || m.get("MEMBERID").equals(o.get("MEMBERID"))), "No proof attached to " + r.f("TRNNO"));
            return ok(pick(o, "FN", "FT", "FI"));
        });
        on("MemberVoucherEntry", r -> {
            List<String> v = r.values();
            Map<String, String> m = r.member(), from = MoneyActions.downlineMember(m, v.get(0));
            failIf(num(v.get(2)) <= 0, "Invalid amount");
            Map<String, String> vo = MoneyActions.voucher(m, from, amt(num(v.get(2))), v.get(1), v.get(4), v.get(5));
            vo.put("VOUCHERDATE", v.get(3).isEmpty() ? now() : v.get(3) + " 00:00:00");
            return ok("Voucher " + vo.get("VOUCHERNO") + " saved; outstanding of " + from.get("FIRM") + " is now Rs. " + from.get("OS"));
        });
        on("ComplaintRegister", r -> {
            List<String> v = r.values();
            Map<String, String> m = r.member(), type = row("complainttype", "ID", v.get(0));
            failIf(type == null || v.size() < 2 || v.get(1).isEmpty(), "Choose the complaint type and describe the problem");
            String id = next("");
            rows("complaint").add(rec("COMPLAINTID", id, "COMPLAINTDATE", now(), "COMPLAINTTYPE", type.get("NAME"),
                    "DESCRIPTION", v.get(1), "STATUS", "Open", "REPLY", "", "MEMBERID", m.get("MEMBERID")));
            return ok("Complaint registered. Complaint id " + id);
        });
        on("GetComplaintStatus", r -> {
            String id = r.f("COMPLAINTID"), date = r.f("COMPLAINTDATE"), me = r.member().get("MEMBERID");
            List<Object> out = new ArrayList<>();
            for (Map<String, String> c : rows("complaint")) {
                if (me.equals(c.get("MEMBERID")) && (id.isEmpty() || id.equals(c.get("COMPLAINTID")))
                        && (date.isEmpty() || between(c.get("COMPLAINTDATE"), date, date))) {
                    out.add(pick(c, "COMPLAINTID", "COMPLAINTDATE", "COMPLAINTTYPE", "DESCRIPTION", "STATUS", "REPLY"));
                }
            }
            return list(out);
        });
        on("WhatsAppRequest", r -> {
            Map<String, String> m = r.member();
            String text = r.f("MSG");
            failIf(text.isEmpty(), "Type a message");
            rows("chat").add(rec("MEMBERID", m.get("MEMBERID"), "FROM", "member", "MSGTEXT", text, "MSGDATE", now()));
            String answer = text.equalsIgnoreCase("formats")
                    ? "SMS formats (send to " + rows("company").get(0).get("SMSTO") + "):\\nRecharge: <operator code> <mobile> <amount> <PIN>\\n"
                    + "Balance: BAL <PIN>\\nStatus: STATUS <transaction no.> <PIN>"
                    : "Thank you, " + m.get("FNAME") + ". Your message is with our support team.";
            rows("chat").add(rec("MSGID", next("M"), "MEMBERID", m.get("MEMBERID"), "FROM", "support", "MSGTEXT", answer,
                    "MSGDATE", LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss")), "SENT", "1")); // delivered as this reply
            return ok(answer);
        });
        on("GetWhatsAppMessages", r -> {
            String me = r.member().get("MEMBERID");
            List<Object> out = new ArrayList<>();
            for (Map<String, String> c : rows("chat")) {
                if (me.equals(c.get("MEMBERID")) && "0".equals(c.get("SENT"))) {
                    c.put("SENT", "1");
                    out.add(pick(c, "MSGID", "MSGTEXT", "MSGDATE"));
                }
            }
            return list(out);
        });
        on("MemberEnquiry", r -> {
            List<String> v = r.values();
            failIf(v.size() < 5 || v.get(0).isEmpty() || !v.get(1).matches("\\d{10}"), "Enter your name and 10-digit mobile number");
            String id = next("E");
            rows("enquiry").add(rec("ID", id, "NAME", v.get(0), "MOBILE", v.get(1), "EMAIL", v.get(2), "CITY", v.get(3), "TYPE", v.get(4), "DATE", now()));
            return ok("Thank you, " + v.get(0) + ". Enquiry " + id + " is registered; we will call you on " + v.get(1) + ".");
        });
        on("MemberPhotoUpload", r -> {
            Map<String, String> m = r.member();
            failIf(r.f("IMG").isEmpty(), "Choose a photo");
            m.put("PHOTO", r.f("IMG").replaceAll("\\s", ""));
            return ok("Profile photo updated");
        });
        on("MemberKYCUpload", r -> {
            Map<String, String> m = r.member();
            if (!r.f("MEMBERID").isEmpty() && !r.f("MEMBERID").equals(m.get("MEMBERID")) && !r.f("MEMBERID").equals(m.get("LOGINID"))) {
                m = MoneyActions.downlineMember(m, r.f("MEMBERID"));
            }
            Map<String, String> k = rec("MEMBERID", m.get("MEMBERID"), "DATE", now());
            r.f.forEach((key, value) -> k.putIfAbsent(key, value.trim()));
            failIf(!k.values().stream().anyMatch(s -> s.length() > 100), "Attach at least one document");
            rows("kyc").add(k);
            return ok("KYC documents of " + m.get("FIRM") + " uploaded for verification");
        });
    }
}
