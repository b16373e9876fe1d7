package standin;

import static standin.StandInServer.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Stand-in report and look-up actions over the recorded transactions, ledger lines, topups and vouchers. */
public class ReportActions {

    static final String[] REPORT = {"TRNNO", "TRNDATE", "CUSTOMERMOBILE=CUSTNO", "AMOUNT=AMT", "STATUSTEXT=STATUS",
            "SERVICENAME=SERNAME", "SERVICEID=SERID", "SERVICETYPE=SERTYPE", "OPRID", "OPRI", "STATUSMSG", "RTDP", "RTDR"};

    public static void register() {
        on("GetLastRecharge", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, String> t : txns(r.member())) {
                if (out.size() < 10) {
                    out.add(pick(t, "TRNNO", "SERNAME", "CUSTNO", "AMT", "STATUS", "TRNDATE", "OPRID", "SERID", "SERTYPE",
                            "OPRI", "RTDP", "RTDR", "STATUSMSG"));
                }
            }
            return list(out);
        });
        on("GetTransactionReport", r -> report(r, false));
        on("UB_TransactionReport", r -> report(r, true));
        on("GetTransactionStatus", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, String> t : txns(r.member())) {
                if (t.get("TRNNO").equalsIgnoreCase(r.f("TRNNO")) || t.get("CUSTNO").equals(r.f("CUSTOMERMOBILE"))) {
                    out.add(pick(t, java.util.Arrays.copyOf(REPORT, 10)));
                }
            }
            failIf(out.isEmpty(), "No transaction found");
            return ok(out);
        });
        on("GetMemberLedger", r -> ledger(r, "2".equals(r.f("WALLET")) ? "DMRBAL" : "BAL"));
        on("GetMemberDiscLedger", r -> ledger(r, "DISCOUNT"));
        on("GetTopupList", r -> {
            Map<String, String> m = r.member();
            List<Object> out = new ArrayList<>();
            double total = 0;
            for (Map<String, String> t : rows("topupreq")) {
                if (m.get("MEMBERID").equals(t.get("TOID")) && "1".equals(t.get("STATUS"))
                        && (r.f("MEMBERCODE").isEmpty() || r.f("MEMBERCODE").equalsIgnoreCase(t.get("MEMBERCODE")))
                        && between(t.get("TOPUPDATE"), r.f("FROMDATE"), r.f("TODATE"))) {
                    out.add(pick(t, "FIRMNAME", "MEMBERCODE", "ORDERDATE", "ORDERAMT", "PAYMENTMODE", "TOPUPDATE", "TOPUPAMT", "WTN"));
                    total += num(t.get("TOPUPAMT"));
                }
            }
            Map<String, Object> reply = list(out);
            reply.put("TOTALAMT", amt(total));
            return reply;
        });
        on("GetTopupRequestList", r -> {
            Map<String, String> m = r.member();
            List<Object> out = new ArrayList<>();
            for (Map<String, String> t : rows("topupreq")) {
                if (m.get("MEMBERID").equals(t.get("TOID")) && "0".equals(t.get("STATUS"))) {
                    out.add(pick(t, "FIRMNAME", "ORDERID", "ORDERAMT", "MEMBERCODE", "TOPUPAMT", "BANKNAME", "PAYMENTMODE",
                            "DISCPER", "DISCRS", "ORDERDATE", "WT", "WTN", "FILE"));
                }
            }
            return list(out);
        });
        on("GetVoucherReport", r -> {
            Map<String, String> m = r.member();
            String who = r.f("MEMBERID");
            List<Object> out = new ArrayList<>();
            for (Map<String, String> v : rows("voucher")) {
                if (m.get("MEMBERID").equals(v.get("BYID")) && between(v.get("VOUCHERDATE"), r.f("FROMDATE"), r.f("TODATE"))
                        && (who.isEmpty() || who.equals(v.get("MEMBERID")) || who.equalsIgnoreCase(v.get("MEMBERCODE")))) {
                    out.add(pick(v, "VOUCHERNO", "MEMBERCODE", "FIRMNAME", "VOUCHERDATE", "REFNO", "AMOUNT", "REMARKS"));
                }
            }
            return list(out);
        });
        on("GetMemberOutstanding", r -> {
            Map<String, String> m = r.member();
            String code = r.f("MEMBERCODE"), wallet = "2".equals(r.f("WALLET")) ? "DMRBAL" : "BAL";
            List<Object> out = new ArrayList<>();
            for (Map<String, String> d : HomeActions.downline(m)) {
                if (code.isEmpty() || code.equalsIgnoreCase(d.get("MEMBERCODE")) || code.equals(d.get("MEMBERID"))) {
                    Map<String, Object> row = pick(d, "MEMBERID", "MEMBERCODE", "FIRMNAME=FIRM", "OUTSTANDING=OS", "BALANCE=" + wallet);
                    row.put("REFILL", sum("topupreq", "TOPUPAMT", "MEMBERID", d, "TOID", m, "STATUS", "1"));
                    row.put("RECEIVED", sum("voucher", "AMOUNT", "MEMBERID", d, "BYID", m, null, null));
                    row.put("DEBIT", sum("debit", "AMOUNT", "MEMBERID", d, "BYID", m, null, null));
                    out.add(row);
                }
            }
            return list(out);
        });
        on("GetBankList", r -> {
            Map<String, String> m = r.member();
            String owner = "2".equals(r.f("WALLETID")) ? m.get("PARENTID") : rows("company").get(0).get("MEMBERID");
            List<Object> out = new ArrayList<>();
            out.add(map("BANKID", "0", "BANKNAME", "Select bank", "ACNO", ""));
            for (Map<String, String> b : rows("bank")) {
                if (owner.equals(b.get("OWNER"))) {
                    out.add(pick(b, "BANKID", "BANKNAME", "ACNO"));
                }
            }
            return out.size() > 1 ? ok(out) : list(new ArrayList<>());
        });
    }

    /** The member's transactions, newest first. */
    static List<Map<String, String>> txns(Map<String, String> m) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> t : rows("txn")) {
            if (m.get("MEMBERID").equals(t.get("MEMBERID"))) {
                out.add(t);
            }
        }
        return out;
    }

    /** Transactions between FROMDATE and TODATE, of the service OPERATORID ("" all) and STATUSID ("" all, 1 Success, 2 Pending, 3 Failed, 4 Refunded). */
    static Map<String, Object> report(Req r, boolean utility) {
        String op = r.f("OPERATORID"), st = r.f("STATUSID");
        List<Object> out = new ArrayList<>();
        for (Map<String, String> t : txns(r.member())) {
            Map<String, String> s = row("service", "SERVICEID", t.get("SERID"));
            if (between(t.get("TRNDATE"), r.f("FROMDATE"), r.f("TODATE")) && (op.isEmpty() || op.equals(t.get("SERID")))
                    && (st.isEmpty() || st.equals(t.get("STATUSID"))
                    || st.equalsIgnoreCase(t.get("STATUS"))) && utility == (s != null && "1".equals(s.get("UBSERVICES")))) {
                out.add(pick(t, REPORT));
            }
        }
        return list(out);
    }

    /** Ledger lines of one wallet of the member (or of the downline member MEMBERID) between the dates. */
    static Map<String, Object> ledger(Req r, String wallet) {
        Map<String, String> m = r.member();
        if (!r.f("MEMBERID").isEmpty() && !r.f("MEMBERID").equals(m.get("MEMBERID"))) {
            m = MoneyActions.downlineMember(m, r.f("MEMBERID"));
        }
        List<Object> out = new ArrayList<>();
        for (Map<String, String> l : rows("ledger")) {
            if (m.get("MEMBERID").equals(l.get("MEMBERID")) && wallet.equals(l.get("WALLET"))
                    && between(l.get("TRNDATE"), r.f("FROMDATE"), r.f("TODATE"))) {
                out.add(pick(l, "TRNDATE", "PARTICULARS", "CRAMT", "DRAMT", "BALANCE"));
            }
        }
        return list(out);
    }

    /** Sum of a column over rows whose key1 is member a's id and key2 member b's id (and key3 = value3 when given). */
    static String sum(String table, String col, String k1, Map<String, String> a, String k2, Map<String, String> b, String k3, String v3) {
        double s = 0;
        for (Map<String, String> t : rows(table)) {
            if (a.get("MEMBERID").equals(t.get(k1)) && b.get("MEMBERID").equals(t.get(k2)) && (k3 == null || v3.equals(t.get(k3)))) {
                s += num(t.get(col));
            }
        }
        return amt(s);
    }
}
