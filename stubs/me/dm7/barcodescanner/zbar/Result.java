// Replacement for the ZBar scanner view (me.dm7 barcodescanner), whose served package decodes with native Android
// libraries that no desktop JVM can load: it reads frames from android.hardware.Camera and decodes them with ZXing.
package me.dm7.barcodescanner.zbar;

public class Result {
    private final String contents;

    public Result(String contents) {
        this.contents = contents;
    }

    public String getContents() {
        return contents;
    }
}
