/*
 * Reads an image from the app's assets, optionally from a language folder, decodes it as an
 * ARGB_8888 bitmap and wraps it in a BitmapDrawable tied to the context's resources. A missing
 * file makes am.open throw IOException to the caller. The stream is closed by try-with-resources
 * before the drawable is built.
 */
package testspeed.inter.meganmanagerspeed;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * Loads localized images from /assets subdirectories
 */

public class DrawableLoader
{

    public static Drawable loadDrawable(Context context, String fName, boolean localize) throws IOException
    {
        Drawable ret = null;
        AssetManager am  = context.getResources().getAssets();
        String subd= new String("");


        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable=true;
        options.inInputShareable=true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap btm = null;

        // Only Polish and Spanish get a suffix, giving drawable-pl or drawable-es. Every other
        // language, and any call with localize false, reads from drawable/.
        if (localize)
        {
            if (Locale.getDefault().getLanguage().equals("pl"))
            {
                subd="-pl";
            }
            else if (Locale.getDefault().getLanguage().equals("es"))
            {
                subd="-es";
            }
        }

            try (BufferedInputStream in = new BufferedInputStream(am.open("drawable" + subd + "/" + fName)))
            {
                btm = BitmapFactory.decodeStream(in, null, options);
            }
            ret = new BitmapDrawable(context.getResources(), btm);



        return  ret;
    }
}
