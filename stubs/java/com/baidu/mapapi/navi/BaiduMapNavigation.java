// Stand-in for the Baidu map SDK's navigation: hands the route to a map app through a baidumap:// intent.
package com.baidu.mapapi.navi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class BaiduMapNavigation {
    public static void openBaiduMapNavi(NaviParaOption option, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("baidumap://map/direction?origin="
                + option.startPoint.latitude + "," + option.startPoint.longitude + "&destination="
                + option.endPoint.latitude + "," + option.endPoint.longitude + "&coord_type=bd09ll&mode=driving"));
        if (context.getPackageManager().resolveActivity(intent, 0) == null) {
            throw new BaiduMapAppNotSupportNaviException("no map app installed");
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
