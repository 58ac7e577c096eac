/*
 * Builds a horizontal card in code: a 48dp icon, a weighted column with a one-line title over a
 * one-line description, and a blue INSTALL label at the right. Sizes are given in dp and converted
 * to pixels by rounding up by the display density. setAdData copies the ad's title and text, and
 * shows its icon only when FileCache already holds it.
 */
package com.ixterex.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixterex.adapi.AdData;
import com.ixterex.extra.tools.view.IdGenerator;

/**
 * 安装卡片
 */
public final class AdInstallCardView extends LinearLayout{

	private ImageView imageView;
	private TextView titleView;
	private TextView contentView;
	private TextView installButton;
	private Context context;
	
	/**
	 * 构造安装卡片
	 * @param context 上下文
	 */
	public AdInstallCardView(Context context) {
		super(context);
		this.context=context;
		// Example: at density 1.5, 5dp becomes ceil(7.5) = 8 px and 48dp becomes 72 px.
		float dp=context.getResources().getDisplayMetrics().density;
		int px5=(int)Math.ceil(5*dp);
		int px10=(int)Math.ceil(10*dp);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		LayoutParams ivparams=new LayoutParams((int)Math.ceil(48*dp),(int)Math.ceil(48*dp));
		ivparams.leftMargin=px5;
		ivparams.rightMargin=px5;
		imageView=new ImageView(this.context);
		imageView.setId(IdGenerator.nextId());
		addView(imageView, ivparams);
		LinearLayout linearlayout=new LinearLayout(this.context);
		// MATCH_PARENT width with weight 1 lets the text column take the space left between the
		// icon and the label.
		linearlayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,1f));
		linearlayout.setOrientation(VERTICAL);
		addView(linearlayout);
		// Equal 0.5 weights split the column's spare height between title and description, and
		// bottom and top gravity pull the two lines toward each other.
		LayoutParams tvparams=new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, 0.5f);
		titleView=new TextView(this.context);
		titleView.setTextSize(16f);
		titleView.setGravity(Gravity.BOTTOM);
		titleView.setId(IdGenerator.nextId());
		titleView.setLines(1);
		titleView.setEllipsize(TruncateAt.END);
		linearlayout.addView(titleView, tvparams);
		// The previous instance is attached to titleView, so reusing it would also change the
		// title's margin.
		tvparams=new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, 0.5f);
		tvparams.bottomMargin=px5;
		contentView=new TextView(this.context);
		contentView.setTextSize(13f);
		contentView.setLines(1);
		contentView.setEllipsize(TruncateAt.END);
		contentView.setId(IdGenerator.nextId());
		contentView.setGravity(Gravity.TOP);
		linearlayout.addView(contentView, tvparams);
		LayoutParams btnparams=new LayoutParams(LayoutParams.WRAP_CONTENT,(int)Math.ceil(30*dp));
		btnparams.rightMargin=px10;
		btnparams.leftMargin=px5;
		installButton=new TextView(this.context);
		installButton.setBackgroundColor(Color.parseColor("#3498DB"));
		installButton.setTextSize(16f);
		installButton.setPadding(px5, 0, px5, 0);
		installButton.setText("INSTALL");
		installButton.setTextColor(Color.parseColor("#FFFFFF"));
		installButton.setGravity(Gravity.CENTER);
		installButton.setId(IdGenerator.nextId());
		addView(installButton, btnparams);
	}

	
	/**
	 * 设置AdData到安装卡片
	 * @param data 广告的数据
	 */
	public final void setAdData(AdData data){
		titleView.setText(data.getTitle());
		contentView.setText(data.getContent());
		// When the icon is not cached, the image view keeps whatever bitmap it showed before.
		if(data.isIconCache(context)){
			imageView.setImageBitmap(data.getIconImage(context));
		}
	}
}
