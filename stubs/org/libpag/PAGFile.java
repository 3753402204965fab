// Stand-in for the PAG animation file (the PAG renderer is not rebuilt here): a placeholder asset
// holding one picture, decoded as an image.
package org.libpag;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class PAGFile {
    final Bitmap picture;

    private PAGFile(Bitmap picture) {
        this.picture = picture;
    }

    /** Returns null when the asset is missing or holds no picture. */
    public static PAGFile Load(AssetManager manager, String path) {
        try (InputStream in = manager.open(path)) {
            // Decodes the asset as a still image, whereas libpag parses a PAG animation file.
            Bitmap picture = BitmapFactory.decodeStream(in);
            return picture == null ? null : new PAGFile(picture);
        } catch (IOException e) {
            return null;
        }
    }
}
