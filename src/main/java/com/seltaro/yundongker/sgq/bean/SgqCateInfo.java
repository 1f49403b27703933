/*
 * Describes one circle category (id, name, picture, description and a selection code) and passes
 * it between Android components through Parcelable. writeToParcel and the CREATOR's
 * createFromParcel must handle the five strings in the same order. The static initSelectImg turns
 * a selection code into the visibility and drawable of a check-mark ImageView.
 */
package com.seltaro.yundongker.sgq.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;

import com.seltaro.yundongker.R;

/**
 * 圈子的信息
 */
public class SgqCateInfo implements Parcelable {
    
    /**未选中*/
    public static final String ZERO_IS_UNSELECT = "0";
    /**已经选中*/
    public static final String ONE_IS_SELECT = "1";
    /**默认选中*/
    public static final String DETAULT_SELECT = "2";
    /**(官方圈子/12)--已经加入了的*/
    public static final String GUANFANG_CIRLE = "1";
    /**(官方圈子/12)--未加入*/
    public static final String ZONG_HE_CIRLE = "2";
    /**已申请*/
    public static final String APPLY_CIRCLE = "3";
    /** 空白项 */
    public static final String EMPTY_ITEM = "4";
    
    private String cate_id;
    private String cate_name;
    private String cate_pic;
    private String discribtion;
    /**
     * Holds one of the string codes above; the selection codes and the circle codes reuse "1" and
     * "2", so passing GUANFANG_CIRLE to initSelectImg shows the same check as ONE_IS_SELECT.
     */
    private String is_select;
    
    public String getCate_id() {
        return cate_id;
    }
    public void setCate_id(String cate_id) {
        this.cate_id = cate_id;
    }
    public String getCate_name() {
        return cate_name;
    }
    public void setCate_name(String cate_name) {
        this.cate_name = cate_name;
    }
    public String getCate_pic() {
        return cate_pic;
    }
    public void setCate_pic(String cate_pic) {
        this.cate_pic = cate_pic;
    }
    public String getDiscribtion() {
        return discribtion;
    }
    public void setDiscribtion(String discribtion) {
        this.discribtion = discribtion;
    }
    public String getIs_select() {
        return is_select;
    }
    public void setIs_select(String is_select) {
        this.is_select = is_select;
    }
    
    
    /**
     * With "1" the image is shown, using the publish drawable when isPublish is true and the plain
     * selected drawable otherwise; "2" shows the default-selected drawable; any other value, null
     * included, ends with the image hidden. Example: type "1" and isPublish false give VISIBLE
     * with sgk_sgq_selected. img must not be null.
     */
    public static void initSelectImg(ImageView img,String type,boolean isPublish){
        if(type == ZERO_IS_UNSELECT){//未选中，将打勾的隐藏
            img.setVisibility(View.GONE);
        }else if(ONE_IS_SELECT.equals(type)){//选中
            img.setVisibility(View.VISIBLE);
            if(isPublish){ //判断是否是选择条目
                img.setImageResource(R.drawable.sgk_sgq_publish_selected);
            }else{
                img.setImageResource(R.drawable.sgk_sgq_selected);
            }
        }else if(DETAULT_SELECT.equals(type)){//默认选中
            img.setVisibility(View.VISIBLE);
            img.setImageResource(R.drawable.sgk_sgq_default_selected);
        }else{
            img.setVisibility(View.GONE);
        }
    }
    
    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int pos) {
        // This write order is the parcel layout; createFromParcel reads the strings back in
        // exactly this order, so a new field must go at the same position in both.
        parcel.writeString(cate_id);
        parcel.writeString(cate_name);
        parcel.writeString(cate_pic);
        parcel.writeString(discribtion);
        parcel.writeString(is_select);
    }
    
    /**
     * Android uses this CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<SgqCateInfo> CREATOR = new Creator<SgqCateInfo>() {
        @Override
        public SgqCateInfo[] newArray(int size) {
            return new SgqCateInfo[size];
        }

        @Override
        public SgqCateInfo createFromParcel(Parcel source) {
            // Reads the five strings in writeToParcel's order; reading them in a different order
            // would put values into the wrong fields.
            SgqCateInfo sci = new SgqCateInfo();
            sci.cate_id = source.readString();
            sci.cate_name = source.readString();
            sci.cate_pic = source.readString();
            sci.discribtion = source.readString();
            sci.is_select = source.readString();
            return sci;
        }
    };
    
}
