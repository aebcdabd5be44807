/*
 * Gives custom RelativeLayout views shared helpers: resource lookup by name, toasts, a toolbar up
 * button, tagged progress dialogs, a process-wide Volley image loader with a JPEG disk cache, and
 * optional custom fonts. Fonts come from one static family name. When it is set, afterViews walks
 * the view tree and swaps each TextView's typeface for an asset file chosen by its style, and the
 * static dialog helpers use the same files. The image loader and its cache are built on first use
 * and then shared by every subclass.
 */
package com.valberex.architecture.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Cache;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.valberex.architecture.R;
import com.valberex.architecture.Utils;
import com.valberex.architecture.component.network.network.RequestError;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Objects;

public abstract class BaseView extends RelativeLayout
{

    /**
     * Affects only views and dialogs styled after the call; ones already styled keep their fonts.
     */
    public static void setFontFamily(String fontFamily)
    {
        BaseView.fontFamily = fontFamily;
    }

    private static String fontFamily;

    private static DiskBasedCache diskBasedCache;
    /**
     * Static, so every BaseView and subclass shares one loader and cache for the life of the
     * process.
     */
    private static ImageLoader imageLoader;
    /**
     * Keyed by caller tag, so each tag has at most one visible progress dialog per view.
     */
    private final HashMap<String, ProgressDialog> progressDialogHashMap = new HashMap<>();

    public BaseView(Context context)
    {

        super(context);
    }

    public BaseView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    protected void setImageViewDrawableByResId(ImageView imageView, String resourceIdName)
    {
        // Looks the name up at run time in this app's package; getIdentifier returns 0 when no
        // drawable has that name, and the image is then left unchanged.
        int resId = getResources().getIdentifier(String.format("@drawable/%s", resourceIdName),
                null, getContext().getPackageName());
        if(resId != 0)
        {
            imageView.setImageResource(resId);
        }
    }

    protected String getStringByResId(String resourceIdName)
    {
        return Utils.getStringByResId(resourceIdName, getContext());
    }

    protected String getStringByResIdNullable(String resourceIdName)
    {
        int resId = getResources().getIdentifier(String.format("@string/%s", resourceIdName),
                null, getContext().getPackageName());
        // An unknown name gives null here, which lets callers choose a fallback.
        if(resId == 0)
        {
            return null;
        }
        return getContext().getResources().getString(resId);
    }

    protected void showRequestErrorToast(RequestError error, final String debugInfo)
    {
        // A null error means the cause is unknown; any debug text is appended after '>' to the
        // generic message.
        if(error == null)
        {
            if(debugInfo != null)
            {
                Toast.makeText(getContext(), ((getContext().getText(R.string.err_unknown) + ">" + debugInfo)),
                        Toast.LENGTH_LONG).show();
            }
            else
            {
                Toast.makeText(getContext(), R.string.err_unknown, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            if(error.getStatusCode() == RequestError.STATUS_NO_CONNECTION)
            {
                Toast.makeText(getContext(), R.string.err_no_internet_connection,
                        Toast.LENGTH_LONG).show();
            }
            else
            {
                // For example, message "Not found" with status 404 shows "Not found [404]".
                Toast.makeText(getContext(), String.format("%s [%s]", error.getMessage(),
                        error.getStatusCode()), Toast.LENGTH_LONG).show();
            }
        }
    }

    protected void showToast(int stringRes)
    {
        Toast.makeText(getContext(), stringRes, Toast.LENGTH_LONG).show();
    }

    protected static ImageLoader getImageLoader(Context context)
    {
        // Built once per process; later calls ignore their context, and the request queue is
        // created from the first caller's context.
        if(imageLoader == null)
        {
            diskBasedCache = new DiskBasedCache(context.getApplicationContext().getCacheDir());
            // initialize reads the existing cache directory, so images stored in earlier runs can
            // be served.
            diskBasedCache.initialize();
            imageLoader = new ImageLoader(Volley.newRequestQueue(context), new ImageLoader
                    .ImageCache()
            {
                @Override
                public Bitmap getBitmap(String url)
                {
                    Cache.Entry entry = diskBasedCache.get(url);
                    // A missing or empty entry returns null, which makes ImageLoader fetch the
                    // image over the network.
                    if(entry == null || entry.data == null || entry.data.length == 0)
                    {
                        return null;
                    }

                    return BitmapFactory.decodeByteArray(entry.data, 0, entry.data.length);
                }

                @Override
                public void putBitmap(final String url, final Bitmap bitmap)
                {
                    // Compression and disk writing run on a background executor so the caller's
                    // thread is not blocked; until the write finishes, getBitmap still misses for
                    // that URL.
                    AsyncTask.execute(() -> {
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        Cache.Entry entry = new Cache.Entry();
                        entry.data = stream.toByteArray();
                        diskBasedCache.put(url, entry);
                    });

                }
            });
        }
        return imageLoader;
    }

    protected AppCompatActivity getActivity()
    {
        // Themed views get a ContextThemeWrapper, so the activity is taken from its base context;
        // any other context type fails the cast with ClassCastException.
        if(getContext() instanceof ContextThemeWrapper)
        {
            return (AppCompatActivity)((ContextThemeWrapper)getContext()).getBaseContext();
        }
        return (AppCompatActivity) getContext();
    }

    /**
     * Applies the custom font family to the child views, unless in edit mode.
     */
    protected void afterViews()
    {
        if(isInEditMode())
        {
            return;
        }
        // With no family set, views keep their system typefaces.
        if(!TextUtils.isEmpty(fontFamily))
        {
            setTypefaces(getContext(), this);
        }
    }

    /**
     * Empty hook that subclasses can override to run after injection.
     */
    protected void afterInject()
    {
    }

    protected void setupSimpleToolbar(Toolbar toolbar,
                                             Drawable upDrawable,
                                             SimpleToolbarListener listener)
    {
        toolbar.setNavigationIcon(Utils.getColouredDrawable(upDrawable,
                Utils.getPrimaryTextColor(getContext())));

        toolbar.setNavigationOnClickListener(v -> {
            // The listener returns true to consume the up press; false falls back to the
            // activity's back handling.
            if(!listener.onUpPressed())
            {
                getActivity().onBackPressed();
            }
        });
    }

    protected void notifyShort(int resId)
    {
        Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT).show();
    }

    protected void notifyShort(String text)
    {
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }

    protected void notifyLong(int resId)
    {
        Toast.makeText(getContext(), resId, Toast.LENGTH_LONG).show();
    }

    /**
     * Sets the typefaces for all views inside this view
     * @param context Context for typeface creation
     * @param view View to override the typeface
     */
    private static void setTypefaces(Context context, View view)
    {
        if(view == null)
        {
            return;
        }
        if(view instanceof ViewGroup)
        {
            for(int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                View child = ((ViewGroup) view).getChildAt(i);
                // Nested groups recurse, so TextViews at any depth are reached.
                if(child instanceof ViewGroup)
                {
                    setTypefaces(context, child);
                }
                else
                {
                    setTypefacesForTextViews(context, child);
                }
            }
        }
        else
        {
            setTypefacesForTextViews(context, view);
        }
    }

    private static void setTypefacesForTextViews(Context context, View view)
    {
        // Null and non-text views, such as a button the dialog lacks, are skipped here.
        if(!(view instanceof TextView))
        {
            return;
        }
        TextView textView = (TextView) view;
        // The file is chosen by current style: no typeface or NORMAL loads "<family>-Regular.ttf",
        // BOLD loads "-Bold" and ITALIC loads "-Italic", while BOLD_ITALIC matches none and is
        // left alone. For example, family "Roboto" on a bold label loads fonts/Roboto-Bold.ttf.
        if(textView.getTypeface() == null || textView.getTypeface()
                .getStyle() == Typeface.NORMAL)
        {
            textView.setTypeface(
                    Typeface.createFromAsset(context.getAssets(), String.format("fonts/%s-Regular" +
                            ".ttf", fontFamily)));
        }
        else if(textView.getTypeface().getStyle() == Typeface.BOLD)
        {
            textView.setTypeface(
                    Typeface.createFromAsset(context.getAssets(), String.format("fonts/%s-Bold" +
                            ".ttf", fontFamily)));
        }
        else if(textView.getTypeface().getStyle() == Typeface.ITALIC)
        {
            textView.setTypeface(
                    Typeface.createFromAsset(context.getAssets(), String.format("fonts/%s-Italic" +
                            ".ttf", fontFamily)));
        }
    }

    public static void styleAndShowDialog(Context context,
                                    AlertDialog.Builder dialogBuilder, String title)
    {

        if(title != null)
        {
            // A custom bold title view replaces the standard title.
            dialogBuilder.setCustomTitle(getDialogTitleTextView(context, title));
            dialogBuilder.setTitle(title);
        }

        AlertDialog dialog = dialogBuilder.create();

        // The dialog is shown before styling because its message and buttons exist only after show
        // has created the dialog's content.
        dialog.show();
        if(!TextUtils.isEmpty(fontFamily))
        {
            setDialogTypefaces(context, dialog);
        }
    }

    private static TextView getDialogTitleTextView(Context context, String title)
    {
        TextView tv = new TextView(context);
        tv.setText(title);
        // The title is padded on three sides but not the bottom, leaving spacing below it to the
        // dialog.
        int padding = (int) context.getResources().getDimension(R.dimen.dialog_padding_material);
        tv.setPadding(padding, padding, padding, 0);
        tv.setTextAppearance(context, android.R.style.TextAppearance_Large);
        if(!TextUtils.isEmpty(fontFamily))
        {
            tv.setTypeface(
                    Typeface.createFromAsset(context.getAssets(), String.format("fonts/%s-Bold" +
                            ".ttf", fontFamily)));
        }
        else
        {
            tv.setTypeface(null, Typeface.BOLD);
        }
        return tv;
    }

    private static void setDialogTypefaces(final Context context, final AlertDialog dialog)
    {
        // The message and the three standard buttons get the custom font; any that the dialog
        // lacks come back null and are skipped.
        setTypefacesForTextViews(context, dialog.findViewById(android.R.id
                .message));
        setTypefacesForTextViews(context, dialog.findViewById(android.R.id.button1));
        setTypefacesForTextViews(context, dialog.findViewById(android.R.id.button2));
        setTypefacesForTextViews(context, dialog.findViewById(android.R.id.button3));
        // List rows are created at layout time, so their fonts are set on the first global layout,
        // and the listener removes itself so it runs once.
        if(dialog.getListView() != null)
        {
            dialog.getListView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
                    .OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout()
                {
                    dialog.getListView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    setTypefaces(context, dialog.getListView());
                }
            });
        }
    }

    protected void showProgressDialog(int stringRes, String tag)
    {
        // A tag that already has a dialog is ignored, so repeat calls don't stack dialogs.
        if(progressDialogHashMap.containsKey(tag))
        {
            return;
        }
        ProgressDialog progressDialog = ProgressDialog.show(getContext(), null,
                getContext().getString(stringRes));

        if(!TextUtils.isEmpty(fontFamily))
        {
            setTypefacesForTextViews(getContext(), progressDialog
                    .findViewById(android.R.id.message));
        }

        progressDialogHashMap.put(tag, progressDialog);
    }

    protected void hideProgressDialog(String tag)
    {
        if(!progressDialogHashMap.containsKey(tag))
        {
            return;
        }
        // A tag that was never shown returns early above, so hiding without showing does nothing.
        Objects.requireNonNull(progressDialogHashMap.get(tag)).dismiss();
        progressDialogHashMap.remove(tag);
    }

    /**
     * Listener to react on simple toolbar events.
     */
    public interface SimpleToolbarListener
    {
        boolean onUpPressed();
    }
}
