package standin;

import static standin.StandInServer.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Stand-in actions of the home screen and the drawer: balance, quick topup and the master lists. */
public class HomeActions {

    public static void register() {
        on("GetBalance", r -> ok(pick(r.member(), "BALANCE=BAL", "DISCOUNT", "OS")));
        on("QuickTopupRequest", r -> {
            Map<String, String> m = r.member();
            for (Map<String, String> o : rows("topupreq")) {
                failIf(o.get("MEMBERID").equals(m.get("MEMBERID")) && "QUICK".equals(o.get("KIND")) && "0".equals(o.get("STATUS")), "Quick topup request " + o.get("ORDERID") + " is still pending");
            }
            String id = next("Q");
            rows("topupreq").add(row(m, id, "QUICK", "0.00", "", "Quick topup", "1", m.get("PARENTID"), ""));
            return money(m, "Quick topup request " + id + " sent to your parent");
        });
        on("GetServiceList", r -> {
            r.member();
            List<Object> out = new ArrayList<>();
            for (Map<String, String> s : rows("service")) {
                out.add(pick(s, "SERVICEID", "SERVICENAME", "SMSCODE", "SERVICETYPE", "SERVICEMODE", "OPERATORID",
                        "PLANS_LINK", "UBSERVICES"));
            }
            return list(out);
        });
        on("GetMemberList", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, String> d : downline(r.member())) {
                Map<String, Object> row = pick(d, "FIRMNAME=FIRM", "MEMBERNAME=FNAME", "MOBILENO=MOBNO", "COMMISSION=COMM",
                        "BALANCE=BAL", "MEMBERID", "MEMBERCODE", "DMRBAL");
                row.put("MEMBERNAME", d.get("FNAME") + " " + d.get("LNAME"));
                out.add(row);
            }
            return list(out);
        });
        on("GetStateList", r -> table("state", "STID", "STNM"));
        on("GetPatternList", r -> table("pattern", "PATTERNID", "PATTERNNAME"));
        on("GetGroupList", r -> table("group", "GROUPID", "GROUPNAME"));
        on("GetPaymentMode", r -> {
            // a placeholder first row, as GetBankList has: the app takes row 0 as "no payment mode chosen"
            List<Object> out = new ArrayList<>(List.of(map("ID", "0", "NAME", "Select payment mode")));
            out.addAll((List<?>) table("paymode", "ID", "NAME").get("STMSG"));
            return ok(out);
        });
        on("GetNewsList", r -> texts(r, "news"));
        on("GetNotificationsList", r -> texts(r, "notification"));
    }

    static Map<String, Object> table(String table, String... keys) {
        List<Object> out = new ArrayList<>();
        for (Map<String, String> row : rows(table)) {
            out.add(pick(row, keys));
        }
        return list(out);
    }

    /** STMSG = the texts of the rows meant for everybody or for the calling member. */
    static Map<String, Object> texts(StandInServer.Req r, String table) {
        String id = r.member().get("MEMBERID");
        List<Object> out = new ArrayList<>();
        for (Map<String, String> row : rows(table)) {
            if (row.getOrDefault("MEMBERID", "").isEmpty() || id.equals(row.get("MEMBERID"))) {
                out.add(row.get("TEXT"));
            }
        }
        return list(out);
    }

    /** The members below m (children, their children…). */
    public static List<Map<String, String>> downline(Map<String, String> m) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> d : rows("member")) {
            if (d.get("PARENTID").equals(m.get("MEMBERID"))) {
                out.add(d);
                out.addAll(downline(d));
            }
        }
        return out;
    }

    /** A money-moving action's reply: message + the member's new balance, discount and outstanding. */
    public static Map<String, Object> money(Map<String, String> m, String message) {
        return ok(message, "BALANCE", m.get("BAL"), "DISCOUNT", m.get("DISCOUNT"), "OS", m.get("OS"));
    }

    /** A fund request row, as GetTopupRequestList shows it (STATUS 0 pending, 1 accepted, 9 rejected). */
    public static Map<String, String> row(Map<String, String> m, String id, String kind, String amount, String bank,
                                          String mode, String wallet, String to, String remarks) {
        return rec("FIRMNAME", m.get("FIRM"), "ORDERID", id, "ORDERAMT", amount, "MEMBERCODE", m.get("MEMBERCODE"),
                "TOPUPAMT", amount, "BANKNAME", bank, "PAYMENTMODE", mode, "DISCPER", "0.00", "DISCRS", "0.00",
                "ORDERDATE", now(), "WT", wallet, "WTN", "2".equals(wallet) ? "DMR Wallet" : "Main Wallet", "FILE", "0",
                "MEMBERID", m.get("MEMBERID"), "TOID", to, "KIND", kind, "STATUS", "0", "REMARKS", remarks);
    }
}
