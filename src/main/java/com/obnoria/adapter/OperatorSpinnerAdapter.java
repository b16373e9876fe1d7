/*
 * Fills a spinner with service items, each row showing a name and a logo, while position 0 acts as
 * a prompt row with a fixed label and no icon. Both getView and getDropDownView go through
 * buildView, which inflates a fresh row on each call. For the logo it tries, in order, a drawable
 * bundled in the app, then a cached .jpg under the app folder, and otherwise a placeholder plus a
 * download request. The storage root for cached logos is chosen once, in the constructor.
 */
package com.obnoria.adapter;

import android.app.Activity;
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
import com.obnoria.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

@SuppressWarnings("rawtypes")
public class OperatorSpinnerAdapter extends ArrayAdapter {

	private Activity activity;
	ArrayList<ServiceItem2> items = null;
	int layoutResId;
	private BasePage mBasePage;
	private String imagePrefix;
	private File folder;
    /**
     * Holds the drawable id of the last row built; every buildView call for a row after 0
     * overwrites it, and it is 0 when no drawable of that name exists.
     */
    private int dwbImgResId;

	/**
	 * Instantiates a new service item adapter.
	 *
	 * @param context            the context
	 * @param textViewResourceId the text view resource id
	 * @param objects            the objects
	 */
	public OperatorSpinnerAdapter(Activity context, int textViewResourceId,
                                  ArrayList<ServiceItem2> objects, String imageprefix) {
		super(context, textViewResourceId, objects);
		activity = context;
		items = objects;
		layoutResId = textViewResourceId;
		mBasePage = new BasePage();
		imagePrefix = imageprefix;
		// Checked only at construction, so a later change in storage state does not move the
		// folder used for cached logos.
		if (mBasePage.isExternalStorageMounted()) {
			folder = Environment.getExternalStorageDirectory();
		} else {
			folder = Environment.getDataDirectory();
		}

	}

	public View buildView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = activity.getLayoutInflater();
		View row = inflater.inflate(layoutResId, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.icon = (ImageView) row.findViewById(R.id.spinnerimageIcon);
		holder.label = (TextView) row.findViewById(R.id.spinnerOperator);
		ServiceItem2 item = items.get(position);
		// items must still hold an entry at position 0, because it is fetched above even though
		// the prompt row shows none of its fields.
		if (position == 0) {
			holder.icon.setVisibility(View.GONE);
			holder.label.setText(activity.getResources().getString(R.string.lbl_operator));
		} else {
			holder.label.setText(item.getServiceName());
			// Example: with imagePrefix "op_" and image id 12, this points to <root>/<app
			// folder>/op_12.jpg, and the drawable lookup below uses the name op_12.
			File dwbImgFile = new File(folder.getAbsoluteFile() + "/"
					+ ApiConfig.getAppFolder() + "/" + imagePrefix + item.getImageId() + ".jpg");
			String lstrResName = imagePrefix + item.getImageId();

			// getIdentifier returns 0 when the app package has no drawable of that name, which
			// sends the row on to the cached-file checks below.
			dwbImgResId = activity.getResources().getIdentifier(lstrResName, "drawable",
					activity.getPackageName());
            if (dwbImgResId != 0 ) {

				Picasso.with(activity).load(dwbImgResId).fit().placeholder(R.drawable.imagenotavailable).error(R.drawable.imagenotavailable)
	                     .into(holder.icon);

            }else if (!dwbImgFile.exists()) {
                // no bundled or cached image: show the placeholder and fetch the logo
				try {
					Picasso.with(activity).load(R.drawable.imagenotavailable).fit().placeholder(R.drawable.imagenotavailable)
							.error(R.drawable.imagenotavailable).into(holder.icon);
                    // The download is requested each time this row is built while the file is
                    // absent; the row keeps the placeholder until it is built again after the file
                    // exists.
                    mBasePage.downloadServiceLogo(activity, item.getServiceId(), "0", "959");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
				Picasso.with(activity).load(dwbImgFile).fit().placeholder(R.drawable.imagenotavailable).error(R.drawable.imagenotavailable)
                        .into(holder.icon);
            }
        }
		return row;
	}

	/**
	 * Gets the item at.
	 *
	 * @param position the position
	 * @return the item at
	 */
	public ServiceItem2 getItemAt(int position) {
		return items.get(position);
	}

	/**
	 * Returns the same item as getItemAt; both throw IndexOutOfBoundsException for a position
	 * outside items.
	 */
	public ServiceItem2 getOperator(int position) {
		return getItemAt(position);
	}

	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getDropDownView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View view = buildView(position, convertView, parent);
		
		return view;
	}
	
	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = buildView(position, convertView, parent);
		
		return view;
	}

	static class ViewHolder {
		ImageView icon;
		TextView label;
	}
}
