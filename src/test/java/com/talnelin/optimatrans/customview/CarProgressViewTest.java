/*
 * Robolectric tests of CarProgressView.updateCarState on a bare Application. They read the
 * visibility of the three truck images and the resource behind the end icon. The states are
 * applied one after another so that transitions run in several directions. START, ONWAY and END
 * each leave exactly one truck visible. CANCEL hides all three and switches the end icon to its
 * grey resource until a later state brings back the yellow one, and an unrecognised code keeps the
 * previous display.
 */
package com.talnelin.optimatrans.customview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.ImageView;

import com.talnelin.optimatrans.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A waybill's progress shows one truck at the stage reached; a cancelled one shows none and grey
 * ends. Any state can follow any other.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CarProgressViewTest {
    private CarProgressView view;

    @Before
    public void setUp() {
        view = new CarProgressView(RuntimeEnvironment.getApplication());
    }

    /**
     * The expected visibilities are given in car1, car2, car3 order.
     */
    private void assertCars(int car1, int car2, int car3) {
        assertEquals(car1, view.findViewById(R.id.car1).getVisibility());
        assertEquals(car2, view.findViewById(R.id.car2).getVisibility());
        assertEquals(car3, view.findViewById(R.id.car3).getVisibility());
    }

    private int endIcon() {
        // Robolectric's drawable shadow gives the resource id the drawable was loaded from, so the
        // icon is compared by id rather than by pixels.
        return shadowOf(((ImageView) view.findViewById(R.id.iv_end)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void oneTruckMarksTheStageReached() {
        view.updateCarState(CarProgressView.ONWAY);
        assertCars(View.INVISIBLE, View.VISIBLE, View.INVISIBLE);
        view.updateCarState(CarProgressView.END);
        assertCars(View.INVISIBLE, View.INVISIBLE, View.VISIBLE);
        view.updateCarState(CarProgressView.START);
        assertCars(View.VISIBLE, View.INVISIBLE, View.INVISIBLE);
        assertEquals(R.mipmap.ic_end_yellow, endIcon());
    }

    @Test
    public void cancelHidesEveryTruckAndGreysTheEndsUntilANewStage() {
        view.updateCarState(CarProgressView.CANCEL);
        assertCars(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);
        assertEquals(R.mipmap.ic_end_gray, endIcon());
        view.updateCarState(CarProgressView.ONWAY);
        assertCars(View.INVISIBLE, View.VISIBLE, View.INVISIBLE);
        assertEquals(R.mipmap.ic_end_yellow, endIcon());
    }

    @Test
    public void anUnknownStateChangesNothing() {
        view.updateCarState(CarProgressView.ONWAY);
        // 9 is used as a code the view is expected to ignore.
        view.updateCarState(9);
        assertCars(View.INVISIBLE, View.VISIBLE, View.INVISIBLE);
    }
}
