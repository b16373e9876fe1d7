package com.obnoria.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norvalia.AppGlobals;
import com.norvalia.LoginHelper;
import com.norvalia.RequestBuilder;
import com.norvalia.data.ApiConfig;
import com.norvalia.listener.ComplaintListener;
import com.norvalia.listener.ServiceListCallback;
import com.norvalia.model.ServiceItem2;
import com.norvalia.request.ServiceListRequest;
import com.obnoria.HomePage;
import com.obnoria.R;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

/** Shared test helper: the web-service stand-in (stubs/server) once per JVM, logging in, waiting for Volley replies. */
public final class StandIn {

    private StandIn() {
    }

    /** Starts the stand-in on 127.0.0.1:443 (once per JVM; its state lives on between tests). */
    public static void start() {
        try {
            StandInServer.start();
        } catch (Exception e) {
            throw new IllegalStateException("stand-in did not start", e);
        }
    }

    /** Logs in through the app's own LoginHelper.login (as LoginActivity does); returns the STCODE the listener got. */
    public static String login(Context host, String loginId, String password) {
        start();
        AppGlobals.operatorList = null; // as after signing out: the home tiles are built for this member
        ApiConfig.setServiceUrl("https://www.shopservice.example/mRechargeWSA/");
        final String[] code = {null};
        new LoginHelper(host).login("DoLogin", "DoLogin", loginId, password,
                RequestBuilder.buildLoginRequest(loginId, password, "Robolectric", "15", "1.16", 0), new ComplaintListener() {
                    @Override
                    public void onResponse(String response) {
                        code[0] = response;
                    }
                });
        idleUntil(() -> code[0] != null);
        return code[0];
    }

    /** Logs the member in and taps his HomePage tile with this title; returns the screen it starts. */
    public static Intent homeTile(String loginId, String password, String title) {
        login(Robolectric.setupActivity(Activity.class), loginId, password);
        HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
        tapTile(home, title);
        return shadowOf(home).getNextStartedActivity();
    }

    /** Taps the HomePage tile with this title, the grid laid out tall enough to hold every tile. */
    public static void tapTile(HomePage home, String title) {
        RecyclerView grid = (RecyclerView) home.findViewById(R.id.gridView1);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 20000);
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            String text = ((TextView) grid.getChildAt(i).findViewById(R.id.item_text)).getText().toString();
            if (text.equals(title)) {
                grid.getChildAt(i).performClick();
                return;
            }
            shown.add(text);
        }
        throw new AssertionError(title + " not among " + shown);
    }

    /** Fills the local service table from GetServiceList, as HomePage does after the first login. */
    public static void loadServices(Context host) {
        final boolean[] done = {false};
        new ServiceListRequest(host, new ServiceListCallback() {
            @Override
            public void onServiceList(ArrayList<ServiceItem2> list) {
                done[0] = true;
            }
        }, "SERVICEID", "SERVICENAME", "SMSCODE", "SERVICETYPE", "SERVICEMODE", "OPERATORID", false).execute("GetServiceList");
        idleUntil(() -> done[0]);
    }

    /** Idles the main looper (PAUSED mode delivers replies there) until the condition holds; false after 10 s. */
    public static boolean idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }
}
