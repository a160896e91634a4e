/*
 * Stand-in for the Mswipe WisePad SDK (com.mswipetech.wisepad.sdk), which no package registry
 * here serves. A card reader is a device and is not rebuilt: this only lets the project's code run.
 */
package com.mswipetech.wisepad.sdk.data;

import com.mswipetech.wisepad.sdk.device.MSWisepadDeviceControllerResponseListener.CARDSCHEMERRESULTS;

/** The card the reader read: chip, magnetic stripe or Amex stripe. */
public class CardData {
    private final CARDSCHEMERRESULTS cardSchemeResults;

    public CardData() {
        this(null);
    }

    public CardData(CARDSCHEMERRESULTS cardSchemeResults) {
        this.cardSchemeResults = cardSchemeResults;
    }

    public CARDSCHEMERRESULTS getCardSchemeResults() {
        return cardSchemeResults;
    }
}
