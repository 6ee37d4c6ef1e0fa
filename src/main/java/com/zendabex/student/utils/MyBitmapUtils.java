/*
 * Loads an image from a URL string, Uri, resource id or Bitmap into an ImageView through Glide,
 * with the same options for each source.
 */
package com.zendabex.student.utils;

import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class MyBitmapUtils {
   /**
    * The application context ties the load to the app rather than to a screen. The view's current
    * drawable stays as placeholder until the new image arrives, and dontAnimate shows it without a
    * fade.
    */
   public static void display(ImageView imageView,String url){
       Glide.with(imageView.getContext().getApplicationContext()).load(url).dontAnimate()
               .placeholder(imageView.getDrawable()).into(imageView);

   }

    public static void display(ImageView imageView,Uri uri){
        Glide.with(imageView.getContext().getApplicationContext()).load(uri).dontAnimate()
                .placeholder(imageView.getDrawable()).into(imageView);

    }

    public static void display(ImageView imageView,int resId){
        Glide.with(imageView.getContext().getApplicationContext()).load(resId).dontAnimate()
                .placeholder(imageView.getDrawable()).into(imageView);

    }
    public static void display(ImageView imageView, Bitmap bitmap){
        Glide.with(imageView.getContext().getApplicationContext()).load(bitmap).dontAnimate()
                .placeholder(imageView.getDrawable()).into(imageView);

    }
}
