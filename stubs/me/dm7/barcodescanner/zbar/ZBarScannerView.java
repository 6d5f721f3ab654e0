// Replacement for the ZBar scanner view (me.dm7 barcodescanner), whose served package decodes with native Android
// libraries that no desktop JVM can load: it reads frames from android.hardware.Camera and decodes them with ZXing.
package me.dm7.barcodescanner.zbar;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public class ZBarScannerView extends FrameLayout implements Camera.PreviewCallback {
    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private final MultiFormatReader reader = new MultiFormatReader();
    private Camera camera;
    private ResultHandler resultHandler;
    private boolean flash;

    public ZBarScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Decodes only these formats; every format until this is called. */
    public void setFormats(List<BarcodeFormat> formats) {
        List<com.google.zxing.BarcodeFormat> zxingFormats = new ArrayList<>();
        for (BarcodeFormat format : formats) {
            zxingFormats.add(format.zxingFormat);
        }
        reader.setHints(Map.of(DecodeHintType.POSSIBLE_FORMATS, zxingFormats));
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    /** Decoding stops after each result until this hands it a handler again. */
    public void resumeCameraPreview(ResultHandler resultHandler) {
        setResultHandler(resultHandler);
    }

    public void startCamera() {
        camera = Camera.open();
        setFlash(flash);
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    public void stopCamera() {
        if (camera == null) {
            return;
        }
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    public boolean getFlash() {
        return flash;
    }

    /** Keeps the torch state, and turns the torch on or off while the camera is open. */
    public void setFlash(boolean flash) {
        this.flash = flash;
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(flash ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
    }

    /** Decodes the frame's luminance plane; a code found goes once to the result handler. */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        ResultHandler handler = resultHandler;
        if (handler == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        String contents;
        try {
            contents = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                    data, size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
        } catch (ReaderException e) {
            return; // no code in this frame
        }
        resultHandler = null;
        handler.handleResult(new Result(contents));
    }
}
