// Replacement for the ZBar scanner view (me.dm7 barcodescanner), whose served package decodes with native Android
// libraries that no desktop JVM can load: it reads frames from android.hardware.Camera and decodes them with ZXing.
package me.dm7.barcodescanner.zbar;

public enum BarcodeFormat {
    QRCODE(com.google.zxing.BarcodeFormat.QR_CODE),
    CODE128(com.google.zxing.BarcodeFormat.CODE_128);

    final com.google.zxing.BarcodeFormat zxingFormat;

    BarcodeFormat(com.google.zxing.BarcodeFormat zxingFormat) {
        this.zxingFormat = zxingFormat;
    }
}
