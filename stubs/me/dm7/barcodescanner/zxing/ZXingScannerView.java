/*
 * Stand-in for the dm7 barcode scanner view (me.dm7.barcodescanner:zxing), which no package
 * registry here serves. The camera is a device and is not rebuilt: this view keeps the camera and
 * torch state its screen sets, and a decoded code reaches the screen through its ResultHandler.
 */
package me.dm7.barcodescanner.zxing;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.zxing.Result;

public class ZXingScannerView extends FrameLayout {

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private ResultHandler resultHandler;
    private boolean cameraStarted;
    private boolean flash;

    public ZXingScannerView(Context context) {
        super(context);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    public void startCamera() {
        cameraStarted = true;
    }

    public void stopCamera() {
        cameraStarted = false;
        flash = false;
    }

    /** The torch only lights while the camera runs. */
    public void setFlash(boolean flash) {
        this.flash = flash && cameraStarted;
    }
}
