/*
 * Delivers the loaded DthOffer packs to the caller as a list.
 */
package com.norvalia.callback;

import java.util.ArrayList;
import com.norvalia.common.DthOffer;

public interface OfferCallback {
    void onOffersLoaded(ArrayList<DthOffer> offers);
}

