// Stand-in for com.github.barteksc:android-pdf-viewer's PDFView (not served here; the real one renders with native
// pdfium). Only what the app calls: fromAsset(name).password().defaultPage().onPageError().load(). load() reads the
// asset, counts its pages and shows the current page number as text; a missing or unreadable asset goes to
// onPageError.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?!s)");
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String document;
    private int pageCount;
    private int currentPage;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setTextSize(40f);
    }

    public Configurator fromAsset(String assetName) {
        return new Configurator(assetName);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        if (document != null) {
            canvas.drawText(document + "  " + (currentPage + 1) + " / " + pageCount, 40f, 80f, paint);
        }
    }

    public final class Configurator {
        private final String assetName;
        private int defaultPage;
        private OnPageErrorListener onPageErrorListener;

        Configurator(String assetName) {
            this.assetName = assetName;
        }

        /**
         * This stub ignores the password, while the library passes it to pdfium so that encrypted
         * documents can be opened.
         */
        public Configurator password(String password) {
            return this;
        }

        public Configurator defaultPage(int page) {
            this.defaultPage = page;
            return this;
        }

        public Configurator onPageError(OnPageErrorListener listener) {
            this.onPageErrorListener = listener;
            return this;
        }

        /**
         * This stub reads the file at once on the calling thread, while the library decodes in the
         * background. Here a load failure goes to onPageError, while the library sends it to
         * onError.
         */
        public void load() {
            try (InputStream in = getContext().getAssets().open(assetName)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                String text = new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
                if (!text.startsWith("%PDF")) {
                    throw new IllegalArgumentException(assetName + " is not a PDF");
                }
                int pages = 0;
                Matcher m = PAGE.matcher(text);
                while (m.find()) {
                    pages++;
                }
                document = assetName;
                pageCount = pages;
                currentPage = Math.min(defaultPage, Math.max(pages - 1, 0));
                invalidate();
            } catch (Exception e) {
                if (onPageErrorListener != null) {
                    onPageErrorListener.onPageError(defaultPage, e);
                }
            }
        }
    }
}
