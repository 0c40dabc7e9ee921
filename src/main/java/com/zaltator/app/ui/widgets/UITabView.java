/*
 * Inflates a standalone tab view from a layout and fills its icon and label from the given
 * resource id and text.
 */
package com.zaltator.app.ui.widgets;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltator.wristbandhrpro.R;

public class UITabView {

  @SuppressLint("InflateParams")
  public static View createTabView(LayoutInflater t_Inflater,int iconResID,String name) {
    // Inflated with no parent, so the caller must attach it; the lint warning for this is
    // suppressed above.
    View tabContainer = t_Inflater.inflate(R.layout.view_uitabview, null);
    ImageView t_ImageView =tabContainer.findViewById(R.id.tab_img_icon);
    TextView t_TextView = tabContainer.findViewById(R.id.tab_tv_name);

    t_ImageView.setImageResource(iconResID);
    t_TextView.setText(name);

    return tabContainer;
  }
}
