/*
 * Registers the app's Glide module and turns off manifest scanning for older Glide modules.
 */
package gov.ny.thruway.nysta;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public final class TwyAppGlideModule extends AppGlideModule {
    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
