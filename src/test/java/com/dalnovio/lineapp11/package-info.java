/**
 * The app's screens run under Robolectric with native graphics, so that views draw and lineups
 * save as real PNG pictures.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
package com.dalnovio.lineapp11;

import org.robolectric.annotation.GraphicsMode;
