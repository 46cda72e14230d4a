/*
 * Shows one help entry passed from HelperActivity under the intent extra "data": its title with a
 * "Q:" prefix, its text and, when it names one, an image read from the app assets.
 */
package com.talnelin.optimatrans.ui.v120;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.bean.HelperListBean;
import com.talnelin.optimatrans.ui.common.BaseActivity;
import com.talnelin.optimatrans.util.BaseAppHelper;

import java.io.IOException;
import java.io.InputStream;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_helper_detail)
public class HeplerDetailActivity extends BaseActivity {

    @ViewInject(R.id.helper_title)
    TextView helper_title;
    @ViewInject(R.id.pic)
    ImageView pic;
    @ViewInject(R.id.content)
    TextView content;
    
    @Override
    protected void initPages() {
        setTitleBarColor(true);
        setTopTitle("帮助中心");

        // HelperActivity puts a HelperBean under this key on each item click.
        HelperListBean.HelperBean data = (HelperListBean.HelperBean) getIntent().getSerializableExtra("data");
        helper_title.setText("Q:  "+data.getTitle());
        content.setText(data.getContent());
        // With no image path, the ImageView is left as the layout defines it.
        if (data.getImgpath() != null) {
            Bitmap imageFromAssetsFile = getImageFromAssetsFile(data.getImgpath());
            pic.setImageBitmap(imageFromAssetsFile);
        }
        onBackListener();
    }

    private void onBackListener() {
        ImageView btnBack = (ImageView) findViewById(R.id.back);
        if (btnBack != null) {
            btnBack.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onBack();
                }
            });
        }
    }

    protected void onBack() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // True is returned for every key, so all key presses are consumed; only Back finishes the
        // activity.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            onBack();
        return true;
    }

    //从assets文件夹中获取图片
    private Bitmap getImageFromAssetsFile(String fileName) {
        Bitmap image = null;
        // The assets are reached through BaseAppHelper.getActivity() rather than through this
        // activity.
        AssetManager am = BaseAppHelper.getActivity().getResources().getAssets();
        try {
            InputStream is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }
}
