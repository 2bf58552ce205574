// Stand-in for the Baidu AppUnion SDK's banner kinds.
package com.baidu.ops.appunion.sdk.banner;

public enum BannerType {
	IMAGE_ONLY
}
