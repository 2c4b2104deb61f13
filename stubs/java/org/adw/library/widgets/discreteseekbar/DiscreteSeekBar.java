// Stand-in for the DiscreteSeekBar widget library, which no registry serves: the framework SeekBar
// under the name the layouts and PlayerActivity use.
package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class DiscreteSeekBar extends SeekBar {

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
