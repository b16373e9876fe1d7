package standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obnoria.testsupport.StandIn;

import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import org.junit.Test;

/** The stand-in over plain HTTPS, on the app's own host names (hosts file + trust store from the build). */
public class StandInServerTest {

    static String post(String url, String contentType, String body) throws Exception {
        HttpsURLConnection c = (HttpsURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", contentType);
        try (OutputStream os = c.getOutputStream()) {
            os.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void formLoginAndSoapBalanceOnTheAppsHosts() throws Exception {
        StandIn.start();
        String login = "<MRREQ><REQTYPE>LOGIN</REQTYPE><MOBILENO></MOBILENO><SMSPWD></SMSPWD><LOGINID>9800000002</LOGINID>"
                + "<PASSWORD>dt@1234</PASSWORD><FLAG>1</FLAG></MRREQ>";
        String reply = post("https://www.recharge-portal.example/mRechargeWSA/service.asmx/DoLogin",
                "application/x-www-form-urlencoded; charset=UTF-8", "sRequest=" + URLEncoder.encode(login, "UTF-8"));
        assertTrue(reply, reply.contains("\"STCODE\":\"0\"") && reply.contains("\"RTLEVEL\":\"-1\""));

        String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\">"
                + "<soap:Header><NRSoapHeader xmlns=\"http://tempuri.org/\"><UserID>9800000002</UserID><Password>dt@1234</Password>"
                + "</NRSoapHeader></soap:Header><soap:Body><GetBalance xmlns=\"http://tempuri.org/\"><sRequest>"
                + URLEncoder.encode("<MRREQ><REQTYPE>BAL</REQTYPE></MRREQ>", "UTF-8") + "</sRequest></GetBalance></soap:Body></soap:Envelope>";
        reply = post("https://www.rechargeservice.example/mRechargeWSA/Service.asmx", "application/soap+xml", envelope);
        String json = reply.substring(reply.indexOf('{'), reply.lastIndexOf('}') + 1);
        assertEquals("{\"MRRESP\":{\"STCODE\":\"0\",\"STMSG\":{\"BALANCE\":\"20000.00\",\"DISCOUNT\":\"250.00\",\"OS\":\"1000.00\"}}}", json);
    }
}
