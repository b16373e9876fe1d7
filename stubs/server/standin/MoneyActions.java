package standin;

import static standin.HomeActions.downline;
import static standin.HomeActions.money;
import static standin.StandInServer.*;

import java.util.Map;

/** Stand-in actions that move money: recharges and bill payments, transfers and debits between members, redeeming discount. */
public class MoneyActions {

    public static void register() {
        on("MobileRecharge", r -> recharge(r, "1"));
        on("DTHRecharge", r -> recharge(r, "2"));
        on("PostPaidBillPay", r -> recharge(r, "3"));
        on("RedeemDiscount", r -> {
            Map<String, String> m = r.member();
            double a = num(r.f("AMOUNT"));
            failIf(a <= 0 || a > num(m.get("DISCOUNT")), "Amount must be between 0 and your discount " + m.get("DISCOUNT"));
            move(m, "DISCOUNT", -a, "Discount redeemed");
            move(m, "BAL", a, "Discount redeemed");
            return money(m, "Rs. " + amt(a) + " moved from discount to balance");
        });
        on("TopupTransfer", r -> {
            Map<String, String> m = r.member();
            Map<String, String> to = downlineMember(m, r.f("MEMBERCODE"));
            String wallet = "2".equals(r.f("WALLET")) ? "DMRBAL" : "BAL";
            double a = amount(r, m, wallet);
            String id = next("TP");
            move(m, wallet, -a, "Topup " + id + " to " + to.get("MEMBERCODE"));
            move(to, wallet, a, "Topup " + id + " from " + m.get("MEMBERCODE"));
            Map<String, String> t = HomeActions.row(to, id, "TOPUP", amt(a), "", "Transfer", "2".equals(r.f("WALLET")) ? "2" : "1",
                    m.get("MEMBERID"), "");
            t.put("TOPUPDATE", t.get("ORDERDATE"));
            t.put("STATUS", "1");
            rows("topupreq").add(t);
            if ("1".equals(r.f("VOUCHER"))) {
                voucher(m, to, amt(a), id, "Paid with topup " + id, r.f("WALLET"));
            } else {
                to.put("OS", amt(num(to.get("OS")) + a));
            }
            return money(m, "Topup " + id + " of Rs. " + amt(a) + " done to " + to.get("FIRM"));
        });
        on("MemberDebit", r -> {
            Map<String, String> m = r.member();
            Map<String, String> from = downlineMember(m, r.f("MEMBERCODE"));
            String wallet = "2".equals(r.f("WALLET")) ? "DMRBAL" : "BAL";
            double a = amount(r, from, wallet);
            String id = next("DB");
            move(from, wallet, -a, "Debit " + id + " by " + m.get("MEMBERCODE") + " " + r.f("REMARKS"));
            move(m, wallet, a, "Debit " + id + " from " + from.get("MEMBERCODE") + " " + r.f("REMARKS"));
            from.put("OS", amt(Math.max(0, num(from.get("OS")) - a)));
            rows("debit").add(rec("MEMBERID", from.get("MEMBERID"), "BYID", m.get("MEMBERID"), "AMOUNT", amt(a), "DATE", now(),
                    "REMARKS", r.f("REMARKS")));
            return money(m, "Rs. " + amt(a) + " debited from " + from.get("FIRM") + " (" + id + ")");
        });
    }

    /** A recharge or bill payment of service type 1 prepaid, 2 DTH, 3 postpaid: debit, commission, transaction. */
    static Map<String, Object> recharge(Req r, String type) {
        Map<String, String> m = r.member();
        String op = r.f("OPCODE"), cust = r.f("CUSTNO");
        Map<String, String> s = service(op);
        failIf(s == null || !type.equals(s.get("SERVICETYPE")), "Invalid operator " + op);
        if (!"2".equals(type) ? !cust.matches("\\d{10}") : cust.isEmpty()) {
            throw new Fail("Invalid " + ("2".equals(type) ? "customer id" : "mobile number") + " " + cust);
        }
        // Status "1" is passed for every recharge, so one that passes the checks is booked as
        // Success at once. No operator is contacted here, so this path never produces the Pending,
        // Failed or Refunded states that pay lists.
        Map<String, String> t = pay(m, s, cust, num(r.f("AMOUNT")), "1", "Recharge successful", true);
        return money(m, "Recharge of Rs. " + t.get("AMT") + " to " + cust + " successful. Transaction no. " + t.get("TRNNO"));
    }

    /**
     * Debits a payment to a service from the main balance (commission to discount when asked), records the transaction
     * (STATUSID 1 Success, 2 Pending, 3 Failed, 4 Refunded) that reports and status look-ups find, newest first.
     */
    public static Map<String, String> pay(Map<String, String> m, Map<String, String> s, String cust, double a, String status,
                                          String message, boolean commission) {
        failIf(a <= 0 || a > num(m.get("BAL")), a <= 0 ? "Invalid amount" : "Insufficient balance");
        double comm = commission ? Math.round(a * num(m.get("COMM"))) / 100.0 : 0;
        String trn = next("T");
        move(m, "BAL", -a, s.get("SERVICENAME") + " " + cust + " (" + trn + ")");
        if (comm > 0) {
            move(m, "DISCOUNT", comm, "Commission on " + trn);
        }
        Map<String, String> t = rec("TRNNO", trn, "MEMBERID", m.get("MEMBERID"), "SERNAME", s.get("SERVICENAME"), "CUSTNO", cust,
                "AMT", amt(a), "STATUS", new String[]{"", "Success", "Pending", "Failed", "Refunded"}[Integer.parseInt(status)],
                "STATUSID", status, "TRNDATE", now(), "OPRID", "OP" + trn.substring(1), "SERID", s.get("SERVICEID"),
                "SERTYPE", s.get("SERVICETYPE"), "OPRI", s.get("OPERATORID"), "RTDP", commission ? m.get("COMM") : "0",
                "RTDR", amt(comm), "STATUSMSG", message);
        rows("txn").add(0, t);
        return t;
    }

    /** The operator service by service id or SMS code, or null. */
    public static Map<String, String> service(String code) {
        for (Map<String, String> s : rows("service")) {
            if (code.equals(s.get("SERVICEID")) || code.equalsIgnoreCase(s.get("SMSCODE"))) {
                return s;
            }
        }
        return null;
    }

    /** The AMOUNT sent, refused unless above 0 and covered by the wallet. */
    static double amount(Req r, Map<String, String> m, String wallet) {
        double a = num(r.f("AMOUNT"));
        failIf(a <= 0, "Invalid amount");
        failIf(a > num(m.get(wallet)), "Insufficient balance");
        return a;
    }

    /** A member below m by member code, member id or mobile. */
    static Map<String, String> downlineMember(Map<String, String> m, String code) {
        for (Map<String, String> d : downline(m)) {
            if (code.equalsIgnoreCase(d.get("MEMBERCODE")) || code.equals(d.get("MEMBERID")) || code.equals(d.get("MOBNO"))) {
                return d;
            }
        }
        throw new Fail("No member " + code + " under you");
    }

    /** Changes a wallet (BAL, DMRBAL, DISCOUNT) of a member and writes the ledger line. */
    public static void move(Map<String, String> m, String wallet, double delta, String particulars) {
        m.put(wallet, amt(num(m.get(wallet)) + delta));
        rows("ledger").add(rec("MEMBERID", m.get("MEMBERID"), "WALLET", wallet, "TRNDATE", now(), "PARTICULARS", particulars,
                "CRAMT", amt(Math.max(0, delta)), "DRAMT", amt(Math.max(0, -delta)), "BALANCE", m.get(wallet)));
    }

    /** A payment received from a member (reduces its outstanding), as GetVoucherReport lists it. */
    public static Map<String, String> voucher(Map<String, String> by, Map<String, String> from, String amount, String ref,
                                              String remarks, String wallet) {
        Map<String, String> v = rec("VOUCHERNO", next("V"), "MEMBERCODE", from.get("MEMBERCODE"), "FIRMNAME", from.get("FIRM"),
                "VOUCHERDATE", now(), "REFNO", ref, "AMOUNT", amount, "REMARKS", remarks, "WALLET", wallet,
                "BYID", by.get("MEMBERID"), "MEMBERID", from.get("MEMBERID"));
        from.put("OS", amt(Math.max(0, num(from.get("OS")) - num(amount))));
        rows("voucher").add(v);
        return v;
    }
}
