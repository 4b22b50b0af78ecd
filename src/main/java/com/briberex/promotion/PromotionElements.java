/*
 * Holds one language's promotion settings: video, image, button texts and colors, an analytics
 * user property, an action code with its URL, share content and a campaign name. PromotionActivity
 * reads them.
 */
package com.briberex.promotion;

import java.io.Serializable;

public class PromotionElements implements Serializable {

    public boolean userproperty;
    public String video_url;
    public String image;
    public String actbuttontext;
    public String actbuttontextcolor;
    public String actbuttoncolor;
    public String clsbuttontext;
    public String clsbuttoncolor;
    public String clsbuttontextcolor;
    public String upname;
    public String upvalue;
    public String action_new;
    public String action_url;
    public String shareimageurl;
    public String sharetext;
    public String shareurl;
    public String campaign;
}
