/*
 * Keeps a static table of app-store package names and the activity to open in each, filled once
 * when the class loads, and checks whether a package has any activity. MarketTarget pairs a
 * package name with an activity name. hasActivityForPackage restricts an intent to the package and
 * asks the PackageManager for matching activities.
 */
package app.study;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MarketLauncher {

  /**
   * Keys are package names and values are full activity class names; several packages map to the
   * same activity name.
   */
  public static Map<String, String> marketActivities;

  public static class MarketTarget {
    public String packageName;
    public String activityName;

    public MarketTarget(String packageName, String activityName) {
      this.packageName = packageName;
      this.activityName = activityName;
    }
  }

  static {
    marketActivities = new HashMap<>();
    marketActivities.put("com.xiaomi.market", "com.xiaomi.market.ui.AppDetailActivity");
    marketActivities.put("com.meizu.mstore", "com.meizu.flyme.appcenter.activitys.AppMainActivity");
    marketActivities.put("com.bbk.appstore", "com.bbk.appstore.ui.AppStoreTabActivity");
    marketActivities.put("com.oppo.market", "a.a.a.aoz");
    marketActivities.put("com.huawei.appmarket", "com.huawei.appmarket.service.externalapi.view.ThirdApiActivity");
    marketActivities.put("zte.com.market", "zte.com.market.view.zte.drain.ZtDrainTrafficActivity");
    marketActivities.put("com.qihoo.appstore", "com.qihoo.appstore.distribute.SearchDistributionActivity");
    marketActivities.put("com.coolapk.market", "com.coolapk.market.activity.AppViewActivity");
    marketActivities.put("com.tencent.android.qqdownloader", "com.tencent.pangu.link.LinkProxyActivity");
    marketActivities.put("com.pp.assistant", "com.pp.assistant.activity.MainActivity");
    marketActivities.put("com.wandoujia.phoenix2", "com.pp.assistant.activity.PPMainActivity");
    marketActivities.put("com.UCMobile", "com.pp.assistant.activity.PPMainActivity");
  }

  /**
   * Returns false when the query gives null or an empty list, and true for one or more matches.
   */
  public static boolean hasActivityForPackage(Context context, String packageName) {
    Intent intent = new Intent().setPackage(packageName);
    List<ResolveInfo> activityList = context.getPackageManager()
        .queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
    return activityList != null && activityList.size() >= 1;
  }

}
