package com.ecommerce.modulelib;

import android.app.Activity;
import android.widget.Toast;

/**
 * Stand-in for the launcher of the separate e-commerce module (shop and product-order status),
 * which is not part of this tree. Both entries only tell the user that the module is not installed.
 */
public class ECommerceLauncher {

    public static void launch(Activity activity) {
        Toast.makeText(activity, "The e-commerce module is not installed", Toast.LENGTH_SHORT).show();
    }

    public static void openOrderStatus(Activity activity) {
        Toast.makeText(activity, "The e-commerce module is not installed", Toast.LENGTH_SHORT).show();
    }
}
