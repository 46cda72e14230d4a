/*
 * Hosts a camera preview that reads a vehicle number and, on success, hands it to the bind-vehicle
 * screen. The shutter button asks the preview to recognize, and the preview returns its best
 * result through the listener set in initListener. The torch button toggles the flash. The
 * preview's onStart, onStop and onDestroy are forwarded from the matching fragment lifecycle
 * methods.
 */
package com.talnelin.optimatrans.ui.v120;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fosung.libeasypr.util.FlashLightUtils;
import com.fosung.libeasypr.view.EasyPRPreSurfaceView;
import com.fosung.libeasypr.view.EasyPRPreView;
import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.logic.UniqueKey;
import com.talnelin.optimatrans.ui.common.BaseFragment;
import com.talnelin.optimatrans.ui.v03.ViewBindVehicleActivity;

import org.xutils.view.annotation.ViewInject;

public class FragOCR extends BaseFragment {
    @ViewInject(R.id.btnShutter)
    private ImageView btnShutter;
    @ViewInject(R.id.torch)
    private ImageView torch;
    @ViewInject(R.id.preSurfaceView)
    private EasyPRPreView easyPRPreView;
    @ViewInject(R.id.text)
    private TextView text;

    @Override
    protected int getLayout() {
        return R.layout.frag_ocr;
    }

    /**
     * Tracks the torch state that the last click requested; it starts off and is not read back
     * from the flash hardware.
     */
    private boolean isLightOn = false;

    @Override
    protected void initView(View view) {
        initListener();
    }

    private void initListener() {
        easyPRPreView.setRecognizedListener(new EasyPRPreSurfaceView.OnRecognizedListener() {
            @Override
            public void onRecognized(final String bestResult) {
                // A null result or the string "0" counts as no recognition and only shows a toast.
                if (bestResult != null && !bestResult.equals("0")) {

                    Toast.makeText(getContext(), "识别成功", Toast.LENGTH_SHORT).show();
                    text.setText(bestResult);
                    Intent intent = new Intent(getContext(), ViewBindVehicleActivity.class);
                    intent.putExtra(UniqueKey.VEHICLE_NO.toString(), bestResult);
                    intent.putExtra(UniqueKey.BIND.toString(), "FROM_SCAN_VIEW");
                    // Passes on the SCAN extra from the host activity's own intent so the next
                    // screen knows where the scan started.
                    intent.putExtra("from", getActivity().getIntent().getStringExtra(UniqueKey.SCAN.toString()));
                    // Started from the host activity, so the result with FROME_RECOGNIZE_FRAGMENT
                    // arrives in ScanBindVehicleActivity's onActivityResult, not in this fragment.
                    getActivity().startActivityForResult(intent, ScanBindVehicleActivity.FROME_RECOGNIZE_FRAGMENT);
                } else {

                    Toast.makeText(getContext(), "未识别到有效内容", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnShutter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                easyPRPreView.recognize();
            }
        });


        torch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests the opposite of the current state, flips the flag, then swaps the icon
                // to match.
                FlashLightUtils.isLightEnable(!isLightOn);
                isLightOn = !isLightOn;
                int resId = isLightOn ? R.drawable.flash_open : R.drawable.flash_default;
                torch.setImageResource(resId);

            }
        });

    }

    @Override
    public void onResume() {
        Log.e("ocrlog", "OCR onResume");
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.e("ocrlog", "OCR onPause");
        super.onPause();
    }



    @Override
    public void onStart() {
        Log.e("ocrlog", "OCR onStart");
        super.onStart();
        // Null checks guard against the lifecycle running before view injection has set the
        // preview.
        if (easyPRPreView != null)
            easyPRPreView.onStart();
    }

    @Override
    public void onStop() {
        Log.e("ocrlog", "OCR onStop");
        super.onStop();
        if (easyPRPreView != null)
            easyPRPreView.onStop();
    }

    @Override
    public void onDestroy() {
        Log.e("ocrlog", "OCR onDestroy");
        super.onDestroy();
        if (easyPRPreView != null)
            easyPRPreView.onDestroy();
    }

}
