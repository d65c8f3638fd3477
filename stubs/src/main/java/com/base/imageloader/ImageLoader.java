/* Stand-in for the image loader library (outside code): only where a bitmap came from, with its debug colour. */
package com.base.imageloader;

import android.graphics.Color;

public class ImageLoader {
    public enum LoadedFrom {
        MEMORY(Color.GREEN),
        DISK(Color.BLUE),
        NETWORK(Color.RED);

        public final int color;

        LoadedFrom(int color) {
            this.color = color;
        }
    }
}
