package flipboard.model;

import android.graphics.Color;

import flipboard.json.JsonBean;

public class Ad$Button extends JsonBean {
   public String text;
   public String color = "#000000";
   public String icon_url;
   public String click_value;
   public String click_url;
   public boolean video_supported;

   public int getColor() {
       return Color.parseColor(color);
   }
}
