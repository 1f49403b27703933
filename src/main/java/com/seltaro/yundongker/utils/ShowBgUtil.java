/*
 * Paints a background view from either a downloaded image or a hex color string, and reports
 * through the SetBg callback whether text over it should be white or black. setBg and
 * setBgForCourseDetailStep follow the same steps. They first reset to the white drawable. For the
 * picture type they start an image load whose success or failure listener sets the background and
 * calls back. For the color type they parse the hex with TextUtil.hex2Int, and treat white or
 * unparseable values as the white drawable. A picture callback can arrive after the method
 * returns. setTextBg and setBgColor are single-view variants with no callback.
 */
package com.seltaro.yundongker.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.seltaro.yundongker.R;

public class ShowBgUtil
{
     /**
      * bg_type value that selects an image URL as background. Only this and BACKGROUD_TYPE_COLOR
      * are handled; any other value leaves the white drawable and triggers no callback.
      */
     public static final int BACKGROUD_TYPE_PIC = 1;
     public static final int BACKGROUD_TYPE_COLOR = 2;
     
     /**
      * topView gets a text-background shape for pictures and no background for colors, while
      * bgView carries the real background. setbg is called once per color request, and once when
      * an image load completes or fails; a cancelled load gets no callback, since only those two
      * listener methods are overridden.
      */
     public static void setBg(final Context context, View topView,final View bgView,int bg_type,String bgColor,String bg_image_url,final SetBg setbg)
     {
          
          // The '#' is removed because hex2Int hands the string to Integer.valueOf with radix 16,
          // which throws on '#'; '#3A7BD5' becomes '3A7BD5'.
          if (!TextUtils.isEmpty(bgColor))
          {
               bgColor =  bgColor.replace("#", "");
          }
          // Serves both as the parse fallback and as the comparison target, so a color equal to
          // this resource, or one that fails to parse, is shown as the white drawable with black
          // text.
          int white = context.getResources().getColor(R.color.white);
          // Reset first, so bgView shows white while an image downloads and stays white for an
          // unknown bg_type.
          bgView.setBackgroundResource(R.drawable.nx_white_bg);
          switch (bg_type)
          {
               case BACKGROUD_TYPE_PIC:
               {
                    topView.setBackgroundResource(R.drawable.nx_shape_text_background);
                    // No URL means no load: the white drawable set above stays and text goes
                    // black.
                    if (TextUtils.isEmpty(bg_image_url))
                    {
                         bgView.setBackgroundResource(R.drawable.nx_white_bg);
                         setbg.textNeedColorBlack();
                    }
                    else
                    {
                         // Asynchronous: the listener sets bgView and calls setbg when the load
                         // ends, possibly after setBg has returned.
                         ImageLoadUtil.getImageLoader(context).loadImage(bg_image_url, ImageLoadUtil.getDefaultOptions(), new SimpleImageLoadingListener()
                         {
                              @Override
                              public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                              {
                                   super.onLoadingComplete(imageUri, view, loadedImage);
                                   // The bitmap is wrapped as a drawable; picture backgrounds
                                   // always get white text.
                                   bgView.setBackgroundDrawable(new BitmapDrawable(loadedImage));
                                   setbg.textNeedColorWhite();
                              }
                              @Override
                              public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                              {
                                   super.onLoadingFailed(imageUri, view, failReason);
                                   // On failure this falls back to white with black text, the same
                                   // result as having no URL.
                                   bgView.setBackgroundResource(R.drawable.nx_white_bg);
                                   setbg.textNeedColorBlack();
                              }
                              
                         });
                    }
                    break;
               }
               
               case BACKGROUD_TYPE_COLOR:
               {
                    // Color backgrounds drop the text-background shape that the picture branch
                    // puts on topView.
                    topView.setBackgroundDrawable(null);
                    if (TextUtils.isEmpty(bgColor))
                    {
                         bgView.setBackgroundResource(R.drawable.nx_white_bg);
                         setbg.textNeedColorBlack();
                    }
                    else
                    {
                         // Example: '3A7BD5' parses to 0x3A7BD5 and hex2Int adds the alpha byte,
                         // giving opaque 0xFF3A7BD5 and white text. Input like 'zz' fails to
                         // parse, returns white and lands in the white branch below.
                         int bg_Color = TextUtil.hex2Int(bgColor,white);
                         if (bg_Color == white)
                         {
                              bgView.setBackgroundResource(R.drawable.nx_white_bg);
                              setbg.textNeedColorBlack();
                         }
                         else
                         {
                              bgView.setBackgroundColor(bg_Color);
                              setbg.textNeedColorWhite();
                         }
                    }
                    break;
               }
               default:
                    break;
          }
     }
     /**
      * Same steps as setBg but without topView. A second view, bgView1, is also colored: white
      * when bgView is white, the same color when a color is set, and gray_white whenever an image
      * load ends, whether it succeeded or failed.
      */
     public static void setBgForCourseDetailStep(final Context context,final View bgView,final View bgView1,int bg_type,String bgColor,String bg_image_url,final SetBg setbg)
     {
          
          if (!TextUtils.isEmpty(bgColor))
          {
               bgColor =  bgColor.replace("#", "");
          }
          int white = context.getResources().getColor(R.color.white);
          bgView.setBackgroundResource(R.drawable.nx_white_bg);
          switch (bg_type)
          {
               case BACKGROUD_TYPE_PIC:
               {
                    if (TextUtils.isEmpty(bg_image_url))
                    {
                         bgView.setBackgroundResource(R.drawable.nx_white_bg);
                         bgView1.setBackgroundColor(Color.WHITE);
                         setbg.textNeedColorBlack();
                    }
                    else
                    {
                         ImageLoadUtil.getImageLoader(context).loadImage(bg_image_url, ImageLoadUtil.getDefaultOptions(), new SimpleImageLoadingListener()
                         {
                              @Override
                              public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                              {
                                   super.onLoadingComplete(imageUri, view, loadedImage);
                                   bgView.setBackgroundDrawable(new BitmapDrawable(loadedImage));
                                   bgView1.setBackgroundColor(context.getResources().getColor(R.color.gray_white));
                                   setbg.textNeedColorWhite();
                              }
                              @Override
                              public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                              {
                                   super.onLoadingFailed(imageUri, view, failReason);
                                   bgView.setBackgroundResource(R.drawable.nx_white_bg);
                                   bgView1.setBackgroundColor(context.getResources().getColor(R.color.gray_white));
                                   setbg.textNeedColorBlack();
                              }
                              
                         });
                    }
                    break;
               }
               
               case BACKGROUD_TYPE_COLOR:
               {
                    if (TextUtils.isEmpty(bgColor))
                    {
                         bgView.setBackgroundResource(R.drawable.nx_white_bg);
                         bgView1.setBackgroundColor(Color.WHITE);
                         setbg.textNeedColorBlack();
                    }
                    else
                    {
                         int bg_Color = TextUtil.hex2Int(bgColor,white);
                         if (bg_Color == white)
                         {
                              bgView.setBackgroundResource(R.drawable.nx_white_bg);
                              bgView1.setBackgroundColor(Color.WHITE);
                              setbg.textNeedColorBlack();
                         }
                         else
                         {
                              bgView.setBackgroundColor(bg_Color);
                              bgView1.setBackgroundColor(bg_Color);
                              setbg.textNeedColorWhite();
                         }
                    }
                    break;
               }
               default:
                    break;
          }
     }
     
     /**
      * Sets a TextView background from an int color by adding 0xff000000 to supply the alpha byte.
      * White gets the dark text_color; everything else gets course_make_white text.
      */
     public static void setTextBg(Context context, TextView textContainer,int bg_Color)
     {
          
          // Both opaque white and alpha-less 0x00ffffff count as white, so the color may arrive
          // with or without an alpha byte.
          if(bg_Color == Color.WHITE|| bg_Color==0x00ffffff)
          {
               // Example: 0x00ffffff + 0xff000000 = 0xffffffff, opaque white.
               textContainer.setBackgroundColor(0xff000000+bg_Color);
               textContainer.setTextColor(context.getResources().getColor(R.color.text_color));
          }else
          {
               // Example: 0x00336699 + 0xff000000 = 0xff336699, the same RGB made opaque.
               textContainer.setBackgroundColor(0xff000000+bg_Color);
               textContainer.setTextColor(context.getResources().getColor(R.color.course_make_white));
          }
     }
     
     /**
      * Single-view version of the color branch, with no callback and no '#' stripping. '#ff0000'
      * therefore fails to parse, falls back to white and gets the white drawable, just like an
      * empty string.
      */
     public static void setBgColor(Context context,View bgView,String bgColor)
     {
          if (TextUtils.isEmpty(bgColor))
          {
               bgView.setBackgroundResource(R.drawable.nx_white_bg);
          }
          else
          {
               int white = context.getResources().getColor(R.color.white);
               int bg_Color = TextUtil.hex2Int(bgColor,white);
               if (bg_Color == white)
               {
                    bgView.setBackgroundResource(R.drawable.nx_white_bg);
               }
               else
               {
                    bgView.setBackgroundColor(bg_Color);
               }
          }
     }
     
     
     /**
      * Tells the caller which text color suits the background just applied: white over images and
      * non-white colors, black over the white drawable.
      */
     public interface SetBg
     {
          void textNeedColorWhite();
          void textNeedColorBlack();
     }
}
