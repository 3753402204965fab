// Stand-in for the PAG animation view (the PAG renderer is not rebuilt here): shows the
// composition's placeholder picture and keeps whether it plays.
package org.libpag;

import android.content.Context;
import android.widget.ImageView;

public class PAGView extends ImageView {
    private boolean playing;

    public PAGView(Context context) {
        super(context);
    }

    public void setComposition(PAGFile file) {
        setImageBitmap(file == null ? null : file.picture);
    }

    public void setRepeatCount(int repeatCount) {
        // A still picture has nothing to repeat.
    }

    public void play() {
        // Only sets the flag; libpag's PAGView starts rendering the animation.
        playing = true;
    }

    public boolean isPlaying() {
        return playing;
    }
}
