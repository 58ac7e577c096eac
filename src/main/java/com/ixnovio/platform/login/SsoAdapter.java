/*
 * Lists single-sign-on accounts as tappable rows, one per SsoModel, each showing the owning app's
 * icon and the account's username. Rows are recycled through a ViewHolder kept in the row's tag,
 * and every call rebinds the icon, text and click listener, so a reused row shows its current
 * position. Tapping a row passes the activity, the Handler and that row's model to
 * SsoController.ssoLogin. Sizes follow the same design-unit scaling as the login dialog, using
 * scale factors and an orientation supplied by the caller.
 */
package com.ixnovio.platform.login;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.login.sso.SsoController;
import com.ixnovio.platform.login.sso.SsoModel;

import java.util.List;

public class SsoAdapter extends ArrayAdapter<SsoModel>{
	private Activity activity;
	private Handler handler;
	private boolean isLandscape;
	private double scale_w,scale_h;
	
	public SsoAdapter(Activity context, Handler handler,
			List<SsoModel> objects, double scale_w, double scale_h,boolean isLandscape) {
		// Resource id 0 is never inflated, because getView is overridden and builds every row in
		// code.
		super(context, 0, objects);
		this.activity = context;
		this.handler = handler;
		this.scale_w = scale_w;
		this.scale_h = scale_h;
		this.isLandscape = isLandscape;
	}
	 @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        // check if a view can be reused, otherwise instantiate a new one
	        ViewHolder holder;
	        
	        // A recycled row already has its holder in the tag, so only the data binding below is
	        // needed.
	        if (convertView != null) {
	         holder = (ViewHolder) convertView.getTag();
	        } else {
	         holder = new ViewHolder();
	         LinearLayout frame = new LinearLayout(activity);
		      RelativeLayout layout = new RelativeLayout(activity);
		      TextView tv = new TextView(activity);
		     
		      // Each row is 314×60 design units; with scale_w≈1.439 and scale_h=1.44 in landscape
		      // this gives 451×86 pixels.
		      int width = this.isLandscape? (int)(314 * this.scale_w):(int)(314 * scale_h);
		      int height = this.isLandscape? (int)(60 * this.scale_h):(int)(60 * scale_w);
		      RelativeLayout.LayoutParams layoutparam = new RelativeLayout.LayoutParams(width, height);
		      layout.setLayoutParams(layoutparam);
		      layout.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true,true,true,true,10.0f,
		      		Color.TRANSPARENT, UIUtils.EDIT_TXT_COLOR_GREEN, this.scale_w > 1.0?2:1));
		      
		      ImageView icon = new ImageView(activity);
		      // The left margin always uses scale_w and the square icon side always uses scale_h,
		      // whatever the orientation; at the scales above, this gives 8 and 64 pixels.
		      int icon_l = (int)(6 * this.scale_w);
		      int icon_w = (int)(45 * this.scale_h);
		      RelativeLayout.LayoutParams iconparam = new RelativeLayout.LayoutParams(icon_w, icon_w);
		      iconparam.leftMargin = icon_l;
		      iconparam.addRule(RelativeLayout.CENTER_VERTICAL);
		      layout.addView(icon,iconparam);
		      holder.gameIcon = icon;
		      
		      // The text starts after the margin, the icon and a 10-unit gap, which is 8+64+14 =
		      // 86 pixels at those scales, so the text gets 451−86 = 365 pixels.
		      int margin_l = icon_l + icon_w + (int)(10 * this.scale_w);
		      RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(width - margin_l, RelativeLayout.LayoutParams.WRAP_CONTENT);
		      tvParams.leftMargin = margin_l;
		      tvParams.addRule(RelativeLayout.CENTER_VERTICAL);
		      tv.setText(getItem(position).getUsername());
		      tv.setPadding(0, 0, icon_l, 0);
		      layout.addView(tv,tvParams);

		      holder.username = tv;
	       
		      frame.addView(layout);
		      
		      convertView = frame;
		      
	         convertView.setTag(holder);
	        }

	        // Binding runs for both new and recycled rows, so the username set during creation is
	        // written again here.
	        final SsoModel model = getItem(position);

	        String packageName = model.getPackageName();
	        Drawable icon = null;

	        try {
	         // Throws NameNotFoundException when the package is not installed. The icon then stays
	         // null and clears the image, so a recycled row keeps no other app's icon.
	         ApplicationInfo app = this.getContext().getPackageManager().getApplicationInfo(packageName, 0);
	         icon = this.getContext().getPackageManager().getApplicationIcon(app);
	        } catch (PackageManager.NameNotFoundException e) {
	         e.printStackTrace();
	        }

	        holder.gameIcon.setImageDrawable(icon);

	        holder.username.setText(model.getUsername());

	        // bind user info to function
	        convertView.setOnClickListener(new View.OnClickListener() {

	         @Override
	         public void onClick(View view) {
	          // sso function
	          SsoController.getInstance().ssoLogin(activity, handler, model);
	         }
	         
	        });

	        return convertView;
	    }

	    /**
	     * Caches the two child views so a recycled row can be rebound without searching its view
	     * tree.
	     */
	    static class ViewHolder {
	        ImageView gameIcon;
	        TextView username;
	    }

    
}
