package pl.droidsonroids.gif;

public final class R {
    private R() {}

    public static final class attr {
        public static final int gifSource = 0x7f0300ce;
        public static final int isOpaque = 0x7f0300e2;
        public static final int freezesAnimation = 0x7f0300cb;
        private attr() {}
    }

    public static final class styleable {
        /** Attributes that can be used with a GifTextureView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <tr><th>Attribute</th></tr>
           <tr><td><code>{@link #GifTextureView_gifSource}</code></td></tr>
           <tr><td><code>{@link #GifTextureView_isOpaque}</code></td></tr>
           </table>
           @see #GifTextureView_gifSource
           @see #GifTextureView_isOpaque
         */
        public static final int[] GifTextureView = {
            0x7f0300ce, 0x7f0300e2
        };
        /**
          <p>This symbol is the offset where the {@link pl.droidsonroids.gif.R.attr#gifSource}
          attribute's value can be found in the {@link #GifTextureView} array.
          @attr name pl.droidsonroids.gif:gifSource
        */
        public static final int GifTextureView_gifSource = 0;
        /**
          <p>This symbol is the offset where the {@link pl.droidsonroids.gif.R.attr#isOpaque}
          attribute's value can be found in the {@link #GifTextureView} array.
          @attr name pl.droidsonroids.gif:isOpaque
        */
        public static final int GifTextureView_isOpaque = 1;
        /** Attributes that can be used with a GifView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <tr><th>Attribute</th></tr>
           <tr><td><code>{@link #GifView_freezesAnimation}</code></td></tr>
           </table>
           @see #GifView_freezesAnimation
         */
        public static final int[] GifView = {
            0x7f0300cb
        };
        /**
          <p>This symbol is the offset where the {@link pl.droidsonroids.gif.R.attr#freezesAnimation}
          attribute's value can be found in the {@link #GifView} array.
          @attr name pl.droidsonroids.gif:freezesAnimation
        */
        public static final int GifView_freezesAnimation = 0;
        private styleable() {}
    }

}
