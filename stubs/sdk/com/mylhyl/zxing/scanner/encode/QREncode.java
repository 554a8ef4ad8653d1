// Stand-in for the QR encoder of zxing-scanner (com.mylhyl.zxing.scanner.encode): formats the contents
// for its ParsedResultType and draws the QR code with the served zxing core (QRCodeWriter) into a bitmap
// of size x size px, dark modules in the given colour on white.
package com.mylhyl.zxing.scanner.encode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

public class QREncode {
    private final Builder builder;

    private QREncode(Builder builder) {
        this.builder = builder;
    }

    /** null when there is nothing to encode or it does not fit in a QR code */
    public Bitmap encodeAsBitmap() {
        if (builder.contents == null || builder.contents.isEmpty()) return null;
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, builder.margin);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(contents(), BarcodeFormat.QR_CODE, builder.size, builder.size, hints);
        } catch (WriterException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
        int width = matrix.getWidth(), height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) pixels[y * width + x] = matrix.get(x, y) ? builder.color : Color.WHITE;
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    private String contents() {
        String contents = builder.contents;
        switch (builder.type) {
            case TEL: return contents.startsWith("tel:") ? contents : "tel:" + contents;
            case EMAIL_ADDRESS: return contents.startsWith("mailto:") ? contents : "mailto:" + contents;
            case SMS: return contents.startsWith("sms:") ? contents : "sms:" + contents;
            default: return contents;
        }
    }

    public static class Builder {
        private int color = Color.BLACK;
        private int margin = 4;
        private ParsedResultType type = ParsedResultType.TEXT;
        private String contents;
        private int size = 400;

        public Builder(Context context) {
        }

        public Builder setColor(int color) {
            this.color = color;
            return this;
        }

        /** the quiet zone round the code, in modules */
        public Builder setMargin(int margin) {
            this.margin = margin;
            return this;
        }

        public Builder setParsedResultType(ParsedResultType type) {
            this.type = type;
            return this;
        }

        public Builder setContents(String contents) {
            this.contents = contents;
            return this;
        }

        public Builder setSize(int size) {
            this.size = size;
            return this;
        }

        public QREncode build() {
            return new QREncode(this);
        }
    }
}
