// Stand-in for the ZBar native decoder's ZbarManager: reads a QR code or barcode from the luminance plane of a camera frame (NV21/YUV, first width*height bytes), optionally only inside a crop rectangle, by handing the work to ZXing.
package com.zbar.lib;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

public class ZbarManager {

    /**
     * Returns the decoded text, or null when the frame (or its crop) holds no readable code. The
     * crop rectangle is cut down to the frame first.
     */
    public String decode(byte[] data, int width, int height, boolean isCrop,
                         int x, int y, int cwidth, int cheight) {
        int left = 0, top = 0, w = width, h = height;
        if (isCrop) {
            left = Math.max(0, x);
            top = Math.max(0, y);
            w = Math.min(x + cwidth, width) - left;
            h = Math.min(y + cheight, height) - top;
        }
        if (data == null || w <= 0 || h <= 0 || data.length < width * height) {
            return null;
        }
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
                left, top, w, h, false);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            return result.getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
