/*
 * Bridges Glide to the app's module. Each hook Glide calls, for applying options, registering
 * components and asking whether to parse manifest modules, is forwarded to the one
 * TwyAppGlideModule made in the constructor.
 */
package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.RequestManagerRetriever;

import java.util.Collections;
import java.util.Set;

import app.camera.ui.AppRequestManager;
import gov.ny.thruway.nysta.TwyAppGlideModule;

/**
 * The class Glide loads by name at start (what Glide's annotation processor would generate): it
 * applies the app's TwyAppGlideModule and has Glide.with(...) hand out AppRequestManager.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final TwyAppGlideModule appGlideModule;

    public GeneratedAppGlideModuleImpl(Context context) {
        appGlideModule = new TwyAppGlideModule();
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    public Set<Class<?>> getExcludedModuleClasses() {
        // Empty set, so no library module is excluded.
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // Constructor reference: AppRequestManager needs a constructor whose parameters match the
        // factory's build method.
        return AppRequestManager::new;
    }
}
