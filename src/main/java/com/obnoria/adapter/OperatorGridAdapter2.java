/*
 * Lists the operators of one service as image-and-name cells and opens the matching recharge
 * screen on tap. The prefix passed to the constructor is prepended to the operator id to find a
 * bundled drawable, and it also picks the target activity. With no drawable, getView falls back to
 * a logo file cached under the folder named by ApiConfig. If that file is missing too, the row
 * shows a placeholder and BasePage is asked to download the logo; a later getView uses the file
 * once it exists.
 */
package com.obnoria.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvalia.BasePage;
import com.norvalia.data.ApiConfig;
import com.norvalia.model.ServiceItem2;
import com.obnoria.DTH;
import com.obnoria.ExpressRecharge;
import com.obnoria.Postpaid;
import com.obnoria.Prepaid;
import com.obnoria.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class OperatorGridAdapter2 extends ArrayAdapter<ServiceItem2> {
    private BasePage basePage;
    ArrayList<ServiceItem2> items = null;
    private File storageDir;
    int imageResId;
    /**
     * holder is a field that each getView call overwrites; it only carries the current row's
     * holder between steps of that call.
     */
    RowHolder holder = null;
    private String prefix = "";
    private File imageFile;
    private String resName;
    int layoutResId;

    Context context;

    public OperatorGridAdapter2(Context context, int layoutResourceId, ArrayList<ServiceItem2> items, String prefix) {
        super(context, layoutResourceId, items);
        this.layoutResId = layoutResourceId;
        this.context = context;
        this.items = items;
        this.prefix = prefix;

        basePage = new BasePage();

        // The storage root is chosen once, here: external storage when BasePage reports it
        // mounted, otherwise the data directory. Every cached logo path is built under it.
        storageDir = basePage.isExternalStorageMounted() ? Environment.getExternalStorageDirectory() : Environment.getDataDirectory();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;

        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(layoutResId, parent, false);

            holder = new RowHolder();
            holder.text = (TextView) row.findViewById(R.id.item_text);
            holder.image = (ImageView) row.findViewById(R.id.item_image);
            row.setTag(holder);
        } else {
            holder = (RowHolder) row.getTag();
        }

        ServiceItem2 obj_item = items.get(position);

        holder.text.setText(obj_item.getServiceName());

        // For example, service id 7 with folder name logos gives <storageDir>/logos/7.jpg.
        imageFile = new File(storageDir.getAbsoluteFile()
                + "/" + ApiConfig.getFolderName()
                + "/" + obj_item.getServiceId() + ".jpg");

        // For example, prefix "pr" and operator id "12" give the resource name pr12.
        resName = prefix + obj_item.getOperatorId();

        // getIdentifier returns 0 when this package has no drawable of that name, which sends the
        // row to the file fallback below.
        imageResId = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());

        // Bundled drawable first, then a cached file, else a placeholder while the image is fetched
        if (imageResId != 0) {
            Picasso.with(context).load(imageResId).resize(100, 100).centerInside().placeholder(R.drawable.imagenotavailable).error(R.drawable.imagenotavailable).into(holder.image);
        } else {
            if (!imageFile.exists()) {
                try {

                    Picasso.with(context).load(R.drawable.imagenotavailable).resize(100, 100).centerInside().placeholder(R.drawable.imagenotavailable).error(R.drawable.imagenotavailable).into(holder.image);

                    // The download is requested on every bind of a row whose file is still
                    // missing. The placeholder stays until the row is bound again after the file
                    // is written.
                    basePage.downloadServiceLogo(context, obj_item.getServiceId(), "0",
                            "960");
                } catch (Exception ex) {
                    // Errors from the download call are only printed, and the row keeps the
                    // placeholder.
                    ex.printStackTrace();
                }
            } else {
                Picasso.with(context).load(imageFile).resize(100, 100).centerInside().placeholder(R.drawable.imagenotavailable).error(R.drawable.imagenotavailable).into(holder.image);
            }
        }

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = null;
                // The position here is the one captured when this row was bound.
                final String oprId = items.get(position).getOperatorId();
                // The prefix is compared case-insensitively: "pr" opens Prepaid, "ex" opens
                // ExpressRecharge, "po" opens Postpaid, and any other value, empty included, opens
                // DTH.
                if (prefix.equalsIgnoreCase("pr"))
                    i = new Intent(context, Prepaid.class);
                else if (prefix.equalsIgnoreCase("ex"))
                    i = new Intent(context, ExpressRecharge.class);
                 else if (prefix.equalsIgnoreCase("po"))
                    i = new Intent(context, Postpaid.class);
                else
                    i = new Intent(context, DTH.class);

                // The target screen receives the operator id and this row's grid position.
                i.putExtra("oprid", oprId);
                i.putExtra("position", position);
                // The hosting activity finishes after the start, so it is no longer on the back
                // stack.
                context.startActivity(i);
                ((Activity) context).finish();
            }
        });
        return row;
    }

    private static class RowHolder {
        ImageView image;
        TextView text;
    }
}
