package com.zendabex.student.utils;

import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import f.a.a.d_2;
import f.a.a.m_2;

public class MyBitmapUtils {
   public static void display(ImageView imageView,String url){
       ((m_2) ((m_2) d_2.D(imageView.getContext().getApplicationContext()).i(url).s())
               .x0(imageView.getDrawable())).i1(imageView);

   }

    public static void display(ImageView imageView,Uri uri){
        ((m_2) ((m_2) d_2.D(imageView.getContext().getApplicationContext()).b(uri).s())
                .x0(imageView.getDrawable())).i1(imageView);

    }

    public static void display(ImageView imageView,int resId){
        ((m_2) ((m_2) d_2.D(imageView.getContext().getApplicationContext()).h(resId).s())
                .x0(imageView.getDrawable())).i1(imageView);

    }
    public static void display(ImageView imageView, Bitmap bitmap){
        ((m_2) ((m_2) d_2.D(imageView.getContext().getApplicationContext()).f(bitmap).s())
                .x0(imageView.getDrawable())).i1(imageView);

    }
}
