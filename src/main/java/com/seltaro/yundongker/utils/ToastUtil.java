/*
 * Shows short toasts while keeping at most one on screen. Each method cancels the toast held in
 * the shared static field before creating and showing a new one, so rapid calls replace each other
 * instead of queuing. Empty messages are ignored and leave the current toast alone.
 */
package com.seltaro.yundongker.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil
{
     /**
      * Holds the last toast shown by any method; it is shared across calls so the next call can
      * cancel it.
      */
     private static Toast toast = null;
     
     public static void show(Context context,String msg)
     {
          if (!TextUtils.isEmpty(msg))
          {
               if (toast != null)
               {
                    toast.cancel();
               }
               toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
               toast.show();
          }
     }
     
     public static void show(Context context,int resId)
     {
          // The resource is resolved only to test for emptiness; the toast itself is built from
          // resId.
          CharSequence msg = context.getString(resId);
          if (!TextUtils.isEmpty(msg))
          {
               if (toast != null)
               {
                    toast.cancel();
               }
               toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
               toast.show();
          }
     }
     
     public static void showAtCenter(Context context,int resId)
     {
          CharSequence msg = context.getString(resId);
          if (!TextUtils.isEmpty(msg))
          {
               if (toast != null)
               {
                    toast.cancel();
               }
               toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
               // Centers the toast with zero offset instead of using the default position.
               toast.setGravity(Gravity.CENTER, 0, 0);
               toast.show();
          }
     }
}
