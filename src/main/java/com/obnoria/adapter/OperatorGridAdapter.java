/*
 * Drives a RecyclerView grid of home-menu entries, each showing a title and image from a
 * MenuEntry. A tap is routed by comparing the tapped entry's title, in branch order, with string
 * resources, the literal "Support" and ResponseHandler's chat title, so the first match wins. Most
 * matches open an activity and finish the hosting one. Others show the redeem dialog or a "Coming
 * Soon" toast, launch the e-commerce module, or fetch top-up requests over the network before
 * navigating. The context must be an Activity, because several branches cast it.
 */
package com.obnoria.adapter;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvalia.BasePage;
import com.norvalia.OSerDynamicOpt;
import com.norvalia.model.MenuEntry;
import com.norvalia.model.ResponseHandler;
import com.norvalia.model.TopupItem;
import com.norvalia.callback.TopupListCallback;
import com.norvalia.request.TopupRequest2;
import com.ecommerce.modulelib.ECommerceLauncher;
import com.obnoria.Chat_main_Activity;
import com.obnoria.ComplaintRegister;
import com.obnoria.ComplaintStatus;
import com.obnoria.ContactUs;
import com.obnoria.DTHActivation_connection;
import com.obnoria.KYCUpload;
import com.obnoria.MoneyTransferHome;
import com.obnoria.NTDMTHomePage;
import com.obnoria.NotificationList;
import com.obnoria.OfflineServicesOption;
import com.obnoria.OperatorGrid;
import com.obnoria.R;
import com.obnoria.RedeemDiscountDialogFragment;
import com.obnoria.Registration;
import com.obnoria.ReportList;
import com.obnoria.TopupRequest;
import com.obnoria.TopupRequestList;
import com.obnoria.TopupTransfer;
import com.obnoria.TransactionStatus;
import com.obnoria.VoucherEntry;
import com.obnoria.VoucherReportsInput;
import com.obnoria.memberdebit;
import com.obnoria.settingList;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;

public class OperatorGridAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<MenuEntry> menuItems;


    public OperatorGridAdapter(Context context, ArrayList<MenuEntry> menuItems) {
        this.context = context;
        this.menuItems = menuItems;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only one view type exists; viewType is passed through, but createMenuViewHolder ignores
        // it and always inflates gridview_row.
        return createMenuViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createMenuViewHolder, so each is a MenuViewHolder.
        bindMenuViewHolder((MenuViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // The count reads the list given to the constructor directly.
        return menuItems.size();
    }
    public MenuViewHolder createMenuViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false lets the row take layout params from the grid
        // while RecyclerView adds the view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.gridview_row, parent, false);

        return new MenuViewHolder(v);
    }

    public void bindMenuViewHolder(final MenuViewHolder holder, int position) {

        final MenuEntry menuItem = menuItems.get(position);
        holder.itemText.setText(menuItem.getTitle());
        holder.itemImage.setImageResource(menuItem.getImageResId());

        // A new listener is set on every bind and replaces the one left by the item this holder
        // showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The entry is looked up at click time through getAdapterPosition instead of the
                // bound position, so it matches where the holder sits now if items moved after
                // binding.
                MenuEntry entryItem = menuItems.get(holder.getAdapterPosition());
                String text = entryItem.getTitle();

                // i stays null for the branches that return early; only branches that reach
                // startActivity assign it.
                Intent i = null;
                FragmentManager manager;

                if (text.equals(context.getResources().getString(R.string.lbl_postpaid))) {
                    i = new Intent(context, OperatorGrid.class);
                    // OperatorGrid reads the TAG extra to know which service to list. Postpaid,
                    // prepaid and dth pass fixed keys, while express passes its localized resource
                    // string.
                    i.putExtra("TAG", "postpaid");

                } else if (text.equals(context.getResources().getString(R.string.lbl_prepaid))) {
                    i = new Intent(context, OperatorGrid.class);
                    i.putExtra("TAG", "prepaid");

                } else if (text.equals(context.getResources().getString(R.string.lbl_express))) {
                    i = new Intent(context, OperatorGrid.class);
                    i.putExtra("TAG", context.getResources().getString(R.string.lbl_express));

                } else if (text.equals(context.getResources().getString(R.string.lbl_dth))) {
                    i = new Intent(context, OperatorGrid.class);
                    i.putExtra("TAG", "dth");

                } else if (text.equals(context.getResources().getString(R.string.txt_reports))) {
                    i = new Intent(context, ReportList.class);

                } else if (text.equals(context.getResources().getString(R.string.txt_complaint))) {
                    i = new Intent(context, ComplaintRegister.class);

                } else if (text.equals(context.getResources().getString(R.string.txt_mdebit))) {
                    i = new Intent(context, memberdebit.class);

                } else if (text.equals(context.getResources().getString(R.string.txt_complaint_status))) {
                    i = new Intent(context, ComplaintStatus.class);

                } else if (text.equals(context.getResources().getString(R.string.txt_Registration))) {
                    i = new Intent(context, Registration.class);

                } else if (text.equals(context.getResources().getString(R.string.txt_topup))) {
                    i = new Intent(context, TopupTransfer.class);

                } else if (text.equals(context.getResources().getString(R.string.txt_voucher))) {
                    i = new Intent(context, VoucherEntry.class);

                } else if (text.equals(context.getResources().getString(R.string.trnstatus))) {
                    i = new Intent(context, TransactionStatus.class);

                } else if (text.equals("Support")) {
                    i = new Intent(context, ContactUs.class);
                    i.putExtra("tag", "support");

                } else if (text.equals(context.getResources().getString(R.string.txt_vouchersummary))) {
                    i = new Intent(context, VoucherReportsInput.class);
                    i.putExtra("activity_name", "Homepage");
                }else if (text.equals(context.getResources().getString(R.string.offlineservices))) {
                    i = new Intent(context, OSerDynamicOpt.class);

                }else if (text.equals(context.getResources().getString(R.string.setting))) {
                    i = new Intent(context, settingList.class);

                }else if (text.equals(context.getResources().getString(R.string.topuprequest))) {
                    i = new Intent(context, TopupRequest.class);
                } else if (text.equals(ResponseHandler.getChatMenuTitle())) {
                    i = new Intent(context, Chat_main_Activity.class);
                } else if(text.equals(context.getResources().getString(R.string.redeem))){
                    // The redeem dialog opens over the current activity, which stays open; hence
                    // the return before the common startActivity and finish.
                    manager = ((Activity) context).getFragmentManager();
                    RedeemDiscountDialogFragment dialog=new RedeemDiscountDialogFragment();
                    dialog.show(manager, "dialog");
                    return;

                } else if(text.equalsIgnoreCase(context.getResources().getString(R.string.topuprequestlist))){
                    loadTopupRequests(context);
                    return;
                } else if(text.equals(context.getResources().getString(R.string.bus_st)) ||
                        text.equals(context.getResources().getString(R.string.bus_private))){
                    // These entries only show a toast, and the current activity stays open.
                    Toast.makeText(context, "Coming Soon", Toast.LENGTH_LONG).show();
                    return;
                } else if(text.equals(context.getResources().getString(R.string.dth_activation))){
                    i = new Intent(context,DTHActivation_connection.class);
                } else if(text.equals(context.getResources().getString(R.string.flightbooking)) ||
                        text.equals(context.getResources().getString(R.string.hotelbooking))){
                    Toast.makeText(context, "Coming Soon", Toast.LENGTH_LONG).show();
                    return;
                } else if(text.equals(context.getResources().getString(R.string.mtransfer))){
                    i = new Intent(context,NTDMTHomePage.class);
                } else if(text.equals(context.getResources().getString(R.string.mtransfer_eko))){
                    i = new Intent(context, MoneyTransferHome.class);
                } else if(text.equals(context.getResources().getString(R.string.offline_billpay))){
                    i = new Intent(context, OfflineServicesOption.class);

                } else if(text.equals(context.getResources().getString(R.string.irctc_booking)) ||
                    text.equals(context.getResources().getString(R.string.movie_booking))){
                    Toast.makeText(context, "Coming Soon", Toast.LENGTH_LONG).show();
                    return;

                } else if(text.equals(context.getResources().getString(R.string.ecommerce))){
                    // The e-commerce module launches from the activity itself, so this branch
                    // skips the common startActivity and finish.
                    ECommerceLauncher.launch((Activity) context);
                    return;
                }  else if(text.equals(context.getResources().getString(R.string.kyc_upload))){
                    i = new Intent(context, KYCUpload.class);
                } else if(text.equals(context.getResources().getString(R.string.notification_txt)) ){
                    i = new Intent(context, NotificationList.class);
                } else return;

                // Each navigation replaces the current screen: the new activity starts and the
                // hosting one finishes, so it is no longer on the back stack.
                context.startActivity(i);
                ((Activity) context).finish();
            }
        });
    }

    /**
     * Requests the top-up request list and opens TopupRequestList only when ResponseHandler
     * reports status "0".
     */
    private void loadTopupRequests(final Context context) {
        try {
            // With no internet available, only the checkinternet message is shown and no request
            // is made.
            if (BasePage.isInternetAvailable(context)) {
                final TopupRequest2 topupRequest2 = new TopupRequest2(context,new TopupListCallback() {
                    @Override
                    public void onResult(ArrayList<TopupItem> orderentry) {

                        // The outcome is decided from ResponseHandler's status rather than from
                        // the list the callback receives. Status "0" opens TopupRequestList and
                        // finishes this activity; any other status shows ResponseHandler's message
                        // with the error icon.
                        if (ResponseHandler.getStatus().equals("0")) {
                            Intent i = new Intent(context, TopupRequestList.class);
                            context.startActivity(i);
                            ((Activity) context).finish();
                        } else {
                            BasePage.showMessage(context, ResponseHandler.getMessage(), R.drawable.error);
                        }
                    }
                }, "FIRMNAME", "ORDERID", "ORDERAMT",
                        "MEMBERCODE", "TOPUPAMT", "BANKNAME", "PAYMENTMODE", "DISCPER", "DISCRS", "ORDERDATE", "WT", "WTN");

                // Starts the request named GetTopupRequestList; the outcome arrives through the
                // callback above.
                topupRequest2.execute("GetTopupRequestList");
            } else {
                BasePage.showMessage(context, context.getResources().getString(R.string.checkinternet), R.drawable.error);
            }
        } catch (Exception ex) {
            // Any exception while setting up the request is printed and reported to Crashlytics
            // instead of propagating. The menu then stays as it is, with no message to the user.
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }
    }

    static class MenuViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        ImageView itemImage;
        TextView itemText;

        MenuViewHolder(View v) {
            super(v);
            // The row is stored in this class's own itemView field, which hides the superclass
            // field of the same name; both refer to v, and the click listener is set through this
            // one.
            itemView = v;
            itemText = (TextView) v.findViewById(R.id.item_text);
            itemImage = (ImageView) v.findViewById(R.id.item_image);
        }
    }
}
