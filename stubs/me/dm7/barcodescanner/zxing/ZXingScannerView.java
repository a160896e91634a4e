/*
 * Stand-in for the dm7 barcode scanner view (me.dm7.barcodescanner:zxing), which no package
 * registry here serves. The camera and its torch are a device and are not rebuilt: whoever plays
 * the camera hands a decoded code to decoded(text, format), which reaches the screen's
 * ResultHandler while the camera is started.
 */
package me.dm7.barcodescanner.zxing;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

public class ZXingScannerView extends FrameLayout {

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private ResultHandler resultHandler;
    private boolean cameraStarted;

    public ZXingScannerView(Context context) {
        super(context);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    /**
     * This stub only records that the camera is started, so that decoded() passes codes on; the
     * dm7 view opens the device camera and starts its preview here.
     */
    public void startCamera() {
        cameraStarted = true;
    }

    public void stopCamera() {
        cameraStarted = false;
    }

    /** The torch is the device's; there is none to light here. */
    public void setFlash(boolean flash) {
    }

    /** The camera decoded this text in this format: while it runs, the handler receives it. */
    public void decoded(String text, BarcodeFormat format) {
        if (cameraStarted && resultHandler != null) {
            resultHandler.handleResult(new Result(text, null, null, format));
        }
    }
}
