// Stand-in for the Baidu AppUnion SDK's banner view: an empty view that loads no ad.
package com.baidu.ops.appunion.sdk.banner;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class BaiduBanner extends View {
	public BaiduBanner(Context context)
	{
		super(context);
	}

	public void setBannerType(BannerType type)
	{
		Log.i("AppUnionSDK", "setBannerType " + type);
	}
}
