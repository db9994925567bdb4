/*
 * Loads one Typeface from an asset path when the crawler is constructed. It then walks a view tree
 * depth-first and gives that same typeface to every TextView it reaches, however deeply nested.
 */
package ir.evrerex.mardaninobatdehi.Helpers;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Sets one font from the assets on every TextView under a view group.
 */
public class FontChangeCrawler {
    private Typeface typeface;

    public FontChangeCrawler(AssetManager assets, String assetPath) {
        // The typeface is built once here and reused for every view that replaceFonts sets later.
        typeface = Typeface.createFromAsset(assets, assetPath);
    }

    public void replaceFonts(ViewGroup viewTree) {
        for (int i = 0; i < viewTree.getChildCount(); i++) {
            View child = viewTree.getChildAt(i);
            // ViewGroup is tested first so nested layouts are descended into. Views that are
            // neither kind are left alone, and the root group passed in is never changed itself.
            if (child instanceof ViewGroup)
                replaceFonts((ViewGroup) child);
            else if (child instanceof TextView)
                ((TextView) child).setTypeface(typeface);
        }
    }
}
