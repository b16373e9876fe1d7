package standin;

import static standin.HomeActions.money;
import static standin.MoneyActions.pay;
import static standin.MoneyActions.service;
import static standin.StandInServer.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** Stand-in actions of the service screens: plans, DTH info, logos, DTH activation, utility and offline bills, discounts. */
public class ServiceActions {

    public static void register() {
        on("GetPrepaidROffer_Dynamic", r -> {
            Map<String, String> s = known(r.f("SERID"));
            if (!r.f("MOBILE").matches("\\d{10}")) {
                throw new Fail("Invalid mobile number");
            }
            List<Object> out = new ArrayList<>();
            for (String plan : s.getOrDefault("PLANS", "").split(";")) {
                if (plan.contains(":")) {
                    out.add(map("RS", plan.split(":")[0], "DESC", plan.split(":", 2)[1]));
                }
            }
            return list(out);
        });
        on("GetDTHInfo_Dynamic", r -> {
            Map<String, String> s = known(r.f("SERID"));
            for (Map<String, String> c : rows("dthcustomer")) {
                if (c.get("SERID").equals(s.get("SERVICEID")) && c.get("CUSTNO").equals(r.f("MOBILE"))) {
                    return ok(pick(c, "AMT", "F1=NAME", "F2=PLAN", "F3=STATUS", "F4=NEXTDUE", "F5=CITY", "F6=CUSTNO"));
                }
            }
            throw new Fail("No subscriber " + r.f("MOBILE") + " with " + s.get("SERVICENAME"));
        });
        on("GetServiceLogo", r -> {
            Map<String, String> s = known(r.f("SID"));
            BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
            for (int i = 0; i < 32 * 32; i++) {
                img.setRGB(i % 32, i / 32, Color.HSBtoRGB(Integer.parseInt(s.get("SERVICEID")) / 9f, 0.7f, 0.9f));
            }
            ByteArrayOutputStream jpg = new ByteArrayOutputStream();
            ImageIO.write(img, "jpg", jpg);
            return ok(map("LOGO", Base64.getEncoder().encodeToString(jpg.toByteArray())));
        });
        on("DA_GetBCLList", r -> {
            known(r.f("OPCODE"));
            return ok(map("BOXTYPE", HomeActions.table("boxtype", "ID", "NAME").get("STMSG"),
                    "CONNTYPE", HomeActions.table("conntype", "CODE", "NAME").get("STMSG"),
                    "LANGUAGE", HomeActions.table("language", "NAME").get("STMSG")));
        });
        on("DA_GetOfferList", r -> {
            String op = known(r.f("OPCODE")).get("SERVICEID");
            List<Object> out = new ArrayList<>();
            for (Map<String, String> o : rows("dthoffer")) {
                if (o.get("SERID").equals(op) && o.get("BOXTYPEID").equals(r.f("BOXTYPEID")) && o.get("CONNTYPE").equals(r.f("CONNTYPE"))) {
                    out.add(pick(o, "OID", "ONM", "AMT", "RTD"));
                }
            }
            return list(out);
        });
        on("DA_NewConnection", r -> {
            List<String> v = r.values();
            Map<String, String> m = r.member(), s = known(v.get(0)), o = row("dthoffer", "OID", v.get(4));
            int n = (int) num(v.get(5));
            if (o == null || !o.get("SERID").equals(s.get("SERVICEID")) || n < 1 || n > 5 || v.get(6).isEmpty()
                    || !v.get(7).matches("\\d{10}")) {
                throw new Fail(o == null ? "Choose an offer" : n < 1 || n > 5 ? "1 to 5 connections" : "Enter the customer's name and mobile");
            }
            Map<String, String> t = pay(m, s, v.get(7), num(o.get("AMT")) * n, "2", "New connection: " + o.get("ONM") + " x" + n
                    + ", " + v.get(3) + ", " + v.get(6) + ", " + v.get(8) + " " + v.get(9), false);
            return money(m, "New connection request " + t.get("TRNNO") + " registered");
        });
        on("OfflineBillPay", r -> {
            List<String> v = r.values();
            Map<String, String> m = r.member(), s = known(v.get(0));
            failIf(v.get(1).isEmpty(), "Enter the customer id");
            Map<String, String> t = pay(m, s, v.get(1), num(v.get(6)), "2", "Bill " + v.get(2) + " of " + v.get(3), false);
            return money(m, "Bill payment " + t.get("TRNNO") + " of Rs. " + t.get("AMT") + " accepted; it is pending");
        });
        on("GetOfflineTransactionReport", r -> {
            String op = r.f("OPERATORID"), st = r.f("STATUSID");
            List<Object> out = new ArrayList<>();
            for (Map<String, String> t : ReportActions.txns(r.member())) {
                if ("1".equals(row("service", "SERVICEID", t.get("SERID")).get("UBSERVICES"))
                        && between(t.get("TRNDATE"), r.f("FROMDATE"), r.f("TODATE"))
                        && (op.isEmpty() || op.equals(t.get("SERID"))) && (st.isEmpty() || st.equals(t.get("STATUSID")))) {
                    out.add(pick(t, "TRNNO", "TRNDATE", "SERVICENAME=SERNAME", "CUSTOMERNO=CUSTNO", "AMOUNT=AMT", "STATUS",
                            "REMARKS=STATUSMSG"));
                }
            }
            return list(out);
        });
        on("GetDiscountMatrix", r -> {
            Map<String, String> m = r.member();
            List<Object> out = new ArrayList<>();
            for (Map<String, String> s : rows("service")) {
                if (!"1".equals(s.get("UBSERVICES"))) {
                    out.add(map("SERVICENAME", s.get("SERVICENAME"), "DISCOUNT", m.get("COMM"), "DISCOUNTTYPE", "%"));
                }
            }
            return list(out);
        });
        on("UB_GetFieldList", r -> {
            Map<String, Object> reply = list(fields(known(r.f("SERID"))));
            reply.put("ISVBE", row("service", "SERVICEID", r.f("SERID")).getOrDefault("ISVBE", "0"));
            return reply;
        });
        on("UB_GetMasterList", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, String> c : rows("choice")) {
                if (c.get("FLDID").equals(r.f("FLDID"))) {
                    out.add(pick(c, "DF", "VF"));
                }
            }
            return list(out);
        });
        on("UB_VerifyBill", r -> {
            Map<String, String> b = bill(known(r.f("SERID")), r.f("BILLDATA"));
            return ok(map("Customer-Name", b.get("NAME"), "Bill-Amount", b.get("AMT"), "Due-Date", b.get("DUEDATE")), "BAMT", b.get("AMT"));
        });
        on("UB_BillPayment", r -> {
            List<String> v = r.values();
            Map<String, String> m = r.member(), s = known(v.get(0)), b = bill(s, v.get(1));
            double a = 0;
            for (Map<String, Object> f : fields(s)) {
                String value = value(v.get(1), (String) f.get("FLDID"));
                failIf("1".equals(f.get("ISMND")) && value.isEmpty(), "Enter " + f.get("FLDNAME"));
                a = "1".equals(f.get("ISAF")) ? num(value) : a;
            }
            Map<String, String> t = pay(m, s, b.get("CONSUMER"), a, "1", "Bill paid for " + b.get("NAME"), false);
            b.put("AMT", amt(Math.max(0, num(b.get("AMT")) - a)));
            return money(m, "Bill payment " + t.get("TRNNO") + " of Rs. " + t.get("AMT") + " successful");
        });
    }

    static Map<String, String> known(String code) {
        Map<String, String> s = service(code);
        failIf(s == null, "Invalid operator " + code);
        return s;
    }

    static List<Map<String, Object>> fields(Map<String, String> s) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, String> f : rows("field")) {
            if (f.get("SERID").equals(s.get("SERVICEID"))) {
                out.add(pick(f, "FLDID", "FLDNAME", "FLDTYPE", "MAXLEN", "ISPF", "ISAF", "ISMND"));
            }
        }
        return out;
    }

    /** The value of one field in bill data "FLDID|value$FLDID|value…". */
    static String value(String billData, String fieldId) {
        for (String part : billData.split("\\$")) {
            if (part.startsWith(fieldId + "|")) {
                return part.substring(fieldId.length() + 1).trim();
            }
        }
        return "";
    }

    /** The seeded bill whose consumer number is the service's primary field (ISPF 1) in the bill data. */
    static Map<String, String> bill(Map<String, String> s, String billData) {
        for (Map<String, Object> f : fields(s)) {
            Map<String, String> b = "1".equals(f.get("ISPF")) ? row("bill", "CONSUMER", value(billData, (String) f.get("FLDID"))) : null;
            if (b != null && b.get("SERID").equals(s.get("SERVICEID"))) {
                return b;
            }
        }
        throw new Fail("No bill found for these details");
    }
}
