/*
 * Registers the app's Glide module so Glide generates its application API.
 */
package com.zendabex.student.base;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public class GlideCache extends AppGlideModule {
}
