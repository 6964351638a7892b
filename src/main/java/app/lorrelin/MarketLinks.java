package app.lorrelin;

import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class MarketLinks {
	/**
	 * Entries keep their insertion order. This class never reads the list itself.
	 */
	public static List<String> marketPackages = new ArrayList<>();
	
	static {
		marketPackages.add("com.android.vending");
		marketPackages.add("com.baidu.appsearch");
		marketPackages.add("com.coolapk.market");
		marketPackages.add("com.dragon.android.pandaspace");
		marketPackages.add("");
		marketPackages.add("com.hiapk.marketpho");
		marketPackages.add("com.lenovo.leos.appstore");
		marketPackages.add("com.mappn.gfan");
		marketPackages.add("");
		marketPackages.add("com.oppo.market");
		marketPackages.add("com.pp.assistant");
		marketPackages.add("com.tencent.android.qqdownloader");
		marketPackages.add("");
		marketPackages.add("com.yingyonghui.market");
		marketPackages.add("com.yulong.android.coolmart");
		marketPackages.add("com.wandoujia.phoenix2");
		marketPackages.add("");
		marketPackages.add("");
	}
	
	public static Intent marketIntent(String packNane) {
		Uri uri = Uri.parse("market://details?id=" + packNane);
		return new Intent("android.intent.action.VIEW", uri);
	}
}
